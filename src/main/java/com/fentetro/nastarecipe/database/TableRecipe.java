/*
 * Wraps the single chinese_recipe SQLite table: it defines the schema, writes recipes in batches
 * or one at a time, and reads them back as ModelRecipe lists sorted by name. Each instance opens a
 * writable database in its constructor, and every public method closes that database when it
 * finishes. An instance therefore serves exactly one call, and callers fetch a fresh one through
 * getInstance for every operation. Writes run inside a non-exclusive transaction that commits only
 * when every row binds and executes. Reads map rows through readCursor.
 */
package com.fentetro.nastarecipe.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentetro.nastarecipe.api.response.ModelRecipe;
import com.fentetro.nastarecipe.utils.CursorUtils;

import java.util.ArrayList;

public class TableRecipe {

    /**
     * Opened in the constructor and closed at the end of each public method, so it is usable only
     * until the first public method returns.
     */
    private SQLiteDatabase mSqLiteDatabase;


    /**
     * _id is the INTEGER PRIMARY KEY, so the recipe id the caller supplies becomes the rowid and
     * is the key INSERT OR REPLACE matches on.
     */
    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_INGREDIENTS = "ingredients";
    public static final String COL_PREPARATION = "preparation";
    public static final String COL_TIME = "time";
    public static final String COL_COST = "cost";
    public static final String COL_DIFFICULTY = "difficulty";
    public static final String COL_IMAGE = "image";
    public static final String COL_AUTHOR = "author";
    /**
     * Rows with aimer equal to 1 are the ones the favourite queries return.
     */
    public static final String COL_AIMER = "aimer";
    public static final String COL_TIMESTAMP = "time_stamp";

    /**
     * Run by DatabaseHelper.onCreate; IF NOT EXISTS means a repeated run leaves an existing table
     * and its rows untouched.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS chinese_recipe("
            + COL_ID + " INTEGER PRIMARY KEY, " + COL_NAME + " TEXT, "
            + COL_INGREDIENTS + " TEXT, " + COL_PREPARATION + " TEXT, "
            + COL_TIME + " TEXT, " + COL_COST + " TEXT, "
            + COL_DIFFICULTY + " TEXT, " + COL_IMAGE + " TEXT, "
            + COL_AUTHOR + " TEXT, " + COL_AIMER + " INTEGER, "
            + COL_TIMESTAMP + " INTEGER)";

    private TableRecipe(Context context) {
        mSqLiteDatabase = new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * Builds a new instance, and so a new open database handle, on every call; callers need one
     * per operation because each public method closes the handle it used.
     */
    public static synchronized TableRecipe getInstance(Context context) {
        return new TableRecipe(context);
    }


