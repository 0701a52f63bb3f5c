package com.ixnevex.android.transport.sms;

import com.ixnevex.android.framework.utilities.Debug;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The Class SMS.
 */
public class SMS {

	/**
	 * Type-of-number values, taken from bits 6-4 of an address type octet.
	 */
	public static final int SMSC_TYPE_NUMBER_UNKNOW = 0;
	public static final int SMSC_TYPE_NUMBER_INTERNATIONAL = 1;	
	public static final int SMSC_TYPE_NUMBER_NATIONAL = 2;
	public static final int SMSC_TYPE_NUMBER_NETWORK = 3;
	public static final int SMSC_TYPE_NUMBER_SUBSCRIBER = 4;
	public static final int SMSC_TYPE_NUMBER_ALPHANUMERIC = 5;
	public static final int SMSC_TYPE_NUMBER_ABBREVIATED = 6;
	public static final int SMSC_TYPE_NUMBER_RESERVED = 7;
	
	/**
	 * Numbering-plan values, taken from bits 3-0 of an address type octet.
	 */
	public static final int NUMBERIRING_PLAN_INDENTIFICATION_UNKNOW = 0;
	public static final int NUMBERIRING_PLAN_INDENTIFICATION_ISDN = 1;
	public static final int NUMBERIRING_PLAN_INDENTIFICATION_DATA = 3;	
	public static final int NUMBERIRING_PLAN_INDENTIFICATION_TELEX = 4;
	public static final int NUMBERIRING_PLAN_INDENTIFICATION_NATIONAL = 8;
	public static final int NUMBERIRING_PLAN_INDENTIFICATION_PRIVATE = 9;
	public static final int NUMBERIRING_PLAN_INDENTIFICATION_ERMES = 10;
	public static final int NUMBERIRING_PLAN_INDENTIFICATION_RESERVED = 15;

	
	/**
	 * CLASS_UNSPECIFIED is what parse leaves when the coding scheme carries no class.
	 */
	public static final int CLASS_UNSPECIFIED = -1;
	public static final int CLASS_ME	= 1;
	public static final int CLASS_SIM	= 2;
	public static final int CLASS_TE	= 3;
	public static final int CLASS_IMMEDIATE_DIPLAY	= 0;
	
	/**
	 * These match the two alphabet bits of the coding scheme: 00 default, 01 8-bit, 10 UCS-2.
	 */
	public static final int ENCODING_DEFAULT_ALPHABET=0;
	public static final int ENCODING_8_BIT=1;
	public static final int ENCODING_UCS2_16_BIT=2;
	
	/** The length of smsc. */
	private int smscLength;
	
	/** The type of number smsc. */
	private int typeOfNumberSMSC;
	
	/** The numbering plan identification smsc. */
	private int numberingPlanIndentificationSMSC;
	
	/** The have user data header. */
	private boolean haveUserDataHeader;
	
	/** The reply path exists. */
	private boolean replyPathExists;
	
	/** Status report return. */
	private boolean statusReportReturn;

	/** More message. */
	private boolean hasMoreMessage;
	
	/** The is sms. */
	private boolean isSMS;
	
	/** The service center number. */
	private String serviceCenterNumber;
	
	/** The sender adress length. */
	private int senderAdressLength;
	
	/** The type of number sender. */
	private int typeOfNumberSender;
	
	/** The numbering plan indentification sender. */
	private int numberingPlanIndentificationSender;
	
	/** The sender number. */
	private String senderNumber;
	
	/** The protocol identifier. */
	private int protocolIdentifier;

	/** The text compressed. */
	private boolean textCompressed;
	
	/** The encoding. */
	private int encoding;
	
	/** The class sms. */
	private int classSMS;

	/** Date. */
	private int year;
	private int month;
	private int day;

	/** Hour. */
	private int hour;
	private int minute;
	private int second;
	private int timezone;
	
