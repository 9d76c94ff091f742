/*
 * Looks up thirteen views of the selection screen by id and writes them into the activity's
 * fields, then clears those fields on unbind. Each lookup throws at once if its id is missing from
 * the inflated layout or the view has another type, and the message names the field. A layout
 * change that drops or retypes a view therefore fails as the screen opens, not on first use. The
 * activity's fields must not be private, because this class assigns them directly.
 */
package com.jalralin.collagemaker.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.gallery.ui.GalleryMultiSelectGroupView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Binds the selection screen's views to ImageSelectorActivity fields. The activity sets its own
 * click listeners, so nothing is routed here.
 */
public class ImageSelectorActivity_ViewBinding implements Unbinder {
    /**
     * Also serves as the bound flag: non-null from construction until the first unbind.
     */
    private ImageSelectorActivity target;

    public ImageSelectorActivity_ViewBinding(ImageSelectorActivity target, View source) {
        this.target = target;

        // Every id is searched for under source, so each of these views must be inside the
        // hierarchy source holds.
        target.mSignMoreLessView = Utils.findRequiredViewAsType(source, R.id.selector_folder_arrow, "field 'mSignMoreLessView'", AppCompatImageView.class);
        target.mGalleryView = Utils.findRequiredViewAsType(source, R.id.selector_gallery, "field 'mGalleryView'", GalleryMultiSelectGroupView.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gallery_grid, "field 'mGridView'", GridView.class);
        target.mMultipleView = Utils.findRequiredViewAsType(source, R.id.selector_multiple, "field 'mMultipleView'", LinearLayout.class);
        target.mBtnSelectedFolder = Utils.findRequiredViewAsType(source, R.id.selector_folder, "field 'mBtnSelectedFolder'", TextView.class);
        target.mBtnSelectedHint = Utils.findRequiredViewAsType(source, R.id.selector_hint, "field 'mBtnSelectedHint'", TextView.class);
        target.mBtnClear = Utils.findRequiredViewAsType(source, R.id.ey, "field 'mBtnClear'", AppCompatImageView.class);
        target.mSelectedRecyclerView = Utils.findRequiredViewAsType(source, R.id.selector_selected, "field 'mSelectedRecyclerView'", RecyclerView.class);
        target.mTvSelectedCount = Utils.findRequiredViewAsType(source, R.id.selector_count, "field 'mTvSelectedCount'", TextView.class);
        target.mBtnNext = Utils.findRequiredViewAsType(source, R.id.fm, "field 'mBtnNext'", FrameLayout.class);
        target.mTvNext = Utils.findRequiredViewAsType(source, R.id.selector_next, "field 'mTvNext'", TextView.class);
        target.mBtnChooseFolder = Utils.findRequiredViewAsType(source, R.id.ex, "field 'mBtnChooseFolder'", LinearLayout.class);
        target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.ep, "field 'mBtnBack'", AppCompatImageView.class);
    }

    /**
     * A second call throws.
     */
    @Override
    public void unbind() {
        ImageSelectorActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the guard above trips on any later call.
        this.target = null;
        // Dropping the references lets the views be collected even while the activity object
        // itself lives on.
        target.mSignMoreLessView = null;
        target.mGalleryView = null;
        target.mGridView = null;
        target.mMultipleView = null;
        target.mBtnSelectedFolder = null;
        target.mBtnSelectedHint = null;
        target.mBtnClear = null;
        target.mSelectedRecyclerView = null;
        target.mTvSelectedCount = null;
        target.mBtnNext = null;
        target.mTvNext = null;
        target.mBtnChooseFolder = null;
        target.mBtnBack = null;
    }
}
