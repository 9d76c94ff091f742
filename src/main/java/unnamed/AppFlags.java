/*
 * Static holders: one shared mutable Settings instance, read and written through a public field,
 * and a Builder that collects cache options.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class AppFlags {

    /** Switches read when the gallery is built. */
    public static final Settings settings = new Settings();

    public static class Settings {
        /**
         * On by default; any code may flip it, since the field is public.
         */
        public boolean enabled = true;
    }

    /** Cache options for the gallery's thumbnail loader: disk cache folder and memory share. */
    public static class Builder {
        /**
         * False until set; the constructors leave it off.
         */
        public boolean cacheEnabled;
        File diskCacheDir;
        /**
         * Stays 0 unless setMemoryCachePercent is called.
         */
        float memoryCachePercent;

        public Builder(String diskCacheDir) {
            this.diskCacheDir = new File(diskCacheDir);
        }

        /** The disk cache goes in a folder of the app's cache directory. */
        public Builder(Context context, String uniqueName) {
            this.diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** The share of the app's maximum memory given to the memory cache, e.g. 0.25f. */
        public void setMemoryCachePercent(float percent) {
            this.memoryCachePercent = percent;
        }
    }
}
