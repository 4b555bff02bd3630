package app.audio;

import channel.EventOutput;
import channel.StreamListener;

import kotlin.Unit;

/**
 * Kind 0 binds the engine's event sink; any other kind binds its status sink.
 */
public final class SessionCallback implements StreamListener {
    public final int kind;
    public final CrossfadeEngine engine;

    public SessionCallback(CrossfadeEngine engine, int kind) {
        this.kind = kind;
        this.engine = engine;
    }

    @Override
    public final void onListen(EventOutput session) {
        switch (this.kind) {
            case 0:
                this.engine.eventSink = session;
                break;
            default:
                this.engine.statusSink = session;
                break;
        }
    }

    @Override
    public final void onCancel() {
        Unit unit;
        Object lock;
        int kind = this.kind;
        Unit unit2 = Unit.INSTANCE;
        switch (kind) {
            case 0:
                this.engine.eventSink = null;
                lock = this.engine.pendingLock;
                // Pending events are dropped and the flush flag is reset under pendingLock, so a
                // later listener starts empty.
                synchronized(lock) {
                    this.engine.pendingEvents.clear();
                    this.engine.flushScheduled = false;
                    unit = unit2;
                }
                // The already posted flush task is removed outside the lock.
                this.engine.mainHandler.removeCallbacks(this.engine.flushTask);
                break;
            default:
                this.engine.statusSink = null;
                break;
        }
    }
}
