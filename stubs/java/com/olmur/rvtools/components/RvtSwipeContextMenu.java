// Stand-in for rvtools: a small replacement written from the app's callers.
package com.olmur.rvtools.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Paints a colour behind a row while it is swiped left or right. */
public class RvtSwipeContextMenu {
    private final int swipeLeftColor;
    private final int swipeRightColor;
    private final Paint paint = new Paint();

    private RvtSwipeContextMenu(int swipeLeftColor, int swipeRightColor) {
        this.swipeLeftColor = swipeLeftColor;
        this.swipeRightColor = swipeRightColor;
    }

    /** Paints behind a row moved by dX; only the part the row uncovers shows. */
    public void draw(Canvas canvas, View itemView, float dX) {
        int color = dX < 0 ? swipeLeftColor : swipeRightColor;
        if (dX != 0) {
            paint.setColor(color);
            canvas.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
        }
    }

    public static class Builder {
        private int swipeLeftColor;
        private int swipeRightColor;

        /** The context is not needed by this stand-in. */
        public Builder(Context context) {
        }

        /** Colours (ARGB ints) behind a row swiped left and a row swiped right. */
        public Builder withBackgroundsColorsInt(int swipeLeftColor, int swipeRightColor) {
            this.swipeLeftColor = swipeLeftColor;
            this.swipeRightColor = swipeRightColor;
            return this;
        }

        public RvtSwipeContextMenu build() {
            return new RvtSwipeContextMenu(swipeLeftColor, swipeRightColor);
        }
    }
}
