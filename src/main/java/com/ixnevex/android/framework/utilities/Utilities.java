package com.ixnevex.android.framework.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.gui.Dimension;
import com.ixnevex.android.framework.utilities.list.ArrayInteger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Some useful functions.
 * 
 */
public final class Utilities {

  // useful constant
  public static final transient char BROKEN_PIPE = 0xA6;
  public static final transient char DOT = 0x2022;
  /**
   * Separator of the M_FREE_URL_LIST entries read in isFreeURL.
   */
  public static final transient char PIPE = 0x7C;

  // a number of bit use during the scale calculation
  public static final transient int MINUS = log2(256);

  // size min image
  private static final transient int MIN_SIZE = 256;

  private static final transient String EMAIL_ADDRESS_PATTERN =
      "[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

  /**
   * Only the first '*' acts as a wildcard, and without one this is a plain substring test. With
   * one, the text before it must be a prefix and the text after it a suffix, and the two may
   * overlap, so "ab*ba" matches "aba". A later '*' is compared literally. Null arguments throw.
   */
  public static final boolean matches(String testString, String filter) {

    // search the first * in filter
    int index = filter.indexOf('*');
    boolean isOk = true;
    if (index < 0) {
      // like contains
      isOk = (testString.indexOf(filter) >= 0);
    } else {
      if (index > 0) {
        // check if test string start with before filter substring
        String filterStart = filter.substring(0, index);
        isOk = testString.startsWith(filterStart);
      } // if
      // A trailing '*' leaves no suffix to check, so "ab*" matches anything starting with "ab".
      if (isOk && index < filter.length() - 1) {
        // check if test string end with after filter substring
        String filterEnd = filter.substring(index + 1);
        isOk = testString.endsWith(filterEnd);
      }// if
    }// if
    return isOk;
  }// matches

  /**
   * Sleeps the specified number of milliseconds making sure at least 1 millisecond is
   * spent.
   * 
   * @param duration the duration to sleep
   */
  public static final void sleep(long duration) {
    try {
      // Non-positive durations become 1 ms, since Thread.sleep(0) may return at once. An interrupt
      // ends the sleep early and is not reported to the caller.
      Thread.sleep(duration <= 0 ? 1 : duration);
    } catch (Exception exception) {
    }
  }// sleep

  /**
   * Optimized string concatenation.
   * 
   * @param objects the objects to concatenate
   * @return the concatenated string
   */
  public static final String concatenate(Object... objects) {
    if (objects == null || objects.length < 1) {
      return "";
    }
    // The initial capacity assumes about 12 characters per object. Null elements are appended as
    // "null".
    StringBuffer stringBuffer = new StringBuffer(12 * objects.length);
    for (Object object : objects) {
      stringBuffer.append(object);
    }
    return stringBuffer.toString();
  }

  /**
   * Returns the number of bits needed to represent the value.<br />
   * For example :
   * <ul>
   * <li>log2(0) = 0</li>
   * <li>log2(1) = 1</li>
   * <li>log2(2) = 2</li>
   * <li>log2(3) = 2</li>
   * <li>log2(4) = 3</li>
   * <li>log2(256) = 9</li>
   * <li>...</li>
   * </ul>
   * 
   * @param number a number
   * @return an integer
   */
  public static final int log2(int number) {
    int result = 0;
    // The input must not be negative. An arithmetic shift of a negative int never reaches zero,
    // and shift distances wrap at 32, so the loop would not end. The largest result is 31, for
    // Integer.MAX_VALUE.
    while (number >> result != 0) {
      result++;
    }
    return result;
  }

  /**
   * Shallow copy that keeps the runtime component type, so a String[] stays a String[]. Null gives
   * null.
   */
  public static final <T> T[] createCopy(T[] array) {
    T[] copy = null;
    if (array != null) {
      copy = (T[])Array.newInstance(array.getClass().getComponentType(), array.length);
      System.arraycopy(array, 0, copy, 0, array.length);
    }
    return copy;
  }

  public static final int[] createCopy(int[] array) {
    int[] copy = null;
    if (array != null) {
      copy = new int[array.length];
      System.arraycopy(array, 0, copy, 0, array.length);
    }
    return copy;
  }

