/*
 * Looks up MainActivity's views by id, stores four of them in its fields and sends clicks on five
 * views to MainActivity.onClick through debouncing listeners. unbind clears the fields and
 * listeners again; it works once, and a second call throws.
 */
package com.jalralin.collagemaker.activity;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;
    private View viewBtnPro;
    private View viewGallery;
    private View viewCamera;
    private View viewLl;
    private View viewSetting;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from the layout, so a missing view fails
        // here rather than later in onClick.
        target.mProgressView = Utils.findRequiredView(source, R.id.qm, "field 'mProgressView'");
        View mBtnPro = Utils.findRequiredView(source, R.id.fq, "field 'mBtnPro' and method 'onClick'");
        target.mBtnPro = mBtnPro;
        viewBtnPro = mBtnPro;
        // DebouncingOnClickListener ignores a repeat click that arrives before the first one is
        // handled, so double taps do not start two flows.
        mBtnPro.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View gallery = Utils.findRequiredView(source, R.id.kw, "field 'gallery' and method 'onClick'");
        target.gallery =  gallery;
        this.viewGallery = gallery;
        gallery.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View camera = Utils.findRequiredView(source, R.id.gs, "field 'camera' and method 'onClick'");
        target.camera = camera;
        this.viewCamera = camera;
        camera.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // ll and g9 get only click listeners and no activity field; the activity's onClick ignores
        // ll.
        this.viewLl = Utils.findRequiredView(source, R.id.ll, "method 'onClick'");
        this.viewLl.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        this.viewSetting = Utils.findRequiredView(source, R.id.g9, "method 'onClick'");
        this.viewSetting.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran.
        MainActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mProgressView = null;
            target.mBtnPro = null;
            target.gallery = null;
            target.camera = null;
            this.viewBtnPro.setOnClickListener(null);
            this.viewBtnPro = null;
            this.viewGallery.setOnClickListener(null);
            this.viewGallery = null;
            this.viewCamera.setOnClickListener(null);
            this.viewCamera = null;
            this.viewLl.setOnClickListener(null);
            this.viewLl = null;
            this.viewSetting.setOnClickListener(null);
            this.viewSetting = null;
        }
    }
}