	/** The message. */
	private MessagePayLoad messagePayLoad;
	
	
	/**
	 * Parsing.
	 * 
	 * SMS Deliver
	 * 
	 * <SMSC information>,1 octet 
	 * 
	 *decoding of SMSC information.  Bit 7 will
	 * always be 1, reserved by international specifications. Bits 6 to 4
	 * indicate TON (Type of number). Bits 3 to 0 indicate NPI (Numbering
	 * Plan Indicator) See 3GPP TS 23.040 [9] subclause 9.1.2.5 for a
	 * detailed description. The first octet contains the length of all octets
	 * of the SMSC information element. It can be zero. See 3GPP TS 23.038 [7]
	 * for values coding.
	 * 
	 * <TP-MTI>, 1st octet
	 * 
	 * The two least significant bits indicate the TP-MTI (Message Type Indicator)
	 * <TP-MMS>,1st octet
	 * MMS = 0 indicates more messages to send, MMS = 1 no more message.
	 * TP-MMS = 0 leads to MMWI = 1 when invoking the SM-RP-MWI-SMSC service primitive (see 3GPP TS 23.040 [9] subclause 9.2.3.30).
	 * TP-MMS in conjunction with TP-MTI indicates the type of PDU
	 * <TP-SRI>, 1st octet This bit indicates whether or not the MS has requested a status report
	 * to be returned
	 *
	 * <TP-UDHI>,1st octet This bit may only have a value that is different from zero for short
	 * messages containing one or more User Data Header
	 * <TP-RP>. 1st octet
	 * This bit indicates that a means of transmitting a reply message
	 * using the same SC is present.
	 * 
	 * <TP-OA>
	 * source adress (sender). First octet bit 7, same numbering than SMCS information element.
	 * 
	 * <TP-PID>, 1st octet
	 * 0000 0000 short message
	 * 0100 0000 replace short message "0"
	 * 0100 1101 USSD, MS => MSC msisdn
	 * 0111 1100 replace short message "n"
	 * ... others see 3GPP TS 23.040 [9] subclause 9.2.3.9;
	 * 
	 * <TP_DCS>, 1st octet
	 * see GSM 03.38.
	 * 0xxx 0xxx General Group
	 * 0 0xxx 1xxx Uncompressed 0 0xxx 0xxx Compressed
	 * msg class,
	 * 0000 1101 7 bits
	 * 0011 0011 8 bits
	 * 0110 0010 ucs 16
	 * ...
	 * 00 00 xxxx Language usage (default alphabet) 00
	 * 01 xxxx Language unspecified
	 * 0010 xxxx Language usage
	 * 
	 * <TP_UDL>, 1st octet
	 * Length of User Data
	 *
	 *	[TP-User-Data]
	 * SME-to-SME protocol information sent from the transmitting SME to the SC,or sent from the SC to the receiving SME.
	 * 
	 *  [TP-User-Data-Header]
	 * Contains one or more Information Elements. It is present if the TP-UDHI bit in the SMS-DELIVER type is set to '1'.  1
	 * Information Element ID		, 1st octet
	 * for example SAR = Segmentation and reassembly (concatenated sms)
	 * Information Element Data Length,1st octet
	 * R0 field can contain 3 data elements
	 * 		Reference Number,1st octet
	 * 		(all segment have the same value)
	 * 		Maximum Number,1st octet
	 * 		(indicate the number of segments)
	 * 		Sequence Number,1st octet
	 * 		(indicate the position of this segment)
	 *
	@param pdu the pdu
	@return the SMS */
	public static SMS parsing(byte[] pdu)
	{
		// parse catches every Exception and Error itself, so an SMS is always returned; fields a
		// failed parse never reached keep their defaults.
		SMS result= new SMS();
		result.parse(pdu);
		return result;
	}

	
	
