// Stand-in for the GIS engine (com.android.gis): the ids of a layer's selected records.
package com.android.gis;

import java.util.ArrayList;

public class Selection {
	private final DatasetVector dataset;
	private final ArrayList<Integer> ids = new ArrayList<Integer>();

	Selection(DatasetVector dataset) {
		this.dataset = dataset;
	}

	public int getSize() {
		return ids.size();
	}

	/** A recordset over the selected records, at the first of them. */
	public Recordset toRecordset() {
		return new Recordset(dataset, new ArrayList<Integer>(ids));
	}

	void select(ArrayList<Integer> hits, boolean append) {
		if (!append) {
			ids.clear();
		}
		for (Integer id : hits) {
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
	}
}
