package com.ixnevex.android.transport;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A protocol command with a number, sequence counter and parameters, serialisable as text, binary
 * or a Parcel. equals and hashCode use only the command number and parameters. compareTo orders
 * mainly by priority.
 */
public final class MIMMPCommand implements Parcelable, Comparable<MIMMPCommand> {
	public final static char COMMAND_SEPARATOR       = '|';
	
	private transient boolean binaryMode 			= false;
	private transient int     command 				= -1;
	private transient String[]moreHead 				= null;
	private transient Parameter[]parameters 		= null;
	private transient int 	  sequenceCounter 		= -1;
	public transient int      serviceSessionID    	= -1;
	private transient int	  priority				= CoreCommands.PRIORITY_SESSION_COMMAND;
	
	/**
	 * Instanciates a new mIMMPCommand.
	 * @param cmd The command number
	 * @param params an array of Parameters
	 */
    public MIMMPCommand(int cmd, Parameter...params) {
    	// Only this constructor derives priority from the command number.
    	this.priority = CoreCommands.getPriority(cmd);
		command 	  = cmd;
		parameters 	  = params;
		binaryMode    = false;
	}

	/**
	 * Create a new M Command object
	 * @param serviceSessionID the service session identifier
	 * @param moreHead an array of string representing additional header parts
	 * @param sequenceCounter the sequence counter
	 * @param cmd The command number
	 * @param params an array of Parameters
	 */
    public MIMMPCommand(int serviceSessionID, String[]moreHead, int sequenceCounter, int cmd, Parameter...params) {
    	// Priority stays at PRIORITY_SESSION_COMMAND whatever cmd is.
    	this.serviceSessionID = serviceSessionID;
    	this.moreHead 		  = moreHead;
    	this.sequenceCounter  = sequenceCounter;
    	command 			  = cmd;
    	parameters 			  = params;
    	binaryMode   		  = false;
    }

    /**
     * Create a new M Command object from a parcel.
     * @param in the parcel
     */
    public MIMMPCommand(Parcel in) {
    	// Read order must match writeToParcel exactly. Priority is not parcelled, so a restored
    	// command sorts as a session command.
    	command 		  = in.readInt();
    	parameters		  = in.createTypedArray(Parameter.CREATOR);
    	binaryMode		  = in.readByte() == 1;
    	moreHead		  = in.createStringArray();
    	sequenceCounter   = in.readInt(); 
    	serviceSessionID  = in.readInt();
	}

	/** 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected final void finalize() throws Throwable {
		// Only drops references; no resource is released here.
		int i = 0;
		
		if (null!=moreHead) {
			i = moreHead.length;
			
			while(--i >= 0) {
				moreHead[i] = null;
			}
		
			moreHead = null;
		}
		
		if (null!=parameters) {
			i = parameterCount();
			
			while(--i >= 0) {
				parameters[i] = null;
			}
			
			parameters = null; 
		}

		super.finalize();
	}

	/**
	 * Appends a Parameter to this command
	 * @param param the parameter to append
	 */
	public final void appendParameter(Parameter param) {
		if (null==param) {
			throw new IllegalArgumentException("Parameter musn't be null");
		}
		
		// Each append copies the whole array into one that is one slot longer.
		if (null==parameters) {
			parameters = new Parameter[1];
			parameters[0] = param;
		} else {
			final int oldLength = parameters.length;
			final Parameter newParameters[] = new Parameter[oldLength + 1];
			
			System.arraycopy(parameters, 0, newParameters, 0, oldLength);
			newParameters[oldLength] = param;
			
			parameters = newParameters;
		}
	}
	
	/**
	 * A position past the end grows the array to pos + 1 and leaves the skipped slots null. Fill
	 * every slot before measuring, serialising or printing, since those read each parameter.
	 */
	public final void updateParameter(int pos, Parameter param) {
		if (null==param) {
			throw new IllegalArgumentException("Parameter musn't be null");
		}
		
		if (0 > pos) {
			throw new IllegalArgumentException("Pos must be > 0");
		}
		
		if (null==parameters) {
			parameters = new Parameter[pos + 1];
			parameters[pos] = param;
		} else {
			final int oldLength = parameters.length;

			if (pos >= oldLength) {
				final Parameter newParameters[] = new Parameter[pos + 1];
				
				System.arraycopy(parameters, 0, newParameters, 0, oldLength);
				newParameters[pos] = param;
				
				parameters = newParameters;
			} else {
				parameters[pos] = param;
			}
		}
	}
	
	/**
	 * Flags this command as a binary command
	 */
	public final void binaryMode() {
		binaryMode = true;
	}
	
