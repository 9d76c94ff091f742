/*
 * Builds a horizontal strip of video thumbnails that fills a view's width, pulling frames on a
 * background task and drawing them side by side. The constructor fixes the slot size and count.
 * loadFrames() starts a FrameExtractTask, which publishes each frame with its slot index.
 * onProgressUpdate then stores it on the main thread in the shared frames array and invalidates
 * the view. drawFrames() paints whatever slots are filled so far, and clearFrames() cancels the
 * task and empties every slot.
 */
package com.torsavia.glitchvideo.edit.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;

import androidx.core.app.c;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.Pair2;
import unnamed.ViewUtils;

public class ThumbnailCache {

    private final Bitmap[] frames;

    /**
     * Held weakly so the cache does not keep the view alive. Once the view is collected, frames
     * are still stored but no redraw is requested.
     */
    private WeakReference<View> viewRef;
    private final int frameStep;
    private final int frameHeight;

    private FrameExtractTask loadTask;

    public ThumbnailCache(View view, int viewWidth, int viewHeight, float aspectRatio){
        this.viewRef = new WeakReference<>(view);
        this.frameHeight = viewHeight;
        // Each slot is aspectRatio times the height wide, and the slot count is rounded up.
        // Example: height 100 and aspect 0.5625 give a width of 56. A view 600 wide then needs
        // 600/56 = 10 slots plus one for the 40-pixel remainder, so 11. The computed width must be
        // at least 1, since it is the divisor.
        int ideaWidth = (int) (aspectRatio * viewHeight);
        int frameCount = viewWidth / ideaWidth;
        if(viewWidth % ideaWidth != 0){
            frameCount += 1;
        }
        this.frameStep = ideaWidth;
        frames = new Bitmap[frameCount];
    }

    /**
     * An equal path list (compared element by element) keeps the current task and frames. Any
     * other list cancels the old task, empties the slots and starts over.
     */
    public void loadFrames(ArrayList<String> paths,ArrayList<Integer> pathsDuration,int duration,int frameInterval){
        if(loadTask != null){
            if(loadTask.paths != null  && loadTask.paths.equals(paths)){
                return;
            }
            loadTask.cancel(true);
            clearFrames();
        }
        loadTask = new FrameExtractTask(paths,pathsDuration,duration,frameInterval,frames.length);
        loadTask.execute();
    }


    public void clearFrames(){
        if(loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }
        for(int i = 0; i< frames.length; i++){
            c.b(frames[i]);
            frames[i] = null;
        }
    }

    /**
     * Slots are drawn at y 0, starting at offset and stepping frameStep each time, even past empty
     * or recycled slots, so each frame keeps its position. Example: with offset -20 and step 56,
     * slot 0 lands at -20 and slot 1 at 36.
     */
    public void drawFrames(Canvas canvas,int offset){
        int left =  offset;
        for(int i=0; i<frames.length; i++){
            Bitmap bitmap = frames[i];
            if(bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap,left,0,null);
            }
            left += frameStep;
        }
    }


    /**
     * doInBackground runs off the main thread. Each (slot index, bitmap) pair it publishes arrives
     * in onProgressUpdate on the main thread.
     */
    private class FrameExtractTask extends AsyncTask<Void,Pair2<Integer,Bitmap>,Boolean> {

        private final int frameCount;
        private final int frameInterval;
        private final int duration;
        private final ArrayList<String> paths;
        private final ArrayList<Integer> durations;

        FrameExtractTask(ArrayList<String> paths, ArrayList<Integer> pathDurations, int duration, int frameInterval, int frameCount){
            this.paths = paths;
            this.durations = pathDurations;
            this.duration = duration;
            this.frameInterval = frameInterval;
            this.frameCount = frameCount;
        }

        @Override
        protected Boolean doInBackground(Void... cxt) {
            if(isCancelled() || paths == null){
                return false;
            }

            // This local hides the field and holds the per-slot time step, using integer division.
            // Example: an interval of 10000 over 11 slots gives 909.
            long frameInterval = this.frameInterval / frameCount;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            Iterator<String> iterator = paths.iterator();

            int pathsIndex = 0;
            int durationIndex = 0;
            long start = 0;
            // The duration argument is the time of the first sample. Each later sample adds the
            // step.
            long time = duration;

            Bitmap tomp = null;
            try{
                // An empty path list makes next() throw NoSuchElementException. The catch below
                // handles it, and the task returns false.
                retriever.setDataSource(iterator.next());
                while(pathsIndex < frameCount){
                    if(isCancelled()){
                        return false;
                    }
                    long frameTime = time;
                    // With per-path durations, the overall time is turned into a time within the
                    // current clip. Example: with durations [3000, 5000] and time 3500, the local
                    // time 3500 is past 3000, so the second path opens at local time 500 and start
                    // becomes 3000.
                    if(durations != null){
                        //需要将总时间转换当前视频时间
                        frameTime = time - start;
                        int duration = durations.get(durationIndex);
                        if(frameTime > duration){
                            if(iterator.hasNext()){
                                frameTime -= duration;
                                retriever.setDataSource(iterator.next());
                                start += duration;
                                durationIndex++;
                            }
                        }
                    }

                    // getFrameAtTime takes microseconds, so the millisecond time is multiplied by
                    // 1000.
                    tomp = retriever.getFrameAtTime(frameTime * 1000);

                    // Checking again after the slow extraction stops a cancelled task from
                    // publishing a frame.
                    if(isCancelled()){
                        return false;
                    }
                    // The raw frame and the slot size are passed to c.a, and its result is what
                    // gets published.
                    Bitmap frame = c.a(tomp,frameStep,frameHeight);
                    publishProgress(new Pair2<>(pathsIndex,frame));
                    c.b(tomp);

                    pathsIndex++;
                    time += frameInterval;
                }
                return true;
            }catch (Exception | OutOfMemoryError e){
                e.printStackTrace();
            }finally {
                c.b(tomp);
                try {
                    retriever.release();
                }catch (Exception ignore){}
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Pair2<Integer, Bitmap>[] values) {
            // A cancelled task must not write into slots that clearFrames() may already have
            // emptied.
            if(isCancelled()){
                return;
            }
            if(values != null){
                for(Pair2<Integer,Bitmap> pair : values ){
                    frames[pair.first] = pair.second;
                }
                View view = viewRef.get();
                if(view != null){
                    ViewUtils.postInvalidateOnAnimation(view);
                }
            }
        }

    }
}
