/*
 * Wraps a ListView in a vertical LinearLayout and adds a header row that is shown or hidden only
 * by its top padding. Touches go to pull from both onInterceptTouchEvent and onTouchEvent. pull
 * moves the pulling and refreshing flags and calls setHeaderPull. onRefreshComplete is the only
 * way out of refreshing. LastItemScrollListener reads lastItemListener directly, which is why that
 * field is package-visible.
 */
package com.xy.aliguli.app.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView whose first row is a header for pull-to-refresh. The header has no height until the
 * list, showing its top, is pulled down; it then grows by half the finger's travel. Let go once
 * it is taller than its content (56 dp) and the refresh listener is called, with a spinner in the
 * header, until onRefreshComplete() closes it again. Because of the header, the adapter's item i
 * is the list's row i + 1.
 */
public class PullToRefreshListView extends LinearLayout {

	private final ListView listView;
	private final LinearLayout header;
	private final ProgressBar progressBar;
	private final LoadingLayoutProxy loadingLayoutProxy;
	/**
	 * 56 dp: both the height of the header's content and the pull at which a release refreshes.
	 */
	private final int headerHeight;
	/**
	 * A downward move must go further than this before a pull starts, so taps and small jitters
	 * still reach the list.
	 */
	private final int touchSlop;

	private OnRefreshListener refreshListener;
	OnLastItemVisibleListener lastItemListener;

	/**
	 * While this is true, no new pull can start and the header stays open at full height.
	 */
	private boolean refreshing;
	private boolean pulling;
	/**
	 * The y of the last ACTION_DOWN; every pull distance is measured from it, not from the
	 * previous move.
	 */
	private float downY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		headerHeight = (int) (56 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		int spinnerSize = (int) (24 * density);
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(GONE);
		content.addView(progressBar, new LayoutParams(spinnerSize, spinnerSize));
		TextView labelView = new TextView(context);
		labelView.setPadding((int) (8 * density), 0, 0, 0);
		content.addView(labelView);
		loadingLayoutProxy = new LoadingLayoutProxy(labelView);

		header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		// The content has a fixed height of headerHeight, so negative top padding on the header
		// slides it out of view.
		header.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// Starts closed: a padding of -headerHeight hides all of the content.
		setHeaderPull(0);

		listView = new ListView(context);
		// The header row is not selectable, so taps on it give no item click.
		listView.addHeaderView(header, null, false);
		listView.setHeaderDividersEnabled(false);
		listView.setOnScrollListener(new LastItemScrollListener(this));
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	/**
	 * Ends a refresh: the spinner stops and the header closes.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		// Works whether or not a refresh is running; called while idle, it just closes the header
		// again.
		progressBar.setVisibility(GONE);
		setHeaderPull(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns true only once a pull has started, which takes the rest of the gesture away from
		// the list; until then the list scrolls as usual.
		return pull(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pull(event);
		// Always claims the event, so the later moves of the gesture keep reaching pull.
		return true;
	}

	/**
	 * Follows a finger that pulls the list down from its top; returns true while it does.
	 */
	private boolean pull(MotionEvent event) {
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only when moving down from the top, past the slop, and not during a
			// refresh. Once started, it lasts for the whole gesture without checking the top
			// again.
			if (!pulling && !refreshing && y - downY > touchSlop && isListAtTop()) {
				pulling = true;
			}
			if (pulling) {
				// Half the finger's travel: 150 px down shows 75 px of header, and moving back
				// above downY clamps it to 0.
				setHeaderPull((int) Math.max(0, (y - downY) / 2));
			}
			break;
		case MotionEvent.ACTION_UP:
			// At density 2, headerHeight is 112 px, so the finger must travel at least 224 px.
			if (pulling && (y - downY) / 2 >= headerHeight) {
				pulling = false;
				refreshing = true;
				progressBar.setVisibility(VISIBLE);
				// The header is set to exactly its content height, dropping any extra pull, and
				// the listener is then called on this same touch event.
				setHeaderPull(headerHeight);
				if (refreshListener != null) {
					refreshListener.onRefresh(new RefreshEvent());
				}
			}
			// Not far enough: the header closes as on a cancel.
		case MotionEvent.ACTION_CANCEL:
			// After a refresh starts, pulling is already false, so the header stays open;
			// otherwise a short pull or a cancel closes it.
			if (pulling) {
				pulling = false;
				setHeaderPull(0);
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	private boolean isListAtTop() {
		// An empty list counts as being at the top, so it can still be pulled to refresh.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// The closed header row has no height, so a list scrolled to its top may show row 1 first.
		return listView.getFirstVisiblePosition() <= 1
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	/**
	 * Shows the bottom pull pixels of the header row (all of it from 56 dp on).
	 */
	private void setHeaderPull(int pull) {
		// At density 2: a pull of 0 gives padding -112 and hides the content, 112 gives 0, and 150
		// gives 38 px of empty space above the content.
		header.setPadding(0, pull - headerHeight, 0, 0);
	}
}
