/*
 * Unpacks 7-bit packed data: each group of up to seven input bytes expands into up to eight values
 * from 0 to 127, held in last8byte. readNext8bytes refills that buffer only when the current group
 * is used up and the stream has not ended. Every read method and skip consume it through indexRead
 * and report the end once finish is set and the last group is drained.
 */
package com.ixnevex.android.transport.sms;

import java.io.IOException;
import java.io.InputStream;

public class SevenBitsInputStream extends InputStream {
    private InputStream inputStream;

    private int[] last8byte; // the result returned on read method

    private int indexRead;

    private int numberOfBytes;

    private boolean finish;

    public SevenBitsInputStream(InputStream inputStream) {
        super();
        this.inputStream = inputStream;
        this.last8byte = new int[8];
        this.numberOfBytes = -1;
        this.indexRead = 0;
        this.finish = false;
    }

    private void readNext8bytes() throws IOException {
        int buffer;
        int saveBits;

        int[] buffer7bits = new int[7];
        if (!finish && indexRead >= numberOfBytes) {
            indexRead = 0;

            int i = 0;
            saveBits = 0;
            buffer = inputStream.read();

            // finish records whether the stream returned -1; a full group of seven does not, so
            // the next call reads on. With exactly 7k bytes, that next call reads nothing and
            // yields an empty group.
            while (buffer >= 0 && i < 7) {
                buffer7bits[i++] = buffer;
                if (i < 7) {
                    buffer = inputStream.read();
                }
            }

            // 7 bytes read give up to 8 septets
            finish = buffer < 0 ? true : false;
            numberOfBytes = i;

            // Value i takes the low 7-i bits of byte i shifted left by i, plus the high bits
            // carried from the previous byte. Example: a lone byte 0x81 gives 0x01 and carries 1,
            // which becomes a second value 0x01.
            for (i = 0; i < numberOfBytes; i++) {
                last8byte[i] = (buffer7bits[i] & ((1 << (7 - i)) - 1)) << i | saveBits;
                saveBits = (buffer7bits[i] >> (7 - i)) & ((1 << (i + 1)) - 1);
            }
            last8byte[i] = saveBits;
            // After a short group the final carry counts only if it is non-zero; a full group
            // always yields its eighth value.
            if (!(numberOfBytes == 7 || saveBits != 0)) {
                return;
            }
            numberOfBytes++;
        }
    }

    @Override
    public int read() throws IOException {
        readNext8bytes();
        if (finish && indexRead >= numberOfBytes) {
            return -1;
        } else {
            return last8byte[indexRead++];
        }
    }

    /**
     * Returns -1 only when nothing remains; otherwise it copies across group boundaries and may
     * return fewer than length.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int lengthRead = 0;

        readNext8bytes();
        if (finish && indexRead >= numberOfBytes) {
            return -1;
        } else {
            for (int i = 0; i < length; i++) {
                buffer[offset++] = (byte) last8byte[indexRead++];
                lengthRead++;
                if (indexRead >= numberOfBytes) {
                    readNext8bytes();
                    if (finish && indexRead >= numberOfBytes) {
                        return lengthRead;
                    }
                }
            }
            return lengthRead;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public long skip(long length) throws IOException {
        long lengthRead = 0;

        readNext8bytes();
        if (finish && indexRead >= numberOfBytes) {
            return 0;
        } else {
            while (length > 0) {
                indexRead++;
                lengthRead++;
                length--;

                if (indexRead >= numberOfBytes) {
                    readNext8bytes();
                    if (finish && indexRead >= numberOfBytes) {
                        return lengthRead;
                    }
                }
            }
            return lengthRead;
        }
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
        last8byte = null;
        inputStream = null;
    }
}
