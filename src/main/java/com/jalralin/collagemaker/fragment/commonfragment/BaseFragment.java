/*
 * Common base for the app's fragments: subclasses supply a layout id and a tag, and onCreateView
 * inflates that layout and binds the fragment's annotated views to it. mContext and mActivity are
 * filled in onAttach, so helpers that use them, such as getStringById, work only from then on.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments. It inflates getLayoutId() and binds the views with ButterKnife.
 * The unbinder is kept for subclasses that unbind themselves. The host activity and context are
 * kept from onAttach on, so they stay usable after the fragment is detached.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    protected AppCompatActivity mActivity;

    /**
     * The inflated layout, null until onCreateView has run.
     */
    protected View rootView;

    protected Unbinder mUnbinder;

    protected abstract int getLayoutId();

    protected abstract String getFragmentTag();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be an AppCompatActivity, or this cast throws.
        mActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    protected String getStringById(int id) {
        return mContext.getString(id);
    }
}
