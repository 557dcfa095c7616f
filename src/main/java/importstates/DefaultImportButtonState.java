/*
 * The fallback state: it holds no data and shows a plain import-now label.
 */
package importstates;

import com.tortenix.parent.data.model.safer_text.FenteVelDeviceInfo;
import com.tortenix.parent.data.model.safer_text.FenteVelImportState;
import com.tortenix.parent.view.fentevel.import_button.ImportButton;
import com.tortenix.parentapp.R;

/**
 * Nothing is importing, nothing new waits and no wait is asked for: the button offers an import.
 */
public class DefaultImportButtonState implements ImportButtonState {

    public static boolean matches(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        // The four states' matches split every import state: importing goes to Stateful, then
        // finished-but-not-viewed to Host, then a positive wait to Controller, and otherwise here,
        // so exactly one applies.
        return !importState.isCurrentlyImporting() && !importState.isFinishedButNotViewed()
                && importState.getCheckAgainInSeconds() <= 0;
    }

    @Override
    public boolean isValidFor(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
        return importState != null && matches(deviceInfo, importState);
    }

    @Override
    public void update(FenteVelDeviceInfo deviceInfo, FenteVelImportState importState) {
    }

    @Override
    public void applyTo(ImportButton button) {
        // false, where the finished state passes true.
        button.setPlainText(button.getContext().getString(R.string.safer_text_import_button_import_now), false);
    }
}
