package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatTest {

    @Test
    public void timeIsMinutesAndSecondsTruncatedWithTenthsWhenAsked() {
        assertEquals("01:05", TextureUtils.formatTime(65432, false));
        assertEquals("01:05.4", TextureUtils.formatTime(65432, true));
        assertEquals("00:00.0", TextureUtils.formatTime(0, true));
        assertEquals("00:59", TextureUtils.formatDuration(59999));
    }

    @Test
    public void hoursComeInFrontFromOneHourOn() {
        assertEquals("59:59", TextureUtils.formatDuration(3599000));
        assertEquals("1:00:00", TextureUtils.formatDuration(3600000));
        assertEquals("1:02:03.5", TextureUtils.formatTime(3723500, true));
    }
}
