package cn.dradaria.fan.util;

import android.util.Log;

/**
 * Logs.
 * 
 * @hide
 */
public final class FLog {

    /**
     * Every line goes out under this one logcat tag; the caller's tag is only put inside the
     * message.
     */
    public static String TAG = "NubiaFan";
    /**
     * Fixed once when the class loads; changing isDebugOpen later has no effect on a running
     * process.
     */
    private static boolean DEBUG = isDebugOpen();

    /**
     * Verbose.
     *
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg) {
        if (DEBUG) {
            // Verbose and debug are written at info level, so logcat level filters cannot separate
            // them from i().
            Log.i(TAG, toMsg(tag, msg));
        }
    }

    /**
     * Debug.
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.i(TAG, toMsg(tag, msg));
        }
    }

    /**
     * Information.
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(TAG, toMsg(tag, msg));
        }
    }

    /**
     * Warning.
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(TAG, toMsg(tag, msg));
        }
    }

    /**
     * Warning.
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(TAG, toMsg(tag, msg), tr);
        }
    }

    /**
     * Error.
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(TAG, toMsg(tag, msg));
        }
    }

    /**
     * Error.
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, toMsg(tag, msg), tr);
        }
    }

    /**
     * Always logs, regardless of the debug flag.
     */
    public static void m(String tag, String msg) {
        // Bypasses DEBUG, so this message appears even when the other methods log nothing.
        Log.i(TAG, toMsg(tag, msg));
    }

    /**
     * Build message.
     *
     * @param tag
     * @param msg
     * @return String which format is "[TAG]msg" to print out to the logcat
     */
    private static String toMsg(String tag, String msg) {
        // Example: tag "Svc" and msg "start" give "[Svc]start".
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(tag).append("]").append(msg);
        return sb.toString();
    }

    /**
     * Create message.
     *
     * @param str
     * @return String
     */
    private static String createMessage(String str) {
        // Prefixes the caller's thread and file position, e.g. "[main(1):Foo.java:42] - msg".
        String occurs = getFunctionName();
        if (occurs != null) {
            str = occurs + " - " + str;
        }
        return str;
    }

    /**
     * Get function name.
     *
     * @return String
     */
    private static String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        // Walks from the innermost frame and skips native, Thread and FLog frames, so the first
        // frame left is the caller.
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(FLog.class.getName())) {
                continue;
            }

            return "[" + Thread.currentThread().getName() + "("
                    + Thread.currentThread().getId()
                    + "):" + st.getFileName() + ":"
                    + st.getLineNumber() + "]";
        }

        // Reached when every frame was skipped; createMessage then leaves the message unchanged.
        return null;
    }

    /**
     * If open the debug mode
     *
     * @return <code>true</code> if open the debug mode
     */
    public static boolean isDebugOpen() {
        // Always true, so every level except the unconditional m() is gated only by this return.
        return true;
    }

}
