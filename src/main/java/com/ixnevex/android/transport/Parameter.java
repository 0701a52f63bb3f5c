package com.ixnevex.android.transport;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * This class encapsulate one request parameter. 
 * A parameter can be named or unnamed, and is composed by a type and a value.
 */
public class Parameter implements Parcelable {
	
	/**
	 * Deserialize one Parameter from an InputStream.
	 * 
	 * If the inputStream.read() return -1, the method return null.
	 * 
	 * The deserialize don't close the stream.
	 * 
	 * @param inputStream the input stream from where you want to deserialize the parameter
	 * @return the read parameter
	 * @throw IOException if an I/O error occurs
	 */
	public static Parameter deserialize(InputStream inputStream) throws IOException {
		Parameter parameter = null;
		
		ParameterType pType = ParameterType.obtainType(inputStream.read());
		if (pType != null) {
			Object value = null;
			switch (pType) {
				case NULL :
					return POLL_PARAMTER;
				case BYTE :
					value = Integer.valueOf(readRequired(inputStream));
					break;
				case SHORT :
					int b1 = readRequired(inputStream) << 8;
					int b2 = readRequired(inputStream);
					value = Integer.valueOf(b1 | b2);
					break;
				case INTEGER :
					b1 = readRequired(inputStream) << 24;
					b2 = readRequired(inputStream) << 16;
					int b3 = readRequired(inputStream) << 8;
					int b4 = readRequired(inputStream);
					value = Integer.valueOf(b1 | b2 | b3 | b4);
					break;
				case BOOL :
					int readValue = readRequired(inputStream);
					boolean bValue = readValue == 0 ? false : true; 
					value = bValue;
					break;
				case BYTE_ARRAY :
					b1 = inputStream.read() << 24;
					b2 = inputStream.read() << 16;
					b3 = inputStream.read() << 8;
					b4 = inputStream.read();
					int iValue = Integer.valueOf(b1 | b2 | b3 | b4);
					
					byte[] bytes = readFully(inputStream, iValue);
					value = bytes;
					break;
				case STRING :
					b1 = inputStream.read() << 24;
					b2 = inputStream.read() << 16;
					b3 = inputStream.read() << 8;
					b4 = inputStream.read();
					iValue = Integer.valueOf(b1 | b2 | b3 | b4);
					
					bytes = readFully(inputStream, iValue);
					
					value = new String(bytes, "UTF-8");
					break;
				case LONG :
					long l1 = (long) readRequired(inputStream) << 56;
					long l2 = (long) readRequired(inputStream) << 48;
					long l3 = (long) readRequired(inputStream) << 40;
					long l4 = (long) readRequired(inputStream) << 32;
					long l5 = (long) readRequired(inputStream) << 24;
					long l6 = (long) readRequired(inputStream) << 16;
					long l7 = (long) readRequired(inputStream) << 8;
					long l8 = readRequired(inputStream);
					value = Long.valueOf(l1 | l2 | l3 | l4 | l5 | l6 | l7 | l8);
					break;
			}
			parameter = new Parameter(pType, value);
		}
		return parameter;
	}
	
