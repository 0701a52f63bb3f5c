/*
 * Loads the preferred_locales XML resource into a static map with one entry per locale tag, keyed
 * by its mcc attribute, where each entry holds a default locale and a pipe-separated list of
 * available ones. initialize fills the map and destroy empties it. The getters look up the entry
 * for ConnectionInformation.getMCC() and match it against the device's language_country pair.
 * initialize must run first, or every lookup falls through to its fallback.
 */
package com.ixnevex.android.framework.proxy;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevex.android.transport.ConnectionInformation;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ixnevex.android.microsoft.wlm.R;

public final class LocaleDetection {

	private static final transient String TAG = "LocaleDetection";

	private static final String XMLTAG_LOCALE = "locale";

	private static final String KEY_MCC = "mcc";
	private static final String KEY_DEFAULT_LOCALE = "default";
	private static final String KEY_LOCALE_AVAILABLE = "available";

	public static final transient String LOCALE_COUNTRY = "Country";

	private static final transient Map<String, MyLocale> mLocales = new HashMap<String, MyLocale>(8);

	public static final void initialize(final Context context) {
		XmlResourceParser xml = null;
		try {
			// Cleared first so calling initialize again replaces the entries instead of merging
			// them.
			mLocales.clear();
			xml = context.getResources().getXml(R.xml.preferred_locales);
			for (int ev = xml.getEventType(); XmlPullParser.END_DOCUMENT != ev; ev = xml.next()) {
				if (XmlPullParser.START_TAG == ev) {
					if (LocaleDetection.XMLTAG_LOCALE.equals(xml.getName())) {
						// A later tag with the same mcc replaces an earlier one, and a tag without
						// the attribute is stored under a null key.
						mLocales.put(xml.getAttributeValue(null, LocaleDetection.KEY_MCC), new MyLocale(xml));
					}
				}
			}

		} catch (final Exception e) {
			// A parse error stops reading but keeps the entries added before it.
			Log.i(LocaleDetection.TAG, "Unable to parse locale XML file", e);
		} finally {
			if (null != xml) {
				xml.close();
			}
		}
	}

	public static final void destroy() {
		mLocales.clear();
	}

	public static final String getLanguageCode() {
		// Without the feature_cjm flag the per-mcc entries are skipped and matchLanguage maps the
		// device language to one of six codes.
		if (!ConnectionConfiguration.getProperty("feature_cjm", false)) {
			return matchLanguage(String.format("%S", (null == Locale.getDefault() ? "ENG" : Locale.getDefault().getISO3Language())));
		}
		try {
			final MyLocale mcc = mLocales.get(ConnectionInformation.getMCC());
			if (null != mcc) {
				// The key is built as language_country, so fr and FR give fr_FR; a miss falls back
				// to the entry's default locale.
				final Locale locale = mcc.getAvailableLocale(String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()));
				if (null != locale) {
					return String.format("%S", locale.getISO3Language());
				}
			}
		} catch (final Exception e) {
			Log.i(LocaleDetection.TAG, "Unable to specify the country code from MCC", e);
		}
		// Reached when there is no entry, no usable locale or an exception.
		return ConnectionConfiguration.getProperty("Language");
	}

	public static final String getCountryCode() {
		String country = Proxy.obtainInformation(LocaleDetection.LOCALE_COUNTRY);
		// Computed only when nothing is stored yet: the device's three-letter country upper-cased,
		// or the Country property when there is no default locale.
		if (TextUtils.isEmpty(country)) {
			country = (null == Locale.getDefault() ? ConnectionConfiguration.getProperty("Country") : String.format("%S", Locale.getDefault()
					.getISO3Country()));
			// stored so that later calls reuse the computed country code
			Proxy.storeInformation(LocaleDetection.LOCALE_COUNTRY, country);
		}
		return country;
	}

	public static final Locale getLocale() {
		try {
			final MyLocale mcc = mLocales.get(ConnectionInformation.getMCC());
			if (null != mcc) {
				final Locale locale = mcc.getAvailableLocale(String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()));
				if (null != locale) {
					return locale;
				}
			}
		} catch (final Exception e) {
			Log.i(LocaleDetection.TAG, "Unable to retrieve the locale", e);
		}
		// Null when no entry matches or neither the requested nor the default locale is
		// well-formed.
		return null;
	}

	public static final List<Locale> getLocales() {
		try {
			final MyLocale mcc = mLocales.get(ConnectionInformation.getMCC());
			if (null != mcc) {
				return mcc.getLocales();
			}
		} catch (final Exception e) {
			Log.i(LocaleDetection.TAG, "Unable to retrieve the list of locale", e);
		}
		return Collections.<Locale> emptyList();
	}

	private static final String matchLanguage(final String init) {
		if (!TextUtils.isEmpty(init)) {
			// Compares the first three letters case-insensitively, so fra or FRA both return FRA;
			// anything else, including null or empty, gives ENG.
			if ("FRA".regionMatches(true, 0, init, 0, 3)
					|| "DEU".regionMatches(true, 0, init, 0, 3)
					|| "SPA".regionMatches(true, 0, init, 0, 3)
					|| "ITA".regionMatches(true, 0, init, 0, 3)
					|| "POR".regionMatches(true, 0, init, 0, 3)) {
				return init.toUpperCase();
			}
		}
		return "ENG";
	}

	private static class MyLocale {

		private transient String mDefault = null;
		private transient String mLocales = null;

		public MyLocale(final XmlResourceParser xml) {
			mDefault = xml.getAttributeValue(null, LocaleDetection.KEY_DEFAULT_LOCALE);
			mLocales = xml.getAttributeValue(null, LocaleDetection.KEY_LOCALE_AVAILABLE);
		}

		public final Locale getDefaultLocale() {
			return getLocale(mDefault);

		}

		public final Locale getAvailableLocale(final String locale) {
			// A plain substring test: with available set to fr_FR|de_DE, a request for de_DE
			// matches and builds Locale(de, DE).
			if (!TextUtils.isEmpty(mLocales) && !TextUtils.isEmpty(locale) && (-1 != TextUtils.indexOf(mLocales, locale))) {
				return getLocale(locale);
			}
			return getDefaultLocale();
		}

		public final List<Locale> getLocales() {
			if (TextUtils.isEmpty(mLocales)) {
				return Collections.<Locale> emptyList();
			}
			final List<Locale> list = new ArrayList<Locale>();
			// The pipe is escaped because TextUtils.split treats its separator as a regular
			// expression.
			final String[] locales = TextUtils.split(mLocales, String.format("\\%c", '|'));
			for (final String _l : locales) {
				final Locale locale = getLocale(_l);
				if (null != locale) {
					list.add(locale);
				}
			}
			return list;
		}

		private final Locale getLocale(final String locale) {
			// Only five-character codes are accepted, with characters 0-1 as language and 3-4 as
			// country, so fr_FR becomes fr/FR; anything else gives null and is dropped from lists.
			if (!TextUtils.isEmpty(locale) && (5 == locale.length())) {
				return new Locale(locale.substring(0, 2), locale.substring(3, 5));
			}
			return null;
		}
	}

}
