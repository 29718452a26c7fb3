/*
 * Adapts a MapEditView to the IMapEditor interface so callers can drive editing without holding
 * the view themselves. The view is kept in one field set by the constructor, and destory() is the
 * only code that clears it. After that, getGraphObjs yields null rather than a list, so callers
 * must check its result. Per the existing notes, savePoint and delPoint are meant to follow a
 * point-added event, so setPointAddedListener is expected to be called first.
 */
package com.selvafen.mapping;

import com.android.gis.Layer;
import com.selvafen.mapping.edits.GraphObj;
import com.selvafen.mapping.edits.PointAddedListener;
import com.selvafen.mapping.edits.SelectionChangedListener;

import java.util.LinkedList;

/**
 * Every call is forwarded to the edit view and becomes a no-op once destory() has cleared it.
 */
public class MapEditor implements IMapEditor {

	private MapEditView editView;

	/**
	 * A null view here behaves like an editor that has already been destroyed, because each method
	 * checks the field before delegating.
	 */
	public MapEditor(MapEditView editView) {
		this.editView = editView;
	}

	@Override
	public void addEditLayer(Layer editLayer) {
		if (editView != null) {
			editView.addEditLayer(editLayer);
		}
	}

	@Override
	public void setAppendSel(boolean isAppendSel) {
		if (editView != null) {
			editView.setAppendSel(isAppendSel);
		}
	}

	@Override
	public void finishEdit() {
		if (editView != null) {
			editView.finishEdit();
		}
	}

	@Override
	public void finishEditAndSaveAll() {
		if(editView != null) {
			editView.finishEditAndSaveAll();
		}
	}

	//清理
	public void destory(){
		// Nothing is released on the view itself; this only drops the editor's reference, so later
		// calls stop reaching it.
		editView = null;
	}
	
	/**
	 * 设置编辑事件监听接口
	 * @param pointAddedListener
	 */
	@Override
	public void setPointAddedListener(PointAddedListener pointAddedListener) {
		if(editView != null) {
			editView.setPointAddedListener(pointAddedListener);
		}
	}

	/**
	 * 外部调用来保存点数据
	 * 只有在外部监听点增加事件才有可以调用
	 */
	@Override
	public void savePoint() {
		if(editView != null) {
			editView.savePoint();
		}
	}

	/**
	 * 外部调用来删除点数据
	 * 只有在外部监听点增加事件才有可以调用
	 */
	@Override
	public void delPoint() {
		if(editView != null) {
			editView.delPoint();
		}
	}

	/**
	 * 地理目标选择改变的监听设置
	 * @param selectionChangedListener
	 */
	@Override
	public void setSelectionChangedListener(SelectionChangedListener selectionChangedListener) {
		if(editView != null) {
			editView.setSelectionChangedListener(selectionChangedListener);
		}
	}

	/**
	 * 获取当前的地理目标队列
	 */
	@Override
	public LinkedList<GraphObj> getGraphObjs() {
		if(editView != null) {
			return editView.getGraphObjs();
		}
		// Reached when the view is null, so callers receive null instead of an empty queue.
		return null;
	}

	/**
	 * 取消编辑， 清除GPS地理目标队列　
	 */
	@Override
	public void clearEditLayer() {
		if(editView != null) {
			editView.clearEditLayer();
		}
	}
}
