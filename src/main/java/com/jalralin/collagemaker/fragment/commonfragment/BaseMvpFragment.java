/*
 * Base for fragments backed by a presenter. onViewCreated gets a presenter from createPresenter
 * and sets this fragment as its view, then onActivityCreated passes it the host activity's intent,
 * the arguments and the saved state. From then on the fragment relays save, restore, start,
 * resume, pause, stop and destroy callbacks to the presenter. The fragment is on the event bus
 * from onCreate to onDestroy. The presenter exists only from onViewCreated, and createPresenter
 * may return null, so most relays check for null first.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.c;

import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;

import org.greenrobot.eventbus.Subscribe;

import unnamed.BasePresenter;
import unnamed.ClassRegistrar;
import unnamed.EventBusHelper;
import unnamed.Logger2;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Fragment that forwards its lifecycle events to a presenter.
 */
public abstract class BaseMvpFragment<V extends ClassRegistrar, P extends BasePresenter<V>>
        extends BaseFragment implements ClassRegistrar<P> {

    /**
     * Null until onViewCreated runs, and it stays null when createPresenter returns null.
     */
    protected P mPresenter;

    /**
     * The host's item view, looked up in onViewCreated; null where the host has none.
     */
    protected ItemView mItemView;

    /**
     * Called from onViewCreated each time the view is created, so a recreated view gets a new
     * presenter. A null result skips setView and every null-checked relay below.
     */
    protected abstract P createPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy(). Keep the two calls paired so the fragment is
        // never registered twice.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger2.debug(getFragmentTag(), "onSaveInstanceState");
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger2.debug(getFragmentTag(), "onViewStateRestored");
        if (savedInstanceState != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is torn down before the fragment leaves the event bus.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        EventBusHelper.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.isProcessing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.isRecycled();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.isPremium();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.isLocked();
        }
    }

    @Subscribe
    public void onEvent(Object obj) {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up in the host activity's view hierarchy, not in this fragment's own view.
        mItemView = mActivity.findViewById(R.id.ma);
        this.mPresenter = createPresenter();
        if (mPresenter != null) {
            // Unchecked cast: subclasses must implement V themselves, because the compiler cannot
            // check that this fragment is a V.
            mPresenter.setView((V) this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            Activity activity = mActivity;
            // The presenter gets the host activity's intent, or null when there is no activity,
            // along with getArguments() and the saved state.
            mPresenter.onCreate(activity != null ? activity.getIntent() : null,
                    getArguments(), savedInstanceState);
        }
    }

    @Override
    public void register(Class<?> clazz) {
        c.d(mActivity, clazz);
    }
}
