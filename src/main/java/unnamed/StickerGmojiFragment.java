/*
 * Sticker tab that keeps only the cloud store entries that are FrameConfig with position 2, and
 * refreshes its presenter when a sticker_gmoji preference or the SubscribePro key changes.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerGmojiFragment extends BaseStickerFragment {

    @Override
    List<FrameConfig> loadStickers() {
        List<BaseMusicInfo> stickers = CloudStoreManager.getInstance().getStickerList();
        List<FrameConfig> gmojiList = new ArrayList<>();
        for (BaseMusicInfo bean : stickers) {
            // Entries of other types are skipped, and the order of the store list is kept.
            if (bean instanceof FrameConfig && ((FrameConfig) bean).position == 2) {
                gmojiList.add((FrameConfig) bean);
            }
        }
        return gmojiList;
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences,
            String key) {
        // The null check guards startsWith; TextUtils.equals already accepts a null key.
        if ((key != null && key.startsWith("sticker_gmoji")) || TextUtils.equals(key, "SubscribePro")) {
            if (presenter != null) {
                presenter.refresh();
            }
        }
    }

    @Override
    String getFragmentTag() {
        return "StickerGmojiFragment";
    }
}
