// Stand-in for the ActiveAndroid ORM's entry point: holds the app's SQLite database.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class ActiveAndroid {

    public static final String DATABASE_NAME = "mall.sqlite";

    private static SQLiteDatabase database;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        File file = context.getDatabasePath(DATABASE_NAME);
        file.getParentFile().mkdirs();
        // Opens the file directly; unlike the ORM, no model tables are created here.
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public static synchronized void dispose() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return database;
    }
}
