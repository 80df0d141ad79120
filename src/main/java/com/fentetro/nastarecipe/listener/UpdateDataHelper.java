/*
 * Process-wide registry of listeners that notifyData calls in the order they were added.
 */
package com.fentetro.nastarecipe.listener;

import java.util.ArrayList;

/**
 * Tells every registered screen that the recipe table has changed.
 */
public class UpdateDataHelper {

    private static UpdateDataHelper sInstance;
    private final ArrayList<OnUpdateFragmentListener> mListeners = new ArrayList<>();

    /**
     * synchronized so that two threads can't each create an instance.
     */
    public static synchronized UpdateDataHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateDataHelper();
        }
        return sInstance;
    }

    public void setOnUpdateFragmentListener(OnUpdateFragmentListener listener) {
        // No duplicate check: the same listener added twice is called twice per notifyData, and
        // added listeners are held for the life of the process.
        mListeners.add(listener);
    }

    public void notifyData() {
        for (OnUpdateFragmentListener listener : mListeners) {
            listener.onUpdateData();
        }
    }
}
