package app.audio;

/**
 * Value holder whose equality covers all three fields.
 */
public final class CrossfadeSession {
    public final long generation;
    public final float baseVolume;
    public final float targetVolume;

    public CrossfadeSession(long generation, float baseVolume, float targetVolume) {
        this.generation = generation;
        this.baseVolume = baseVolume;
        this.targetVolume = targetVolume;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CrossfadeSession)) {
            return false;
        }
        CrossfadeSession session = (CrossfadeSession) obj;
        if (this.generation != session.generation) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, consistent
        // with Float.hashCode.
        if (Float.compare(this.baseVolume, session.baseVolume) != 0) {
            return false;
        }
        return Float.compare(this.targetVolume, session.targetVolume) == 0;
    }

    public final int hashCode() {
        // Gives (generation * 31 + base) * 31 + target, using the field hashes.
        return Float.hashCode(this.targetVolume) + ((Float.hashCode(this.baseVolume) + (Long.hashCode(this.generation) * 31)) * 31);
    }

    public final String toString() {
        return "CrossfadeSession(generation=" + this.generation + ", baseVolume=" + this.baseVolume + ", targetVolume=" + this.targetVolume + ')';
    }
}
