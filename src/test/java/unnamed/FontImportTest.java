/*
 * Follows a font import across three screens: the editor with a text item and its font panel, the
 * file selector that the font store fragment opens for a result, and the editor again. A bundled
 * font is copied to external storage first. The test captures the intent the store fragment starts
 * and launches that intent as its own activity. It taps through the folder list and hands the
 * selector's result back to the editor by hand, because separately built Robolectric activities do
 * not pass results to each other. The imported copy, the panel's selected entry and the text item
 * must all name the same path.
 */
package unnamed;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.openEditor;
import static com.jalralin.collagemaker.activity.EditorTestHost.openTextEditor;
import static com.jalralin.collagemaker.activity.EditorTestHost.picture;
import static com.jalralin.collagemaker.activity.EditorTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.c;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.activity.EditorTestHost;
import com.jalralin.collagemaker.activity.FileSelectorActivity;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.fragment.commonfragment.FileExplorerFragment;
import com.jalralin.collagemaker.fragment.commonfragment.ImportFontFragment;
import com.jalralin.collagemaker.fragment.imagefragment.TextFontPanel;
import com.jalralin.collagemaker.fragment.imagefragment.TextFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import store.LocalStore;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Job 15: from the font store page, a font file is picked in a folder of the device
 * (FileSelectorActivity, FileExplorerFragment), and it joins the font list of the text editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "store")
public class FontImportTest {

    /**
     * The rule supplies the editor host and the temporary files, such as the photo.
     */
    @Rule
    public final EditorTestHost host = new EditorTestHost();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started before the editor opens, so store code reads the local server's address.
        LocalStore.start(context);
    }

    @Test
    public void aFontFileFromAFolderJoinsTheFontList() throws Exception {
        // Sandbox external storage; the mkdirs result is ignored, and the copy below fails if the
        // folder is missing.
        File fontsDir = new File(Environment.getExternalStorageDirectory(), "MyFonts");
        fontsDir.mkdirs();
        File fontFile = new File(fontsDir, "Imported.ttf");
        // A real font from the assets is copied, so the file can load as a typeface;
        // REPLACE_EXISTING tolerates a leftover file.
        try (InputStream font = context.getAssets().open("Roboto-Regular.ttf")) {
            Files.copy(font, fontFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        // A text is on the photo, with the font panel open.
        ImageEditActivity editor = openEditor(picture(host.newFile("photo.jpg"), 300, 200, Color.DKGRAY)).get();
        TextFragment text = openTextEditor(editor);
        // The item is captured now, because the last assertion checks that this same object
        // received the font.
        TextItem item = ItemUtils.getSelectedTextItem();
        ((EditText) editor.findViewById(R.id.wz)).setText("Imported");
        idle();
        editor.findViewById(R.id.x2).performClick();
        idle();

        // The font store page's import entry asks for a font file.
        FontSelectFragment store = new FontSelectFragment();
        c.a(editor, store, FontSelectFragment.class, R.id.kr, true, false);
        idle();
        // importFonts starts an activity for a result, which the shadow records rather than
        // launching.
        store.importFonts();
        // The recorded request's intent is reused twice: to launch the selector and to match the
        // result delivered back.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(FileSelectorActivity.class.getName(), request.intent.getComponent().getClassName());

        // No font is known to the media store, so the folder browser opens; it goes into the folder
        // and the font file is tapped.
        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, request.intent)
                .setup().get();
        // Fragment transactions commit after posted work runs, so waitFor polls until the fragment
        // is attached.
        waitFor(() -> c.a(selector, ImportFontFragment.class) != null);
        ImportFontFragment importer = (ImportFontFragment) c.a(selector, ImportFontFragment.class);
        // The explorer is a child of the importer, found by its class-name tag.
        waitFor(() -> importer.getChildFragmentManager()
                .findFragmentByTag(FileExplorerFragment.class.getName()) != null);
        FileExplorerFragment explorer = (FileExplorerFragment) importer.getChildFragmentManager()
                .findFragmentByTag(FileExplorerFragment.class.getName());
        waitFor(() -> explorer.getView() != null);
        // Rows are read only once the explorer's view exists.
        RecyclerView files = explorer.getView().findViewById(R.id.rk);
        // Order matters: the file's row appears only after the folder has been opened.
        clickRowNamed(files, "MyFonts");
        clickRowNamed(files, "Imported.ttf");

        // Tapping the file finished the selector with RESULT_OK and the picked file's absolute
        // path under FONT_PATH.
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(fontFile.getAbsolutePath(), result.getStringExtra("FONT_PATH"));

        // Back in the editor the file is imported, listed and put on the text.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        // Lets the editor's result handling run before anything is checked.
        idle();
        // The picked file is copied under its own name into the font folder for Custom, and the
        // list and the item refer to that copy, not to the original.
        String imported = new File(StoragePaths.getFontPath("Custom"), "Imported.ttf").getAbsolutePath();
        assertTrue(new File(imported).isFile());
        TextFontPanel fonts = (TextFontPanel) text.getChildFragmentManager()
                .findFragmentByTag(TextFontPanel.class.getName());
        FontAdapter adapter = (FontAdapter) ((RecyclerView) fonts.getView().findViewById(R.id.kh)).getAdapter();
        // The entry at the adapter's selected position; the message below covers a null entry.
        FontInfo selected = adapter.getFontInfo(adapter.getSelectedPosition());
        assertNotNull("the imported font is in the list, selected", selected);
        assertEquals(imported, selected.fontName);
        assertEquals(imported, item.getFontName());
    }

    /**
     * Waits for the row of this file or folder name and taps it.
     */
    private static void clickRowNamed(RecyclerView list, String name) {
        // A one-element array, so the lambda can hand out the holder it finds.
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        // Only laid-out children are searched, so a row outside the visible list never matches and
        // waitFor keeps retrying.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.p6);
                // contentEquals compares the title's CharSequence exactly, including case.
                if (title != null && name.contentEquals(title.getText())) {
                    found[0] = list.getChildViewHolder(list.getChildAt(i));
                    return true;
                }
            }
            return false;
        });
        // The idle after the tap lets the list reload when a folder is opened.
        found[0].itemView.performClick();
        idle();
    }
}
