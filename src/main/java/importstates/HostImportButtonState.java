/*
 * The finished state: it keeps the latest import state and shows its server message, or a built-in
 * finished label when there is none, with the button highlighted.
 */
package importstates;

import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.safer_text.FenteVelImportState;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;
import com.tortenix.parentapp.R;

import safertextimport.ImportHost;

/**
 * An import finished and the parent has not looked yet: the button is highlighted.
 */
public class HostImportButtonState implements ImportButtonState {
    /**
     * Replaced by update, so the label follows the newest server message.
     */
    private FenteVelImportState importState;

    public HostImportButtonState(ImportHost host, FenteVelImportState importState) {
        this.importState = importState;
    }

    public static boolean matches(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        // Importing wins over finished: a new import running after an unviewed one matches
        // StatefulImportButtonState instead.
        return !importState.isCurrentlyImporting() && importState.isFinishedButNotViewed();
    }

    @Override
    public boolean isValidFor(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        return importState != null && matches(deviceInfo, importState);
    }

    @Override
    public void update(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        this.importState = importState;
    }

    @Override
    public void applyTo(ImportButton button) {
        // A null server message falls back to the built-in finished text; an empty one is shown as
        // it is.
        String label = importState.getStateMessage() != null ? importState.getStateMessage()
                : button.getContext().getString(R.string.safer_text_import_button_finished);
        button.setPlainText(label, true);
    }
}
