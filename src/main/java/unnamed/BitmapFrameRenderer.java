/*
 * Draws timed text overlays over video frames. All overlay start and end times form a sorted list
 * of boundaries, and the overlay bitmap is rebuilt only when the scaled clock passes the next one.
 * Each frame, the caller runs setTime and then render; the filter is created with the first
 * non-empty bitmap and is drawn on every render after that.
 */
package unnamed;

import android.graphics.Bitmap;

import com.torsavia.videocore.bean.TextOverlay;
import com.torsavia.videocore.filter.OverlayFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BitmapFrameRenderer {
    private final float speed;
    private long timeUs;
    private int width;
    private int height;
    private OverlayFilter filter;
    private final List<TextOverlay> items;
    private final Iterator<Long> timestamps;
    private long nextBoundary;

    /**
     * The boundary iterator only moves forward, so setTime values should not decrease. With no
     * items the boundary is Long.MAX_VALUE, so nothing is ever rebuilt.
     */
    BitmapFrameRenderer(List<TextOverlay> items, float speed) {
        this.speed = speed;
        this.items = items;
        List<Long> times = new ArrayList<>(items.size() * 2);
        for (TextOverlay i : items) {
            times.add(i.getStartTime());
            times.add(i.getEndTime());
        }
        Collections.sort(times);
        timestamps = times.iterator();

        if (timestamps.hasNext()) {
            nextBoundary = timestamps.next();
        } else {
            nextBoundary = Long.MAX_VALUE;
        }
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void release() {
        if (filter != null) {
            filter.release();
        }
    }

    public void setTime(long time) {
        // Scales the caller's time by speed; 1,000,000 at speed 2 becomes 2,000,000.
        timeUs = (long)(time * speed);
    }

    public void render() {
        boolean changed = false;
        if (timeUs >= nextBoundary) {
            changed = true;
            // Skips every boundary already passed, so a jump over several still leaves the next
            // future one; boundaries 1000, 2000 and 3000 at time 2500 leave 3000 next.
            do {
                if (timestamps.hasNext()) {
                    nextBoundary = timestamps.next();
                } else {
                    nextBoundary = Long.MAX_VALUE;
                }
            } while (timeUs >= nextBoundary);
        }
        if (changed) {
            Bitmap bmp = null;
            for (TextOverlay i : items) {
                // Overlays with start <= time < end all paint onto one shared bitmap; a failed
                // allocation stops the loop, leaves bmp null and so clears the filter.
                if (timeUs >= i.getStartTime() && timeUs < i.getEndTime()) {
                    if (bmp == null) {
                        try {
                            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    i.drawInto(bmp);
                }
            }
            if (bmp == null) {
                if (filter != null) {
                    filter.clearBitmap();
                }
            } else {
                // The filter receives width and height only when it is created here, so setSize
                // must be called before the first overlay appears.
                if (filter == null) {
                    filter = new OverlayFilter();
                    filter.init();
                    filter.setSize(width, height);
                }
                filter.setBitmap(bmp);
            }
        }
        if (filter != null) {
            filter.draw();
        }
    }

    public void finish() {

    }
}
