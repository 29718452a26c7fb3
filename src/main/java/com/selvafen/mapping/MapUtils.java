/*
 * Static helpers for the map widgets. They convert dip and sp values to device pixels using the
 * context's display metrics, fold angles into range, and load and scale bitmaps from the app's
 * assets. Asset failures come back as false or null instead of exceptions, so callers such as the
 * zoom control must cope with missing images.
 */
package com.selvafen.mapping;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class MapUtils {

	public static int dipToPixel(Context context, int dip) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
		// The cast truncates toward zero: at density 1.5, a value of 5 dip gives 7.5, which is
		// returned as 7.
		return (int) px;
	}
	
    public static float dipToPixel(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
	
	public static int spToPixel(Context context, int sp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
		return (int) px;
	}

	//优化角度值
	public static int improveAngle(int iAngle) {
		// Values from 0 to 360 inclusive pass through unchanged, so 360 stays 360. Any other value
		// is reduced modulo 360 and lifted if negative: -30 becomes 330, and 725 becomes 5.
		if (iAngle < 0 || iAngle > 360) {
			int iAngleNew = iAngle % 360;
			if (iAngleNew < 0) {
				iAngleNew += 360;
			}
			return iAngleNew;
		}
		return iAngle;
	}
	
	/**
	 * 判断图片名称 是否在assets中
	 * 
	 */
	public static boolean checkIfInAssets(Context context, String assetDic, String fileName) {
		List<String> mapList = null;
		AssetManager am = null;
		if (mapList == null) {
			am = context.getAssets();

			try {
				// list() returns only the entry names directly under assetDic, so fileName must be
				// a bare name without the folder path.
				mapList = Arrays.asList(am.list(assetDic));
			} catch (IOException e) {
				return false;
			}
		}

		return mapList.contains(fileName);
	}
	
	/**
	 * 从资源文件下读取图片
	 * 
	 * @param context
	 * @param assetName
	 */
	public static Bitmap getBitmapFromAssets(Context context, String assetName) {
		InputStream inStream = null;

		try {
			inStream = context.getAssets().open(assetName);
			// decodeStream returns null for data it cannot decode, which the caller cannot tell
			// apart from a missing asset.
			return BitmapFactory.decodeStream(inStream);
		} catch (Exception e) {
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 比例缩放
	 * 
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float res) {
		if (bitmap == null) {
			return null;
		}

		// Sizes are truncated: a 50 by 50 bitmap at 0.9 becomes 45 by 45. The true flag turns on
		// filtering for smoother scaling.
		int width = (int) (bitmap.getWidth() * res);
		int height = (int) (bitmap.getHeight() * res);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
