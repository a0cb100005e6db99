/*
 * Queues QueryBuilders and runs them in order on one connection. If any statement throws,
 * endTransaction rolls all of them back, the exception propagates and the queue is kept, so a
 * later commit runs every statement again.
 */
package com.fenvoza.framework.data;

import java.util.ArrayList;

import android.database.sqlite.SQLiteDatabase;

/**
 * Queued statements, run in one database transaction on commit.
 */
public class Transaction {
	private ArrayList<QueryBuilder> list = new ArrayList<QueryBuilder>();

	public void add(QueryBuilder qb) {
		list.add(qb);
	}

	public void commit() {
		SQLiteDatabase db = QueryBuilder.openDatabase();
		try {
			db.beginTransaction();
			try {
				for (QueryBuilder qb : list) {
					// Parameters are read at this point, so changes made to a QueryBuilder after
					// add still take effect.
					db.execSQL(qb.getSQL(), qb.getParams());
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			list.clear();
		} finally {
			db.close();
		}
	}
}
