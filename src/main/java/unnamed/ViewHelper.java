/*
 * Static helpers for Android views, text, typefaces, screen geometry and analytics logging. Screen
 * sizes come from getDisplayRect, which reads the display metrics and can subtract the height from
 * getStatusBarHeight; getVisibleRect builds on it. Most analytics helpers go through
 * logFirebaseEvent, which packs parallel key and value arrays into a Bundle. logUserFlow reads and
 * writes a stored flow state, so an entry point is logged only when it moves past the last one
 * recorded. updateAlignmentSelection and updateTabSelection tint child icons through
 * applyColorFilterToSelected, which walks a ViewGroup's children by index.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.collagemaker.activity.BaseActivity;
import com.jalralin.collagemaker.appdata.AnalyticsEvent;
import com.jalralin.collagemaker.appdata.EntryPoint;
import com.jalralin.collagemaker.appdata.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ViewHelper {
    public static void showDialog(BaseActivity activity) {
        // The same activity is passed as the dialog's owner and wrapped in the callback given to
        // show.
        final ActivityDialog d = new ActivityDialog(activity, false, true);
        d.show(activity, new ActivityCallback(activity));
    }

    /**
     * A null view counts as not shown.
     */
    public static boolean isViewShown(View v) {
        return v != null && v.isShown();
    }

    /**
     * Takes the full-height display rect, since true skips the status bar subtraction, then takes
     * the dimension g9 off its height; the result stays anchored at the origin.
     */
    public static Rect getVisibleRect(Context context) {
        Rect r = getDisplayRect(context, true);
        int height = (int) (r.height() - context.getResources().getDimension(R.dimen.g9));
        return new Rect(0, 0, r.width(), height);
    }

    public static void startRotation(View view) {
        if (view == null)
            return;
        // Pivots at half the view's own width and height, so the view turns about its centre
        // rather than its top-left corner.
        RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        LinearInterpolator lir = new LinearInterpolator();
        ra.setInterpolator(lir);

        // One linear turn every 2000 ms, repeated without end after a 10 ms start offset;
        // fillAfter keeps the last transform applied once the animation ends.
        ra.setDuration(2000);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setFillAfter(true);
        ra.setStartOffset(10);

        view.startAnimation(ra);
    }

    public static void applyMediumTypeface(Context context, TextView textView) {
        if (context == null || textView == null)
            return;
        Typeface typeface = getMediumTypeface(context);
        // The text view keeps its current typeface when the cache returns none.
        if (typeface == null)
            return;
        textView.setTypeface(typeface);
    }

    /**
     * Sent as select_content, with id used as both item_id and item_name. The debug line is
     * written even when type is empty, but then nothing is sent. An id that is not a String, Long
     * or Integer is left out of the bundle.
     */
    public static void logSelectContent(Context context, String type, Object id) {
        Logger2.debug("FbAnalyticsUtils", type + "/" + id);
        if (TextUtils.isEmpty(type)) {
            return;
        }
        logFirebaseEvent(context, "select_content",
                new String[]{"content_type", "item_id", "item_name"},
                new Object[]{type, id, id});
    }

    public static Typeface getMediumTypeface(Context context) {
        return TypefaceCache.getTypeface(context, "Roboto-Medium.ttf");
    }

    public static void removeFromParent(final View view) {
        if (null != view && view.getParent() != null) {
            // Only a ViewGroup parent can remove the view; a view with any other parent type stays
            // attached.
            if (view.getParent() instanceof ViewGroup)
                ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void setUpperCaseText(TextView textView, Context context) {
        if (textView == null || context == null)
            return;
        // Upper-cases using the locale of the current configuration, so locale-specific casing
        // rules apply to the shown text.
        textView.setText(textView.getText().toString().toUpperCase(context.getResources().getConfiguration().locale));
    }

    /**
     * Decodes the image at path scaled to width by height and rotates it by its EXIF degree. The
     * bitmap is handed to the UI thread through runOnUiThread, so the decoding can run on another
     * thread. Anything thrown while decoding or posting is printed and swallowed, and the image
     * view then stays unchanged.
     */
    public static void loadThumbnail(String path, int width, int height, Activity activity, ImageView imageView, ImageView frameView) {
        try {
            Bitmap bitmap = BitmapUtils.decodeUriScaled(activity, width, height, FileUtils.toUri(path));
            if (bitmap != null) {
                int rotation = BitmapUtils.getExifDegree(path);
                if (rotation != 0) {
                    // The source bitmap is recycled only when a rotated copy exists, so a failed
                    // rotation still shows the unrotated image.
                    Bitmap rotated = BitmapUtils.rotate(bitmap, rotation);
                    if (rotated != null) {
                        bitmap.recycle();
                        bitmap = rotated;
                    }
                }
            } else {
                // A failed decode is reported with the device model as its id; the UI runnable
                // still runs with a null bitmap and does nothing.
                logSelectContent(activity, "Error_Result_Thumb", Build.MODEL);
            }
            final Bitmap result = bitmap;
            activity.runOnUiThread(() -> {
                if (result != null && imageView != null && BitmapUtils.isValid(result)) {
                    imageView.setImageBitmap(result);
                    setVisibleOrGone(frameView, true);
                    int bitmapWidth = result.getWidth();
                    int bitmapHeight = result.getHeight();
                    // portrait thumbnails keep the view height and shrink its width to the bitmap's ratio
                    if (bitmapHeight > bitmapWidth) {
                        int layoutWidth = imageView.getLayoutParams().width;
                        int layoutHeight = imageView.getLayoutParams().height;
                        // Multiplies before dividing to keep integer precision. Example: a 300x300
                        // layout and a 600x900 bitmap give a width of 600*300/900 = 200.
                        int scaledWidth = bitmapWidth * layoutHeight / bitmapHeight;
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = scaledWidth;
                        layoutParams.height = layoutHeight;
                        imageView.setLayoutParams(layoutParams);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the platform status_bar_height dimension. If it is missing, or the lookup throws
     * NotFoundException, it falls back to 24 dp on API 23 and above or 25 dp below, converted to
     * pixels.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int status_height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25;
        try {
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return DensityUtils.dp2px(context, (float) status_height);
    }

    public static void logAnalyticsEvent(Context context, AnalyticsEvent event) {
        Logger2.debug("FbAnalyticsUtils", event.name());
        // The enum constant's name becomes the event name, and the bundle stays empty because no
        // keys are passed.
        logFirebaseEvent(context, event.name(), null, null);
    }

    public static void logUserEvent(Context context, String content) {
        if (context == null) {
            return;
        }
        Logger2.debug("FbAnalyticsUtils", "UserEvent/" + content);
        // Content goes under the key Content of a UserEvent; null or empty content is logged
        // locally but not sent.
        if (!TextUtils.isEmpty(content)) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("Content", content);
            firebaseAnalytics.logEvent("UserEvent", bundle);
        }
    }

    /**
     * In portrait the width becomes the shorter display side and the height the longer one; in
     * landscape the raw width and height are kept. When removeStatusBar is false, the status bar
     * height is subtracted from the height. Example: portrait 1080x2340 with a 63 px status bar
     * and false gives 1080x2277.
     */
    public static Rect getDisplayRect(Context context, boolean removeStatusBar) {
        int displayWidth = DensityUtils.getDisplayMetrics(context.getApplicationContext()).widthPixels;
        int displayHeight = DensityUtils.getScreenHeight(context);
        Logger2.debug("UIUtils", StringUtils.concat("[displayWidth, displayHeight]=[", displayWidth, ", ", displayHeight, "]"));
        int minValue = Math.min(displayWidth, displayHeight);
        int aspectHeight = Math.max(displayWidth, displayHeight) - (removeStatusBar ? 0 : getStatusBarHeight(context));
        if (DensityUtils.isLandscape(context)) {
            aspectHeight = displayHeight - (removeStatusBar ? 0 : getStatusBarHeight(context));
        } else {
            displayWidth = minValue;
        }
        Logger2.debug("UIUtils", StringUtils.concat("[aspectWidth, aspectHeight]=[", displayWidth, ", ", aspectHeight, "]"));

        return new Rect(0, 0, displayWidth, aspectHeight);
    }

    /**
     * keys and values are parallel arrays read by index, and values other than String, Long or
     * Integer are skipped. If values is shorter than keys, the index exception is printed and the
     * keys packed so far are still sent. With either array null, the event goes out with an empty
     * bundle.
     */
    private static void logFirebaseEvent(Context context, String event, String[] keys, Object[] values) {
        if (context == null) {
            return;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        if (keys != null && values != null) {
            try {
                for (int i = 0; i < keys.length; i++) {
                    if (values[i] instanceof String) {
                        bundle.putString(keys[i], (String) values[i]);
                    } else if (values[i] instanceof Long) {
                        bundle.putLong(keys[i], (long) values[i]);
                    } else if (values[i] instanceof Integer) {
                        bundle.putInt(keys[i], (int) values[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        firebaseAnalytics.logEvent(event, bundle);
    }

    public static void setVisibilityIfChanged(View v, int visibility) {
        // Reads the visibility first, so setVisibility is called only when the value actually
        // changes.
        if (v != null && v.getVisibility() != visibility)
            v.setVisibility(visibility);
    }

    public static void setVisibleOrGone(View v, boolean visible) {
        if (v == null)
            return;

        // Hiding uses GONE, so the view also gives up its layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    public static void startAnimationSafely(View v, Animation anim) {
        if (v == null || anim == null)
            return;
        v.startAnimation(anim);
    }

    public static void selectChild(ViewGroup viewGroup, View selectedChild) {
        if (viewGroup == null)
            return;
        // indexOfChild returns -1 for a null selectedChild or one that is not a direct child, and
        // then every child is deselected.
        int index = viewGroup.indexOfChild(selectedChild);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            viewGroup.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Only ImageView children are tinted: the one at the selected index gets selectColor and the
     * rest get UnselectColor. A missing selectedChild leaves them all with the unselected color.
     */
    public static void applyColorFilterToSelected(ViewGroup viewGroup, View selectedChild, int selectColor, int UnselectColor) {
        if (viewGroup == null)
            return;
        int index = viewGroup.indexOfChild(selectedChild);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = viewGroup.getChildAt(i);
            boolean selected = i == index;
            if (v instanceof ImageView)
                ((ImageView) v).setColorFilter(selected ? selectColor : UnselectColor);
        }
    }

    public static String getStringById(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static void logUserFlow(Context context, EntryPoint point) {
        if (context == null) {
            return;
        }
        // UserFlowState holds the highest EntryPoint ordinal already sent and defaults to -1.
        // Example: with 2 stored, ordinal 3 is sent and stored, and a later ordinal 1 is skipped.
        int lastFlowState = Preferences.getPreferences(context).getInt("UserFlowState", -1);
        if (lastFlowState < point.ordinal()) {
            String event = point.name();
            // The NewUser: prefix is added only on the first app open of a user that AppUtils
            // reports as new.
            if (Preferences.getOpenTime(context) == 1 && AppUtils.isNewUser(context)) {
                event = new StringBuilder("NewUser:").append(point.name()).toString();
            }
            Logger2.debug("FbAnalyticsUtils", "UserFlow/" + event);
            if (!TextUtils.isEmpty(point.name())) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("Content", event);
                firebaseAnalytics.logEvent("UserFlow", bundle);
                // The state is stored only after logEvent is called, so a stage that was skipped
                // is never recorded.
                StringUtils.putInt(context, "UserFlowState", point.ordinal());
            }
        }
    }

    public static Rect fitRectToRatio(Rect srcSize, float dstRatio, int marginBottom) {
        // Works on a copy, so the caller's rect keeps its bottom edge.
        srcSize = new Rect(srcSize);
        srcSize.bottom -= marginBottom;
        Logger2.debug("UIUtils", "baseSize=" + srcSize + ", dst ratio=" + dstRatio);
        Rect displaySize = new Rect();

        float srcRatio = (float) srcSize.width() / srcSize.height();
        int width = srcSize.width();
        int height = srcSize.height();
        // Returns the largest origin-anchored rect with width/height equal to dstRatio. Example:
        // 1080x1920 minus a margin of 120 gives 1080x1800, a ratio of 0.6; a dstRatio of 1.0 gives
        // 1080x1080, and 0.5 gives 900x1800.
        if (dstRatio > srcRatio) {
            height = (int) (srcSize.width() / dstRatio);
        } else {
            width = (int) (srcSize.height() * dstRatio);
        }
        displaySize.set(0, 0, width, height);
        Logger2.debug("UIUtils", "really displaySize-[width, height]=[" + displaySize.width() + ", " + displaySize.height() + "]current ratio=" + (float) width / height);
        return displaySize;
    }

    public static void applyAvenirTypeface(Context context, TextView tv) {
        if (context == null || tv == null) {
            return;
        }

        Typeface typeface = getAvenirTypeface(context);
        // The text view keeps its current typeface when the cache returns none.
        if (typeface == null) {
            return;
        }

        tv.setTypeface(typeface);
    }

    public static Typeface getAvenirTypeface(Context context) {
        return TypefaceCache.getTypeface(context, "Avenir Heavy.otf");
    }

    public static void setTextIfNotEmpty(TextView textView, String text) {
        // Null or empty text leaves the existing text in place.
        if (textView == null || TextUtils.isEmpty(text)) {
            return;
        }

        textView.setText(text);
    }

    public static void setTextResId(TextView textView, int resId) {
        // A resId of 0 is treated as no resource, and the text is left unchanged.
        if (textView == null || resId == 0) {
            return;
        }
        textView.setText(resId);
    }

    public static String toUpperCaseLocale(String sourse, Context context) {
        String result = sourse;
        // Returns sourse unchanged when it or context is null.
        if (sourse != null && context != null) {
            Locale locale = context.getResources().getConfiguration().locale;
            result = sourse.toUpperCase(locale);
        }

        return result;
    }

    public static void capitalizeText(TextView textView, Context context) {
        if (textView == null || context == null) {
            return;
        }

        if (textView.getText() == null) {
            return;
        }

        String text = textView.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // Upper-cases the first character and lower-cases the rest in the default locale, so
            // "hELLO world" becomes "Hello world"; if the substring step throws, the original text
            // is set back.
            text = text.substring(0, 1).toUpperCase() +
                    text.substring(1, text.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(text);
    }

    public static String capitalizeWords(String sourse) {
        String text = sourse;
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        try {
            // Each space-separated word is title-cased, so "gLITCH photo" becomes "Glitch Photo",
            // then rejoined with single spaces. An empty word, as from a double space, makes
            // substring throw, and the input is returned unchanged.
            if (!text.contains(" ")) {
                text = text.substring(0, 1).toUpperCase() +
                        text.substring(1, text.length()).toLowerCase();
            } else {
                String[] words = text.split(" ");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < words.length; i++) {
                    final String word = words[i];
                    sb.append(word.substring(0, 1).toUpperCase());
                    sb.append(word.substring(1, word.length()).toLowerCase());
                    if (i != words.length - 1) {
                        sb.append(" ");
                    }
                }
                text = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static int[] measureView(View v) {
        int[] ret = new int[2];
        if (null == v) {
            return ret;
        }
        // Measures with UNSPECIFIED in both directions, giving the view's own preferred size
        // whatever its parent allows; a null view yields [0, 0].
        v.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        ret[0] = v.getMeasuredWidth();
        ret[1] = v.getMeasuredHeight();
        return ret;
    }

    public static void updateAlignmentSelection(ViewGroup v, Layout.Alignment align) {
        final int SELECT_CLOR = Color.parseColor("#FFFFFF");
        final int UNSELECT_COLOR = Color.parseColor("#7A7A7A");
        // A null alignment matches no child, so every icon gets the unselected grey.
        if (align == null) {
            ViewHelper.applyColorFilterToSelected(v, null, SELECT_CLOR, UNSELECT_COLOR);
            return;
        }
        // Maps each alignment to one child icon: el for center, ek for normal and em for opposite.
        switch (align) {
            case ALIGN_CENTER:
                ViewHelper.applyColorFilterToSelected(v, v.findViewById(R.id.el), SELECT_CLOR, UNSELECT_COLOR);
                break;
            case ALIGN_NORMAL:
                ViewHelper.applyColorFilterToSelected(v, v.findViewById(R.id.ek), SELECT_CLOR, UNSELECT_COLOR);
                break;
            case ALIGN_OPPOSITE:
                ViewHelper.applyColorFilterToSelected(v, v.findViewById(R.id.em), SELECT_CLOR, UNSELECT_COLOR);
                break;
        }
    }

    public static void updateTabSelection(ViewGroup v, int pos) {
        final int TAB_SELECT_CLOR = Color.parseColor("#F3F3F3");
        final int TAB_NORMAL = Color.parseColor("#7A7A7A");
        // Positions 1 to 4 highlight wu, wv, wr or wt; any other pos leaves every filter as it
        // was, since there is no default case.
        switch (pos) {
            case 1:
                ViewHelper.applyColorFilterToSelected(v, v.findViewById(R.id.wu), TAB_SELECT_CLOR, TAB_NORMAL);
                break;
            case 2:
                ViewHelper.applyColorFilterToSelected(v, v.findViewById(R.id.wv), TAB_SELECT_CLOR, TAB_NORMAL);
                break;
            case 3:
                ViewHelper.applyColorFilterToSelected(v, v.findViewById(R.id.wr), TAB_SELECT_CLOR, TAB_NORMAL);
                break;
            case 4:
                ViewHelper.applyColorFilterToSelected(v, v.findViewById(R.id.wt), TAB_SELECT_CLOR, TAB_NORMAL);
                break;
        }

        // Afterwards wu always loses its color filter, so its selected state shows through the
        // image: z5 when pos is 1, yz otherwise.
        ImageView iv = v.findViewById(R.id.wu);
        iv.clearColorFilter();
        if (pos == 1) {
            iv.setImageResource(R.drawable.z5);
        } else {
            iv.setImageResource(R.drawable.yz);
        }
    }
}
