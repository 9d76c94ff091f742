/*
 * Plain holder for one TextView and one AppCompatImageView, filled by its user.
 */
package unnamed;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

class ViewHolder {
    TextView textView;
    AppCompatImageView imageView;
}
