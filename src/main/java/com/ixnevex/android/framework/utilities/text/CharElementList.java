package com.ixnevex.android.framework.utilities.text;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ixnevex.android.framework.utilities.Debug;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * CharElementList is a Parcelable list of CharElement.
 * 
 */
public class CharElementList implements Parcelable {
    /**
     * Must equal CharElement's codes, because elements' getType() values are switched on here.
     */
    public static final int TEXT_ELEMENT = 0;
    public static final int IMAGE_ELEMENT = 1;

    public static final Parcelable.Creator<CharElementList> CREATOR = new Parcelable.Creator<CharElementList>() {
        public CharElementList[] newArray(int size) {
            return new CharElementList[size];
        }

        public CharElementList createFromParcel(Parcel in) {
            return new CharElementList(in);
        }
    };

    /**
     * List order is display order in toCharSequence and in the XML.
     */
    private ArrayList<CharElement> charElements = new ArrayList<CharElement>();

    public static void addToContentValue(ContentValues contentValue, String key,
            CharElementList charElementList) {
        contentValue.put(key, charElementListToXML(charElementList));
    }

    /**
     * Produces e.g. <CharElementList><CharElement type='0'>Hi</CharElement><CharElement
     * type='1'>42</CharElement></CharElementList>.
     */
    public static String charElementListToXML(CharElementList charElementList) {
        StringBuilder result = new StringBuilder();

        result.append("<CharElementList>");
        for (CharElement ce : charElementList.charElements) {
            int type = ce.getType();
            result.append("<CharElement type='");
            result.append(type);
            result.append("'>");
            switch (type) {
            case TEXT_ELEMENT:
                // Escaping lets text containing <, > or & parse back unchanged.
                result.append(escapeXml(ce.getText()));
                break;
            case IMAGE_ELEMENT:
                result.append(ce.getImageReference());
                break;
            }
            result.append("</CharElement>");
        }
        result.append("</CharElementList>");
        return result.toString();
    }

    /**
     * Escapes the characters that would break the XML markup.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & is replaced first so the & of the later &lt; and &gt; is not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The column must hold XML in the format written by charElementListToXML.
     */
    public static CharElementList readFormCursor(Cursor c, int column) {
        String xml = c.getString(column);
        return xmlToCharElementList(xml);
    }

    /**
     * SAX handler that collects the characters between each CharElement start and end tag and
     * appends one element per tag.
     */
    static class ParseCharElementList extends DefaultHandler {
        CharElementList charElementList;

        ParseCharElementList(CharElementList charElementList) {
            this.charElementList = charElementList;
        }

        private int type;

        private StringBuilder text;

        public void startElement(String namespaceURI, String localName,
                String qName, Attributes attr) throws SAXException {
            // Either name is checked, since depending on namespace awareness one of them may be
            // empty.
            if (qName.equals("CharElement") || localName.equals("CharElement")) {
                text = new StringBuilder();
                // A missing or non-numeric type throws here. xmlToCharElementList rethrows that as
                // a RuntimeException.
                type = Integer.parseInt(attr.getValue("type"));
            }
        }

        public void endElement(String namespaceURI, String localName,
                String qName) throws SAXException {
            if (qName.equals("CharElement") || localName.equals("CharElement")) {
                // Elements with an unknown type are dropped without error.
                switch (type) {
                case TEXT_ELEMENT:
                    charElementList.appendText(text.toString());
                    break;
                case IMAGE_ELEMENT:
                    // The image body must be a decimal int, or parsing fails.
                    charElementList.appendImage(Integer.parseInt(text
                            .toString()));
                    break;
                }
            }
        }

