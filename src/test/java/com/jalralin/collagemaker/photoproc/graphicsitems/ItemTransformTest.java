/*
 * Tests how canvas items move, turn, grow and snap, using a small item with fixed corners, the
 * item view's pinch handling, the rotation and drag snap helpers, and a crop filter's parcel round
 * trip. Every test except the pinch test builds its own objects. The pinch test shares state
 * through the ItemHolder singleton's item list and the selected item, so setUp clears that state
 * before each test.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalralin.collagemaker.filter.ISCropFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RotateHelper;
import unnamed.SnapHelper;

/**
 * The rules by which canvas items move, turn, grow and snap.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemTransformTest {

    /**
     * Robolectric's application, which the item view needs when it is built.
     */
    private Context context;

    /**
     * A 100 x 50 item whose top-left corner starts at (100, 100).
     */
    private static class BoxItem extends BaseTimedItem {
        /**
         * Puts the box in place by the same steps a real item would take: set its bound points,
         * move its matrix, then map the bound points through the matrix into mappedPoints.
         */
        BoxItem() {
            // Holds five x,y pairs: the four corners clockwise from the top-left, then the centre
            // (50, 25), which the mapped centre is read from.
            boundPoints = new float[]{0, 0, 100, 0, 100, 50, 0, 50, 50, 25};
            matrix.postTranslate(100, 100);
            // Without this mapping, mappedPoints would not show the translation. The box would
            // read as sitting at the origin until its first transform.
            matrix.mapPoints(mappedPoints, boundPoints);
        }

        @Override
        public void draw(Canvas canvas) {
        }

        @Override
        public void drawInto(Bitmap bitmap) {
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears the selected item and the items left by earlier tests, so the pinch test finds
        // only its own box.
        ItemUtils.releaseAll();
    }

    @Test
    public void rotateAroundTheCentreTurnsTheCornersAndKeepsTheAngle() {
        // The box spans x 100..200 and y 100..150. After a 90° turn about (150, 125), it spans x
        // 125..175 and y 75..175.
        BoxItem item = new BoxItem();
        item.rotateAround(90, item.getCenterX(), item.getCenterY());
        // The top-left corner of the 100 x 50 box, centred on (150, 125), turns clockwise to the
        // top-right of the upright box.
        assertEquals(175, item.mappedPoints[0], 0.01);
        assertEquals(75, item.mappedPoints[1], 0.01);
        assertEquals(150, item.getCenterX(), 0.01);
        assertEquals(90, item.getRotation(), 0.01);
        // (150, 80) lies inside the turned box, in the upper part that used to be the right half.
        assertTrue(item.containsPoint(150, 80));
        assertFalse("the old left end is now outside", item.containsPoint(105, 125));
        // Adds 300° to the current 90°, which gives 390°. The test expects the angle to be brought
        // back within one turn, so it reads 30.
        item.rotateAround(300, item.getCenterX(), item.getCenterY());
        assertEquals("angles stay within a turn", 30, item.getRotation(), 0.01);
    }

    @Test
    public void aPinchGrowsAStickerOnlyUpToFiveTimesButAlwaysShrinksIt() {
        ItemView itemView = new ItemView(context);
        BoxItem item = new BoxItem();
        ItemHolder.getInstance().items.add(item);
        ItemUtils.setSelectedItem(item);
        // Starts below 5, so the first pinch-out is still accepted even though it ends past 5.
        item.setScale(4);
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 150, 125, 0);

        // Multiplies the scale 4 by 1.5 to get 6. The width grows from 100 to 150, and the pinch
        // centre (150, 125) stays put.
        itemView.onScale(event, 1.5F, 150, 125);
        assertEquals(6, item.getScale(), 0.001);
        assertEquals(150, item.getWidth());
        assertEquals("around the pinch's centre", 150, item.getCenterX(), 0.01);

        itemView.onScale(event, 1.5F, 150, 125);
        assertEquals("no growth past 5", 6, item.getScale(), 0.001);

        // The scale is already above 5, yet a pinch-in is still applied: 6 × 0.5 = 3, and the
        // width goes from 150 to 75.
        itemView.onScale(event, 0.5F, 150, 125);
        assertEquals(3, item.getScale(), 0.001);
        assertEquals(75, item.getWidth());
    }

    @Test
    public void turningSnapsToAQuarterTurnAndLetsGoAfterAFurtherTurn() {
        BoxItem item = new BoxItem();
        // Leaves the item 4° short of a quarter turn.
        item.rotate(86);
        RotateHelper helper = new RotateHelper();

        // A 2° step would reach 88°. The helper instead returns 4 so the item lands on exactly 90.
        assertEquals("pulled onto 90", 4, helper.adjustAngle(item, 2), 0.01);
        assertTrue(helper.isSnapped());
        item.rotate(4);
        // While snapped, the 3° step is held back and 0 is returned.
        assertEquals("held", 0, helper.adjustAngle(item, 3), 0.01);
        // The next 8° step makes 3 + 8 = 11° held in total. The helper then lets go and returns
        // the whole amount.
        assertEquals("released with the whole turn", 11, helper.adjustAngle(item, 8), 0.01);
        assertFalse(helper.isSnapped());
    }

    @Test
    public void aDragSnapsTheCentreOntoTheMiddleAndHoldsIt() {
        // With a 400-wide canvas, the horizontal middle is x = 200.
        SnapHelper helper = new SnapHelper(5, 10);
        RectF canvas = new RectF(0, 0, 400, 400);

        // The rect's centre is x = 196. A move of 2 would leave it at 198, so the helper returns 4
        // to put the centre on 200.
        assertEquals("pulled onto the middle", 4, helper.snap(2, 0, canvas, new RectF(146, 150, 246, 250)).x, 0.01);
        assertTrue(helper.isSnappedX());
        assertFalse(helper.isSnappedY());
        // Once snapped, a 6 px move is held back and 0 is returned.
        assertEquals("held", 0, helper.snap(6, 0, canvas, new RectF(150, 150, 250, 250)).x, 0.01);
        // This second 6 px move makes 12 px held in total. The helper releases and returns all 12.
        assertEquals("released", 12, helper.snap(6, 0, canvas, new RectF(150, 150, 250, 250)).x, 0.01);
        // A rect centred at x = 50 is far from the middle, so the move passes through unchanged.
        assertEquals("far away moves freely", 30, helper.snap(30, 0, canvas, new RectF(0, 0, 100, 100)).x, 0.01);
    }

    @Test
    public void aCropFilterSurvivesAParcel() {
        ISCropFilter filter = new ISCropFilter();
        Matrix turn = new Matrix();
        // Turns the matrix about (50, 50), so the copy has to match a non-identity matrix, not a
        // default one.
        turn.postRotate(90, 50, 50);
        filter.setMatrix(turn);
        filter.setRatio(0.75F);

        Parcel parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        // Rewinds the parcel so the reader starts at the first value written.
        parcel.setDataPosition(0);
        ISCropFilter copy = ISCropFilter.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertTrue(copy.isInitialized());
        assertEquals(0.75F, copy.getRatio(), 0.0001);
        assertEquals(turn, copy.getMatrix());
        assertFalse(copy.isCropped());
    }
}
