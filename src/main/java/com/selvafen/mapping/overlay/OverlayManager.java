/*
 * Holds the overlays to draw and the storage they came from. setStorage loads every overlay
 * returned by storage.queryAll into the draw list. draw then paints the overlays in list order, so
 * later ones cover earlier ones, and recyleResource asks each overlay to release its paint.
 */
package com.selvafen.mapping.overlay;

import android.graphics.Canvas;

import com.selvafen.mapping.OverlayView;

import java.util.ArrayList;

/**
 * 用于地图覆盖物的管理。
 */
public class OverlayManager {
	
	private IStorage storage;
	private SyncList<Overlay> drawOverlays=new SyncList<Overlay>();
	
	public OverlayManager() {
	}
	private void initDrawOverlays(IStorage stroage){
		// Reads the storage field, not the parameter, so setStorage must assign the field before
		// calling this; overlays are appended without clearing the list, so each setStorage call
		// adds more.
		ArrayList<Overlay> overlays=storage.queryAll(); 
		int count=overlays.size();
		for (int i = 0; i < count; i++) {
			drawOverlays.add(overlays.get(i));
		}
	}
	public void setStorage(IStorage storage){
		this.storage=storage;
		initDrawOverlays(storage);
	}
	public IStorage getStorage(){
		return storage;
	}
	public void draw(Canvas canvas,OverlayView overlayView){
		Overlay overlay=null;
		int count=drawOverlays.size();
		for(int i=0;i<count;i++){
			overlay=drawOverlays.get(i);
			if(null!=overlay){
				overlay.draw(canvas, overlayView);
			}
		}
	}
	public void recyleResource(){
		Overlay overlay=null;
		int count=drawOverlays.size();
		for(int i=0;i<count;i++){
			overlay=drawOverlays.get(i);
			if(null!=overlay){
				overlay.recyleResource();
			}
		}
	}
}
