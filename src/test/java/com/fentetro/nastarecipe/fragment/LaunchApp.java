package com.fentetro.nastarecipe.fragment;

import android.app.Dialog;
import android.widget.TextView;

import com.fentetro.nastarecipe.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test (the default run leaves it out): launches the app in Robolectric against the recipe
 * service at its base_url and prints what the list screen shows. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AllRecipeFragmentTest.waitForCall();
        System.out.println("| " + activity.getTitle());
        for (String name : AllRecipeFragmentTest.shownNames(activity)) {
            System.out.println("|   " + name);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("| Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("| Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
