/*
 * Inflates a layout resource into this LinearLayout when it is built and registers the bar as its
 * own touch listener, whose handler consumes no events.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ColorSelectorBar extends LinearLayout implements View.OnTouchListener {

  private int selectedIndex = -1;

  public ColorSelectorBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Passing this as root with attachToRoot true adds the inflated children straight into the
    // bar.
    LayoutInflater.from(context).inflate(R.layout.au, this, true);
    setOnTouchListener(this);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {


        break;
      }
    }
    // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs.
    return false;
  }
}
