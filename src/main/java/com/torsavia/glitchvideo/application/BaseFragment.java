package com.torsavia.glitchvideo.application;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private boolean detached;

    public boolean isActive() {
        // True only while not flagged detached, q() is non-null and q() is not finishing.
        return !detached && q() != null && !q().isFinishing();
    }

    @Override
    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void a(Context context) {
        super.a(context);
        detached = false;
    }

    @Override
    public void l0() {
        // Flag is set before super.l0() runs. a(Context) clears it again after its own super call.
        detached = true;
        super.l0();
    }

    @Override
    public void v0() {
        super.v0();
    }

    @Override
    public void w0() {
        super.w0();
    }

    @Override
    public void x0() {
        super.x0();
    }
}
