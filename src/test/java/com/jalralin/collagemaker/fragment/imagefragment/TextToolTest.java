/*
 * Drives the real editor's text tool under Robolectric. Opening the tool must add a selected
 * TextItem to ItemHolder, and typing into the field must reach the item and draw it. The font,
 * colour and layout panels, found as child fragments of TextFragment under class-name tags, must
 * then change that same item. One test skips the UI and round-trips a TextItem through a Parcel to
 * check that its settings survive. UI tests start from a 300×200 dark grey picture.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.openTextEditor;
import static com.jalralin.collagemaker.activity.EditorTestHost.picture;
import static com.jalralin.collagemaker.activity.EditorTestHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.core.app.c;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.activity.EditorTestHost;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItemParcelable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import unnamed.FontAdapter;
import unnamed.GradientPresets;
import unnamed.StoragePaths;
import unnamed.TextColorPresenter;
import unnamed.TextColorView;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Job 14 through the real editor: the text tool puts a text on the photo, the typed text goes
 * into it, and the font, colour and layout panels change it. Also the text's save and restore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {

    /**
     * Being a JUnit rule, it runs around every test and supplies the picture files through
     * newFile.
     */
    @Rule
    public final EditorTestHost host = new EditorTestHost();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void typedTextShowsOnThePhoto() throws Exception {
        ImageEditActivity editor = openEditor();
        TextFragment text = openTextEditor(editor);

        // openTextEditor must already have added and selected a new item before anything is typed.
        TextItem item = ItemUtils.getSelectedTextItem();
        assertNotNull("the text tool puts a text item on the canvas", item);
        assertTrue(ItemHolder.getInstance().items.contains(item));

        EditText field = editor.findViewById(R.id.wz);
        field.setText("Hello");
        // Lets any posted updates run before the item's text is read.
        idle();
        assertEquals("Hello", item.getText());

        // The typed letters are drawn in the text's colour (white) on the photo.
        android.graphics.Rect canvas = PhotoGridManager.getCanvasRect();
        // Drawn on black so countLight can spot text pixels by a red channel over 200: white text
        // has red 255 and black has 0.
        Bitmap drawn = Bitmap.createBitmap(canvas.width(), canvas.height(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLACK);
        item.drawInto(drawn);
        assertTrue("the text is drawn", countLight(drawn) > 20);

        // Confirming the text keeps it and opens the font panel.
        editor.findViewById(R.id.x2).performClick();
        idle();
        assertSame(item, ItemUtils.getSelectedTextItem());
        assertNotNull(fontPanel(text));
    }

    @Test
    public void emptyTextIsNotKept() throws Exception {
        ImageEditActivity editor = openEditor();
        openTextEditor(editor);
        TextItem item = ItemUtils.getSelectedTextItem();

        // A click here with the field still empty must drop the new item from the holder and close
        // TextFragment.
        editor.findViewById(R.id.wq).performClick();
        idle();

        assertTrue(!ItemHolder.getInstance().items.contains(item));
        assertNull(c.a(editor, TextFragment.class));
    }

    @Test
    public void fontColourAndSpacingChangeTheText() throws Exception {
        // A font imported earlier is in the font list.
        File imported = new File(StoragePaths.getFontPath("Custom"), "TestFont.ttf");
        imported.getParentFile().mkdirs();
        try (InputStream font = context.getAssets().open("Roboto-Regular.ttf")) {
            Files.copy(font, imported.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        ImageEditActivity editor = openEditor();
        TextFragment text = openTextEditor(editor);
        TextItem item = ItemUtils.getSelectedTextItem();
        ((EditText) editor.findViewById(R.id.wz)).setText("Glitch");
        idle();
        editor.findViewById(R.id.x2).performClick();
        idle();

        // Font: a tap on the imported font's row.
        TextFontPanel fonts = fontPanel(text);
        RecyclerView fontList = fonts.getView().findViewById(R.id.kh);
        FontAdapter fontAdapter = (FontAdapter) fontList.getAdapter();
        // Rows are matched by the absolute path stored as fontName. row stays -1 if nothing
        // matches, which the assert catches; if the path repeats, the last match wins.
        int row = -1;
        for (int i = 0; i < fontAdapter.getItemCount(); i++) {
            if (imported.getAbsolutePath().equals(fontAdapter.getFontInfo(i).fontName)) {
                row = i;
            }
        }
        assertTrue("the imported font is listed", row >= 0);
        tapRow(fontList, row);
        assertEquals(imported.getAbsolutePath(), item.getFontName());

        // Colour: the text tab, then the second colour of the palette.
        float widthBefore = item.getBoundsRect().width();
        editor.findViewById(R.id.fc).performClick();
        idle();
        TextColorPanel colours = (TextColorPanel) text.getChildFragmentManager()
                .findFragmentByTag(TextColorPanel.class.getName());
        assertNotNull(colours);
        // In the text tab, row 2 gives palette index 1, so one row comes before the palette there.
        tapRow(colours.getView().findViewById(R.id.ht), 2);
        assertEquals(AppConfig.colorPalette[1].intValue(), item.getTextColor());
        // Border tab: the palette starts after the header and footer, so row 2 is its first colour.
        // Waiting past the double-tap timeout keeps the list from taking the two taps as one double tap.
        colours.getView().findViewById(R.id.yh).performClick();
        idle(400);
        tapRow(colours.getView().findViewById(R.id.ht), 2);
        assertEquals(AppConfig.colorPalette[0].intValue(), item.getBgTextColor());

        // Layout: the letter spacing slider.
        editor.findViewById(R.id.fb).performClick();
        idle();
        TextAdjustPanel layout = (TextAdjustPanel) text.getChildFragmentManager()
                .findFragmentByTag(TextAdjustPanel.class.getName());
        assertNotNull(layout);
        SeekBar spacing = layout.getView().findViewById(R.id.h5);
        // Plain setProgress is enough here, unlike the editor slider helper. The assert shows this
        // panel reacts to changes not marked as from the user.
        spacing.setProgress(60);
        idle();
        assertEquals(60, item.getLetterSpacingProgress());
        assertTrue("wider letter spacing widens the text", item.getBoundsRect().width() > widthBefore);
    }

    @Test
    public void textSurvivesSaveAndRestore() throws Exception {
        // Builds the item without the editor, giving the canvas and the item the same 600×400 size
        // by hand.
        PhotoGridManager.setCanvasSize(600, 400);
        TextItem item = new TextItem();
        item.setWidth(600);
        item.setHeight(400);
        item.setText("Saved text");
        // Called before the setters so the values set after it are the ones saved, whatever it
        // loads.
        item.restoreFromPreferences();
        // Case type 2 shows the text upper case, as the asserts expect "SAVED TEXT". The typed
        // text is kept, and case type 1 brings back "Saved text" at the end.
        item.setTextCaseType(2);
        item.resetTextColor(Color.YELLOW);
        item.setAlignment(Layout.Alignment.ALIGN_CENTER);
        item.setLetterSpacingProgress(30);
        item.setSpacingMultProgress(100);
        item.setShadowProgress(50);
        item.setStrokeWidthProgress(60);
        ItemHolder.getInstance().addItem(item);
        ItemUtils.selectItemInHolder(item);
        // A label gradient, chosen as the colour panel does.
        TextColorPresenter colours = new TextColorPresenter();
        colours.setView(new TextColorView() {
            @Override
            public void refresh(int flag) {
            }

            @Override
            public void register(Class<?> clazz) {
            }
        });
        colours.applyTextBackground(context, GradientPresets.getPresets().get(2).getId(), 2, 90);

        // The item is written, the parcel is rewound to position 0 and read back through CREATOR,
        // as saved state would be. Without setDataPosition(0) the read would start past the
        // written data.
        Parcel parcel = Parcel.obtain();
        item.toParcelable().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TextItemParcelable saved = TextItemParcelable.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        TextItem restored = TextItem.fromParcelable(context, saved);

        assertEquals("SAVED TEXT", restored.getText());
        assertEquals(2, restored.getTextCaseType());
        assertEquals(Color.YELLOW, restored.getTextColor());
        assertEquals(Layout.Alignment.ALIGN_CENTER, restored.getAlignment());
        assertEquals(30, restored.getLetterSpacingProgress());
        assertEquals(100, restored.getSpacingMultProgress());
        assertEquals(50, restored.getShadowProgress());
        assertEquals(60, restored.getStrokeWidthProgress());
        assertEquals(item.getFontName(), restored.getFontName());
        assertEquals(2, restored.getGradientPosition());
        assertEquals(90f, restored.getLabelGradientRotation(), 0f);
        // Bounds width within 1 pixel checks that the restored item lays out its text the same
        // way.
        assertEquals(item.getBoundsRect().width(), restored.getBoundsRect().width(), 1f);
        // The text as typed comes back too.
        restored.setTextCaseType(1);
        assertEquals("Saved text", restored.getText());
    }

    private static TextFontPanel fontPanel(TextFragment text) {
        // Null when the panel is not added, which callers assert against.
        return (TextFontPanel) text.getChildFragmentManager().findFragmentByTag(TextFontPanel.class.getName());
    }

    /**
     * Samples every second pixel both ways, a quarter of the pixels, and counts those with red
     * over 200. On the black background only the drawn text passes.
     */
    private static int countLight(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (Color.red(bitmap.getPixel(x, y)) > 200) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A finger tap on a row of the list.
     */
    private static void tapRow(RecyclerView list, int position) {
        // Scrolls first because findViewHolderForAdapterPosition gives null for a row that has no
        // view. The row's left and top are relative to the list, which matches events sent to the
        // list.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", holder);
        View row = holder.itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // DOWN and UP share one down time with no move between them, so the list sees a single tap
        // at the row's centre.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        touch(list, down, MotionEvent.ACTION_UP, x, y);
    }

    private ImageEditActivity openEditor() throws Exception {
        // Color.DKGRAY has a red channel of 0x44, far under countLight's 200, so the background
        // never counts as text.
        return EditorTestHost.openEditor(picture(host.newFile("photo.jpg"), 300, 200, Color.DKGRAY)).get();
    }
}
