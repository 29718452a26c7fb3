// Stand-in for the GIS engine (com.android.gis): a vector dataset of one geometry type whose
// records live in memory, with ids from 1 upward.
package com.android.gis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatasetVector extends Dataset {
	final int type;
	final ArrayList<FieldInfo> fields = new ArrayList<FieldInfo>();
	final LinkedHashMap<Integer, Geometry> records = new LinkedHashMap<Integer, Geometry>();
	private int nextId = 1;

	DatasetVector(int type, PrjCoordSys prjCoordSys, String... fieldNames) {
		super(prjCoordSys);
		this.type = type;
		for (String name : fieldNames) {
			fields.add(new FieldInfo(name));
		}
	}

	/** The stand-in takes no SQL: any filter gives every record. */
	public Recordset QueryByGeneral(String filter) {
		return new Recordset(this, new ArrayList<Integer>(records.keySet()));
	}

	/** The records whose bounds meet the rectangle. */
	public Recordset QueryByBounds(Rect2D bounds) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<Integer, Geometry> record : records.entrySet()) {
			if (record.getValue().getBounds().hasIntersection(bounds)) {
				ids.add(record.getKey());
			}
		}
		return new Recordset(this, ids);
	}

	/** Returns the new record's id. */
	int add(Geometry geometry) {
		records.put(nextId, geometry);
		return nextId++;
	}
}
