/*
 * Receives the outcome of an exclusive-mode request as a (Boolean, String) pair and posts a
 * DeferredAction to the main looper, where the Flutter result gets its answer.
 */
package app.audio;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ExclusiveModeCallback implements Function2 {
    public final CrossfadeEngine engine;
    public final MethodChannel.Result result;
    public final UsbExclusiveController controller;

    public ExclusiveModeCallback(CrossfadeEngine engine, MethodChannel.Result result, UsbExclusiveController controller) {
        this.engine = engine;
        this.result = result;
        this.controller = controller;
    }

    public final Object invoke(Object successArg, Object errorArg) {
        // Unboxing throws NullPointerException if the success argument is null; the error string
        // may be null and is passed on as it is.
        boolean success = ((Boolean) successArg).booleanValue();
        String error = (String) errorArg;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DeferredAction(success, this.engine, this.result, this.controller, error));
        return Unit.INSTANCE;
    }
}