	@Override
	public final int compareTo(MIMMPCommand another) {
		// Two commands numbered 206 are ordered by parameter 0, then by parameter 3; both must
		// have those parameters or getParameter throws. Every other pair is ordered by priority,
		// lowest first.
		return 206 == command 
			   && command == another.getCommand() ? getParameter(0).obtainIntegerValue() == another.getParameter(0).obtainIntegerValue() ? 
			   		getParameter(3).obtainIntegerValue() - another.getParameter(3).obtainIntegerValue() : getParameter(0).obtainIntegerValue() - another.getParameter(0).obtainIntegerValue() :
			priority - another.priority;
	}
	
	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		MIMMPCommand other = (MIMMPCommand) obj;
		
		if (command != other.command) {
			return false;
		}
		
		if (!Arrays.equals(parameters, other.parameters)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 12 plus each parameter's text length plus one per parameter. For example, "ab" and "c" give
	 * 12 + 3 + 2 = 17.
	 */
	public final int evaluateCmdLength() {
		int length = 12,
			i = parameterCount();

		while(--i >= 0) {
			length += (parameters[i].obtainStringValue().length() + 1);
		}
		
		return length;
	}
	
	/**
	 * Returns the command's number
	 * @return the command's numbers
	 */
	public final int getCommand() {
		return command;
	}

	/**
	 * Returns the additional head parts. May be null
	 * @return the additional head parts
	 */
	public final String[] getMoreHead() {
		return moreHead;
	}

	/**
	 * Returns the Parameter at the position postion
	 * @param position the position of the wanted parameter
	 * @return the parameter at the position postion
	 */
	public final Parameter getParameter(int position) {
		// A null array is also rejected; the message then reports a count of 0.
		if (null==parameters || 0>position || position>=parameters.length) {
			throw new IllegalArgumentException("index must be in [0, " + parameterCount() + "[, not " + position);
		}
	
		return parameters[position];
	}
	
	/**
	 * Returns the sequence counter attached to this command
	 * @return the sequence counter attached to this command
	 */
	public final int getSequenceCounter() {
		return sequenceCounter;
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		
		int result = 1;

		result = 31 * result + command;
		result = prime * result + Arrays.hashCode(parameters);
		
		return result;
	}

	public final boolean isBinaryMode() {
		return binaryMode;	
	
	}

	/**
	 * Returns true if the receiver is a login command
	 * @return true if the receiver is a login command
	 */
	public final boolean isLoginCommand() {
		// Only open-session commands and events count; close and reopen do not.
		boolean isLoginCommand = false;

		switch (command) {
			case CoreCommands.CoreServiceOpenSessionEvent:
			case CoreCommands.CoreServiceOpenSessionCommand:
			case CoreCommands.CoreOpenSessionEvent:
			case CoreCommands.CoreOpenSessionCommand:			
				isLoginCommand = true;
			break;
		}
				
		return isLoginCommand;
	}
	
    /**
     * Returns an int representing the Parameter's value at the index is unless the parameter can't be translated.
     *  
     * @param index the index in the array of Parameter
     * @param iFailed the value returned when the parameter is missing or can't be translated
     * @return an int representing the Parameter's value at the index is unless the parameter can't be translated
     */
    public final int obtainParameterValue(int index, int iFailed) {
    	// The argument type picks the overload: 0 selects this int version and 0L the long one. A
    	// conversion exception also yields iFailed here, while the String and boolean versions
    	// only guard the index.
    	int parameterInteger = iFailed;
    	
    	if (null != parameters && 0<=index && index<parameters.length) {
    		try {
				parameterInteger = parameters[index].obtainIntegerValue();
			} catch (Exception e) {
				parameterInteger = iFailed;
			}
    	}
    	
    	return parameterInteger;
    }

    /**
     * Returns a long representing the Parameter's value at the index is unless the parameter can't be translated.
     *  
     * @param index the index in the array of Parameter
     * @param iFailed the value returned when the parameter is missing or can't be translated
     * @return a long representing the Parameter's value at the index is unless the parameter can't be translated
     */
    public final long obtainParameterValue(int index, long iFailed) {
    	long parameterInteger = iFailed;
    	
    	if (null != parameters && 0<=index && index<parameters.length) {
    		try {
    			parameterInteger = parameters[index].obtainLongValue();
			} catch (Exception e) {
				parameterInteger = iFailed;
			}
    	}
    	
    	return parameterInteger;
    }

    /**
     * Returns a String representing the Parameter's value at the index is unless the parameter is missing.
     *  
     * @param index the index in the array of Parameter
     * @param iFailed the value returned when the parameter is missing
     * @return a String representing the Parameter's value at the index is unless the parameter is missing
     */
    public final String obtainParameterValue(int index, String iFailed) {
    	String parameterString = iFailed;
    	
    	if (null != parameters && 0<=index && index<parameters.length) {
    		parameterString = parameters[index].obtainStringValue();
    	}
    	
    	return parameterString;
    }
    
    /**
     * Returns a boolean representing the Parameter's value at the index is unless the parameter is missing.
     *  
     * @param index the index in the array of Parameter
     * @param iFailed the value returned when the parameter is missing
     * @return a boolean representing the Parameter's value at the index is unless the parameter is missing
     */
    public final boolean obtainParameterValue(int index, boolean iFailed) {
    	boolean parameterBoolean = iFailed;
    	
    	if (null != parameters && 0<=index && index<parameters.length) {
    		parameterBoolean = parameters[index].obtainBooleanValue();
    	}
    	
    	return parameterBoolean;
    }
    
	/**
	 * Returns the number of Parameter
	 * @return the number of Parameter
	 */
	public final int parameterCount() {
		return parameters == null?0:parameters.length;
	}
	
	/**
	 * Causes the m command to be serialized in a ByteArrayOutputStream.
	 * Serialization of the parameters stops at the first one that fails.
	 * @return A byte array representation of the M command
	 */
	public final byte[] serializeProtocolInBinary() {
	    // The header is a 2-byte command, a 4-byte sequence counter and a 2-byte parameter count,
	    // all big-endian. Command and count keep only their low 16 bits, e.g. command 105 is
	    // written as 0x00 0x69.
	    final ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
	      
	    baos.write((command >> 8) & 0xFF);
	    baos.write(command & 0xFF);	        
	    baos.write((sequenceCounter >> 24) & 0xFF);    
	    baos.write((sequenceCounter >> 16) & 0xFF);
	    baos.write((sequenceCounter >> 8) & 0xFF);
	    baos.write(sequenceCounter & 0xFF);
	    
	    final int numberOfParams = parameterCount();

	    baos.write((numberOfParams >> 8) & 0xFF);
	    baos.write(numberOfParams & 0xFF);
	    
	    // on envoi les paramètres
	    for (int i=0; i < numberOfParams; ++i) {
	        try {
	            parameters[i].serialize(baos);
	        } catch (Exception e) {
	            break;
	        }
	    }
	    return baos.toByteArray();
	}

	/**
	 * Returns a string representation of the M command.
	 * @return a string representation of the M command
	 */
	public final String serializeProtocolInText() {
	    // The output is command|sequence|count|p0|...|, with a separator after every field,
	    // including the last.
	    final StringBuffer sb = new StringBuffer();
	    sb.append(command).append(COMMAND_SEPARATOR);
	    sb.append(sequenceCounter).append(COMMAND_SEPARATOR);

	    sb.append(parameterCount()).append(COMMAND_SEPARATOR);
	    for (int i = 0; i < parameterCount(); ++i) {
	        sb.append(parameters[i].obtainStringValue().replace(COMMAND_SEPARATOR, '\u1300')).append(COMMAND_SEPARATOR);
	    }
	    
	    return sb.toString();
	}

	/**
	 * Set the additional head parts
	 * @param moreHead the additional head parts
	 */
	public final void setMoreHead(String[] moreHead) {
		this.moreHead = moreHead;
	}

	public final void setSequenceCounter(int sequenceCounter) {
		this.sequenceCounter = sequenceCounter;
	}
	@Override
	public final String toString() {
		// Serialises every parameter, so it needs the same filled slots as
		// serializeProtocolInText.
		return String.format("SessionId = %d, cmd = %s",serviceSessionID, serializeProtocolInText());
	}
	
	@Override
	public final void writeToParcel(Parcel out, int flags) {
    	// Order must mirror the Parcel constructor; priority is not written.
    	out.writeInt(command);
    	out.writeTypedArray(parameters, 0);
    	out.writeByte((byte) (binaryMode?1:0));
    	out.writeStringArray(moreHead);
    	out.writeInt(sequenceCounter); 
    	out.writeInt(serviceSessionID);
	}
	
    public final static Parcelable.Creator<MIMMPCommand> CREATOR = new Parcelable.Creator<MIMMPCommand>() {
		public final MIMMPCommand createFromParcel(Parcel in) {
		    return new MIMMPCommand(in);
		}
		
		public final MIMMPCommand[] newArray(int size) {
		    return new MIMMPCommand[size];
		}
    };
}
