package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalralin.collagemaker.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.fragment.imagefragment.TextFontPanel;
import com.jalralin.collagemaker.fragment.imagefragment.TextFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store detail screen for one font item. A press on its use button applies the font to whichever
 * text editor fragment is visible. It also rebuilds its store item from JSON saved in a bundle.
 */
public class StoreFontDetailFragment extends StoreItemFragment {

    @Override
    String getFromSource() {
        return "StoreFontDetailFragment";
    }

    @Override
    void onSubscribeClicked() {
        ViewHelper.logSelectContent(this.getActivity(), "Click_Use", "FontDetail");
        androidx.core.app.c.d((AppCompatActivity) this.getActivity(), StoreFontDetailFragment.class);
        androidx.core.app.c.d((AppCompatActivity) this.getActivity(), ShopFontFragment.class);
        TextFragment textFragment = (TextFragment) androidx.core.app.c.a((AppCompatActivity) this.getActivity(), TextFragment.class);
        // The text editor takes priority. If it is present and isVisible() holds, the font goes to its
        // panel and the image text fragment is never consulted.
        if (textFragment != null && textFragment.isVisible()) {
            // The text editor is open: apply the font in its font panel
            Fragment panelFragment = textFragment.getChildFragmentManager().findFragmentByTag(TextFontPanel.class.getName());
            TextFontPanel fontPanel = (TextFontPanel) panelFragment;
            // The panel may not be attached under that tag. In that case nothing is applied, and
            // the method still returns without trying the image text fragment.
            if (fontPanel != null) {
                // storeBean is cast to FontItem here, so any other item type would throw
                // ClassCastException.
                fontPanel.selectFontFromNetwork(androidx.core.app.c.a((FontItem) this.storeBean));
            }
            return;
        }

        ImageTextFragment imageTextFragment = (ImageTextFragment) androidx.core.app.c.a((AppCompatActivity) this.getActivity(),
                ImageTextFragment.class);
        // This is the fallback. It opens the item by name only if that fragment is visible. When
        // neither fragment is visible, the click only logs the event and makes the earlier c
        // calls.
        if (imageTextFragment != null && imageTextFragment.isVisible()) {
            imageTextFragment.openTextStoreItem(this.storeBean.name);
        }
    }

    @Override
    void restoreState(Bundle bundle) {
        try {
            // Restores only while no item is set, so saved state never overwrites a storeBean that
            // is already present.
            if (bundle != null && this.storeBean == null) {
                String json = bundle.getString("mStoreBean");
                // A missing or empty string leaves storeBean null.
                if (!TextUtils.isEmpty(json)) {
                    Logger.log("StoreFontDetailFragment", "restore storeFontBean from bundle");
                    this.storeBean = FontItem.fromJson(new JSONObject(json));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("StoreFontDetailFragment", "restore storeFontBean occur exception");
        }
    }
}
