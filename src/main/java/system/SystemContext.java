/*
 * Hands out the running app's context and main thread from one shared instance. Each method just
 * asks YoApp.getContext() or MainThread.get(). All three static getters return the same instance,
 * and all three context methods return the same context.
 */
package system;

import android.content.Context;

import core.MainThread;
import core.YoApp;

/**
 * The running app's context and main thread, as one shared instance.
 */
public final class SystemContext {
    public static final SystemContext instance = new SystemContext();

    public static SystemContext get() {
        return instance;
    }

    public static SystemContext getInstance() {
        return instance;
    }

    public static SystemContext geti() {
        return instance;
    }

    public Context getContext() {
        return YoApp.getContext();
    }

    public Context applicationContext() {
        return YoApp.getContext();
    }

    public Context currentContext() {
        return YoApp.getContext();
    }

    public MainThread getMainThread() {
        return MainThread.get();
    }
}
