/*
 * Drives MainActivity and its recipe list through Robolectric. It covers launch, the first fill
 * from the recipe service, cached and offline starts, pull-to-refresh, the update prompt, search,
 * favourite toggling, the details round trip and update notices. Each test seeds the table through
 * TableRecipe or starts RecipeServer with a status string, then launches the activity. It runs the
 * main looper with idle or waitForCall so that queued work and the service call finish before
 * asserting. Launched activities and the server are kept in fields so that tearDown can shut them
 * down. LaunchApp reuses waitForCall and shownNames, which are static and package-visible.
 */
package com.fentetro.nastarecipe.fragment;

import static com.fentetro.nastarecipe.database.TableRecipeTest.names;
import static com.fentetro.nastarecipe.database.TableRecipeTest.recipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fentetro.nastarecipe.R;
import com.fentetro.nastarecipe.activity.DetailsActivity;
import com.fentetro.nastarecipe.activity.MainActivity;
import com.fentetro.nastarecipe.api.response.ModelRecipe;
import com.fentetro.nastarecipe.database.TableRecipe;
import com.fentetro.nastarecipe.listener.UpdateDataHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recipeservice.RecipeServer;

/** The list screen inside MainActivity, against the recipe service stand-in where a job calls it. */
@RunWith(RobolectricTestRunner.class)
public class AllRecipeFragmentTest {

