/*
 * Lays out a five-row vertical RecyclerView with SelectiveDividerItemDecoration and checks, row by
 * row, the space the decoration reserves and where it draws its last divider. Rows 1 to 3 use
 * Holder, which implements the decoration's Divisible interface, while rows 0 and 4 use a plain
 * holder. The expected offsets therefore cover a non-Divisible row at each end, a Divisible row
 * that declines and two that accept.
 */
package com.tellera.radio.elsalvador;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SelectiveDividerItemDecorationTest {

    /** Rows 1 and 3 opt in to a divider; row 2 opts out; the others use a plain holder. */
    static class Holder extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.Divisible {
        Holder(View view) {
            super(view);
        }

        @Override
        public boolean isDividable() {
            // Uses the adapter position, so the answer depends on where the holder is bound; only
            // position 2 declines.
            return getAdapterPosition() != 2;
        }
    }

    @Test
    public void offsetsEdgesAndDividersOfAVerticalList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 10));
                // View type 1 selects Holder; getItemViewType below gives that type to positions 1
                // to 3.
                return type == 1 ? new Holder(row) : new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public int getItemViewType(int position) {
                return position >= 1 && position <= 3 ? 1 : 0;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        SelectiveDividerItemDecoration decoration =
                new SelectiveDividerItemDecoration(activity, null, LinearLayoutManager.VERTICAL);
        list.addItemDecoration(decoration);
        activity.setContentView(list, new ViewGroup.LayoutParams(100, 1000));
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Each row is 10 high, and 1000 pixels leaves room for all five plus their offsets, so
        // each row gets a child view.
        list.layout(0, 0, 100, 1000);
        // Five children means child i is the row at adapter position i, which the offset loop
        // depends on.
        assertEquals(5, list.getChildCount());

        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        TypedArray attrs = activity.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // The divider thickness is the theme drawable's intrinsic height; every expected offset is
        // a sum of it and the padding.
        int divider = attrs.getDrawable(0).getIntrinsicHeight();
        attrs.recycle();

        int[][] expected = {
                {0, 0},                             // first row: no edge (the padded row is 1), no divider
                {divider + padding + padding, 0},   // padded row with a divider
                {0, 0},                             // Divisible, but returns false
                {divider + padding, 0},             // divider only
                {0, padding},                       // plain holder: no divider; last row gets the edge
        };
        for (int i = 0; i < 5; i++) {
            Rect rect = new Rect();
            // getItemOffsets fills the rect; only top and bottom are checked, since the list is
            // vertical.
            decoration.getItemOffsets(rect, list.getChildAt(i), list, new RecyclerView.State());
            assertEquals("top of row " + i, expected[i][0], rect.top);
            assertEquals("bottom of row " + i, expected[i][1], rect.bottom);
        }

        // Row 3, the last drawn, gets its divider at the top of the gap reserved above it; the
        // rows are 10 high.
        decoration.onDraw(new Canvas(), list, new RecyclerView.State());
        // The decoration's private divider drawable keeps the bounds it was last drawn at, read
        // here through reflection.
        Rect drawn = ReflectionHelpers.<Drawable>getField(decoration, "divider").getBounds();
        // Row 0 takes 0 to 10, row 1 adds its gap and its own 10, and row 2 adds 10 more; with a
        // divider of 2 and padding of 16 the divider would start at 10 + 44 + 10 = 64.
        assertEquals(10 + (divider + padding + padding + 10) + 10, drawn.top);
        assertEquals(drawn.top + divider, drawn.bottom);
    }
}
