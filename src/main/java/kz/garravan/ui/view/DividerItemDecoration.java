/*
 * Draws the theme's listDivider drawable after each child of a RecyclerView and reserves space for
 * it. getItemOffsets adds the drawable's intrinsic height below each item in vertical mode, or its
 * intrinsic width to the right in horizontal mode. onDraw then paints the drawable into that gap
 * through drawVertical or drawHorizontal, chosen by the stored orientation. The inset fields move
 * the painted bounds but do not change the reserved space.
 */
package kz.garravan.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Provides a customizable divider between RecyclerView list items.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single-attribute array, so the constructor reads the divider at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };


    private Drawable divider;
    private int orientation;
    /**
     * Pixel amounts added to the matching edge of every divider's bounds in both draw methods;
     * positive values move an edge right or down.
     */
    private int leftInset;
    private int rightInset;
    private int topInset;
    private int bottomInset;

    /**
     * Reads the divider from the context's theme and recycles the TypedArray before use.
     * Orientation goes through setOrientation, so an invalid value throws here too.
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }


    /**
     * Accepts only LinearLayoutManager.HORIZONTAL or VERTICAL; any other int throws
     * IllegalArgumentException.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL &&
                orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * Each divider spans the parent's width between its paddings and starts just below the child's
     * bottom margin. For example, a child with bottom 100, margin 4 and divider height 2 gets top
     * 104 and bottom 106.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left + leftInset, top + topInset, right + rightInset, bottom + bottomInset);
            divider.draw(c);
        }
    }

    public void setLeftInset(int leftInset) {
        this.leftInset = leftInset;
    }

    /**
     * Mirrors drawVertical: each divider spans the parent's height between its paddings and starts
     * just right of the child's right margin, one intrinsic width wide.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left + leftInset, top + topInset, right + rightInset, bottom + bottomInset);
            divider.draw(c);
        }
    }

    /**
     * The reserved bottom or right gap equals the drawable's intrinsic size, which is exactly the
     * area the draw methods paint before insets.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * Runs before the item views are drawn, so the dividers sit beneath the children.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

}
