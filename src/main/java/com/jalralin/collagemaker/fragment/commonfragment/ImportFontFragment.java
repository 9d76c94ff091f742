/*
 * Hosts a FileExplorerFragment for picking a font file and routes back presses to it. The explorer
 * is added once, with its class name as tag. Q0 finds it by that tag and either goes up a folder
 * or, at the top, removes this fragment.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.os.Bundle;
import android.view.View;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Importing a font by browsing the device's folders (FileExplorerFragment), over the list of the
 * font files the media store knows.
 */
public class ImportFontFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager restores the explorer itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.import_font_files, new FileExplorerFragment(), FileExplorerFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Back: the browser goes up one folder and true is returned. Above the top folder this screen
     * closes and false is returned.
     */
    public boolean Q0() {
        FileExplorerFragment explorer = (FileExplorerFragment) getChildFragmentManager()
                .findFragmentByTag(FileExplorerFragment.class.getName());
        if (explorer != null && explorer.navigateUp()) {
            return true;
        }
        // Allows state loss so the removal still goes through after the activity has saved its
        // state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.import_font_fragment;
    }

    @Override
    protected String getFragmentTag() {
        return "ImportFontFragment";
    }
}
