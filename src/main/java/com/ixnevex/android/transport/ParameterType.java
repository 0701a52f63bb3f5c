package com.ixnevex.android.transport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This enum define the parameter type as describe by the protocol
 */
public enum ParameterType implements Parcelable {
	/** For poll request */
	NULL(0),
	/** A byte value */
	BYTE(1),
	/** A short value */
	SHORT(2),
	/** A integer value */
	INTEGER(3),
	/** A boolean value */
	BOOL(4),
	/** A sequence of bytes */
	BYTE_ARRAY(5),
	/** A string */
	STRING(6),
	/** A long value */
	LONG(7);
	
	/**
	 * Obtain a parameter type from one byte type code. The byte type code is defined in the enum
	 * @param type the parameter type
	 * @return the associated parameter type or null if the given type is not recognize
	 */
	public static ParameterType obtainType(int type) {
		ParameterType result = null;
		
		for (ParameterType pt : ParameterType.values()) {
			if(pt.type == type) {
				result = pt;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Obtain the parameter type matching the class of the given value.
	 * @param value the value
	 * @return the matching parameter type
	 * @throws IllegalArgumentException if the class of the value has no matching type
	 */
	public static ParameterType obtainType(Object value) {
	    ParameterType result = null;
	    
	    Class<?> cls = value.getClass();
	    String cName = cls.getName();
	    
	    if (cName.equals(Boolean.class.getName()) || cName.equals("boolean")) {
	        result = BOOL;
	    } else if (cName.equals(Byte.class.getName()) || cName.equals("byte")) {
	        result = BYTE;
	    } else if (cls.isArray() && cls.getComponentType().getName().equals("byte")) {
	        result = BYTE_ARRAY;
	    } else if (cName.equals(Integer.class.getName()) || cName.equals("int")) {
	        result = INTEGER;
        } else if (cName.equals(Long.class.getName()) || cName.equals("long")) {
            result = LONG;
        } else if (cName.equals(Short.class.getName()) || cName.equals("short")) {
            result = SHORT;
        } else if (cName.equals(String.class.getName())) {
            result = STRING;
	    } else {
	        throw new IllegalArgumentException("Unknow ParameterType for "+cName);
	    }
	    
	    return result; 
	}

	
	/** The parameter type code as defined in the protocol */
	private int type;
	
	private ParameterType(int type) {
		this.type = type;
	}

	/**
	 * @return the parameter type code as define in the protocol
	 */
	public int getType() {
		return type;
	}
	
    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }
    
    public static final Parcelable.Creator<ParameterType> CREATOR = new Parcelable.Creator<ParameterType>() {
        @Override
        public ParameterType[] newArray(int size) {
            return new ParameterType[size];
        }
        
        @Override
        public ParameterType createFromParcel(Parcel in) {
            return   ParameterType.obtainType(in.readInt());
        }
    };
}
