/*
 * Holds SQL text and positional arguments. Each execute method opens the database file, runs the
 * statement, reads what it needs, then closes the cursor and the database in finally, so no
 * connection outlives a call. Arguments are bound as strings in the order they were added.
 * Transaction reuses openDatabase, getSQL and getParams to run several statements on one
 * connection.
 */
package com.fenvoza.framework.data;

import java.util.ArrayList;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvoza.hsk.app.Constant;

/**
 * One SQL statement with ? parameters, run against the local database. The database is opened
 * for each call and closed after it.
 */
public class QueryBuilder {
	private String sql;
	private ArrayList<Object> params = new ArrayList<Object>();

	/**
	 * Constructor arguments come first, then any add calls, matching the ? marks from left to
	 * right.
	 */
	public QueryBuilder(String sql, Object... params) {
		this.sql = sql;
		for (Object p : params) {
			this.params.add(p);
		}
	}

	public void add(Object param) {
		params.add(param);
	}

	static SQLiteDatabase openDatabase() {
		// Without a create flag the file must already exist under APP_DB_PATH, or opening throws.
		return SQLiteDatabase.openDatabase(Constant.APP_DB_PATH + "hsk.db", null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	String getSQL() {
		return sql;
	}

	String[] getParams() {
		String[] args = new String[params.size()];
		for (int i = 0; i < args.length; i++) {
			Object p = params.get(i);
			// null stays null; any other value goes through String.valueOf, so Integer 5 becomes
			// "5".
			args[i] = p == null ? null : String.valueOf(p);
		}
		return args;
	}

	/** All rows of the result; an empty table when there is none. */
	public DataTable executeDataTable() {
		SQLiteDatabase db = openDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, getParams());
			DataTable dt = new DataTable();
			// Columns are inserted even when no row matches, so an empty result still names its
			// columns.
			String[] names = c.getColumnNames();
			for (String name : names) {
				dt.insertColumn(name);
			}
			while (c.moveToNext()) {
				Object[] values = new Object[names.length];
				for (int i = 0; i < names.length; i++) {
					// Every column is read with getString, so numbers come back as text and SQL
					// NULL comes back as null.
					values[i] = c.getString(i);
				}
				dt.insertRow(values);
			}
			return dt;
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
	}

	/** First column of the first row; null when there is no row. */
	public String executeString() {
		SQLiteDatabase db = openDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, getParams());
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
	}

	/** First column of the first row as int; 0 when there is no row. */
	public int executeInt() {
		SQLiteDatabase db = openDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, getParams());
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
	}

	public void executeNoQuery() {
		SQLiteDatabase db = openDatabase();
		try {
			// execSQL is for statements that return no rows.
			db.execSQL(sql, getParams());
		} finally {
			db.close();
		}
	}
}
