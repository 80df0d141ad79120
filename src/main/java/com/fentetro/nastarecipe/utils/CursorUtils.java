/*
 * Looks up each column's index by name on every call. The cursor must already be positioned on a
 * row, and the column must be in its projection.
 */
package com.fentetro.nastarecipe.utils;

import android.database.Cursor;

/**
 * Reads the named column of the cursor's current row.
 */
public class CursorUtils {

    public static int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    public static long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    public static String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }
}
