package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOLayoutPubSub;

import java.util.Hashtable;
import java.util.Vector;

public class PubSubManager {
    	
	/**
	 * A row matches only when both event and publisher are equal. A null or empty EventData on the
	 * row matches any event_data. Otherwise the two must be equal ignoring case, and a null
	 * event_data never matches. Publisher must parse as an int or this throws.
	 */
	public static boolean EvalPubSubRow(int event, int publisher, String event_data, DAOLayoutPubSub row)
	{ 
		return (row.EventId==event) && publisher == Integer.parseInt(row.Publisher) && (row.EventData == null || row.EventData.length()<=0 || (event_data != null && row.EventData.toLowerCase().compareTo(event_data.toLowerCase())==0)); 
	}
	
	/**
	 * Lookup order: a matching loadContext entry wins. Then contextSrc -1 reads global data. Any
	 * other contextSrc reads that cell's composite. Falls back to "".
	 */
	public static Object GetValue(Layout layout, Vector loadContext, int contextSrc, int propertyId)
	{ 
		Object value = "";

		//first search loadContext object.
		// see if value is in loadContext.  This overrides values in data and composite
		if(loadContext != null)
		{
			for(int jj = 0; jj < loadContext.size(); jj++)
			{
				LayoutContext contextRow = (LayoutContext)loadContext.elementAt(jj);
				if(contextRow._contextPropId == propertyId)
				{
					return contextRow._value;
					
				}
			}
		}
		// With contextSrc -1, a negative propertyId skips the global lookup and yields "".
		if(contextSrc == -1 && propertyId >= 0)
		{
			//Caution: returning date object.
			if(propertyId == 1005724)
				return StoreMgr.getGlobalConfig(layout.getEventId()).GetApptDates();
			else if(propertyId == 3104)
				return Application.getUserId(layout.getEventId());
			else
				value = Application.getTheLM().getData(propertyId);
		}
		else if(contextSrc != -1)
		{
			LayoutCell layoutCell = layout.getLayoutCell(contextSrc);

			//ensure that if this is updated thru pub/sub, it is enabled and visible.
			if(layoutCell!=null && layoutCell._daoLSCell.Visible==1 && layout._conditionEvaluations[contextSrc])
			{
				Composite composite = layoutCell.getComposite();

				// This property returns the composite's condition values instead of a stored
				// value.
				if (propertyId == 2106)
					value = composite.getConditionValues(true);
				else
					value = (Object) composite.getValue(Integer.toString(propertyId));
			}
		}
		return value;
	}

	/**
	 * Groups matching rows by subscriber and transform event. The first matching row in table
	 * order owns the container. Each later match only appends its context.
	 */
	public static Vector FilterRows(Layout layout, int event, int publisher, Vector loadContext, String contextProp, String event_data,String publisher_item)
	{
		Vector rowArray_ = new Vector();

		if(layout.getDAOLayout().PubSub!=null)
		{ 
			Hashtable contextHastable = new Hashtable();

			for(int ii = 0; ii < layout.getDAOLayout().PubSub.length; ii++)
			{ 
				DAOLayoutPubSub row = layout.getDAOLayout().PubSub[ii]; 

				//PubSub matching.. i.e. if TestMe fired on pub, then update lay x , prop y)
				//or if closing, then call loadlayout(xx,context) on layout xx
				if (PubSubManager.EvalPubSubRow(event, publisher, event_data, row))
				{
					RowContainer rowContainer;

					//see if entry is already in our hashtable, using subscriber and transform event id as key, if not, make one and add it.
					String key = row.Subscriber + "#" + row.TransformEventId;

					if(!contextHastable.containsKey(key))
					{
						rowContainer = new RowContainer(row,ii);
						rowArray_.addElement(rowContainer);
						contextHastable.put(key,rowContainer);	
					}
					else
						rowContainer = (RowContainer)contextHastable.get(key);
						
					//fill it full of context data
					// we're looping thru table from top to bottom, just query them for context values from localContext,
					// dao, or others as needed.
						
					Object value = PubSubManager.GetValue(layout, loadContext, row.ContextSource, row.ContextProperty);
						 
					//If this is also a conditionEvent (just test eventid), and theres a transform then store the value
					// against the transform property (which logically will be associated with the transform eventid, on read/decode)
					int sendingValueForPropertyId = row.ContextProperty;
					// Zero means no transform, so the value keeps its context property id.
					if(row.TransformPropertyId != 0)
					{
						sendingValueForPropertyId = row.TransformPropertyId;
					}
					// Subscriber must be numeric here, including "-1".
					LayoutContext rowContext = new LayoutContext(row.ContextSource, sendingValueForPropertyId, value,row.TransformPropertyId, row.ContextData, Integer.parseInt(row.Subscriber));
					rowContainer.addContext(rowContext);
				}
			}
		}
		return rowArray_;
	}
		
	//  if we have context data, just do a Load or Invoke
	public static void Notify(Layout layout, int event, int publisher, Vector loadContext, String contextProp, String event_data, String publisher_item)
	{ 
		Vector rowArray_ = PubSubManager.FilterRows(layout, event, publisher, loadContext, contextProp, event_data,publisher_item);

		if(rowArray_==null || rowArray_.size()==0)return;

		for(int ii = 0; ii < rowArray_.size(); ii++)
		{ 
			RowContainer rowContainer = (RowContainer)rowArray_.elementAt(ii);
			DAOLayoutPubSub row = rowContainer._row;
			int targetLSCellId = Integer.parseInt(row.Subscriber);
			
			// A ContextData that parses to a positive int names a layout to load. Anything else,
			// including a parse failure, takes the invoke path below.
			int saveAs = -1;
			if (row.ContextData != null){
				try {
					saveAs = Integer.parseInt(row.ContextData);
				}
				catch (Exception e) {
					renvolia.mobile.framework.RenvoliaException.InnerException(e);
				}
			}
			//call actual load/invoke
			int saveAsPropertyId = row.TransformEventId;
			Vector contextArray = rowContainer._contextArray;
			
			if (saveAs > 0){
				try {
					Application.getTheLM().Load(saveAs, contextArray, layout.getEventId());
				} catch (renvolia.mobile.framework.RenvoliaException e) {
					renvolia.mobile.framework.RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
			}
			else{
				
				if (row.Subscriber.compareTo("-1")!=0)
				{
					// Cells are matched by Ordinal, not by list position. Only the first match is
					// used, and the loop stops there even if that cell is skipped.
					for (int jj = 0; jj < layout.getLayoutCells().size(); jj++)
					{
						LayoutCell layoutCell = (LayoutCell)layout.getLayoutCell(jj);
						if (layoutCell._daoLSCell.Ordinal == targetLSCellId)
						{
							//ensure that if this is updated thru pub/sub, it is enabled and visible.
							if (layoutCell != null && layoutCell._daoLSCell.Visible == 1 && layout._conditionEvaluations[jj])
								layoutCell.getComposite().Invoke(contextArray, Integer.parseInt(row.Publisher),row.TransformEventId);
							break;
						}
					}
				}
				else
					//subscriber==-1 is handled by the layout manager
				{
					Application.getTheLM().Invoke(contextArray, Integer.parseInt(row.Publisher), row.TransformEventId);
				}
			}
		} 
	}
	
	public static Object createLayoutContext(int contextSrc, int propertyId, Object data, int transformpropertyId, String targetEventIds, int targetLsCellId)
	{ 
		LayoutContext context = new LayoutContext(contextSrc, propertyId, data, transformpropertyId, targetEventIds, targetLsCellId);
		return context;
	}

}
