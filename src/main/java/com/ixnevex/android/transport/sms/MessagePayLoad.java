package com.ixnevex.android.transport.sms;

import com.ixnevex.android.framework.utilities.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Class MessagePayLoad.
 */
public class MessagePayLoad {


	/** The message. */
	private String message;
	
	/** The source port. */
	private int sourcePort=0;
	
	/** The destination port. */
	private int destinationPort=0;
	
	/**
	 * Instantiates a new message pay load.
	 */
	MessagePayLoad(){
	}
	
	/**
	 * Instantiates a new message pay load.
	 *
	 * @param payLoadStream the pay load stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */	
	public MessagePayLoad(InputStream payLoadStream) throws IOException
	{
		//information element length
		payLoadStream.read();
		//information element identifier
		payLoadStream.read();
		//information element data length
		payLoadStream.read();

		//port destination
		destinationPort=(payLoadStream.read()<<8)|payLoadStream.read();
		//port source
		sourcePort= (payLoadStream.read()<<8)|payLoadStream.read();
		//String message in 7-bit ASCII
		int read=payLoadStream.read();
		// Every remaining byte becomes one char with no alphabet decoding, so packed 7-bit or
		// UCS-2 text comes out as raw byte values. Reading stops when read() returns -1 at the end
		// of the stream; if nothing follows the ports, the message is empty, never null.
		StringBuffer message= new StringBuffer();
		while (read>=0){
			message.append((char)read);
			read=payLoadStream.read();
		}
		this.message=message.toString();
		Debug.printv("MESSAGE = ",this.message);
		
		
	}

	
	/**
	 * Gets the destination port.
	 *
	 * @return the destination port
	 */
	public int getDestinationPort() {
		return destinationPort;
	}

	/**
	 * Gets the source port.
	 *
	 * @return the source port
	 */
	public int getSourcePort() {
		return sourcePort;
	}



	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The class name is followed by one tab-indented line per field.
		StringBuffer result=new StringBuffer(MessagePayLoad.class.getName());
		result.append("\n\t destination port=");
		result.append(destinationPort);
		result.append("\n\t source port=");
		result.append(sourcePort);
		result.append("\n\t message=");
		result.append(message);
		return result.toString();
	}

	
	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

}
