package com.ixnevex.android.host;

import android.util.Xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Robolectric's host has no native Expat behind android.util.Xml.parse: this hands the SAX
 * parsing to the JVM's namespace-aware parser, as the platform's parser reports local names.
 */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
