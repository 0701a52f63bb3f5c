/*
 * A static logging facade over android.util.Log with an optional copy to a file. initialize must
 * run first: its constructor sets hasLog from the modes in DebugConstants and, in file mode, opens
 * a new log file on external storage. Until then the print methods produce nothing. Each message
 * is prefixed with the caller's class, method, file and line, dropped if its tag is muted through
 * setEnable, written and flushed to the file when one is open, and sent to Log at the requested
 * level. destroy closes the file.
 */
package com.ixnevex.android.framework.utilities;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.framework.utilities.list.StackLong;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;

public final class Debug {
    private final static transient String TAG = "Debug";
    public final static int TYPE_VERBOSE = 0x02;
    public final static int TYPE_DEBUG = 0x03;
    public final static int TYPE_INFO = 0x04;
    public final static int TYPE_WARN = 0x05;
    public final static int TYPE_ERROR = 0x06;

    /**
     * This tag is used by the printX shortcuts and whenever println gets an empty tag. setDebugTag
     * replaces it for every caller.
     */
    static String sDebugTag = DebugConstants.DEBUG_TAG_DEFAULT;
    /**
     * Tags in this set are muted, so every tag starts enabled.
     */
    final private static HashSet<String> desactivateDebugs = new HashSet<String>();
    /**
     * startMeasureTime pushes start times and endMeasureTime pops them, so nested measurements
     * pair up last-in first-out.
     */
    private final static StackLong stackLongTime = new StackLong();
    /**
     * The master switch checked by the print paths. It stays false until initialize runs.
     */
    public static boolean hasLog = false;
    /**
     * Null unless file mode is on and the file opened. Each write checks it, so a failed open only
     * disables the file copy.
     */
    private static BufferedWriter bufferedWriter = null;

    public static final void initialize() {
        new Debug();
    }

    public static void setDebugTag(final String _tag) {
        Debug.sDebugTag = _tag;
    }

    /**
     * If opening the stream fails, the file is removed and the writer stays null. DebugConstants
     * already holds its values for this run, so only the null writer turns the file copy off.
     */
    private Debug() {
        if (DebugConstants.DEBUG_ON_FILE) {
            // The hex nanoTime suffix gives each initialization its own file.
            final File f = new File(Environment.getExternalStorageDirectory(), String.format("miyoDebug_%X.log", System.nanoTime()));
            UtilIO.delete(f);
            UtilIO.createFile(f);
            try {
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
            } catch (final Exception e) {
                UtilIO.delete(f);
                bufferedWriter = null;
                ConnectionConfiguration.setProperty("config_debug_mode", 1);
            }
        }
        // Both flags come from the same property at levels 1 and 2, so file mode also implies
        // console mode.
        hasLog = DebugConstants.DEBUG_ON | DebugConstants.DEBUG_ON_FILE;

        Log.i("Logger", "console = " + DebugConstants.DEBUG_ON + " | file = " + DebugConstants.DEBUG_ON_FILE);

    }

    /**
     * Passing true removes the tag from the muted set and false adds it. The tag must match
     * exactly the one later passed to println.
     */
    public final static void setEnable(final String tag, final boolean des) {
        if (des) {
            desactivateDebugs.remove(tag);
        } else {
            desactivateDebugs.add(tag);
        }
    }

    public final static boolean isEnable(final String tag) {
        return !desactivateDebugs.contains(tag);
    }

