// Stands in for com.google.ase.widget.NumberPicker of the Android Scripting Environment (ASE): a number
// picker with a "-" and a "+" around the number. Here the number field is the picker itself (an EditText,
// the way the form writes and reads ranged numbers: setText / getText), with "-" drawn at its left and
// "+" at its right; touching them steps the value by one, and a typed value is kept within the range.
package com.google.ase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

public class NumberPicker extends EditText
{
	private int mStart;
	private int mEnd = Integer.MAX_VALUE;

	public NumberPicker(Context context)
	{
		super(context);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		setMinEms(3);
		setCompoundDrawables(new Sign("-"), null, new Sign("+"), null);
		setFilters(new InputFilter[] { new RangeFilter() });
	}

	public void setRange(int start, int end)
	{
		mStart = start;
		mEnd = end;
		setInputType(InputType.TYPE_CLASS_NUMBER | (start < 0 ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
		setText(Integer.toString(start));
	}

	private void step(int by)
	{
		String text = getText().toString();
		int value = mStart;
		if (text.length() > 0 && !text.equals("-"))
		{
			value = Math.max(mStart, Math.min(mEnd, Integer.parseInt(text) + by));
		}
		setText(Integer.toString(value));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int by = 0;
		if (event.getX() < getCompoundPaddingLeft())
		{
			by = -1;
		}
		else if (event.getX() >= getWidth() - getCompoundPaddingRight())
		{
			by = 1;
		}
		if (by == 0)
		{
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			step(by);
		}
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// a number typed below the start (it could still have grown into the range) is raised to it on leaving
		String text = getText().toString();
		if (!focused && text.length() > 0 && !text.equals("-") && Integer.parseInt(text) < mStart)
		{
			setText(Integer.toString(mStart));
		}
	}

	// refuses a change that leaves a number no further typing can bring back into the range
	private class RangeFilter implements InputFilter
	{
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length());
			if (result.length() == 0 || (result.equals("-") && mStart < 0))
			{
				return null;
			}
			try
			{
				long value = Long.parseLong(result);
				return (value >= 0 ? value <= mEnd : value >= mStart) ? null : "";
			}
			catch (NumberFormatException e)
			{
				return "";
			}
		}
	}

	// the "-" or "+" drawn beside the number
	private class Sign extends Drawable
	{
		private final String mSign;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Sign(String sign)
		{
			mSign = sign;
			mPaint.setTextSize(getTextSize() * 1.5f);
			mPaint.setTextAlign(Paint.Align.CENTER);
			int size = (int) (getTextSize() * 2);
			setBounds(0, 0, size, size);
		}

		@Override
		public void draw(Canvas canvas)
		{
			Rect bounds = getBounds();
			mPaint.setColor(getCurrentTextColor());
			canvas.drawText(mSign, bounds.exactCenterX(), bounds.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}

		@Override
		public void setAlpha(int alpha)
		{
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter)
		{
			mPaint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity()
		{
			return PixelFormat.TRANSLUCENT;
		}
	}
}
