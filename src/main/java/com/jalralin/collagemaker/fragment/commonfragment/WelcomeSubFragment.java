/*
 * Shows a welcome pro-upgrade screen with price text, a link that opens a details panel, and buy
 * and close buttons. On view creation it puts a price string into the tip, details and
 * yearly-price texts, and attaches a ProDetailsSpan to the appended link. The buy button starts
 * the purchase through the presenter. A successful purchase closes the fragment and shows a
 * celebration screen once. A back press first hides the details panel and then closes the
 * fragment.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.c;

import com.jalralin.collagemaker.appdata.Preferences;

import unnamed.SubscribePresenter;
import unnamed.SubscribeView;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class WelcomeSubFragment extends BaseMvpFragment<SubscribeView, SubscribePresenter>
        implements SubscribeView, View.OnClickListener {
    TextView mTvTip;
    View mProDetails;
    TextView mTvPriceYearly;

    /**
     * Kept so updateProPrice can append the link again after setText has replaced the tip text.
     */
    private SpannableString clickableTipText;
    private TextView proDescText;

    @Override
    protected String getFragmentTag() {
        return "WelcomeSubFragment";
    }

    @Override
    protected SubscribePresenter createPresenter() {
        return new SubscribePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cl;
    }

    @Override
    public void onMembershipRefreshed() {

    }

    @Override
    public void updateMonthlyPrice(String reason) {

    }

    /**
     * Rebuilds the three price texts once a price arrives. The isAdded check keeps getString from
     * running on a detached fragment.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void updateProPrice(String productType) {
        if (isAdded()) {
            mTvTip.setText(getString(R.string.ng, productType));
            // setText drops the earlier link, so the stored span text is appended again.
            mTvTip.append(clickableTipText);

            proDescText.setText(getString(R.string.rs, productType) + "\n" + "\n- " + getString(R.string.rt));
            mTvPriceYearly.setText(getString(R.string.nm, productType));
        }
    }

    @Override
    public void updateYearlyPrice(String message) {
    }

    @Override
    public void showLoading(boolean cancel) {

    }


    @Override
    public void onPurchaseSuccess(boolean success) {
        ViewHelper.logSelectContent(mContext, "Entry_Pro_Success", "ResultGuide");
        c.d(mActivity, WelcomeSubFragment.class);
        // The preference is cleared before the celebration is shown, so it appears at most once.
        if (Preferences.isShowProCelebrate(mContext)) {
            Preferences.setShowProCelebrate(mContext, false);
            c.a(mActivity, ProCelebrateFrament.class, null,
                    R.id.kp, true, true);
        }
    }


    @Override
    public void onRestoreResult(boolean success) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewHelper.logSelectContent(mContext, "Entry_Pro", "ResultGuide");

        // A null view closes the fragment at once, and none of the texts are set up.
        if (view == null) {
            c.d((AppCompatActivity) getActivity(), WelcomeSubFragment.class);
        } else {
            ViewHelper.logSelectContent(getContext(), "Pro_Welcome", "Show");
            // The string obtained for the product id, with "$3.99" passed alongside, fills the
            // tip, the details text and the yearly price.
            String productType = c.a(mContext, "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro", "$3.99");
            mTvTip.setText(getString(R.string.ng, productType));
            clickableTipText = new SpannableString(getString(R.string.nt));
            // The span covers the whole appended text. Without the movement method set on the next
            // line, taps would never reach it.
            clickableTipText.setSpan(new ProDetailsSpan(this), 0, clickableTipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvTip.append(clickableTipText);
            mTvTip.setMovementMethod(LinkMovementMethod.getInstance());

            proDescText = mProDetails.findViewById(R.id.y8);
            // Builds the first formatted string, a blank line, then the second string with a "- "
            // bullet prefix.
            proDescText.setText(getString(R.string.rs, productType) + "\n" + "\n- " + getString(R.string.rt));

            mTvPriceYearly.setText(getString(R.string.nm, productType));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.io:
                ViewHelper.setVisibleOrGone(mProDetails, false);
                ViewHelper.startAnimationSafely(mProDetails,
                        AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
                break;
            case R.id.y7:
                ViewHelper.logSelectContent(mContext, "Entry_Pro_Cilck", "ResultGuide");
                ViewHelper.logSelectContent(getContext(), "Pro_Welcome", "Click");
                // Starts the purchase for the pro product id. A successful result comes back
                // through onPurchaseSuccess.
                mPresenter.purchase(mActivity, "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro");
                break;
            case R.id.ep:
                c.d(mActivity, WelcomeSubFragment.class);
                break;
        }
    }

    /**
     * Always returns true, so the back press is always consumed. When the details panel is shown
     * it is hidden here without an animation; otherwise the fragment closes.
     */
    public boolean handleBackPress() {
        if (ViewHelper.isViewShown(mProDetails)) {
            ViewHelper.setVisibleOrGone(mProDetails, false);
        } else {
            c.d(mActivity, WelcomeSubFragment.class);
        }
        return true;
    }
}
