/*
 * Hosts the recipe list fragment as the whole content area of the activity.
 */
package com.fentetro.nastarecipe.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fentetro.nastarecipe.fragment.AllRecipeFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would discard the restored one and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AllRecipeFragment.newInstance())
                    .commit();
        }
    }
}
