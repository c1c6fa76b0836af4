/*
 * Draws the adapter's items as a vertical picker and turns finger drags into item changes. Touches
 * go through drag, which keeps a pixel offset and turns each half item of travel into moveBy
 * steps. moveBy clamps or wraps the target and hands it to setCurrentItem. setCurrentItem is the
 * one place that changes currentItem and tells the changing listeners. drag sets scrolling on the
 * first whole-pixel move, and endScrolling clears it, calling each scrolling listener once for
 * each. onDraw only reads currentItem, offset and label.
 */
package com.xy.aliguli.app.view.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A vertical picker. The current item is drawn in the middle between two lines, with two
 * neighbours above and two below; the label, if any, follows the current item. A finger drag
 * moves the items with it, and each item that reaches the middle becomes the current one. If the
 * finger is still moving faster than the system's minimum fling speed when it lets go (the last
 * move less than 100 ms before), the wheel moves on by as many items as that speed covers in
 * 0.25 s. A cyclic wheel wraps from its last item to its first; any other wheel stops at both ends.
 */
public class WheelView extends View {

	/**
	 * The rows the measured height holds: the current item plus two on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFCCCCCC;
	/**
	 * The fling distance is velocity times this: at 2000 px/s that is 500 px, about 7 items of 72
	 * px.
	 */
	private static final float FLING_SECONDS = 0.25f;
	/**
	 * A finger that rested for longer than this many milliseconds before lifting counts as
	 * stopped, so it gives no fling.
	 */
	private static final long FLING_MAX_PAUSE = 100;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	/**
	 * Listeners are called in the order they were added; a listener added twice is called twice.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * 36 dp; it sets the row spacing, the measured height, the gap before the label and the drag
	 * distance per item.
	 */
	private final int itemHeight;
	/**
	 * A release at this many pixels per second or slower gives no fling; only a faster one flings.
	 */
	private final int minFlingVelocity;

