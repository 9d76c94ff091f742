/*
 * Base dialog fragment that inflates a layout chosen by the subclass, binds its views with
 * ButterKnife and releases that binding when the view is destroyed. The dialog is created without
 * a title bar, gets a transparent window background on resume and is sized to wrap its content on
 * start. Showing and dismissing go through wrappers that print and swallow exceptions, and the tag
 * used when showing comes from getFragmentTag.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.collagemaker.CollageMakerApplication;

public abstract class BaseDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Read from the application when the fragment is constructed, so it can be used before the
     * fragment is attached.
     */
    protected Context context = CollageMakerApplication.getAppContext();
    protected AppCompatActivity activity;
    protected Unbinder unbinder;

    /**
     * Exceptions from dismiss() are printed and swallowed, so callers never see them.
     */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null until onCreateView has bound the view.
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 1 = no title bar
        dialog.getWindow().requestFeature(1);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Color value 0 is fully transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setStyle(2, android.R.style.Theme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Both -2 values are ViewGroup.LayoutParams.WRAP_CONTENT, so the window sizes itself
            // to its content.
            dialog.getWindow().setLayout(-2, -2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here. The binding is kept so onDestroyView can release it.
        View view = inflater.inflate(this.getLayoutId(), container, false);
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    public void show(androidx.fragment.app.FragmentManager manager) {
        try {
            // The subclass tag is used, so showing the same dialog class twice reuses one tag.
            show(manager, getFragmentTag());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract int getLayoutId();

    public abstract String getFragmentTag();
}
