/*
 * Immutable holder of four pixel paddings, set once in the constructor and read back through
 * getters; no value is checked, so negative or zero paddings pass through unchanged.
 */
package com.rentalio.flexmls.common;

/**
 * Padding in pixels to apply to a view, in View.setPadding order.
 */
public class ViewPadding {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public ViewPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
