/*
 * On each timer tick, scans the container's layout cells and posts an AdRunnable to the main
 * handler for every composite of type 18, so that work runs on the UI thread.
 */
package renvolia.mobile.app;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.LayoutCell;

import java.util.TimerTask;
import java.util.Vector;

class MyTimerTask extends TimerTask {
	
	ADDContainer _container;
	
	public MyTimerTask(ADDContainer container){
		this._container = container;
	}
	
	public void run() {
	  	Vector cells = _container.getLayout().getLayoutCells();
		for(int i = 0; i < cells.size(); i++){
			// Each cell has its own try, so one bad cell does not stop the scan of the rest.
			try{
				LayoutCell cell = (LayoutCell)cells.elementAt(i);
				Composite comp = cell.getComposite();
				int type = comp.getCompositeType();
				// refresh advertisement composites on the main thread
				if(type == 18){
					AdRunnable ar = new AdRunnable(comp);
					ADDApp.getMainHandler().post(ar);
				}
			}catch(Exception e){
				e.printStackTrace();
				RenvoliaException.InnerException(e);
			}
		}
	}
}