	/**
	 * Reads an SMS-DELIVER PDU with a leading SMSC block, advancing one cursor through it. Any
	 * Exception thrown on the way, including a short array, falls back to reading the whole PDU as
	 * a bare payload.
	 */
	public void parse(byte[] pdu)
	{
		StringBuffer stringBuffer =new StringBuffer();
		try
		{
			try
			{
				Debug.printv("PDU ----");
				int byteValue;
				for (byte b : pdu)
				{
					// Masking removes sign extension, and padding keeps two hex digits per byte:
					// 0x0A logs as "0a".
					byteValue = b & 0xFF;
					Debug.printv((byteValue < 0x10 ? "0":""), Integer.toHexString(byteValue));
				}
				Debug.printv("---- PDU");
				int cursor = 0;
						
				//************************************
				//*** 	P a r s i n g :
				//*** 	SMS C e n t e r
				//************************************ 
			
				smscLength= pdu[cursor++]&0xff;
		
				// Bits 6-4 give the type of number and bits 3-0 the numbering plan: 0x91 gives
				// type 1 and plan 1.
				int octet=smscLength>0?pdu[cursor++]&0xff:0;
				typeOfNumberSMSC=(octet&0b01110000)>>4;
				numberingPlanIndentificationSMSC=octet&0b00001111;
				
				// The SMSC length includes the type octet, so length - 1 digit octets follow.
				// Digits are nibble-swapped, low nibble first, and the high nibble of the last
				// octet is not appended when it is the F filler. Length 7 gives 6 octets and 11 or
				// 12 digits.
				int max=smscLength-1;
				for (int i=0;i<max;i++){
					octet=pdu[cursor++]&0xff;
					stringBuffer.append(octet&0b00001111);
					if (i<max-1 || ((octet>>4)&0b00001111)!=0b1111){
						stringBuffer.append((octet>>4)&0b00001111);
					}
				}
				serviceCenterNumber=stringBuffer.toString();
				// This is the first TPDU octet; each flag is a single bit of it.
				octet=pdu[cursor++]&0xff;
				replyPathExists =(octet&0b10000000)!=0;
				haveUserDataHeader =(octet&0b01000000)!=0;
				statusReportReturn=(octet&0b00100000)!= 0;
				// This is TP-MMS: a cleared bit means more messages are waiting.
				hasMoreMessage =(octet&0b00000100)==0;
				// TP-MTI 00 is SMS-DELIVER; any other type is not parsed here.
				isSMS =(octet&0b00000011)==0;
				
				if (!isSMS)
				{
					Debug.printv("Not a SMS !!!");
					// Thrown only to reach the fallback in the catch below.
					throw new Exception("Just Go Into Other Catch");
				}
				
				//************************************
				//*** 	P a r s i n g :
				//*** 	SMS S e n d e r
				//************************************ 
		
				senderAdressLength = pdu[cursor++]&0xff;
				
				octet=pdu[cursor++]&0xff;
				typeOfNumberSender=(octet&0b01110000)>>4;
				numberingPlanIndentificationSender=octet&0b00001111;
				
				// The sender length counts digits, not octets, so it is rounded up: 11 digits take
				// 6 octets. It is capped at the bytes left so the loop cannot run past the array.
				int len =(senderAdressLength+1)>>1;
				len = Math.min(len, pdu.length-cursor);
				
				StringBuffer buffer=new StringBuffer();
				max=len;
				for (int i=0;i<max;i++){
					octet=pdu[cursor++]&0xff;
					buffer.append(octet&0b00001111);
					if (i<max-1 || (senderAdressLength&1)==0){
						buffer.append((octet>>4)&0b00001111);
					}
				}
				senderNumber = buffer.toString();
				
				//************************************
				//*** 	P a r s i n g :
				//*** 	Protocol Identifier
				//************************************ 
				
				protocolIdentifier = pdu[cursor++]&0xff;
				
				// Defaults are reset so a coding scheme outside the handled groups leaves known
				// values.
				textCompressed=false;
				encoding=ENCODING_DEFAULT_ALPHABET;
				classSMS=CLASS_UNSPECIFIED;

				
				//************************************
				//*** 	P a r s i n g :
				//*** 	Data Coding Scheme
				//************************************
				
				octet=pdu[cursor++]&0xff;
				
				// The high nibble picks the coding group. For 0x00 to 0x3F, bit 5 is compression,
				// bits 3-2 the alphabet and bits 1-0 the class. 1110 is UCS-2, and for 1111 bit 2
				// picks 8-bit and bits 1-0 the class. Examples: 0x00 gives default and
				// unspecified; 0xF4 gives 8-bit and class 0.
				switch ((octet>>4)&0b00001111){
				case 0b0000:
				case 0b0001:
				case 0b0010:
				case 0b0011:
					textCompressed=(octet&0b00100000)!=0;
					if ((octet&0b00010000)==0)
						classSMS=CLASS_UNSPECIFIED;
					else
						classSMS=octet&0b00000011;
					encoding=(octet>>2)&0b0011;
					break;
				case 0b1110:
					encoding=ENCODING_UCS2_16_BIT;
					break;
				case 0b1111:
					encoding=(octet>>2)&0b01;
					classSMS=octet&0b00000011;
					break;
				}
				
				// A default-alphabet body that is both compressed and headed is treated as 8-bit.
				if (haveUserDataHeader && textCompressed && encoding==ENCODING_DEFAULT_ALPHABET )
					encoding=ENCODING_8_BIT;
					
				
				//************************************
				//*** 	P a r s i n g :
				//*** 	Service Center Time Stamp
				//************************************
				
				year=2000+(pdu[cursor]&0b00001111)*10;
				// Each timestamp octet is nibble-swapped, with the low nibble as tens and the high
				// nibble as units; the 0x0F mask drops the sign bits of the shifted byte. 0x21
				// gives 2000 + 12 = 2012.
				year+=(pdu[cursor++]>>4)&0b00001111;
				month=(pdu[cursor]&0b00001111)*10;
				month+=(pdu[cursor++]>>4)&0b00001111;
				day=(pdu[cursor]&0b00001111)*10;
				day+=(pdu[cursor++]>>4)&0b00001111;
				hour=(pdu[cursor]&0b00001111)*10;
				hour+=(pdu[cursor++]>>4)&0b00001111;
				minute=(pdu[cursor]&0b00001111)*10;
				minute+=(pdu[cursor++]>>4)&0b00001111;
				second=(pdu[cursor]&0b00001111)*10;
				second+=(pdu[cursor++]>>4)&0b00001111;
				timezone=(pdu[cursor]&0b00000111)*10;
				timezone+=(pdu[cursor]>>4)&0b00001111;
				if ((pdu[cursor++]&0b00001000)!=0)
					timezone=-timezone;
				// The zone is given in quarter hours, and integer division truncates to whole
				// hours: 23 gives 5.
				timezone=(timezone*15)/60;
				
				//************************************
				//*** 	P a r s i n g :
				//*** 	Message Pay Load 
				//************************************
				
				int len2=pdu[cursor++]&0xff;
				
				//*** By default message encoded on 7 bits
				if (encoding==ENCODING_DEFAULT_ALPHABET)
					len2=(int)((((double)len2*7)/8)+0.5);
				
				// The stream covers every byte after the user-data length up to the end of the
				// PDU.
				InputStream pdumsg =new ByteArrayInputStream(pdu,cursor,pdu.length-cursor);
				// MessagePayLoad expects a user data header carrying 16-bit ports, followed by the
				// text.
				messagePayLoad =new MessagePayLoad(pdumsg);	
				pdumsg.close();
			}
			catch (Exception e)
			{
				//*** Try to parse as an aric message !!!
				try
				{
					// The fallback starts at byte 0, so the ports come from bytes 3 to 6 of the
					// raw PDU.
					InputStream pdumsg =new ByteArrayInputStream(pdu);
					messagePayLoad =new MessagePayLoad(pdumsg);
					pdumsg.close();
				}
				catch (Exception e2)
				{
					Debug.printException(e2);
				}
			}
		}
		catch (Error e)
		{
			// An Error leaves whatever fields were set before it; messagePayLoad may stay null.
			Debug.printException(e);
		}
	}
	

	
	/**
	 * Gets the length of smsc.
	 * 
	 * @return the smsc length
	 */
	public int getSmscLength() {
		return smscLength;
	}

	
	/**
	 * Gets the type of number smsc.
	 * 
	 * @return the type of number smsc
	 */
	public int getTypeOfNumberSMSC() {
		return typeOfNumberSMSC;
	}
	
	
	/**
	 * Gets the numbering plan identification smsc.
	 * 
	 * @return the numbering plan identification smsc
	 */
	public int getNumberingPlanIndentificationSMSC() {
		return numberingPlanIndentificationSMSC;
	}

	
	/**
	 * Checks if is reply path exists.
	 * 
	 * @return true, if is reply path exists
	 */
	public boolean isReplyPathExists() {
		return replyPathExists;
	}

	
	/**
	 * Checks if is have user data header.
	 * 
	 * @return true, if is have user data header
	 */
	public boolean isHaveUserDataHeader() {
		return haveUserDataHeader;
	}

	
	/**
	 * Checks if is status report return.
	 * 
	 * @return true, if is status report return
	 */
	public boolean isStatusReportReturn() {
		return statusReportReturn;
	}

	
	/**
	 * Checks if is checks for more message.
	 * 
	 * @return true, if is checks for more message
	 */
	public boolean isHasMoreMessage() {
		return hasMoreMessage;
	}


	
	/**
	 * Checks if is it sms.
	 * 
	 * @return true, if is it sms
	 */
	public boolean isSMS() {
		return isSMS;
	}

	
	/**
	 * Gets the service center number.
	 * 
	 * @return the service center number
	 */
	public String getServiceCenterNumber() {
		return serviceCenterNumber;
	}

	
	/**
	 * Gets the sender adress length.
	 * 
	 * @return the sender adress length
	 */
	public int getSenderAdressLength() {
		return senderAdressLength;
	}

	
	/**
	 * Gets the type of number sender.
	 * 
	 * @return the type of number sender
	 */
	public int getTypeOfNumberSender() {
		return typeOfNumberSender;
	}

	
	/**
	 * Gets the numbering plan indentification sender.
	 * 
	 * @return the numbering plan indentification sender
	 */
	public int getNumberingPlanIndentificationSender() {
		return numberingPlanIndentificationSender;
	}

	
	/**
	 * Gets the protocol identifier.
	 * 
	 * @return the protocol identifier
	 */
	public int getProtocolIdentifier() {
		return protocolIdentifier;
	}



