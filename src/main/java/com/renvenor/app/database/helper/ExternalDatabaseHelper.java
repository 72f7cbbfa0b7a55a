package com.renvenor.app.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves App_External.db, which ships in the assets folder and is copied into the app's databases
 * directory the first time this helper is built.
 */
public class ExternalDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DB_NAME = "App_External.db";
    private SQLiteDatabase myDataBase;
    private final Context myContext;
    private static ExternalDatabaseHelper mDBConnection;
    /**
     * This field is static and every constructor call overwrites it, so it holds the path for the
     * last package name resolved.
     */
    private static String DB_PATH = "";

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public ExternalDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        String packageName = AppUtils.getMainPackageName(context);

        // DB_PATH must be set before createDataBase runs, because both the existence check and the
        // copy build the file path from it.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        createDataBase();
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() {
        // Any failure here, including a missing asset or an IOException during the copy, is
        // rethrown as an Error that does not carry the original exception.
        try {
            boolean dbExist = checkDataBase();
            if (dbExist == false) {
                // Opening through the helper first creates the databases directory and an empty
                // file, which is closed and removed with its side files before copyDataBase writes it.
                myDataBase = this.getReadableDatabase();
                myDataBase.close();
                myDataBase = null;
                SQLiteDatabase.deleteDatabase(new File(DB_PATH + DB_NAME));
                copyDataBase();
            }
        } catch (Exception e) {
            throw new Error("Error copying database");
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;
        boolean isExtDbExists = true;
        try {

            String myPath = DB_PATH + DB_NAME;

            // Any SQLiteException, such as a missing or unreadable file, counts as not present and
            // leads to a fresh copy from assets.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            //database does't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        } else {
            isExtDbExists = false;
        }

        return isExtDbExists;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    private void copyDataBase() throws IOException {
        Logger.logInfo(5, "CountryListDbHelper", "copyDatabase");
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        try {
            //Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the loop. Each chunk is at most
                // 1024 bytes, so a 10240-byte asset takes 10 writes and 10 log lines.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                    Logger.logDebug(5, "CountryListDbHelper", "buffer:" + length);
                }
                myOutput.flush();
            } finally {
                //Close the streams
                myOutput.close();
            }
        } finally {
            myInput.close();
        }

    }

    public void onCreate(SQLiteDatabase db) {


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldDBVersion, int newDBVersion) {


    }

    //This piece of code is used to open the database.
    public void openDataBase() {
        String myPath = DB_PATH + DB_NAME;
        // This replaces myDataBase, which close() later closes along with the helper's own
        // connection.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Only the first caller's context is kept; once the instance exists, later contexts are
     * ignored.
     */
    public synchronized static ExternalDatabaseHelper getDBAdapterInstance(Context context) {
        if (mDBConnection == null) {
            mDBConnection = new ExternalDatabaseHelper(context);
        }

        return mDBConnection;
    }

    @Override
    public synchronized void close() {

        // myDataBase is set only by a first-time copy in createDataBase or by openDataBase, so it
        // may still be null here.
        if (myDataBase != null) {
            myDataBase.close();
        }

        super.close();

    }

}
