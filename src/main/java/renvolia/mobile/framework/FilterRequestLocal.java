/*
 * Executes filter queries against the local offline store through
 * Application.getTheOfflineHelper() and packages the results for callers. The constructor used
 * decides the path in Run: the first expects a DAOInstanceData in pmList[0], turns it into a
 * DAOFilterRunInfo and returns the result inside a DAOOpResult. The second expects a ready
 * DAOFilterRunInfo in pmList[0], plus optional raw SQL carried by the cookie, and returns the bare
 * data. Static helpers build ordinal condition lists, run filters synchronously, read the first
 * value of the first record, and flag overlapping time ranges between calendar records.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

 public class FilterRequestLocal implements IRunnable
 {
		/**
		 * Set only by the first constructor; true makes Run treat pmList[0] as a DAOInstanceData,
		 * false as a prebuilt DAOFilterRunInfo.
		 */
		boolean createRunInfo=false;
		/**
		 * Taken from the first element of the cookie's context2 Vector; when non-null and
		 * non-empty, Run passes it to the offline helper with the run info and skips the audit
		 * step.
		 */
		String sql=null;
		int filterid = -1;
		/**
		 * Only the second constructor sets this; Run's filter 12001619 branch casts it to Cookie
		 * to read extras and to build a follow-up cookie.
		 */
		Object cookie=null;
		 
		String methodName;
	    String retType;
	    Object[] pmList;
	    INotify notify;
        int eventId;
        
        /**
         * Path used when pmList[0] holds a DAOInstanceData; cookie and sql stay null.
         */
        FilterRequestLocal(String methodName, String retType, Object[] pmList, INotify notify, int filterid, int eventId)
        {
            this.methodName = methodName;
            this.retType = retType;
            this.pmList = pmList;
            this.notify = notify;
            createRunInfo=true;
            this.filterid=filterid;
            this.eventId = eventId;
        }
        
        /**
         * Path used when pmList[0] holds a DAOFilterRunInfo; filterid stays -1 because the run
         * info supplies its own FilterId. A non-null cookie must be a Cookie whose context2, if
         * present, is a Vector with the SQL string first.
         */
        FilterRequestLocal(Object cookie, String methodName, String retType, Object[] pmList, INotify notify, int eventId)
        {
            this.methodName = methodName;
            this.retType = retType;
            this.pmList = pmList;
            this.notify = notify;
            this.cookie=cookie;
            this.eventId = eventId;
            if(cookie!=null)
            {
                Object context2 = ((Cookie)cookie).getContext2();
                if(context2!=null)
                	this.sql = (String)((Vector)context2).elementAt(0);
            }
        }
        
        /**
         * Ordinals are 1-based positions in the condition list; value is cast to String, so any
         * other type throws ClassCastException.
         */
        public static DAOFilterConditionValue createCondition(int ordinal, Object value)
        {
            DAOFilterConditionValue cv = new DAOFilterConditionValue();
            cv.Ordinal=ordinal;
            cv.Value = (String)value;
            return cv;
        }
        
        /**
         * Synchronous variant: unlike Run, any exception from building the run info or from the
         * offline helper reaches the caller.
         */
        public static DAOInstanceData RunFilter(int filterid, DAOInstanceData data, int eventId)throws Exception{
            Trace.WriteInfo("CommRequestLocal.Run", "Before getCommunicationStream");
           
            DAOFilterRunInfo ri = createRunInfo(data, filterid); 
            DAOInstanceData idata = Application.getTheOfflineHelper().GetResult(ri, eventId);
           
            Trace.WriteInfo("CommRequestLocal.Run", "After getCommunicationStream");
            return idata;
        	
        }
        
        public static DAOInstanceData RunFilter(int filterid, Vector args, int eventId) throws Exception{
            Trace.WriteInfo("CommRequestLocal.Run", "Before getCommunicationStream");
            // Each element of args becomes a condition with ordinal index+1.
            DAOFilterRunInfo ri = createRunInfo(args, filterid);
            DAOInstanceData idata = Application.getTheOfflineHelper().GetResult(ri, eventId);
            Trace.WriteInfo("CommRequestLocal.Run", "After getCommunicationStream");
            return idata;
        	
        }

        public static DAOFilterRunInfo createRunInfo(Vector args)
        {
            // Builds run info with FilterId -1.
            return createRunInfo(args, -1);
        }

        public static DAOFilterRunInfo createRunInfo(Vector args, int filterid)
        {
        	DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
            runInfo.FilterId = filterid;
            Vector v = new Vector();
            // A null or empty args yields an empty, non-null ConditionValues vector.
            if (args != null && args.size() > 0)
            {
                for(int i=0;i<args.size();i++)
                {
                    v.addElement(createCondition(i+1, args.elementAt(i)));
                }
            }
            runInfo.ConditionValues = v;
            return runInfo;
        }
        
        /**
         * Ordinal 1 always carries the instance id, then each property value in DataList order
         * from ordinal 2. Example: InstanceId 42 with values "a" and null gives (1,"42"), (2,"a"),
         * (3,"").
         */
        public static DAOFilterRunInfo createRunInfo(DAOInstanceData data, int filterid)
        {
        	DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
            runInfo.FilterId = filterid;

            Vector v = new Vector();
            //create a conditionvalue using the id
            v.addElement(createCondition(1, Integer.toString(data.InstanceId)));

            if (data.DataList != null && data.DataList.size() > 0)
            {
                for (int Counter = 0; Counter < data.DataList.size(); Counter++)
                {
                    DAOPropertyData propdata = (DAOPropertyData)data.DataList.elementAt(Counter);
                    // Null values are replaced by an empty string in the caller's data itself, not
                    // just in the condition.
                    if (propdata.Value == null)
                    	propdata.Value = "";

                    v.addElement(createCondition(Counter + 2, propdata.Value));
                }

            }
            runInfo.ConditionValues = v;
            return runInfo;
        }


        /**
         * Returns the first property value of the first record, or an empty string when idata, its
         * records or that record's properties are missing or empty; a stored null value comes back
         * as null.
         */
        public static String GetReturnValue(DAOInstanceData idata)
        {
        	String s = null;
        	try
        	{
	        	s="";
            	if (idata != null && idata.RecordList != null && idata.RecordList.size()>0)
                {
                	DAOInstanceData idata2 = (DAOInstanceData)idata.RecordList.elementAt(0);
                	if (idata2 != null && idata2.DataList != null && idata2.DataList.size()>0)
                {
                    	DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(0);
                        s = propdata.Value;
                    }
                }
            }
            catch(Exception e)
            {
            	// s was set to an empty string before any access, so a cast failure returns at
            	// least that.
            	return s;
            }

            return s;
        }
        
        /**
         * Never throws: exceptions from the body go to RenvoliaException.InnerException and the
         * method returns whatever response had been set, null if none.
         */
        public Response Run(){
        	
        	Response response = null;
        	try{
        		// These stay 0 and empty on every path, so the response reports no error even when
        		// the query failed and idata is the empty default.
        		int errorCode = 0;
				String errorMessage = "";       				
				
				Trace.WriteInfo("CommRequestLocal.Run", "Before getCommunicationStream");		
	            if(createRunInfo==true)
	            {
	            	DAOFilterRunInfo ri = createRunInfo((DAOInstanceData)pmList[0], filterid); 
	                // Empty default, so the response still carries data when GetResult throws.
	                DAOInstanceData idata = new DAOInstanceData();
	                try
	                {
	                	idata = Application.getTheOfflineHelper().GetResult(ri, eventId);
	                }catch(Exception e)
	                {
	                    e.printStackTrace();
	                    Trace.WriteInfo("FilterRequestLocal.Run", e.getMessage());
	                }
	               
	                Trace.WriteInfo("CommRequestLocal.Run", "After getCommunicationStream");		
	                
	     
	                ErrorObject errorObject = new ErrorObject(errorCode, errorMessage);
	                DAOOpResult result = new DAOOpResult();
	                result.Error = errorObject._ErrorCode;
	                result.Data = idata;

	                result.setMessage("",eventId);

	                // EventData gets the first value of the first result record, via
	                // GetReturnValue.
	                result.EventData=GetReturnValue(idata);
	                response = new Response(errorObject, result);
	            }//for create run info as true
	            
	            else//for create run info as false
	            {
	            	DAOFilterRunInfo ri = (DAOFilterRunInfo)pmList[0];
	                DAOInstanceData idata = new DAOInstanceData();
	                 
	                try
	                {
	                	// Raw SQL path; the audit check below runs only when no SQL came with the
	                	// cookie.
	                	if(sql != null && !sql.equals("") ){
	                		idata = Application.getTheOfflineHelper().GetResult(ri, sql, eventId);
	                		
	                	}
	                	else
	                	{
	                		idata = Application.getTheOfflineHelper().GetResult(ri, eventId);
	                		 try{
	                		 	// The global config lists filter IDs separated by commas; if this
	                		 	// run's FilterId appears (compared as text, ignoring case), an
	                		 	// auditAction call is sent carrying the first condition value, or
	                		 	// "0" when there are no conditions. Errors here are logged and do
	                		 	// not affect the query result.
	                		 	String gcFilterList = StoreMgr.getGlobalConfig(eventId).GetMCTrackFilters();
	                			 String[] filterList = Utilities.split_Str(gcFilterList, ",");
			            		 boolean isInList = false;
			            		 for(String s : filterList){
			            			 if(s.equalsIgnoreCase(String.valueOf(ri.FilterId))){
			            				 isInList = true;
			            				 break;
			            			 }
			            		 }
			            		 if(isInList){
			            			 String crumb = "0";
			            			 if(ri.ConditionValues != null && ri.ConditionValues.size() > 0){
			          					DAOFilterConditionValue cval = (DAOFilterConditionValue)ri.ConditionValues.elementAt(0);
			          					crumb = cval.Value;
			          				 }
			            			 Object[] pm = new Object[] { String.valueOf(102), String.valueOf(ri.FilterId), String.valueOf(crumb), String.valueOf(21), "0" };
			            			 String method = "auditAction";
			            			 String retType = null;
			            			 CommMgr.executeCL(true, new Cookie("ACTION", eventId), null, method, null, retType, null, false, pm);
			            		 }
	                		 }catch(Exception e){
	                			 RenvoliaException.InnerException(e);
	                		 }
	                	}
	   
                    }catch(Exception e)
	                {
	                    // Query failures are only printed; idata then remains the empty default.
	                    e.printStackTrace();
	                }
	                Trace.WriteInfo("CommRequestLocal.Run", "After getCommunicationStream");
	                // Extra step only for filter 12001619: the "is refresh" extra counts as not a
	                // refresh when absent or exactly "false", and the status checked is property
	                // 1200011803 of the first record.
	                if (ri.FilterId == 12001619)
                    {
	                
	                    // Request a server update only when the status is "To be downloaded" and this is not a refresh
	                	String isrefresh = (String) ((Cookie) cookie).getExtra("is refresh");

                        if (((isrefresh == null) || (isrefresh != null && isrefresh.equals("false"))) && idata != null && idata.RecordList != null && idata.RecordList.size() > 0)
                        {	                	
		                	DAOPropertyData propdata = (DAOPropertyData)Utilities.FindData(((DAOInstanceData)idata.RecordList.elementAt(0)).DataList, 1200011803, null);
		                	if (propdata != null && propdata.Value.toString().equalsIgnoreCase("To be downloaded"))
		                	{
		                		// This local cookie shadows the field; it is built from the
		                		// request's cookie with the current eventId, then given a method
		                		// name, a marker extra and the active layout id.
		                		Cookie cookie = new Cookie((Cookie)this.cookie, eventId);
		                		cookie.setMethod("DATASYNC_CUSTOMACTION");
		                		cookie.addExtra("server update","server update");
		                		cookie.addExtra("active layoutid", new Integer(Application.getTheLM().getActiveLayout().getId()));
		    
								try {
									// The follow-up request is sent only when the device reports a
									// connection, and it reuses this request's notify subscriber.
									if(Application.getTheApp().isConnected().isConnected()) {
										CommMgr.execute(false, cookie, "CU_GET_MOBJECTS_ID", notify, new Object[] { Integer.toString(12000124), Integer.toString(((DAOInstanceData)idata.RecordList.elementAt(0)).InstanceId), "0" });
									}
								}catch(Exception e)
								{
									RenvoliaException.InnerException(e);
									// A failure here ends Run with null, discarding the local
									// result already loaded.
									return null;
								}
                            }
                        }
	                }
	                ErrorObject errorObject = new ErrorObject(errorCode, errorMessage);
	                // This path wraps the bare DAOInstanceData while the other wraps a
	                // DAOOpResult, so callers must know which constructor was used.
	                response = new Response(errorObject,idata);
	            }        	
        	}catch(Exception e){
        		RenvoliaException.InnerException(e);
        	}

            return response;
        }
         
        public static DAOInstanceData FilterActionMethod(DAOInstanceData idata,String methodName)
        {
        	// Exact, case-sensitive match; any other method name returns idata unchanged.
        	if (methodName.compareTo("EvaluateConflict") == 0)
        	{
        		return EvaluateConflict(idata);
        	}
        	else
        		return idata;
        }
        
        /**
         * Marks overlaps among the records in place and returns the same object. For each record
         * whose property 2300704 is 1, its start (2300232) and end (2300209) are compared with
         * those of the other records until the first overlap, and 2300704 is overwritten with "1"
         * or "0"; records with any other flag get "0". Every record must carry 2300704 because its
         * value is written back, and the pairwise scan costs n squared comparisons.
         */
        public static DAOInstanceData EvaluateConflict(DAOInstanceData instData)         
        {
        	
            String start1 = null; 
            String end1 = null;
            String start2 = null;
            String end2 = null;
            int conflict;
            int showConflict;
            DAOInstanceData calEvent;
            DAOInstanceData calEvent2;
            for (int i = 0; i < instData.RecordList.size(); i++)
            {
                conflict = 0;
                showConflict = 0;
                calEvent = (DAOInstanceData)instData.RecordList.elementAt(i);

                DAOPropertyData conflictProp = null;

                for (int index = 0; index < calEvent.DataList.size(); index++)
                {
                    DAOPropertyData propData = (DAOPropertyData)calEvent.DataList.elementAt(index);

                    if (propData.Id == 2300232)

                    {
                        start1 = propData.Value;
                    }
                    else if (propData.Id == 2300209)
                    {
                        end1 = propData.Value;
                    }
                    else if (propData.Id == 2300704)
                    {
                        conflictProp = propData;
                        showConflict = Integer.parseInt(propData.Value);
                    }
                }

                if (showConflict == 1)
                {
                    for (int j = 0; j < instData.RecordList.size(); j++)
                    {
                        if (i == j)
                            continue;

                        calEvent2 = (DAOInstanceData)instData.RecordList.elementAt(j); 
                        
                        for (int i2 = 0; i2 < calEvent2.DataList.size(); i2++)
                        {
                            DAOPropertyData propData = (DAOPropertyData)calEvent2.DataList.elementAt(i2);

                            if (propData.Id == 2300232)

                            {
                                start2 = propData.Value;
                            }
                            else if (propData.Id == 2300209)
                            {
                                end2 = propData.Value;
                            }
                        }

                        // The break after the first overlap keeps conflict at 0 or 1.
                        conflict += IsInConflict(start1, end1, start2, end2);
                        if (conflict >= 1)
                            break;
                    }
                    conflictProp.Value = Integer.toString(conflict);
                }
                else
                {
                    conflictProp.Value = "0";
                }
            }

            return instData;

        }

        // Returns 1 when the two time ranges overlap, otherwise 0
        public static int IsInConflict(String start1, String end1, String start2, String end2)
        {
            // Ranges that only touch do not conflict: for 9-10 against 10-11, end1 10 <= start2
            // 10, so the result is 0.
            int conflict = 1;
            if (GetTicks(end2) <= GetTicks(start1) || GetTicks(end1) <= GetTicks(start2))
            {
                conflict = 0;
            }
            return conflict;
        }

        // Accepts either "/Date(ticks)/" or a GMT formatted date string
        public static long GetTicks(String value)
        {
            // -1 is returned when a formatted value cannot be parsed, so an unparseable end time
            // compares before any real start and reads as no overlap.
            long ticks = -1L;
            if (value.startsWith("/Date"))
            {
                // Example: "/Date(1000)/" becomes "(1000" after both replacements, and the text
                // after "(" parses to 1000; any non-digit remainder makes parseLong throw to the
                // caller.
                String time = value.replaceAll("/Date", "").replace(")/", "");
                int index = time.indexOf("(");
                ticks = Long.parseLong(time.substring(index + 1));
            }
            else
            {
                // A new formatter on each call, fixed to English names and GMT, so parsing does
                // not depend on the device locale or zone and no formatter is shared across
                // threads.
                SimpleDateFormat dateformat = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a", Locale.ENGLISH);
                dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
                try
                {
                    Date time = dateformat.parse(value);
                    ticks = time.getTime();
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            return ticks;
        }
    
}
