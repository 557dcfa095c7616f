/*
 * Two callbacks from the import buttons to their host screen, one per tap target.
 */
package safertextimport;

/**
 * The screen that hosts the import buttons (FenteVelFragment): a tap on a button asks it to
 * import, a tap on the button's "?" asks it to explain the timer.
 */
public interface ImportHost {
    void onImportButtonPressed();

    void onAboutTimerRequested();
}
