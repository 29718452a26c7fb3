/*
 * Holds the display settings an overlay reads when it draws: colors, a size used as stroke width,
 * an optional bitmap, rotation angle, scale and alpha, each with a plain getter and setter that
 * does no checks.
 */
package com.selvafen.mapping.overlay;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 用于控制Overlay的显示风格
 */
public class OverlayStyle {

	private int mTextColor = Color.rgb(0, 0, 250);
	private int mLineColor = Color.rgb(0, 0, 250);
	private int mBackColor=Color.rgb(0, 250, 250);
	/**
	 * Stroke width in pixels: lines use it as their width, and points use it as the dot size when
	 * there is no bitmap.
	 */
	private float mSize = 10;
	/**
	 * When set, lines tile it as a shader and points draw it in place of a colored dot.
	 */
	private Bitmap mBackground = null;
	/**
	 * A value of 1 draws at natural size; scaling is about the overlay's center, so 2 doubles the
	 * drawn size.
	 */
	private float scale=1f;
	/**
	 * Degrees, as passed to Canvas.rotate, turning about the overlay's center.
	 */
	private float mAngle = 0;
	/**
	 * Ranges from 0 to 255 and is passed to Paint.setAlpha; 255 is opaque.
	 */
	private int mAlpha=255;
	
	public void setAlpha(int alpha){
		this.mAlpha=alpha;
	}
	public int getAlpha(){
		return mAlpha;
	}
	public void setTextColor(int textColor) {
		this.mTextColor = textColor;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setLineColor(int lineColor) {
		this.mLineColor = lineColor;
	}

	public int getLineColor() {
		return mLineColor;
	}

	public void setBackColor(int backColor){
		this.mBackColor=backColor;
	}
	public int getBackColor(){
		return mBackColor;
	}
	public void setSize(float size) {
		this.mSize = size;
	}

	public float getSize() {
		return mSize;
	}

	public void setBackground(Bitmap background) {
		this.mBackground = background;
	}

	public Bitmap getBackground() {
		return mBackground;
	}

	public void setAngle(float angle) {
		this.mAngle = angle;
	}

	public float getAngle() {
		return mAngle;
	}
	
	public void setScale(float scale){
		this.scale=scale;
	}
	public float getScale(){
		return scale;
	}	
}
