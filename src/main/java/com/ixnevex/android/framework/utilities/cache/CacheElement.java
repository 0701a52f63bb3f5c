package com.ixnevex.android.framework.utilities.cache;

import java.lang.ref.SoftReference;

/**
 * Each element in a cache.
 *
 * @param <T> Element's type
 */
public abstract class CacheElement <T> {
	/* -------------------------------------------- */
	/* Fields */
	/* -------------------------------------------- */

	private SoftReference<T> softReference = null;

	/* -------------------------------------------- */

	/**
	 * Constructor
	 */
	public CacheElement() {
		super();
	}

	/* -------------------------------------------- */

	/**
	 * Returns the element
	 *
	 * @return the element
	 */
	final T getElement() {
		// The value is held softly, so the collector may reclaim it under memory pressure. A
		// cleared or null value is created again, so createElement can run twice in one call.
		if (this.softReference == null) {
			this.softReference = new SoftReference<T>(createElement());
		}
		T lElement = this.softReference.get();
		if (lElement == null) {
			lElement = createElement();
			this.softReference = new SoftReference<T>(lElement);
		}
		return lElement;
	}

	/**
	 * Creates and returns the element
	 *
	 * @return the element
	 */
	protected abstract T createElement();
}
