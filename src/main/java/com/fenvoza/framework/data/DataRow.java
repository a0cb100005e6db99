/*
 * Holds one row as column-to-value pairs in a TreeMap ordered case-insensitively, so "Name" and
 * "NAME" address the same entry. Setting an existing column under another spelling replaces the
 * value but keeps the first spelling.
 */
package com.fenvoza.framework.data;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * One row of a DataTable. Column names are case-insensitive.
 */
public class DataRow implements Serializable {
	private TreeMap<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	/** The value as text, or null when the column is absent or holds null. */
	public String getString(String col) {
		Object v = values.get(col);
		return v == null ? null : String.valueOf(v);
	}

	/** Sets the column, adding it when absent. */
	public void set(String col, Object value) {
		values.put(col, value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
