/*
 * Gives each presenter-backed screen the same start-up and tear-down, so a subclass only names its
 * layout, builds its presenter and fills onInitData.
 */
package com.jalralin.collagemaker.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import unnamed.BasePresenter;

/**
 * A photo screen with a presenter. onCreate sets getLayoutId() as the content view, binds the views
 * with ButterKnife and starts the presenter with this activity as its view. When the presenter
 * refuses to start, initFailed is set, onInitData does not run and subclasses skip their own setup.
 */
public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends BaseActivity {

    /**
     * Set in onCreate from createPresenter, so subclass code that runs before that point sees
     * null.
     */
    protected P presenter;

    protected boolean initFailed;

    protected abstract int getLayoutId();

    protected abstract P createPresenter();

    protected void onInitData() {
    }

    /**
     * True when the result screen sent the user back here.
     */
    protected boolean isFromResultActivity() {
        return getIntent().getBooleanExtra("EXTRA_KEY_FROM_RESULT_PAGE", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Views are bound before the presenter exists, so anything the presenter does to its view
        // during its own onCreate already finds them.
        ButterKnife.bind(this);
        presenter = createPresenter();
        // The cast is unchecked, so the subclass must itself implement V, or the presenter's first
        // call through its view fails.
        presenter.setView((V) this);
        // The presenter restores its own state from savedInstanceState.
        initFailed = !presenter.onCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
        if (!initFailed) {
            onInitData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when initFailed is set, since the presenter was created either way.
        presenter.onDestroy();
    }
}
