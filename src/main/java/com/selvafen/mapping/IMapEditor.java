/*
 * Editing contract: layers are added for editing, points are saved or deleted, and selection may
 * append. Listeners report added points and selection changes, and editing ends with or without
 * saving everything.
 */
package com.selvafen.mapping;

import com.android.gis.Layer;
import com.selvafen.mapping.edits.GraphObj;
import com.selvafen.mapping.edits.PointAddedListener;
import com.selvafen.mapping.edits.SelectionChangedListener;

import java.util.LinkedList;

public interface IMapEditor {
	void addEditLayer(Layer layer);
	void savePoint();
	void delPoint();
	void finishEditAndSaveAll();
	void finishEdit();
	void setAppendSel(boolean appendSel);
	void setPointAddedListener(PointAddedListener listener);
	void setSelectionChangedListener(SelectionChangedListener listener);
	LinkedList<GraphObj> getGraphObjs();
	void clearEditLayer();
}
