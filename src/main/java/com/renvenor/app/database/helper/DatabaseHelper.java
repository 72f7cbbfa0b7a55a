/*
 * Opens the app's own SQLite file through Android's SQLiteOpenHelper, which opens nothing when it
 * is constructed and opens the file on the first getReadableDatabase or getWritableDatabase call.
 * When the file is new, the framework calls onCreate, which passes the database to each listed
 * table class in turn so it can run its CREATE TABLE statement.
 */
package com.renvenor.app.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvenor.app.database.tables.TableAjuraNumber;
import com.renvenor.app.database.tables.TableChat;
import com.renvenor.app.database.tables.TableCheckRates;
import com.renvenor.app.database.tables.TableFavouriteContacts;
import com.renvenor.app.database.tables.TableHistory;
import com.renvenor.app.database.tables.TableMobileOperator;
import com.renvenor.app.database.tables.TablePaymentConfirmation;
import com.renvenor.app.database.tables.TablePhoneBook;
import com.renvenor.app.database.tables.TableRechargeHistory;
import com.renvenor.app.database.tables.TableRoamingSchedule;
import com.renvenor.app.database.tables.TableServiceVersion;
import com.renvenor.app.database.tables.TableSpeedDial;
import com.renvenor.app.database.tables.TableSyncedContact;
import com.renvenor.app.database.tables.TableVoiceMails;
import com.renvenor.app.database.tables.TableWeatherData;

/**
 * Owns RenveNor.db; every table in it is created by the static onCreate of its Table class.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept in the file's user_version; raising it makes the framework call onUpgrade on existing
     * files rather than onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "RenveNor.db";

    public DatabaseHelper(Context context) {
        // A null factory gives the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The framework runs this inside a transaction, so if any table's CREATE throws, no table is
     * kept and the version stays unset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        TableHistory.onCreate(db);
        TableAjuraNumber.onCreate(db);
        TableRechargeHistory.onCreate(db);
        TableCheckRates.onCreate(db);
        TableVoiceMails.onCreate(db);
        TableSyncedContact.onCreate(db);
        TableWeatherData.onCreate(db);
        TablePaymentConfirmation.onCreate(db);
        TableRoamingSchedule.onCreate(db);
        TableChat.onCreate(db);
        TableMobileOperator.onCreate(db);
        TableFavouriteContacts.onCreate(db);
        TableSpeedDial.onCreate(db);
        TablePhoneBook.onCreate(db);
        TableServiceVersion.onCreate(db);
    }

    /**
     * Empty: while the version stays at 1 it is not called for files this helper made, and it
     * changes no schema when it is called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