  /**
   * Both buffers must be non-null. The result holds buffer1 followed by buffer2.
   */
  public static final byte[] concatenate(byte[] buffer1, byte[] buffer2) {
    int size1 = buffer1.length;
    int size2 = buffer2.length;
    byte[] result = new byte[size1 + size2];
    System.arraycopy(buffer1, 0, result, 0, size1);
    System.arraycopy(buffer2, 0, result, size1, size2);
    return result;
  }

  /**
   * Provides a where clause such as :<br />
   * field1="value1" AND field2="value2" AND ...<br />
   * A null value gives field ISNULL.
   * 
   * @param nameValue alternance of name (field name) / value (value field)
   * @return a string
   */
  public final static String createWhereAnd(Object... nameValue) {
    // Fewer than one name/value pair gives null, not an empty clause.
    if (nameValue == null || nameValue.length < 2) {
      return null;
    }
    // Rounds down to an even count, so a trailing name without a value is dropped and 5 arguments
    // use only the first 4. For example ("a", null, "b", "x\"y") gives a ISNULL AND b="x""y".
    int lastIndex = (nameValue.length >> 1) << 1;
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(nameValue[0]);
    if (nameValue[1] == null) {
      stringBuffer.append(" ISNULL");
    } else {
      // double the quotes so the value stays inside its literal
      stringBuffer.append("=\"").append(String.valueOf(nameValue[1]).replace("\"", "\"\""))
          .append('"');
    }// fi
    for (int i = 2; i < lastIndex; i += 2) {
      stringBuffer.append(" AND ").append(nameValue[i]);
      if (nameValue[i + 1] == null) {
        stringBuffer.append(" ISNULL");
      } else {
        stringBuffer.append("=\"")
            .append(String.valueOf(nameValue[i + 1]).replace("\"", "\"\"")).append('"');
      }
    }// i
    return stringBuffer.toString();
  }// createWhereAnd

  /**
   * Transfers all integers found in the string into an array of integer.
   * 
   * @param string the string
   * @return an int array
   */
  public final static ArrayInteger extractAllIntegers(String string) {
    ArrayInteger arrayInteger = new ArrayInteger();
    if (string != null) {
      char[] characters = string.trim().toCharArray();
      int length = characters.length;
      int cumulate = 0;
      boolean start = false;
      for (int i = 0; i < length; i++) {
        char currentChar = characters[i];
        if (currentChar >= '0' && currentChar <= '9') {
          // Each run of digits becomes one number, and any other character ends it, so "1.10-rc2"
          // gives 1, 10, 2. Signs are not read ("-3" gives 3), and runs too long for an int wrap
          // around.
          cumulate = cumulate * 10 + (currentChar - '0');
          start = true;
        } else {
          if (start) {
            // save the number
            arrayInteger.addInteger(cumulate);
          }
          cumulate = 0;
          start = false;
        }// if
      }// for
      if (start) {
        arrayInteger.addInteger(cumulate);
      }
    }// fi
    return arrayInteger;
  }

  /**
   * Compare the two versions (BEFORE, AFTER, EQUALS).
   * 
   * @param version1 the first version
   * @param version2 the second version
   * @return a compare result
   */
  public final static CompareResult compareVersion(String version1, String version2) {

    // extract each number
    ArrayInteger versionArray1 = extractAllIntegers(version1);
    ArrayInteger versionArray2 = extractAllIntegers(version2);

    // flush size
    int size1 = versionArray1.getSize();
    int size2 = versionArray2.getSize();

    // compute greater size
    int maxSize = Math.max(size1, size2);

    // flush array with zero
    int i;
    // Padding the shorter list with zeros makes "1.2" equal to "1.2.0". Only numbers count, so
    // "1.2-beta" also equals "1.2".
    for (i = size1; i < size2; i++) {
      versionArray1.addInteger(0);
    }// for
    for (i = size2; i < size1; i++) {
      versionArray2.addInteger(0);
    }// for

    for (i = 0; i < maxSize; i++) {
      int number1 = versionArray1.getInteger(i);
      int number2 = versionArray2.getInteger(i);
      if (number1 < number2) {
        return CompareResult.BEFORE;
      } else if (number1 > number2) {
        return CompareResult.AFTER;
      }// if
    }// for
    return CompareResult.EQUALS;
  }

