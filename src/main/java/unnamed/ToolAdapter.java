/*
 * Binds a list of ToolItem entries to tool_item rows, each showing the item's icon and title
 * string, and marks the row at selectedPosition as selected.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The adjust strip: one row per tool, the chosen one marked.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolHolder> {
    private final Context context;
    private List<ToolItem> items = new ArrayList<>();
    /**
     * -1 matches no row, so nothing is marked until a position is set.
     */
    private int selectedPosition = -1;

    public ToolAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ToolItem> items) {
        // Keeps the caller's list as it is; later changes to it show only after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind clears the mark on the old row as well as setting it on the new one.
        notifyDataSetChanged();
    }

    @Override
    public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolHolder(StringUtils.inflate(parent, R.layout.tool_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ToolHolder holder, int position) {
        ToolItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        // getTitle is a string resource id.
        holder.title.setText(context.getString(item.getTitle()));
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ToolHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ToolHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }
}
