package unnamed;

/**
 * Holds a frame's settings as public fields; alpha defaults to 0.35 and timestamp to 0.
 */
public class FrameConfig extends BaseMusicInfo {
    public boolean enabled;
    public String path;
    public float alpha = 0.35f;
    public int position;
    public long timestamp = 0;
    public String title;
    public int width;
    public int height;
}
