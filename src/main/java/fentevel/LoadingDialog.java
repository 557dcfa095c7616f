/*
 * A two-call contract between the tabs and the host: start shows the import wait and dismiss hides
 * it.
 */
package fentevel;

/**
 * The wait shown by the Safer Text host while an import it asked the device for is pending.
 * The tabs reach it through ContentFragment.loadingDialog: an info screen's "import" link
 * starts it, its "dismiss" link (or a finished import) hides it.
 */
public interface LoadingDialog {
    void start();

    void dismiss();
}
