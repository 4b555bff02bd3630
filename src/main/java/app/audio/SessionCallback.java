/*
 * Stream handler for one of two Flutter event channels on a CrossfadeEngine: kind 0 owns
 * eventSink, and any other kind owns statusSink. Listening stores the sink on the engine, and
 * cancelling clears it.
 */
package app.audio;

import io.flutter.plugin.common.EventChannel;

public final class SessionCallback implements EventChannel.StreamHandler {
    public final int kind;
    public final CrossfadeEngine engine;

    public SessionCallback(CrossfadeEngine engine, int kind) {
        this.kind = kind;
        this.engine = engine;
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        switch (this.kind) {
            case 0:
                this.engine.eventSink = events;
                break;
            default:
                this.engine.statusSink = events;
                break;
        }
    }

    @Override
    public final void onCancel(Object arguments) {
        switch (this.kind) {
            case 0:
                this.engine.eventSink = null;
                // pendingEvents and flushScheduled are reset together under pendingLock, and then
                // the posted flushTask is removed, so no queued flush runs once the sink is gone.
                synchronized(this.engine.pendingLock) {
                    this.engine.pendingEvents.clear();
                    this.engine.flushScheduled = false;
                }
                this.engine.mainHandler.removeCallbacks(this.engine.flushTask);
                break;
            default:
                this.engine.statusSink = null;
                break;
        }
    }
}
