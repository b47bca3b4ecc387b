/*
 * LinearLayout that draws a filled circle, in a settable colour, behind its first child. When that
 * child is a TextView, onMeasure sizes the view to the circle that encloses the text. onDraw works
 * out the circle's centre and radius on the first draw, caches them in _pos, _posx and rad, and
 * reuses them on later draws. setPos overrides the cached vertical centre; setting it to -1 forces
 * the values to be worked out again.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;

/**
 * Linear layout that paints a filled circle behind its first child
 */
public class ADDCircularView extends LinearLayout{
	/**
	 * Cached centre y; -1 means not yet computed.
	 */
	int _pos = -1;
	/**
	 * Cached centre x; -1 means use the horizontal middle of the view.
	 */
	int _posx = -1;
	int rad = 0;

	int [] location = new int[2];
    private int paintColor = ADDConstants.COLOR.GRID_MENU_BG;
    RelativeLayout.LayoutParams params = null;
	Paint  mPaint = new Paint();
	public ADDCircularView(Context context) {
		super(context);
	}
	public ADDCircularView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF00FF00);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		View child = getChildAt(0);
		if(child != null && child instanceof TextView)
		{
			// size the view to the circle enclosing the text
			child.measure(widthMeasureSpec, heightMeasureSpec);
			int wd = child.getMeasuredWidth();
			int ht = child.getMeasuredHeight();
			// Radius is half the text box's diagonal: a 60x80 child gives sqrt(40^2+30^2) = 50, so
			// a 100x100 circle. This local value is separate from the rad field that onDraw sets.
			int rad = (int)Math.sqrt(Math.pow(ht/2, 2) + Math.pow(wd/2, 2));
			setMeasuredDimension(rad * 2, rad * 2);
			// Remeasures the layout as an exact square of the diameter plus 2, with centred
			// gravity. The final measured size therefore comes from super.onMeasure, not from the
			// setMeasuredDimension call above.
			int ms_wd = MeasureSpec.makeMeasureSpec((int)(rad * 2 + 2), MeasureSpec.EXACTLY);
			int ms_ht = MeasureSpec.makeMeasureSpec((int)(rad * 2 + 2), MeasureSpec.EXACTLY);
			setGravity(Gravity.CENTER);
			super.onMeasure(ms_wd, ms_ht);	
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (_pos == -1)
		{
			View child = null;
			_pos = 0;
			if((child = getChildAt(0)) != null)
			{
				_pos += child.getTop();
				// The starting radius is half the child's measured height. The ViewGroup branch
				// adds 5 pixels of margin and moves the centre down by that half height.
				rad = (int)(child.getMeasuredHeight()*.5);

				if(child instanceof ViewGroup)
				{
					ViewGroup vg = (ViewGroup)child;
					vg.getChildAt(0);
					_pos += rad;
					rad = rad + 5;
				}
				else if(child instanceof TextView)
				{
					int childwd = child.getMeasuredWidth();
					int childHt = child.getMeasuredHeight();
					int radY = childHt/2;
					int radX = childwd/2;
					rad = (int)Math.sqrt(Math.pow(radY, 2) + Math.pow(radX, 2));
					
					// For text, the circle is centred vertically and placed so its right edge
					// meets the view's right edge.
					_pos = getMeasuredHeight()/2;
					_posx = getMeasuredWidth() - rad;
				}
				else
				{
					_pos += child.getTop();
					_pos += rad;
					rad = rad + 5;
				}
			}
		}
		
		mPaint.reset();
		mPaint.setAlpha(255);
		mPaint.setStrokeWidth(1);
		mPaint.setAntiAlias(true);
        mPaint.setColor(getPaintColor());
		canvas.drawCircle( (_posx == -1) ? (this.getWidth()/2): _posx, _pos, rad, mPaint);
		mPaint.setAntiAlias(false);
	}
	
	void setPos(int position) {
		_pos = position;
	}
	int getPos(){
		return _pos;
	}
	public int getPaintColor() {
		return paintColor;
	}
	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}
}
