/*
 * Opens the SQLite database "db_recipe" at schema version 1 and creates the recipe table the first
 * time the file is made; the upgrade hook changes nothing.
 */
package com.fentetro.nastarecipe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String databaseName = "db_recipe";

    public DatabaseHelper(Context context) {
        super(context, databaseName, null,  1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TableRecipe.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
