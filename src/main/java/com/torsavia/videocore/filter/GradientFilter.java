/*
 * Draws a two-color linear gradient in place of the input picture: the fragment shader never
 * samples a texture and writes an opaque color for each pixel. setGradient turns two packed colors
 * into normalized RGBA buffers and maps an orientation to start and end points in texture space.
 * onPreDraw, an override of a GlFilter hook, uploads those four buffers as shader uniforms.
 * onPreDraw reads only what setGradient stored, so setGradient has to be called before the first
 * draw.
 */
package com.torsavia.videocore.filter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class GradientFilter extends GlFilter {

    private FloatBuffer startColorBuffer;
    private FloatBuffer endColorBuffer;

    private FloatBuffer startPointBuffer;
    private FloatBuffer endPointBuffer;

    public GradientFilter() {
        // The fragment shader projects the pixel's offset from startPoint onto the start-to-end
        // line (the length of c times the cosine of the angle between them) and mixes the colors
        // by that distance over the line's length. Example, TOP_BOTTOM with start (0,1) and end
        // (0,0): at texture coordinate (0.5,0.25), f = (0,-1) and c = (0.5,-0.75), so the
        // projection is 0.75 and the pixel is startColor + 0.75 × (endColor − startColor). Alpha
        // is always 1.
        super("uniform mat4 uMVPMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord;\n"
                + "varying highp vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "gl_Position = uMVPMatrix * aPosition;\n"
                + "vTextureCoord = aTextureCoord.xy;\n"
                + "}\n",
                "varying highp vec2 vTextureCoord;\n"
                        + " uniform highp vec4 startColor;\n"
                        + " uniform highp vec4 endColor;\n"
                        + " uniform highp vec3 startPoint;\n"
                        + " uniform highp vec3 endPoint;\n\n"

                        + " \n"
                        + " void main()\n"
                        + " {\n"
                        + "     highp vec4 gradientColor = vec4(0.0, 0.0, 0.0, 1.);\n"
                        + "     highp vec2 line_f = endPoint.xy - startPoint.xy;\n"
                        + "     highp vec2 line_c = vTextureCoord.xy - startPoint.xy;\n\n"

                        + "     highp float cos_r = dot(line_f,line_c) / (length(line_f) * length(line_c));\n"
                        + "     \n"
                        + "     highp float length_c = length(line_c) * cos_r;\n"
                        + "     highp float length_f = length(line_f);\n\n"

                        + "     gradientColor.r = startColor.r + (endColor.r - startColor.r) / length_f * length_c;\n"
                        + "     gradientColor.g = startColor.g + (endColor.g - startColor.g) / length_f * length_c;\n"
                        + "     gradientColor.b = startColor.b + (endColor.b - startColor.b) / length_f * length_c;\n\n"

                        + "     gl_FragColor = gradientColor;\n"
                        + " }");
    }

    public void setGradient(GradientDrawable.Orientation direction, int start, int end) {
        // Each channel is scaled from 0–255 to 0–1 and alpha is forced to 1.0, so the alpha byte
        // of the input colors is ignored; for example 0xFFFF8000 becomes (1.0, 0.502, 0.0, 1.0).
        startColorBuffer = FloatBuffer.wrap(
                new float[]{Color.red(start) / 255.0f, Color.green(start) / 255.0f, Color.blue(start) / 255.0f, 1.0f});
        endColorBuffer = FloatBuffer.wrap(
                new float[]{Color.red(end) / 255.0f, Color.green(end) / 255.0f, Color.blue(end) / 255.0f, 1.0f});

        float startPointX = 0.0f;
        float startPointY = 0.0f;
        float endPointX = 0.0f;
        float endPointY = 0.0f;

        // Texture coordinates: y = 1 is the top edge.
        switch (direction) {
            case TOP_BOTTOM:
                startPointX = 0.0f;
                startPointY = 1.0f;
                endPointX = 0.0f;
                endPointY = 0.0f;
                break;
            case BOTTOM_TOP:
                startPointX = 0.0f;
                startPointY = 0.0f;
                endPointX = 0.0f;
                endPointY = 1.0f;
                break;
            case LEFT_RIGHT:
                startPointX = 0.0f;
                startPointY = 1.0f;
                endPointX = 1.0f;
                endPointY = 1.0f;
                break;
            case RIGHT_LEFT:
                startPointX = 1.0f;
                startPointY = 1.0f;
                endPointX = 0.0f;
                endPointY = 1.0f;
                break;
            // The diagonal cases run corner to corner; because the shader divides by the line
            // length (√2 here), the far corner still gets exactly endColor.
            case TL_BR:
                startPointX = 0.0f;
                startPointY = 1.0f;
                endPointX = 1.0f;
                endPointY = 0.0f;
                break;
            case BR_TL:
                startPointX = 1.0f;
                startPointY = 0.0f;
                endPointX = 0.0f;
                endPointY = 1.0f;
                break;
            case BL_TR:
                startPointX = 0.0f;
                startPointY = 0.0f;
                endPointX = 1.0f;
                endPointY = 1.0f;
                break;
            case TR_BL:
                startPointX = 1.0f;
                startPointY = 1.0f;
                endPointX = 0.0f;
                endPointY = 0.0f;
                break;
            // An orientation outside these eight leaves the previous point buffers in place,
            // although the color buffers above have already been replaced.
            default:
                return;
        }
        // The third component is fixed at 1.0; the shader reads only .xy of the points.
        startPointBuffer = FloatBuffer.wrap(new float[]{startPointX, startPointY, 1.0f});
        endPointBuffer = FloatBuffer.wrap(new float[]{endPointX, endPointY, 1.0f});
    }

    @Override
    protected void onPreDraw() {
        // Each uniform is uploaded only when its handle is non-negative, so a uniform the program
        // lacks is skipped rather than written.
        int startPointHandle = getHandle("startPoint");
        if (startPointHandle >= 0) {
            GLES20.glUniform3fv(startPointHandle, 1, startPointBuffer);
        }
        int endPointHandle = getHandle("endPoint");
        if (endPointHandle >= 0) {
            GLES20.glUniform3fv(endPointHandle, 1, endPointBuffer);
        }
        int startColorHandle = getHandle("startColor");
        if (startColorHandle >= 0) {
            GLES20.glUniform4fv(startColorHandle, 1, startColorBuffer);
        }
        int endColorHandle = getHandle("endColor");
        if (endColorHandle >= 0) {
            GLES20.glUniform4fv(endColorHandle, 1, endColorBuffer);
        }
    }
}
