package com.selvafen.mapping.overlay;

import com.android.gis.Rect2D;

import java.util.ArrayList;

/**
 * 用于保存地图数据的物理存储接口。
 */
public interface IStorage {
	/**
	 * 检索矩形范围内的数据
	 * @param rect2d
	 * @return
	 */
	ArrayList<Overlay> query(Rect2D rect2d);
	
	/**
	 * 检索所有数据
	 * @return
	 */
	ArrayList<Overlay> queryAll();
	
	/**
	 * 添加指定对象的数据
	 * @param overlay
	 * @return
	 */
	boolean add(Overlay overlay);
	
    /**
     * 删除指定的覆盖物（数据）
     * 根据Overlay实例对应的<b>ID</b>值进行比较
     * @param overlay
     * @return
     */
	boolean remove(Overlay overlay);
	
    /**
     * 删除指定的覆盖物（数据）
     * @param id
     * @return
     */
	boolean remove(int id);
	
	/**
	 * 删除所有的数据
	 * @return
	 */
	boolean removeAll();
}