  /**
   * Gets a bitmap, down-sampled when the image is large.
   * 
   * @param file the File
   * @param creation false to scale the bitmap to 100x100
   * @return a Bitmap
   */
  public final static Bitmap getGoodBitmap(File file, boolean creation) {
    BitmapFactory.Options options = new BitmapFactory.Options();

    // desactivate image loading
    options.inJustDecodeBounds = true;
    // This pass only fills outWidth and outHeight. An unreadable file leaves them non-positive,
    // and the size check below turns that into a factor of 1.
    BitmapFactory.decodeFile(file.toURI().getPath(), options);

    // get factor
    int size = Math.max(options.outHeight, options.outWidth);
    // MINUS is 9, so images up to 511 pixels on the longest side load at full size. Larger ones
    // are divided by the power of two that leaves that side between 256 and 511: 1000 gives factor
    // 2, and 2048 gives factor 8, or 256 pixels.
    int shift = 0;
    if (size > 0) {
      // compute number of shift
      shift = Math.max(0, log2(size) - MINUS);
    }
    // compute factor
    int factor = 1 << shift;

    Bitmap bitmap;
    if (factor > 1) {
      // load image
      options.inJustDecodeBounds = false;
      options.inSampleSize = factor;
      bitmap = BitmapFactory.decodeFile(file.toURI().getPath(), options);
    } else {
      // load image
      bitmap = BitmapFactory.decodeFile(file.toURI().getPath());
    }// if
    if (!creation && bitmap != null) {
      // Forces 100x100 whatever the aspect ratio. Skipped when decoding failed.
      bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
    }
    return bitmap;
  }// getGoodBitmap

  /**
   * Gets the dimension of a bitmap file without loading the image.
   * 
   * @param file the File
   * @return a Dimension
   */
  public final static Dimension getDimensionBitmap(File file) {
    BitmapFactory.Options options = new BitmapFactory.Options();

    // desactivate image loading
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.toURI().getPath(), options);

