package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import com.jalralin.collagemaker.CollageMakerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

/**
 * The photo's EXIF rotation as the camera reads it, and the pro lock of the glitch presets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollageMakerApplication.class)
public class CameraRecorderRulesTest {

    private CameraRecorder recorder;

    @Before
    public void setUp() {
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        recorder = new CameraRecorder(null, view, 720, 1280, 1280, 720, CameraFacing.BACK,
                false, false, true, null, false, 0, true, null);
    }

    /**
     * A JPEG start, an APP1 "Exif" segment whose TIFF block holds one IFD entry, the
     * orientation tag 274 (SHORT) with the given value, then the JPEG end.
     */
    private static byte[] jpegWithOrientation(int orientation, boolean littleEndian) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        out.write(0xFF);
        out.write(0xE1);
        writeShort(out, 34, false);
        out.write('E');
        out.write('x');
        out.write('i');
        out.write('f');
        out.write(0);
        out.write(0);
        if (littleEndian) {
            out.write('I');
            out.write('I');
        } else {
            out.write('M');
            out.write('M');
        }
        writeShort(out, 42, littleEndian);
        writeInt(out, 8, littleEndian);
        writeShort(out, 1, littleEndian);
        writeShort(out, 274, littleEndian);
        writeShort(out, 3, littleEndian);
        writeInt(out, 1, littleEndian);
        writeShort(out, orientation, littleEndian);
        writeShort(out, 0, littleEndian);
        writeInt(out, 0, littleEndian);
        out.write(0xFF);
        out.write(0xD9);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value, boolean littleEndian) {
        if (littleEndian) {
            out.write(value & 0xFF);
            out.write((value >> 8) & 0xFF);
        } else {
            out.write((value >> 8) & 0xFF);
            out.write(value & 0xFF);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value, boolean littleEndian) {
        if (littleEndian) {
            writeShort(out, value & 0xFFFF, true);
            writeShort(out, (value >> 16) & 0xFFFF, true);
        } else {
            writeShort(out, (value >> 16) & 0xFFFF, false);
            writeShort(out, value & 0xFFFF, false);
        }
    }

    @Test
    public void exifOrientationGivesTheRotationInBothByteOrders() {
        for (boolean littleEndian : new boolean[]{false, true}) {
            assertEquals(0, recorder.readExifRotation(jpegWithOrientation(1, littleEndian)));
            assertEquals(90, recorder.readExifRotation(jpegWithOrientation(6, littleEndian)));
            assertEquals(180, recorder.readExifRotation(jpegWithOrientation(3, littleEndian)));
            assertEquals(270, recorder.readExifRotation(jpegWithOrientation(8, littleEndian)));
            assertEquals(0, recorder.readExifRotation(jpegWithOrientation(2, littleEndian)));
        }
    }

    @Test
    public void noExifMeansNoRotation() {
        assertEquals(0, recorder.readExifRotation(null));
        assertEquals(0, recorder.readExifRotation(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9, 0, 0}));
        byte[] notExif = jpegWithOrientation(6, false);
        notExif[6] = 'X';
        assertEquals(0, recorder.readExifRotation(notExif));
    }

    @Test
    public void deviceRotationIsAddedWithinATurn() {
        assertEquals(90, recorder.addRotation(90, 0));
        assertEquals(0, recorder.addRotation(90, 270));
        assertEquals(90, recorder.addRotation(270, 180));
    }

    @Test
    public void theProBitLocksAGlitchPreset() {
        assertFalse(FilterFactory.hasFlag(FilterPresets2.filters[0].id));
        assertFalse(FilterFactory.hasFlag(1));
        assertTrue(FilterFactory.hasFlag(32774));
        int locked = 0;
        for (GlitchItem item : FilterPresets2.filters) {
            if (FilterFactory.hasFlag(item.id)) {
                locked++;
                assertTrue(item.id >= 0x8000);
            }
        }
        assertEquals(20, locked);
    }
}
