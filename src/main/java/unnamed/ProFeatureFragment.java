package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The page that presents a Pro feature over the editor. While it is shown, the editor's back
 * press simply closes it.
 */
public class ProFeatureFragment extends Fragment {
}
