/*
 * Builds a three-event drag in a list's own coordinates: down at the center of one view, a move to
 * the center of another, and up there. Each event is dispatched straight to the list and recycled
 * right after.
 */
package com.melrolia.weather;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** A finger pressed on one view in a list, moved to another and lifted there. */
final class Touch {
    static void drag(ViewGroup list, View from, View to) {
        Rect start = bounds(list, from);
        Rect end = bounds(list, to);
        touch(list, MotionEvent.ACTION_DOWN, start);
        touch(list, MotionEvent.ACTION_MOVE, end);
        touch(list, MotionEvent.ACTION_UP, end);
    }

    private static Rect bounds(ViewGroup list, View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        // Moves the rectangle from the child's coordinates into the list's, which are the
        // coordinates the list's dispatchTouchEvent reads.
        list.offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    private static void touch(ViewGroup list, int action, Rect at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, at.centerX(), at.centerY(), 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
