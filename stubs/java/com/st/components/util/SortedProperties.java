/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * properties stored with their keys in sorted order.
 */
package com.st.components.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class SortedProperties extends Properties {

	/** The entries by key order: store() writes them in this order. */
	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		TreeMap<Object, Object> sorted = new TreeMap<>();
		for (Map.Entry<Object, Object> entry : super.entrySet()) {
			sorted.put(entry.getKey(), entry.getValue());
		}
		return Collections.synchronizedSet(new LinkedHashSet<>(sorted.entrySet()));
	}
}
