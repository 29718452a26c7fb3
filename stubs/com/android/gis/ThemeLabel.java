// Stand-in for the GIS engine (com.android.gis): a label theme for a layer; the stand-in draws no
// labels, so it holds nothing.
package com.android.gis;

public class ThemeLabel {
}
