/*
 * Spatial index of overlays over a fixed rectangle. The tree is built whole at construction: each
 * node splits its bounds into four quarters down to depth 5, and only leaves hold data, as lists
 * of overlay ids. Adding records the id in every leaf the overlay's bounds touch and stores the
 * overlay in a map by id. Queries walk the quarters that meet the search rectangle, look ids up in
 * that map, and use a shared set so each overlay is reported once. Lookup and removal go by
 * overlay id, so ids must be unique among stored overlays.
 */
package com.selvafen.mapping.overlay;

import android.annotation.SuppressLint;

import com.android.gis.Rect2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 空间存储的四叉树
 * 
 *
 */
class QuadTree {

	private TreeNode mRoot = null;
	/**
	 * Leaves sit at depth 5, giving 4^5 = 1024 leaves; with a root 100 wide, each leaf is 100 / 32
	 * = 3.125 wide.
	 */
	private static final int maxDepth = 5;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Overlay> mDatas = new HashMap<Integer, Overlay>();
	/**
	 * Ids already met during the current query; all query calls share it, and each public query
	 * clears it first.
	 */
	private HashSet<Integer> mFilters = new HashSet<Integer>();

	public QuadTree(Rect2D bounds) {
		mRoot = new TreeNode(bounds);
	}

	public boolean addElement(Overlay element) {
		addElement(mRoot, element);
		return true;
	}

	public boolean removeElement(Overlay element) {
		// Leaves are found from the element's bounds at the time of removal.
		delete(mRoot, element.getBounds(), element.getOverlayID());
		if (mDatas.containsKey(element.getOverlayID())) {
			mDatas.remove(element.getOverlayID());
			return true;
		}
		return false;
	}

	public boolean removeElement(int elementID) {
		Overlay element = mDatas.get(elementID);
		// An unknown id gives null here, and nothing is removed.
		return element != null && removeElement(element);
	}

	public boolean removeAllElement() {
		// Only the map is cleared; ids left in the leaves no longer match, and a query drops each
		// one from its leaf when it reaches it.
		mDatas.clear();
		return true;
	}

	public ArrayList<Overlay> queryAll() {
		ArrayList<Overlay> datas = new ArrayList<Overlay>();
		Collection<Overlay> c = mDatas.values();
		Iterator<Overlay> it = c.iterator();
		Overlay overlay = null;
		while (it.hasNext()) {
			overlay = it.next();
			datas.add(overlay);
		}
		return datas;
	}

	private boolean addElement(TreeNode node, Overlay element) {
		if (node.depth == maxDepth) {
			node.mData.add(Integer.valueOf(element.getOverlayID()));
			// An overlay spanning several leaves reaches this point once per leaf; the first
			// overlay stored for an id stays in the map.
			if (!mDatas.containsKey(element.getOverlayID())) {
				mDatas.put(element.getOverlayID(), element);
			}
			return true;
		}
		Rect2D bounds = element.getBounds();
		// An element touching several quarters goes into each of them, so one id can be in many
		// leaves.
		if (node.mLT.mBounds.hasIntersection(bounds)) {
			addElement(node.mLT, element);
		}
		if (node.mRT.mBounds.hasIntersection(bounds)) {
			addElement(node.mRT, element);
		}
		if (node.mLB.mBounds.hasIntersection(bounds)) {
			addElement(node.mLB, element);
		}
		if (node.mRB.mBounds.hasIntersection(bounds)) {
			addElement(node.mRB, element);
		}
		return true;
	}

	/**
	 * Rectangle 
	 * 
	 * @param bounds
	 * @return
	 */
	public ArrayList<Overlay> query(Rect2D bounds) {
		ArrayList<Overlay> datas = new ArrayList<Overlay>();
		mFilters.clear();
		query(mRoot, bounds, datas);
		return datas;
	}

	public ArrayList<Overlay> query(Rect2D bounds, double scale) {
		ArrayList<Overlay> datas = new ArrayList<Overlay>();
		mFilters.clear();
		query(mRoot, bounds, datas, scale);
		return datas;
	}

	/**
	 * Overlay对象Id
	 * 
	 * @param ids
	 * @return
	 */
	public ArrayList<Overlay> query(int[] ids) {
		ArrayList<Overlay> datas = new ArrayList<Overlay>();
		for (int id : ids) {
			Overlay elem = query(id);
			if (null == elem) {
				continue;
			}
			datas.add(elem);
		}
		return datas;
	}

	public Overlay query(int id) {
		if (mDatas.containsKey(id)) {
			return mDatas.get(id);
		}
		return null;
	}

