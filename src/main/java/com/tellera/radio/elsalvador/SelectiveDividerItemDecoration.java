package com.tellera.radio.elsalvador;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Decoration for a LinearLayoutManager list. It adds spacing at the list edges and draws a divider
 * before each item whose view holder opts in through Divisible.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int padding;
    private boolean firstItemPadded;
    private int orientation;
    private boolean dividerByDefault;
    private int edgeOffset;


    /**
     * Reads the theme's listDivider drawable. The orientation must be LinearLayoutManager.VERTICAL
     * or HORIZONTAL, otherwise an IllegalArgumentException is thrown. The edge offset and the
     * divider padding both start at material_padding.
     */
    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = typedArray.getDrawable(0);
        typedArray.recycle();

        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;

        // When true, the leading edge offset goes on position 1 instead of position 0 (see
        // getItemOffsets).
        firstItemPadded = true;

        padding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        edgeOffset = padding;
    }

    // Return boolean whether a divider should be drawn before this view (top or left side)
    private boolean shouldDrawDivider(View view, RecyclerView parent) {
        // retrieve view holder for the item at the specified position
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        // Holders that do not implement Divisible fall back to dividerByDefault, which starts
        // false.
        if (viewHolder instanceof Divisible) { // check if view holder implements Divisible interface
            return ((Divisible) viewHolder).isDividable(); // return callback response of implementation for information on whether a divider should be drawn
        } else {
            return dividerByDefault;
        }
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Example, vertical: padding 16, divider height 2, item at position 1, firstItemPadded
        // set, divider wanted. top = 16 edge + 16 padding = 32, so the rect top is 2 + 32 = 34.
        final int pos = parent.getChildLayoutPosition(view);
        int top = 0, bottom = 0;
        parent.getAdapter().getItemCount();

        // Only one of the leading or trailing edge offsets applies. A padded first item that is
        // also the last item gets only the leading one.
        if (pos == (firstItemPadded ? 1 : 0)) {
            top = edgeOffset;
        } else if (pos == parent.getAdapter().getItemCount() - 1) {
            bottom = edgeOffset;
        }

        // Position 0 never gets divider space or divider padding.
        if (pos > 0 && shouldDrawDivider(view, parent)) {
            top += padding;
            if (orientation == LinearLayoutManager.VERTICAL) {
                // draw divider to the top, start drawing below this divider
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);

                // offset and padding around divider to apply to view for divider to fit with spacing around
                outRect.set(0, divider.getIntrinsicHeight() + top, 0, bottom);
            } else {
                // draw divider to the left, start drawing to the right of this divider
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);

                // offset and padding around divider to apply to view for divider to fit with spacing around
                outRect.set(divider.getIntrinsicWidth() + top, 0, bottom, 0);
            }
            // Returns here so the no-divider offsets below do not overwrite the rect.
            return;
        }
        //  offset and padding around divider to apply if no divider is to be drawn
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, top, 0, bottom);
        } else {
            outRect.set(top, 0, bottom, 0);
        }
    }

    /**
     * Draws each divider into the gap that getItemOffsets reserved before the child. onDraw paints
     * beneath the item views.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            final int delta = divider.getIntrinsicHeight();
            for (int i = 1 /* only draw divider after first item */; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (shouldDrawDivider(child, parent)) {

                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // Adds the child's translation so dividers follow items while they animate.
                    // The +0.5f rounds non-negative values to the nearest pixel, e.g. 3.6 becomes
                    // 4.
                    final int offset = (int) (child.getTranslationY() + 0.5f);

                    // Subtracting the margin starts the divider at the outer edge of the reserved
                    // gap, so the divider fills the first delta pixels of it.
                    final int top = parent.getLayoutManager().getDecoratedTop(child) - params.topMargin + offset;
                    final int bottom = top + delta;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            final int delta = divider.getIntrinsicWidth();
            for (int i = 1 /* only draw divider after first item */; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (shouldDrawDivider(child, parent)) {


                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    final int offset = (int) (child.getTranslationX() + 0.5f);

                    final int start = parent.getLayoutManager().getDecoratedLeft(child) - params.leftMargin + offset;
                    final int end = start + delta;
                    divider.setBounds(start, top, end, bottom);
                    divider.draw(c);
                }
            }
        }
    }


    public static interface Divisible {
        public boolean isDividable();
    }


}
