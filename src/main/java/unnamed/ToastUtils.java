/*
 * Shows short messages through one Toast that is built once from the application context and then
 * shown again with new text, so messages replace each other instead of queueing. showToast is the
 * exception and builds a fresh toast every time. showToastOnUiThread moves the call onto an
 * activity's main thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.widget.ToastCompat;

public class ToastUtils {

    /**
     * Shared by every show call; lastMessage and the two times belong to it.
     */
    private static Toast toast;
    private static String lastMessage;
    private static long lastShowMs;
    private static long nowMs;

    public static void show(String msg) {
        // If the application context is null and no toast exists yet, nothing is shown.
        show(CollageMakerApplication.getContext(), msg);
    }

    public static void show(int msgId) {
        Context context = CollageMakerApplication.getContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // getString throws Resources.NotFoundException for an unknown id.
                show(context, resources.getString(msgId));
            }
        }
    }

    private static void show(Context context, String curMessage) {
        // Only one Toast is ever created, using the application context. Later calls reuse it by
        // changing its text.
        if (toast == null) {
            if (context != null) {
                try {
                    toast = ToastCompat.makeText(context.getApplicationContext(), curMessage, Toast.LENGTH_SHORT);
                    toast.show();
                    lastShowMs = System.currentTimeMillis();
                } catch (Exception e) {
                    // If creation throws, toast stays null and the next call tries to create it
                    // again.
                    e.printStackTrace();
                }
            }
        } else {
            nowMs = System.currentTimeMillis();
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(curMessage, lastMessage)) {
                // The same text is shown again only when the clock has moved on since the last
                // show.
                if (nowMs - lastShowMs > 0) {
                    toast.show();
                }
            } else {
                // A new text is remembered, so repeating it takes the same-text path.
                lastMessage = curMessage;
                toast.setText(lastMessage);
                toast.show();
            }
        }
        lastShowMs = nowMs;
    }

    public static String getStringById(int id) {
        return CollageMakerApplication.getContext().getString(id);
    }

    /**
     * A toast of its own, for the given duration.
     */
    public static void showToast(String msg, int duration) {
        Context context = CollageMakerApplication.getContext();
        if (context != null) {
            // Not the shared toast: these can pile up and never change its text.
            ToastCompat.makeText(context.getApplicationContext(), msg, duration).show();
        }
    }

    public static void showToastOnUiThread(Activity activity, String msg) {
        // Toast has to be used on a thread with a Looper, which runOnUiThread provides.
        activity.runOnUiThread(() -> show(msg));
    }
}
