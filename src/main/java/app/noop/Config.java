package app.noop;

/** Configuration handed to NoOpCloseable's constructor, which ignores it. */
public final class Config {
}
