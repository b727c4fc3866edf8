/*
 * Places the inherited corner drawables outside a rectangle instead of inside it. The corner mask,
 * radius and drawables all come from SeslwRoundedCorner. The rectangle is either given as explicit
 * edges or taken from a view's position in its parent in the same way as the parent class. Both
 * routes store it in mRoundedCornerBounds and then call drawRoundedCornerOutside.
 */
package androidx.appcompat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class SeslwSubheaderRoundedCorner extends SeslwRoundedCorner {
    public SeslwSubheaderRoundedCorner(Context context) {
        super(context);
    }

    /**
     * The edges are used as given, in the canvas's coordinates, with no view position lookup or
     * translation check.
     */
    public void drawRoundedCorner(int startX, int startY, int endX, int endY, Canvas canvas) {
        this.mRoundedCornerBounds.set(startX, startY, endX, endY);
        drawRoundedCornerOutside(canvas);
    }

    /**
     * Uses the same position logic as the parent, but sends drawing to drawRoundedCornerOutside
     * instead of the parent's inside placement.
     */
    @Override
    public void drawRoundedCorner(View view, Canvas canvas) {
        if (view.getTranslationY() != 0.0f) {
            this.mX = Math.round(view.getX());
            this.mY = Math.round(view.getY());
        } else {
            this.mX = view.getLeft();
            this.mY = view.getTop();
        }
        this.mRoundedCornerBounds.set(this.mX, this.mY, view.getWidth() + this.mX, this.mY + view.getHeight());
        drawRoundedCornerOutside(canvas);
    }

    // Corners are drawn outside the bounds: top corners below the bottom edge, bottom corners above the top edge.
    private void drawRoundedCornerOutside(Canvas canvas) {
        int startX = this.mRoundedCornerBounds.left;
        int endX = this.mRoundedCornerBounds.right;
        int startY = this.mRoundedCornerBounds.top;
        int endY = this.mRoundedCornerBounds.bottom;
        // With bounds (0,0,200,100) and radius 52, top-left lands at (0,100,52,152) below the
        // bottom edge. Bottom-right lands at (148,-52,200,0) above the top edge.
        if ((this.mRoundedCornerMode & 1) != 0) {
            this.mTopLeftRound.setBounds(startX, endY, startX + this.mRoundRadius, endY + this.mRoundRadius);
            this.mTopLeftRound.draw(canvas);
        }
        if ((this.mRoundedCornerMode & 2) != 0) {
            this.mTopRightRound.setBounds(endX - this.mRoundRadius, endY, endX, endY + this.mRoundRadius);
            this.mTopRightRound.draw(canvas);
        }
        if ((this.mRoundedCornerMode & 4) != 0) {
            this.mBottomLeftRound.setBounds(startX, startY - this.mRoundRadius, startX + this.mRoundRadius, startY);
            this.mBottomLeftRound.draw(canvas);
        }
        if ((this.mRoundedCornerMode & 8) != 0) {
            this.mBottomRightRound.setBounds(endX - this.mRoundRadius, startY - this.mRoundRadius, endX, startY);
            this.mBottomRightRound.draw(canvas);
        }
    }
}
