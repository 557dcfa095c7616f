/*
 * The contract each import-button state keeps: decide whether it still fits, take fresh data, and
 * draw itself on a button.
 */
package importstates;

import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.safer_text.FenteVelImportState;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;

/**
 * What the import buttons show for one import state of the device.
 */
public interface ImportButtonState {
    // Whether this state still fits the latest device info and import state.
    boolean isValidFor(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState);

    /**
     * Takes fresh data without changing which state applies; the states that show server text keep
     * the newest report.
     */
    void update(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState);

    /**
     * Draws the current label, and a timer where there is one, on the given button.
     */
    void applyTo(ImportButton button);
}
