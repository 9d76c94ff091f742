/*
 * Shows a zoomable full-screen preview of the first image path passed in the arguments. It opens
 * with CommonUtils.revealView from a point near the top of the screen and closes through
 * runEnterAnimation. onViewCreated reads the image's pixel bounds and EXIF rotation without
 * decoding the pixels, caps the long edge, and divides both edges by a sample size. It then hands
 * a Glide request of that size to PreviewImageTarget, which shows the progress bar while loading
 * and hides it when loading ends. runEnterAnimation is the single exit path, and a flag lets it
 * run at most once.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.c;
import androidx.fragment.app.Fragment;

import com.jalralin.collagemaker.appdata.Preferences;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.OnViewTapListener;

import java.util.ArrayList;

import unnamed.CommonUtils;
import unnamed.DensityUtils;
import unnamed.FileUtils;
import com.bumptech.glide.Glide;
import unnamed.HandlerUtils;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import unnamed.Logger2;
import unnamed.Size2;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.DrawableTypeRequest;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImagePreviewFragment extends Fragment implements OnViewTapListener {
    /**
     * Only the first path is loaded, but the number of paths sets the size cap.
     */
    private ArrayList<String> imagePaths;
    private PhotoView photoView;
    private ProgressBar progressBar;
    /**
     * Cap in pixels for the longer edge of the loaded image. A local Size2 of the same name in
     * onViewCreated shadows it, so the cap is read there as this.maxSize.
     */
    private int maxSize;
    private int revealX;
    private int revealY;
    /**
     * Set by the first runEnterAnimation call so that later taps, or the delayed call, do nothing.
     */
    private boolean loadStarted;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.by, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        imagePaths = getArguments() != null ? getArguments().getStringArrayList("Key.Image.Preview.Path") : null;
        FileUtils.filterPaths(imagePaths);
        if (imagePaths == null || imagePaths.size() == 0) {
            // With no usable path the preview closes itself after 300 ms. revealX and revealY are
            // still 0 on this path because the code that sets them is skipped.
            HandlerUtils.postDelayed(this::runEnterAnimation, 300L);
            return;
        }
        // Example: one path gives a 3000 px cap, while two or more paths give 1920 px.
        maxSize = imagePaths.size() > 1 ? 1920 : 3000;
        photoView = view.findViewById(R.id.q7);
        progressBar = view.findViewById(R.id.qn);
        Size2 maxSize = null;
        String path = imagePaths.get(0);
        if (FileUtils.exists(path)) {
            int sdkInt = Build.VERSION.SDK_INT;
            // Stays 0 for normal orientation, for the flip and transpose EXIF values, and when
            // reading EXIF fails.
            int direction = 0;
            try {
                ExifInterface orientation = new ExifInterface(path);
                switch (orientation.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        direction = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        direction = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        direction = 270;
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Logger2.error("ImageUtils", "get image exit degree occur exception", e);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the header, so outWidth, outHeight and outMimeType are filled without
            // allocating a bitmap. They are left at -1 or null when the file can't be read.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outHeight != -1 && options.outWidth != -1 &&
                    options.outMimeType != null) {
                int width = options.outWidth;
                int height = options.outHeight;
                // For 90 or 270 degrees the edges swap to the size as displayed. Example: a
                // 4000x3000 file tagged ROTATE_90 becomes Size2(3000, 4000).
                if (direction % 180 == 0) {
                    maxSize = new Size2(width, height);
                } else {
                    maxSize = new Size2(height, width);
                }
            }
        }
        // -1 when no maximum texture size has been stored.
        int imageSize = Preferences.getPreferences(getContext()).getInt("MaxTextureSize", -1);
        // When the size could not be read, nothing is loaded, but the reveal below still runs.
        if (maxSize != null) {
            // Scales the longer edge down to the cap and derives the other edge from getRatio().
            // Images already within the cap keep their size.
            if (maxSize.getWidth() >= maxSize.getHeight()) {
                if (maxSize.getWidth() > this.maxSize) {
                    maxSize = new Size2(this.maxSize, (int) (this.maxSize / maxSize.getRatio()));
                }
            } else {
                if (maxSize.getHeight() > this.maxSize) {
                    maxSize = new Size2((int) (maxSize.getRatio() * this.maxSize), this.maxSize);
                }
            }
            int inSampleSize;
            // A stored texture size above 1024 is passed to c.a. Anything else, including the
            // default -1, uses 1024 and draws the view in a software layer, which does not use GPU
            // textures.
            if (imageSize > 1024) {
                inSampleSize = c.a(imageSize, imageSize,
                        maxSize.getWidth(), maxSize.getHeight());
            } else {
                inSampleSize = c.a(1024, 1024,
                        maxSize.getWidth(), maxSize.getHeight());
                photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            photoView.setOnViewTapListener(this);
            try {
                DrawableTypeRequest<String> requestBuilder = Glide.with(getContext()).load(path);
                requestBuilder.dontAnimate();
                // Glide loads the image scaled to these pixel dimensions rather than at the size
                // of the view.
                requestBuilder.override(maxSize.getWidth() / inSampleSize,
                        maxSize.getHeight() / inSampleSize);
                requestBuilder.into(new PreviewImageTarget(photoView, progressBar));
            } catch (Throwable t) {
                Logger2.debug("ImagePreviewFragment", "error : " + t.getMessage());
                t.printStackTrace();
                // Retries once with the sample size doubled, which halves both edges. An exception
                // thrown by the retry is not caught here.
                inSampleSize = inSampleSize * 2;
                DrawableTypeRequest<String> requestBuilder = Glide.with(getContext()).load(path);
                requestBuilder.dontAnimate();
                requestBuilder.override(maxSize.getWidth() / inSampleSize,
                        maxSize.getHeight() / inSampleSize);
                requestBuilder.into(new PreviewImageTarget(photoView, progressBar));
            }
        }
        // The reveal point is the screen's horizontal centre, moved 30 dp toward the start side.
        // Example: on a 1080 px wide screen where 30 dp is 90 px, revealX is 450 left-to-right or
        // 630 right-to-left.
        revealX = DensityUtils.getScreenWidth(getContext()) / 2;
        if (DensityUtils.isRtl(getContext())) {
            revealX += DensityUtils.dpToPx(getContext(), 30.0F);
        } else {
            revealX -= DensityUtils.dpToPx(getContext(), 30.0F);
        }
        revealY = DensityUtils.dpToPx(getContext(), 49.0F);
        CommonUtils.revealView(view, revealX, revealY, 300L);
    }


    /**
     * A tap anywhere on the preview closes it.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        runEnterAnimation();
    }

    /**
     * Both the delayed call for an empty path list and every tap end up here. The reverse reveal
     * uses the same point as the opening one.
     */
    public void runEnterAnimation() {
        if (loadStarted) {
            return;
        }
        loadStarted = true;
        CommonUtils.revealActivity((AppCompatActivity) getActivity(),
                ImagePreviewFragment.class, revealX, revealY, 300L);
    }

    /**
     * Glide target that puts the image into the PhotoView and drives the progress view from the
     * load callbacks. It keeps the loaded drawable so that onClick can start it.
     */
    private class PreviewImageTarget extends GlideDrawableImageViewTarget implements View.OnClickListener {
        private View progressView;
        private GlideDrawable resource;

        PreviewImageTarget(ImageView imageView, View progressView) {
            super(imageView);
            this.progressView = progressView;
        }

        GlideDrawable getResource() {
            return resource;
        }

        @Override
        public void onClick(View v) {
            // Does nothing until onResourceReady has stored a drawable, or while that drawable is
            // already running.
            if (getResource() != null && !getResource().isRunning()) {
                getResource().start();
            }
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            if (this.progressView != null) {
                this.progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            if (this.progressView != null) {
                this.progressView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
            super.onResourceReady(resource, transition);
            this.resource = resource;
            if (this.progressView != null) {
                this.progressView.setVisibility(View.GONE);
            }
        }
    }
}
