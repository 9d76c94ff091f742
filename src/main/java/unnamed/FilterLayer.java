/*
 * A GL filter with a fixed pass-through vertex shader and a fragment shader supplied by the
 * caller. It hands its per-frame state to a ShaderFilterBase: seeking sets the renderer's strength
 * and setSize sets its texture dimensions. Each pre-draw initialises the renderer before the base
 * pre-draw runs.
 */
package unnamed;

import com.torsavia.videocore.filter.FilterTag;
import com.torsavia.videocore.filter.GlFilter;
import com.torsavia.videocore.filter.IdentifiedFilter;
import com.torsavia.videocore.filter.Seekable;

public class FilterLayer extends GlFilter implements Seekable, FilterTag, IdentifiedFilter {
    private ShaderFilterBase renderer;
    private int filterId;

    public FilterLayer(int filterId, ShaderFilterBase renderer, String fragment) {
        super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", fragment);
        // Registers this filter with the renderer before storing it, so a null renderer throws at
        // this point.
        renderer.setFilter(this);
        this.renderer = renderer;
        this.filterId = filterId;
    }

    @Override
    public void seekTo(long time) {
        ShaderFilterBase renderer = this.renderer;
        // The time is divided by 1000 to give the strength, so a seek to 2500 sets a strength of
        // 2.5.
        renderer.strength = (float) time / 1000.0F;
    }

    @Override
    protected void onPreDraw() {
        // The renderer is initialised on every draw, always ahead of the base pre-draw.
        this.renderer.init();
        super.onPreDraw();
    }

    public ShaderFilterBase getRenderer() {
        return this.renderer;
    }

    @Override
    public int getId() {
        return this.filterId;
    }

    @Override
    public void setSize(int w, int h) {
        ShaderFilterBase renderer = this.renderer;
        renderer.texWidth = w;
        renderer.texHeight = h;
    }
}
