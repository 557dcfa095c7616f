/*
 * Adds two device-action callbacks to the methods inherited from LoadingDialog.
 */
package listeners;

import events.DeviceActionEvent;
import fentevel.LoadingDialog;

/**
 * The Safer Text host (FenteVelFragment) as its tabs see it: the import's wait, and the answer
 * to a device action (a link of an info screen) the user took or turned down.
 */
public interface SaferTextListener extends LoadingDialog {
    void onPermissionResult(DeviceActionEvent deviceAction);

    void onPermissionDenied(DeviceActionEvent deviceAction);
}
