/*
 * getId and getColor both return drawableId unchanged, so swatches that share a drawable share an
 * id.
 */
package unnamed;

/**
 * A background swatch. Its picture, a drawable resource, is also its id.
 */
public class BackgroundItem extends Preset {
    int drawableId;

    @Override
    public int getId() {
        return drawableId;
    }

    /**
     * The swatch's picture (a drawable resource).
     */
    public int getColor() {
        return drawableId;
    }
}
