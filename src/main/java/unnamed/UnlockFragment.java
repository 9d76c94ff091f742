package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The page that offers to unlock a locked item over the editor. While it is shown, the editor's
 * back press simply closes it.
 */
public class UnlockFragment extends Fragment {
}
