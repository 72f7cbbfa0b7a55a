/*
 * Declares the SQLite payment confirmation table through its name, column names and create
 * statement. onCreate builds the table with that statement, and onUpgrade leaves an existing table
 * as it is.
 */
package com.renvenor.app.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class TablePaymentConfirmation {

    public static final String TABLE_NAME = "payment_confirmation_table";

    public static final String COLUMN_ID = "_id";
    /**
     * The create statement marks this column unique, so no two rows can share one transaction id.
     */
    public static final String COLUMN_TRANSACTION_ID = "transaction_id";
    /**
     * Stored as text, like the date and state columns, so each value is kept as the string the
     * caller writes rather than as a number.
     */
    public static final String COLUMN_TRANSACTION_AMOUNT = "transaction_amount";

    public static final String COLUMN_TRANSACTION_DATE = "transaction_date";
    public static final String COLUMN_TRANSACTION_STATE = "transaction_state";

    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_TRANSACTION_ID + " text unique,"
            + COLUMN_TRANSACTION_AMOUNT + " text,"
            + COLUMN_TRANSACTION_DATE + " text,"
            + COLUMN_TRANSACTION_STATE + " text"
            + ");";

    /**
     * The statement is a plain create table, so calling this when the table already exists makes
     * execSQL throw.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);

    }

    /**
     * Runs no SQL for any pair of versions, so an existing table keeps its create-time schema
     * across upgrades.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVesion) {
        // currently we are not altering any table

    }

}
