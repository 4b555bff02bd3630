/*
 * Runs when the current track's fade-out ends during a sequential transition. It acts only while
 * the session's timestamp still equals the generation captured when the callback was built. In
 * that case it stops the player and passes every captured argument to
 * CrossfadeEngine.continueSequentialTransition. On a mismatch it returns without touching the
 * player or the result.
 */
package app.audio;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import media.PlaybackItem;

public final class FadeOutCompletion implements Function0 {
    public final AudioEffectsSession session;
    public final long generation;
    public final String path;
    public final long durationMs;
    public final boolean autoPlay;
    public final PlaybackItem item;
    public final boolean crossfade;
    public final float fromVolume;
    /**
     * Nullable; handed to continueSequentialTransition unchanged.
     */
    public final Long startPositionMs;
    public final CrossfadeEngine engine;
    public final ResultWrapper result;

    public FadeOutCompletion(AudioEffectsSession session, long generation, String path, long durationMs, boolean autoPlay, PlaybackItem item, boolean crossfade, float fromVolume, Long startPositionMs, CrossfadeEngine engine, ResultWrapper result) {
        this.session = session;
        this.generation = generation;
        this.path = path;
        this.durationMs = durationMs;
        this.autoPlay = autoPlay;
        this.item = item;
        this.crossfade = crossfade;
        this.fromVolume = fromVolume;
        this.startPositionMs = startPositionMs;
        this.engine = engine;
        this.result = result;
    }

    public final Object invoke() {
        AudioEffectsSession session = this.session;
        long timestamp = session.timestamp;
        long requestId = this.generation;
        // A newer transition has started; this completion is stale.
        if (timestamp != requestId) {
            return Unit.INSTANCE;
        }
        String path = this.path;
        long durationMs = this.durationMs;
        boolean autoPlay = this.autoPlay;
        AudioLog.logDebug("AudioCore", "handleSequentialTransition fadeOutComplete path=" + path + " durationMs=" + durationMs + " autoPlay=" + autoPlay);
        // The player is stopped before the transition continues, so the next step begins from a
        // paused player.
        session.player.setPlaying(false);
        CrossfadeEngine.continueSequentialTransition(session, this.item, autoPlay, this.crossfade, this.fromVolume, this.startPositionMs, this.engine, durationMs, requestId, this.result);
        return Unit.INSTANCE;
    }
}
