/*
 * Shows a card with an animated image and a title that carries a right-hand badge drawable until
 * the card is clicked in the current period. The period is the current time in milliseconds
 * divided by 84600000, stored in Preferences under appWallClickedTime. initView compares the
 * period when the card is inflated. A click stores the period, removes the badge, opens
 * FunnyAdActivity and then forwards to the listener given through setOnClickListener. The
 * animation restarts when the card becomes visible while attached, and clearAnimation is called
 * when the card is hidden.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.collagemaker.activity.FunnyAdActivity;
import com.jalralin.collagemaker.appdata.Preferences;

import unnamed.Logger2;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class AppWallCard extends LinearLayout {

    /**
     * Set only between attach and detach; onVisibilityChanged touches the image only while this is
     * true.
     */
    private boolean attached;
    private View.OnClickListener clickListener;
    private TextView titleView;
    private ImageView imageView;

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.as, this);
        titleView = findViewById(R.id.di);
        imageView = findViewById(R.id.dl);
        long today = System.currentTimeMillis() / 84600000L;
        Preferences.getPreferences(context).getLong("appWallClickedTime", 0);
        // Example: at 846000000 ms the period is 10. If the stored value is also 10, the badge is
        // removed; otherwise R.drawable.a2i is shown at the right. A stored default of 0 shows the
        // badge.
        if (System.currentTimeMillis() / 84600000L == Preferences.getPreferences(context).getLong("appWallClickedTime", 0)) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.a2i, 0);
        }

        // Runs later on the view's thread. If the drawable is not an AnimationDrawable, the cast
        // throws and the static image R.drawable.a26 is shown instead.
        imageView.post(() -> {
            try {
                imageView.setImageResource(R.drawable.k6);
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                animationDrawable.start();
            } catch (Throwable e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.a26);
            }
        });

        // The click handler sits on the inner view R.id.dk, not on the card itself.
        findViewById(R.id.dk).setOnClickListener(view -> {
            ViewHelper.logSelectContent(context, "Click_Result", "AppWallCard");

            try {
                Intent intent = new Intent(context, FunnyAdActivity.class);
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 记录当天点击时间
            long clickedDay = System.currentTimeMillis() / 84600000L;
            Preferences.getPreferences(context).edit().putLong("appWallClickedTime", clickedDay).apply();
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (clickListener != null) {
                clickListener.onClick(view);
            }
        });
    }

    public AppWallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppWallCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger2.debug("AppWallCard", "Visibility changed:" + visibility);

        if (imageView != null && attached) {
            if (visibility == View.VISIBLE) {
                Logger2.debug("AppWallCard", "startAnimation");
                // This path has no try block or fallback image, unlike the one in initView.
                imageView.post(() -> {
                    imageView.setImageResource(R.drawable.k6);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();
                });

            } else {
                Logger2.debug("AppWallCard", "stopAnimation");
                imageView.clearAnimation();
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
}
