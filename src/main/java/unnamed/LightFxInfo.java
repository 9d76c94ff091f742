/*
 * A plain mutable record of one light effect. It holds where its overlay and icon files are, the
 * store pack and lock it belongs to, and how it is blended and fitted. The defaults are blend 2,
 * fit 1 and intensity 80.
 */
package unnamed;

/**
 * One light effect of the light-FX list: an overlay image file with its icon, and the store pack
 * it comes from.
 */
public class LightFxInfo {
    /**
     * Key of the pack: download keys are groupName + name.
     */
    public String groupName;
    public String name;
    /**
     * Number of the file in its pack, from 1.
     */
    public int itemIndex;
    public String path;
    public String iconPath;
    public BaseMusicInfo storeInfo;
    /**
     * The pack must be unlocked (by an ad) before the effect is kept.
     */
    public boolean isPaid;
    /**
     * Lock key checked and watched while the effect waits to be unlocked.
     */
    public String unlockKey;
    public boolean showOverlay;
    /**
     * Blend mode of the GPU filter (2 screen, which lightens the photo); -1 removes the effect.
     */
    public int blendMode = 2;
    /**
     * How the overlay is fitted to the photo: 1 covers it, other values fit inside.
     */
    public int fxType = 1;
    /**
     * Intensity in percent the effect starts at, as the panel's own default.
     */
    public int defaultProgress = 80;
}