    public final static void println(final int type, String tag, final Object... objects) {
        if (hasLog) {
            if(TextUtils.isEmpty(tag)){
                tag = Debug.sDebugTag;
            }
            if (desactivateDebugs.contains(tag)) {
                return;
            }
            final StringBuffer sb = new StringBuffer("at ");
            final Throwable t = new Throwable();
            int i = 0;
            // Walks frames to the first one outside Debug, so a call through printd reports the
            // code that called printd, not printd or println.
            StackTraceElement ste = t.getStackTrace()[i];
            // Skip frames belonging to this class to find the caller
            while (ste.getClassName().equals(Debug.class.getName())) {
                ste = t.getStackTrace()[i++];
            }
            sb.append(ste.getClassName()).append('.').append(ste.getMethodName()).append('(').append(ste.getFileName()).append(':').append(ste.getLineNumber()).append(") ");
            // A null varargs array or null element prints as <null>. Pieces are joined with no
            // separator, so callers supply their own spaces.
            if (objects == null) {
                sb.append("<null>");
            } else {
                for (final Object o : objects) {
                    if (o == null) {
                        sb.append("<null>");
                    } else {
                        sb.append(o.toString());
                    }
                }
            }
            // Flushing after every line keeps the file complete up to the last message. Write
            // errors are ignored, and the console log still happens.
            if (DebugConstants.DEBUG_ON_FILE && bufferedWriter != null) {
                try {
                    bufferedWriter.append(sb);
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                } catch (final Exception e) {
                }
            }
            // Any unknown type value falls back to verbose.
            switch (type) {
            case TYPE_DEBUG:
                Log.d(tag, sb.toString());
                break;
            case TYPE_INFO:
                Log.i(tag, sb.toString());
                break;
            case TYPE_WARN:
                Log.w(tag, sb.toString());
                break;
            case TYPE_ERROR:
                Log.e(tag, sb.toString());
                break;
            case TYPE_VERBOSE:
            default:
                Log.v(tag, sb.toString());
                break;
            }
        }
    }

    public final static void printd(final Object... objects) {
        println(TYPE_DEBUG, Debug.sDebugTag, objects);
    }

    public final static void printv(final Object... objects) {
        println(TYPE_VERBOSE, Debug.sDebugTag, objects);
    }

    public final static void printi(final Object... objects) {
        println(TYPE_INFO, Debug.sDebugTag, objects);
    }

    public final static void printw(final Object... objects) {
        println(TYPE_WARN, Debug.sDebugTag, objects);
    }

    public final static void printe(final Object... objects) {
        println(TYPE_ERROR, Debug.sDebugTag, objects);
    }

    public final static void printTrace() {
        if (hasLog) {
            final StringBuffer sb = new StringBuffer("TRACE---START---TRACE\n");
            final Throwable t = new Throwable();
            final StackTraceElement[] stackTrace = t.getStackTrace();
            // Starting at frame 1 drops printTrace itself from the listing.
            appendTrace(sb, stackTrace, 1, null);
            sb.append("TRACE---END---TRACE");
            if (DebugConstants.DEBUG_ON_FILE && bufferedWriter != null) {
                try {
                    bufferedWriter.append(sb);
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                } catch (final Exception e) {
                }
            }
            Log.v(DebugConstants.DEBUG_TAG_TRACE, sb.toString());
        }
    }

    /**
     * forWhat must not be null, because its class name is read.
     */
    public final static void printTrace(final Object forWhat) {
        if (hasLog) {
            final StringBuffer sb = new StringBuffer("TRACE---START---TRACE\n");
            sb.append("FOR class\t=\t\n");
            sb.append(forWhat.getClass().getName());
            sb.append(" | Object=");
            sb.append(forWhat);
            final Throwable t = new Throwable();
            final StackTraceElement[] stackTrace = t.getStackTrace();
            appendTrace(sb, stackTrace, 1, null);
            sb.append("TRACE---END---TRACE");
            if (DebugConstants.DEBUG_ON_FILE && bufferedWriter != null) {
                try {
                    bufferedWriter.append(sb);
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                } catch (final Exception e) {
                }
            }
            Log.v(DebugConstants.DEBUG_TAG_TRACE, sb.toString());
        }
    }

    public final static void printException(final Throwable err) {
        if (hasLog) {
            final long now = System.currentTimeMillis();
            final StringBuffer sb = new StringBuffer("EXCEPTION---START---EXCEPTION\n");
            // Prints the local date, the time with milliseconds and the zone offset before the
            // message. err must not be null.
            sb.append(String.format("%tF %tT.%tL %tz : %s", now, now, now, now, err.getMessage()));
            sb.append(" : ");
            if (!TextUtils.isEmpty(err.toString())) {
                sb.append(err.toString());
                sb.append(" : ");
            }
            sb.append(err.getClass().getName());
            sb.append('\n');
            // Starts at frame 0 because the exception's own trace has no Debug frame to skip. The
            // cause is passed along so its chain is appended.
            appendTrace(sb, err.getStackTrace(), 0, err.getCause());
            sb.append("EXCEPTION---END---EXCEPTION");
            if (DebugConstants.DEBUG_ON_FILE && bufferedWriter != null) {
                try {
                    bufferedWriter.append(sb);
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                } catch (final Exception e) {
                }
            }
            Log.e(DebugConstants.DEBUG_TAG_EXCEPTION, sb.toString());
        }
    }

