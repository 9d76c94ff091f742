package unnamed;

public class SourceRecord extends EffectInfo2 {
    public final String title;
    public final Object payload;
    public final String path;
    public final String label;
    public final String extra;
    public final String key;

    public SourceRecord(MusicInfo musicInfo) {
        // The base name is the file name taken from the key; the full key is kept below.
        super((byte) 1, FileUtils.getFileName(musicInfo.key), musicInfo.length);
        this.title = musicInfo.displayName;
        this.payload = musicInfo.payload;
        this.path = musicInfo.musicName;
        this.label = musicInfo.author;
        this.extra = musicInfo.copyrightUrl;
        this.key = musicInfo.key;
    }
}
