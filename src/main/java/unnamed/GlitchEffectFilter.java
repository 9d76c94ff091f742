/*
 * Composes two filters per frame. drawTo reads the time last set by seekTo and asks source for the
 * colour params and effect id at that time. It then builds or reuses the matching filters and
 * hands them to FilterChain with two work buffers and a pass-through filter. The colour filter is
 * cached until the params object changes, and effects are cached per id. prepare and release reset
 * everything, while pause only sets a flag, so the next call on the GL thread drops the cache
 * without touching the lost context.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.torsavia.videocore.filter.BaseFilter;
import com.torsavia.videocore.filter.FramebufferObject;
import com.torsavia.videocore.filter.GlFilter;
import com.torsavia.videocore.filter.IdentifiedFilter;
import com.torsavia.videocore.filter.Seekable;

/**
 * The look a timeline gives a frame: the colour filter of the source's FilterParams (a lookup
 * table), then the glitch effect the source names for the current time, each made through
 * LutFilter or FilterFactory when first needed. The camera preview and photo, the editor preview
 * and the export draw through it. The time comes from seekTo, in milliseconds. GL work happens on
 * the thread of the context; only pause may be called from another thread.
 */
public class GlitchEffectFilter implements BaseFilter, Seekable {
    private final EffectSource source;
    /**
     * Effects by id; a null value records that FilterFactory had none for that id, so it is not
     * asked again.
     */
    private final SparseArray<IdentifiedFilter> effects = new SparseArray<>();
    private FilterParams colourParams;
    private LutFilter colourFilter;
    /**
     * The two work buffers passed to FilterChain; they are replaced, not released, when the
     * context is lost.
     */
    private FramebufferObject[] buffers = {new FramebufferObject(), new FramebufferObject()};
    private GlFilter plainFilter = new GlFilter();
    private boolean prepared;
    private int width;
    private int height;
    /**
     * volatile, so drawTo sees values written from another thread.
     */
    private volatile long time;
    private volatile boolean contextLost;

    public GlitchEffectFilter(EffectSource source) {
        this.source = source;
    }

    @Override
    public void prepare() {
        // The lost context is handled first, so the release below does not free ids that belong to
        // the old context.
        forgetLostContext();
        // Frees whatever this context made before; only the pass-through filter is prepared now,
        // and the others are made on first use.
        release();
        plainFilter.prepare();
        prepared = true;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Filters made later take the size when they are created, so this only has to reach the
        // ones cached now.
        for (int i = 0; i < effects.size(); i++) {
            if (effects.valueAt(i) != null) {
                effects.valueAt(i).setSize(width, height);
            }
        }
        if (colourFilter != null) {
            colourFilter.setSize(width, height);
        }
    }

    @Override
    public void seekTo(long time) {
        this.time = time;
    }

    @Override
    public void drawTo(int texName, FramebufferObject target) {
        forgetLostContext();
        if (!prepared) {
            prepare();
        }
        // Read once, so the params, the effect and its seek all use the same time even if seekTo
        // runs during the draw.
        long now = time;
        BaseFilter colour = colourFilter(source.getParams(now));
        IdentifiedFilter effect = effectFilter(source.getEffectType(now));
        // Only effects that are Seekable get the time.
        if (effect instanceof Seekable) {
            ((Seekable) effect).seekTo(now);
        }
        // Either filter may be null here; the colour pass comes before the effect.
        FilterChain.draw(new BaseFilter[]{colour, effect}, buffers, width, height, texName, target, plainFilter);
    }

    /**
     * The lookup-table filter of params, remade when the params change; null when they have no
     * table or it could not be read.
     */
    private BaseFilter colourFilter(FilterParams params) {
        // Compared by identity, so an equal but new params object still rebuilds the filter.
        if (params != colourParams) {
            if (colourFilter != null) {
                colourFilter.release();
                colourFilter = null;
            }
            colourParams = params;
            if (params != null && !TextUtils.isEmpty(params.getLookupPath())) {
                colourFilter = new LutFilter(params);
                colourFilter.prepare();
                colourFilter.setSize(width, height);
            }
        }
        // A table that failed to load is kept, so it is not retried until the params change, but
        // it is not drawn.
        return colourFilter == null || colourFilter.isLoadFailed() ? null : colourFilter;
    }

    /**
     * The effect of that id, made once; null for an id FilterFactory has no filter for.
     */
    private IdentifiedFilter effectFilter(int effectType) {
        // indexOfKey, not get, is used so that a cached null can be told apart from an id never
        // asked for.
        if (effects.indexOfKey(effectType) < 0) {
            IdentifiedFilter filter = FilterFactory.createFilter(effectType);
            if (filter != null) {
                filter.prepare();
                filter.setSize(width, height);
            }
            effects.put(effectType, filter);
        }
        return effects.get(effectType);
    }

    /**
     * The GL context goes away with the paused view: the filters made in it are dropped (their
     * ids mean nothing in the next context) and made anew at the next draw.
     */
    public void pause() {
        // Only sets a flag, because the GL objects cannot be freed from here, off the GL thread
        // and with the context gone.
        contextLost = true;
    }

    private void forgetLostContext() {
        if (contextLost) {
            contextLost = false;
            // The references are dropped without release, since their ids are not valid in the new
            // context; fresh buffers and a fresh pass-through filter replace them.
            effects.clear();
            colourFilter = null;
            colourParams = null;
            buffers = new FramebufferObject[]{new FramebufferObject(), new FramebufferObject()};
            plainFilter = new GlFilter();
            prepared = false;
        }
    }

    @Override
    public void release() {
        // Frees every GL object in the current context and marks the filter unprepared, so the
        // next drawTo prepares it again.
        for (int i = 0; i < effects.size(); i++) {
            if (effects.valueAt(i) != null) {
                effects.valueAt(i).release();
            }
        }
        effects.clear();
        if (colourFilter != null) {
            colourFilter.release();
            colourFilter = null;
        }
        colourParams = null;
        for (FramebufferObject buffer : buffers) {
            buffer.release();
        }
        plainFilter.release();
        prepared = false;
    }
}
