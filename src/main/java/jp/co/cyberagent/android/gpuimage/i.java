/*
 * Base for effect filters driven by optional shader uniforms named level, inputSize, isPhoto,
 * iTime and swapXYFlag. e looks up each location, and OpenGL returns -1 for a name the shader
 * lacks. Every setter checks for -1 before forwarding, so a value set earlier is only stored; for
 * isPhoto and swapXYFlag, f sends it later. h reports whether a subclass takes its input size from
 * l and accepts the swap flag. The static a(String) maps effect names to subclasses.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

public class i extends GPUImageFilter {

    private float u;
    protected PointF s;
    private a r;
    /**
     * Photo flag, sent as 1 or 0 for isPhoto; it stays true until a(boolean) changes it.
     */
    private boolean t = true;

    private int w = -1;
    private int x = -1;
    private int y = -1;
    private int z = -1;
    private int A = -1;
    private int v;

    public i(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void a(boolean photoFlag) {
        this.t = photoFlag;
        if (y != -1) {
            b(y, this.t ? 1 : 0);
        }
    }

    public void b(boolean swapXY) {
        // The base h returns false, so the flag is ignored here; only subclasses whose h returns
        // true, such as k0, keep it.
        if (!h()) {
            return;
        }
        this.v = (swapXY ? 1 : 0);
    }

    @Override
    public void e() {
        super.e();
        w = GLES20.glGetUniformLocation(d, "level");
        x = GLES20.glGetUniformLocation(d, "inputSize");
        y = GLES20.glGetUniformLocation(d, "isPhoto");
        z = GLES20.glGetUniformLocation(d, "iTime");
        A = GLES20.glGetUniformLocation(d, "swapXYFlag");
    }

    @Override
    public void f() {
        a(this.t);
        v = v;
        if (A != -1) {
            b(A, v);
        }
    }

    public void a(a valueSource) {
        this.r = valueSource;
        // Once the level location is known, valueSource must be non-null, because r.a() is called
        // on it.
        if (w != -1) {
            b(w, this.r.a());
        }
    }

    public void a(PointF imageSize) {
        this.s = imageSize;
        // A zero width is skipped, so a PointF(0, y) is stored but not forwarded. A later
        // a(int,int) on a subclass whose h returns true replaces it with the output size.
        if (x != -1 && this.s.x != 0) {
            float[] array = new float[2];
            array[0] = this.s.x;
            array[1] = this.s.y;
            if (x != -1) {
                a(new b0(this, x, array));
            }
        }
    }

    public void a(float time) {
        // Java's float remainder keeps the sign: 250 becomes 48 and 100.5 stays 100.5, while -5
        // stays -5 and the check below stops it from being forwarded.
        this.u = time % 101;
        if (z != -1 && (this.u >= 0)) {
            a(z, this.u);
        }
    }

    public boolean h() {
        return false;
    }

    @Override
    public void a(final int width, final int height) {
        super.a(width, height);

        // When h is true, l's size wins; otherwise an existing nonzero size is kept, so resizing
        // to 720×1280 after a size of 1080×1920 leaves 1080×1920. When h is false, the output size
        // always replaces it.
        if (h())  {
            if (l != null) {
                a(new PointF(l.getWidth(), l.getHeight()));
            } else {
                if (s == null || s.x == 0) {
                    a(new PointF(width, height));
                }
            }
        } else {
            a(new PointF(width, height));
        }
    }

    // maps a 0..100 level linearly onto [min, max]
    protected float a(int one, float min, float max) {
        // Values outside 0..100 extrapolate: one = 50 with min 1 and max 100 gives 1 + 99 × 50 /
        // 100 = 50.5, and one = 150 gives 149.5.
        return min + ((max - min) * one / 100);
    }

    // a null name yields a plain pass-through filter, an unknown name yields null
    public static i a(String name) {
        if (name == null) {
            return new i("uniform mat4 uMVPMatrix;" + "attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            " \n" +
                            "varying vec2 textureCoordinate;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position = uMVPMatrix * position;\n" +
                            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                            "}",
                    "varying highp vec2 textureCoordinate;\n" +
                            " \n" +
                            "uniform sampler2D inputImageTexture;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                            "}");
        }

        // Null is handled above because switching on a null String throws NullPointerException;
        // names must match exactly, including case.
        switch (name) {
            case "GPUBadTVFilter":
                return new c();
            case "GPURadialFilter":
                return new z0();
            case "GPURGFilter":
                return new y0();
            case "GPURGBFilter":
                return new x0();
            case "GPURBFilter":
                return new w0();
            case "GPUEstheticFilter":
                return new j();
            case "GPUGBFilter":
                return new k();
            case "GPUColorTintFilter":
                return new g();
            case "GPUScanLineFilter":
                return new c1();
            case "GPURedPaperFilter":
                return new a1();
            case "GPUSoftFlipFilter":
                return new d1();
            case "GPUMoireFilter":
                return new t0();
            case "GPUDrosteFilter":
                return new h();
            case "GPUVerticalExtrudeFilter":
                return new f1();
            case "GPUHorizontalExtrudeFilter":
                return new n();
            case "GPUNegativeFilterV2":
                return new v0();
            case "GPUImageEmbossFilter":
                return new z();
            case "GPUImagePixelationFilter":
                return new k0();
            case "GPUImageSwirlFilter":
                return new GPUImageSwirlFilter();
            case "GPUImageColorInvertFilter":
                return new w();
            case "GPUImageBulgeDistortionFilter":
                return new v();
            case "GPUBrokenGlassFilter":
                return new f();
            case "GPUHotLineFilter":
                return new o();
            case "GPUMarblingFilter":
                return new s0();
            case "GPUVisionFilter":
                return new g1();
            case "GPUBadTVFilterV2":
                return new d();
            case "GPUHeightFilter":
                return new m();
            case "GPURelievoFilter":
                return new b1();
            case "GPUMonitorFilter":
                return new u0();
            case "GPUAberrationFilter":
                return new b();
            case "GPUTriangleMosaicFilter":
                return new e1();
            case "GPUGlitchFilterV2":
                return new l();
            case "GPUImageBadTVFilter":
                return new t();
            case "GPUBlowoutFilter":
                return new e();
        }
        return null;
    }
}
