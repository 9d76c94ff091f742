/*
 * Hosts a Lottie animation view, inflated from a layout, inside a FrameLayout, and every
 * constructor runs the same setup that finds that view and attaches listeners. Callers load an
 * asset with setAnimationPath and then call showAnimation, which shows the container and the
 * animation and plays it from the start. If playback throws, the container is hidden again.
 */
package com.obrobex.fan.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class LottieView extends FrameLayout {

  public LottieAnimationView animationView;

  public LottieView(Context context) {
    super(context);
    initView(context);
  }

  public LottieView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public LottieView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * Inflation must come before findViewById, since the animation view only exists as a child of
   * this frame after the layout is attached.
   */
  private void initView(Context context) {
    inflate(context, R.layout.ah, this);
    animationView = findViewById(R.id.mj);
    animationView.addAnimatorListener(new AnimationListener());
    animationView.setFailureListener(new LottieViewListener(this));
  }

  /**
   * Any exception while loading the asset is printed and swallowed, so callers get no sign of
   * failure here.
   */
  public void setAnimationPath(String assetPath) {
    try {
      animationView.setAnimation(assetPath);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void showAnimation(boolean cycle) {

    setVisibility(VISIBLE);
    try {
      animationView.setVisibility(VISIBLE);
      animationView.setEnabled(cycle);
      // Resetting progress to 0 makes a second call restart from the first frame instead of where
      // the last run stopped.
      animationView.setProgress(0.0F);
      animationView.playAnimation();
    } catch (Exception e) {
      // Hiding the container on failure keeps an empty frame from staying on screen after
      // setVisibility(VISIBLE) above.
      setVisibility(GONE);
      e.printStackTrace();
    }
  }


  class AnimationListener extends AnimatorListenerAdapter {

    @Override
    public final void onAnimationEnd(Animator animation) {
      super.onAnimationEnd(animation);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
      super.onAnimationStart(animation);
    }
  }
}