	/**
	 * Gets the sender number.
	 * 
	 * @return the sender number
	 */
	public String getSenderNumber() {
		return senderNumber;
	}



	/**
	 * Checks if is text compressed.
	 * 
	 * @return true, if is text compressed
	 */
	public boolean isTextCompressed() {
		return textCompressed;
	}



	/**
	 * Gets the encoding.
	 * 
	 * @return the encoding
	 */
	public int getEncoding() {
		return encoding;
	}



	/**
	 * Gets the class sms.
	 * 
	 * @return the class sms
	 */
	public int getClassSMS() {
		return classSMS;
	}

	
	/**
	 * Gets the year.
	 * 
	 * @return the year
	 */
	public int getYear() {
		return year;
	}


	
	/**
	 * Gets the month.
	 * @return the month
	 */
	public int getMonth() {
		return month;
	}


	
	/**
	 * Gets the day.
	 * @return the day
	 */
	public int getDay() {
		return day;
	}


	
	/**
	 * Gets the hour.
	 * @return the hour
	 */
	public int getHour() {
		return hour;
	}


	
	/**
	 * Gets the minute.
	 * @return the minute
	 */
	public int getMinute() {
		return minute;
	}


	
	/**
	 * Gets the second.
	 * @return the second
	 */
	public int getSecond() {
		return second;
	}


	
	/**
	 * Gets the timezone.
	 * @return the timezone
	 */
	public int getTimezone() {
		return timezone;
	}



	/**
	 * Gets the message pay load.
	 * 
	 * @return the message pay load
	 */
	public MessagePayLoad getMessagePayLoad() {
		return messagePayLoad;
	}

	@Override
	protected void finalize() throws Throwable {
		messagePayLoad = null;
		senderNumber = null;
		serviceCenterNumber = null;
		super.finalize();
	}


}
