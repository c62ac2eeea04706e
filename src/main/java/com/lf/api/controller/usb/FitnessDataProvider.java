/*
 * Stores fitness samples in a single SQLite table and serves them through Android's content
 * provider interface. onCreate builds the database helper, and the database itself opens on the
 * first insert or query. Only insert and query act, and only on the exact collection URI from
 * FitnessDataContract. Insert notifies observers of that URI, and each query cursor watches the
 * same URI, so open cursors reload after new rows. Delete and update always throw.
 */
package com.lf.api.controller.usb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.lf.api.controller.usb.FitnessDataContract.Data;

public class FitnessDataProvider extends ContentProvider {
    protected static final String DATABASE_NAME = "fitness_data";
    protected static final int DATABASE_VERSION = 1;

    /**
     * Minute and second columns are NOT NULL, so an insert without them fails and
     * SQLiteDatabase.insert returns -1.
     */
    private static final String[] CREATE_STATEMENTS = new String[] {
        "CREATE TABLE IF NOT EXISTS " + Data.PATH + "("
                + " _id integer primary key autoincrement, "
                + Data.RPM + " integer, "
                + Data.RESISTANCE + " integer, "
                + Data.HEART_RATE + " integer, "
                + Data.MINUTE_DURATION + " integer NOT NULL, "
                + Data.SECOND_DURATION + " integer NOT NULL)",
    };

    private DatabaseHelper mDb;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) throws RuntimeException {
        // Always throws, so clients can only add and read rows.
        throw new RuntimeException("I don't support deletes yet!");
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, final ContentValues data) {

        // Only the collection URI is accepted; a single-row URI from buildDataRowUri gets null
        // here too.
        if(!Data.URI.equals(uri)) {
            return null;
        }

        Uri newUri = null;
        SQLiteDatabase db = mDb.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure: nothing was written, so no URI and no notice.
        long id = db.insert(Data.PATH, null, data);
        if(id == -1)
            return null;
        // The new row id becomes the last path segment, so id 7 gives the collection URI plus
        // "/7".
        newUri = Data.buildDataRowUri((int) id);

        // Notify observers of the change
        getContext().getContentResolver().notifyChange(uri, null);

        return newUri;
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper opens nothing; the database is created or opened at the first
        // getWritableDatabase call.
        mDb = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri
            , String[] projection
            , String selection
            , String[] selectionArgs
            , String sortOrder) {

        if(!Data.URI.equals(uri)) {
            return null;
        }

        // Opening the database here runs the helper's onCreate on first use, so a query before any
        // insert still finds the table.
        SQLiteDatabase db = mDb.getWritableDatabase();
        // Projection, selection, arguments and sort order go to SQLite unchanged; grouping and
        // having are not used.
        Cursor cursor = db.query(Data.PATH,projection,selection,selectionArgs,null,null,sortOrder);
        // refreshed by the notice that insert sends for this URI
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
            throws RuntimeException {
        // Always throws, so stored rows cannot be changed through the provider.
        throw new RuntimeException("I don't support updates yet!");
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            // Each statement uses IF NOT EXISTS, so running them against an existing table does
            // nothing.
            for(String createStatement : CREATE_STATEMENTS) {
                db.execSQL(createStatement);
            }
        }

        /**
         * No table is altered here; the schema comes only from CREATE_STATEMENTS in onCreate.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(newVersion > DATABASE_VERSION) {
                throw new RuntimeException("I don't support upgrades yet!");
            }
        }
    }
}
