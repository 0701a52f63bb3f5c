package com.ixnevex.android.framework.utilities.text;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CharElement is a Parcelable Character String or an image. This class is use by CharElementList.
 * 
 */
public class CharElement implements Parcelable {
    /**
     * These codes are written to parcels and to XML, so CharElementList's constants must keep the
     * same values.
     */
    public static final int TEXT_ELEMENT = 0;
    public static final int IMAGE_ELEMENT = 1;

    public static final Parcelable.Creator<CharElement> CREATOR = new Parcelable.Creator<CharElement>() {
        public CharElement[] newArray(int size) {
            return new CharElement[size];
        }

        public CharElement createFromParcel(Parcel in) {
            return new CharElement(in);
        }
    };

    /**
     * Create a Text element.
     * 
     * @return CharElement
     */
    public static CharElement createTextElement(String text) {
        CharElement ce = new CharElement();
        ce.type = TEXT_ELEMENT;
        ce.text = text;
        return ce;
    }

    /**
     * Create an image element.
     * 
     * @return CharElement
     */
    public static CharElement createImageElement(int imageReference) {
        CharElement ce = new CharElement();
        ce.type = IMAGE_ELEMENT;
        ce.imageReference = imageReference;
        return ce;
    }

    private CharElement() {
        super();
    }

    /**
     * Only the field matching type is set. The other keeps its default, null or 0.
     */
    private int type;
    private String text;
    private int imageReference;

    /**
     * @return the type of CharElement
     */
    public int getType() {
        return type;
    }

    /**
     * @return the String of the CharElement
     */
    public String getText() {
        return text;
    }

    /**
     * @return the image reference of the CharElement
     */
    public int getImageReference() {
        return imageReference;
    }

    /**
     * Constructor used when reading a CharElement from a Parcel.
     */
    public CharElement(Parcel in) {
        type = in.readInt();
        switch (type) {
        case TEXT_ELEMENT:
            text = in.readString();
            break;

        case IMAGE_ELEMENT:
            imageReference = in.readInt();
            break;

        default:
            break;
        }
    }

    /**
     * Called when we are use by Parcel. This method write all data's element.
     */
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the Parcel constructor, or reading will misalign.
        out.writeInt(type);
        switch (type) {
        case TEXT_ELEMENT:
            out.writeString(text);
            break;

        case IMAGE_ELEMENT:
            out.writeInt(imageReference);
            break;

        default:
            break;
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * This method transforme the CharElements to a String.
     * 
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Element(");
        // An unknown type prints just "Element()".
        switch (type) {
        case TEXT_ELEMENT:
            sb.append("TEXT, ");
            sb.append(text);
            break;

        case IMAGE_ELEMENT:
            sb.append("IMAGE, ");
            sb.append(imageReference);
            break;

        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * This method calculates a hashCode for a CharElement.
     * 
     * @return int
     */
    @Override
    public int hashCode() {
        // Covers the same three fields as equals, keeping the hashCode and equals contract.
        final int prime = 31;
        int result = 1;
        result = prime * result + imageReference;
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        result = prime * result + type;
        return result;
    }

    /**
     * This method verify if the input Object is a CharElement like us.<br/>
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
        CharElement other = (CharElement) obj;
        // The unused field is always at its default, so comparing every field is the same as
        // comparing type plus payload.
        if (imageReference != other.imageReference)
            return false;
        if (text == null) {
            if (other.text != null)
                return false;
        } else if (!text.equals(other.text))
            return false;
        if (type != other.type)
            return false;
        return true;
    }
}
