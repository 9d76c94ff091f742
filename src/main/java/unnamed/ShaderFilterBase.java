/*
 * Base for shader filters. Subclasses implement init and use texWidth, texHeight and strength;
 * getUniformLocation casts the stored tag to GlFilter, so setFilter must have been given a
 * GlFilter first.
 */
package unnamed;

import com.torsavia.videocore.filter.FilterTag;
import com.torsavia.videocore.filter.GlFilter;

public abstract class ShaderFilterBase {
    private FilterTag filter;
    protected int texWidth;
    protected int texHeight;
    protected float strength;

    protected abstract void init();

    void setFilter(FilterTag filterTag) {
        this.filter = filterTag;
    }

    protected final int getUniformLocation(String name) {
        return ((GlFilter) this.filter).getUniformLocation(name);
    }
}
