/*
 * Both methods take the activity as a parameter instead of holding it. showRatePopup decides from
 * counters in Preferences and leaves the choice of dialog to the view; handleShareClick reads the
 * share target from the tapped holder and builds or hands off the matching intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.appdata.FileProvider;
import com.jalralin.collagemaker.appdata.Preferences;

import java.io.File;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Result screen logic: when to ask for a rating, and where a tapped share target sends the saved
 * file.
 */
public class ResultPresenter extends BasePresenter<ResultView> {

    @Override
    public String getTag() {
        return "ResultPresenter";
    }

    /**
     * Asks from the third save on, at most twice: Give5RateDialog moves the save count back after
     * a first "later" and marks the app rated after a second one.
     */
    public void showRatePopup(boolean showAppDialog, Activity activity) {
        // No prompt is shown for an activity that is finishing, or once the app is marked rated.
        if (activity == null || activity.isFinishing() || Preferences.isRated(context)) {
            return;
        }
        int rateCount = Preferences.getRateCount(context);
        // For example, a saved count of 3 with a rate count of 0 shows the prompt and stores 1;
        // once the rate count reaches 2, it never shows again.
        if (Preferences.getSavedCount(context) < 3 || rateCount >= 2) {
            return;
        }
        // The count is raised before the dialog appears, so every prompt shown uses one of the two
        // tries even if it is dismissed.
        Preferences.getPreferences(context).edit().putInt("getRateCount", rateCount + 1).apply();
        view.showRateDialog(showAppDialog);
    }

    /**
     * saveType 1 shares a video, anything else a photo. "Save" only tells where the file is, since
     * it is saved already; "Other" and "Email" go through the system chooser, the rest to their app.
     */
    public void handleShareClick(Activity activity, RecyclerView.ViewHolder holder, String path, int saveType) {
        // Taps on any other holder type, or with no saved path, do nothing.
        if (!(holder instanceof ShareTargetAdapter.ShareViewHolder) || TextUtils.isEmpty(path)) {
            return;
        }
        ShareItem item = ((ShareTargetAdapter.ShareViewHolder) holder).getItem();
        String mimeType = saveType == 1 ? "video/mp4" : "image/jpeg";
        switch (item.getId()) {
            case 1:
                ToastUtils.show(activity.getString(R.string.result_saved_to, path));
                break;
            case 0:
            case 16:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(mimeType);
                // Lets the receiving app read the content URI without needing its own storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (item.getId() == 16) {
                    // Only mail apps take a mailto: selector.
                    intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
                }
                // The catch covers both building the URI and a missing target app; in either case
                // nothing opens and the trace is printed.
                try {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.a(new File(path)));
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.rc)));
                } catch (IllegalArgumentException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Any other id sends the file straight to the target's package with the same MIME
                // type.
                AppUtils.shareFileToApp(activity, item.getPackageName(), path, mimeType);
                break;
        }
    }
}
