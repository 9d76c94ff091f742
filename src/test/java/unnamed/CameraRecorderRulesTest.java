/*
 * Checks two helpers of CameraRecorder: reading the EXIF orientation out of JPEG bytes, and adding
 * the device rotation within one full turn. setUp builds one recorder per test on a real
 * GLSurfaceView, and the tests call only these two helpers on it. jpegWithOrientation writes the
 * smallest JPEG these reads need, in either TIFF byte order, so both the big-endian and
 * little-endian paths are covered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;

import com.jalralin.collagemaker.CollageMakerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The photo's EXIF rotation as the camera reads it, and the device's turn added to it.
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
    private static byte[] jpegWithOrientation(int orientation, ByteOrder order) {
        // 40 bytes: SOI 2, APP1 marker 2, length 2, Exif header 6, TIFF header 8, entry count 2,
        // one 12-byte entry, next-IFD offset 4, EOI 2.
        ByteBuffer jpeg = ByteBuffer.allocate(40);
        // The segment length 34 counts its own 2 bytes plus the 32 that follow up to the EOI;
        // single bytes are unaffected by the byte order set later.
        jpeg.put(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0});
        // The order is switched before the TIFF header, so every multi-byte value after it matches
        // the II or MM mark.
        jpeg.order(order).put(order == ByteOrder.LITTLE_ENDIAN ? new byte[]{'I', 'I'} : new byte[]{'M', 'M'});
        // 42 is the TIFF mark, offset 8 puts the IFD right after the header, and the SHORT value
        // fills the first 2 bytes of the 4-byte value field, followed by 0 padding; a next-IFD
        // offset of 0 ends the chain.
        jpeg.putShort((short) 42).putInt(8).putShort((short) 1)
                .putShort((short) 274).putShort((short) 3).putInt(1).putShort((short) orientation).putShort((short) 0)
                .putInt(0);
        return jpeg.put((byte) 0xFF).put((byte) 0xD9).array();
    }

    @Test
    public void exifOrientationGivesTheRotationInBothByteOrders() {
        for (ByteOrder order : new ByteOrder[]{ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN}) {
            // EXIF values 1, 6, 3 and 8 map to 0, 90, 180 and 270 degrees; 2, a mirrored
            // orientation, gives no rotation.
            assertEquals(0, recorder.readExifRotation(jpegWithOrientation(1, order)));
            assertEquals(90, recorder.readExifRotation(jpegWithOrientation(6, order)));
            assertEquals(180, recorder.readExifRotation(jpegWithOrientation(3, order)));
            assertEquals(270, recorder.readExifRotation(jpegWithOrientation(8, order)));
            assertEquals(0, recorder.readExifRotation(jpegWithOrientation(2, order)));
        }
    }

    @Test
    public void noExifMeansNoRotation() {
        assertEquals(0, recorder.readExifRotation(null));
        // A JPEG with no APP1 segment at all.
        assertEquals(0, recorder.readExifRotation(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9, 0, 0}));
        byte[] notExif = jpegWithOrientation(6, ByteOrder.BIG_ENDIAN);
        // Index 6 is the E of the Exif header; once it is changed, the segment is not read as
        // EXIF.
        notExif[6] = 'X';
        assertEquals(0, recorder.readExifRotation(notExif));
    }

    @Test
    public void deviceRotationIsAddedWithinATurn() {
        // The sum wraps at 360: 90+270=360 gives 0, and 270+180=450 gives 90.
        assertEquals(90, recorder.addRotation(90, 0));
        assertEquals(0, recorder.addRotation(90, 270));
        assertEquals(90, recorder.addRotation(270, 180));
    }
}
