/*
 * Share entry that sends the shared media to CutActivity.
 */
package com.torsavia.glitchvideo;

public class ShareEntryEdit extends ShareEntryActivity {
    @Override
    protected Class getTargetActivity() {
        return CutActivity.class;
    }
}
