/*
 * Static logging facade over android.util.Log. Most message methods write only while isEnabled is
 * true, but i, w and e with an Object first argument, e(String, Throwable), e(Throwable) and trace
 * log regardless. The e variants taking a Throwable save it in mExp, several message methods clear
 * it, and e(TAG, msg) hands it to a registered OnLogErrorHandler. p and resetP share one timestamp
 * for elapsed-time logging.
 */
package com.altevik.core.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class FBLog {

    /**
     * Set when the class loads, so the first p call measures from then unless resetP runs first.
     */
    public static long mStartM = System.currentTimeMillis();
    public static final String AG_COMMON_TAG = "[__FB__]";
    /**
     * Last Throwable passed to an e variant that takes one; read by e(TAG, msg) when notifying the
     * handler.
     */
    public static Throwable mExp;
    public static final String AG_ERROR_TAG = "[__FB__]";
    public static OnLogErrorHandler mLogErrorHandler;

    /**
     * 로그 사용유무.
     */
    public static boolean isEnabled;

    /**
     * Index 0 of the trace is this method and index 1 the FBLog method calling it, so index 2 is
     * that method's caller; x.y.MainActivity becomes MainActivity. Returns null when the trace has
     * fewer than three frames.
     */
    public static String getCallClassName() {
        StackTraceElement[] sts = new Throwable().getStackTrace();
        List<String> stsList = new ArrayList<>();

        for (StackTraceElement st : sts) {
            stsList.add(st.getClassName());
        }

        String callClassName = null;

        if (stsList.size() > 2) {
            callClassName = stsList.get(2);
            callClassName = callClassName.substring(callClassName.lastIndexOf(".") + 1);
        }

        return callClassName;
    }

    private static String getClassName(Object obj) {
        // A Class argument gives its own simple name, so static code can pass Foo.class; any other
        // object gives the simple name of its runtime class.
        return obj instanceof Class ? ((Class) obj).getSimpleName() : obj.getClass().getSimpleName();
    }

    public static void setOnLogErrorHandler(OnLogErrorHandler logErrorHandler) {
        mLogErrorHandler = logErrorHandler;
    }

    /**
     * Renders the full printStackTrace text, causes included; null gives an empty string.
     */
    public static String getExceptionMessage(Throwable t) {
        String message = "";

        if (t != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            t.printStackTrace(new PrintStream(baos));
            message = baos.toString();
        }
        return message;
    }

    public static void d(String TAG, String msg) {
        if (isEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (isEnabled) {
            Log.e(TAG, msg);

            // 3rd 등을 사용한 에러 로그 전송 핸들링
            if (mLogErrorHandler != null) {
                // The handler gets the message and a new Throwable whose cause is mExp, which is
                // null unless an exception was logged since the last call that clears it.
                mLogErrorHandler.onLogError(msg, new Throwable(mExp));
            }
        }
    }

    public static void e(String TAG, Throwable tr) {
        mExp = tr;
        Log.e(TAG, getExceptionMessage(tr));
    }

    public static void i(String TAG, String msg) {
        if (isEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (isEnabled) {
            Log.w(TAG, msg);
        }
    }


    /**
     * [__FB__] [클래스명] 메시지
     */
    public static void d(String msg) {
        if (isEnabled) {
            Log.d(AG_COMMON_TAG, "[" + getCallClassName() + "] " + msg);
        }
    }

    /**
     * [__FB__] [클래스명] 메시지
     */
    public static void i(String msg) {
        if (isEnabled) {
            Log.i(AG_COMMON_TAG, "[" + getCallClassName() + "] " + msg);
        }
    }

    /**
     * [__FB__] [클래스명] 메시지
     */
    public static void w(String msg) {
        if (isEnabled) {
            Log.w(AG_COMMON_TAG, "[" + getCallClassName() + "] " + msg);
        }
    }

    /**
     * [__FB__] [클래스명] 메시지
     */
    public static void d(Object obj, JSONObject json) {
        String className = getClassName(obj);
        FBLog.d(AG_COMMON_TAG, "[" + className + "] " + json);
    }

    /**
     * [__FB__] [클래스명] 메시지
     */
    public static void e(String msg) {
        if (isEnabled) {
            // Clearing here means a later e(TAG, msg) passes a Throwable with no cause.
            mExp = null;
            Log.e(AG_ERROR_TAG, "[" + getCallClassName() + "] " + msg);
        }
    }


    /**
     * [__FB__] [클래스명] 메시지
     */
    public static void i(Object obj, String msg) {
        mExp = null;
        String className = getClassName(obj);
        Log.i(AG_COMMON_TAG, "[" + className + "] " + msg);
    }

    /**
     * [__FB__] [클래스명] 메시지
     */
    public static void w(Object obj, String msg) {
        mExp = null;
        Log.w(AG_COMMON_TAG, "[" + getClassName(obj) + "] " + msg);
    }


    /**
     * [__FB__] [클래스명] Exception
     */
    public static void e(Object obj, Throwable tr) {
        mExp = tr;
        Log.e(AG_COMMON_TAG, "[" + getClassName(obj) + "] " + getExceptionMessage(tr));
    }

    /**
     * [__FB__] [클래스명] 메시지
     */
    public static void e(Object obj, String msg) {
        mExp = null;
        String className = getClassName(obj);
        Log.e(AG_COMMON_TAG, "[" + className + "] " + msg);
    }

    /**
     * [__FB__] [클래스명] Exception
     */
    public static void e(Throwable tr) {
        mExp = tr;
        Log.e(AG_COMMON_TAG, getExceptionMessage(tr));
    }

    /**
     * [__FB__] [클래스명] Exception
     */
    public static void w(Throwable tr) {
        // Goes through w(String), so the caller name looked up there resolves to FBLog itself.
        w(getExceptionMessage(tr));
    }

    /**
     * Logs the current stack trace with the given message.
     */
    public static void trace(String msg) {
        // The new exception captures the current call stack, so the output shows how this point
        // was reached, headed by the message.
        Log.d(AG_COMMON_TAG, getExceptionMessage(new RuntimeException(msg)));
    }

    /**
     * Logs the milliseconds since the previous p, resetP or class load under tag [__FB__]_PERF,
     * then restarts the clock; resetP at 1000 followed by p("a") at 1250 logs 250:a.
     */
    public static void p(String s) {
        if (isEnabled) {
            long end = System.currentTimeMillis();
            Log.d(AG_COMMON_TAG + "_PERF", (end - mStartM) + ":" + s);
            mStartM = end;
        }
    }

    public static void resetP() {
        mStartM = System.currentTimeMillis();
    }

    public static interface OnLogErrorHandler {

        public void onLogError(String message, Throwable t);

    }
}
