/*
 * A Runnable that carries one of two deferred jobs, chosen by kind. Kind 0 answers a Flutter
 * method call with the outcome of enabling USB exclusive mode. Kind 1 creates a platform playback
 * metrics session and binds its id to a player. The shared target, source and extra fields change
 * type with kind, and run casts them back to match. ExclusiveModeCallback posts kind 0 instances
 * to the main looper, so that reply is sent from the main thread.
 */
package app.audio;

import analytics.AnalyticsCollector;
import analytics.LogSessionIds;
import analytics.MetricsListener;
import analytics.PlayerIdentity;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;

import check.Checks;

import com.norsatix.audio_core.UsbExclusiveNative;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import metrics.LogSessionHolder;

import player.PlayerEngine;

import util.Logger;

public final class DeferredAction implements Runnable {
    /**
     * 0 means the exclusive-mode reply and 1 means metrics attachment; any value other than 0
     * takes the metrics path in run.
     */
    public final int kind;
    /**
     * Holds the MethodChannel.Result for kind 0 and the Context for kind 1.
     */
    public final Object target;
    public final boolean flag;
    /**
     * Holds the UsbExclusiveController for kind 0 and the PlayerEngine for kind 1.
     */
    public final Object source;
    /**
     * Holds the error text, which may be null, for kind 0 and the PlayerIdentity for kind 1.
     */
    public final Object extra;

    public DeferredAction(Context context, boolean enabled, PlayerEngine player, PlayerIdentity playerIdentity) {
        this.kind = 1;
        this.target = context;
        this.flag = enabled;
        this.source = player;
        this.extra = playerIdentity;
    }

    public DeferredAction(boolean success, CrossfadeEngine engine, MethodChannel.Result result, UsbExclusiveController controller, String error) {
        this.kind = 0;
        this.flag = success;
        this.target = result;
        this.source = controller;
        this.extra = error;
    }

    public final void run() {
        MediaMetricsManager mediaMetricsManager;
        MetricsListener listener;
        boolean flag = this.flag;
        switch (this.kind) {
            case 0:
                // Reports the outcome of enabling USB exclusive mode.
                MethodChannel.Result result = (MethodChannel.Result) this.target;
                UsbExclusiveController controller = (UsbExclusiveController) this.source;
                String error = (String) this.extra;
                // On success the reply map has ok and statusJson. On failure it also carries an
                // error, which falls back to a fixed message when none was given. Both maps read
                // statusJson from the native side at the moment of the reply.
                if (flag) {
                    CrossfadeEngine.updateExclusiveState(false);
                    Pair[] pairs = new Pair[2];
                    pairs[0] = TuplesKt.to("ok", Boolean.valueOf(true));
                    controller.getClass();
                    pairs[1] = TuplesKt.to("statusJson", UsbExclusiveNative.INSTANCE.nativeGetStatusJson());
                    result.success(MapsKt.mapOf(pairs));
                } else {
                    Pair[] pairs = new Pair[3];
                    pairs[0] = TuplesKt.to("ok", Boolean.FALSE);
                    String message = error == null ? "Failed to enable USB exclusive mode" : error;
                    pairs[1] = TuplesKt.to("error", message);
                    controller.getClass();
                    pairs[2] = TuplesKt.to("statusJson", UsbExclusiveNative.INSTANCE.nativeGetStatusJson());
                    result.success(MapsKt.mapOf(pairs));
                }
                break;
            default:
                // Attaches a platform media metrics session to the player.
                Context context = (Context) this.target;
                PlayerEngine player = (PlayerEngine) this.source;
                PlayerIdentity playerIdentity = (PlayerIdentity) this.extra;
                // getSystemService can return null here; then no listener is built, only a warning
                // is logged, and nothing is attached.
                mediaMetricsManager = (MediaMetricsManager) context.getSystemService("media_metrics");
                if (mediaMetricsManager == null) {
                    listener = null;
                } else {
                    listener = new MetricsListener(context, mediaMetricsManager.createPlaybackSession());
                }
                if (listener == null) {
                    Logger.warn("ExoPlayerImpl", "MediaMetricsService unavailable.");
                } else {
                    // flag decides only whether the listener also joins the analytics listeners;
                    // the session id is stored either way.
                    if (flag) {
                        AnalyticsCollector collector = player.analyticsCollector;
                        collector.getClass();
                        collector.listeners.add(listener);
                    }
                    LogSessionId sessionId = listener.playbackSession.getSessionId();
                    // Under the identity's lock, the holder's current id goes through
                    // LogSessionIds.isNone into Checks.checkState before the new id replaces it.
                    synchronized (playerIdentity) {
                        LogSessionHolder holder = playerIdentity.sessionHolder;
                        holder.getClass();
                        LogSessionId previous = (LogSessionId) holder.logSessionId;
                        Checks.checkState(LogSessionIds.isNone(previous));
                        holder.logSessionId = sessionId;
                    }
                }
                break;
        }
    }
}