    /**
     * Eleven placeholders in column order. OR REPLACE deletes any row with the same _id before
     * inserting, so writing an existing recipe overwrites all of its columns, aimer included.
     */
    private String getInsertQuery() {
        return "INSERT OR REPLACE INTO chinese_recipe("
                + COL_ID + ", " + COL_NAME + ", "
                + COL_INGREDIENTS + ", " + COL_PREPARATION + ", "
                + COL_TIME + ", " + COL_COST + ", "
                + COL_DIFFICULTY + ", " + COL_IMAGE + ", "
                + COL_AUTHOR + ", " + COL_AIMER + ", "
                + COL_TIMESTAMP
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Binds the same columns as the insert query except aimer, so there are only ten placeholders
     * and time_stamp binds at index 10 in executeUpdate. aimer is copied from the stored row with
     * the same _id (?1), so the replace keeps a favourite.
     */
    private String getUpdateQuery() {
        return "INSERT OR REPLACE INTO chinese_recipe("
                + COL_ID + ", " + COL_NAME + ", "
                + COL_INGREDIENTS + ", " + COL_PREPARATION + ", "
                + COL_TIME + ", " + COL_COST + ", "
                + COL_DIFFICULTY + ", " + COL_IMAGE + ", "
                + COL_AUTHOR + ", " + COL_AIMER + ", "
                + COL_TIMESTAMP
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT " + COL_AIMER
                + " FROM chinese_recipe WHERE " + COL_ID + " = ?1), ?10)";
    }


    /**
     * Compiles one statement and rebinds it for each recipe. If any row throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch, so either
     * all rows land or none do. The exception is only printed, and the caller gets no signal. An
     * empty list commits an empty transaction.
     */
    public void insert(ArrayList<ModelRecipe> listData, long timeStamp) {
        String query = getInsertQuery();
        mSqLiteDatabase.beginTransactionNonExclusive();
        try {
            SQLiteStatement sqLiteStatement = mSqLiteDatabase.compileStatement(query);
            for (ModelRecipe modelRecipe : listData) {
                executeInsert(sqLiteStatement, modelRecipe, timeStamp);
            }
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            mSqLiteDatabase.endTransaction();
            mSqLiteDatabase.close();
        }
    }

    /**
     * Binding a new value at an index replaces the previous row's value, so the loop can reuse the
     * statement without clearing it. bindString throws on a null field, which aborts the batch.
     * The returned row id equals the bound _id because _id aliases the rowid.
     */
    private long executeInsert(SQLiteStatement sqLiteStatement, ModelRecipe modelRecipe, long timeStamp) {
        sqLiteStatement.bindLong(1, modelRecipe.getId());
        sqLiteStatement.bindString(2, modelRecipe.getName());
        sqLiteStatement.bindString(3, modelRecipe.getIngredients());
        sqLiteStatement.bindString(4, modelRecipe.getPreparation());
        sqLiteStatement.bindString(5, modelRecipe.getTime());
        sqLiteStatement.bindString(6, modelRecipe.getCost());
        sqLiteStatement.bindString(7, modelRecipe.getDifficulty());
        sqLiteStatement.bindString(8, modelRecipe.getImage());
        sqLiteStatement.bindString(9, modelRecipe.getAuthor());
        sqLiteStatement.bindLong(10, modelRecipe.getAimer());
        // Every row of one batch gets the same caller-supplied timeStamp, not a per-row time.
        sqLiteStatement.bindLong(11, timeStamp);
        return sqLiteStatement.executeInsert();
    }

    /**
     * Same transaction, rollback and close rules as the batch insert, using the ten-placeholder query.
     */
    public void update(ArrayList<ModelRecipe> listData, long timeStamp) {

        // A recipe with no stored row gets a NULL aimer, because the subquery on ?1 finds nothing.
        String query = getUpdateQuery();
        mSqLiteDatabase.beginTransactionNonExclusive();
        try {
            SQLiteStatement sqLiteStatement = mSqLiteDatabase.compileStatement(query);
            for (ModelRecipe modelRecipe : listData) {
                executeUpdate(sqLiteStatement, modelRecipe, timeStamp);
            }
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            mSqLiteDatabase.endTransaction();
            mSqLiteDatabase.close();
        }
    }

    private long executeUpdate(SQLiteStatement sqLiteStatement, ModelRecipe modelRecipe, long timeStamp) {
        sqLiteStatement.bindLong(1, modelRecipe.getId());
        sqLiteStatement.bindString(2, modelRecipe.getName());
        sqLiteStatement.bindString(3, modelRecipe.getIngredients());
        sqLiteStatement.bindString(4, modelRecipe.getPreparation());
        sqLiteStatement.bindString(5, modelRecipe.getTime());
        sqLiteStatement.bindString(6, modelRecipe.getCost());
        sqLiteStatement.bindString(7, modelRecipe.getDifficulty());
        sqLiteStatement.bindString(8, modelRecipe.getImage());
        sqLiteStatement.bindString(9, modelRecipe.getAuthor());
        sqLiteStatement.bindLong(10, timeStamp);
        // executeInsert is used because the update statement is itself an INSERT OR REPLACE.
        return sqLiteStatement.executeInsert();
    }


    /**
     * @param modelRecipe recipe to insert or replace
     * @return insert id if success -1 if error
     */
    public long insert(ModelRecipe modelRecipe, long timeStamp) {
        // Stays -1 when compiling or executing throws, since the assignment inside try is then
        // skipped.
        long insertedId = -1;
        String query = getInsertQuery();
        mSqLiteDatabase.beginTransactionNonExclusive();
        try {
            SQLiteStatement sqLiteStatement = mSqLiteDatabase.compileStatement(query);
            insertedId = executeInsert(sqLiteStatement, modelRecipe, timeStamp);
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            mSqLiteDatabase.endTransaction();
            mSqLiteDatabase.close();
        }
        return insertedId;
    }

    /**
     * @return number of records in db
     */
    public int getCount() {
        String query = "SELECT COUNT(*) AS count FROM chinese_recipe";
        Cursor cursor = mSqLiteDatabase.rawQuery(query, null);
        int count;
        // COUNT(*) returns one row even on an empty table, so moveToFirst succeeds and count reads
        // 0 there. The else branch is reached only for a null cursor or one with no rows.
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            mSqLiteDatabase.close();
        } else {
            count = 0;
            if (cursor != null) {
                cursor.close();
            }
            mSqLiteDatabase.close();
        }
        return count;
    }


