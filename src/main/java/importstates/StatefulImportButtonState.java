/*
 * The importing state: it counts seconds down locally from the server's remaining time and
 * restarts only when a different report object arrives. applyTo shows the message with the local
 * count.
 */
package importstates;

import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.safer_text.FenteVelImportState;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;
import com.tortenix.parentapp.R;

/**
 * The device is importing: the button shows the server's state message and counts the
 * remaining seconds down.
 */
public class StatefulImportButtonState extends TimedImportButtonState {
    private FenteVelImportState importState;
    /**
     * The local count, lowered by tick and reset from each new report.
     */
    private long remainingSeconds;

    public StatefulImportButtonState(FenteVelImportState importState) {
        this.importState = importState;
        this.remainingSeconds = importState.getRemainingSeconds();
    }

    public static boolean matches(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        return importState.isCurrentlyImporting();
    }

    @Override
    public boolean isValidFor(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        return importState != null && matches(deviceInfo, importState);
    }

    @Override
    public void update(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        // A new report from the server restarts the countdown from its remaining seconds.
        if (importState != this.importState) {
            // Reports are compared by identity, so the same object passed again keeps the running
            // count, while a new object with equal values restarts it.
            this.importState = importState;
            this.remainingSeconds = importState.getRemainingSeconds();
        }
    }

    @Override
    public void tick() {
        // Stops at zero and never goes negative; for example, 2 becomes 1, then 0, then stays 0.
        if (remainingSeconds > 0) {
            remainingSeconds--;
        }
    }

    @Override
    public void applyTo(ImportButton button) {
        // A null server message falls back to the built-in importing text.
        String label = importState.getStateMessage() != null ? importState.getStateMessage()
                : button.getContext().getString(R.string.safer_text_import_button_importing);
        button.setTimer(label, remainingSeconds);
    }
}
