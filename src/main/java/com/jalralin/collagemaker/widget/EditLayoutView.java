/*
 * Shows a photo through a GPUImageView with a y filter, alongside an item view and a progress
 * overlay. renderFilter is the main path: it takes the current image and light-fx items from
 * ItemUtils and derives scale, aspect ratio, rotation and light-fx values. It then updates or
 * replaces the filter and either hands over the bitmap or requests a render. setNoFilter reruns it
 * with empty parameters, and applyBounds sizes the image container and the GPU view.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.LightFxItem;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.y;

import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.DeviceUtils;
import unnamed.FilterParams;
import unnamed.TransformState;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class EditLayoutView extends LinearLayout {
    private View progressView;
    private TextView progressText;
    private ItemView itemView;
    private GPUImageView gpuImageView;
    private FrameLayout imageContainer;
    /**
     * Shorter side of the last bitmap taken from the image item, kept so that renders reusing the
     * view's bitmap keep the same scale factor.
     */
    private float minSide;
    private boolean isCompact;
    private boolean noFilter;
    /**
     * Set while renderFilter runs; a call that finds it set returns at once, and its request is
     * dropped rather than queued.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);

    public EditLayoutView(Context context) {
        super(context);
        initView(context);
    }

    public EditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.bf, this);
        this.progressView = this.findViewById(R.id.qv);
        this.progressText = findViewById(R.id.qs);
        this.itemView = findViewById(R.id.ma);
        this.gpuImageView = findViewById(R.id.l_);
        gpuImageView.setBackgroundColor(0xFF131313);
        this.imageContainer = findViewById(R.id.qf);
        isCompact = DeviceUtils.isCompactMode(CollageMakerApplication.getAppContext());
    }

    public void showProgress(int progress) {
        if (progressText != null) {
            progressText.setText(getResources().getString(R.string.kb) + " " + progress + "%");
        }
        // At 0 the percentage text is hidden and only progressView is shown.
        ViewHelper.setVisibleOrGone(progressText, progress != 0);
        ViewHelper.setVisibleOrGone(progressView, true);
    }

    public boolean isProgressShowing() {
        return ViewHelper.isViewShown(progressView);
    }

    public void hideProgress() {
        ViewHelper.setVisibleOrGone(progressView, false);
    }

    public void setNoFilter(boolean no) {
        if (noFilter == no) {
            return;
        }

        noFilter = no;
        // Action 16 has neither bit 1 nor bit 64 set, so a new filter is built and itemView is not
        // invalidated.
        renderFilter(16);
    }

    /**
     * action is a bit set: bit 1 invalidates itemView, and bit 64 updates the installed filter
     * instead of building a new one; a value of exactly 1 skips the GPU work and only invalidates.
     */
    public void renderFilter(int action) {
        if (busy.get()) {
            return;
        }
        busy.set(true);

        GridImageItem item = ItemUtils.getImageItem();
        GPUImageView gpuImageView = this.gpuImageView;
        if (gpuImageView != null && item != null && action != 1) {
            TransformState.updateViewSize(gpuImageView);

            FilterParams params = item.getGpuFilter().getFilterParams().copy();

            // With noFilter set, fresh parameters replace the item's, but the scale, aspect ratio
            // and light-fx values below are still applied.
            if (noFilter) {
                params = new FilterParams();
            }

            boolean newTexture = false;
            Bitmap bitmap;

            // A valid bitmap from c() is reused and newTexture stays false; otherwise the item's
            // bitmap is taken and later passed to the view.
            if (BitmapUtils.isValid(gpuImageView.c())) {
                bitmap = gpuImageView.c();
            } else {
                gpuImageView.a();
                bitmap = item.getBitmap();
                if (!BitmapUtils.isValid(bitmap)) {
                    // The flag has to be cleared before this return, or every later call would be
                    // ignored.
                    busy.set(false);
                    return;
                }
                minSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
                newTexture = true;
            }

            if (minSide != 0) {
                // A 3000×2000 bitmap gives minSide 2000 and a scale of 2000 × 2.3 / 1200 ≈ 3.83;
                // while minSide is 0, no scale is set.
                params.setScaleFactor(minSide * 2.3f / 1200);
            }
            float angle = item.getRotation();

            // Only exact right angles map to a rotation; any other angle, such as 45, stays
            // NORMAL.
            Rotation mRotationValue = Rotation.NORMAL;
            if (angle == 90) {
                mRotationValue = Rotation.ROTATION_90;
            } else if (angle == 180) {
                mRotationValue = Rotation.ROTATION_180;
            } else if (angle == 270) {
                mRotationValue = Rotation.ROTATION_270;
            }

            params.setAspectRatio(bitmap.getWidth() * 1.0f / bitmap.getHeight());
            LightFxItem fxItem = ItemUtils.getLightFxItem();
            if (fxItem != null) {
                params.setLightFxMatrix(fxItem.getGlMatrix());
                params.setLightFxAlpha(fxItem.getAlpha());
            }

            // flag 64: only update the parameters of the current filter
            if ((action & 64) == 64 && gpuImageView.b() != null) {
                y b = (y) gpuImageView.b();
                b.a(params);
            } else {
                // Used when bit 64 is clear or no filter is installed yet; the new filter gets the
                // compact flag, any light-fx bitmap and blend mode, and the parameters.
                y tmeFilter = new y();
                tmeFilter.b(isCompact);
                tmeFilter.a(false);
                if (fxItem != null) {
                    tmeFilter.a(fxItem.getBitmap(), fxItem.getBlendMode());
                }
                tmeFilter.a(getContext(), params);
                gpuImageView.a(tmeFilter);
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // At 90 or 270 degrees the sides swap, so a 3000×2000 bitmap is passed as 2000×3000.
            if (angle % 180 != 0) {
                width = bitmap.getHeight();
                height = bitmap.getWidth();
            }

            y b = (y) gpuImageView.b();
            b.c(width, height);
            gpuImageView.b().a(TransformState.buildInverseMatrix());

            gpuImageView.a(mRotationValue, false, false);
            // A bitmap obtained from the view needs only a render request, while one just taken
            // from the item is passed in.
            if (newTexture) {
                gpuImageView.a(bitmap);
            } else {
                gpuImageView.requestRender();
            }
        }

        if (itemView != null) {
            if ((action & 1) == 1) {
                itemView.invalidate();
            }
        }

        busy.set(false);
    }

    /**
     * A null rect changes nothing. The container always takes the rect's size. The GPU view takes
     * the rect's size only when ItemUtils.getSizeRatio() is positive; otherwise it keeps its width
     * and gets the screen height minus the R.dimen.g9 size.
     */
    public void applyBounds(Rect rect) {
        if (rect != null) {
            {
                ViewGroup.LayoutParams l = imageContainer.getLayoutParams();
                l.width = rect.width();
                l.height = rect.height();
                imageContainer.setLayoutParams(l);
            }

            {
                ViewGroup.LayoutParams l = gpuImageView.getLayoutParams();
                boolean layout = false;
                int targetHeight = DensityUtils.getScreenHeight(getContext()) - AppUtils.getDimenPixelSize(R.dimen.g9);
                if (ItemUtils.getSizeRatio() > 0) {
                    targetHeight = rect.height();

                    if (l.width != rect.width()) {
                        l.width = rect.width();
                        layout = true;
                    }
                }
                if (l.height != targetHeight) {
                    l.height = targetHeight;
                    layout = true;
                }
                // Layout params are set again only when a value changed, which avoids a layout
                // request for identical bounds.
                if (layout) {
                    gpuImageView.setLayoutParams(l);
                }
            }
        }
    }
}
