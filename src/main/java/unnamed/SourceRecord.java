package unnamed;

public class SourceRecord extends EffectInfo2 {
    public final String title;
    public final Object payload;
    public final String path;
    public final String label;
    public final String extra;
    public final String key;

    public SourceRecord(MusicInfo musicInfo) {
        // The base name is the file name taken from the music's URL; the full URL is kept below.
        super((byte) 1, FileUtils.getFileName(musicInfo.packageUrl), musicInfo.length);
        this.title = musicInfo.displayName;
        this.payload = musicInfo.iconUrl;
        this.path = musicInfo.musicName;
        this.label = musicInfo.author;
        this.extra = musicInfo.copyrightUrl;
        this.key = musicInfo.packageUrl;
    }
}
