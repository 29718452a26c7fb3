// Stand-in for the GIS engine (com.android.gis): a cursor over some records of a vector dataset.
// addNew, delete and setGeometry take effect at update(), after which it stands on the last record
// added; getGeometry returns a copy.
package com.android.gis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Recordset {
	private final DatasetVector dataset;
	private final ArrayList<Integer> ids;
	private int position = 0;
	private final ArrayList<Geometry> added = new ArrayList<Geometry>();
	private final HashSet<Integer> deleted = new HashSet<Integer>();
	private final HashMap<Integer, Geometry> changed = new HashMap<Integer, Geometry>();

	Recordset(DatasetVector dataset, ArrayList<Integer> ids) {
		this.dataset = dataset;
		this.ids = ids;
	}

	public int getRecordCount() {
		return ids.size();
	}

	public void moveFirst() {
		position = 0;
	}

	public void moveNext() {
		position++;
	}

	public boolean isEOF() {
		return position >= ids.size();
	}

	public int getID() {
		return ids.get(position);
	}

	public Geometry getGeometry() {
		return dataset.records.get(getID()).copy();
	}

	public int getFieldCount() {
		return dataset.fields.size();
	}

	public FieldInfo getFieldInfoAt(int index) {
		return dataset.fields.get(index);
	}

	/** A geometry of another type than the dataset's is refused. */
	public boolean addNew(Geometry geometry) {
		if (geometry.getType() != dataset.type) {
			return false;
		}
		added.add(geometry.copy());
		return true;
	}

	public boolean setGeometry(Geometry geometry) {
		if (isEOF() || geometry.getType() != dataset.type) {
			return false;
		}
		changed.put(getID(), geometry.copy());
		return true;
	}

	public boolean delete() {
		if (isEOF()) {
			return false;
		}
		deleted.add(getID());
		return true;
	}

	public boolean update() {
		for (Geometry geometry : added) {
			ids.add(dataset.add(geometry));
			position = ids.size() - 1;
		}
		for (Integer id : changed.keySet()) {
			if (dataset.records.containsKey(id)) {
				dataset.records.put(id, changed.get(id));
			}
		}
		dataset.records.keySet().removeAll(deleted);
		added.clear();
		changed.clear();
		deleted.clear();
		return true;
	}
}
