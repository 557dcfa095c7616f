package ui.base;

import androidx.fragment.app.Fragment;

/**
 * Subclasses get the back press first; returning false leaves it to the host.
 */
public abstract class BaseFragment extends Fragment {
    /*
    ##################################################
    # Public methods
    ##################################################
    */

    // Returns false if the back press cannot be handled by the fragment
    public abstract boolean handleBackPress();
}