        /**
         * method to parse XML to find value char and append.
         */
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // A parser may deliver one element's text in several chunks, so the chunks are
            // appended rather than assigned.
            text.append(ch, start, length);
        }
    }

    /**
     * Any parse failure, including null XML, is logged and rethrown as an unchecked
     * RuntimeException.
     */
    public static CharElementList xmlToCharElementList(String xml) {
        try {
            final CharElementList charElementList = new CharElementList();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            sp.parse(new ByteArrayInputStream(xml.getBytes()),
                    new ParseCharElementList(charElementList));
            return charElementList;
        } catch (Exception ex) {
            Debug.printv("XML=", xml);
            Debug.printException(ex);
            throw new RuntimeException("Can't retrive the CharElementList", ex);
        }
    }

    /**
     * This method calculates a hashCode for a CharElementList.
     * 
     * @return int
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((charElements == null) ? 0 : charElements.hashCode());
        return result;
    }

    /**
     * This method verify if the input Object is a CharElementList like us.<br/>
     * If he is equals, the funciton will return true, false otherwise.<br/>
     * 
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CharElementList other = (CharElementList) obj;
        if (charElements == null) {
            if (other.charElements != null)
                return false;
        } else if (!charElements.equals(other.charElements))
            return false;
        return true;
    }

    /**
     * Constructor when parceling.
     * 
     * @param in
     *            a Parcel to readed.
     */
    public CharElementList(Parcel in) {
        // Reads the count, then that many elements, mirroring writeToParcel.
        int nb = in.readInt();
        // This class's loader is passed so readParcelable can locate CharElement.CREATOR.
        ClassLoader loader = getClass().getClassLoader();
        for (int i = 0; i < nb; i++) {
            CharElement temp = in.readParcelable(loader);
            charElements.add(temp);
        }
    }

    /**
     * Method to parcel this CharElementList.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(charElements.size());
        for (CharElement ce : charElements) {
            out.writeParcelable(ce, flags);
        }
    }

    public int describeContents() {
        return 0;
    }

    public CharElementList() {
        super();
    }

    /**
     * Append an image to the end of this CharElementList.
     */
    public void appendImage(int imageReference) {
        charElements.add(CharElement.createImageElement(imageReference));
    }

    /**
     * Append a text to the end of this CharElementList.
     */
    public void appendText(String text) {
        // Null is logged and stored as "", so text elements added here never hold null.
        if (text == null) {
            Debug.println(Debug.TYPE_WARN, "PROBLEM",
                    "text musn't be null !");
            Debug.printTrace();
            text = "";
        }
        charElements.add(CharElement.createTextElement(text));
    }

    /**
     * @return the size of this CharElementList.
     */
    public final int getSize() {
        return charElements.size();
    }

    /**
     * Return a element based on his position.
     * 
     * @return CharElement
     */
    CharElement getElement(int index) {
        return charElements.get(index);
    }

    /**
     * This method return a CharSequence based on this CharElementList.
     * 
     * @return CharSequence
     */
    public CharSequence toCharSequence(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        for (CharElement item : charElements) {
            switch (item.getType()) {
            case TEXT_ELEMENT:
                ssb.append(item.getText());
                break;

            case IMAGE_ELEMENT:
                // Each image takes one "*" placeholder character, and the ImageSpan covers exactly
                // that character.
                int start = ssb.length();
                ssb.append("*");
                ImageSpan is = new ImageSpan(context, item.getImageReference());
                ssb.setSpan(is, start, start + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            }
        }
        return ssb;
    }

    /**
     * Remove all the element of this CharElementList.
     */
    public void clear() {
        charElements.clear();
    }

    /**
     * This method creates a human readable View of this CharElementList.
     * 
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(CharElementList.class.getName());
        sb.append('[');
        for (CharElement ce : charElements) {
            sb.append(' ');
            sb.append(ce.toString());
            sb.append(' ');
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Verify if the charElements ArrayList of this CharElementList is empty.
     * 
     * @return boolean. Return true if this charElements ArrayList is Empty,
     *         false otherwise.
     */
    public boolean isEmpty() {
        int size = charElements.size();
        // A list holding a single text element made only of whitespace, such as "  ", also counts
        // as empty. Two such elements do not.
        if (size == 0 || (size <= 1 && charElements.get(0).getType() == TEXT_ELEMENT &&
            charElements.get(0).getText().trim().length() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * This method add all the CharElement to his charElement ArrayList.
     */
    public void appendCharElementList(CharElementList charElementList) {
        // The same CharElement instances are shared, not copied. CharElement has no setters, so
        // neither list can change them.
        for (CharElement ce : charElementList.charElements) {
            charElements.add(ce);
        }
    }
}
