/*
 * Pages its children horizontally. Each child is measured to the pager's width divided by
 * itemDivider and placed after the previous one, and the visible page is set by the scroll offset,
 * currentScreen times the page width. A drag moves the offset directly; on release,
 * setCurrentScreen snaps to a neighbouring page through a Scroller that computeScroll advances
 * each frame. currentScreen is shared by layout, snapping and the indicator dots that
 * updateSeparador repaints.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Lays its children side by side, one page each (width / itemDivider), and shows one page at a
 * time. A horizontal drag snaps to the next or previous page. The optional page indicator holds
 * one dot per page, the current one lit.
 */
public class HorizontalPager extends ViewGroup {
	private final Scroller scroller;
	private final int touchSlop;
	private int currentScreen;
	/**
	 * With a value of 2, each page is half the pager's width, so two pages show at once.
	 */
	private float itemDivider = 1f;
	private boolean touchable = true;
	private LinearLayout separador;
	private float downX;
	/**
	 * The scroll offset at touch-down; each move is applied relative to it.
	 */
	private int downScroll;
	private boolean dragging;

	public HorizontalPager(Context context) {
		this(context, null);
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int pageWidth() {
		return (int) (getWidth() / itemDivider);
	}

	public void setItemDivider(float divider) {
		itemDivider = divider;
		requestLayout();
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/** The index is clamped to the pages there are (0 when there is none). */
	public void setCurrentScreen(int index, boolean animate) {
		// With no children, the min gives -1 and the max lifts it to 0. With 3 pages, an index of
		// 7 becomes 2.
		currentScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		int dx = currentScreen * pageWidth() - getScrollX();
		// Stops any running snap so that the new scroll starts from the current offset.
		scroller.forceFinished(true);
		if (animate) {
			scroller.startScroll(getScrollX(), 0, dx, 0, 400);
			postInvalidateOnAnimation();
		} else
			scrollTo(currentScreen * pageWidth(), 0);
		updateSeparador();
	}

	/** Fills the indicator with one dot per page. */
	public void setSeparadorView(LinearLayout pageIndicator) {
		separador = pageIndicator;
		separador.removeAllViews();
		// 8 dp in pixels. The dot count is taken now, so the pages must already be added.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			separador.addView(new View(getContext()), lp);
		}
		updateSeparador();
	}

	private void updateSeparador() {
		if (separador == null) return;
		for (int i = 0; i < separador.getChildCount(); i++)
			separador.getChildAt(i).setBackgroundColor(i == currentScreen ? Color.WHITE : Color.GRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = (int) (getMeasuredWidth() / itemDivider);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = pageWidth();
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		// Realigns to the current page only when the bounds changed and no snap is running, so an
		// animation in progress is not cut short.
		if (changed && scroller.isFinished())
			scrollTo(currentScreen * w, 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!touchable) return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downScroll = getScrollX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop)
			dragging = true;
		// Intercepts only after a move passes the touch slop, so taps still reach the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchable) return false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downScroll = getScrollX();
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollTo(downScroll + (int) (downX - ev.getX()), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float dx = downX - ev.getX();
				// A drag of a quarter page or more turns the page that way.
				int step = Math.abs(dx) >= pageWidth() / 4f ? (int) Math.signum(dx) : 0;
				setCurrentScreen(currentScreen + step, true);
				dragging = false;
				return true;
		}
		return false;
	}
}
