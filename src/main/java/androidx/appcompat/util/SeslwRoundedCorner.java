/*
 * Draws up to four corner drawables over a view's rectangle so that the view's corners look
 * rounded. The constructor loads the drawables and the corner radius through initRoundedCorner.
 * setRoundedCorners chooses the corners with a four-bit mask. drawRoundedCorner takes the view's
 * position in its parent and stores it in mRoundedCornerBounds. drawRoundedCornerInternal then
 * fits each chosen drawable into a square of mRoundRadius pixels tucked inside that corner. The
 * bounds Rect and mX/mY are overwritten on every draw and are not allocated again.
 */
package androidx.appcompat.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.R;

public class SeslwRoundedCorner {
    public Context mContext;
    public Drawable mTopLeftRound, mTopRightRound, mBottomLeftRound, mBottomRightRound;
    public int mRoundedCornerMode, mX, mY;
    public Resources mRes;
    public Rect mRoundedCornerBounds;
    /**
     * When true, initRoundedCorner mutates each drawable so that later changes to it stay private
     * to this instance. The constructor has already loaded the drawables, so setting this
     * afterwards changes nothing until initRoundedCorner runs again.
     */
    public boolean mIsMutate = false;
    /**
     * Side of each corner square in pixels, and -1 until initRoundedCorner sets it.
     */
    public int mRoundRadius = -1;

    public SeslwRoundedCorner(Context context) {
        this.mRoundedCornerBounds = new Rect();
        this.mContext = context;
        this.mRes = context.getResources();
        initRoundedCorner();
    }

    public void setRoundedCorners(int corners) {
        // -16 is every bit above the lowest four, so only values 0 to 15 pass. Bit 1 is top-left,
        // 2 is top-right, 4 is bottom-left and 8 is bottom-right. For example, 15 selects all four
        // corners and 16 throws.
        if ((corners & (-16)) != 0) {
            throw new IllegalArgumentException("Use wrong rounded corners to the param, corners = " + corners);
        }
        this.mRoundedCornerMode = corners;
        // The constructor loads all four drawables, so this reloads only if one of them was
        // cleared later.
        if (this.mTopLeftRound == null || this.mTopRightRound == null || this.mBottomLeftRound == null || this.mBottomRightRound == null) {
            initRoundedCorner();
        }
    }

    public final void initRoundedCorner() {
        // Converts 26dp to pixels, and the cast truncates: at density 2.0 this gives 52, and at
        // 1.5 it gives 39.
        this.mRoundRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26.0f, this.mRes.getDisplayMetrics());
        boolean isDarkTheme = !SeslwMisc.isLightTheme(this.mContext);
        // Passing the theme lets theme attributes inside the corner drawables resolve against this
        // context.
        Resources.Theme theme = this.mContext.getTheme();
        if (this.mIsMutate) {
            this.mTopLeftRound = this.mRes.getDrawable(R.drawable.seslw_top_left_round, theme).mutate();
            this.mTopRightRound = this.mRes.getDrawable(R.drawable.seslw_top_right_round, theme).mutate();
            this.mBottomLeftRound = this.mRes.getDrawable(R.drawable.seslw_bottom_left_round, theme).mutate();
            this.mBottomRightRound = this.mRes.getDrawable(R.drawable.seslw_bottom_right_round, theme).mutate();
            return;
        }
        this.mTopLeftRound = this.mRes.getDrawable(R.drawable.seslw_top_left_round, theme);
        this.mTopRightRound = this.mRes.getDrawable(R.drawable.seslw_top_right_round, theme);
        this.mBottomLeftRound = this.mRes.getDrawable(R.drawable.seslw_bottom_left_round, theme);
        this.mBottomRightRound = this.mRes.getDrawable(R.drawable.seslw_bottom_right_round, theme);
    }

    public void drawRoundedCorner(View view, Canvas canvas) {
        // getX/getY include translation, so the corners follow a view that is being moved
        // vertically. For example, top 100 with translationY 20.4 gives mY 120. Only translationY
        // is tested, so a view with only a horizontal translation uses its layout position.
        if (view.getTranslationY() != 0.0f) {
            this.mX = Math.round(view.getX());
            this.mY = Math.round(view.getY());
        } else {
            this.mX = view.getLeft();
            this.mY = view.getTop();
        }
        // The bounds are in parent coordinates, so the canvas must be the parent's canvas.
        this.mRoundedCornerBounds.set(this.mX, this.mY, view.getWidth() + this.mX, this.mY + view.getHeight());
        drawRoundedCornerInternal(canvas);
    }

    /**
     * Mode 0 draws nothing. With bounds (0,0,200,100) and radius 52, bottom-right is drawn in
     * (148,48,200,100) and top-left in (0,0,52,52).
     */
    public final void drawRoundedCornerInternal(Canvas canvas) {
        int startX = this.mRoundedCornerBounds.left;
        int endX = this.mRoundedCornerBounds.right;
        int startY = this.mRoundedCornerBounds.top;
        int endY = this.mRoundedCornerBounds.bottom;
        if ((this.mRoundedCornerMode & 1) != 0) {
            this.mTopLeftRound.setBounds(startX, startY, startX + this.mRoundRadius, startY + this.mRoundRadius);
            this.mTopLeftRound.draw(canvas);
        }
        if ((this.mRoundedCornerMode & 2) != 0) {
            this.mTopRightRound.setBounds(endX - this.mRoundRadius, startY, endX, startY + this.mRoundRadius);
            this.mTopRightRound.draw(canvas);
        }
        if ((this.mRoundedCornerMode & 4) != 0) {
            this.mBottomLeftRound.setBounds(startX, endY - this.mRoundRadius, startX + this.mRoundRadius, endY);
            this.mBottomLeftRound.draw(canvas);
        }
        if ((this.mRoundedCornerMode & 8) != 0) {
            this.mBottomRightRound.setBounds(endX - this.mRoundRadius, endY - this.mRoundRadius, endX, endY);
            this.mBottomRightRound.draw(canvas);
        }
    }
}
