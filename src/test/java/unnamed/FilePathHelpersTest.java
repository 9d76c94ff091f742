package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilePathHelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File fileWith(String name, int bytes) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void extensionIsTakenAfterTheLastDotOfTheNameOnly() {
        assertEquals("MID", TextureUtils.getExtension("song.MID"));
        assertEquals("mp4", TextureUtils.getExtension("/a.b/clip.x.mp4"));
        assertNull(TextureUtils.getExtension("/a.b/clip"));
        assertNull(TextureUtils.getExtension("clip"));
    }

    @Test
    public void anEmptyFileIsValidOnlyWhenEmptyIsAllowed() throws Exception {
        String empty = fileWith("empty.mp4", 0).getPath();
        assertFalse(TextureUtils.isValidFile(empty, false));
        assertTrue(TextureUtils.isValidFile(empty, true));
        assertTrue(TextureUtils.isValidFile(fileWith("full.mp4", 10).getPath(), false));
        assertFalse(TextureUtils.isValidFile(tmp.getRoot().getPath(), true));
        assertFalse(TextureUtils.isValidFile(null, true));
    }

    @Test
    public void theStorageDirOfAnOutputNotYetWrittenIsItsNearestExistingFolder() {
        String output = new File(tmp.getRoot(), "GlitchCam/out/video.mp4").getPath();
        assertEquals(tmp.getRoot().getAbsolutePath(), TextureUtils.getStorageDir(output));
    }

    @Test
    public void aTakenFileNameGetsTheFirstFreeNumber() throws Exception {
        String base = new File(tmp.getRoot(), "photo").getPath();
        assertEquals(base + ".jpg", FileUtils.buildFileName(base, ".jpg"));
        fileWith("photo.jpg", 1);
        fileWith("photo(1).jpg", 1);
        assertEquals(base + "(2).jpg", FileUtils.buildFileName(base, ".jpg"));
    }

    @Test
    public void missingPathsAreDroppedFromTheList() throws Exception {
        String kept = fileWith("a.jpg", 1).getPath();
        List<String> paths = new ArrayList<>(Arrays.asList(kept, new File(tmp.getRoot(), "gone.jpg").getPath(), null));
        FileUtils.filterPaths(paths);
        assertEquals(Arrays.asList(kept), paths);
    }

    @Test
    public void pathsAndFileUrisConvertBothWays() {
        String path = new File(tmp.getRoot(), "my photo.jpg").getPath();
        Uri uri = FileUtils.toUri(path);
        assertEquals("file", uri.getScheme());
        assertEquals(path, FileUtils.getPathFromUri(uri));
        assertEquals(path, FileUtils.getPathFromUri(Uri.parse(path)));
        assertEquals("content://media/external/images/1", FileUtils.toUri("content://media/external/images/1").toString());
        assertEquals("my photo.jpg", FileUtils.getFileName(uri.toString().replace("%20", " ")));
    }

    @Test
    public void aFolderIsCopiedWithEverythingInIt() throws Exception {
        File source = tmp.newFolder("src", ".filter", "neon");
        try (FileOutputStream out = new FileOutputStream(new File(source, "neon1.png"))) {
            out.write(new byte[]{1, 2, 3});
        }
        File target = new File(tmp.getRoot(), "dst/.filter");
        assertTrue(FileUtils.copyFile(new File(tmp.getRoot(), "src/.filter").getPath(), target.getPath()));
        assertEquals(3, new File(target, "neon/neon1.png").length());
    }

    @Test
    public void theSampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAtLeastTheRequestedOnes() {
        assertEquals(2, BitmapUtils.calculateInSampleSize(1000, 1000, 4000, 3000));
        assertEquals(4, BitmapUtils.calculateInSampleSize(500, 500, 4000, 3000));
        assertEquals(1, BitmapUtils.calculateInSampleSize(2000, 2000, 3000, 3000));
        assertEquals(1, BitmapUtils.calculateInSampleSize(1000, 1000, -1, -1));
    }
}
