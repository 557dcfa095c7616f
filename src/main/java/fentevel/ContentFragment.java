/*
 * Base for the Safer Text list tabs. It holds two things the host hands in: the scroll state to
 * restore and the host's LoadingDialog. Subclasses must be able to drop their overlays and report
 * their scroll state.
 */
package fentevel;

import android.os.Parcelable;

import listeners.SaferTextListener;
import ui.base.BaseFragment;

/**
 * A Safer Text list tab (chats, calls, contacts, web visits). The host saves its scroll state
 * when the user leaves it and hands it back before the tab is shown again; it clears the tab's
 * own overlays when the device changes. An info screen's "import" link calls
 * loadingDialog.start(), its "dismiss" link (or a finished import) loadingDialog.dismiss().
 */
public abstract class ContentFragment extends BaseFragment {
    // Handed back by the host; the tab restores it once its list holds rows.
    protected Parcelable savedScrollState;
    // The host's import wait (FenteVelFragment), set with setListener.
    protected LoadingDialog loadingDialog;

    public void setListener(SaferTextListener listener) {
        // The SaferTextListener is stored as the LoadingDialog, which compiles only because
        // SaferTextListener is a LoadingDialog.
        this.loadingDialog = listener;
    }

    public void restoreState(Parcelable state) {
        // Only stores the state; a subclass applies it later, once its list has rows.
        this.savedScrollState = state;
    }

    // Removes the tab's child screens (detail, info screen, banner).
    public abstract void clearFragments();

    // The list's scroll state, or null before the list exists.
    public abstract Parcelable saveScrollState();
}
