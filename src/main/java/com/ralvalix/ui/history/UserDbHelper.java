/*
 * Opens the saved-accounts database yyrh_user.db at schema version 1 and creates a one-column user
 * table the first time it is opened.
 */
package com.ralvalix.ui.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved accounts: table user, one row a login name.
 */
public class UserDbHelper extends SQLiteOpenHelper {

    public UserDbHelper(Context context) {
        // With version 1 and an empty onUpgrade, raising the version would leave the table exactly
        // as it is.
        super(context, "yyrh_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name has no key and no unique constraint, so the same login can be stored twice.
        db.execSQL("create table user (name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
