/*
 * Lays its children out in one horizontal row and keeps one of them centred. onLayout places the
 * children left to right from x 0 and re-centres the current child after every layout, so the
 * chosen index survives size changes. scrollToScreen clamps an index to the children and scrolls
 * until that child's centre meets the view's centre. Touch handling takes a gesture away from the
 * children only once it moves past the touch slop, and each swipe steps at most one child, in its
 * direction.
 */
package cn.solrelin.entertainment.tribalhero.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/***********************************************************************
 * TODO:横向排列、可居中滑动的布局
 ***********************************************************************
 * Children stand side by side at their own size, centred vertically. scrollToScreen centres one
 * child; while scrolling is on, a horizontal swipe centres the next or previous one.
 */
public class ScrollLayout extends ViewGroup {
	private int iCurScreen;
	private boolean bScrollAble = true;
	private float fDownX;
	private int iTouchSlop;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		iTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int iLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Centring example: a 100 px tall child in a 300 px tall row gets top 100.
			int iTop = (getHeight() - child.getMeasuredHeight()) / 2;
			child.layout(iLeft, iTop, iLeft + child.getMeasuredWidth(), iTop + child.getMeasuredHeight());
			iLeft += child.getMeasuredWidth();
		}
		scrollToScreen(iCurScreen);
	}

	public void scrollToScreen(int iScreen) {
		// Swipes past either end stay on the first or last child; with no children the index
		// becomes 0, from max(0, -1), and nothing scrolls.
		iCurScreen = Math.max(0, Math.min(iScreen, getChildCount() - 1));
		if (getChildCount() > 0) {
			View child = getChildAt(iCurScreen);
			// Example: a view 800 px wide and a child spanning 1000..1400 give scrollX 1200 - 400
			// = 800, which puts the child's centre at the view's centre.
			scrollTo((child.getLeft() + child.getRight()) / 2 - getWidth() / 2, 0);
		}
	}

	public void setScrollAble(boolean bAble) {
		bScrollAble = bAble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			fDownX = ev.getX();
		}
		// The DOWN point is also kept here because, when a child took the DOWN, onTouchEvent gets
		// only the later events and measures the swipe from this value.
		return bScrollAble && ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - fDownX) > iTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bScrollAble) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float fDx = event.getX() - fDownX;
			if (Math.abs(fDx) > iTouchSlop) {
				// A leftward swipe (negative dx) goes to the next child; a rightward one goes to
				// the previous.
				scrollToScreen(fDx < 0 ? iCurScreen + 1 : iCurScreen - 1);
			}
		}
		// Returning true on DOWN is what makes this view receive the MOVE and UP events of the
		// same gesture.
		return true;
	}
}
