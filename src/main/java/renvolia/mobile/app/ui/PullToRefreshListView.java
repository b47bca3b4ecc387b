/*
 * A header row is kept hidden by a negative top padding. onTouchEvent measures how far the finger
 * has moved down from where the list was at its top and moves _state from DONE through PULL and
 * RELEASE to REFRESHING. onRefreshComplete brings it back to DONE. The table set through
 * setOnRefreshListener is asked to refresh once per release past the threshold.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import renvolia.mobile.framework.composite.IDevTableView;

/**
 * A list that asks its table to refresh when it is pulled down from its top and released
 */
public class PullToRefreshListView extends ListView
{
	static final int DONE = 0;
	static final int PULL = 1;
	static final int RELEASE = 2;
	static final int REFRESHING = 3;

	LinearLayout _header;
	TextView _headerText;
	int _headerHeight;
	int _state = DONE;
	/**
	 * -1 means this gesture has not yet started a pull.
	 */
	float _downY = -1;
	IDevTableView _listener = null;

	public PullToRefreshListView(Context context)
	{
		super(context);

		int padding = (int)(15 * context.getResources().getDisplayMetrics().density);
		_headerText = new TextView(context);
		_headerText.setGravity(Gravity.CENTER);
		_headerText.setPadding(0, padding, 0, padding);

		_header = new LinearLayout(context);
		_header.setOrientation(LinearLayout.VERTICAL);
		_header.addView(_headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Measured unbounded before any layout to learn the header's natural height, which serves
		// as both the release threshold and the hiding offset.
		_header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		_headerHeight = _header.getMeasuredHeight();

		setState(DONE, 0);
		addHeaderView(_header, null, false);
	}

	public void setOnRefreshListener(IDevTableView listener)
	{
		_listener = listener;
	}

	public void onRefreshComplete()
	{
		setState(DONE, 0);
	}

	// the refresh row is not one of the list's headers: the table counts it itself
	@Override
	public int getHeaderViewsCount()
	{
		return super.getHeaderViewsCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A pull starts only from a press made with the list at its top, or from a later move
			// once the list reaches it.
			_downY = atTop() ? ev.getY() : -1;
			break;

		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves go straight to the list.
			if (_state == REFRESHING)
				break;
			if (_downY == -1 && atTop())
				_downY = ev.getY();
			if (_downY != -1)
			{
				// Half of the finger's movement is shown. Example with a 90 px header: a 120 px
				// drag gives 60, state PULL and top padding -30, so 60 px show; a 200 px drag
				// gives 100, which is at least 90, so RELEASE.
				int pulled = (int)((ev.getY() - _downY) / 2);
				if (pulled > 0)
				{
					setState(pulled >= _headerHeight ? RELEASE : PULL, pulled);
					return true;
				}
				if (_state != DONE)
					setState(DONE, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_downY = -1;
			if (_state == PULL || _state == RELEASE)
			{
				// Only an ACTION_UP in RELEASE refreshes; a cancel, or a release short of the
				// threshold, hides the row.
				boolean refresh = _state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP;
				// the pull is no tap on a row
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				if (refresh)
				{
					// A top padding of 0 shows the whole header during the refresh, until
					// onRefreshComplete.
					setState(REFRESHING, _headerHeight);
					if (_listener != null)
						_listener.refresh();
				}
				else
					setState(DONE, 0);
				return true;
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	// true when the first row of the list is fully shown
	boolean atTop()
	{
		// The first row must also sit at or below the top padding, not merely be the first visible
		// position.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	// shows the refresh row for the state, pulled pixels high
	void setState(int state, int pulled)
	{
		_state = state;
		switch (state)
		{
		case PULL:
			_headerText.setText("Pull down to refresh");
			break;
		case RELEASE:
			_headerText.setText("Release to refresh");
			break;
		case REFRESHING:
			_headerText.setText("Loading...");
			break;
		default:
			_headerText.setText("");
			break;
		}
		_headerText.setVisibility(state == DONE ? View.GONE : View.VISIBLE);
		// The top padding is pulled minus the header height. DONE sets it to 0 with the text gone,
		// so the header takes no space.
		_header.setPadding(0, state == DONE ? 0 : pulled - _headerHeight, 0, 0);
	}
}
