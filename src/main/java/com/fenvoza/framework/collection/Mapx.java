/*
 * Adds two helpers to an insertion-ordered map. keyArray copies the keys into a new list, and
 * getString returns null for absent keys or null values.
 */
package com.fenvoza.framework.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Map that keeps its keys in insertion order.
 */
public class Mapx<K, V> extends LinkedHashMap<K, V> {

	public List<K> keyArray() {
		return new ArrayList<K>(keySet());
	}

	public String getString(Object key) {
		V v = get(key);
		return v == null ? null : v.toString();
	}
}
