/*
 * GL filter that recolours each pixel through a lookup-table image. prepare loads the LUT bitmap
 * once and uploads it as a texture. onPreDraw binds that texture to unit 3 for the shader's
 * lutTexture sampler, and release recycles the bitmap. A failed load is recorded and can be
 * queried through isLoadFailed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.videocore.filter.GlFilter;
import com.torsavia.videocore.filter.IdentifiedFilter;

public class LutFilter extends GlFilter implements IdentifiedFilter {

    private int lutTextureId = -1;

    private FilterParams lutConfig;
    private BitmapLoader lutBitmapLoader = new BitmapLoader();
    private boolean lutLoadFailed;
    private Bitmap lutBitmap;
    private int filterId;

    public LutFilter(FilterParams config) {
        // The shader treats the LUT as 512×512, split into an 8×8 grid of 64 tiles. blue×63 picks
        // a tile, and red and green pick the spot within it, offset by half a texel so sampling
        // stays inside the tile. The tiles for the floor and ceiling of the blue index are blended
        // by its fraction, and alpha is kept. For example, blue 0.5 gives 31.5, which mixes tile
        // 31 (row 3, column 7) and tile 32 (row 4, column 0) equally.
        super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", "varying highp vec2 vTextureCoord;uniform sampler2D sTexture;uniform sampler2D lutTexture;void main() { lowp vec4 textureColor = texture2D(sTexture, vTextureCoord); mediump float blueColor = textureColor.b * 63.0; mediump vec2 quad1; quad1.y = floor(floor(blueColor) / 8.0); quad1.x = floor(blueColor) - (quad1.y * 8.0); mediump vec2 quad2; quad2.y = floor(ceil(blueColor) / 8.0); quad2.x = ceil(blueColor) - (quad2.y * 8.0); highp vec2 texPos1; texPos1.x = (quad1.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.r); texPos1.y = (quad1.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.g); highp vec2 texPos2; texPos2.x = (quad2.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.r); texPos2.y = (quad2.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.g); lowp vec4 newColor1 = texture2D(lutTexture, texPos1); lowp vec4 newColor2 = texture2D(lutTexture, texPos2); lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor)); gl_FragColor = vec4(newColor.rgb, textureColor.w);}");
        this.lutConfig = config;
        this.filterId = config.getFilterId();
    }

    /**
     * A texture id of -1 means not yet uploaded; the bitmap is kept so a later prepare does not
     * reload it.
     */
    @Override
    public void prepare() {
        super.prepare();
        //加载lutTexture
        if (lutTextureId == -1) {
            if (lutBitmap == null) {
                lutBitmap = lutBitmapLoader.load(CollageMakerApplication.getContext(), lutConfig.getLookupPath(), lutConfig.getLookupType());
                // On failure the texture id stays -1, so the next prepare tries the load again.
                if (lutBitmap == null) {
                    lutLoadFailed = true;
                    return;
                }
            }
            lutTextureId = TextureUtils.loadTexture(lutBitmap, -1, false);
        }
    }

    @Override
    public void onPreDraw() {
        int lut = getHandle("lutTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId);
        // The value 3 must match the texture unit activated above.
        GLES20.glUniform1i(lut, 3);
    }

    boolean isLoadFailed() {
        return lutLoadFailed;
    }

    @Override
    public int getId() {
        return filterId;
    }

    @Override
    public void release() {
        super.release();
        if (lutBitmap != null && !lutBitmap.isRecycled()) {
            lutBitmap.recycle();
            lutBitmap = null;
        }
    }
}
