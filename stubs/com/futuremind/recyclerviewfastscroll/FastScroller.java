/*
 * Stand-in for the fast-scroll library's FastScroller, which is not served: a strip beside the
 * list with a handle; dragging along the strip moves the handle and scrolls the list to the same
 * proportion.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FastScroller extends FrameLayout {

    private final View mHandle;
    private RecyclerView mRecyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandle = new View(context);
        mHandle.setBackgroundColor(Color.GRAY);
        addView(mHandle, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) {
            return false;
        }
        float proportion = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        mHandle.setY(proportion * (getHeight() - mHandle.getHeight()));
        int count = mRecyclerView.getAdapter().getItemCount();
        mRecyclerView.scrollToPosition(Math.min(count - 1, (int) (proportion * count)));
        return true;
    }
}