    /**
     * Names of the rows the service sends with status "1", in name order, as both the table and
     * the list should show them.
     */
    private static final List<String> SERVICE_NAMES = Arrays.asList("Dumplings", "Egg Fried Rice",
            "Hot and Sour Soup", "Kung Pao Chicken", "Mapo Tofu", "Vegetable Chow Mein");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each launched activity, so that tearDown can pause, stop and destroy it and no fragment
     * outlives its test.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    /**
     * Null unless a test starts the service; tearDown stops it with no delay.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Lets ButterKnife's click debouncing clear before the next test.
        idle();
        for (ActivityController<MainActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    static void idle() {
        // Runs the tasks already due on the main looper, so pending layout passes and callbacks
        // have run before views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        // setup drives create, start, resume and making the activity visible, so the fragment's
        // views exist on return.
        controllers.add(Robolectric.buildActivity(MainActivity.class).setup());
        return controllers.get(controllers.size() - 1).get();
    }

    private void store(ModelRecipe... recipes) {
        // Every seeded row gets timestamp 1, which the like test later checks is kept.
        TableRecipe.getInstance(context).insert(new ArrayList<>(Arrays.asList(recipes)), 1L);
    }

    /** Runs the main thread until the service call behind the progress dialog has ended. */
    static void waitForCall() throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds, before the test fails.
        for (int i = 0; i < 400; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The call has ended once the newest dialog is not a showing progress dialog; with no
            // dialog at all, there is no call to wait for.
            if (!(dialog instanceof ProgressDialog) || !dialog.isShowing()) {
                return;
            }
            // Sleeping gives work off the main thread time to finish between looper runs.
            Thread.sleep(25);
        }
        throw new AssertionError("the recipe service call did not end");
    }

    /** The names that the list's rows show, top to bottom, as its adapter binds them. */
    static List<String> shownNames(MainActivity activity) {
        idle();
        RecyclerView list = activity.findViewById(R.id.rvRecipeList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binds each position into a fresh holder instead of reading laid-out children, so
            // rows off screen are counted too.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static View firstRow(MainActivity activity, int id) {
        idle();
        // Only the first laid-out row; the tests that use it seed a single recipe.
        return ((RecyclerView) activity.findViewById(R.id.rvRecipeList)).getChildAt(0).findViewById(id);
    }

    @Test
    public void startShowsTheRecipeListUnderTheActionBar() {
        MainActivity activity = launch();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AllRecipeFragment);
        assertTrue(activity.findViewById(R.id.rvRecipeList).isShown());
    }

    @Test
    public void firstFillStoresTheServiceRecipesWithOneTimestampAndShowsThemByName() throws Exception {
        server = RecipeServer.start("1");
        MainActivity activity = launch();
        // The progress dialog is up right after launch, before the call returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        waitForCall();

        assertEquals(SERVICE_NAMES, shownNames(activity));
        ArrayList<ModelRecipe> rows = TableRecipe.getInstance(context).getRecipeList();
        assertEquals(SERVICE_NAMES, names(rows));
        for (ModelRecipe row : rows) {
            // One batch gets one timestamp, so every row's timestamp equals the first row's.
            assertEquals(rows.get(0).getTimeStamp(), row.getTimeStamp());
        }
    }

    @Test
    public void cachedStartShowsTheStoredRowsWithoutACall() {
        store(recipe(1, "Mapo Tofu", 0), recipe(2, "Bao", 0));

        MainActivity activity = launch();

        // No dialog means that no service call started, because the table already had rows.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("Bao", "Mapo Tofu"), shownNames(activity));
    }

    @Test
    public void withoutNetworkTheFirstFillSaysNoInternetAndMakesNoCall() {
        // No active network at all, which NetworkUtils.isInternetAvailable reports as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        launch();

        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pullToRefreshAddsTheNewerRecipesAndStopsTheSpinnerEvenWhenTheCallFails() throws Exception {
        store(recipe(1, "Vegetable Chow Mein", 0), recipe(2, "Kung Pao Chicken", 0));
        server = RecipeServer.start("1");
        SwipeRefreshLayout swipe = launch().findViewById(R.id.swiperefresh);
        // What a pull does: the spinner shows and the refresh listener is called.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");

        swipe.setRefreshing(true);
        pull.onRefresh();
        waitForCall();

        // The table ends with exactly the six service names, so the two seeded names, which the
        // service also sends, are not duplicated.
        assertEquals(SERVICE_NAMES, names(TableRecipe.getInstance(context).getRecipeList()));
        // Read with -1 as the default for a missing key, so the check fails if the refresh wrote
        // nothing.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("last_update_time", -1));
        assertFalse(swipe.isRefreshing());

        // With the server stopped, the second pull's call fails, and the spinner must still stop.
        server.stop(0);
        server = null;
        swipe.setRefreshing(true);
        pull.onRefresh();
        waitForCall();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void statusTwoAsksForAnUpdateThatOpensTheStoreOrCloses() throws Exception {
        // Status "2" leads to an update prompt instead of a list fill.
        server = RecipeServer.start("2");
        MainActivity activity = launch();
        waitForCall();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Update the App.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive button starts an ACTION_VIEW intent and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        // A second activity checks the negative button, which finishes the activity without
        // starting anything.
        MainActivity second = launch();
        waitForCall();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
    }

    private static SearchView searchView(MainActivity activity) {
        idle();
        // Runs pending work first so that the search view in the action bar can be found.
        return activity.findViewById(R.id.action_search);
    }

    @Test
    public void searchFiltersOnEveryChangeAndSubmitHidesTheKeyboard() {
        store(recipe(1, "Egg Fried Rice", 0), recipe(2, "Mapo Tofu", 0), recipe(3, "Fried Wontons", 0));
        MainActivity activity = launch();
        SearchView searchView = searchView(activity);

        // Submit is false here: each text change alone filters, and matching ignores case.
        searchView.setQuery("fRIED", false);
        assertEquals(Arrays.asList("Egg Fried Rice", "Fried Wontons"), shownNames(activity));
        // An empty query shows every row again, sorted by name.
        searchView.setQuery("", false);
        assertEquals(Arrays.asList("Egg Fried Rice", "Fried Wontons", "Mapo Tofu"), shownNames(activity));

        // Tapping the search icon focuses its text field, and the keyboard comes up.
        searchView.setIconified(false);
        View text = activity.getWindow().getDecorView().findFocus();
        // Records the focused text field as the activity's current focus, the state a real tap on
        // the field leaves.
        shadowOf(activity).setCurrentFocus(text);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(text, 0);
        // Submitting both filters the list down to Mapo Tofu and hides the keyboard opened above.
        searchView.setQuery("tofu", true);
        assertEquals(Arrays.asList("Mapo Tofu"), shownNames(activity));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void searchWithNoMatchShowsNoRecipeFound() {
        store(recipe(1, "Egg Fried Rice", 0));
        MainActivity activity = launch();

        searchView(activity).setQuery("noodles", false);

        // With no match, the list is hidden as GONE and the empty-state view shows the
        // no_recipe_found text.
        assertEquals(View.GONE, activity.findViewById(R.id.rvRecipeList).getVisibility());
        assertTrue(activity.findViewById(R.id.llNoData).isShown());
        assertEquals(activity.getString(R.string.no_recipe_found),
                ((TextView) activity.findViewById(R.id.tvNoData)).getText().toString());
    }

    @Test
    public void likeButtonFlipsTheFavouriteAndTellsTheListeners() {
        store(recipe(1, "Egg Fried Rice", 0));
        MainActivity activity = launch();
        // An array so that the lambda can change the count.
        int[] notified = {0};
        // Added to the process-wide helper after launch, so only the click below is counted.
        UpdateDataHelper.getInstance().setOnUpdateFragmentListener(() -> notified[0]++);

        // A like from the list writes aimer 1, keeps the stored timestamp 1 and sends exactly one
        // update notice.
        firstRow(activity, R.id.fabLike).performClick();

        ModelRecipe stored = TableRecipe.getInstance(context).getRecipeList().get(0);
        assertEquals(1, stored.getAimer());
        assertEquals(1L, stored.getTimeStamp());
        assertEquals(1, notified[0]);
        assertTrue(firstRow(activity, R.id.fabLike).isSelected());

        // A second click writes 0, and the redrawn row shows the button unselected.
        firstRow(activity, R.id.fabLike).performClick();
        assertEquals(0, TableRecipe.getInstance(context).getRecipeList().get(0).getAimer());
        assertFalse(firstRow(activity, R.id.fabLike).isSelected());
    }

    @Test
    public void cardOpensTheDetailsWhoseFavouriteShowsInTheListOnReturn() {
        store(recipe(1, "Egg Fried Rice", 0));
        MainActivity activity = launch();

        firstRow(activity, R.id.cardView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Starts DetailsActivity with the exact intent that the card produced, so it reads the
        // recipe extra that the list put in.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("Egg Fried Rice", details.getTitle().toString());
        details.findViewById(R.id.fabLike).performClick();
        // Returning with RESULT_CANCELED, as a back press does, still makes the list reload and
        // show the new favourite.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);

        assertEquals(1, TableRecipe.getInstance(context).getRecipeList().get(0).getAimer());
        assertTrue(firstRow(activity, R.id.fabLike).isSelected());
    }

    @Test
    public void updateNoticeReloadsTheList() {
        store(recipe(1, "Mapo Tofu", 0));
        MainActivity activity = launch();
        // Stored after launch, so the list can show it only after notifyData triggers a reload.
        store(recipe(2, "Egg Fried Rice", 0));

        UpdateDataHelper.getInstance().notifyData();

        // Sorted by name, the new recipe comes first.
        assertEquals(Arrays.asList("Egg Fried Rice", "Mapo Tofu"), shownNames(activity));
    }
}
