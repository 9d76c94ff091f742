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

public abstract class BaseDialogFragment extends androidx.fragment.app.b {
    protected Context context = CollageMakerApplication.getAppContext();
    protected AppCompatActivity activity;
    protected Unbinder unbinder;

    /**
     * Exceptions from N0 are printed and swallowed, so callers never see them.
     */
    public void dismissSafely() {
        try {
            N0();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        // Throws ClassCastException unless the activity is an AppCompatActivity.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void k0() {
        super.k0();
        // unbinder is null until the view has been inflated, hence the check.
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
    }

    @Override
    public Dialog m(Bundle savedInstanceState) {
        Dialog dialog = super.m(savedInstanceState);
        // 1 = no title bar
        dialog.getWindow().requestFeature(1);
        return dialog;
    }

    @Override
    public void v0() {
        super.v0();
        // Colour 0 is fully transparent, so only the layout's own background shows.
        O0().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        c(2, android.R.style.Theme);
    }

    @Override
    public void w0() {
        super.w0();
        Dialog dialog = O0();
        if (dialog != null) {
            // -2 is WRAP_CONTENT for both width and height.
            dialog.getWindow().setLayout(-2, -2);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here. The binding is kept so k0 can release it.
        View view = inflater.inflate(this.getLayoutId(), container, false);
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {

    }

    public void show(androidx.fragment.app.g manager) {
        try {
            // The tag comes from getFragmentTag. Exceptions are printed and swallowed.
            a(manager, getFragmentTag());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Subclasses supply the layout resource and the fragment tag.
     */
    protected abstract int getLayoutId();

    public abstract String getFragmentTag();
}