	@SuppressWarnings("null")
	private boolean query(TreeNode node, Rect2D bounds, ArrayList<Overlay> datas) {
		if (node.depth == maxDepth) {
			int nSize = node.mData.size();
			int elemID = 0;
			Overlay elem = null;
			// Walking from the end lets an entry be removed by index without skipping the next
			// one.
			for (int i = nSize - 1; i >= 0; --i) {
				elemID = node.mData.get(i);
				if (!mFilters.contains(elemID)) {
					// The id is marked as soon as it is met, so an overlay found in several leaves
					// is added to the result once.
					mFilters.add(elemID);
					if (mDatas.containsKey(elemID)) {
						elem = mDatas.get(elemID);
						datas.add(elem);
					} else {// data exception
						// The id has no overlay in the map, as after removeAllElement, so it is
						// dropped from this leaf.
						node.mData.remove(i);
						nSize = node.mData.size();
					}
				}
			}
			return true;
		}
		if (node.mLT.mBounds.hasIntersection(bounds)) {
			query(node.mLT, bounds, datas);
		}
		if (node.mRT.mBounds.hasIntersection(bounds)) {
			query(node.mRT, bounds, datas);
		}
		if (node.mLB.mBounds.hasIntersection(bounds)) {
			query(node.mLB, bounds, datas);
		}
		if (node.mRB.mBounds.hasIntersection(bounds)) {
			query(node.mRB, bounds, datas);
		}
		return true;
	}

	private boolean delete(TreeNode node, Rect2D bounds, int id) {
		if (node.depth == maxDepth) {
			int nSize = node.mData.size();
			int elemID = 0;
			for (int i = nSize - 1; i >= 0; --i) {
				elemID = node.mData.get(i);
				if (id == elemID) {
					node.mData.remove(i);
				}
			}
			return true;
		}
		if (node.mLT.mBounds.hasIntersection(bounds)) {
			delete(node.mLT, bounds, id);
		}
		if (node.mRT.mBounds.hasIntersection(bounds)) {
			delete(node.mRT, bounds, id);
		}
		if (node.mLB.mBounds.hasIntersection(bounds)) {
			delete(node.mLB, bounds, id);
		}
		if (node.mRB.mBounds.hasIntersection(bounds)) {
			delete(node.mRB, bounds, id);
		}
		return true;
	}

	private boolean query(TreeNode node, Rect2D bounds,
			ArrayList<Overlay> datas, double scale) {
		if (node.depth == maxDepth) {
			int nSize = node.mData.size();
			int elemID = 0;
			Overlay elem = null;
			for (int i = nSize - 1; i >= 0; --i) {
				elemID = node.mData.get(i);
				if (!mFilters.contains(elemID)) {
					mFilters.add(elemID);
					if (mDatas.containsKey(elemID)) {
						elem = mDatas.get(elemID);
						// An overlay is left out when the view scale is below its minimum show
						// scale, or when its bounds are not wholly inside the search rectangle;
						// for example, with minShowScale 0.5, a scale of 0.2 hides it. Its id is
						// already marked, so other leaves won't add it either.
						if (scale < elem.getMinShowScale()
								|| !bounds.contains(elem.getBounds())) {
							continue;
						}
						datas.add(elem);
					} else {
						node.mData.remove(i);
						nSize = node.mData.size();
					}
				}
			}
			return true;
		}
		if (node.mLT.mBounds.hasIntersection(bounds)) {
			query(node.mLT, bounds, datas, scale);
		}
		if (node.mRT.mBounds.hasIntersection(bounds)) {
			query(node.mRT, bounds, datas, scale);
		}
		if (node.mLB.mBounds.hasIntersection(bounds)) {
			query(node.mLB, bounds, datas, scale);
		}
		if (node.mRB.mBounds.hasIntersection(bounds)) {
			query(node.mRB, bounds, datas, scale);
		}
		return true;
	}

	private class TreeNode {

		private Rect2D mBounds = null;

		private TreeNode mLT = null;
		private TreeNode mRT = null;
		private TreeNode mLB = null;
		private TreeNode mRB = null;

		private int depth = 0;
		private ArrayList<Integer> mData = null;

		/**
		 * Builds the whole subtree at once, recursing until depth reaches maxDepth, where the node
		 * gets an empty id list and no children.
		 */
		private TreeNode(Rect2D bounds, int depth) {
			this.depth = depth;
			mBounds = bounds;
			if (depth == maxDepth) {
				mData = new ArrayList<Integer>();
				return;
			}
			double l = mBounds.getLeft();
			double r = mBounds.getRight();
			double t = mBounds.getTop();
			double b = mBounds.getBottom();

			Rect2D ltb = new Rect2D();
			ltb.setLeft(l);
			// Quarters meet at the midpoints; for example, bounds of left 0, right 100, top 100
			// and bottom 0 give a top-left quarter of left 0, right 50, bottom 50 and top 100.
			ltb.setBottom((t + b) / 2);
			ltb.setRight((l + r) / 2);
			ltb.setTop(t);
			mLT = new TreeNode(ltb, depth + 1);

			Rect2D rtb = new Rect2D();
			rtb.setLeft((l + r) / 2);
			rtb.setBottom((t + b) / 2);
			rtb.setRight(r);
			rtb.setTop(t);
			mRT = new TreeNode(rtb, depth + 1);

			Rect2D lbb = new Rect2D();
			lbb.setLeft(l);
			lbb.setBottom(b);
			lbb.setRight((l + r) / 2);
			lbb.setTop((t + b) / 2);
			mLB = new TreeNode(lbb, depth + 1);

			Rect2D rbb = new Rect2D();
			rbb.setLeft((l + r) / 2);
			rbb.setBottom(b);
			rbb.setRight(r);
			rbb.setTop((t + b) / 2);
			mRB = new TreeNode(rbb, depth + 1);
		}

		public TreeNode(Rect2D bounds) {
			this(bounds, 0);
		}

	}
}
