package com.torsavia.glitchvideo.application;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private boolean detached;

    public boolean isActive() {
        // True only while not flagged detached, getActivity() is non-null and getActivity() is not finishing.
        return !detached && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detached = false;
    }

    @Override
    public void onDetach() {
        // Flag is set before super.onDetach() runs. onAttach(Context) clears it again after its own super call.
        detached = true;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
