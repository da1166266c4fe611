/*
 * Builds the exercise database once from a semicolon-separated SQL script in the assets, then
 * reopens the file read-only for filtered queries. Callers run createDatabase, then open, then the
 * query methods; the database field stays null until open succeeds, so a query before that throws
 * NullPointerException. Because createDatabase returns as soon as the file exists, edits to the
 * script reach only installs that have no database file yet.
 */
package com.jaltaLor.exercices.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Scanner;

/**
 * The exercise database: created once from the script shipped in the assets, then opened for
 * queries.
 */
public class DatabaseHelper {
    private static final String DB_NAME = "exercises.db";
    private static final String DB_SCRIPT = "exercises.sql";
    private static final String[] COLUMNS = {"_id", "cat_id", "cat_name_res_id", "name_res_id",
            "desc_res_id", "link", "repeat", "sets", "pause"};

    private final Context context;
    private final File dbFile;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        this.context = context;
        dbFile = context.getDatabasePath(DB_NAME);
    }

    /**
     * Runs the shipped script into a new database when none exists yet.
     */
    public void createDatabase() {
        if (dbFile.exists()) {
            return;
        }
        // The databases directory may not exist yet on a fresh install, and creating the file
        // inside it would fail without it.
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try (InputStream in = context.getAssets().open(DB_SCRIPT)) {
            // Splits at every semicolon, so the script must not hold one inside a string literal;
            // the fragment after the last semicolon is usually just whitespace and is skipped
            // below.
            Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";");
            while (statements.hasNext()) {
                String statement = statements.next();
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DB_SCRIPT, e);
        } finally {
            // Runs after success and after a failed read alike, so the writable handle is closed
            // before open() reopens the file read-only.
            db.close();
        }
    }

    public void open() throws SQLException {
        try {
            database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // Rewrapped as the checked java.sql.SQLException that the signature declares.
            throw new SQLException(e);
        }
    }

    public Cursor queryExerciseBy(int level, int age, int mf) {
        // Arguments are bound as strings; ordering by cat_id and then _id keeps the rows of one
        // category next to each other.
        return database.query("exercises", COLUMNS, "level = ? AND age = ? AND mf = ?",
                new String[]{String.valueOf(level), String.valueOf(age), String.valueOf(mf)},
                null, null, "cat_id, _id");
    }

    public Cursor queryExerciseBy(int level, int age, int mf, int catId) {
        return database.query("exercises", COLUMNS, "level = ? AND age = ? AND mf = ? AND cat_id = ?",
                new String[]{String.valueOf(level), String.valueOf(age), String.valueOf(mf),
                        String.valueOf(catId)},
                null, null, "cat_id, _id");
    }
}