    /**
     * moveToNext starts from the position before the first row, so a freshly returned cursor
     * yields every row, and a null cursor yields an empty list. The cursor is closed here, but
     * closing the database is left to the caller.
     */
    private ArrayList<ModelRecipe> readCursor(Cursor cursor) {
        ArrayList<ModelRecipe> arrRecipes = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ModelRecipe recipe = new ModelRecipe();
                recipe.setId(CursorUtils.getInt(cursor, TableRecipe.COL_ID));
                recipe.setName(CursorUtils.getString(cursor, TableRecipe.COL_NAME));
                recipe.setIngredients(CursorUtils.getString(cursor, TableRecipe.COL_INGREDIENTS));
                recipe.setPreparation(CursorUtils.getString(cursor, TableRecipe.COL_PREPARATION));
                recipe.setTime(CursorUtils.getString(cursor, TableRecipe.COL_TIME));
                recipe.setCost(CursorUtils.getString(cursor, TableRecipe.COL_COST));
                recipe.setDifficulty(CursorUtils.getString(cursor, TableRecipe.COL_DIFFICULTY));
                recipe.setImage(CursorUtils.getString(cursor, TableRecipe.COL_IMAGE));
                recipe.setAuthor(CursorUtils.getString(cursor, TableRecipe.COL_AUTHOR));
                recipe.setAimer(CursorUtils.getInt(cursor, TableRecipe.COL_AIMER));
                recipe.setTimeStamp(CursorUtils.getLong(cursor, TableRecipe.COL_TIMESTAMP));
                arrRecipes.add(recipe);
            }
            cursor.close();
        }
        return arrRecipes;
    }

    /**
     * Null columns select all of them, which readCursor needs to find every column by name; rows
     * come back ordered by name.
     */
    public ArrayList<ModelRecipe> getRecipeList(){
        Cursor cursor = mSqLiteDatabase.query("chinese_recipe", null, null,
                null, null, null, TableRecipe.COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(cursor);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * Wraps the text in % on both sides, so "noodle" becomes "%noodle%" and matches the term
     * anywhere in the name. SQLite's LIKE ignores ASCII case by default. The text is bound as an
     * argument, so any % or _ it contains acts as a wildcard.
     */
    public ArrayList<ModelRecipe> getRecipeList(String strName){
        String selection = TableRecipe.COL_NAME + " LIKE ? ";
        String selectionArgs[] = {"%"+strName+"%"};
        Cursor cursor = mSqLiteDatabase.query("chinese_recipe", null, selection,
                selectionArgs, null, null, TableRecipe.COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(cursor);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * Keeps rows whose aimer is 1, sorted by name.
     */
    public ArrayList<ModelRecipe> getRecipeFavoriteList(){
        String selection = TableRecipe.COL_AIMER + " = ? ";
        String selectionArgs[] = {"1"};
        Cursor cursor = mSqLiteDatabase.query("chinese_recipe", null, selection,
                selectionArgs, null, null, TableRecipe.COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(cursor);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * Both conditions must hold, for example with args {"1", "%soup%"} a row must be a favourite
     * and contain "soup" in its name.
     */
    public ArrayList<ModelRecipe> getRecipeFavoriteList(String strName){
        String selection = TableRecipe.COL_AIMER + " = ? and "+TableRecipe.COL_NAME + " LIKE ? ";
        String selectionArgs[] = {"1", "%"+strName+"%"};
        Cursor cursor = mSqLiteDatabase.query("chinese_recipe", null, selection,
                selectionArgs, null, null, TableRecipe.COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(cursor);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * The comparison is strictly greater: notId 40 returns ids 41 and up, so passing the highest
     * stored id yields an empty list.
     */
    public ArrayList<ModelRecipe> getNewRecipeList(int notId){
        String selection = TableRecipe.COL_ID + " > ? ";
        String selectionArgs[] = {String.valueOf(notId)};
        Cursor cursor = mSqLiteDatabase.query("chinese_recipe", null, selection,
                selectionArgs, null, null, TableRecipe.COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(cursor);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * Combines the id bound and the name filter; both must match, for example ids above 40 whose
     * name contains the text.
     */
    public ArrayList<ModelRecipe> getNewRecipeList(int notId, String strName){
        String selection = TableRecipe.COL_ID + " > ? and "+TableRecipe.COL_NAME + " LIKE ? ";
        String selectionArgs[] = {String.valueOf(notId), "%"+strName+"%"};
        Cursor cursor = mSqLiteDatabase.query("chinese_recipe", null, selection,
                selectionArgs, null, null, TableRecipe.COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(cursor);
        mSqLiteDatabase.close();
        return arrRecipes;
    }


    /**
     * @return id of last inserted record in db
     */
    public int getLastId() {
        // Starts at 0, so an empty table reports 0.
        int id = 0;
        // No ORDER BY is given, so the result is the _id of whichever row the query yields last,
        // not a name-ordered or explicitly sorted one.
        Cursor cur = mSqLiteDatabase.query("chinese_recipe", null, null, null, null, null, null);
        if (cur != null && cur.moveToLast()) {
            id = CursorUtils.getInt(cur, COL_ID);
        }
        if (cur != null) {
            cur.close();
        }
        mSqLiteDatabase.close();
        return id;
    }


}
