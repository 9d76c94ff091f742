/*
 * Connects the activity's layout views to its fields. Back, home, thumbnail and preview get
 * debouncing click listeners that all forward to the one onClick method. The constructor must run
 * after the layout exists, because each lookup is required. unbind undoes the work once: it clears
 * the target fields and detaches the listeners it added.
 */
package com.jalralin.collagemaker.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Unbinder;

import com.jalralin.collagemaker.widget.CircularProgressView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageResultActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind; a second unbind call sees this and throws.
     */
    private ImageResultActivity target;

    /**
     * Kept apart from the target's fields so that unbind can still remove the listeners after
     * those fields are nulled.
     */
    private View viewBtnBack;
    private View viewBtnHome;
    private View viewImageThumbnail;
    private View viewImagePreview;

    @UiThread
    public ImageResultActivity_ViewBinding(final ImageResultActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws, naming the described field and method, when the id is not in
        // the layout.
        view = Utils.findRequiredView(source, R.id.ep, "field 'mBtnBack' and method 'onClick'");
        target.mBtnBack = Utils.castView(view, R.id.ep, "field " + "'mBtnBack'",
                AppCompatImageView.class);
        viewBtnBack = view;
        // The debouncing base class drops rapid repeat clicks before they reach the activity's
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fg, "field 'mBtnHome' and method 'onClick'");
        target.mBtnHome = Utils.castView(view, R.id.fg, "field 'mBtnHome'",
                AppCompatImageView.class);
        viewBtnHome = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without click handling are looked up and cast in one step, with no reference kept
        // for unbind.
        target.mSaveText = Utils.findRequiredViewAsType(source, R.id.sa, "field 'mSaveText'",
                TextView.class);
        target.mShareRecyclerView = Utils.findRequiredViewAsType(source, R.id.tl, "field " +
                        "'mShareRecyclerView'",
                RecyclerView.class);
        target.mPreViewProgressbar = Utils.findRequiredViewAsType(source, R.id.rv, "field " +
                        "'mPreViewProgressbar'",
                ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.rw, "field 'mImageThumbnail' and method 'onClick'");
        target.mImageThumbnail = Utils.castView(view, R.id.rw, "field 'mImageThumbnail'",
                ImageView.class);
        viewImageThumbnail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.qf, "field 'mPreviewLayout'",
                LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.rs, "field 'mImagePreview' and method 'onClick'");
        target.mImagePreview = Utils.castView(view, R.id.rs, "field 'mImagePreview'",
                AppCompatImageView.class);
        viewImagePreview = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mImagePreviewLayout = Utils.findRequiredViewAsType(source, R.id.rt, "field " +
                        "'mImagePreviewLayout'",
                FrameLayout.class);
        target.mSaveHintLayout = Utils.findRequiredViewAsType(source, R.id.sb, "field " +
                        "'mSaveHintLayout'",
                LinearLayout.class);
        target.mSaveProgressBar = Utils.findRequiredViewAsType(source, R.id.sf, "field " +
                        "'mSaveProgressBar'",
                CircularProgressView.class);
        target.mSaveCompleteTV = Utils.findRequiredViewAsType(source, R.id.ru, "field " +
                        "'mSaveCompleteTV'",
                TextView.class);
        target.saveProgress = Utils.findRequiredViewAsType(source, R.id.se, "field 'saveProgress'",
                CircleProgressView.class);
        target.playBtn = Utils.findRequiredViewAsType(source, R.id.fp, "field 'playBtn'",
                ImageView.class);
        // Bound as a plain View, since the activity only reads and sets its visibility.
        target.saving_mask = Utils.findRequiredView(source, R.id.sh, "field 'saving_mask'");
        target.llVideo = Utils.findRequiredViewAsType(source, R.id.od, "field 'llVideo'",
                LinearLayout.class);
        target.tvVideoSave = Utils.findRequiredViewAsType(source, R.id.yx, "field 'tvVideoSave'",
                TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets this.target be cleared first, so any later unbind call fails the
        // null check.
        ImageResultActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mBtnBack = null;
        target.mBtnHome = null;
        target.mSaveText = null;
        target.mShareRecyclerView = null;
        target.mPreViewProgressbar = null;
        target.mImageThumbnail = null;
        target.mPreviewLayout = null;
        target.mImagePreview = null;
        target.mImagePreviewLayout = null;
        target.mSaveHintLayout = null;
        target.mSaveProgressBar = null;
        target.mSaveCompleteTV = null;
        target.saveProgress = null;
        target.playBtn = null;
        target.saving_mask = null;
        target.llVideo = null;
        target.tvVideoSave = null;

        // Removing the listeners stops the views from holding the activity through the anonymous
        // click classes.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnHome.setOnClickListener(null);
        viewBtnHome = null;
        viewImageThumbnail.setOnClickListener(null);
        viewImageThumbnail = null;
        viewImagePreview.setOnClickListener(null);
        viewImagePreview = null;
    }
}
