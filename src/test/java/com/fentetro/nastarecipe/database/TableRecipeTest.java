/*
 * Checks the recipe table against a Robolectric database: batch and single inserts, replacement by
 * id, updates, and the sorted and filtered queries. Rows come from the recipe helper, which fills
 * every string field with text built from the id, so a null appears only where a test sets one.
 * Results are read back through getRecipeList and compared by name. recipe and names are public
 * static so the list-screen tests can reuse them.
 */
package com.fentetro.nastarecipe.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fentetro.nastarecipe.api.response.ModelRecipe;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableRecipeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A recipe with every string field set, as the service sends it. */
    public static ModelRecipe recipe(int id, String name, int aimer) {
        ModelRecipe recipe = new ModelRecipe();
        recipe.setId(id);
        recipe.setName(name);
        recipe.setIngredients("ingredients " + id);
        recipe.setPreparation("preparation " + id);
        recipe.setTime("time " + id);
        recipe.setCost("cost " + id);
        recipe.setDifficulty("difficulty " + id);
        recipe.setImage("image " + id);
        recipe.setAuthor("author " + id);
        recipe.setAimer(aimer);
        return recipe;
    }

    /**
     * Reduces rows to names, so a wrong order shows up as a readable list difference.
     */
    public static List<String> names(List<ModelRecipe> recipes) {
        List<String> names = new ArrayList<>();
        for (ModelRecipe recipe : recipes) {
            names.add(recipe.getName());
        }
        return names;
    }

    private TableRecipe table() {
        return TableRecipe.getInstance(context);
    }

    @Test
    public void batchInsertStoresEveryRowAndListsThemByName() {
        // Inserted out of both id and name order, so the checks below show that queries sort
        // rather than keep insertion order.
        table().insert(new ArrayList<>(Arrays.asList(recipe(3, "Chow Mein", 1), recipe(1, "Almond Cookies", 0),
                recipe(2, "Bao", 0))), 42L);

        assertTrue(context.getDatabasePath("db_recipe").exists());
        assertEquals(3, table().getCount());
        // getLastId is the largest stored id (3), not the id inserted last (2).
        assertEquals(3, table().getLastId());
        ArrayList<ModelRecipe> rows = table().getRecipeList();
        assertEquals(Arrays.asList("Almond Cookies", "Bao", "Chow Mein"), names(rows));
        ModelRecipe expected = recipe(3, "Chow Mein", 1);
        expected.setTimeStamp(42L);
        // ModelRecipe defines no equals, so comparing Gson JSON checks every field at once,
        // including the timestamp 42 taken from the insert.
        assertEquals(new Gson().toJson(expected), new Gson().toJson(rows.get(2)));
    }

    @Test
    public void batchWithANullFieldStoresNoRow() {
        table().insert(new ArrayList<>(Arrays.asList(recipe(1, "Bao", 0))), 1L);

        // The second batch holds a valid row and one with a null name, and neither is stored, so
        // one failing row discards its whole batch while the earlier batch stays.
        table().insert(new ArrayList<>(Arrays.asList(recipe(2, "Chow Mein", 0), recipe(3, null, 0))), 2L);

        assertEquals(Arrays.asList("Bao"), names(table().getRecipeList()));
    }

    @Test
    public void singleInsertReturnsTheIdReplacesTheSameIdAndFailsWithMinusOne() {
        // A single insert returns the row id: 7 both times, because the second call replaces the
        // row rather than adding one.
        assertEquals(7L, table().insert(recipe(7, "Bao", 0), 1L));
        assertEquals(7L, table().insert(recipe(7, "Steamed Bao", 1), 2L));
        // A null name makes the insert return -1 instead of throwing.
        assertEquals(-1L, table().insert(recipe(8, null, 0), 3L));

        ArrayList<ModelRecipe> rows = table().getRecipeList();
        assertEquals(Arrays.asList("Steamed Bao"), names(rows));
        assertEquals(1, rows.get(0).getAimer());
        // The surviving row carries the replacement's name, favourite and timestamp (2), not the
        // first insert's.
        assertEquals(2L, rows.get(0).getTimeStamp());
    }

    @Test
    public void updateRewritesTheRowsWithTheNewTimestampAndKeepsTheFavourite() {
        table().insert(new ArrayList<>(Arrays.asList(recipe(1, "Bao", 0), recipe(2, "Chow Mein", 1))), 1L);

        // The new data for id 2 has aimer 0, yet the stored favourite stays 1 while the name and
        // timestamp (5) change.
        table().update(new ArrayList<>(Arrays.asList(recipe(2, "Beef Chow Mein", 0))), 5L);

        ArrayList<ModelRecipe> rows = table().getRecipeList();
        assertEquals(Arrays.asList("Bao", "Beef Chow Mein"), names(rows));
        assertEquals(5L, rows.get(1).getTimeStamp());
        assertEquals(1, rows.get(1).getAimer());
    }

    @Test
    public void searchesByNameFavouritesAndNewerIds() {
        table().insert(new ArrayList<>(Arrays.asList(recipe(1, "Egg Fried Rice", 1), recipe(2, "Wok fried noodles", 0),
                recipe(3, "Mapo Tofu", 1), recipe(4, "Fried Wontons", 1))), 1L);

        // Matching ignores case and finds the text anywhere in the name: FRIED finds "Wok fried
        // noodles" as well as names starting with "Fried", and Mapo Tofu drops out.
        assertEquals(Arrays.asList("Egg Fried Rice", "Fried Wontons", "Wok fried noodles"),
                names(table().getRecipeList("FRIED")));
        assertEquals(Arrays.asList("Egg Fried Rice", "Fried Wontons", "Mapo Tofu"),
                names(table().getRecipeFavoriteList()));
        assertEquals(Arrays.asList("Egg Fried Rice", "Fried Wontons"), names(table().getRecipeFavoriteList("fried")));
        // getNewRecipeList(2) keeps only ids above 2, that is 3 and 4, sorted by name; adding
        // "fried" leaves only id 4.
        assertEquals(Arrays.asList("Fried Wontons", "Mapo Tofu"), names(table().getNewRecipeList(2)));
        assertEquals(Arrays.asList("Fried Wontons"), names(table().getNewRecipeList(2, "fried")));
    }
}
