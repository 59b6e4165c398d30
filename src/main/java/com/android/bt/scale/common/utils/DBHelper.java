/*
 * Provides read-only lookups in a prebuilt bank-info SQLite database shipped in the assets. init
 * creates the single instance and, when the database file at the fixed path cannot be opened,
 * copies the asset over it. The read-only handle left open by checkDataBase is what the
 * getBankInfo queries use. The SQLiteOpenHelper callbacks are empty because the schema and data
 * come only from the copied file. close drops the handle and the singleton, so getInstanse returns
 * null until init runs again.
 */
package com.android.bt.scale.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.bt.scale.common.bean.BankInfo;
import com.torberel.scale.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    private static String DB_PATH = "/data/data/com.android.bt.scale/databases/";
    private static final int DB_VERSION = 1;
    private static DBHelper instanse;
    private static final String ASSETS_NAME = "bank_info.db";
    private static String DB_NAME = "bank_info.db";

    private SQLiteDatabase mDataBase = null;
    private Context mContext = null;

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Only the first call builds the instance; a copy failure is printed and leaves the handle
     * null, after which both lookups return null.
     */
    public static void init(Context context) {
        if (instanse == null) {
            instanse = new DBHelper(context);
            try {
                instanse.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static DBHelper getInstanse() {
        return instanse;
    }

    private DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    private DBHelper(Context context, String name) {
        this(context, name, DB_VERSION);
    }

    private DBHelper(Context context) {
        // The full path is passed as the helper's name; an absolute name makes SQLiteOpenHelper
        // use that file directly instead of its default database folder.
        this(context, DB_PATH + DB_NAME);
    }

    private void createDataBase() throws IOException {
        // Copies only when the read-only open fails, so an existing database is kept across
        // launches.
        if (!checkDataBase()) {
            File file = new File(DB_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            File dbPath = new File(new StringBuilder(DB_PATH).append(DB_NAME).toString());
            if (dbPath.exists()) {
                dbPath.delete();
            }
            // Creates an empty database file at the path before the asset bytes are written over
            // it; the returned handle is not kept.
            SQLiteDatabase.openOrCreateDatabase(dbPath, null);

            copyDataBase();

            // Reopens the copied file so mDataBase holds the handle that the lookups need.
            checkDataBase();

        }

    }

    private boolean checkDataBase() {
        // Closes any earlier handle first so repeated checks do not leak one, then leaves the new
        // read-only handle open on success.
        if (mDataBase != null) {
            mDataBase.close();
        }
        mDataBase = null;
        String myPath = new StringBuilder(DB_PATH).append(DB_NAME).toString();
        try {
            mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            LogUtils.d(TAG, "check db error ! " + e.getMessage());
        }
        return mDataBase == null ? false : true;
    }

    private void copyDataBase() throws IOException {
        InputStream myInput = mContext.getAssets().open(ASSETS_NAME);
        String outFileName = new StringBuilder(DB_PATH).append(DB_NAME).toString();
        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read reports end of stream with -1.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }
        // Clearing the singleton lets a later init open the database again and, if needed, copy it
        // again.
        instanse = null;
        super.close();
    }

    public BankInfo getBankInfo(String area, String city, String name) {
        BankInfo bankInfo = null;
        if (mDataBase != null) {
            // Matches area and name as substrings, each wrapped in % for LIKE. When rows exist, it
            // tries a narrower query that also matches city and takes its first row; otherwise it
            // takes the first row of the area-and-name query.
            String sql = "select F_unionpay_code, F_branch_name from t_bank_unionpay_code where F_bank_area like ?"
                    + " and F_bank_name like ?";
            Cursor cursor = mDataBase.rawQuery(sql, new String[]{"%" + area + "%", "%" + name + "%"});
            if (cursor.getCount() > 0) {
                BankInfo info = new BankInfo();
                sql = "select F_unionpay_code, F_branch_name from t_bank_unionpay_code " +
                        "where F_bank_area like ? and F_bank_name like ? and F_bank_city like ?";
                Cursor cityCursor = mDataBase.rawQuery(sql,
                        new String[]{"%" + area + "%", "%" + name + "%", "%" + city + "%"});
                if (cityCursor.getCount() > 0) {
                    cityCursor.moveToNext();
                    info.setArea(area);
                    info.setBranchName(cityCursor.getString(1));
                    info.setCiyt(city);
                    info.setCode(cityCursor.getString(0));
                    info.setName(name);

                } else {
                    cursor.moveToNext();
                    info.setArea(area);
                    info.setBranchName(cursor.getString(1));
                    info.setCiyt(city);
                    info.setCode(cursor.getString(0));
                    info.setName(name);

                }
                cityCursor.close();
                bankInfo = info;
            } else {
                // No area match, so it falls back to a name-only match and returns null if that
                // also finds nothing; area and city are still copied from the arguments.
                sql = "select F_unionpay_code, F_branch_name from t_bank_unionpay_code where F_bank_name like ?";
                cursor.close();
                cursor = mDataBase.rawQuery(sql, new String[]{"%" + name + "%"});
                if (cursor.getCount() > 0) {
                    BankInfo info = new BankInfo();
                    cursor.moveToNext();
                    info.setArea(area);
                    info.setCiyt(city);
                    info.setBranchName(cursor.getString(1));
                    info.setCode(cursor.getString(0));
                    info.setName(name);
                    bankInfo = info;
                }

            }
            cursor.close();
        }

        return bankInfo;
    }


    /**
     * Name-only substring lookup that fills just the branch name, code and name from the first
     * matching row, or returns null.
     */
    public BankInfo getBankInfo(String name) {
        BankInfo bankInfo = null;
        if (mDataBase != null) {
            String sql = "select F_unionpay_code, F_branch_name from t_bank_unionpay_code where F_bank_name like ?";
            Cursor cursor = mDataBase.rawQuery(sql, new String[]{"%" + name + "%"});
            if (cursor.getCount() > 0) {
                BankInfo info = new BankInfo();
                cursor.moveToNext();
                info.setBranchName(cursor.getString(1));
                info.setCode(cursor.getString(0));
                info.setName(name);
                bankInfo = info;
            }
            cursor.close();
        }

        return bankInfo;
    }
}
