package com.ixnevex.android.framework.utilities.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache
 *
 * @param <T> the element type
 */
public class Cache <T> {
	/* Constants */

	/**
	 * CACHE_BITMAP is useful to store bitmap cache elements.
	 */
	public static final Cache<Bitmap> CACHE_BITMAP = new Cache<Bitmap>();

	static {
		// Only this instance gets the flag. It lets obtain treat an unknown key as an image file
		// path.
		CACHE_BITMAP.isBitmapCache = true;
	}

	/* -------------------------------------------- */

	/* Fields */

	private boolean isBitmapCache = false;
	private final Map<String, CacheElement<T>> cache = new HashMap<String, CacheElement<T>>();

	/* -------------------------------------------- */

	/**
	 * Constructor
	 */
	public Cache() {
		super();
	}

	/* -------------------------------------------- */

	/**
	 * store an element
	 *
	 * @param pKey The key
	 * @param pCacheElement The element
	 */
	public final void store(final String pKey, final CacheElement<T> pCacheElement) {
		// A null key or element is ignored without error. An existing key is replaced.
		if (pKey != null && pCacheElement != null) {
			this.cache.put(pKey, pCacheElement);
		}
	}

	/** Methode qui engrange un element dans le cache et
	 * renvoie l'element engrange.
	 * @param pKey la cle de l'element
	 * @return l'element
	 */
	public final T obtain(final String pKey) {
		if (!TextUtils.isEmpty(pKey)) {
			CacheElement<T> lCacheElement = this.cache.get(pKey);
			if (lCacheElement != null) {
				return lCacheElement.getElement();
			}
			// Keys that are not cached may be file paths. A file found there is cached under that
			// key. The unchecked cast holds because only the Cache<Bitmap> instance sets the flag.
			if (this.isBitmapCache) {
				final File file = new File(pKey);
				if (file.exists()) {
					/* La cle est un chemin de fichier image */
					lCacheElement = (CacheElement<T>) new BitmapCacheElement(file);
					this.cache.put(pKey, lCacheElement);
					return lCacheElement.getElement();
				}
			}
		}
		// A null or empty key, or a key with no element and no matching file, gives null.
		return null;
	}

	/** Methode qui supprime un element du cache*/
	public final void remove(final String pKey) {
		this.cache.remove(pKey);
	}

	/** Methode qui vide le cache */
	public final void clear() {
		this.cache.clear();
	}
}
