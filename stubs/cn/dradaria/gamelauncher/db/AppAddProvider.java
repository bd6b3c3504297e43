package cn.dradaria.gamelauncher.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game launcher's provider (another app, not rebuilt here):
 * content://cn.dradaria.gamelauncher.db.AppAddProvider with the tables appadd (component,
 * autoOpenFan) and shortcut_adds (component, label, shortcutId, hashcode, autoOpenFan), kept in a
 * SQLite database. It serves query and insert; an insert notifies its own URI unless the URI says
 * notify=false, so observers of ".../appadd?notify=true" hear inserts made through that URI.
 * component holds the package first, then a comma and more ("com.game,com.game.Main").
 * Tests register it with Robolectric.setupContentProvider(AppAddProvider.class, AUTHORITY).
 */
public class AppAddProvider extends ContentProvider {
    public static final String AUTHORITY = "cn.dradaria.gamelauncher.db.AppAddProvider";
    private static final List<String> TABLES = Arrays.asList("appadd", "shortcut_adds");

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    /**
     * The table is the URI's first path segment, one of the two known tables.
     */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !TABLES.contains(segments.get(0))) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return segments.get(0);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "gamelauncher_appadd.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE appadd (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " component TEXT NOT NULL, autoOpenFan INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE shortcut_adds (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " component TEXT NOT NULL, label TEXT, shortcutId TEXT, hashcode TEXT,"
                    + " autoOpenFan INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
