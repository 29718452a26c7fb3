/*
 * Base of drawable sketches; each paints itself and carries a saved flag that starts false.
 */
package com.selvafen.mapping.edits;

import android.graphics.Canvas;

public abstract class GraphObj {
    protected boolean isSaved=false;
    protected abstract void drawSelf(Canvas canvas);

    public boolean isSaved() {
        return isSaved;
    }
}
