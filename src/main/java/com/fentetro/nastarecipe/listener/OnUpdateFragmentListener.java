/*
 * Called by UpdateDataHelper.notifyData when the recipe data has changed.
 */
package com.fentetro.nastarecipe.listener;

public interface OnUpdateFragmentListener {

    void onUpdateData();
}