    /**
     * Lists frames from index from onward, one per line. It then recurses into each nested cause,
     * printing that cause's message, class and frames from 0.
     */
    private final static void appendTrace(final StringBuffer sb, final StackTraceElement[] stackTrace, final int from, final Throwable cause) {
        if (stackTrace != null) {
            final int length = stackTrace.length;
            StackTraceElement ste;
            sb.append("\tat\n");
            for (int i = from; i < length; ++i) {
                ste = stackTrace[i];
                sb.append("\t\t");
                sb.append(ste.getClassName());
                sb.append('.');
                sb.append(ste.getMethodName());
                sb.append(" at ");
                sb.append(ste.getLineNumber());
                sb.append('\n');
            }
            if (cause != null) {
                sb.append("Caused by : ");
                sb.append(cause.getMessage());
                sb.append(" : ");
                sb.append(cause.getClass().getName());
                sb.append('\n');
                appendTrace(sb, cause.getStackTrace(), 0, cause.getCause());
            }
        }
    }

    public final static void startMeasureTime(final String forWhat) {
        if (DebugConstants.DEBUG_ON) {
            printv("VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");
            printv(">>>   START   ---   ", forWhat, "   ---   START   <<<");
            // Measures CPU time of the current thread, not wall-clock time. Start and end must
            // therefore be called on the same thread.
            stackLongTime.push(android.os.Debug.threadCpuTimeNanos());
        }
    }

    public final static void endMeasureTime(final String forWhat) {
        if (DebugConstants.DEBUG_ON) {
            long time = -1L;
            // With no matching start, time stays -1 and prints as 0M 0S 0MS -1NS.
            if (!stackLongTime.isEmpty()) {
                time = android.os.Debug.threadCpuTimeNanos() - stackLongTime.pop();
            }
            // Splits nanoseconds, e.g. 2_345_678_901 prints "0M 2S 345MS 678901NS". The "NS" part is
            // the sub-millisecond remainder.
            final int nanos = (int)(time % 1000000L);
            time /= 1000000L;
            final int mills = (int)(time % 1000L);
            time /= 1000L;
            final int secs = (int)(time % 60L);
            time /= 60L;
            final int mins = (int)(time);
            printv(">>>   END   ---   ", forWhat, " in ", mins, "M ", secs, "S ", mills, "MS ", nanos, "NS   ---   END   <<<");
            printv("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
        }
    }

    public final static void notImplemented() {
        if (hasLog) {
            final Throwable t = new Throwable();
            // Frame 1 is the method that called notImplemented. The text "Not implemented ! " is
            // passed as the tag, so muting that tag silences these warnings.
            final StackTraceElement ste = t.getStackTrace()[1];
            Debug.println(TYPE_WARN, "Not implemented ! ", ste.getClassName(), '.', ste.getMethodName(), " AT ", ste.getLineNumber());
        }
    }

    public final static void printMarker(final String marker) {
        if (hasLog) {
            // The twelve extra stars match the "***   " and "   ***" padding. For marker "boot",
            // both bars are 16 stars, as wide as the middle line. marker must not be null.
            final char[] cs = new char[marker.length() + 12];
            for (int i = 0; i < cs.length; i ++) {
                cs[i] = '*';
            }
            final String str = new String(cs);
            printv(str);
            printv("***   ", marker, "   ***");
            printv(str);
        }
    }

    public final static void destroy() {
        // The writer is nulled in the innermost finally even if flush or close fails. Later prints
        // then skip the file until initialize opens a new one.
        if (DebugConstants.DEBUG_ON_FILE && bufferedWriter != null) {
            try {
                bufferedWriter.flush();
            } catch (final Exception e) {
            } finally {
                try {
                    bufferedWriter.close();
                } catch (final Exception e) {
                } finally {
                    bufferedWriter = null;
                }
            }
        }
    }
}
