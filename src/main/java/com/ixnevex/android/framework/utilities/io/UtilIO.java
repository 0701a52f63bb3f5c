package com.ixnevex.android.framework.utilities.io;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixnevex.android.framework.utilities.Debug;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * File and stream helpers: private folders, copies, download chunks, hashes and the binary
 * format used by the serialize/deserialize methods of the stored objects.
 */
public final class UtilIO {

	/** Size of the buffers used to copy and hash files. */
	private static final transient int BUFFER_SIZE = 8192;

	/** Length written in place of a null String, so null and "" read back apart. */
	private static final transient int NULL_STRING_LENGTH = -1;

	/** Algorithm of computeFileHash: 32 lower-case hex digits. */
	private static final transient String HASH_ALGORITHM = "MD5";

	private static final transient String STRING_CHARSET = "UTF-8";

	private static final transient char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private UtilIO() {
	}

	/* Private folders */

	/**
	 * Returns the private folder of the application with this name (context.getDir, created by
	 * Android if missing), e.g. "avatars" gives .../app_avatars.
	 */
	public static final File getOrCreatePrivateDirectory(final Context context, final String directoryName) {
		return context.getDir(directoryName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the file with this name inside the private folder. Only the folder is created; the
	 * file itself is not, so callers can test exists().
	 */
	public static final File getOrCreatePrivateFile(final Context context, final String directoryName, final String fileName) {
		return new File(getOrCreatePrivateDirectory(context, directoryName), fileName);
	}

	/**
	 * Deletes one file of a private folder.
	 *
	 * @return true if the file is gone afterwards
	 */
	public static final boolean deletePrivateFile(final Context context, final String directoryName, final String fileName) {
		return delete(getOrCreatePrivateFile(context, directoryName, fileName));
	}

	/**
	 * Deletes a private folder with all its content.
	 *
	 * @return true if the folder is gone afterwards
	 */
	public static final boolean deletePrivateFolder(final Context context, final String directoryName) {
		return delete(getOrCreatePrivateDirectory(context, directoryName));
	}

	/* Files */

	/**
	 * Deletes a file, or a folder with all its content. A symbolic link is removed, never
	 * followed. Null is accepted.
	 *
	 * @return true if nothing is left at that path (also when it did not exist)
	 */
	public static final boolean delete(final File file) {
		if (file == null) {
			return true;
		}
		if (file.isDirectory() && !isSymbolicLink(file)) {
			final File[] children = file.listFiles();
			if (children != null) {
				for (final File child : children) {
					delete(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * Creates an empty file, and its parent folders, when it does not exist yet.
	 *
	 * @return true if the file exists afterwards (already there or created)
	 */
	public static final boolean createFile(final File file) {
		if (file == null) {
			return false;
		}
		if (file.isFile()) {
			return true;
		}
		try {
			final File parent = file.getParentFile();
			if (parent != null) {
				createDirectory(parent);
			}
			return file.createNewFile() || file.isFile();
		} catch (final IOException e) {
			Debug.printException(e);
			return false;
		}
	}

	/**
	 * Creates a new empty file at this place, never overwriting: when the name is taken, a
	 * number is added before the extension ("a.jpg", then "a(1).jpg", "a(2).jpg"...).
	 *
	 * @return the file actually created
	 * @throws IOException if the folder or the file cannot be created
	 */
	public static final File createNewFile(final File file) throws IOException {
		final File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !createDirectory(parent)) {
			throw new IOException("Cannot create directory " + parent.getAbsolutePath());
		}
		final String name = file.getName();
		final int dot = name.lastIndexOf('.');
		final String base = (dot > 0) ? name.substring(0, dot) : name;
		final String extension = (dot > 0) ? name.substring(dot) : "";
		File result = file;
		int index = 0;
		// createNewFile is atomic, so two callers never get the same file.
		while (!result.createNewFile()) {
			if (++index == Integer.MAX_VALUE) {
				throw new IOException("Cannot create " + file.getAbsolutePath());
			}
			result = new File(parent, base + '(' + index + ')' + extension);
		}
		return result;
	}

	/**
	 * Creates a folder and its parents when missing.
	 *
	 * @return true if the folder exists afterwards
	 */
	public static final boolean createDirectory(final File directory) {
		if (directory == null) {
			return false;
		}
		return directory.isDirectory() || directory.mkdirs() || directory.isDirectory();
	}

	/**
	 * @return true if the file or folder exists and can be written; false for null
	 */
	public static final boolean canWrite(final File file) {
		return file != null && file.exists() && file.canWrite();
	}

	/**
	 * Tells whether a file can be sent by a file transfer: a readable, non-empty regular file
	 * whose length fits the int length of the transfer. False for null.
	 */
	public static final boolean canUploadFile(final File file) {
		if (file == null || !file.isFile() || !file.canRead()) {
			return false;
		}
		// An empty file never sends a chunk, so its upload would never end.
		final long length = file.length();
		return length > 0 && length <= Integer.MAX_VALUE;
	}

	/**
	 * Copies the content of source into destination, replacing it; the parent folders of
	 * destination are created. Copying a file onto itself does nothing.
	 *
	 * @throws IOException if source cannot be read or destination written
	 */
	public static final void copyFiles(final File source, final File destination) throws IOException {
		if (source == null || !source.isFile()) {
			throw new FileNotFoundException("No file to copy: " + (source == null ? null : source.getAbsolutePath()));
		}
		if (destination == null) {
			throw new FileNotFoundException("No destination to copy " + source.getAbsolutePath());
		}
		if (source.getCanonicalFile().equals(destination.getCanonicalFile())) {
			return;
		}
		final File parent = destination.getAbsoluteFile().getParentFile();
		if (parent != null && !createDirectory(parent)) {
			throw new IOException("Cannot create directory " + parent.getAbsolutePath());
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(destination);
			final byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) >= 0) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			closeQuietly(in);
			if (out != null) {
				// A failed close can lose data, so it is not hidden.
				out.close();
			}
		}
	}

	/**
	 * Writes one downloaded chunk at offset in the private file, and returns that file. The file
	 * is cut at offset first, so after the call its length is offset + data.length and can be
	 * used as the next offset (a chunk at offset 0 also clears an old partial download).
	 *
	 * @param fileLength the announced length of the whole file; the file is not preallocated to
	 *        it, since the caller measures progress with the file length
	 * @throws IOException if the offset is beyond the file, the data is missing or the write fails
	 */
	public static final File writeInFile(final Context context, final String directoryName, final String fileName,
			final int offset, final int fileLength, final byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("No data to write in " + fileName);
		}
		final File file = getOrCreatePrivateFile(context, directoryName, fileName);
		final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
		try {
			// A gap would leave unknown bytes in the file.
			if (offset < 0 || offset > randomAccessFile.length()) {
				throw new IOException(String.format(Locale.US, "Bad offset %d for %s of length %d (announced %d)",
						offset, file.getAbsolutePath(), randomAccessFile.length(), fileLength));
			}
			randomAccessFile.setLength(offset);
			randomAccessFile.seek(offset);
			randomAccessFile.write(data);
		} finally {
			randomAccessFile.close();
		}
		return file;
	}

	/**
	 * Saves the bitmap in the file, as PNG when the name ends with ".png", as JPEG otherwise.
	 * The parent folders are created.
	 *
	 * @return false if the bitmap or the file is null or could not be encoded
	 * @throws IOException if the file cannot be written
	 */
	public static final boolean saveBitmap(final Bitmap bitmap, final File file) throws IOException {
		if (bitmap == null || file == null) {
			return false;
		}
		final File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !createDirectory(parent)) {
			throw new IOException("Cannot create directory " + parent.getAbsolutePath());
		}
		final boolean png = file.getName().toLowerCase(Locale.US).endsWith(".png");
		OutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(file);
			saved = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return saved;
	}

	/**
	 * Computes the MD5 digest of the file content, as 32 lower-case hex digits.
	 *
	 * @return the digest, or null if the file is null or cannot be read
	 */
	public static final String computeFileHash(final File file) {
		if (file == null) {
			return null;
		}
		InputStream in = null;
		try {
			final MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			in = new FileInputStream(file);
			final byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) >= 0) {
				digest.update(buffer, 0, read);
			}
			final byte[] hash = digest.digest();
			final char[] hex = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++) {
				hex[2 * i] = HEX_DIGITS[(hash[i] >> 4) & 0x0F];
				hex[2 * i + 1] = HEX_DIGITS[hash[i] & 0x0F];
			}
			return new String(hex);
		} catch (final Exception e) {
			Debug.printException(e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/* Streams. Big-endian, as DataOutputStream; nothing is buffered, so several objects can share
	 * one stream. The stream is neither flushed nor closed. */

	/**
	 * Writes an int on 4 bytes.
	 */
	public static final void writeIntegerInStream(final OutputStream out, final int value) throws IOException {
		dataOutput(out).writeInt(value);
	}

	/**
	 * Reads an int written by writeIntegerInStream.
	 *
	 * @throws EOFException if the stream ends first
	 */
	public static final int readIntegerFromStream(final InputStream in) throws IOException {
		return dataInput(in).readInt();
	}

	/**
	 * Writes a long on 8 bytes.
	 */
	public static final void writeLongInStream(final OutputStream out, final long value) throws IOException {
		dataOutput(out).writeLong(value);
	}

	/**
	 * Reads a long written by writeLongInStream.
	 *
	 * @throws EOFException if the stream ends first
	 */
	public static final long readLongFromStream(final InputStream in) throws IOException {
		return dataInput(in).readLong();
	}

	/**
	 * Writes a String as its UTF-8 byte count (int) then the bytes; null is written as the
	 * count -1, so it reads back as null and "" as "".
	 */
	public static final void writeStringInStream(final OutputStream out, final String value) throws IOException {
		final DataOutputStream dataOut = dataOutput(out);
		if (value == null) {
			dataOut.writeInt(NULL_STRING_LENGTH);
		} else {
			final byte[] bytes = value.getBytes(STRING_CHARSET);
			dataOut.writeInt(bytes.length);
			dataOut.write(bytes);
		}
	}

	/**
	 * Reads a String written by writeStringInStream, null included.
	 *
	 * @throws EOFException if the stream ends first
	 * @throws IOException if the length is invalid
	 */
	public static final String readStringFromStream(final InputStream in) throws IOException {
		final DataInputStream dataIn = dataInput(in);
		final int length = dataIn.readInt();
		if (length == NULL_STRING_LENGTH) {
			return null;
		}
		if (length < 0) {
			throw new IOException("Invalid string length " + length);
		}
		// Read by pieces, so a corrupted length ends in EOFException rather than a huge array.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, BUFFER_SIZE));
		final byte[] buffer = new byte[Math.min(length, BUFFER_SIZE)];
		int left = length;
		while (left > 0) {
			final int read = dataIn.read(buffer, 0, Math.min(left, buffer.length));
			if (read < 0) {
				throw new EOFException();
			}
			bytes.write(buffer, 0, read);
			left -= read;
		}
		return new String(bytes.toByteArray(), STRING_CHARSET);
	}

	/* Internal */

	private static DataOutputStream dataOutput(final OutputStream out) {
		return (out instanceof DataOutputStream) ? (DataOutputStream) out : new DataOutputStream(out);
	}

	private static DataInputStream dataInput(final InputStream in) {
		return (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
	}

	private static void closeQuietly(final InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (final IOException e) {/* Do nothing */
			}
		}
	}

	/**
	 * True if the last element of the path is a symbolic link (its parent is resolved first).
	 */
	private static boolean isSymbolicLink(final File file) {
		try {
			final File parent = file.getAbsoluteFile().getParentFile();
			final File resolvedParent = (parent == null) ? file.getAbsoluteFile()
					: new File(parent.getCanonicalFile(), file.getName());
			return !resolvedParent.getCanonicalFile().equals(resolvedParent.getAbsoluteFile());
		} catch (final IOException e) {
			// When in doubt, the content is not deleted.
			return true;
		}
	}
}