    // The decode result is not checked, so a file that cannot be read yields the failure values of
    // outWidth and outHeight.
    return new Dimension(options.outWidth, options.outHeight);

  }// getDimensionBitmap

  /**
   * Gets the dimension of a bitmap resource without loading the image.
   * 
   * @param context the context
   * @param resourcesId the resource id
   * @return a Dimension
   */
  public final static Dimension getDimensionBitmap(Context context, int resourcesId) {
    BitmapFactory.Options options = new BitmapFactory.Options();

    // desactivate image loading
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(context.getResources(), resourcesId, options);

    return new Dimension(options.outWidth, options.outHeight);

  }// getDimensionBitmap

  /**
   * Gets a bitmap drawable, down-sampled when the image is large.
   * 
   * @param fileName the file name
   * @return a BitmapDrawable
   */
  public final static BitmapDrawable getGoodBitmapDrawable(String fileName) {
    // Same down-sampling as getGoodBitmap(File, boolean): an image larger than 511 pixels ends up
    // with its longest side between 256 and 511.
    BitmapFactory.Options options = new BitmapFactory.Options();

    // desactivate image loading
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(fileName, options);

    // get factor
    int size = Math.max(options.outHeight, options.outWidth);
    int shift = 0;
    if (size > 0) {
      // compute number of shift
      shift = Math.max(0, log2(size) - MINUS);
    }
    // compute factor
    int factor = 1 << shift;

    Bitmap bitmap;
    if (factor > 1) {
      // load image
      options.inJustDecodeBounds = false;
      options.inSampleSize = factor;
      bitmap = BitmapFactory.decodeFile(fileName, options);
    } else {
      // load image
      bitmap = BitmapFactory.decodeFile(fileName);
    }// if
    return new BitmapDrawable(bitmap);
  }// getGoodBitmapDrawable

  /**
   * Gets a bitmap scaled to the wanted size.
   * 
   * @param fileName the file path
   * @param width the wanted width
   * @param height the wanted height
   * @return a bitmap
   */
  public final static Bitmap getGoodBitmap(String fileName, int width, int height) {
    BitmapFactory.Options options = new BitmapFactory.Options();

    // desactivate image loading
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(fileName, options);

    // get factor
    int size = Math.max(options.outHeight, options.outWidth);
    int shift = 0;
    if (size > 0) {
      // compute number of shift
      shift = Math.max(0, log2(size) - MINUS);
    }
    // compute factor
    int factor = 1 << shift;

    Bitmap bitmap;
    if (factor > 1) {
      // load image
      options.inJustDecodeBounds = false;
      options.inSampleSize = factor;
      bitmap = BitmapFactory.decodeFile(fileName, options);
    } else {
      // load image
      bitmap = BitmapFactory.decodeFile(fileName);
    }// if
    // A failed decode returns null here instead of reaching the scaling call.
    if (bitmap == null) {
      return null;
    }
    // Stretches to exactly width x height. The aspect ratio is not kept.
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }

  /**
   * Indicates if the email specified is valid.
   * 
   * @param email the email
   * @return true if it's a valid email
   */
  public final static boolean isValidEmail(CharSequence email) {
    // Null and empty give false. matches() must cover the whole string, and the domain needs at
    // least one dot.
    return TextUtils.isEmpty(email) ? false : email.toString().matches(
        EMAIL_ADDRESS_PATTERN);
  }// isValidEmail

  /**
   * Indicates if the url begins with one of the free urls of the application parameters.
   * 
   * @param url the url
   * @return true if the url is free
   */
  public static final boolean isFreeURL(String url) {
    // assert
    if (TextUtils.isEmpty(url)) {
      return false;
    }// fi
    // Entries of this parameter are separated by PIPE. An empty or missing value means no URL is
    // free.
    String freeURL = AppParam.APP_PARAM.get("M_FREE_URL_LIST");
    boolean result = false;
    if (!TextUtils.isEmpty(freeURL)) {
      try {
        // check if scheme prog is in url
        String fileName;
        if (!hasScheme(url)) {
          fileName = String.format("http://%s", url);
        } else {
          fileName = url;
        }// fi
        // get all url
        URL urlObject = new URL(fileName);
        // assembly url
        fileName = String.format("%s%s", urlObject.getAuthority(), urlObject.getPath());

        // check if a free url contains this url
        for (String currentURL : TextUtils.split(freeURL,
            String.format("\\%c", Utilities.PIPE))) {
          // check url
          if (!TextUtils.isEmpty(currentURL)
              && fileName.regionMatches(false, 0, currentURL, 0, currentURL.length())) {
            // free
            return true;
          }// fi
        }// for
      } catch (Exception exception) {
        // A spec that new URL cannot parse ends up here, and the method returns false.
        Debug.printException(exception);
      }// try
    }// fi
    return result;
  }// isFreeURL

  private static final String[] DEFAULT_SCHEMES = { "http", "https", "ftp" };

  /**
   * Indicates if the specification contains one of the default schemes.
   * 
   * @param urlSpec the url specification
   * @return true if it begins with one of the default schemes
   */
  public final static boolean hasScheme(String urlSpec) {
    boolean result = false;
    for (String scheme : DEFAULT_SCHEMES) {
      if (urlSpec.regionMatches(false, 0, scheme, 0, scheme.length())) {
        result = true;
        break;
      }// fi
    }// for
    return result;
  }

  /**
   * Tries to find the content type of this file.
   * 
   * @param file the file
   * @return a content type or a default content type
   */
  public static final String getContentType(File file) {
    String contentType = null;
    InputStream in = null;
    try {
      in = new BufferedInputStream(new FileInputStream(file));
      contentType = URLConnection.guessContentTypeFromStream(in);
    } catch (Exception exception) {
      // do nothing
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception exception) {
          // fall back to the default content type
          contentType = null;
        }
      }// fi
    }
    // Any failure to open, read or close the file, or a type that cannot be guessed, gives
    // application/octet-stream.
    return TextUtils.isEmpty(contentType)
        ? "application/octet-stream" : contentType;
  }

  private final static String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

  private static transient String mUniqueId = null;

  /**
   * Gets the unique id.
   * 
   * @return a unique id (uuid)
   */
  public synchronized static final String getUniqueId() {
    // Synchronized so concurrent first calls create and store a single id. Later calls return the
    // cached value without reading preferences.
    if (TextUtils.isEmpty(mUniqueId)) {
      SharedPreferences sharedPreferences =
          Proxy.PROXY.serviceManager.getSharedPreferences(PREF_UNIQUE_ID,
              Context.MODE_PRIVATE);
      mUniqueId = sharedPreferences.getString(PREF_UNIQUE_ID, null);
      if (TextUtils.isEmpty(mUniqueId)) {
        // Created only when none is stored, then committed synchronously so the same id comes back
        // after a restart. Clearing the application data produces a new one.
        mUniqueId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_UNIQUE_ID, mUniqueId);
        editor.commit();
      }// if
    }// fi
    return mUniqueId;
  }// getUniqueId

}// Utilities
