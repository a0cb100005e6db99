/*
 * Converts server JSON into DataTables and stores every value as text through String.valueOf, so 3
 * becomes "3" and a nested array becomes its JSON text. Both overloads feed addRows. The object
 * form first collects the column names so that array rows can be matched by position.
 */
package com.fenvoza.framework.data;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTableUtil {

	/**
	 * An array of row objects: one row per object, its keys are the columns.
	 */
	public static DataTable jsonToDataTable(JSONArray rows) throws JSONException {
		// No column list is built here. Each row keeps its own object keys, so rows may differ in
		// their columns.
		DataTable dt = new DataTable();
		addRows(dt, null, rows);
		return dt;
	}

	/**
	 * The server's table object: {"Columns":[..],"Values":[[..],..]}. Columns and Values may also
	 * come as strings holding the arrays, and a row may be an object instead of an array.
	 */
	public static DataTable jsonToDataTable(JSONObject table) throws JSONException {
		DataTable dt = new DataTable();
		JSONArray columns = toArray(table.opt("Columns"));
		if (columns != null) {
			for (int i = 0; i < columns.length(); i++) {
				dt.insertColumn(columns.getString(i));
			}
		}
		JSONArray rows = toArray(table.opt("Values"));
		if (rows != null) {
			addRows(dt, columns, rows);
		}
		return dt;
	}

	private static JSONArray toArray(Object o) throws JSONException {
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		}
		// For example, the string "[\"id\",\"name\"]" parses to a two-element array. A missing,
		// empty or JSON-null entry gives null, and a string that is not an array throws
		// JSONException.
		if (o instanceof String && ((String) o).length() > 0) {
			return new JSONArray((String) o);
		}
		return null;
	}

	private static void addRows(DataTable dt, JSONArray columns, JSONArray rows) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			Object r = rows.get(i);
			DataRow row = new DataRow();
			if (r instanceof JSONArray) {
				JSONArray values = (JSONArray) r;
				// Row arrays are matched to columns by index. A row longer than the column list
				// throws JSONException from getString.
				for (int j = 0; j < values.length(); j++) {
					// JSON null becomes the text "null"
					row.set(columns.getString(j), String.valueOf(values.get(j)));
				}
			} else {
				// An element that is neither an array nor an object, such as a bare string, fails
				// this cast with ClassCastException.
				JSONObject o = (JSONObject) r;
				Iterator<String> keys = o.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					row.set(key, String.valueOf(o.get(key)));
				}
			}
			dt.insertRow(row);
		}
	}
}
