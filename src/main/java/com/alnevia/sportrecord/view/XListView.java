/*
 * Detects pull gestures on a plain ListView by comparing raw Y between ACTION_DOWN and ACTION_UP,
 * without moving the header or footer. A pull past pullDistance calls startRefresh or
 * startLoadMore, which set a busy flag, update the hints and call the listener; the flag stays set
 * until stopRefresh or stopLoadMore, so repeat gestures are ignored meanwhile.
 */
package com.alnevia.sportrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevia.sportrecord.R;

/**
 * A ListView with a pull-to-refresh header, which is item 0, and a load-more footer. Pulling the
 * list down at its top refreshes it; pulling it up at its end, or a click on the footer, loads more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView headerView;
	private final TextView footerView;
	private IXListViewListener listener;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	private boolean refreshing = false;
	private boolean loading = false;
	private String refreshTime = "";
	private float downY = -1;
	/**
	 * 50 dp in pixels, e.g. 100 px at density 2; a pull must exceed it to count.
	 */
	private final float pullDistance;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = 50 * context.getResources().getDisplayMetrics().density;
		headerView = createHint(context);
		footerView = createHint(context);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable, and added in the constructor, before any adapter is set.
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
		showHints();
	}

	private TextView createHint(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		return view;
	}

	private void showHints() {
		// Loading text while refreshing, else the normal hint, plus the last refresh time once
		// setRefreshTime has given a non-empty one.
		String header = getContext().getString(refreshing ? R.string.loading : R.string.xlistview_header_hint_normal);
		if (refreshTime.length() != 0) {
			header += "\n" + getContext().getString(R.string.xlistview_header_last_time) + refreshTime;
		}
		headerView.setText(header);
		headerView.setVisibility(enablePullRefresh ? VISIBLE : GONE);
		footerView.setText(loading ? R.string.loading : R.string.xlistview_footer_hint_normal);
	}

	/** Whether pulling up loads more, and whether pulling down refreshes */
	public void setPullLoadEnable(boolean loadEnable, boolean refreshEnable) {
		enablePullLoad = loadEnable;
		enablePullRefresh = refreshEnable;
		footerView.setVisibility(loadEnable ? VISIBLE : GONE);
		showHints();
	}

	/** Shows or hides the load-more footer, and lets it load or not */
	public void setFooterView(boolean visible, boolean enable) {
		footerView.setVisibility(visible ? VISIBLE : GONE);
		// Unlike setPullLoadEnable, does not call showHints and leaves pull refresh as it was.
		enablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		showHints();
	}

	public void stopRefresh() {
		refreshing = false;
		showHints();
	}

	public void stopLoadMore() {
		loading = false;
		showHints();
	}

	private void startRefresh() {
		// Nothing happens without a listener, with refresh disabled, or while a refresh is still
		// running.
		if (enablePullRefresh && !refreshing && listener != null) {
			refreshing = true;
			showHints();
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (enablePullLoad && !loading && listener != null) {
			loading = true;
			showHints();
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float deltaY = ev.getRawY() - downY;
			// downY is -1 when no ACTION_DOWN was seen, and such ups are ignored; pulling down
			// moves the finger to larger Y, so a positive delta over pullDistance with the header
			// row visible refreshes.
			if (downY >= 0 && deltaY > pullDistance && getFirstVisiblePosition() == 0) {
				startRefresh();
			} else if (downY >= 0 && -deltaY > pullDistance && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			downY = -1;
			break;
		default:
			break;
		}
		// Always passes the event on, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}
}
