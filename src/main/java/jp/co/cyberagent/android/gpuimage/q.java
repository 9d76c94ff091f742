/*
 * The vertex shader works out the nine sample coordinates per vertex from texelWidth and
 * texelHeight, so the fragment shader only reads and weights them. a(int,int) sets those steps to
 * 1/width and 1/height. b(float[]) stores the kernel and queues its upload, and f() sends the
 * stored kernel again through b().
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * 3x3 convolution: each pixel becomes the sum of its eight neighbours and itself weighted by the
 * kernel set in b(float[]). One texel apart is one output pixel.
 */
public class q extends i {
    /**
     * Top neighbours are at minus texelHeight and bottom neighbours at plus texelHeight, in
     * texture space. uMVPMatrix transforms only the positions, never these coordinates.
     */
    private static final String B = "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "\n"
            + "uniform highp float texelWidth;\n"
            + "uniform highp float texelHeight;\n"
            + "\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftTextureCoordinate;\n"
            + "varying vec2 rightTextureCoordinate;\n"
            + "varying vec2 topTextureCoordinate;\n"
            + "varying vec2 topLeftTextureCoordinate;\n"
            + "varying vec2 topRightTextureCoordinate;\n"
            + "varying vec2 bottomTextureCoordinate;\n"
            + "varying vec2 bottomLeftTextureCoordinate;\n"
            + "varying vec2 bottomRightTextureCoordinate;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = uMVPMatrix * position;\n"
            + "    vec2 widthStep = vec2(texelWidth, 0.0);\n"
            + "    vec2 heightStep = vec2(0.0, texelHeight);\n"
            + "    vec2 widthHeightStep = vec2(texelWidth, texelHeight);\n"
            + "    vec2 widthNegativeHeightStep = vec2(texelWidth, -texelHeight);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;\n"
            + "    rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;\n"
            + "    topTextureCoordinate = inputTextureCoordinate.xy - heightStep;\n"
            + "    topLeftTextureCoordinate = inputTextureCoordinate.xy - widthHeightStep;\n"
            + "    topRightTextureCoordinate = inputTextureCoordinate.xy + widthNegativeHeightStep;\n"
            + "    bottomTextureCoordinate = inputTextureCoordinate.xy + heightStep;\n"
            + "    bottomLeftTextureCoordinate = inputTextureCoordinate.xy - widthNegativeHeightStep;\n"
            + "    bottomRightTextureCoordinate = inputTextureCoordinate.xy + widthHeightStep;\n"
            + "}";
    /**
     * With transpose false, convolutionMatrix[c] is column c of the uploaded floats. So kernel
     * entries 0 to 2 weight the top row, 3 to 5 the middle row and 6 to 8 the bottom row, reading
     * the array as a grid row by row.
     */
    private static final String C = "precision highp float;\n"
            + "\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform mediump mat3 convolutionMatrix;\n"
            + "\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftTextureCoordinate;\n"
            + "varying vec2 rightTextureCoordinate;\n"
            + "varying vec2 topTextureCoordinate;\n"
            + "varying vec2 topLeftTextureCoordinate;\n"
            + "varying vec2 topRightTextureCoordinate;\n"
            + "varying vec2 bottomTextureCoordinate;\n"
            + "varying vec2 bottomLeftTextureCoordinate;\n"
            + "varying vec2 bottomRightTextureCoordinate;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    mediump vec4 bottomColor = texture2D(inputImageTexture, bottomTextureCoordinate);\n"
            + "    mediump vec4 bottomLeftColor = texture2D(inputImageTexture, bottomLeftTextureCoordinate);\n"
            + "    mediump vec4 bottomRightColor = texture2D(inputImageTexture, bottomRightTextureCoordinate);\n"
            + "    mediump vec4 centerColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec4 leftColor = texture2D(inputImageTexture, leftTextureCoordinate);\n"
            + "    mediump vec4 rightColor = texture2D(inputImageTexture, rightTextureCoordinate);\n"
            + "    mediump vec4 topColor = texture2D(inputImageTexture, topTextureCoordinate);\n"
            + "    mediump vec4 topRightColor = texture2D(inputImageTexture, topRightTextureCoordinate);\n"
            + "    mediump vec4 topLeftColor = texture2D(inputImageTexture, topLeftTextureCoordinate);\n"
            + "\n"
            + "    mediump vec4 resultColor = topLeftColor * convolutionMatrix[0][0] + topColor * convolutionMatrix[0][1] + topRightColor * convolutionMatrix[0][2];\n"
            + "    resultColor += leftColor * convolutionMatrix[1][0] + centerColor * convolutionMatrix[1][1] + rightColor * convolutionMatrix[1][2];\n"
            + "    resultColor += bottomLeftColor * convolutionMatrix[2][0] + bottomColor * convolutionMatrix[2][1] + bottomRightColor * convolutionMatrix[2][2];\n"
            + "\n"
            + "    gl_FragColor = resultColor;\n"
            + "}";

    /**
     * Identity kernel: only the centre weight is 1, so the image passes unchanged until another
     * kernel is set. A sharpen kernel such as {0,-1,0,-1,5,-1,0,-1,0} sums to 1 and so keeps
     * brightness.
     */
    private float[] D = {0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * E, F and G are uniform locations, filled only when e() runs.
     */
    private int E;
    private int F;
    private int G;

    public q() {
        super(B, C);
    }

    @Override
    public void e() {
        super.e();
        // d is the program the locations are read from. A name not found gives -1, and GL ignores
        // uploads to location -1.
        E = GLES20.glGetUniformLocation(d, "convolutionMatrix");
        F = GLES20.glGetUniformLocation(d, "texelWidth");
        G = GLES20.glGetUniformLocation(d, "texelHeight");
    }

    @Override
    public void f() {
        super.f();
        b(D);
    }

    @Override
    public void a(int width, int height) {
        super.a(width, height);
        // One texel is 1/width of texture space: at 1080 wide, texelWidth is about 0.000926.
        a(F, 1.0f / width);
        a(G, 1.0f / height);
    }

    // setConvolutionKernel
    public void b(final float[] kernel) {
        // D keeps the array itself, not a copy, so f() can send it again. The upload waits in the
        // queue until queued work runs on the GL thread.
        D = kernel;
        a(new Runnable() {
            @Override
            public void run() {
                // Needs at least nine floats from offset 0 for the single 3x3 matrix.
                GLES20.glUniformMatrix3fv(E, 1, false, kernel, 0);
            }
        });
    }
}
