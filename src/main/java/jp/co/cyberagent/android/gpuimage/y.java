/*
 * Assembles and runs a chain of filters described by a FilterParams: an optional lookup z, sharpen
 * A, tone tools B, C (which is given the group's input texture), effect D, and an optional
 * bitmap-driven filter E behind a plain F. a(Context, FilterParams) builds the full chain and
 * b(Context, FilterParams) builds a shorter lookup-plus-effect one. Both compare the new params
 * with the previous K before replacing it, so an unchanged lookup image or effect is not reloaded.
 * a(FilterParams) retunes the existing filters without rebuilding them, and each draw updates D's
 * time and C's input before the group draws.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import unnamed.BitmapLoader;
import unnamed.FilterParams;

public class y extends GPUImageFilterGroup
{
    /**
     * Parameters of the last build; null until a builder runs and again after c().
     */
    private FilterParams K;
    private g0 z;
    private i D;
    private GPUImageSharpenFilter A;
    private s C;
    private GPUImageToolsFilter B;
    /**
     * G chooses q0 over GPUImageToolsFilter for B; H enables D's orientation update in a(Rotation,
     * boolean, boolean).
     */
    private boolean G = true;
    private GPUImageFilter F;
    private boolean H = true;
    private Bitmap I;
    private u E;
    /**
     * Type of E chosen through a(Bitmap, int); 0 means none has been chosen yet.
     */
    private int J = 0;
    private BitmapLoader L = new BitmapLoader();
    /**
     * M is a 1×1 image and N a shader that outputs only the first input; together they make z a
     * pass-through when no lookup path is set.
     */
    private Bitmap M;
    private String N;

    public y()
    {
        M = Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        N = "varying highp vec2 textureCoordinate;\nvarying highp vec2 textureCoordinate2;\n\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\n\nvoid main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
    }

    public void a(Bitmap bitmap, int i)
    {
        I = bitmap;
        if (J == i) {
            return;
        }
        J = i;
        if (E != null) {
            E.a();
        }
        // Types 1 to 6 each create a different u subclass; any other value leaves E as it was.
        switch (J) {
            default:
                break;

            case 1:
                E = new i0();
                break;

            case 2:
                E = new m0();
                break;

            case 3:
                E = new f0();
                break;

            case 4:
                E = new x();
                break;

            case 5:
                E = new j0();
                break;

            case 6:
                E = new r();
                break;
        }
        if (E != null) {
            E.b(I);
        }
    }

    public void b(Context context, FilterParams filterparams)
    {
        if (filterparams == null) {
            throw new NullPointerException();
        }

        // z and D are created lazily, and D is null-checked after i.a.
        if (z == null) {
            z = new g0();
            z.b();
        }

        if (D == null) {
            D = i.a((String)null);
            if (D != null) {
                D.b();
            }
        }

        // c and b compare against the previous K, so K is assigned only after they run.
        c(context, filterparams);
        b(filterparams);
        K = filterparams;

        // Both lists are emptied and r is refilled, so each build starts from an empty chain.
        if (s != null) {
            s.clear();
        }

        if (r != null) {
            r.clear();
        } else {
            r = new ArrayList<GPUImageFilter>();
        }

        if (!TextUtils.isEmpty(K.getLookupPath())) {
            r.add(z);
        }

        if (!TextUtils.isEmpty(K.getEffectName()) && D != null) {
            r.add(D);
        }
        h();
    }

    public void c(int width, int height)
    {
        if (E != null) {
            E.c(width, height);
        }
    }

    public void e()
    {
        super.e();
        // Re-applies the effect parameters once the group's programs are set up; before the first
        // build K is null and nothing is applied.
        if (K != null) {
            b(K);
        }
    }

    private void c(Context context, FilterParams filterparams)
    {
        if (filterparams == null) {
            throw new NullPointerException();
        }

        // With no lookup path, z is replaced by a pass-through that uses shader N, which samples
        // only the first texture, with the 1×1 M as its second input.
        if (TextUtils.isEmpty(filterparams.getLookupPath())) {
            z = new g0(N);
            z.b(M);
            return;
        }
        // The lookup image is loaded only on the first build or when the path differs from the
        // previous K's path.
        if ((K == null || !TextUtils.equals(K.getLookupPath(), filterparams.getLookupPath()))) {
            Bitmap bitmap = L.load(context, filterparams.getLookupPath(), filterparams.getLookupType());
            z.b(bitmap);
        }
    }

    public void c()
    {
        super.c();
        // A and C are released and cleared here only when the current chain r does not hold them.
        if (A != null) {
            if (!r.contains(A)) {
                A.a();
                A = null;
            }
        }
        if (C != null) {
            if (!r.contains(C)) {
                C.a();
                C = null;
            }
        }
        if (L != null) {
            L.release();
        }
        if (M != null) {
            M.recycle();
        }
        // Clearing K makes the next build reload the lookup image and recreate the effect.
        K = null;
    }

    public void a(Context context, FilterParams filterparams)
    {
        if (filterparams == null) {
            throw new NullPointerException();
        }

        // A doubles as the built-once marker, so G picks q0 or GPUImageToolsFilter only on the first
        // build. b(boolean) after that has no effect on B.
        if (A == null) {
            z = new g0();
            A = new GPUImageSharpenFilter();
            B = G ? new q0() : new GPUImageToolsFilter();
            C = new s();
            F = new GPUImageFilter();
            F.b();
        }

        if (D == null) {
            D = i.a((String) null);
        }
        c(context, filterparams);
        b(filterparams);

        K = filterparams;
        if (s != null) {
            s.clear();
        }
        if (r != null) {
            r.clear();
        } else {
            r = new ArrayList<GPUImageFilter>();
        }

        if (!TextUtils.isEmpty(K.getLookupPath())) {
            r.add(z);
        }
        // Filter order is z, A, B, then C and D, then F and E; A and B are always added.
        A.a(K.getSharpen());
        r.add(A);
        i();
        r.add(B);

        if (!TextUtils.isEmpty(K.getLookupPath())) {
            r.add(C);
            // C receives the inverse of intensity, e.g. intensity 0.8 gives 0.2.
            C.a(1.0F - K.getIntensity());
        }

        r.add(D);
        if (androidx.core.app.c.a(I)) {
            if (E != null) {
                r.add(F);
                E.b(I);
                E.a(K.getLightFxAlpha());
                E.b(K.getLightFxMatrix());
                E.b(K.getBlendIntensity());
                E.a(K.getBlendOpacity());
                r.add(E);
            }
        }

        if (r.isEmpty()) {
            r.add(B);
        }
        h();
    }

    private void b(FilterParams filterparams)
    {
        if (filterparams == null) {
            throw new NullPointerException();
        }

        // A null effect name leaves D untouched, along with its image size and photo flag.
        if (filterparams.getEffectName() == null) {
            return;
        }
        // D is recreated only when the name differs from the previous K's name, and the old D is
        // released first.
        if (K == null || !TextUtils.equals(filterparams.getEffectName(), K.getEffectName())) {
            if (D != null) {
                D.a();
                D = null;
            }

            D = i.a(filterparams.getEffectName());
            if (D != null) {
                D.b();
            }
        }
        if (D != null) {
            D.a(filterparams.getImageSize());
            D.a(filterparams.getPhotoFlag());
        }
    }

    public void b(boolean flag)
    {
        G = flag;
    }

    /**
     * Retunes the existing filters without rebuilding r, so A, B and C must already exist from
     * a(Context, FilterParams); a changed lookup path is not reloaded here.
     */
    public void a(FilterParams filterparams)
    {
        b(filterparams);
        K = filterparams;
        A.a(K.getSharpen());
        i();
        C.a(1.0F - K.getIntensity());
        if (E != null) {
            E.a(filterparams.getLightFxAlpha());
            E.b(filterparams.getLightFxMatrix());
            E.b(filterparams.getBlendIntensity());
            E.a(filterparams.getBlendOpacity());
        }
    }

    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer)
    {
        if (K == null) {
            return;
        }

        // D receives the time from K before each draw.
        if (D != null) {
            D.a(K.getTime());
        }

        for (GPUImageFilter filter : r) {
            // Each s in the chain is given the group's input texture instead of the previous
            // filter's output.
            if (filter instanceof s) {
                ((s) filter).a(textureId, true);
                Rotation rotation = Rotation.NORMAL;
                int i = r.size();
                // Flip vertically only when the chain has an odd number of filters.
                boolean flag = true;
                // e.g. a chain of 5 filters gives flag true, and a chain of 4 gives false.
                if (i % 2 == 0) {
                    flag = false;
                }

                ((s) filter).a(rotation, false, flag);
            }
        }
        super.a(textureId, cubeBuffer, textureBuffer);
    }

    public void a(Rotation rotation, boolean flipHorizontal, boolean flipVertical)
    {
        super.a(rotation, flipHorizontal, flipVertical);
        // D is told whether the rotation is 90 or 270 degrees, but only when H is set and D.h()
        // returns true.
        if (H && (D != null) && D.h()) {
            D.b(rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90);
        }
    }

    public void a(boolean flag) {
        H = flag;
    }

    /**
     * Copies every tone setting from K into B, so both must be set; K's brightness drives
     * setExposure.
     */
    private void i() {
        B.setShadows(K.getShadows());
        B.setHighlights(K.getHighlights());
        B.setExposure(K.getBrightness());
        B.setContrast(K.getContrast());
        B.setSaturation(K.getSaturation());
        B.setWarmth(K.getWarmth());
        B.setGreen(K.getGreen());
        B.setVignette(K.getVignette());
        B.setGrain(K.getGrain());
        B.setGrainSize(K.getGrainSize());
        B.setFadeAmount(K.getFade());
        B.setHighlightsTintColor(K.getHighlightTintColor());
        B.setHighlightsTintIntensity(K.getHighlightTintIntensity());
        B.setShadowsTintColor(K.getShadowTintColor());
        B.setShadowsTintIntensity(K.getShadowTintIntensity());
        B.setHueAdjust(K.getHue());
    }
}
