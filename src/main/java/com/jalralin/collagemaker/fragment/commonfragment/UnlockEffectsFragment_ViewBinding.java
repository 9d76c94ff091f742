/*
 * Binds UnlockEffectsFragment's views and click handlers from its inflated layout. The constructor
 * assigns ten view fields and attaches debounced listeners to four views (close, buy, remove and
 * hide-details). Each listener forwards to the fragment's onClick, which switches on the view id.
 * unbind reverses every step, leaving the fragment without references to views or listeners.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class UnlockEffectsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private UnlockEffectsFragment target;

    /**
     * The four clickable views are kept so unbind can detach their listeners.
     */
    private View viewClose;

    private View viewBuy;

    private View viewRemove;

    private View viewHideDetails;

    public UnlockEffectsFragment_ViewBinding(final UnlockEffectsFragment target, View source) {
        this.target = target;

        View view;
        // The findRequired helpers throw with the given field description when the id is missing
        // from the layout, so a layout without any bound view fails here.
        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.z6, "field 'mTvTip'", TextView.class);
        target.mProDetails = Utils.findRequiredView(source, R.id.nf, "field 'mProDetails'");
        target.mLayoutEffect = Utils.findRequiredView(source, R.id.n4, "field 'mLayoutEffect'");
        target.mLayoutFilter = Utils.findRequiredView(source, R.id.n6, "field 'mLayoutFilter'");
        target.proSaveRecyclerView = Utils.findRequiredViewAsType(source, R.id.s9, "field 'proSaveRecyclerView'", RecyclerView.class);
        target.mIvEffect = Utils.findRequiredViewAsType(source, R.id.mk, "field 'mIvEffect'", AppCompatImageView.class);
        target.mIvFilter = Utils.findRequiredViewAsType(source, R.id.ml, "field 'mIvFilter'", AppCompatImageView.class);
        target.mTvEffect = Utils.findRequiredViewAsType(source, R.id.je, "field 'mTvEffect'", TextView.class);
        target.mTvFilter = Utils.findRequiredViewAsType(source, R.id.k6, "field 'mTvFilter'", TextView.class);
        target.mTvPriceYearly = Utils.findRequiredViewAsType(source, R.id.yr, "field 'mTvPriceYearly'", TextView.class);

        view = Utils.findRequiredView(source, R.id.ep, "method 'onClick'");
        viewClose = view;
        // A debouncing listener ignores a rapid repeat tap, so a double tap on buy does not start
        // two purchases.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.y7, "method 'onClick'");
        viewBuy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.yu, "method 'onClick'");
        viewRemove = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        view = Utils.findRequiredView(source, R.id.io, "method 'onClick'");
        viewHideDetails = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

    }

    @Override
    public void unbind() {
        // target is cleared before the fields so that a second call throws IllegalStateException
        // instead of touching views that are already released.
        UnlockEffectsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views after its view is destroyed.
        target.mTvTip = null;
        target.mProDetails = null;
        target.mLayoutEffect = null;
        target.mLayoutFilter = null;
        target.proSaveRecyclerView = null;
        target.mIvEffect = null;
        target.mIvFilter = null;
        target.mTvEffect = null;
        target.mTvFilter = null;
        target.mTvPriceYearly = null;

        // Removing each listener drops the views' references to the fragment through the anonymous
        // listeners.
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewBuy.setOnClickListener(null);
        viewBuy = null;
        viewRemove.setOnClickListener(null);
        viewRemove = null;
        viewHideDetails.setOnClickListener(null);
        viewHideDetails = null;

    }
}
