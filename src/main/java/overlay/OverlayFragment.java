package overlay;

import androidx.fragment.app.Fragment;

/**
 * A panel laid over a chat thread; the thread removes it on back.
 */
public class OverlayFragment extends Fragment {
}
