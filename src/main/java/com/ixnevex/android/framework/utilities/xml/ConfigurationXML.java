package com.ixnevex.android.framework.utilities.xml;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Xml;

import com.ixnevex.android.framework.utilities.resources.ResourcesAccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class ConfigurationXML.
 */
public final class ConfigurationXML extends DefaultHandler {

	/**
	 * Dictionary of <K,V>: <K> the local name of the element, <V> the value
	 * of its attribute "value".
	 */
	private final transient Map<String, String> values = new HashMap<String, String>();

	/**
	 * Instantiates a new configuration XML.
	 */
	public ConfigurationXML() {

	}

	/**
	 * Load xml.
	 *
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 * @throws Resources.NotFoundException
	 *             the not found exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws SAXException
	 *             the SAX exception
	 */
	public final void loadXML(final Context context, final int id)
			throws Resources.NotFoundException, IOException, SAXException {

		final Resources res = context.getResources();
		final InputStream in = res.openRawResource(id);
		// Every element in the resource goes through startElement on this handler; values from
		// earlier loads stay in the map unless overwritten.
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, this);
		} finally {
			in.close();
		}
	}

	/**
	 * Start element.
	 *
	 * @param uri
	 *            the uri
	 * @param localName
	 *            the local name
	 * @param qName
	 *            the q name
	 * @param attributes
	 *            the attributes
	 * @throws SAXException
	 *             the SAX exception
	 */
	@Override
	public final void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {
		// Elements without a "value" attribute are skipped. The key is only the local name, so a
		// later element with the same name overwrites an earlier one, whatever its nesting.
		final String value = attributes.getValue("value");

		if (value != null) {
			this.values.put(localName, value);
		}
	}

	/**
	 * Gets the value.
	 *
	 * @param key
	 *            the key
	 * @return the value
	 */
	public final String getValue(final String key) {
		// Null when no element with this local name carried a "value" attribute.
		return this.values.get(key);
	}

	/**
	 * Gets the bitmap.
	 *
	 * @param context
	 *            the context
	 * @param key
	 *            the key
	 * @return the bitmap
	 */
	public final Bitmap getBitmap(final Context context, final String key) {
		// The key goes straight to ResourcesAccess; the parsed values are not consulted.
		return ResourcesAccess.obtainImageResourcesCache(context, key);
	}
}