	/**
	 * How far below their places the items are drawn while a finger drags them, in pixels.
	 */
	private int offset;
	/**
	 * True from the first whole-pixel move of a drag until endScrolling, so the scrolling
	 * listeners hear each start and each finish only once.
	 */
	private boolean scrolling;
	/**
	 * Moves only by whole pixels, so small finger moves add up instead of being lost.
	 */
	private float lastY;
	private long lastTime;
	/**
	 * Finger speed over the last move, in pixels per second; positive is downwards.
	 */
	private float velocity;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		textPaint.setTextSize(18 * metrics.scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1f, metrics.density));
		itemHeight = (int) (36 * metrics.density);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/**
	 * Shows the adapter's items. A current item past the new end moves to the last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// Example: with current item 10 and a new adapter of 5 items the current item becomes 4,
		// and an empty adapter gives 0; no changing listener is told of this.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Makes index the current item: wrapped round on a cyclic wheel, else kept within the items.
	 * The changing listeners hear of a change. Does nothing before an adapter with items is set.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo keeps negative indexes in range: with 12 items, -1 gives 11 and 25
			// gives 1.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int oldValue = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, oldValue, index);
			}
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		// The width fits the widest item, so every item is fetched from the adapter and measured
		// on each measure pass.
		for (int i = 0; i < getItemsCount(); i++) {
			textWidth = Math.max(textWidth, textPaint.measureText(adapter.getItem(i)));
		}
		if (label != null && label.length() > 0) {
			// itemHeight / 4 is the gap between the item and the label, the same gap onDraw uses.
			textWidth += itemHeight / 4 + textPaint.measureText(label);
		}
		// Half an item height of margin on each side of the text.
		int width = (int) Math.ceil(textWidth) + itemHeight + getPaddingLeft() + getPaddingRight();
		// Example: density 2 makes items 72 px, so the wanted height is 360 px plus padding;
		// resolveSize may shrink either size to the parent's limit.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		float half = itemHeight / 2f;
		// The two lines are drawn even with no items, framing the middle row.
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Moves the baseline so the text is centred on y.
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
		// One more item at each end comes into view while dragging.
		int reach = VISIBLE_ITEMS / 2 + 1;
		// With VISIBLE_ITEMS at 5, i runs from -3 to 3; on a wheel that is not cyclic, rows before
		// the first item or after the last are skipped and left blank.
		for (int i = -reach; i <= reach; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(i == 0 ? CURRENT_COLOR : TEXT_COLOR);
			canvas.drawText(adapter.getItem(index), centerX, centerY + i * itemHeight + offset + baseline, textPaint);
		}
		if (label != null && label.length() > 0) {
			textPaint.setColor(CURRENT_COLOR);
			// The label's centre lies right of the centre by half the current item's width, plus
			// the gap, plus half the label's width, so the label starts just after the current
			// text and moves with offset.
			float x = centerX + textPaint.measureText(adapter.getItem(currentItem)) / 2 + itemHeight / 4
					+ textPaint.measureText(label) / 2;
			canvas.drawText(label, x, centerY + offset + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		long time = event.getEventTime();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A ScrollView around the wheel must not take the drag over.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastY = y;
			lastTime = time;
			// Velocity restarts at zero, so a tap without movement can never fling.
			velocity = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			drag(y, time);
			break;
		case MotionEvent.ACTION_UP:
			// A release with movement takes its speed from that last segment. A release with no
			// new pixel keeps the speed of the last move only if that move came at most 100 ms
			// before.
			if (!drag(y, time) && time - lastTime > FLING_MAX_PAUSE) {
				velocity = 0;
			}
			if (Math.abs(velocity) > minFlingVelocity) {
				// Upward speed is negative, so -velocity moves forward: -2000 px/s with 72 px
				// items gives round(6.94) = 7 items on; moveBy stops at the ends unless the wheel
				// is cyclic.
				moveBy(Math.round(-velocity * FLING_SECONDS / itemHeight));
			}
			// Also clears any partial offset left by the drag or the fling.
			endScrolling();
			break;
		case MotionEvent.ACTION_CANCEL:
			endScrolling();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Moves the items with the finger to y; returns false if it has not moved a whole pixel.
	 */
	private boolean drag(float y, long time) {
		int dy = (int) (y - lastY);
		if (dy == 0) {
			return false;
		}
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
		// The speed comes from this move alone: 12 px in 16 ms gives 750 px/s; equal event times
		// give 0 instead of a division by zero.
		velocity = time > lastTime ? dy * 1000f / (time - lastTime) : 0;
		lastY += dy;
		lastTime = time;
		int count = getItemsCount();
		// With no items, the drag still starts scrolling and tracks the speed, but nothing moves.
		if (count == 0) {
			return true;
		}
		offset += dy;
		// Dragging up by half an item height or more brings the next item to the middle.
		int steps = Math.round(-offset / (float) itemHeight);
		// Each step taken moves offset one item height back toward zero: with 72 px items, an
		// offset of -40 rounds to 1 step, the item moves on and offset becomes 32, so the text
		// stays under the finger.
		offset += moveBy(steps) * itemHeight;
		// On a wheel that is not cyclic, at the first or last item moveBy can step no further, so
		// a drag past the end holds offset at 0 instead of pulling the items away.
		if (!cyclic && (currentItem == 0 && offset > 0 || currentItem == count - 1 && offset < 0)) {
			offset = 0;
		}
		invalidate();
		return true;
	}

	/**
	 * Moves the current item on by steps (back if negative), stopping at the ends of a wheel that
	 * is not cyclic; returns the steps taken.
	 */
	private int moveBy(int steps) {
		int target = currentItem + steps;
		if (!cyclic) {
			// With no items the upper bound is -1, which the max lifts to 0.
			target = Math.max(0, Math.min(target, getItemsCount() - 1));
		}
		// taken comes from the clamped target before setCurrentItem wraps it, so on a cyclic wheel
		// it equals steps even when the index wraps round.
		int taken = target - currentItem;
		setCurrentItem(target);
		return taken;
	}

	/**
	 * Settles on the current item and tells the scrolling listeners the drag is over.
	 */
	private void endScrolling() {
		// offset is dropped at once, not animated, so the wheel jumps to rest on the current item.
		offset = 0;
		velocity = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
