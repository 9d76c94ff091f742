/*
 * Binds each list item, which is cast to a billing Purchase, by showing its SKU in a TextView of a
 * fixed row layout.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ProductItemAdapter extends ItemAdapter {
    public ProductItemAdapter(Context context) {
        super(R.layout.d3);
    }

    @Override // unnamed.ItemAdapter
    protected void bindItem(ViewHolder2 viewHolder, Object obj) {
        String text = ((com.android.billingclient.api.Purchase) obj).getSku();
        ((TextView) viewHolder.getView(R.id.qx)).setText(text);
    }
}
