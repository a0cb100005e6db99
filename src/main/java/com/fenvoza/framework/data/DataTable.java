/*
 * Keeps a list of column names and a list of rows. The column list is used only to map positional
 * values to names in insertRow(Object[]). Rows added as DataRow objects are stored as given and
 * are shared with any other table that holds them.
 */
package com.fenvoza.framework.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class DataTable implements Serializable, Iterable<DataRow> {
	private ArrayList<String> columns = new ArrayList<String>();
	private ArrayList<DataRow> rows = new ArrayList<DataRow>();

	public void insertColumn(String name) {
		columns.add(name);
	}

	/** Adds a row whose values follow the column order. */
	public void insertRow(Object[] values) {
		DataRow row = new DataRow();
		// values[i] goes to column i. More values than columns throws IndexOutOfBoundsException,
		// and fewer values leave the later columns absent.
		for (int i = 0; i < values.length; i++) {
			row.set(columns.get(i), values[i]);
		}
		rows.add(row);
	}

	public void insertRow(DataRow row) {
		rows.add(row);
	}

	public int getRowCount() {
		return rows.size();
	}

	public DataRow get(int i) {
		return rows.get(i);
	}

	public DataRow getDataRow(int i) {
		return rows.get(i);
	}

	public String getString(int row, String col) {
		return rows.get(row).getString(col);
	}

	public void set(int row, String col, Object value) {
		rows.get(row).set(col, value);
	}

	@Override
	public Iterator<DataRow> iterator() {
		return rows.iterator();
	}
}
