// Stand-in for the Cocos2d-x engine's localStorage: a key/value table in an SQLite database.
package org.cocos2dx.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Cocos2dxLocalStorage {

    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    private static String sTableName;

    public static void setContext(Context context) {
        sContext = context;
    }

    /** Opens (or creates) the database file and its table; a database opened before is closed first. */
    public static boolean init(String dbName, String tableName) {
        if (sContext == null) {
            return false;
        }
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sDatabase = sContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        sTableName = tableName;
        sDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    /** Returns null when the key is absent. */
    public static String getItem(String key) {
        Cursor c = sDatabase.rawQuery("SELECT value FROM " + sTableName + " WHERE key = ?", new String[]{key});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static void setItem(String key, String value) {
        sDatabase.execSQL("REPLACE INTO " + sTableName + " (key, value) VALUES (?, ?)", new Object[]{key, value});
    }
}
