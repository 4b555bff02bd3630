package app.audio;

import java.util.concurrent.ThreadFactory;

public final class NativeLogThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "AudioCoreNativeLog");
        // As a daemon, this thread never keeps the JVM alive on its own.
        thread.setDaemon(true);
        return thread;
    }
}
