/*
 * Wraps one SQLiteDatabase handle opened from a file path, with helpers that run raw SQL. Apart
 * from fetch, these helpers turn failures into false, empty or silent results instead of throwing.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DB {
	public SQLiteDatabase con;

	public boolean openDatabase(String dataPath, Context ct) {
		// A second call on the same object keeps the existing handle and reports success.
		if (con == null) {

			try {
				con = ct
						.openOrCreateDatabase(dataPath,
								Context.MODE_PRIVATE, null);
			} catch (Exception e) {
				try {
					if (con == null || !con.isOpen()) {
						// If opening failed and no open handle exists, the file at the path is
						// deleted and false is returned.
						new File(dataPath).delete();
					} else {
						return true;
					}
				} catch (Exception e1) {
				}

				return false;
			}
		}
		return true;
	}

	public void closeDatabase() {
		try {
			con.close();
		} catch (Exception e) {
		}
	}

	public String fetchSingle(String sql) {
		Cursor cur = null;
		try {
			String ret = "";
			cur = con.rawQuery(sql, null);
			// Only column 0 of the first row is returned; no rows, or any exception, give an empty
			// string.
			if (cur.moveToFirst()) {

				ret = cur.getString(0);
			}
			cur.close();
			return ret;
		} catch (Exception e) {
			if (cur != null) cur.close();
			return "";
		}
	}

	public Cursor fetch(String sql) {
		return con.rawQuery(sql, null);
	}

	public void send(String sql) {
		try {

			con.execSQL(sql);
		} catch (Exception e) {
		}
	}

}
