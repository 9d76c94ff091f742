/*
 * Screen offering the remove-ads purchase. It fills its texts and shows either a disabled label or
 * a clickable price button. As a SharedPreferences listener it refreshes that button when the
 * remove-ads key changes. onViewCreated ends with c.a(this) and onDestroyView calls c.b(this).
 * Clicks go to onClick: the close control removes the fragment with an exit animation, and the
 * price button starts a purchase through CloudStoreManager.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalralin.collagemaker.CollageMakerApplication;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class RemoveAdDetailFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Null until onViewCreated, so an updatePriceButton call before then does nothing.
     */
    private TextView priceButton;

    /**
     * When c.g returns true, the button shows a fixed string, loses its listener and is disabled.
     * Otherwise it shows R.string.p4 formatted with c.a's result for the remove-ads id (called
     * with "$2.99") and becomes clickable.
     */
    private void updatePriceButton() {
        TextView textView = this.priceButton;
        if (textView != null) {
            if (androidx.core.app.c.g(CollageMakerApplication.getContext())) {
                this.priceButton.setText(R.string.j1);
                this.priceButton.setOnClickListener((View.OnClickListener) null);
                this.priceButton.setEnabled(false);
            } else {
                this.priceButton.setText(getString(R.string.p4, new Object[]{androidx.core.app.c.a(CollageMakerApplication.getContext(),
                        "vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads", "$2.99")}));
                this.priceButton.setOnClickListener(this);
                this.priceButton.setEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.c9, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        androidx.core.app.c.b(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        Logger2.log("StoreRemoveAdDetailFragment", "onSharedPreferenceChanged key = " + str);
        // Only the remove-ads key causes a refresh; other keys are just logged.
        if ("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads".equals(str)) {
            updatePriceButton();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        String h = getString(R.string.p3);
        String h2 = getString(R.string.p5);
        this.priceButton = view.findViewById(R.id.ev);
        // The button is set as soon as the view exists, so its first state matches the stored
        // preference before any change arrives.
        updatePriceButton();
        TextView textView = view.findViewById(R.id.ya);
        ((TextView) view.findViewById(R.id.z7)).setText(h);
        textView.setText(h2);
        view.findViewById(R.id.ep).setOnClickListener(this);
        androidx.core.app.c.a(this);
    }

    @Override
    public void onClick(View view) {
        // Both actions need getActivity(), so any click stops here when it is null or finishing.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            switch (view.getId()) {
                case R.id.ep:
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // An enter animation of 0 means none, so only the exit animation plays while
                    // the fragment is removed.
                    transaction.setCustomAnimations(0, R.anim.bottom_out);
                    transaction.remove(this);
                    transaction.commit();
                    // Runs the removal immediately instead of waiting for the next main-loop pass.
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                    return;
                case R.id.ev:
                    // Gets a live, non-finishing activity thanks to the check at the top of
                    // onClick.
                    CloudStoreManager.getInstance().purchase(getActivity(), "vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads");
                    return;
                default:
            }
        }
    }
}
