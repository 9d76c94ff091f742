/*
 * Drives a save from the video editor through to the export service. A cut spanning three clips is
 * set up and the editor is opened on it. The editor's save click must start ImageResultActivity
 * with a SaveBean that carries the clip paths, an mp4 output path and a MultiVideoTrimInfo mapping
 * the cut's ends onto clip indexes and offsets. That intent then builds the result screen, which
 * must put the save's taskId in the SaveManager queue and start ConvertService with a SaveBean
 * holding the same taskId.
 */
package com.torsavia.glitchvideo;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.jalralin.collagemaker.activity.EditorTestHost;
import com.jalralin.collagemaker.activity.ImageResultActivity;
import com.torsavia.glitchvideo.edit.save.SaveBean;
import com.torsavia.glitchvideo.edit.save.SaveManager;
import com.torsavia.glitchvideo.edit.save.service.ConvertService;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Save in the video editor (job 35's start): the cut over three clips is mapped onto the files,
 * and the result screen queues the save for the export service.
 */
@RunWith(RobolectricTestRunner.class)
public class EditSaveTest {

    /**
     * The rule supplies getRoot, the folder the clips are written into, alongside the static idle
     * and startedActivity helpers imported from the same class.
     */
    @Rule
    public final EditorTestHost host = new EditorTestHost();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow reports whatever state is set here, so code that reads
        // Environment.getExternalStorageState sees MEDIA_MOUNTED for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void saveMapsTheCutOntoTheClipsAndQueuesTheExport() throws Exception {
        // Clips of 4, 6 and 5 s; the cut runs from 5 s to 12 s of the whole.
        List<Integer> durations = Arrays.asList(4000, 6000, 5000);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < durations.size(); i++) {
            // Clip lengths are passed in whole seconds, so 4000 ms becomes 4, 6000 becomes 6 and
            // 5000 becomes 5; paths keeps the same order as durations, which the trim indexes rely
            // on.
            paths.add(Clips.clip(host.getRoot(), "clip" + i + ".mp4", durations.get(i) / 1000, true).getAbsolutePath());
        }
        // The cut is given in milliseconds of the joined timeline, not of any single clip.
        Intent intent = Clips.editIntent(paths, durations, 5000, 12000);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle(100);
        // A finishing editor would mean it rejected the intent's extras before the save could be
        // tried.
        assertFalse(editor.isFinishing());

        editor.findViewById(vhs.vaporwave.glitcheffects.glitchphotoeditor.R.id.sa).performClick();
        Intent result = startedActivity(ImageResultActivity.class);
        assertNotNull("save opens the result screen", result);
        // Both extra names are used exactly as the editor writes them, so the test breaks if
        // either name changes.
        assertEquals(1, result.getIntExtra("VdSave3654", 0));
        SaveBean saved = result.getParcelableExtra("KeuBzAo9");
        assertEquals(paths, Arrays.asList(saved.paths));
        assertTrue(saved.outputPath.endsWith(".mp4"));

        // 5 s falls 1 s into the second clip, 12 s 2 s into the third.
        MultiVideoTrimInfo trim = saved.trimInfo;
        // With the clips laid end to end they cover 0–4000, 4000–10000 and 10000–15000 ms, so 5000
        // − 4000 = 1000 and 12000 − 10000 = 2000; in this case each time equals its offset.
        assertEquals(1, trim.startIndex);
        assertEquals(1000, trim.startOffset);
        assertEquals(1000, trim.startTime);
        assertEquals(2, trim.endIndex);
        assertEquals(2000, trim.endOffset);
        assertEquals(2000, trim.endTime);
        assertTrue(trim.isTrimmed());

        // The result screen queues the save and starts the export service with it.
        Robolectric.buildActivity(ImageResultActivity.class, result).setup();
        idle(100);
        // Only setting up the result screen has run at this point, so setup alone must queue the
        // save.
        assertTrue(SaveManager.getInstance().isPending(saved.taskId));
        Intent service = null;
        // getNextStartedService removes each intent it returns, so the loop drains every started
        // service and keeps the last one aimed at ConvertService, whatever else was started before
        // it.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (ConvertService.class.getName().equals(next.getComponent().getClassName())) {
                service = next;
            }
        }
        assertNotNull("the export service is started", service);
        // The service gets the SaveBean under a different extra name than the result screen did,
        // and its taskId must match the one the editor created.
        assertEquals(saved.taskId, ((SaveBean) service.getParcelableExtra("TKCgfRez")).taskId);
    }
}
