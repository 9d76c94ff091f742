/*
 * Public mutable fields; groupId and position start at -1, the others at Java defaults.
 */
package com.jalralin.collagemaker.appdata;

public class ResourceInfo {
    public int groupId = -1;
    public int position = -1;
    public String displayName;
    public String filePath;
    public boolean isDownloaded;
    public boolean isNew;
    public boolean isPro;
}