	/**
	 * Read exactly length bytes from the stream, growing the buffer as data arrives.
	 */
	private static byte[] readFully(InputStream inputStream, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int read = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
			if (read < 0) {
				throw new EOFException("Unexpected end of stream");
			}
			buffer.write(chunk, 0, read);
			remaining -= read;
		}
		return buffer.toByteArray();
	}
	
	/**
	 * Read one byte from the stream, throwing if the end of the stream is reached.
	 */
	private static int readRequired(InputStream inputStream) throws IOException {
		int read = inputStream.read();
		if (read < 0) {
			throw new EOFException("Unexpected end of stream");
		}
		return read;
	}
    
    // Parcelable implementation
    
    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return Parameter.deserialize(in);
        }
        
        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
    
	/**
	 * Deserialize one Parameter from an Parcel.
	 * 
	 * @param parcel the input parcel from where you want to deserialize the parameter
	 * @return the read parameter
	 */
	public static Parameter deserialize(Parcel parcel) {
		Parameter parameter = null;
		
		ParameterType pType = ParameterType.obtainType(parcel.readByte());
		if (pType != null) {
			Object value = null;
			switch (pType) {
				case NULL :
					return POLL_PARAMTER;
				case BYTE :
					value = Integer.valueOf(parcel.readByte() & 0xFF);
					break;
				case SHORT :
					value = Integer.valueOf(parcel.readInt());
					break;
				case INTEGER :
					value = Integer.valueOf(parcel.readInt());
					break;
				case BOOL :
					boolean bValue = parcel.readByte() == 0 ? false : true; 
					value = bValue;
					break;
				case BYTE_ARRAY :
					int iValue = Integer.valueOf(parcel.readInt());
					byte[] bytes = new byte[iValue];
					
					for (int i = 0; i < iValue; i++) {
						bytes[i] = parcel.readByte();
					}
					value = bytes;
					break;
				case STRING :
					value = parcel.readString();
					break;
				case LONG :
					value = Long.valueOf(parcel.readLong());
					break;
			}
			parameter = new Parameter(pType, value);
		}
		return parameter;
	}
	
	// Creators
	
	   /**
     * Factory method to help you to create a boolean parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a boolean value
     */
    public static Parameter createBooleanParameter (String name, boolean value) {
        return new Parameter(name, ParameterType.BOOL, Boolean.valueOf(value));
    }

    /**
     * Factory method to help you to create a boolean parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a boolean value
     */
    public static Parameter createBooleanParameter (boolean value) {
        return new Parameter(ParameterType.BOOL, Boolean.valueOf(value));
    }
    /**
     * Factory method to help you to create a byte parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a byte value
     */
    public static Parameter createByteParameter (String name, byte value) {
        return new Parameter(name, ParameterType.BYTE, Integer.valueOf(value & 0xFF));
    }

    /**
     * Factory method to help you to create a byte parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a byte value
     */
    public static Parameter createByteParameter (byte value) {
        return new Parameter(ParameterType.BYTE, Integer.valueOf(value & 0xFF));
    }
    
    /**
     * Factory method to help you to create a byte parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a byte value
     */
    public static Parameter createByteParameter (String name, short value) {
        return new Parameter(name, ParameterType.BYTE, Integer.valueOf(value & 0xFF));
    }

    /**
     * Factory method to help you to create a byte parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a byte value
     */
    public static Parameter createByteParameter (short value) {
        return new Parameter(ParameterType.BYTE, Integer.valueOf(value & 0xFF));
    }
    
    /**
     * Factory method to help you to create a byte parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a byte value
     */
    public static Parameter createByteParameter (String name, int value) {
        return new Parameter(name, ParameterType.BYTE, Integer.valueOf(value & 0xFF));
    }

    /**
     * Factory method to help you to create a byte parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a byte value
     */
    public static Parameter createByteParameter (int value) {
        return new Parameter(ParameterType.BYTE, Integer.valueOf(value & 0xFF));
    }

    /**
     * Factory method to help you to create a short parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a short value
     */
    public static Parameter createShortParameter (String name, byte value) {
        return new Parameter(name, ParameterType.SHORT, Integer.valueOf(value & 0xFF));
    }

    /**
     * Factory method to help you to create a short parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a short value
     */
    public static Parameter createShortParameter (byte value) {
        return new Parameter(ParameterType.SHORT, Integer.valueOf(value & 0xFF));
    }
    
    /**
     * Factory method to help you to create a short parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a short value
     */
    public static Parameter createShortParameter (String name, short value) {
        return new Parameter(name, ParameterType.SHORT, Integer.valueOf(0xFFFF & value));
    }

    /**
     * Factory method to help you to create a short parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a short value
     */
    public static Parameter createShortParameter (short value) {
        return new Parameter(ParameterType.SHORT, Integer.valueOf(0xFFFF & value));
    }
    
    /**
     * Factory method to help you to create a short parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a short value
     */
    public static Parameter createShortParameter (String name, int value) {
        return new Parameter(name, ParameterType.SHORT, Integer.valueOf(0xFFFF & value));
    }

    /**
     * Factory method to help you to create a short parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a short value
     */
    public static Parameter createShortParameter (int value) {
        return new Parameter(ParameterType.SHORT, Integer.valueOf(0xFFFF & value));
    }

    /**
     * Factory method to help you to create an integer parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a integer value
     */
    public static Parameter createIntegerParameter (String name, byte value) {
        return new Parameter(name, ParameterType.INTEGER, Integer.valueOf(value & 0xFF));
    }

    /**
     * Factory method to help you to create an integer parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a integer value
     */
    public static Parameter createIntegerParameter (byte value) {
        return new Parameter(ParameterType.INTEGER, Integer.valueOf(value & 0xFF));
    }
    
    /**
     * Factory method to help you to create an integer parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a integer value
     */
    public static Parameter createIntegerParameter (String name, short value) {
        return new Parameter(name, ParameterType.INTEGER, Integer.valueOf(0xFFFF & value));
    }

    /**
     * Factory method to help you to create an integer parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a integer value
     */
    public static Parameter createIntegerParameter (short value) {
        return new Parameter(ParameterType.INTEGER, Integer.valueOf(0xFFFF & value));
    }
    
    /**
     * Factory method to help you to create an integer parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a integer value
     */
    public static Parameter createIntegerParameter (String name, int value) {
        return new Parameter(name, ParameterType.INTEGER, Integer.valueOf(value));
    }

    /**
     * Factory method to help you to create an integer parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a integer value
     */
    public static Parameter createIntegerParameter (int value) {
        return new Parameter(ParameterType.INTEGER, Integer.valueOf(value));
    }
    
    /**
     * Factory method to help you to create an long parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a long value
     */
    public static Parameter createLongParameter (String name, long value) {
        return new Parameter(name, ParameterType.LONG, Long.valueOf(value));
    }
    
    /**
     * Factory method to help you to create an long parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a long value
     */
    public static Parameter createLongParameter (long value) {
        return new Parameter(ParameterType.LONG, Long.valueOf(value));
    }
    
    /**
     * Factory method to help you to create a string parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a string value
     */
    public static Parameter createStringParameter (String name, String value) {
        return new Parameter(name, ParameterType.STRING, value);
    }
    
    /**
     * Factory method to help you to create a string parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a string value
     */
    public static Parameter createStringParameter (String value) {
        return new Parameter(ParameterType.STRING, value);
    }
    
    /**
     * Factory method to help you to create a byte array parameter.
     * The paramater type is automatically set
     * @param name the name of the parameter
     * @param value the parameter value
     * @return a new Parameter object containing a byte array value
     */
    public static Parameter createByteArrayParameter (String name, byte[] value) {
        return new Parameter(name, ParameterType.BYTE_ARRAY, value);
    }
    
    /**
     * Factory method to help you to create a byte array parameter.
     * The paramater type is automatically set
     * The parameter will be considered as a non named parameter
     * @param value the parameter value
     * @return a new Parameter object containing a byte array value
     */
    public static Parameter createByteArrayParameter (byte[] value) {
        return new Parameter(ParameterType.BYTE_ARRAY, value);
    }
    
    
	/** The kind of request parameter used to poll */
	public static final Parameter POLL_PARAMTER = new Parameter("POLL", ParameterType.NULL, null);
	
	/** The name of the parameter */
	private String name;
	/** The parameter type */
	private ParameterType parameterType;
	/** The parameter value */
	private Object value;
	
	/**
	 * Create a new non named parameter.
	 * If the paramType is not compatible with the value, an IllegalArgumentException is throw.
	 * The compatibility of the type are described in {@link #Parameter(String, ParameterType, Object)}.
	 * 
	 * @param parameterType the parameter type
	 * @param value the parameter value
	 */
	public Parameter(ParameterType parameterType, Object value) {
		this(null, parameterType, value);
	}

    /**
     * Serialize the parameter into the outpiutStream.
     * 
     * The serialize method don't close the stream.
     * 
     * @param outputStream the stream where you want to write the parameter
     * @throws IOException
     */
	public void serialize(OutputStream outputStream) throws IOException {
		
		outputStream.write(parameterType.getType());
		outputStream.flush();
		
		switch (parameterType) {
			case NULL :
				break;
			case BYTE :
		        outputStream.write(((Integer)value).intValue() & 0xFF);
				break;
			case SHORT :
				int iValue = ((Integer)value);
				outputStream.write(iValue >> 8 & 0xFF);
				outputStream.write(iValue & 0xFF);
				break;
			case INTEGER :
				iValue = ((Integer)value);
				outputStream.write(iValue >> 24 & 0xFF);
				outputStream.write(iValue >> 16 & 0xFF);
				outputStream.write(iValue >> 8 & 0xFF);
				outputStream.write(iValue & 0xFF);
				break;
			case BOOL :
				if ((Boolean)value) {
					outputStream.write(1);
				} else {
					outputStream.write(0);
				}
				break;
			case BYTE_ARRAY : 
				byte[] bvalue = (byte[])value;
				int length = bvalue.length;

				outputStream.write(length >> 24 & 0xFF);
				outputStream.write(length >> 16 & 0xFF);
				outputStream.write(length >> 8 & 0xFF);
				outputStream.write(length & 0xFF);
				outputStream.flush();
				outputStream.write(bvalue, 0, length);
				break;
			case STRING : 
				bvalue = ((String)value).getBytes("UTF-8");
				length = bvalue.length;

				outputStream.write(length >> 24 & 0xFF);
				outputStream.write(length >> 16 & 0xFF);
				outputStream.write(length >> 8 & 0xFF);
				outputStream.write(length & 0xFF);
				outputStream.flush();
				outputStream.write(bvalue, 0, length);
				break;
			case LONG :
				long lValue = ((Long)value);
				outputStream.write((int) (lValue >> 56 & 0xFFL));
				outputStream.write((int) (lValue >> 48 & 0xFFL));
				outputStream.write((int) (lValue >> 40 & 0xFFL));
				outputStream.write((int) (lValue >> 32 & 0xFFL));
				outputStream.write((int) (lValue >> 24 & 0xFFL));
				outputStream.write((int) (lValue >> 16 & 0xFFL));
				outputStream.write((int) (lValue >> 8 & 0xFFL));
				outputStream.write((int) (lValue & 0xFFL));
				break;
		}		
		
		outputStream.flush();		
	}
	/**
	 * @return the name of the parameter
	 */
	public String getName() {
		return name;
	}
	/**
	 * Set the parameter name
	 * @param name the name of the parameter
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the parameter type 
	 */
	public ParameterType getParameterType() {
		return parameterType;
	}
	/**
	 * @return the parameter value 
	 */
	public Object getValue() {
		return value;
	}
    
	/**
	 * @return the Parameter value as a boolean
	 */
	public boolean obtainBooleanValue() {
	    boolean result = false; 
	    if (parameterType == ParameterType.STRING) {
	        if (value.equals("1")) {
	            result = true;
	        } else if (value.equals("0")) {
                result = false;
	        } else {	            
    	        try {
                    result = Boolean.parseBoolean((String)value);
                } catch (Exception e) {
                    throw new IllegalStateException("The parameter is not a boolean");
                }
	        }
	    } else if(parameterType == ParameterType.BOOL) {
	        result = ((Boolean)value).booleanValue();
	    } else {
            throw new IllegalStateException("The parameter is not a boolean");	        
	    }
		return result;
	}

	/**
	  * @return the Parameter value as an int
	 */
	public int obtainIntegerValue() {
		int result = 0;
		
        switch (parameterType) {
        case NULL:
        case BOOL:
        case BYTE_ARRAY:
        case LONG:
            throw new IllegalStateException("The parameter is not a byte, integer or short");
        default:
            try {
                if (parameterType == ParameterType.STRING)
                {
                    result = TextUtils.isEmpty((String)value) ? 0 : Integer.parseInt((String)value);
                }
                else {
                    result = ((Integer)value).intValue();
                }
            } catch (Exception e) {
                throw new IllegalStateException(String.format("The parameter is not a byte, integer or short [%s]",value));
            }
        }
		return result;
		
	}
	
    /**
     * @return the Parameter value as an int
     */
    public int obtainByteValue() {
        int result = 0;
        switch (parameterType) {
        case NULL:
        case BOOL:
        case BYTE_ARRAY:
        case LONG:
            throw new IllegalStateException("The parameter is not a byte, integer or short");           
        default:
            try {
                if (parameterType == ParameterType.STRING)
                {
                    result = TextUtils.isEmpty((String)value) ? 0 : Integer.parseInt((String)value) & 0xFF;
                }
                else {
                    result = ((Integer)value).intValue() & 0xFF;
                }
            } catch (Exception e) {
                throw new IllegalStateException(String.format("The parameter is not a byte, integer or short [%s]",value));
            }
        }
        return result;
    }
    /**
     * @return the Parameter value as an int
     */
    public int obtainShortValue() {
        int result = 0;
        
        switch (parameterType) {
        case NULL:
        case BOOL:
        case BYTE_ARRAY:
        case LONG:
           throw new IllegalStateException("The parameter is not a byte, integer or short");           
        default:
            try {
               if (parameterType == ParameterType.STRING)
               {
                   result = TextUtils.isEmpty((String)value) ? 0 :  Integer.parseInt((String)value) & 0xFFFF;
               }
               else {
                   result = ((Integer)value).intValue() & 0xFFFF;
               }
            } catch (Exception e) {
                throw new IllegalStateException(String.format("The parameter is not a byte, integer or short [%s]",value));
            }
        }
        return result;
    }
    
    /**
     * @return the Parameter value as a long
     */
    public long obtainLongValue() {
        long result = 0;        
        if(parameterType == ParameterType.STRING) {
            try {
                result = TextUtils.isEmpty((String)value) ? 0 :Long.parseLong((String)value);
            } catch (Exception e) {
                throw new IllegalStateException(String.format("The parameter is not a long [%s]",value));
            }
        } else if(parameterType == ParameterType.LONG) {
            result = ((Long)value).longValue();
        } else {
            throw new IllegalStateException("The parameter is not a long");
        }
        return result;
    }
	
	/**
	 * @return the Parameter value as a byte array
	 */
	public byte[] obtainByteArrayValue() {
		byte[] result;
		
		if(parameterType == ParameterType.BYTE_ARRAY) {
			result = (byte[])value;
		} else {
			throw new IllegalStateException("The parameter is not a byte array");
		}
		
		return result;
	}
	
	/**
	 * @return the Parameter value as a String
	 */
	public String obtainStringValue() {
		String result;
		
		if(value == null) {
			result = "";
		} else {
			switch(parameterType) {
				case BOOL :
					result = ((Boolean)value).booleanValue() ? "1" : "0";
					break;
				case BYTE_ARRAY :
					result = "";
					try {
						result = new String((byte[])value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					break;
				default :
					result = value.toString();
					break;
			}
		}
		return result;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((parameterType == null) ? 0 : parameterType.hashCode());
        result = prime * result + ((value == null) ? 0 : (value instanceof byte[] ? Arrays.hashCode((byte[])value) : value.hashCode()));
        return result;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        
        if(this == obj) {
            result = true;
        } else if(obj == null) {
            result = false;
        } else if(getClass() != obj.getClass()) {
            result = false;
        } else {
            Parameter other = (Parameter) obj;
            if(name == null) {
                if(other.name != null) {
                    result = false;
                }
            } else if(!name.equals(other.name)) {
                result = false;
            }
            if(result) {
                if(parameterType == null) {
                    if(other.parameterType != null) {
                        result = false;
                    }
                } else if(!parameterType.equals(other.parameterType)) {
                    result = false;
                }
            }
            if(result) {
                if(value == null) {
                    if(other.value != null) {
                        result = false;
                    }
                } else if(!value.equals(other.value)) {
                    if(parameterType == ParameterType.BYTE_ARRAY) {
                        if(!Arrays.equals((byte[])value, (byte[])other.value)) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                }
            }
        }
        
        return result;
    }
	/**
	 * Create a new parameter.
	 * If the paramType is not compatible with the value, an IllegalArgumentException is throw.
	 * The compatibility of the type are described in the following table
	 * <table border="1">
     * <tr>
     * <td>type</td>
     * <td>value</td>
     * <td>result</td>
     * </tr>
     * <tr>
     * <td>any type but NULL</td>
     * <td>value == null</td>
     * <td>IllegalArgumentException</td>
     * </tr>
     * <tr>
     * <td>NULL</td>
     * <td>value == null</td>
     * <td>the value is understood as an empty parameter used to poll a transport</td>
     * </tr>
     * <tr>
     * <td>Byte, Short or Integer</td>
     * <td>byte or short value</td>
     * <td>the created parameter contains the integer value of the parameter</td>
     * </tr>
     * <tr>
     * <td>Byte, Short or Integer</td>
     * <td>integer value</td>
     * <td>the created parameter contains the integer value of the parameter</td>
     * </tr>
     * <tr>
     * <td>Byte, Short or Integer</td>
     * <td>long, boolean or byte array value</td>
     * <td>IllegalArgumentException</td>
     * </tr>
     * <tr>
     * <td>BOOL</td>
     * <td>boolean value</td>
     * <td>the created parameter contains the boolean value</td>
     * </tr>
     * <tr>
     * <td>BOOL</td>
     * <td>String value</td>
     * <td>the created parameter contains a boolean value computed from the string</td>
     * </tr>
     * <tr>
     * <td>BOOL</td>
     * <td>byte, short, integer, long or byte array</td>
     * <td>IllegalArgumentException</td>
     * </tr>
     * <tr>
     * <td>BYTE_ARRAY</td>
     * <td>byte array value</td>
     * <td>the created parameter contains the byte array value</td>
     * </tr>
     * <tr>
     * <td>BYTE_ARRAY</td>
     * <td>other value</td>
     * <td>IllegalArgumentException</td>
     * </tr>
     * <tr>
     * <td>LONG</td>
     * <td>long value</td>
     * <td>the created parameter contains the long value</td>
     * </tr>
     * <tr>
     * <td>LONG</td>
     * <td>String value</td>
     * <td>the created parameter contains a long value computed from the string</td>
     * </tr>
     * <tr>
     * <td>LONG</td>
     * <td>byte, short, integer, boolean or byte array</td>
     * <td>IllegalArgumentException</td>
     * </tr>
     * </table>
	 * @param name the name of the parameter
	 * @param parameterType the parameter type
	 * @param value the parameter value
	 */
	public Parameter(String name, ParameterType parameterType, Object value) {
		if(parameterType == null) {
			throw new IllegalArgumentException(name + " : parameterType musn't be null");
		} else if(value == null && parameterType != ParameterType.NULL) {
			throw new IllegalArgumentException(name + " : value musn't be null !");
		} else {
			this.name = name;
			this.parameterType = parameterType;
			this.value = value;
			
			if(parameterType != ParameterType.NULL) {
				ParameterType givenTtype = ParameterType.obtainType(value);
				switch(parameterType) {
					case BYTE :
					case SHORT :
					case INTEGER :
						switch(givenTtype) {
							case BYTE :
								this.value = ((Byte)this.value).intValue();
								break;
							case SHORT :
								this.value = ((Short)this.value).intValue();
								break;
							case INTEGER :
								break;
							case BOOL :
								throw new IllegalArgumentException("Can't convert a boolean to " + parameterType);
							case BYTE_ARRAY :
								throw new IllegalArgumentException("Can't convert a byte array to " + parameterType);
							case LONG :
								throw new IllegalArgumentException("Can't convert a long to " + parameterType);
						}
						break;
					case BOOL :
						if(givenTtype == ParameterType.STRING) {
							// the value is still a string here, so it is parsed as a string parameter
							this.value = new Parameter(ParameterType.STRING, value).obtainBooleanValue();
						} else if(givenTtype != ParameterType.BOOL) {
							throw new IllegalArgumentException("The given value is a " + givenTtype + " that can't be convert to boolean");
						}
						break;
					case BYTE_ARRAY :
						if(givenTtype != parameterType) {
							throw new IllegalArgumentException("Can't convert a " + givenTtype + " to " + parameterType);
						}
						break;
					case LONG :
						if(givenTtype == ParameterType.STRING) {
							// the value is still a string here, so it is parsed as a string parameter
							this.value = new Parameter(ParameterType.STRING, value).obtainLongValue();
						} else if(givenTtype != parameterType) {
							throw new IllegalArgumentException("Can't convert a " + givenTtype + " to " + parameterType);
						}
						break;
				}
			}
		}
	}
	@Override
	protected void finalize() throws Throwable {
		this.name = null;
		this.parameterType = null;
		this.value = null;
		
		super.finalize();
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
        dest.writeByte((byte)parameterType.getType());
        switch (parameterType) {
            case NULL :
                break;
            case BYTE :
                dest.writeByte(((Integer)value).byteValue());
                break;
            case SHORT :
                dest.writeInt(((Integer)value).intValue());
                break;
            case INTEGER :
                dest.writeInt(((Integer)value).intValue());
                break;
            case BOOL :
                if ((Boolean)value) {
                    dest.writeByte((byte)1);
                } else {
                    dest.writeByte((byte)0);
                }
                break;
            case BYTE_ARRAY : 
                byte[] bvalue = (byte[])value;
                int length = bvalue.length;
                
                dest.writeInt(length);
                for(int i = 0; i < length; i++) {
                    dest.writeByte(bvalue[i]);
                }
                break;
            case STRING : 
                dest.writeString((String)value);
                break;
            case LONG :
                dest.writeLong(((Long)value).longValue());
                break;
        }       
    }

}
