/*
 * Opens a named database at version 1. The first time the database is created, it fills it by
 * running the data.sql asset one statement at a time.
 */
package app.samples.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import app.html.AppHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(String name) {
        super(AppHelper.context, name, null, 1);
    }

    // The first open creates the database from the shipped sample data, one statement per ";" at
    // a line end.
    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = AppHelper.context.getAssets().open("data.sql")) {
            // The \A delimiter makes the whole stream a single token, so next returns the entire
            // file.
            String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            for (String sql : script.split(";\\s*\n")) {
                // Blank pieces, such as the text after the final ";", are skipped.
                if (sql.trim().length() > 0) {
                    db.execSQL(sql);
                }
            }
        } catch (IOException e) {
            // Rethrowing the read error as an SQLiteException makes the open itself fail.
            throw new SQLiteException("No sample data: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
