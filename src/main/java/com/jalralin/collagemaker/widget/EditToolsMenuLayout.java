/*
 * A row of seven editor tool buttons; each posts an EditMenuEvent with a tool code and then
 * highlights itself. initView inflates the layout, wires every button to this listener, sets each
 * button's width to a 5.5th of the screen width and shows the text badge according to preferences.
 * onClick throttles, logs, posts and highlights. selectButtonFor highlights by fragment class
 * without posting, and setClickable passes the flag to every button.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.imagefragment.ImageAdjustFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageFrameFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageGlitchFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageLightFxFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageStickerFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageTextFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ClickThrottle;
import unnamed.DensityUtils;
import unnamed.EditMenuEvent;
import unnamed.EventBusHelper;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class EditToolsMenuLayout extends LinearLayout implements View.OnClickListener {
    private LinearLayout stickerButton;
    private LinearLayout filterButton;
    private LinearLayout adjustButton;
    private LinearLayout glitchButton;
    private LinearLayout textButton;
    private LinearLayout frameButton;
    private LinearLayout lightFxButton;
    private View newBadge;

    /**
     * Holds the seven buttons in display order; highlighting and setClickable walk this list, so a
     * button not added here is never updated by them.
     */
    private List<LinearLayout> menuItems;

    public EditToolsMenuLayout(Context context) {
        super(context);
        initView(context);
    }

    public EditToolsMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public EditToolsMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    protected void initView(Context context) {
        menuItems = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.bg, this);
        stickerButton = findViewById(R.id.gc);
        filterButton = findViewById(R.id.f9);
        adjustButton = findViewById(R.id.ej);
        glitchButton = findViewById(R.id.fe);
        frameButton = findViewById(R.id.fd);
        lightFxButton = findViewById(R.id.fj);
        textButton = findViewById(R.id.gg);
        newBadge = findViewById(R.id.mo);

        stickerButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        glitchButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        lightFxButton.setOnClickListener(this);
        textButton.setOnClickListener(this);

        menuItems.addAll(Arrays.asList(adjustButton, glitchButton, filterButton, stickerButton, frameButton, lightFxButton, textButton));

        // On a 1080px-wide screen each button gets 1080 / 5.5 ≈ 196px, so the seven together take
        // about 1372px, more than the screen width.
        int width = (int) (DensityUtils.getDisplayMetrics(context.getApplicationContext()).widthPixels / 5.5f);
        for (View view : menuItems) {
            ViewGroup.LayoutParams l = view.getLayoutParams();
            l.width = width;
            view.setLayoutParams(l);
        }

        // The text tool's badge shows until that preference is cleared by tapping the text tool.
        ViewHelper.setVisibleOrGone(newBadge, Preferences.isShowTextNew(context));
    }

    @Override
    public void onClick(View view) {
        // Taps rejected by ClickThrottle return before logging, posting or highlighting; every
        // button here uses the same key.
        if (!ClickThrottle.isAllowed("sclick:button-click")) {
            return;
        }

        // An id that matches no case leaves -1, and that value is still posted in the event.
        int buttonPressed = -1;

        // The codes are filter 1, sticker 2, adjust 3, glitch 4, frame 5, light fx 6 and text 7,
        // which differs from the menuItems order, where adjust comes first.
        switch (view.getId()) {
            case R.id.gc:
                buttonPressed = 2;
                ViewHelper.logSelectContent(getContext(), "Click_Editor", "BottomMenu_Sticker");
                break;
            case R.id.f9:
                buttonPressed = 1;
                ViewHelper.logSelectContent(getContext(), "Click_Editor", "BottomMenu_Filter");
                break;
            case R.id.ej:
                buttonPressed = 3;
                ViewHelper.logSelectContent(getContext(), "Click_Editor", "BottomMenu_Adjust");
                break;
            case R.id.fe:
                buttonPressed = 4;
                ViewHelper.logSelectContent(getContext(), "Click_Editor", "BottomMenu_Glitch");
                break;
            case R.id.fj:
                buttonPressed = 6;
                ViewHelper.logSelectContent(getContext(), "Click_Editor", "BottomMenu_LightFx");
                break;
            case R.id.fd:
                buttonPressed = 5;
                ViewHelper.logSelectContent(getContext(), "Click_Editor", "BottomMenu_Frame");
                break;
            case R.id.gg:
                buttonPressed = 7;
                ViewHelper.logSelectContent(getContext(), "Click_Editor", "BottomMenu_Text");
                // The badge is hidden and the preference is saved on the first text tap, so the
                // badge stays hidden after the view is rebuilt.
                if (ViewHelper.isViewShown(newBadge)) {
                    ViewHelper.setVisibleOrGone(newBadge, false);
                    Preferences.setShowTextNew(getContext(), false);
                }
                break;
            default:
                break;
        }

        EditMenuEvent event = new EditMenuEvent(buttonPressed);
        EventBusHelper.getInstance().post(getContext(), event);
        // The cast holds because only the LinearLayout buttons were given this listener.
        highlightButton((LinearLayout) view);
    }

    /**
     * Passes the flag on to every menu button, so their own clickable state follows the menu's.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        for (View view : menuItems) {
            view.setClickable(clickable);
        }
    }

    /**
     * Unlike onClick, this posts no event, and a class not listed leaves selView null, which
     * highlightButton treats as no selection.
     */
    public void selectButtonFor(Class fragmentClass) {
        LinearLayout selView = null;
        if (fragmentClass == ImageAdjustFragment.class) {
            selView = adjustButton;
        } else if (fragmentClass == ImageFilterFragment.class) {
            selView = filterButton;
        } else if (fragmentClass == ImageFrameFragment.class) {
            selView = frameButton;
        } else if (fragmentClass == ImageGlitchFragment.class) {
            selView = glitchButton;
        } else if (fragmentClass == ImageLightFxFragment.class) {
            selView = lightFxButton;
        } else if (fragmentClass == ImageStickerFragment.class) {
            selView = stickerButton;
        } else if (fragmentClass == ImageTextFragment.class) {
            selView = textButton;
        }

        highlightButton(selView);
    }

    /**
     * Walks every button, giving the selected one the highlighted state and all others the plain
     * state; passing null resets them all.
     */
    public void highlightButton(LinearLayout selView) {
        for (LinearLayout item : menuItems) {
            if (item == selView) {
                // The sticker button swaps between the y9 and y8 drawables; the other buttons tint
                // their icon 0xFF38F6FF when selected and 0xFF666666 otherwise.
                if (item == stickerButton) {
                    ((ImageView) item.getChildAt(0)).setImageResource(R.drawable.y9);
                } else {
                    ((ImageView) item.getChildAt(0)).setColorFilter(0xFF38F6FF);
                }
                item.getChildAt(1).setVisibility(VISIBLE);
            } else {
                if (item == stickerButton) {
                    ((ImageView) item.getChildAt(0)).setImageResource(R.drawable.y8);
                } else {
                    ((ImageView) item.getChildAt(0)).setColorFilter(0xFF666666);
                }
                // INVISIBLE rather than GONE keeps the second child's space, so the button's
                // layout does not shift as the selection moves.
                item.getChildAt(1).setVisibility(INVISIBLE);
            }
        }
    }
}
