/*
 * Rating dialog. The R.id.rm button only dismisses it. The R.id.tb button dismisses it, stores the
 * rated flag and opens RateFollowUpFragment as a new dialog through the activity's fragment
 * manager.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalralin.collagemaker.appdata.Preferences;

import unnamed.BaseDialogFragment;
import unnamed.DensityUtils;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class RateFeedbackFragment extends BaseDialogFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView tvYes = view.findViewById(R.id.rm);
        TextView tvNo = view.findViewById(R.id.tb);
        // The same listener serves both buttons and tells them apart by view id.
        ViewHelper.setUpperCaseText(tvYes, context);
        ViewHelper.setUpperCaseText(tvNo, context);
        tvYes.setOnClickListener(clickListener);
        tvNo.setOnClickListener(clickListener);

        TextView tvEnjoy = view.findViewById(R.id.jr);
        Drawable drawable = getResources().getDrawable(R.drawable.je);
        drawable.setBounds(0, 0, DensityUtils.dpToPx(getContext(), 25.0F),
                DensityUtils.dpToPx(getContext(), 25.0F));
        ImageSpan imageSpan = new ImageSpan(drawable);
        // All four characters of the placeholder text are covered by the ImageSpan, so the 25 dp
        // drawable is drawn in their place. The space appended first separates it from the
        // existing text.
        SpannableString spanString = new SpannableString("face");
        spanString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvEnjoy.append(" ");
        tvEnjoy.append(spanString);
    }

    /**
     * Assigned when the object is constructed, so it already exists when onViewCreated attaches
     * it.
     */
    private final View.OnClickListener clickListener = view -> {
        if (view.getId() == R.id.rm) {
            dismissSafely();
        } else if (view.getId() == R.id.tb) {
            dismissSafely();
            Preferences.setRated(context, true);
            ((BaseDialogFragment) Fragment.instantiate(context, RateFollowUpFragment.class.getName(), null))
                    .show(getActivity().getSupportFragmentManager());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.c2;
    }

    @Override
    public String getFragmentTag() {
        // The tag spells FeedBack with a capital B, unlike the class name, so any lookup by tag
        // must use this exact string.
        return "RateFeedBackFragment";
    }
}
