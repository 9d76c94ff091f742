/*
 * Shows one photo for cropping and turns the user's frame into a crop filter for the editor. The
 * photo is decoded to fit the screen and turned by the matrix the editor passed, then handed to
 * CropImageView. On apply, the same matrix, the frame and the frame's pixel ratio go into the
 * filter, so the editor can cut the same region from the photo it holds.
 */
package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.widget.CropImageView;

import unnamed.BitmapUtils;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Crops the editor's photo. It shows the photo (ORG_FILE_PATH) turned as the editor shows it
 * (CROP_MATRIX), the user frames the part to keep, and apply hands the editor back an
 * ISCropFilter (CROP_FILTER) for the same file (EXTRA_KEY_FILE_PATH), with FROM_CROP set.
 * Cancel leaves the photo as it was.
 */
public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {
    private CropImageView cropView;
    /**
     * Stays the identity unless the intent carries CROP_MATRIX's nine values, and the filter gets
     * this same matrix so the crop is taken in the orientation shown here.
     */
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        cropView = findViewById(R.id.crop_view);
        findViewById(R.id.crop_apply).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);

        float[] values = getIntent().getFloatArrayExtra("CROP_MATRIX");
        if (values != null) {
            matrix.setValues(values);
        }
        String orgPath = getIntent().getStringExtra("ORG_FILE_PATH");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Decoded no larger than the screen. A missing path or a failed decode closes the screen
        // and returns nothing.
        Bitmap decoded = orgPath == null ? null
                : BitmapUtils.decodeUriScaled(this, metrics.widthPixels, metrics.heightPixels, Uri.parse(orgPath));
        if (decoded == null) {
            finish();
            return;
        }
        // Only the turn of the matrix counts, as in ISCropFilter.applyCrop.
        bitmap = matrix.isIdentity() ? decoded
                : Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        cropView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_apply) {
            RectF rect = cropView.getCropRect();
            ISCropFilter cropFilter = new ISCropFilter();
            cropFilter.setMatrix(matrix);
            cropFilter.setCropRect(rect);
            // The frame's width over its height in bitmap pixels. For example, a frame 0.5 wide
            // and 0.5 high on a 1000x500 bitmap gives 0.5*1000/(0.5*500) = 2.0.
            cropFilter.setRatio(rect.width() * bitmap.getWidth() / (rect.height() * bitmap.getHeight()));
            Intent intent = new Intent(this, ImageEditActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an editor already running below this screen gets the
            // result through onNewIntent instead of being started again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("FROM_CROP", true);
            intent.putExtra("CROP_FILTER", cropFilter);
            intent.putExtra("EXTRA_KEY_FILE_PATH", getIntent().getStringExtra("EXTRA_KEY_FILE_PATH"));
            startActivity(intent);
        }
        // Every click ends the screen, so cancel simply returns nothing.
        finish();
    }
}
