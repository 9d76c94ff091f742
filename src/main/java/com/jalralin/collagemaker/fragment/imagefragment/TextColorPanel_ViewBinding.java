/*
 * Looks up the views of a TextColorPanel in an inflated view tree, stores them in its fields, and
 * routes clicks on the three text-style buttons to its onClick method; unbind reverses all of
 * this. Each lookup is required, so a missing or wrongly typed view fails in the constructor
 * rather than later. The three clickable views are also kept here, because unbind must detach
 * their listeners after the panel's own fields have been cleared.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalralin.collagemaker.widget.SeekBarWithTextView2;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Generated view binding class for {@link TextColorPanel}.
 */
public class TextColorPanel_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind, which sets it to null and uses that to reject a
     * second call.
     */
    private TextColorPanel target;
    /**
     * Kept only so unbind can remove the click listener; the panel's own field for the same view
     * is nulled before that happens.
     */
    private View tvTextColorView;
    private View fontLabelView;
    private View fontBorderView;

    /**
     * Must be given the root of the panel's layout; each lookup throws as soon as an id is absent
     * or its view has the wrong class, leaving the later fields unset.
     */
    public TextColorPanel_ViewBinding(final TextColorPanel target, View source) {
        this.target = target;

        // ht — color selector RecyclerView
        target.mColorSelectorRv = Utils.findRequiredViewAsType(source,
                R.id.ht, "field 'mColorSelectorRv'",
                RecyclerView.class);

        // pr — opacity SeekBar
        target.mOpacitySeekBar = Utils.findRequiredViewAsType(source,
                R.id.pr, "field 'mOpacitySeekBar'",
                SeekBarWithTextView2.class);

        // n1 — label SeekBar
        target.mLabelSeekBar = Utils.findRequiredViewAsType(source,
                R.id.n1, "field 'mLabelSeekBar'",
                SeekBarWithTextView2.class);

        // e2 — border SeekBar
        target.mBorderSeekBar = Utils.findRequiredViewAsType(source,
                R.id.e2, "field 'mBorderSeekBar'",
                SeekBarWithTextView2.class);

        // z5 — text color button
        View textColorViewVal = Utils.findRequiredView(source,
                R.id.z5, "field 'mTvTextColor' and method 'onClick'");
        // The view is found once as a plain View and then cast, so the same instance serves both
        // the TextView field and the click listener.
        target.mTvTextColor = Utils.castView(textColorViewVal,
                R.id.z5, "field 'mTvTextColor'",
                TextView.class);
        tvTextColorView = textColorViewVal;
        // DebouncingOnClickListener drops clicks that follow a previous one too closely, then
        // passes the clicked view to onClick, the one handler shared by all three buttons.
        textColorViewVal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // yi — font label button
        View fontLabelViewVal = Utils.findRequiredView(source,
                R.id.yi, "field 'mFontLabel' and method 'onClick'");
        target.mFontLabel = Utils.castView(fontLabelViewVal,
                R.id.yi, "field 'mFontLabel'",
                TextView.class);
        fontLabelView = fontLabelViewVal;
        fontLabelViewVal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // yh — font border button
        View fontBorderViewVal = Utils.findRequiredView(source,
                R.id.yh, "field 'mFontBorder' and method 'onClick'");
        target.mFontBorder = Utils.castView(fontBorderViewVal,
                R.id.yh, "field 'mFontBorder'",
                TextView.class);
        fontBorderView = fontBorderViewVal;
        fontBorderViewVal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // o_ — font container
        target.llFontContainer = Utils.findRequiredViewAsType(source,
                R.id.o_, "field 'llFontContainer'", LinearLayout.class);

        // oc — text alpha row container
        target.mTextAlphaLayout = Utils.findRequiredViewAsType(source,
                R.id.oc, "field 'mTextAlphaLayout'", LinearLayout.class);

        // oa — label alpha row container
        target.mLabelAlphaLayout = Utils.findRequiredViewAsType(source,
                R.id.oa, "field 'mLabelAlphaLayout'", LinearLayout.class);

        // o7 — border alpha row container
        target.mBorderAlphaLayout = Utils.findRequiredViewAsType(source,
                R.id.o7, "field 'mBorderAlphaLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        final TextColorPanel target = this.target;
        // A second unbind throws instead of silently doing nothing, so a double teardown shows up
        // at once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared first, so the binding no longer holds the panel even if a later step throws.
            this.target = null;

            target.mColorSelectorRv = null;
            target.mOpacitySeekBar = null;
            target.mLabelSeekBar = null;
            target.mBorderSeekBar = null;

            target.mTvTextColor = null;
            target.mFontLabel = null;
            target.mFontBorder = null;

            target.llFontContainer = null;
            target.mTextAlphaLayout = null;
            target.mLabelAlphaLayout = null;
            target.mBorderAlphaLayout = null;

            // Removing the listeners stops a late click from reaching a panel whose view fields
            // are already null; the stored views are then dropped too.
            tvTextColorView.setOnClickListener(null);
            tvTextColorView = null;
            fontLabelView.setOnClickListener(null);
            fontLabelView = null;
            fontBorderView.setOnClickListener(null);
            fontBorderView = null;
        }
    }
}
