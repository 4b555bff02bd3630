package app.audio;

/**
 * Logs the crash first, then always forwards it to the stored previous handler when one exists.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        try {
            // Any failure while writing is swallowed so forwarding still happens.
            AudioLog.writeCrash("Uncaught exception in " + t.getName(), e);
        } catch (Throwable th) {
            // A failure while logging must not keep the previous handler from running.
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = AudioLog.defaultCrashHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(t, e);
        }
    }
}
