/*
 * Butter Knife binding for WelcomeSubFragment. The constructor assigns the tip text, yearly price
 * text and pro-details view to the fragment, and routes clicks on three more views to the
 * fragment's onClick. unbind clears all of this and may run only once.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class WelcomeSubFragment_ViewBinding implements Unbinder {
    private WelcomeSubFragment target;
    private View viewY7;
    private View viewEp;
    private View viewIo;

    public WelcomeSubFragment_ViewBinding(final WelcomeSubFragment target, View source) {
        this.target = target;

        // Each required lookup throws when the id is missing or the view has the wrong type, and
        // the quoted description names the field or method in the message.
        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.z6, "field 'mTvTip'", TextView.class);
        target.mTvPriceYearly = Utils.findRequiredViewAsType(source, R.id.yr, "field 'mTvPriceYearly'", TextView.class);
        target.mProDetails = Utils.findRequiredView(source, R.id.nf, "field 'mProDetails'");
        viewEp = Utils.findRequiredView(source, R.id.ep, "method 'onClick'");
        // The debouncing listener ignores clicks that follow too closely, so onClick is not run
        // twice for a double tap.
        viewEp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        viewY7 = Utils.findRequiredView(source, R.id.y7, "method 'onClick'");
        viewY7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        viewIo = Utils.findRequiredView(source, R.id.io, "method 'onClick'");
        viewIo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        WelcomeSubFragment target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTip = null;
        target.mTvPriceYearly = null;
        target.mProDetails = null;

        // Removing the listeners matters because each anonymous listener holds the fragment, which
        // would keep it reachable from the views.
        viewEp.setOnClickListener(null);
        viewEp = null;
        viewY7.setOnClickListener(null);
        viewY7 = null;
        viewIo.setOnClickListener(null);
        viewIo = null;
    }
}
