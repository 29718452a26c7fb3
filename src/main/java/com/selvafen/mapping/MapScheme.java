/*
 * Holds the map's current status, editing mode and editing action as plain int codes from the
 * nested constant interfaces. There is one lazily created instance, reachable only inside this
 * package through getInstance(). It starts as NORMAL, LOCK and UNKNOW, and no setter checks a
 * value against the constants. SchemeWrap carries the same three values together.
 */
package com.selvafen.mapping;

/**
 * 地图状态
 * 
 */
public class MapScheme {

	//所有状态
	public interface Status {
		int NORMAL = 0;
		int EDIT = 1;
		int SELECT = 2;
	}

	//编辑状态下， 所有的模式
	public interface Mode {
		int LOCK = 10; 
		int UNLOCK = 11;
		int MAGNIFIER = 12;
	}
	
	//编辑状态的下， 所有的动作
	public interface Action {
		int UNKNOW = 101;
		int CREATE_POINT = 102;
		int CREATE_LINE = 103;
		int CREATE_POLY = 104;
		int MODIFY_GEOMETRY = 105;
		int RESIZE_GEOMETRY = 106;
		int MOVE_GEOMETRY = 107;
	}
	
	private int status;

	private int mode;

	private int action;
	
	private static MapScheme mapScheme = null;

	private MapScheme() {
		status = Status.NORMAL;
		mode = Mode.LOCK;
		action = Action.UNKNOW;
	}

	static synchronized MapScheme getInstance() {
		if (mapScheme == null) {
			mapScheme = new MapScheme();
		}
		return mapScheme;
	}

	/**
	 * Fills fields positionally in the order status, mode, action. For example, setMapScheme(EDIT,
	 * UNLOCK) keeps the previous action, and a call with no arguments changes nothing.
	 */
	public void setMapScheme(int ... scheme) {
		if (scheme.length > 3) {
			throw new RuntimeException("输入参数 大于 3 个, 请正确输入");
		}
		
		if (scheme.length == 1) {
			status = scheme[0];
		} else if (scheme.length == 2) {
			status = scheme[0];
			mode = scheme[1];
		} else if (scheme.length == 3) {
			status = scheme[0];
			mode = scheme[1];
			action = scheme[2];
		}
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setAction(int action) {
		this.action = action;
	}
	
	public int getStatus() {
		return status;
	}
	
	public int getMode() {
		return mode;
	}
	
	public int getAction() {
		return action;
	}
	
	public static class SchemeWrap {
		public int status;
		public int mode;
		public int action;
		
		public SchemeWrap (int status, int mode, int action) {
			this.status = status;
			this.mode = mode;
			this.action = action;
		}
	}
}
