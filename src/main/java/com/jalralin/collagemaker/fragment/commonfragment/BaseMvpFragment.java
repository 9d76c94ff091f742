package com.jalralin.collagemaker.fragment.commonfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.c;

import org.greenrobot.eventbus.Subscribe;

import unnamed.BasePresenter;
import unnamed.ClassRegistrar;
import unnamed.EventBusHelper;
import unnamed.Logger2;

/**
 * Fragment that forwards its lifecycle events to a presenter.
 */
public abstract class BaseMvpFragment<V extends ClassRegistrar, P extends BasePresenter<V>>
        extends BaseFragment implements ClassRegistrar<P> {

    /**
     * Created in onViewCreated, so it is null before then and whenever createPresenter returns
     * null.
     */
    protected P presenter;

    protected abstract P createPresenter(V view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // Registered here and unregistered in k0(). Keep the two calls paired so the fragment is
        // never registered twice.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void d(Bundle outState) {
        Logger2.debug(getTagName(), "onSaveInstanceState");
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        Logger2.debug(getTagName(), "onViewStateRestored");
        if (savedInstanceState != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void i0() {
        super.i0();
        if (presenter != null) {
            presenter.shouldInterceptBack();
        }
    }

    @Override
    public void k0() {
        super.k0();
        EventBusHelper.getInstance().unregister(this);
    }

    @Override
    public void l0() {
        super.l0();
    }

    @Override
    public void r0() {
        super.r0();
        if (presenter != null) {
            presenter.isProcessing();
        }
    }

    @Override
    public void v0() {
        super.v0();
        if (presenter != null) {
            presenter.isRecycled();
        }
    }

    @Override
    public void w0() {
        super.w0();
        if (presenter != null) {
            presenter.isPremium();
        }
    }

    @Override
    public void x0() {
        super.x0();
        if (presenter != null) {
            presenter.isLocked();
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
        // Passes the fragment itself as the view. The unchecked cast holds only if the subclass
        // actually implements V.
        this.presenter = createPresenter((V) this);
        if (presenter != null) {
            presenter.setView(this);
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (presenter != null) {
            Activity activity = hostActivity;
            // The presenter gets the host activity's intent, or null when there is no activity,
            // along with w() and the saved state.
            presenter.onCreate(activity != null ? activity.getIntent() : null,
                    w(), savedInstanceState);
        }
    }

    @Override
    public void register(Class<?> clazz) {
        c.d(hostActivity, clazz);
    }
}
