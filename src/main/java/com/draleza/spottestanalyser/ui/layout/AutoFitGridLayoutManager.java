/*
 * Sizes each item of a RecyclerView grid so that all items fit inside its padded bounds without
 * scrolling. Every layout-params object from the three generate methods passes through
 * spanLayoutSize, as does every one checked on reuse. That method sets the width to the padded
 * width divided by the span count, and the height to the padded height divided by the number of
 * rows the item count needs. Scrolling is turned off in both directions.
 */
package com.draleza.spottestanalyser.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that sizes each item so the whole grid fills the available space without scrolling.
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {

    public AutoFitGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AutoFitGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AutoFitGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return spanLayoutSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return spanLayoutSize(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return spanLayoutSize(super.generateLayoutParams(lp));
    }

    private RecyclerView.LayoutParams spanLayoutSize(RecyclerView.LayoutParams layoutParams) {
        // The number of rows needed to hold every item, rounded up. For example, 13 items over 12
        // spans gives ceil(1.083) = 2 rows.
        int rowCount  = (int)Math.ceil(getItemCount()/(float) getSpanCount());

        // Both operands are ints, so the division truncates before rounding. For example, 1000 px
        // across 12 spans gives 83 px per item.
        layoutParams.width = Math.round(getHorizontalSpace()/getSpanCount());
        layoutParams.height = Math.round(getVerticalSpace()/rowCount);
        return layoutParams;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // A reused view is sized again, as the item or span count may have changed since.
        spanLayoutSize(lp);
        return super.checkLayoutParams(lp);
    }

    @Override
    public boolean canScrollVertically() {
        //prevent scrolling
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        //prevent scrolling
        return false;
    }

    /**
     * Padding is subtracted so that items share only the content area.
     */
    private int getHorizontalSpace() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }
}
