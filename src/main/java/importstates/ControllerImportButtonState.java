/*
 * The check-again state: it marks a countdown start on the import state when created and on every
 * update. tick asks the callback for the default state once getCheckAgainInSeconds reaches zero.
 * applyTo shows the remaining seconds, never below zero.
 */
package importstates;

import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.safer_text.FenteVelImportState;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;
import com.tortenix.parentapp.R;

import safertextimport.ImportHost;
import safertextimport.ImportStateCallback;

/**
 * The server asks to check again later: the button counts check_again_in_seconds down and then
 * hands the buttons back to the default state.
 */
public class ControllerImportButtonState extends TimedImportButtonState {
    private final ImportStateCallback callback;
    /**
     * Replaced by update, so tick and applyTo always read the latest report.
     */
    private FenteVelImportState importState;

    public ControllerImportButtonState(ImportStateCallback callback, ImportHost host, FenteVelImportState importState) {
        this.callback = callback;
        this.importState = importState;
        importState.markCountdownStartTime();
    }

    public static boolean matches(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        // True only when nothing is importing, nothing finished waits to be viewed and a positive
        // wait is asked for, which makes it the exact complement of DefaultImportButtonState on
        // the wait.
        return !importState.isCurrentlyImporting() && !importState.isFinishedButNotViewed()
                && importState.getCheckAgainInSeconds() > 0;
    }

    @Override
    public boolean isValidFor(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        return importState != null && matches(deviceInfo, importState);
    }

    @Override
    public void update(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        this.importState = importState;
        // A new report restarts the countdown start.
        importState.markCountdownStartTime();
    }

    @Override
    public void tick() {
        if (importState.getCheckAgainInSeconds() <= 0) {
            // Fires on every tick while the count stays at or below zero and this state is still
            // shown.
            callback.onDefaultStateRequested();
        }
    }

    @Override
    public void applyTo(ImportButton button) {
        // Math.max keeps a wait that has run past zero, for example -3, shown as 0.
        button.setTimer(button.getContext().getString(R.string.safer_text_import_button_check_again),
                Math.max(0, importState.getCheckAgainInSeconds()));
    }
}
