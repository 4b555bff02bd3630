package app.audio;

/**
 * Carries an engine, a path and the result wrapper together as one value.
 */
public final class PlaybackTarget {
    public final CrossfadeEngine engine;
    public final String path;
    public final ResultWrapper result;

    public PlaybackTarget(CrossfadeEngine engine, String path, ResultWrapper result) {
        this.engine = engine;
        this.path = path;
        this.result = result;
    }
}
