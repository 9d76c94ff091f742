/*
 * Tracks the checked state of one picker cell and shows it through two views. An extra itemView is
 * visible only while checked, and a label switches its background and text with the state. A
 * SelectionListener is told about each state change made without force.
 */
package com.torsavia.glitchvideo.picker;

import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

class PickerItemHolder implements Checkable {

    public interface SelectionListener {
        void onItemToggled(PickerItemHolder view, boolean toggled);
    }

    private final View itemView;
    private final TextView label;

    private boolean checked;
    private String text;
    private SelectionListener listener;
    private Object tag;

    PickerItemHolder(TextView label, View itemView) {
        this.itemView = itemView;
        this.label = label;
    }

    void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        updateChecked(checked, false);
    }

    @Override
    public void toggle() {
        updateChecked(!this.checked, false);
    }

    void setText(String text) {
        // The text is stored even while the cell is unchecked, so a later check displays it;
        // unchecked cells show no text.
        this.text = text;
        if (this.checked) {
            this.label.setText(text);
        }
    }

    /**
     * No-op when the state is unchanged. force suppresses the listener call.
     */
    public void updateChecked(boolean value, boolean force) {
        if (value != this.checked) {
            this.checked = value;
            if (value) {
                this.itemView.setVisibility(View.VISIBLE);
                this.label.setBackgroundResource(R.drawable.bm);
                this.label.setText(this.text);
            } else {
                this.itemView.setVisibility(View.GONE);
                this.label.setBackgroundResource(R.drawable.bl);
                this.label.setText(null);
            }

            // The views are updated whatever force is. setChecked and toggle both pass false, so
            // they always notify on a real change.
            if (!force && this.listener != null) {
                this.listener.onItemToggled(this, value);
            }
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setVisibility(int visibility) {
        this.label.setVisibility(visibility);
        // The label follows the requested visibility, but itemView is shown only if the cell is
        // also checked. For example, VISIBLE on an unchecked cell gives a visible label and a GONE
        // itemView.
        if (visibility == View.VISIBLE && !this.checked) {
            visibility = View.GONE;
        }
        this.itemView.setVisibility(visibility);
    }
}
