/*
 * An ImageView that shows a placeholder, decodes a downscaled bitmap from a file path in a delayed
 * action, and posts the result back to the view. setImage creates a loader that detaches the
 * view's previous loader, so a late result from an older request is dropped. Decoded bitmaps are
 * cached per path in a static map of soft references that every view shares. Each loader's own
 * lock guards its view link and pending bitmap between doAction and run, which post queues on the
 * view's thread.
 */
package com.ixnevex.android.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class ImageViewGetBitmapInBackground extends ImageView {
	/**
	 * Keyed by file path. Soft references let cached bitmaps be reclaimed under memory pressure,
	 * after which the file is decoded again.
	 */
	private static final transient Map<String, SoftReference<Bitmap>>	previews											= new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * The view's latest loader; any older loader has had its view link cleared, so it will not
	 * touch this view.
	 */
	GetBitmapInBackground																							getBitmapInBackground	= null;

	static final class GetBitmapInBackground extends ReentrantLock implements DelayedAction, Runnable {
		private static final long							serialVersionUID	= 1L;

		private transient Bitmap											bitmap						= null;
		private transient ImageViewGetBitmapInBackground	imageViewGetBitmapInBackground;

		/**
		 * Takes its own lock and then the previous loader's lock, so clearing the old view link
		 * cannot interleave with that loader's doAction or run.
		 */
		GetBitmapInBackground(ImageViewGetBitmapInBackground imageViewGetBitmapInBackground) {
			try {
				lock();
				final GetBitmapInBackground previous = imageViewGetBitmapInBackground.getBitmapInBackground;
				if (previous != null) {
					previous.lock();
					try {
						previous.imageViewGetBitmapInBackground = null;
					} finally {
						previous.unlock();
					}
				}
				this.imageViewGetBitmapInBackground = imageViewGetBitmapInBackground;
				this.imageViewGetBitmapInBackground.getBitmapInBackground = this;
			} finally {
				unlock();
			}
		}

		@Override
		public final void doAction(int operationId, Object... data) {
			// data[0] is the path; operationId carries the maxSize passed to setImage.
			final String thumbPath = (String) data[0];
			Bitmap objSoftRef = null;
			SoftReference<Bitmap> srefbmp = previews.get(thumbPath);
			if (srefbmp != null) {
				objSoftRef = srefbmp.get();
			}
			if (objSoftRef == null) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode only fills in the dimensions and allocates no pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(thumbPath, options);
					int max = Math.max(options.outWidth, options.outHeight);
					int scale = 1;
					// scale doubles until the larger side drops below twice maxSize. For a
					// 1000x600 file with maxSize 200, the limit is 400: max goes 1000 to 500 to
					// 250, scale becomes 4, and the image decodes at about 250x150.
					operationId = operationId << 1;
					while (max >= operationId) {
						max = max >> 1;
						scale = scale << 1;
					}
					options.inJustDecodeBounds = false;
					options.inSampleSize = scale;
					objSoftRef = BitmapFactory.decodeFile(thumbPath, options);
					previews.put(thumbPath, new SoftReference<Bitmap>(objSoftRef));
				} catch (final Exception e) {
					objSoftRef = null;
				} catch (final Error err) {
					objSoftRef = null;
				}
			}
			// On failure the view keeps the placeholder and the loader drops its links.
			if (objSoftRef == null) {
				try {
					lock();
					imageViewGetBitmapInBackground = null;
					bitmap = null;
				} finally {
					unlock();
				}
				return;
			}

			try {
				lock();
				// A null link here means setImage has since started a newer loader for this view,
				// so the result is discarded.
				if (imageViewGetBitmapInBackground != null) {
					bitmap = objSoftRef;
					// post runs run() on the view's thread, where the image can be set.
					imageViewGetBitmapInBackground.post(this);
				}
			} finally {
				unlock();
			}
		}

		@Override
		public void run() {
			try {
				lock();
				// Checked again because a newer loader may have detached this one after the post
				// was queued.
				if (imageViewGetBitmapInBackground != null && bitmap != null) {
					imageViewGetBitmapInBackground.setImageBitmap(bitmap);
				}
				// Clearing both fields makes the loader single-use.
				bitmap = null;
				imageViewGetBitmapInBackground = null;
			} finally {
				unlock();
			}
		}
	}

	/**
	 * @param context
	 */
	public ImageViewGetBitmapInBackground(Context context) {
		super(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public ImageViewGetBitmapInBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defaultStyle
	 */
	public ImageViewGetBitmapInBackground(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}

	public void setImage(final String path, final int maxSize) {
		getBitmapInBackground = new GetBitmapInBackground(this);
		// This placeholder stays until the background decode posts its result.
		setImageResource(android.R.drawable.gallery_thumb);
		// maxSize travels as the operation id and the path as the only data item, which is what
		// doAction reads.
		DelayedActionManager.doActionId(getBitmapInBackground, maxSize, path);
	}
}
