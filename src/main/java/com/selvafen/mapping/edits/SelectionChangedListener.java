/*
 * Callback for selection changes and for showing a long-press magnifier at x, y.
 */
package com.selvafen.mapping.edits;

import com.android.gis.Selection;

import java.util.ArrayList;

public interface SelectionChangedListener {
    public void onSelectionChange(ArrayList<Selection> sels);

    public void onLongPressMagnifierShow(int x , int y);
}
