/*
 * A ListView that lets a row be dragged from its handle. onInterceptTouchEvent claims a down press
 * that lands on a row's visible handle and records that row. onTouchEvent then follows the row
 * under the finger. On release it resets the drag and calls the DropListener with the start and
 * end positions. mDragFrom is the only flag for whether a drag is in progress.
 */
package com.melrolia.weather.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melrolia.weather.R;

/**
 * City list whose rows are dragged by their rearrange handle. A press on a row's handle starts a
 * drag, and releasing it over a row reports both list positions to the DropListener.
 */
public class TouchInterceptor extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	/**
	 * Set only by a down press on a handle, and reset on release or cancel.
	 */
	private int mDragFrom = INVALID_POSITION;
	/**
	 * The last valid row under the finger. It keeps its value while the finger is over space with
	 * no row, for example below the last row, so the drop lands on that row.
	 */
	private int mDragTo = INVALID_POSITION;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position, but getChildAt counts only visible
				// children, hence the subtraction. For example, position 7 with 5 as the first
				// visible position is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.rearrage_city_imageview);
				if (handle != null && handle.getVisibility() == VISIBLE) {
					Rect bounds = new Rect();
					handle.getDrawingRect(bounds);
					// The drawing rect is in the handle's own coordinates. The offset moves it
					// into this list's coordinates so it can be compared with the touch point.
					offsetDescendantRectToMyCoords(handle, bounds);
					if (bounds.contains(x, y)) {
						mDragFrom = position;
						mDragTo = position;
						// Returning true takes the gesture from the children, so the following
						// events arrive at onTouchEvent.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				mDragTo = position;
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				int from = mDragFrom;
				// Reset before the listener runs, so the next gesture starts with no drag whatever
				// the listener does.
				mDragFrom = INVALID_POSITION;
				mDropListener.drop(from, mDragTo);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag calls no listener.
			mDragFrom = INVALID_POSITION;
			break;
		}
		// During a drag every event is consumed, so the list neither scrolls nor sends clicks.
		return true;
	}
}
