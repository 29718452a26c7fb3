package com.selvafen.mapping;

import android.os.Environment;

public class MapConfig {
	/**
	 * Files are kept under a selvafen folder in external storage.
	 */
	String workRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvafen/";
}
