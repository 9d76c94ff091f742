/*
 * Specialises StoreItemFragment for filter packs. It gives its source name, logs the Use click
 * before its two navigation calls, and rebuilds its FilterItem2 from the JSON saved under
 * mStoreBean when it has none.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail page of a filter pack of the store. "Use" closes it and the store, back to the tool.
 */
public class StoreDetailFragment extends StoreItemFragment {

    @Override
    String getFromSource() {
        return "StoreDetailFragment";
    }

    @Override
    void onSubscribeClicked() {
        ViewHelper.logSelectContent(getActivity(), "Click_Use", "StoreDetail");
        androidx.core.app.c.d((AppCompatActivity) getActivity(), StoreDetailFragment.class);
        androidx.core.app.c.d((AppCompatActivity) getActivity(), StoreFragment.class);
    }

    @Override
    void restoreState(Bundle bundle) {
        // A storeBean that is already set wins over the saved one, and a missing bundle leaves it
        // as it is.
        if (bundle == null || storeBean != null) {
            return;
        }
        String json = bundle.getString("mStoreBean");
        if (!TextUtils.isEmpty(json)) {
            try {
                storeBean = FilterItem2.fromJson(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
