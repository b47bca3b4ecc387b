/*
 * Detects when horizontal scrolling has stopped by checking the scroll offset once a second.
 * startScrollerTask records the offset and schedules scrollerTask. If the offset is unchanged,
 * scrollerTask reports it to the listener; otherwise it records the new offset and schedules
 * itself again.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

  private int initialPosition;

  /**
   * The delay between checks, in milliseconds: an offset of 300 at the start and 450 after 1000 ms
   * schedules another check, and 450 again at 2000 ms reports 450.
   */
  private int newCheck = 1000;
  public OnScrollStopListener onScrollStopped;
  private int initialScrollPosition=0;

  public CustomHorizontalScrollView(Context context) {
    super(context);
  }


  public int getInitialScrollPosition() {
    return initialScrollPosition;
  }

  public void setInitialScrollPosition(int initialScrollPosition) {
    this.initialScrollPosition = initialScrollPosition;
  }

  private Runnable scrollerTask = new Runnable() {

    public void run() {

      int newPosition = getScrollX();
      if(initialPosition - newPosition == 0){
//has stopped

        if(onScrollStopped!=null){


          onScrollStopped.onScrollStopped(newPosition);
        }
      }else{
        initialPosition = getScrollX();
        CustomHorizontalScrollView.this.postDelayed(scrollerTask, newCheck);
      }
    }
  };

  public interface OnScrollStopListener{
    void onScrollStopped(int position);
  }


  public void setOnScrollStopListener(OnScrollStopListener listener){
    onScrollStopped = listener;
  }


  public void startScrollerTask(){
    initialPosition = getScrollX();

    CustomHorizontalScrollView.this.postDelayed(scrollerTask, newCheck);
  }


}
