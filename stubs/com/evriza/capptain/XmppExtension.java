// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/** A message extension given as an XML fragment; the fragment is parsed to check it is well formed. */
final class XmppExtension {

    private final String xml;

    XmppExtension(String xml) throws XmlPullParserException, IOException {
        if (xml == null) {
            throw new XmlPullParserException("null extension");
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // read through the whole fragment
        }
        this.xml = xml;
    }
}
