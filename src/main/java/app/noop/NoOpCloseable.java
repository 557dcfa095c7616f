package app.noop;

import java.io.Closeable;

/**
 * Closing does nothing, so one shared instance can be handed to every caller.
 */
public final class NoOpCloseable implements Closeable {
    private static final NoOpCloseable INSTANCE = new NoOpCloseable(false, null);

    // The arguments are ignored; the shared instance is always returned.
    public static NoOpCloseable getInstance(boolean is64Bit, Options healthyBuildValues) {
        return INSTANCE;
    }

    private NoOpCloseable(boolean is64Bit, Config pk) { }

    @Override
    public final void close() { }
}
