/*
 * Builds the bitmap for a cache entry from one of three sources: an Android resource id, an image
 * file, or an image name looked up through ResourcesAccess with a Context. Each constructor checks
 * its own arguments and sets only its own fields, so createElement picks the source by testing the
 * fields in order: resource, then file, then context. For resources and files, the image size is
 * read first without decoding pixels, and the bitmap is then decoded with a power-of-two sample
 * size taken from the larger side. CacheElement.getElement calls createElement whenever its soft
 * reference is empty.
 */
package com.ixnevex.android.framework.utilities.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.framework.utilities.resources.ResourcesAccess;

import java.io.File;

/**
 * Bitmap cache element
 */
public final class BitmapCacheElement extends CacheElement<Bitmap> {
	/**
	 * Zero means this element has no resource source, which is safe because the constructor
	 * rejects ids below 1.
	 */
	private transient int resource = 0;
	private transient File imgFile = null;
	private transient Resources resources = null;

	private transient Context context = null;
	private transient String imageName = null;
	
	/** Constructor for resources
	 * @param pRes The resources object
	 * @param pResourceId The resources' identifier
	 */
	public BitmapCacheElement(final Resources pRes, final int pResourceId) {
		if (pResourceId < 1) {
			throw new IllegalArgumentException("The resource must be > 0, not " + pResourceId);
		}
		if (pRes == null) {
			throw new IllegalArgumentException("Resources musn't be null !");
		}
		this.resource = pResourceId;
		this.resources = pRes;
	}

	/** Constructor for File
	 * @param pImgFile The file
	 */
	public BitmapCacheElement(final File pImgFile) {
		if (pImgFile == null) {
			throw new IllegalArgumentException("File musn't be null");
		}
		if (!pImgFile.exists() || pImgFile.isDirectory()) {
			throw new IllegalArgumentException(String.format("File [%s] not exists or is a directory", pImgFile.getAbsolutePath()));
		}
		this.imgFile = pImgFile;
	}

	/**
	 * Constructor
	 * @param pContext the context
	 * @param pImageName the image name
	 */
	public BitmapCacheElement(final Context pContext, final String pImageName) {
		if (pContext == null) {
			throw new IllegalArgumentException("Context musn't be null !");
		}
		if (TextUtils.isEmpty(pImageName)) {
			throw new IllegalArgumentException("Image name musn't be null or empty !");
		}
		this.context = pContext;
		this.imageName = pImageName;
	}

	@Override
	protected final Bitmap createElement() {
		Bitmap lResult = null;
		if (this.resource > 0) {
			//cas de la ressource
			final BitmapFactory.Options opt = new BitmapFactory.Options();
			// This pass only fills outWidth and outHeight and decodes no pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(this.resources, this.resource, opt);
			// If the bounds can't be read, both sizes are zero or less, so the shift exponent and
			// the scale become 0 and 1.
			int initialScale = Math.max(opt.outHeight, opt.outWidth);
			//Sous-echantillonnage en puissance de 2 selon la plus grande dimension
			int scale = 1 << (Math.max(0, initialScale <= 0 ? 0 : Utilities.log2(initialScale) - Utilities.MINUS));
			if (scale > 1) {
				// This must be reset, otherwise the decoder would again return no bitmap.
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = scale;
				lResult = BitmapFactory.decodeResource(this.resources, this.resource, opt);
			} else {
				// A scale of 1 means no subsampling, so the plain decode is used.
				lResult = BitmapFactory.decodeResource(this.resources, this.resource);
			}
		} else if (this.imgFile != null && 0L != this.imgFile.length()) {
			//cas du fichier
			final String path = this.imgFile.toURI().getPath();
			final BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			int initialScale = Math.max(opt.outHeight, opt.outWidth);
			//Sous-echantillonnage en puissance de 2 selon la plus grande dimension
			int scale = 1 << (Math.max(0, initialScale <= 0 ? 0 : Utilities.log2(initialScale) - Utilities.MINUS));
			if (scale > 1) {
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = scale;
				lResult = BitmapFactory.decodeFile(path, opt);
			} else {
				lResult = BitmapFactory.decodeFile(path);
			}
		} else {
			//cas du contexte
			try {
				// An empty image file also ends up here; with no context set, null is returned.
				if (this.context != null && !TextUtils.isEmpty(this.imageName)) {
					lResult = ResourcesAccess.obtainImageResourcesCache(this.context, this.imageName);
				}
			} catch (Exception e) {
				// A failed lookup is logged and gives a null result instead of throwing.
				Debug.printException(e);
			}
		}
		// A null result is cached as an empty soft reference, so getElement tries to create it
		// again on every call.
		return lResult;
	}
}
