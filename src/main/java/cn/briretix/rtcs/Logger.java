package cn.briretix.rtcs;

import android.util.Log;

/**
 * Writes to android.util.Log under the simple name of the class it was made for.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }
}
