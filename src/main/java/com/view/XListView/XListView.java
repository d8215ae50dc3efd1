/*
 * Adds an inflated header and footer to a ListView and drives them from its own touch handling.
 * Downward drags at the top grow the header; releasing past its content height sets refreshing and
 * calls onRefresh, otherwise it collapses. An upward drag on the last row, or a footer click after
 * setPullLoadEnable(true), sets pullLoading and calls onLoadMore. Each state lasts until
 * stopRefresh or stopLoadMore.
 */
package com.view.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatia.user.R;

/**
 * ListView with pull-down refresh (header) and load-more (footer, clicked or pulled up at the end).
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pull distance is divided by this to give the header's growth. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener listener;
	/**
	 * -1 marks no touch under way; set on the first event and cleared on release.
	 */
	private float lastY = -1;

	private LinearLayout header;
	private View headerArrow, headerProgress;
	private TextView headerHint;
	/**
	 * headerHeight is the full height of the header content; headerVisible is the height shown
	 * now, from 0 up.
	 */
	private int headerHeight, headerVisible;
	private boolean refreshing;

	private View footerContent, footerProgress;
	private TextView footerHint;
	private boolean enablePullLoad, pullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// Read from the layout's fixed height; a wrap_content value here would be negative and
		// make every pull count as ready.
		headerHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// Height 0 hides the header until a pull grows it.
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setVisibility(GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Re-enabling clears any pending load so the footer can be clicked again.
			pullLoading = false;
			setFooterLoading(false);
			footerContent.setVisibility(VISIBLE);
			footerContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footerContent.setVisibility(GONE);
			footerContent.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterLoading(false);
		}
	}

	private void startLoadMore() {
		// Keeps a second onLoadMore from firing before stopLoadMore.
		if (pullLoading || !enablePullLoad) {
			return;
		}
		pullLoading = true;
		setFooterLoading(true);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		footerProgress.setVisibility(loading ? VISIBLE : INVISIBLE);
		footerHint.setText(loading ? "正在加载..." : "查看更多");
	}

	/** Sets the header's shown height and its hint: pull down, release, or refreshing. */
	private void setHeaderHeight(int height) {
		// Clamped at 0 so an upward drag can shrink the header but never below nothing.
		headerVisible = Math.max(0, height);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = headerVisible;
		header.setLayoutParams(lp);
		boolean ready = headerVisible > headerHeight;
		headerArrow.setVisibility(refreshing ? INVISIBLE : VISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerProgress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
		headerHint.setText(refreshing ? "正在加载..." : ready ? "松开刷新数据" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose DOWN never reached this view, so the first move has no jump.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (headerVisible > 0 || deltaY > 0)) {
				// A drag of 18 px adds 18 / 1.8 = 10 px of header; an upward drag while it is open
				// shrinks it instead.
				setHeaderHeight(headerVisible + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list pinned to its top row while the header changes height.
				setSelection(0);
			} else if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerVisible > 0) {
				// Past full height: the header settles back at its content height while
				// refreshing.
				if (headerVisible > headerHeight) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Always passes the event on so normal list scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}
}
