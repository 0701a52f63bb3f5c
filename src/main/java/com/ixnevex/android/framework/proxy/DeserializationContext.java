/*
 * Parses a byte stream of framed blocks into MIMMPCommand objects that are appended to a queue.
 * deSerialize wraps the stream in an InputStreamReadCounter and calls deSerializeBlock until the
 * stream ends. Each block begins with a 1-byte type, a 4-byte size and 2 skipped bytes, followed
 * by text content (type 0), binary content (type 1) or content that is skipped (type 2). Both
 * decoders reset the byte counter at the start of the block and read commands until the count
 * reaches the block size. They switch target when they peek a '#' (text) or 0xffff (binary)
 * marker.
 */
package com.ixnevex.android.framework.proxy;

import android.util.Log;

import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public final class DeserializationContext {
	private static final String TAG = "DeserializationContext";

	/**
	 * Reads blocks until the stream ends; an IOException in any block stops parsing but keeps the
	 * commands already queued.
	 */
	public static void deSerialize(Queue<MIMMPCommand> eventsQueue,
								   InputStream stream) throws IOException {
		assert (null != stream) : "Input Stream must not be null";
		assert (null != eventsQueue) : "Event queue must not be null";
		
		InputStreamReadCounter input = new InputStreamReadCounter(stream);
		while (deSerializeBlock(eventsQueue, input));
	}

	private static boolean deSerializeBlock(Queue<MIMMPCommand> queue,
										    InputStreamReadCounter input) throws IOException {
		boolean ret = true;
		
		// Read the next head
		int blockType = input.read();
		// A clean stop happens only when the stream ends exactly at a block boundary.
		if (-1 == blockType) {
			ret = false;
		} else {
			// The size is measured from after the 2 skipped bytes, because each decoder resets the
			// counter before reading the block body.
			int chunkSize = input.readInteger();
			// 2 bytes are skipped
			input.skip(2);

			switch (blockType) {
			case 0:
				internalMIMMPDeserialize(queue, chunkSize, input);
				break;
			case 1:
				internalBMIMMPDeserialize(queue, chunkSize, input);
				break;
			case 2:
				// When skip makes no progress, one byte is read to tell a stalled stream apart
				// from end of stream.
				long skipped = chunkSize;
				while (skipped > 0) {
					long done = input.skip(skipped);
					if (done <= 0) {
						if (input.read() < 0) {
							throw new EOFException("Unexpected end of stream");
						}
						done = 1;
					}
					skipped -= done;
				}
				break;
			default:
				break;
			}
		}
		
		return ret;
	}

	// Text MIMMP
	private static void internalMIMMPDeserialize(Queue<MIMMPCommand> eventsQueue,
			long size, InputStreamReadCounter input) throws IOException {
		String[] moreHead = null;
		int target = 0;
		int length = 0;

		// Reset the counter of bytes
		input.resetCount();

		// protocolType (ignored)
		readNextText(input);

		// moreHead
		length = checkLength(readNextIntText(input));
		moreHead = readTextList(input, length);

		// target
		String targ = readNextText(input);
		// A header target is '#' followed by a number, so "#12" gives 12; anything shorter,
		// without '#' or unparsable leaves 0.
		if (targ.length() > 1 && targ.charAt(0) == '#') {
			try {
				target = Integer.parseInt(targ.substring(1).trim());
			} catch (Exception e) {
				target = 0;
			}
		}

		// If the header used up exactly the block size, the block has no commands and one command
		// built from moreHead alone is queued.
		if (input.obtainCount() != size) {
			while (input.obtainCount() < size) {
				long before = input.obtainCount();
				// command|sequence|parameter_count|parameters*
				MIMMPCommand command = deserializeTextCommand(target,
						moreHead, input);
				// If a read consumed no bytes, the stream has ended; without this check the loop
				// would never finish.
				if (input.obtainCount() == before) {
					throw new EOFException("Unexpected end of stream");
				}

				if (null != command) {
					eventsQueue.add(command);
				}
				
				if (input.obtainCount() < size) {
					// The peeked byte stays buffered in the counter, so readNextText reads the '#'
					// again, which is why the first character is dropped below; a byte that is not
					// '#' becomes the first byte of the next command.
					if (input.readFuture() == '#') {
						targ = readNextText(input).trim();
						try {
							target = Integer.parseInt(targ.substring(1));
						} catch (Exception e) {
							target = 0;
						}
					}
				}
			}
		} else {
			// Header only, no command in the block
			eventsQueue.add(new MIMMPCommand(0, moreHead, 0, -2));
		}
	}

	// Binary MIMMP
	private static void internalBMIMMPDeserialize(Queue<MIMMPCommand> eventsQueue, 
			long size, InputStreamReadCounter input) throws IOException {
		String[] moreHead = null;
		int target = 0;

		// Reset the counter of bytes
		input.resetCount();
		
		// protocolType (ignored)
		input.skip(2);

		// moreHead
		int length = checkLength(input.read());
		moreHead = new String[length];
		for (int i = 0; i < length; i++) {
			moreHead[i] = Parameter.deserialize(input).obtainStringValue();
		}

		// 0xff 0xff marks the start of a target
		if (0xffff == input.readShort()) {
			target = input.readInteger();
		} else {
			// ERROR: bad protocol
			return;
		}

		while (input.obtainCount() < size) {
			// command sequence parameter_count parameters*
			MIMMPCommand command = deserializeBinaryCommand(target, moreHead, input);

			if (null != command) {
				eventsQueue.add(command);
			}

			if (input.obtainCount() < size) {
				// After the two peeked bytes match, skip consumes them from the counter's buffer
				// before the 4-byte target is read; otherwise they stay buffered as the start of
				// the next command.
				if (0xffff == input.read2BytesFuture()) {
					input.skip(2); // ignored 2 bytes
					target = input.readInteger(); 
				}
			}
		}
	}

	private static MIMMPCommand deserializeBinaryCommand(int target, String[] moreHead, InputStreamReadCounter input) throws IOException  {
		// command sequence parameter_count parameters*
		int command = -1;
		int sequenceCounter = -1;
		int length = 0;
		
		// Binary command layout: 2-byte command, 4-byte sequence, 2-byte parameter count, then
		// each parameter is decoded by Parameter.deserialize.
		command = input.readShort();
		sequenceCounter = input.readInteger();

		// PARAMETERS COUNT
		length = checkLength(input.readShort());
		Parameter[] params = new Parameter[length];
		for (int i = 0; i < length; i++) {
			params[i] = Parameter.deserialize(input);
		}

		return new MIMMPCommand(target, moreHead, sequenceCounter, command, params);
	}

	private static MIMMPCommand deserializeTextCommand(int target, String[] moreHead, InputStreamReadCounter input) throws IOException {
		// command|sequence|parameter_count|parameters*
		int command = readNextIntText(input);
		int sequenceCounter = readNextIntText(input);
		
		// PARAMETERS COUNT
		int length = checkLength(readNextIntText(input));
		String[] values = readTextList(input, length);
		Parameter[] params = new Parameter[values.length];
		for (int i = 0; i < values.length; i++) {
			params[i] = Parameter.createStringParameter(values[i]);
		}

		return new MIMMPCommand(target, moreHead, sequenceCounter, command, params);
	}

	/**
	 * Rejects negative counts, such as the -1 that readShort returns at end of stream, before they
	 * are used as array sizes.
	 */
	private static int checkLength(int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		return length;
	}

	private static String[] readTextList(InputStreamReadCounter input, int length) throws IOException {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			long before = input.obtainCount();
			String value = readNextText(input);
			// A read that consumed no bytes means the stream ended before all the expected fields
			// arrived.
			if (input.obtainCount() == before) {
				throw new EOFException("Unexpected end of stream");
			}
			values.add(value);
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Consumes bytes up to and including '|', or up to end of stream, and decodes the bytes before
	 * the delimiter as UTF-8; at end of stream the result may be empty.
	 */
	private static String readNextText(InputStreamReadCounter input) throws IOException {
		ByteArrayOutputStream holder = new ByteArrayOutputStream();
		int tmp = input.read();

		while (tmp >= 0 && tmp != '|') {
			holder.write(tmp);
			tmp = input.read();
		}
		return new String(holder.toByteArray(), "UTF-8").replace((char)0x1300, '|');
	}

	/**
	 * Surrounding spaces are trimmed, so " 7 " gives 7; empty or non-numeric text is logged and
	 * gives 0.
	 */
	private static int readNextIntText(InputStreamReadCounter input) throws IOException {
		int ret = 0;
		
		try {
			ret = Integer.parseInt(readNextText(input).trim());
		} catch (Exception e) {
			Log.i(TAG, "Cannot parse string as an integer", e);
		}
		
		return ret;
	}
}
