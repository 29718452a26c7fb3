/*
 * Package-wide constants: the zoom level range 1 to 18 and three animation durations.
 */
package com.selvafen.mapping;

interface IMapConstants {
	public int MAX_ZOOM_LEVEL = 18;
	public int MIN_ZOOM_LEVEL = 1;
	int ANIMATION_DURATION_SHORT = 500;
	int ANIMATION_DURATION_DEFAULT = 1000;
	int ANIMATION_DURATION_LONG = 2000;
}
