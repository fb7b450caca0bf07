/*
 * Gives each fragment instance a new loader id in onCreate from a counter shared by all instances
 * and guarded by a lock. The first id handed out is 1, each later one is larger, and loaderId
 * stays 0 before onCreate runs.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.os.Bundle;

import app.fragment.ActivityFragment;

abstract class RequestIdFragment extends ActivityFragment {

    int loaderId = 0;

    private static int sRequestCounter = 0;
    private static final Object sLock = new Object();

    private static int nextRequestId() {
        synchronized (sLock) {
            return ++sRequestCounter;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance gets its own loader id
        loaderId = nextRequestId();
    }

}
