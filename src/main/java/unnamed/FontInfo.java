/*
 * Holds one font row's file, optional store key, title and availability.
 */
package unnamed;

/**
 * One row of the font list.
 */
public class FontInfo {
    /**
     * The font file: an app asset's name or a path on the device. Text items keep it as their font.
     */
    public String fontName;
    /**
     * The store item it comes from, null for app and imported fonts.
     */
    public String fontKey;
    /**
     * FontAdapter sets it to the file name without its extension.
     */
    public String displayName;
    /**
     * A store font that must be downloaded or unlocked before use.
     */
    public boolean unavailable;

    public FontInfo(String fontName, String fontKey, String displayName) {
        this.fontName = fontName;
        this.fontKey = fontKey;
        this.displayName = displayName;
    }
}
