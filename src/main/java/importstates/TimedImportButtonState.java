/*
 * Base for button states that count down; it adds tick to the ImportButtonState contract.
 */
package importstates;

/**
 * A state with a countdown: the controller calls tick() every second while it is shown.
 */
public abstract class TimedImportButtonState implements ImportButtonState {
    public abstract void tick();
}
