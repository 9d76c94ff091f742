/*
 * A titled group of media entries, as built by MediaQuery.buildFolders.
 */
package com.torsavia.glitchvideo.picker;

import java.util.List;

public class MediaFolder {

    public List<MediaFileInfo> items;
    public String title;
}
