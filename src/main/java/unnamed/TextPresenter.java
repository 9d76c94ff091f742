/*
 * Keeps one EditText and a text item on the canvas in step. startTextInput or selectTextItem point
 * editingItem at an item, afterTextChanged copies every change into it, and applyEdit, cancelEdit,
 * applyText or destroy end the session. newItem and textBeforeEdit, captured at the start, decide
 * whether ending removes the item or gives its text back. Each step finishes with refresh, which
 * asks the view to redraw the canvas.
 */
package unnamed;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

/**
 * Typing into a text item: the edit field's text goes into the item as it changes. Starting to
 * type with no text item selected puts a new one, with the placeholder text, on the canvas.
 */
public class TextPresenter extends BaseImagePresenter<GraphicsItemCallback> implements TextWatcher {
    private final EditText editText;
    /**
     * The item being typed into, null while no typing goes on.
     */
    private TextItem editingItem;
    /**
     * The item's text when editing began; for a new item this is the placeholder, so cancelling
     * restores that.
     */
    private String textBeforeEdit;
    /**
     * True when startTextInput created the item, which makes it removable while it still holds
     * only the placeholder.
     */
    private boolean newItem;

    public TextPresenter(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    @Override
    public String getTag() {
        return "TextPresenter";
    }

    public void startTextInput(boolean showKeyboard) {
        TextItem item = ItemUtils.getSelectedTextItem();
        newItem = item == null;
        if (newItem) {
            // A new item is sized to the canvas and given the placeholder text and stored
            // settings, then added and selected before the editor is told of it.
            item = new TextItem();
            Rect canvas = view.getCanvasRect();
            item.setWidth(canvas.width());
            item.setHeight(canvas.height());
            item.setText(TextItem.getSpacedText(context));
            item.restoreFromPreferences();
            ItemHolder.getInstance().addItem(item);
            ItemUtils.selectItemInHolder(item);
            view.showTextEditor(item);
        }
        beginEdit(item);
        if (showKeyboard) {
            KeyboardUtils.showKeyboard(editText);
        }
        refresh();
    }

    private void beginEdit(TextItem item) {
        // Cleared first because setText below fires afterTextChanged; with the guard there, the
        // field's new content is not written back into the previous item.
        editingItem = null;
        textBeforeEdit = item.getText();
        // The placeholder is not put into the field, so typing starts from an empty one.
        editText.setText(ItemUtils.isTextChanged(context, item) ? item.getText() : "");
        editText.setSelection(editText.length());
        editingItem = item;
        // Apply starts disabled when the field is empty, as it is for a fresh item.
        view.setApplyEnabled(editText.length() > 0);
    }

    /**
     * Another text item was tapped while the editor is open: typing goes on in that one.
     */
    public void selectTextItem(TextItem item) {
        if (editingItem == null || editingItem == item) {
            return;
        }
        // The previous item, if new and still untyped, is removed before switching; the tapped
        // item already existed, hence newItem is false.
        dropEmptyNewItem();
        newItem = false;
        beginEdit(item);
        refresh();
    }

    /**
     * Typing ends. True when a text item with typed text stays selected for the panels; a new
     * item still without text is taken off the canvas instead.
     */
    public boolean applyEdit() {
        KeyboardUtils.hideKeyboard(editText);
        dropEmptyNewItem();
        editingItem = null;
        refresh();
        // Reads the selection, not editingItem, which was just cleared.
        return ItemUtils.isTextChanged(context, ItemUtils.getSelectedTextItem());
    }

    /**
     * Typing is given up: the item gets its text back, and a new item goes in the default entry
     * mode.
     */
    public void cancelEdit() {
        KeyboardUtils.hideKeyboard(editText);
        TextItem item = editingItem;
        editingItem = null;
        if (item != null) {
            // Outside the default entry mode a new item is kept and gets its placeholder text
            // back.
            if (newItem && view.isDefaultEntryMode()) {
                removeTextItem(item);
            } else {
                setItemText(item, textBeforeEdit);
            }
        }
        refresh();
    }

    /**
     * The text is done: an item that never got any text is not kept.
     */
    public void applyText() {
        TextItem item = ItemUtils.getSelectedTextItem();
        // A null selection leaves the canvas as it is; an item still holding only the placeholder
        // is removed.
        if (item != null && !ItemUtils.isTextChanged(context, item)) {
            removeTextItem(item);
        }
        refresh();
    }

    private void dropEmptyNewItem() {
        if (editingItem != null && newItem && !ItemUtils.isTextChanged(context, editingItem)) {
            removeTextItem(editingItem);
        }
    }

    /**
     * The editor was told of the item when it was added, so it is told of its removal too.
     */
    private void removeTextItem(TextItem item) {
        ItemUtils.removeItem(item);
        view.onTextItemRemoved(item);
    }

    public boolean isItemSelected() {
        return ItemUtils.getSelectedTextItem() != null;
    }

    public void resume() {
        if (editingItem != null) {
            view.setApplyEnabled(editText.length() > 0);
        }
        refresh();
    }

    /**
     * Redraws the items on the canvas.
     */
    public void refresh() {
        view.setEditLayoutProgress(1);
    }

    public void destroy() {
        // Unregisters first so no later change to the field reaches an item.
        editText.removeTextChangedListener(this);
        dropEmptyNewItem();
        editingItem = null;
    }

    private void setItemText(TextItem item, String text) {
        item.setText(text);
        item.updateLayouts(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Null outside a session and during beginEdit's setText, so those changes are ignored.
        if (editingItem == null) {
            return;
        }
        // An emptied field shows the placeholder again.
        setItemText(editingItem, s.length() > 0 ? s.toString() : TextItem.getSpacedText(context));
        view.setApplyEnabled(s.length() > 0);
        refresh();
    }
}
