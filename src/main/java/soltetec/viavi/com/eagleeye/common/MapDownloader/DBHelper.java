/*
 * Keeps one row per downloaded map area in the MAPINFO table of an SQLite database: name, bounding
 * box, centre, zoom, tile count, date and size. Every open switches the journal to memory. Each
 * write method gets its own writable handle and closes it in a finally block, so calls need no
 * setup beyond construction. The read methods query by AREANAME, which the schema makes unique.
 */
package soltetec.viavi.com.eagleeye.common.MapDownloader;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_TABLE = "MAPINFO";
	private static final String TAG = "eagleeye.common.MapDownloader.DBHelper";
	private static final String PRAGMA_JOURNAL_MEMORY = "PRAGMA journal_mode=memory";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuilder query = new StringBuilder();

		// Twelve columns in this order; insert, insertArray and getMapInfo depend on both the
		// order and the count.
		query.append(" CREATE TABLE " + DB_TABLE + " (");
		query.append("  _ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		query.append("  AREANAME TEXT UNIQUE,");
		query.append("  NORTH TEXT,");
		query.append("  SOUTH TEXT,");
		query.append("  EAST TEXT,");
		query.append("  WEST TEXT,");
        query.append("  CENT_LAT TEXT,");
        query.append("  CENT_LON TEXT,");
		query.append("  ZOOMLEVEL INTEGER,");
		query.append("  TILE INTEGER,");
		query.append("  DATE TEXT,");
		query.append("  SIZE TEXT");
		query.append(")");

		db.execSQL(query.toString());
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		try (Cursor journalMode = db.rawQuery(PRAGMA_JOURNAL_MEMORY, null)) {
			Log.i(TAG, "journal_mode=memory applied, cursor count " + journalMode.getCount());
		}

		super.onOpen(db);
	}

	/**
	 * Simply open DB and let onCreate create it.
	 */
	public void ensureCreated() {
		// Opening the database for the first time runs onCreate, which builds the table.
		getReadableDatabase();
	}

	/**
	 * Empty, so a higher version number opens the old schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean insert(String F_NAME, String AREANAME, String NORTH, String SOUTH, String EAST, String WEST, 
            String CENT_LAT, String CENT_LON, int ZOOMLEVEL, int TILE, String DATE, String SIZE) {

		SQLiteDatabase db = getWritableDatabase();
        boolean success = true;

		try {
			StringBuilder query = new StringBuilder();

			// The leading null lets SQLite assign _ID; the eleven placeholders fill the remaining
			// columns in schema order.
			query.append("INSERT INTO " + DBHelper.DB_TABLE + " VALUES(");
			query.append("null, ");
			query.append("?, ");
			query.append("?, ");
			query.append("?, ");
			query.append("?, ");
            query.append("?, ");
            query.append("?, ");
            query.append("?, ");
            query.append("?, ");
			query.append("?, ");
			query.append("?, ");
			query.append("?");
			query.append(");");

			db.execSQL(query.toString(), new Object[] { AREANAME, NORTH, SOUTH, EAST, WEST, CENT_LAT, CENT_LON,
					ZOOMLEVEL, TILE, DATE, SIZE });
		} catch (Exception e) {
			// Any failure, such as a duplicate AREANAME breaking the UNIQUE constraint, is logged
			// and reported as false rather than thrown.
			Log.e(TAG, "Could not add the map area " + AREANAME, e);
			success = false;
		} finally {		
			db.close();
		}

		return success;
	}

    public void insertArray(String values[]) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            StringBuilder params = new StringBuilder("null");
            // the first value is replaced by the auto-generated _ID
            Object[] args = new Object[Math.max(values.length - 1, 0)];
            // A twelve-entry array, as returned by getMapInfo, yields VALUES(null followed by
            // eleven placeholders) bound to entries 1 to 11; errors propagate to the caller after
            // the handle is closed.
            for(int i = 1; i < values.length; ++i) {
                params.append(", ?");
                args[i - 1] = values[i];
            }

            db.execSQL("INSERT INTO " + DBHelper.DB_TABLE + " VALUES(" + params + ");", args);
        } finally {
            db.close();
        }
    }

    /**
     * Counts all rows of MAPINFO.
     */
    public long getProfilesCount() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, DBHelper.DB_TABLE);
        } finally {
            db.close();
        }
    }

    /**
     * Renames an area; an unknown OLDNAME changes nothing, and a NEWNAME already in use breaks the
     * UNIQUE constraint and throws.
     */
    public void update(String OLDNAME, String NEWNAME) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			StringBuilder query = new StringBuilder();
			query.append("UPDATE " + DBHelper.DB_TABLE + " ");
			query.append("SET AREANAME=? ");
			query.append("WHERE AREANAME=?;");

			db.execSQL(query.toString(), new Object[] { NEWNAME, OLDNAME });
		} finally {
			db.close();
		}
    }

	/**
	 * A name with no row deletes nothing.
	 */
	public void delete(String AREANAME) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			StringBuilder query = new StringBuilder();
			query.append("DELETE FROM " + DBHelper.DB_TABLE + " ");
			query.append("WHERE AREANAME=?;");

			db.execSQL(query.toString(), new Object[] { AREANAME });
		} finally {
			db.close();
		}
	}

	/**
	 * Returns all twelve columns as strings in schema order; with no matching row every entry
	 * stays null, and if several rows matched the last one would win.
	 */
	public String[] getMapInfo(String AREANAME) {
		String[] result = new String[12];

		SQLiteDatabase db = getReadableDatabase();
		try (Cursor cursor = db.rawQuery("SELECT * FROM " + DB_TABLE + " WHERE AREANAME=?",
				new String[] { String.valueOf(AREANAME) })) {
			while (cursor.moveToNext()) {
				for (int i = 0; i < result.length; i++)
					result[i] = cursor.getString(i);
			}
		}
		return result;
	}

	/**
	 * Returns the last name that occurs more than once, or an empty string when there is none.
	 */
	public String getDuplicateName() {
		SQLiteDatabase db = getReadableDatabase();

		StringBuilder query = new StringBuilder();
		query.append("SELECT AREANAME FROM " + DBHelper.DB_TABLE + " ");
		query.append("GROUP BY AREANAME HAVING COUNT(*)>1");

		String result = "";
		try (Cursor cursor = db.rawQuery(query.toString(), null)) {
			while (cursor.moveToNext())
				result = cursor.getString(0);
		}
		return result;
	}

	/**
	 * Builds one line per matching row from the first four columns, _ID, AREANAME, NORTH and
	 * SOUTH, comma separated and newline terminated; returns an empty string when nothing matches.
	 */
	public String getResult(String AREANAME) {
		String result = "";
		SQLiteDatabase db = getReadableDatabase();

		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM " + DBHelper.DB_TABLE + " ");
		query.append("WHERE AREANAME=?");

		try (Cursor cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(AREANAME) })) {
			while (cursor.moveToNext()) {
				result += cursor.getString(0) + ",";
				result += cursor.getString(1) + ",";
				result += cursor.getString(2) + ",";
				result += cursor.getString(3) + "\n";
			}
		}
		return result;
	}
}
