package com.jalralin.collagemaker.activity;

import android.view.View;

import butterknife.Unbinder;

import unnamed.DebouncingClickListener;
import unnamed.ViewBindingUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Binds the activity's views and routes every click to target.onClick.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;
    private View viewBtnPro;
    private View viewGallery;
    private View viewCamera;
    private View viewLl;
    private View viewSetting;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mProgressView = ViewBindingUtils.findRequiredView(source, R.id.qm, "field 'mProgressView'");
        View mBtnPro = ViewBindingUtils.findRequiredView(source, R.id.fq, "field 'mBtnPro' and method 'onClick'");
        target.mBtnPro = mBtnPro;
        viewBtnPro = mBtnPro;
        mBtnPro.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View gallery = ViewBindingUtils.findRequiredView(source, R.id.kw, "field 'gallery' and method 'onClick'");
        target.gallery =  gallery;
        this.viewGallery = gallery;
        gallery.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View camera = ViewBindingUtils.findRequiredView(source, R.id.gs, "field 'camera' and method 'onClick'");
        target.camera = camera;
        this.viewCamera = camera;
        camera.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // R.id.ll and R.id.g9 only get click handlers. Neither is stored in an activity field.
        this.viewLl = ViewBindingUtils.findRequiredView(source, R.id.ll, "method 'onClick'");
        this.viewLl.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        this.viewSetting = ViewBindingUtils.findRequiredView(source, R.id.g9, "method 'onClick'");
        this.viewSetting.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * A second call throws. Removing the listeners drops the views' references to the activity.
     */
    @Override
    public void unbind() {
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
