package com.lf.api.controller.usb;

import android.net.Uri;

/**
 * The Contract Class for use with the Fitness Data Content Provider
 *
 */
public class FitnessDataContract {
    public static final String AUTHORITY = "com.google.android.example.lifefitnessdemo";
    /**
     * Every URI in this contract is built on this base, so changing the authority changes all of
     * them.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * These names are also the table's column names. The table is created with IF NOT EXISTS, so
     * renaming one does not change a database that already exists.
     */
    protected interface DataColumns {
        public static final String ID = "_id";
        public static final String RPM = "rpm";
        public static final String RESISTANCE = "resistance";
        public static final String HEART_RATE = "heart_rate";
        public static final String MINUTE_DURATION = "mins";
        public static final String SECOND_DURATION = "secs";
    }

    /**
     * Internal class that defines the contract for the Data stored in the FitnessDataProvider
     */
    public static class Data implements DataColumns {
        public static final String PATH = "data";
        public static final Uri URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.google.android.example.lifefitnessdemo";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.google.android.example.lifefitenessdemo";

        /**
         * Builds a URI that points to a specific data row.
         * @param rowId the ID of the row to build a URI to
         * @return the URI to the item in question
         */
        public static final Uri buildDataRowUri(int rowId) {
            return URI.buildUpon().appendPath(String.valueOf(rowId)).build();
        }
    }
}
