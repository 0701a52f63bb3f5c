/*
 * Wraps an InputStream and counts the bytes consumed through read and skip since construction or
 * the last resetCount, while allowing up to two bytes to be peeked. readFuture and
 * read2BytesFuture pull bytes from the underlying stream into last and beforeLast. The next read,
 * read(byte[], ...) or skip returns those bytes first, in order, before touching the stream again,
 * so peeking does not change the count until the bytes are consumed. readShort and readInteger
 * assemble big-endian values from read.
 */
package com.ixnevex.android.framework.proxy;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamReadCounter extends InputStream {
	private InputStream stream = null;
	private long count = 0;
	/**
	 * -1 marks an empty slot, so a peeked end of stream is not replayed and the next read goes
	 * back to the stream.
	 */
	private int beforeLast = -1;
	private int last = -1;
	
	public InputStreamReadCounter(InputStream is) {
		this.stream = is;
		this.count = 0;
		this.last  = -1;
		this.beforeLast = -1;
	}
	
	public long obtainCount() {
		return count;
	}
	
	/**
	 * Two peeked bytes 0xFF 0xFF give 0xffff, the value DeserializationContext compares against.
	 */
	public int read2BytesFuture() throws IOException {
		this.beforeLast = this.stream.read();
		this.last =  this.stream.read();
		
		return (this.beforeLast << 8) | this.last; 
	}
	
	public int readFuture() throws IOException {
		this.last = this.stream.read();
		
		return this.last; 		
	}

	@Override
	public int read() throws IOException {
		int result = -1;
		
		// beforeLast is returned before last, which keeps the original stream order after
		// read2BytesFuture.
		if (this.beforeLast >= 0) {
			result = this.beforeLast;
			this.beforeLast = -1;
		} else if (this.last >= 0) {
			result = this.last;
			this.last = -1;
		} else {
			result = this.stream.read();
		}
		
		if (result >= 0) {
			this.count++;
		}

		return result;
	}

	@Override
	public int available() throws IOException {
		return this.stream.available();
	}

	@Override
	public void close() throws IOException {
		this.stream.close();
	}

	@Override
	public void mark(int readlimit) {
		this.stream.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return this.stream.markSupported();
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		int result = 0;
		
		// An offset outside the buffer returns 0 instead of throwing.
		if (byteOffset < 0 || byteOffset >= buffer.length) {
			// The offset is out of the buffer
			return 0;
		}
		
		// Fixing the value of number of bytes to read
		if (byteOffset + byteCount > buffer.length) {
			byteCount = buffer.length - byteOffset;
		}
		
		if (byteCount < 1) {
			// Nothing to read
			return 0;
		}
		
		// Buffered bytes are copied first and the rest is filled from the stream; a stream end
		// (-1) is not added, so the buffered bytes are still counted.
		if (this.beforeLast >= 0) {
			buffer[byteOffset] = (byte) this.beforeLast;
			this.beforeLast = -1;
			result = 1;

			if (byteCount > 1 && this.last >= 0) {
				buffer[byteOffset + 1] = (byte) this.last;
				this.last = -1;
				result++;

				if (byteCount > 2) {
					int tmp = this.stream.read(buffer, byteOffset + 2, byteCount - 2); 
					if (tmp >= 0) {
						result += tmp;
					}
				}
			}
		} else if (this.last >= 0) {
			buffer[byteOffset] = (byte) this.last;
			this.last = -1;
			result = 1;
			
			if (byteCount > 1) {
				int tmp = this.stream.read(buffer, byteOffset + 1, byteCount - 1); 
				if (tmp >= 0) {
					result += tmp;
				}
			}
		} else {
			result = this.stream.read(buffer, byteOffset, byteCount);
		}
		
		if (result >= 0) {
			this.count += result;
		}

		return result;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public synchronized void reset() throws IOException {
		this.stream.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		long buffered = 0;
		// Buffered bytes are drained through read(), which counts them, so only the part skipped
		// in the stream is added to the count below.
		while (buffered < byteCount && (this.beforeLast >= 0 || this.last >= 0)) {
			read();
			buffered++;
		}
		
		long result = this.stream.skip(byteCount - buffered);
		
		if (result >= 0) {
			this.count += result;
		}
		
		return result + buffered;
	}
	
	public void resetCount() {
		this.count = 0;
	}
	
	/**
	 * Big-endian: end of stream before the first byte gives -1, and end of stream after the first
	 * byte 0x12 gives 0x1200.
	 */
	public int readShort() throws IOException {
		int ret = -1;
		
		int tmp= read();

		if (tmp < 0) {
			return -1;
		} else {
			ret = (tmp << 8);
		}
		
		tmp = read();
		if (tmp >= 0) {
			ret |= tmp;
		}
		
		return ret;
	}

	/**
	 * Big-endian, so bytes 00 00 01 02 give 258; if the stream ends partway, only the bytes read
	 * so far are returned, each already shifted into place.
	 */
	public int readInteger() throws IOException {
		int ret = -1;
		
		int tmp= read();

		if (tmp < 0) {
			return -1;
		} else {
			ret = (tmp << 24);
		}
		
		// on end of stream the bytes read so far are returned
		tmp = read();
		if (tmp >= 0) {
			ret |= (tmp << 16);
		} else {
			return ret;
		}
		
		tmp = read();
		if (tmp >= 0) {
			ret |= (tmp << 8);
		} else {
			return ret;
		}
		
		tmp = read();
		if (tmp >= 0) {
			ret |= tmp;
		}
		
		return ret;
	}

}
