/*
 * Fragment that plays two endlessly repeating celebration particle animations across the whole
 * screen. onViewCreated builds one animator for each effect, sized to the screen. It passes the
 * list to the ParticlesView through a(), then calls b(). onDestroyView calls c() and then a() on
 * that view, after the base class's own teardown.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.obrobex.funnyad.effects.ParticlesView;
import com.obrobex.funnyad.effects.c;
import com.obrobex.funnyad.effects.e;

import java.util.ArrayList;
import java.util.List;

import unnamed.CelebrateEffectOne;
import unnamed.CelebrateEffectTwo;
import unnamed.TextureUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ProCelebrateFrament extends BaseFragment {

    private ParticlesView particlesView;

    @Override
    protected int getLayoutId() {
        return R.layout.c1;
    }

    @Override
    protected String getFragmentTag() {
        return "ProCelebrateFrament";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // particlesView is set only here, so onDestroyView assumes onViewCreated has run.
        particlesView = view.findViewById(R.id.jf);
        particlesView.a(
                generateBubbleEffects(
                        TextureUtils.getScreenWidth(mContext),
                        TextureUtils.getScreenHeight(mContext)));
        particlesView.b();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        particlesView.c();
        particlesView.a();
    }

    /**
     * Both animators share one Paint, one e instance and one Rect. On a 1080x2340 screen, for
     * example, the Rect is (0, 0, 1080, 2340).
     */
    private List<ValueAnimator> generateBubbleEffects(int width, int height) {
        List<ValueAnimator> valueAnimators = new ArrayList<>();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //set width and height keep same with your containing view
        Rect targetRect = new Rect(0, 0, width, height);

        e attributes = new e(mContext);

        CelebrateEffectOne celebrateEffectOne = new CelebrateEffectOne(mContext, attributes);
        c valueAnimator1 = new c(celebrateEffectOne,targetRect, paint);
        // INFINITE with RESTART makes each effect start over from its beginning on every cycle,
        // until something stops it.
        valueAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator1.setRepeatMode(ValueAnimator.RESTART);
        valueAnimators.add(valueAnimator1);

        CelebrateEffectTwo celebrateEffectTwo = new CelebrateEffectTwo(mContext, attributes);
        c valueAnimator2 = new c(celebrateEffectTwo, targetRect, paint);
        valueAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator2.setRepeatMode(ValueAnimator.RESTART);
        valueAnimators.add(valueAnimator2);

        return valueAnimators;
    }
}
