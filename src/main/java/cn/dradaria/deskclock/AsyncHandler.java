package cn.dradaria.deskclock;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs work off the main thread, one task at a time in posting order, on one background thread.
 */
public class AsyncHandler {

    private static final HandlerThread sHandlerThread = new HandlerThread("AsyncHandler");
    private static final Handler sHandler;

    static {
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    public static void post(Runnable r) {
        sHandler.post(r);
    }

    private AsyncHandler() {
    }
}
