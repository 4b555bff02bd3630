/*
 * Final step of a fade. It checks that the session's timestamp still matches the generation
 * captured at creation. If it does, it pauses the player and then sets the player to the target
 * volume. If not, the player's playing state and volume stay as they are.
 */
package app.audio;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import player.PlayerEngine;

public final class FadeVolumeStep implements Function0 {
    public final AudioEffectsSession session;
    public final long generation;
    public final float targetVolume;

    public FadeVolumeStep(AudioEffectsSession session, long generation, float targetVolume) {
        this.session = session;
        this.generation = generation;
        this.targetVolume = targetVolume;
    }

    public final Object invoke() {
        AudioEffectsSession session = this.session;
        long timestamp = session.timestamp;
        PlayerEngine player = session.player;
        // A newer fade has started; leave the player alone.
        if (timestamp != this.generation) {
            return Unit.INSTANCE;
        }
        player.setPlaying(false);
        player.setVolume(this.targetVolume);
        return Unit.INSTANCE;
    }
}
