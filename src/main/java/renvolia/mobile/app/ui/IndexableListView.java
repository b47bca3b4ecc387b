/*
 * Draws the index on top of the list after the list itself, takes touches that land on the bar
 * away from the rows, and turns the height of a touch into a section number for the adapter's
 * SectionIndexer. The bar appears only when fast scroll is enabled and the adapter supplies at
 * least one section. Sections are read once, in setAdapter.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list with an index bar on its right edge (A-Z or hours): a touch on the bar jumps to that section
 */
public class IndexableListView extends ListView
{
	boolean _indexEnabled = false;
	SectionIndexer _indexer = null;
	Object[] _sections = null;
	boolean _indexTouched = false;
	Paint _barPaint = new Paint();
	Paint _textPaint = new Paint();

	public IndexableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	// shows the index bar instead of the usual fast-scroll thumb
	@Override
	public void setFastScrollEnabled(boolean enabled)
	{
		// The super method is not called, so the list's own fast-scroll thumb never appears.
		_indexEnabled = enabled;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		if (adapter instanceof SectionIndexer)
		{
			_indexer = (SectionIndexer)adapter;
			// Read once: an adapter whose sections change later must be set again.
			_sections = _indexer.getSections();
		}
		else
		{
			_indexer = null;
			_sections = null;
		}
	}

	boolean hasIndex()
	{
		return _indexEnabled && _sections != null && _sections.length > 0;
	}

	// the bar: a narrow strip along the right edge
	RectF getIndexBar()
	{
		float density = getResources().getDisplayMetrics().density;
		float margin = 4 * density;
		float width = 20 * density;
		// Example at density 2 on a 720 px wide view: margin 8 and width 40, so the bar spans x
		// 672 to 712, with 8 px left at the top and bottom.
		return new RectF(getWidth() - margin - width, margin, getWidth() - margin, getHeight() - margin);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		if (!hasIndex())
			return;

		RectF bar = getIndexBar();
		float density = getResources().getDisplayMetrics().density;

		_barPaint.setAntiAlias(true);
		_barPaint.setColor(Color.BLACK);
		// Darker while a finger is on the bar.
		_barPaint.setAlpha(_indexTouched ? 128 : 64);
		canvas.drawRoundRect(bar, 5 * density, 5 * density, _barPaint);

		float cell = bar.height() / _sections.length;
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.WHITE);
		_textPaint.setTextAlign(Paint.Align.CENTER);
		// Text is at most 12sp and at most 80% of a section's height, so a long index shrinks it.
		_textPaint.setTextSize(Math.min(12 * getResources().getDisplayMetrics().scaledDensity, cell * 0.8f));

		for (int i = 0; i < _sections.length; i++)
		{
			// ascent is negative, so adding half of (cell - ascent - descent) to a cell's top
			// centres the text's height within that cell.
			float y = bar.top + cell * i + (cell - _textPaint.ascent() - _textPaint.descent()) / 2;
			canvas.drawText(_sections[i].toString(), bar.centerX(), y, _textPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Touches on the bar are intercepted, so child rows never see them.
		if (hasIndex() && getIndexBar().contains(ev.getX(), ev.getY()))
			return true;

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (hasIndex())
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if (getIndexBar().contains(ev.getX(), ev.getY()))
				{
					_indexTouched = true;
					showSectionAt(ev.getY());
					return true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (_indexTouched)
				{
					// Once started on the bar, moves keep jumping even outside it until the finger
					// lifts.
					showSectionAt(ev.getY());
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (_indexTouched)
				{
					_indexTouched = false;
					invalidate();
					return true;
				}
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	// jumps to the section drawn at height y of the bar
	void showSectionAt(float y)
	{
		RectF bar = getIndexBar();
		// Example: bar top 8, height 1000 and 25 sections give cells of 40 px; y 130 gives 122/40,
		// truncated to section 3. A finger above or below the bar is clamped to the first or last
		// section.
		int section = (int)((y - bar.top) / (bar.height() / _sections.length));
		if (section < 0)
			section = 0;
		else if (section >= _sections.length)
			section = _sections.length - 1;

		setSelection(_indexer.getPositionForSection(section));
		invalidate();
	}
}
