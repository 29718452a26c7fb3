// Stand-in for the GIS engine (com.android.gis): the description of one field of a dataset.
package com.android.gis;

public class FieldInfo {
	private final String name;

	public FieldInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
