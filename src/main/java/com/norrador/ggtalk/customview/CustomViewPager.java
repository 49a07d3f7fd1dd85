/*
 * A ViewPager whose swiping can be switched off and whose page scrolls can be given a fixed
 * length. setPagingEnabled controls both touch handling and touch interception.
 * changePagerScroller uses reflection to swap the pager's private scroller for one that runs every
 * scroll in VIEW_PAGER_MAX_DURATION milliseconds. Exceptions from the base touch handling are
 * caught, and the event is then reported as not consumed.
 */
package com.norrador.ggtalk.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager
{
	private static final String TAG = "CustomViewPager";
	public static final int VIEW_PAGER_MAX_DURATION = 100;
	private boolean enabled = true;

	public CustomViewPager(Context context)
	{
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void changePagerScroller()
	{
		try {
			// mScroller is a private ViewPager field. If it cannot be found or set, the error is
			// logged and the default scroller stays.
			final Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new ViewPagerScroller(getContext()));
		} catch (Exception e) {
			Log.e(TAG, "error of change scroller ", e);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// With paging off, touches are not consumed, so the pager cannot be dragged. An
		// IllegalArgumentException from the base handler is printed, and the event is also
		// reported as not handled.
		if (this.enabled) {
			try {
				return super.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		try {
			// This short-circuits: with paging off, the base interceptor is never called, and
			// child views keep the touch.
			return (this.enabled) && super.onInterceptTouchEvent(event);
		} catch (Exception ev) {
			return false;
		}
	}

	public void setPagingEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public class ViewPagerScroller extends Scroller
	{
		ViewPagerScroller(Context context)
		{
			super(context);
		}

		/**
		 * The requested duration is ignored. Both overloads use the fixed value, so a page change
		 * takes 100 ms whatever its distance.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int maxDuration)
		{
			super.startScroll(startX, startY, dx, dy, VIEW_PAGER_MAX_DURATION);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy)
		{
			super.startScroll(startX, startY, dx, dy, VIEW_PAGER_MAX_DURATION);
		}
	}
}
