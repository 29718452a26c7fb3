/*
 * Adapts a QuadTree, built over the rectangle given in the params, to the IStorage interface.
 * Every query, add and remove call is passed straight to the tree, and the tree's result is
 * returned unchanged.
 */
package com.selvafen.mapping.overlay;

import com.android.gis.Rect2D;

import java.util.ArrayList;

public class QuadTreeStorage implements IStorage {
	private final QuadTree quadTree;
	
	QuadTreeStorage(QuadTreeStorageParams params) {
		// The rectangle is read only here, so later changes to params.rect do not reach this
		// storage. A null params object fails at this line.
		this.quadTree = new QuadTree(params.rect);
	}
	
	@Override
	public ArrayList<Overlay> query(Rect2D rect) {
		return quadTree.query(rect);
	}

	@Override
	public ArrayList<Overlay> queryAll() {
		return quadTree.queryAll();
	}
	
	@Override
	public boolean add(Overlay object) {
		return quadTree.addElement(object);
	}
	
	@Override
	public boolean remove(Overlay object) {
		return quadTree.removeElement(object);
	}
	
	@Override
	public boolean remove(int id) {
		return quadTree.removeElement(id);
	}
	
	@Override
	public boolean removeAll() {
		return quadTree.removeAllElement();
	}

}
