package app.noop;

/** Options handed to NoOpCloseable.getInstance, which ignores them. */
public final class Options {
}
