/*
 * Carries out named actions against the event's local data store. These cover capturing leads,
 * adding and removing schedule, exhibitor, attendee, presenter and to-do entries, saving notes,
 * switching periodic and calendar sync, writing audit rows and logging out. A caller builds an
 * instance with an action name, a parameter array and an event id. Run then matches the
 * lower-cased name against a fixed list and wraps the handler's DAOOpResult, together with one
 * shared ErrorObject, in a Response. Most handlers read their input from pmList[0] as a
 * DAOInstanceData and pass positional Vector arguments to FilterRequestLocal.RunFilter. They
 * report failure through the result message instead of throwing. The lead handlers end by storing
 * the local lead id under PROPID_LEAD_IDLOCAL in Application.getTheLM(), and GetCurrentLeadID
 * reads it back from there.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDEventManager;
import renvolia.mobile.app.ADDHomeScreenActivity;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Login;

import java.util.HashMap;
import java.util.Vector;

import org.json.me.JSONObject;

public class ActionRequestLocal implements IRunnable
{
	/**
	 * Each FID_ constant is passed as the first argument of FilterRequestLocal.RunFilter to pick
	 * the filter to run. Each PROPID_ constant is either a key for getTheLM().getData/setData or
	 * is compared with DAOPropertyData.Id. None are final, so any class in the package can
	 * reassign them.
	 */
	static int	PROPID_LEAD_IDLOCAL							= 1200007318;
	static int	PROPID_VENDOR_LEAD_QUESTIONNAIRE_POLL		= 1006240;
	static int	PROPID_ATTENDEE_CALENDAR_SYNC_ENABLED		= 2300858;
	static int	PROPID_ATTENDEE_SCHEDULE_EVENTTYPE			= 2300706;
	static int	FID_MCLIENT_UPDATELEADORIGIN				= 12002286;
	static int	PROPID_CALENDAREVENT_NOTES					= 1200004232;
	static int	FID_ATTENDEE_DETAILS_FOR_LOOK_UP			= 12000902;
	static int	FID_MCLIENT_INSERTLEADPARTIAL2				= 12003997;
	static int	FID_MCLIENT_LEAD_EXISTS2					= 12003995;
	static int	FID_ATTENDEE_EXISTS							= 12001537;
	static int	FID_MCLIENT_INSERTLEAD2						= 12003996;
	static int	FID_ENABLE_AUTOSYNC							= 12001664;
	static int	FID_DISABLE_AUTOSYNC						= 12001665;
	static int	FID_EXTRACT_LEAD							= 12001666;
	static int	FID_VENDOR_BOOTH_EXISTS						= 12001764;
	static int	FID_MC_ADD_VIRTUAL_LEAD						= 12001766;
	static int	FID_MCLIENT_ADDTOSCHEDULELOCAL				= 12001903;
	static int	FID_MCLIENT_REMOVEFROMSCHEDULELOCAL			= 12001908;
	static int	FID_MCLIENTEXISTSINSCHEDULE					= 12001909;
	static int	FID_MCLIENTUPDATESCHEDULE					= 12001910;
	static int	FID_MCLIENT_ADDEXHIBITORSCHEDULELOCAL		= 12001912;
	static int	FID_MCLIENT_REMOVEEXHIBITORFROMSCHEDULELOCAL	= 12001913;
	static int	FID_MCLIENT_EXHIBITOREXISTSINSCHEDULE		= 12001914;
	static int FID_MCLIENT_UPDATEEXHIBITORSCHEDULE			= 12001915;
	static int FID_MC_INSERT_AUDIT = 12002251;
	static int FID_MC_SAVE_NOTES_FOR_PAPER = 12003747;
	static int FID_MC_PAPER_EXISTS_IN_SCHEDULE		= 12002147;
	static int FID_MC_ADD_PAPER_TO_SCHEDULE_LOCAL	= 12002148;
	static int FID_MC_UPDATE_PAPER_TO_SCHEDULE_LOCAL	= 12002149;
	static int FID_MC_REMOVE_PAPER_FROM_SCHEDULE_LOCAL	= 12002150;
	static int FID_MC_GET_PRESENTERS_IN_SESSION		= 12002152;
	static int FID_MC_IUD_PAPER_TO_FAV_LOCAL		= 12002414;
	static int FID_MC_PRESENTER_DETAILS = 12002620;
	static int FID_UPDATE_NOTES_FAVORITES		= 12002797;
	static int FID_MCLIENT_ATTENDEEEXISTSINSCHEDULE = 12002780;
	static int FID_MCLIENT_ADDATTENDEESCHEDULELOCAL = 12002781;
	static int FID_MCLIENT_UPDATEATTENDEESCHEDULE	= 12002782;
	static int FID_MCLIENT_REMOVEATTENDEEFROMSCHEDULELOCAL = 12002783;
	static int FID_MCLIENTEXISTSINSCHEDULE1			= 12002183;
	static int FID_MCLIENT_ADDTODOTOSCHEDULE		= 12002180;
	static int FID_MCLIENT_REMOVETODOFROMSCHEDULE		= 12002181;
	static int FID_UPDATE_MY_SCHEDULE_NOTES	= 12002374;
	static int FID_MC_SCHEDULE_FOR_SYNC = 12002259;
	static int FID_FID_UPDATE_MY_NEW_ITEM = 12002585;
	static int FID_GET_CALENDAR_SYNC_ENABLE = 12002645;
	static int FID_UPDATE_CALENDAR_SYNC_ENABLE = 12002646;
	static int FID_UPDATE_CALENDAR_SYNC_DISABLE = 12002647;
	static int FID_BEE_MC_EVENT_ATTRIBUTES  = 12002396;
	static int FID_ARCHIVE_ATTENDEE_MSG = 12003360;
	/**
	 * Raw SQL with no placeholders; GetVendorQuestionnairePoll uses only the first row it returns.
	 */
	private static String POLLSELECT = "SELECT id from poll where Type = 6";
	/**
	 * The single placeholder is bound from the String array that GetQnResponseIDForLead passes to
	 * GetRowsForRawSQL.
	 */
	private static String QNRESPSELECT = "SELECT cQuestionnaireResponse from lead where cid = ?";
	/**
	 * Returns whatever EOCLead, trackLeadFromNameImpl or trackLeadFromAttendee last stored through
	 * setData under the same property id.
	 */
	public static String GetCurrentLeadID()
	{
		return Application.getTheLM().getData(PROPID_LEAD_IDLOCAL);
	}
	
	/**
	 * Binds leadid to QNRESPSELECT and returns the first column of the first row. It returns "-1"
	 * when the record list is null or empty. Any extra rows are ignored.
	 */
	public static String GetQnResponseIDForLead(String leadid, int eventId)
	{
		String ret = "-1";
		String[] param = {leadid};
		DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(QNRESPSELECT, param, eventId);
		if (idata.RecordList != null && idata.RecordList.size() > 0)
		{
			DAOInstanceData idata2 = (DAOInstanceData)idata.RecordList.elementAt(0);

			int index = 0;
			// Column 0 is the only column the query selects.
			DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(index++);
			
			ret = propdata.Value;
		}
		return ret;
	}
	/**
	 * Runs the calendar-sync filter with the current user id, taken from Application.getUserId, as
	 * its only argument, then parses the first column of the first row as an int. With no rows the
	 * result is 1. Any exception inside the try, such as a non-numeric value, is swallowed and
	 * leaves -1. For example "0" gives 0 and "x" gives -1. Callers treat only 1 as enabled.
	 */
	public static int  getCalendarSyncEnabled(int eventId) 
	{
		int propDataInt = -1;
		try
		{
			String ctx = Integer.toString(Application.getUserId(eventId));
			Vector args = new Vector();
			args.addElement(ctx);
			DAOInstanceData data = FilterRequestLocal.RunFilter(FID_GET_CALENDAR_SYNC_ENABLE, args, eventId);
			if ((data.RecordList.size()>0) && (data.RecordList != null))
			{
				DAOInstanceData dataList = (DAOInstanceData) data.RecordList.elementAt(0);
				DAOPropertyData propData = (DAOPropertyData) dataList.DataList.elementAt(0);
				propDataInt = Integer.parseInt(propData.Value);
			}
			else
			{
				propDataInt = 1;
			}
		}
		catch(Exception e) {
		}
		return propDataInt;
		
	}
	/**
	 * Reads five columns from the first row of the event-attributes filter and puts them into a
	 * map under the keys APPNAME, LOGIN, SPONSOR, TNCMESSAGE and TNCTITLE. The map is returned
	 * empty when there are no rows or when anything throws.
	 */
	public static HashMap getEventAttributes(int eventId)
	{
		Vector args = new Vector();
		HashMap map = new HashMap();
		
		boolean needsLogin = true;
		boolean hasSponsor = false;

		// The filter runs in the master event's context, and the requested event id travels as the
		// filter argument instead.
		int masterEventId = Application.masterEventId;
		try 
		{	
			args.add(Integer.toString(eventId));
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_BEE_MC_EVENT_ATTRIBUTES, args, masterEventId);
			
			if (idata.RecordList!=null && idata.RecordList.size()>0) {
				DAOPropertyData propdata = (DAOPropertyData)((DAOInstanceData)idata.RecordList.elementAt(0)).DataList.elementAt(0);
				String appName = propdata.Value;
				// A null app name is stored as an empty string, but the other four columns are
				// stored as read.
				if(appName== null) {
					appName = "";
				}
				propdata = (DAOPropertyData)((DAOInstanceData)idata.RecordList.elementAt(0)).DataList.elementAt(1);
				// LOGIN turns false only for the exact string "0" and SPONSOR turns true only for
				// "1". Any other value keeps the defaults of true and false. A null value here
				// throws and is caught below.
				if(propdata.Value.equals("0")) {
					needsLogin = false;
				}
				propdata = (DAOPropertyData)((DAOInstanceData)idata.RecordList.elementAt(0)).DataList.elementAt(2);
				if(propdata.Value.equals("1")) {
					hasSponsor = true;
				}
				
				propdata = (DAOPropertyData)((DAOInstanceData)idata.RecordList.elementAt(0)).DataList.elementAt(3);
				String tncMessage = propdata.Value;
				
				propdata = (DAOPropertyData)((DAOInstanceData)idata.RecordList.elementAt(0)).DataList.elementAt(4);
				String tncTitle = propdata.Value;			
			
				// All puts come after all five reads, so the map ends up either complete or empty,
				// never partly filled. The boolean values are autoboxed to Boolean.
				map.put("APPNAME", appName);
				map.put("LOGIN", needsLogin);
				map.put("SPONSOR", hasSponsor);
				map.put("TNCMESSAGE", tncMessage);
				map.put("TNCTITLE", tncTitle);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.getEventAttributes", e.getMessage());
		}
		
		return map;
	}
	/**
	 * Uses the instance's eventId, so it needs a constructed object. Returns the id from the first
	 * row matched by POLLSELECT, or "-1" when there is none.
	 */
	String GetVendorQuestionnairePoll()
	{
		String pollid = "-1";
		DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(POLLSELECT, null, eventId);
		if (idata.RecordList != null && idata.RecordList.size() > 0)
		{
			DAOInstanceData idata2 = (DAOInstanceData)idata.RecordList.elementAt(0);

			int index = 0;
			DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(index++);
			
			pollid = propdata.Value;
		}
		return pollid;
	}
	/**
	 * Loads the Json column of the poll with the given id and parses it into a DAOADTPoll through
	 * fromJSON. Returns null when no row matches or when parsing throws. When
	 * GetVendorQuestionnairePoll found no poll, pollid is "-1", so the query matches Id = -1.
	 */
	DAOADTPoll GetPoll(String pollid)
	{
		// pollid is concatenated straight into the SQL text, so it must already be a bare numeric
		// id string.
		String SQL = "SELECT Json FROM Poll WHERE Id = " + pollid;
		DAOInstanceData filterResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(SQL, null, eventId);
		if(filterResult != null && filterResult.RecordList.size() > 0) {
			try {
				DAOInstanceData instData = (DAOInstanceData)filterResult.RecordList.elementAt(0);
				DAOPropertyData jsonProp = (DAOPropertyData)instData.DataList.elementAt(0);
				
				JSONObject jsonObj = new JSONObject(jsonProp.Value);
				DAOADTPoll poll = new DAOADTPoll();
				poll.fromJSON(jsonObj);
				return poll;
				
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * Stored lower-cased by the constructor, so Run's comparisons with its all-lower-case literals
	 * ignore the caller's casing.
	 */
	String methodName;
	String retType;
	/**
	 * Handler-specific arguments. Most handlers cast element 0 to DAOInstanceData, while
	 * auditAction reads elements 0 to 4 as Strings.
	 */
	Object pmList[];
	INotify notify;
	/**
	 * Passed to almost every filter call and store lookup, so it decides which event's data an
	 * action touches. EnableSync, DisableSync and getEventAttributes use the master event id
	 * instead.
	 */
	int eventId;
	/**
	 * A null methodName throws NullPointerException here because of toLowerCase. For example,
	 * "EOCLead" becomes "eoclead" and matches in Run.
	 */
	public ActionRequestLocal(String methodName, String retType, Object pmList[], INotify notify, int eventId)
	{
		this.methodName = methodName.toLowerCase();
		this.retType = retType;
		this.pmList = pmList;
		this.notify = notify;
		this.eventId = eventId;
	}
	
	/**
	 * Checks only the first property of pmList[0]. The value must be non-null and non-blank after
	 * trimming, so "  " fails and " 42 " passes. It throws if pmList[0] has no properties.
	 */
	boolean IsLookupdataValid()
	{
		DAOInstanceData data = (DAOInstanceData)pmList[0];
		
		int index = 0;
		DAOPropertyData propdata = (DAOPropertyData)data.DataList.elementAt(index++);

		return (propdata.Value != null && propdata.Value.trim().compareTo("") != 0);
	}
	
	/**
	 * Runs the enable filter with an empty instance in the master event's context, then sets the
	 * global config flag to 1 and then the application flag. If the filter throws, neither flag
	 * changes. On that path the error code is not copied into the result.
	 */
	public DAOOpResult EnableSync(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();
				
		try
		{
			DAOInstanceData data = new DAOInstanceData();
			FilterRequestLocal.RunFilter(FID_ENABLE_AUTOSYNC, data, Application.getMasterEventId());
			StoreMgr.getGlobalConfig(Application.getMasterEventId()).SetMCAutoSync(1);
			Application.setAutoSyncEnabled(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EnableSync", e.getMessage());
			result.setMessage("An error occured.",Application.getMasterEventId());
			return result;
		}
				
		result.Error = errorObject._ErrorCode;
		result.setMessage("Periodic sync enabled",Application.getMasterEventId());
		
		return result;
	}
	
	/**
	 * Mirrors EnableSync: the disable filter runs first, then the config flag is set to 0 and the
	 * application flag to false. The failure path logs and returns before result.Error is
	 * assigned.
	 */
	public DAOOpResult DisableSync(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();
		
		
		try
		{
			DAOInstanceData data = new DAOInstanceData();
			FilterRequestLocal.RunFilter(FID_DISABLE_AUTOSYNC, data, Application.getMasterEventId());
			StoreMgr.getGlobalConfig(Application.getMasterEventId()).SetMCAutoSync(0);
			Application.setAutoSyncEnabled(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.DisableSync", e.getMessage());
			result.setMessage("Periodic sync disabled",Application.getMasterEventId());
			return result;
		}
		
		result.Error = errorObject._ErrorCode;
		result.setMessage("Periodic sync disabled",Application.getMasterEventId());
		
		return result;
	}
	
	/**
	 * Checks connectivity before syncing. When offline it returns the connection status message
	 * and does not call DoForwardSync. Otherwise the boolean from DoForwardSync selects "Uploaded"
	 * or the error message.
	 */
	DAOOpResult SaveLeads(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode;
		
		boolean z;
		try
		{
			IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
			if (!cs.isConnected())
			{
				result.setMessage(cs.msg, eventId);
				return result;
			}

			z = Application.getTheVM().DoForwardSync(eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.SaveLead", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}

		if (z)
			result.setMessage("Uploaded", eventId);
		else
			result.setMessage("An error occured.", eventId);
		
		return result;	
	}
	
	/**
	 * Looks up the question whose numeric Id equals the parsed question string and returns its
	 * Text. If none matches, it returns the input id unchanged, so "17" with no question 17 gives
	 * "17". A non-numeric id throws NumberFormatException up to LoadContent's caller.
	 */
	String GetQuestion(DAOADTPoll poll, String question)
	{
		for (int i=0; i<poll.Questions.length; i++) {
			if (poll.Questions[i].Id == Integer.parseInt(question)) {
				question = poll.Questions[i].Text;
				break;
			}
		}
		
		return question;
	}
	
	/**
	 * Finds the option Id under every question with a matching Id and returns the first matching
	 * option's Text. When nothing matches it returns the option id string unchanged. Both ids are
	 * parsed on each comparison, so a non-numeric id throws.
	 */
	String GetOption(DAOADTPoll poll, String question, String option)
	{
		for (int i=0; i<poll.Questions.length; i++) {
			if (poll.Questions[i].Id == Integer.parseInt(question)) {
				for (int j=0; j<poll.Questions[i].Options.length; j++) {
					if (poll.Questions[i].Options[j].Id == Integer.parseInt(option)) {
						option = poll.Questions[i].Options[j].Text;
						return option;
					}
				}
			}
		}
		
		return option;
	}
	
	/**
	 * Appends one two-cell table row made of name and value, written verbatim. A null or empty
	 * value adds nothing, so blank contact fields and unanswered questions leave no row.
	 */
	void AddRow(StringBuffer sb, String name, String value)
	{
		if (value != null && value.length() > 0)
		{
			StringBuffer sbrow = new StringBuffer();
			
			sbrow.append("<tr>");
				sbrow.append("<td>");
				sbrow.append(name);
				sbrow.append("</td>");
				
				sbrow.append("<td>");
				sbrow.append(value);
				sbrow.append("</td>");
			sbrow.append("</tr>");
			
			sb.append(sbrow.toString());
		}
	}
	
	/**
	 * Builds an HTML table of captured leads and their questionnaire answers from FID_EXTRACT_LEAD
	 * and returns true when at least one row existed. Each row carries the lead id, seven contact
	 * fields, then question id, option id and option data. The html/body/table wrapper is written
	 * even when there are no rows.
	 */
	boolean LoadContent(StringBuffer sb) throws Exception
	{
		boolean ret = false;	

		DAOInstanceData data = new DAOInstanceData();
		DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_EXTRACT_LEAD, data, eventId);

		sb.append("<html><body><table>");
		if (idata.RecordList != null && idata.RecordList.size() > 0)
		{
			// An empty row opens the table body before the first lead's block.
			sb.append("<tr/>");
			
			// The poll is resolved once per call. When it is null, every answer row gets an empty
			// label, and its value is just the raw option data.
			String pollid = GetVendorQuestionnairePoll();
			DAOADTPoll poll = GetPoll(pollid);
			
			// -1 acts as "no lead yet", so the first row always starts a contact block, assuming
			// no lead id is -1.
			int currentleadid = -1;
			for(int i = 0;i < idata.RecordList.size();i++)
			{
				ret = true;
				
				int index = 0;
				
				DAOInstanceData idata2 = (DAOInstanceData)idata.RecordList.elementAt(i);
				
				// The partial lead data
				int newleadid = Integer.parseInt(((DAOPropertyData)idata2.DataList.elementAt(index++)).Value);
				// A contact block is written only when the lead id differs from the previous
				// row's, so the rows for one lead must be adjacent. For example, rows for leads 5,
				// 5, 7 give a block for lead 5 with two answers, then a block for lead 7 with one
				// answer.
				if (currentleadid != newleadid)
				{
					currentleadid = newleadid;
					
					String id = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
					String name = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
					String company = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
					String title = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
					String email = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
					String phone = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
					String notes = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
					
					AddRow(sb, "Registration ID", id);
					AddRow(sb, "Name", name);
					AddRow(sb, "Company", company);
					AddRow(sb, "Title", title);
					AddRow(sb, "Email", email);
					AddRow(sb, "Phone", phone);
					AddRow(sb, "Notes", notes);
				}
				else
				{
					// Skips the seven contact columns without reading them. The index moves from 1
					// to 8, where the question id sits, the same place the other branch reaches.
					index += 7;
				}
				
				// The questionnaire question id, option id, data
				String questionID = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
				String option = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
				String optiondata = ((DAOPropertyData)idata2.DataList.elementAt(index++)).Value;
				
				String questiontext = "";
				String optiontext = "";
				
				if (poll != null)
				{
					if (questionID.length() > 0)
						questiontext = GetQuestion(poll, questionID);
					
					// Option text needs both a question id and an option id. The value cell joins
					// option text and free data, so "Yes" and "" gives "Yes", while "" and "note"
					// gives "note".
					if (questionID.length() > 0 && option.length() > 0)
						optiontext = GetOption(poll, questionID, option);
				}
			
				AddRow(sb, questiontext, optiontext + optiondata);
			}
		}
		sb.append("</table></body></html>");

		return ret;
	}
	
	/**
	 * Fills a buffer through LoadContent and passes it to the device util's emailContent only when
	 * LoadContent found rows. The message then tells the caller whether content was composed or
	 * nothing was found. The error code is copied only when no exception occurred.
	 */
	DAOOpResult EmailLeads(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();
		
		boolean sendemail;
		try
		{
			StringBuffer sb = new StringBuffer();
			sendemail = LoadContent(sb);
			if (sendemail)
			{
				IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
				util.emailContent("", sb.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EmailLeads", e.getMessage());
			result.setMessage("An error occured.", eventId);
			return result;
		}
		
		if (sendemail)
			result.setMessage("Email composed", eventId);
		else
			result.setMessage("No data to send", eventId);

		result.Error = errorObject._ErrorCode;
		return result;
	}

	/**
	 * Same flow as EmailLeads, but the HTML is handed to the device util's saveFile under a fixed
	 * folder and file name. The message says whether anything was written.
	 */
	DAOOpResult SaveLeadsLocal(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();
		
		boolean save;
		try
		{
			StringBuffer sb = new StringBuffer();
			save = LoadContent(sb);
			if (save)
			{
				IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
				util.saveFile("Renvolia", "Leads.html", sb.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EmailLeads", e.getMessage());
			result.setMessage("An error occured.", eventId);
			return result;
		}
		
		if (save)
			result.setMessage("File saved in Renvolia folder", eventId);
		else
			result.setMessage("No data to save", eventId);

		result.Error = errorObject._ErrorCode;
		return result;
	}
	
	
	/**
	 * Runs the origin-update filter with the lead id and an origin value; each lead handler passes
	 * its own value. Failures are logged and swallowed, so the caller still goes on to set the
	 * current lead id.
	 */
	void UpdateLeadOrigin(String leadid, String val, int eventId)
	{
		try
		{
			// emdata is never filled or passed on, and neither are the same-named vectors in the
			// later lead methods.
			Vector emdata = new Vector();
			Vector params = new Vector();
			params.addElement(leadid);
			params.addElement(val);
			FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATELEADORIGIN, params, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.UpdateLeadOrigin", e.getMessage());
		}
	}
	
	/**
	 * Handles lead capture by registration id. It validates the first input property, collects the
	 * contact fields by property id and checks whether an attendee exists. It then checks for a
	 * lead with the same registration id, object type and instance, creates one when there is
	 * none, updates the origin and records the current lead id. An empty message signals success.
	 * Each lookup or insert failure returns its own message.
	 */
	DAOOpResult EOCLead(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode;

		if (!IsLookupdataValid())
		{
			result.Error = -1;
			result.setMessage("Please enter a valid Registration ID", eventId);
			return result;
		}
			
		DAOInstanceData data = (DAOInstanceData)pmList[0];
		
		// read the input
		String leadRegId = "";
		String leadFName = "";
		String leadLName = "";
		String leadEmail = "";
		String leadOrg = "";
		String leadPhone = "";
		String leadTitle = "";
		// Unknown property ids are ignored, and a repeated id keeps the last value seen.
		for(int i = 0;i < data.DataList.size();i++)
		{
			Object o = data.DataList.elementAt(i);
			DAOPropertyData propData = (DAOPropertyData)o;
			
			if (1200007315 == propData.Id)
				leadRegId = propData.Value;
			else if (1200007309 == propData.Id)
				leadFName = propData.Value;
			else if (1200007310 == propData.Id)
				leadLName = propData.Value;
			else if (1200007313 == propData.Id)
				leadEmail = propData.Value;
			else if (1200007311 == propData.Id)
				leadOrg = propData.Value;
			else if (1200007320 == propData.Id)
				leadPhone = propData.Value;
			else if (1200007312 == propData.Id)
				leadTitle = propData.Value;
		}
		
		// Validate input
		if (leadRegId == null || leadRegId.length() == 0)
		{
			result.Error = -1;
			result.setMessage("Please enter a valid Registration ID", eventId);
			return result;
		}
		
		DAOInstanceData idata;
		try
		{
			idata = FilterRequestLocal.RunFilter(FID_ATTENDEE_EXISTS, data, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
			result.setMessage("Attendee record check failed", eventId);
			return result;
		}

		String retval = FilterRequestLocal.GetReturnValue(idata);

		boolean attendeeexists = true;
		String attendeeid = "0";
		// An empty return value means no attendee, so attendeeid stays "0", is written into the
		// new lead and gives EventData "0".
		if (retval.compareTo("") == 0)
			attendeeexists = false;
		else
			attendeeid = retval;
		
		boolean leadexists = true;
		String objectType;
		String objectInstance;
		try
		{
			Vector emdata = new Vector();
			Vector params = new Vector();
			// The existence filter takes four positional arguments: a leading null, then
			// registration id, object type and object instance. Changing their order changes what
			// is matched.
			params.add(null);
			// Object type and instance come from getTheLM data and are reused by the insert below,
			// so the lookup and the insert describe the same object.
			objectType = Application.getTheLM().getData(1200007203);
			objectInstance = Application.getTheLM().getData(1200007207);
			params.add(leadRegId);
			params.add(objectType);
			params.add(objectInstance);
			idata = FilterRequestLocal.RunFilter(FID_MCLIENT_LEAD_EXISTS2, params, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
			result.setMessage("Lead record check failed", eventId);
			return result;
		}

		retval = FilterRequestLocal.GetReturnValue(idata);

		if (retval.compareTo("") == 0)
		{
			leadexists = false;
		}
  
		String localleadid;
		// if lead doesn't exist, create one
		if (leadexists == false)
		{
			int leadid, qnresponseid;
			try
			{
				// Three ids are drawn in this order before the insert. If any draw throws, nothing
				// is inserted and the method returns "Lead creation failed".
				leadid = Utilities.getNumericId(eventId);
				localleadid = Utilities.getId(eventId);
				qnresponseid = Utilities.getNumericId(eventId);
			}
			catch(Exception e1) {
				e1.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.EOCLead", e1.getMessage());
				result.setMessage("Lead creation failed", eventId);
				return result;
			}
			
			Vector args = new Vector();
			
			args.addElement(Integer.toString(leadid));	// Lead id
			args.addElement(localleadid);				// Local id
			args.addElement(Integer.toString(qnresponseid));	// Questionnaire response id
			args.addElement(attendeeid);				// Attendee id
			// The registration id written here is the first input property, the same one
			// IsLookupdataValid checked, not leadRegId found by property id.
			args.addElement(((DAOPropertyData)data.DataList.elementAt(0)).Value);	// Registration id
			args.addElement(leadFName);
			args.addElement(leadLName);
			args.addElement(leadOrg);
			args.addElement(leadEmail);
			args.addElement(leadPhone);
			args.addElement(leadTitle);
			args.addElement(objectType);
			args.addElement(objectInstance);
			
			try
			{
				FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEAD2, args, eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
				result.setMessage("Lead creation failed", eventId);
				return result;
			}
		}
		else
		{
			// For an existing lead, the value returned by the existence filter becomes the local
			// lead id.
			localleadid = retval;
		}
		
		// update lead origin
		UpdateLeadOrigin(localleadid, "128", eventId);
		
		// set the current lead id
		Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, localleadid);

		// idata now holds the lead-existence result, because the lookup above overwrote the
		// attendee check result.
		result.Data = idata;
		
		if (attendeeexists)
			result.EventData = "1";
		else
			result.EventData = "0";

		// OK!
		result.setMessage("", eventId);
		
		// Written with the literal first so a null objectType is simply not equal. For that object
		// type, a repeat scan replaces the empty success message with a warning. The lead is still
		// made current and its origin updated.
		if ("23003".equals(objectType) && leadexists)
		{
			result.setMessage("This user has already been scanned", eventId);
		}
		
		return result;
	}
	
	/**
	 * Creates a lead from a typed name, using the fixed object type "10062". The object instance
	 * comes from a lookup filter called with one null argument. If that lookup throws, the
	 * instance stays "-1" and the lead is still created.
	 */
	DAOOpResult trackLeadFromName(ErrorObject errorObject)
	{
		String objectType = "10062";
		String objectInstance = "-1";
		try
		{
			Vector emdata = new Vector();
			Vector params = new Vector();
			params.add(null);
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_ATTENDEE_DETAILS_FOR_LOOK_UP, params, eventId);
			objectInstance = FilterRequestLocal.GetReturnValue(idata);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
		}
		
		return trackLeadFromNameImpl(errorObject, objectType, objectInstance);
	}
	
	/**
	 * Uses the same getTheLM keys as EOCLead for the object type and instance, then shares the
	 * insert path with trackLeadFromName.
	 */
	DAOOpResult trackLeadFromName2(ErrorObject errorObject)
	{
		String objectType = Application.getTheLM().getData(1200007203);
		String objectInstance = Application.getTheLM().getData(1200007207);
		return trackLeadFromNameImpl(errorObject, objectType, objectInstance);
	}
	
	/**
	 * Collects the contact fields by property id and always inserts a new partial lead. It uses
	 * registration id "<unknown>" and attendee id "0" and does no existence check, so every call
	 * adds another lead. On success Data is null and EventData is "0".
	 */
	DAOOpResult trackLeadFromNameImpl(ErrorObject errorObject, String objectType, String objectInstance)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode;

		DAOInstanceData idata = null;
			
		DAOInstanceData data = (DAOInstanceData)pmList[0];
		
		// read the input
		String leadFName = "";
		String leadLName = "";
		String leadEmail = "";
		String leadOrg = "";
		String leadPhone = "";
		String leadTitle = "";
		for (int i = 0; i < data.DataList.size(); i++)
		{
			DAOPropertyData propData = (DAOPropertyData)data.DataList.elementAt(i);
			if (1200007309 == propData.Id)
				leadFName = propData.Value;
			else if (1200007310 == propData.Id)
				leadLName = propData.Value;
			else if (1200007313 == propData.Id)
				leadEmail = propData.Value;
			else if (1200007311 == propData.Id)
				leadOrg = propData.Value;
			else if (1200007320 == propData.Id)
				leadPhone = propData.Value;
			else if (1200007312 == propData.Id)
				leadTitle = propData.Value;
		}
			
		boolean attendeeexists = false;
		String attendeeid = "0";
		boolean leadexists = false;
		String localleadid = "";
		// leadexists was just set to false, so this branch runs on every call.
		if (!leadexists)
		{
			int leadid, qnresponseid;
			try
			{
				leadid = Utilities.getNumericId(eventId);
				localleadid = Utilities.getId(eventId);
				qnresponseid = Utilities.getNumericId(eventId);
			}
			catch(Exception e1) {
				e1.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromName", e1.getMessage());
				result.setMessage("Lead creation failed", eventId);
				return result;
			}
			
			String leadRegId = "<unknown>";
			
			Vector args = new Vector();
			
			args.addElement(Integer.toString(leadid));	// Lead id
			args.addElement(localleadid);				// Local id
			args.addElement(Integer.toString(qnresponseid));	// Questionnaire response id
			args.addElement(attendeeid);				// Attendee id
			args.addElement(leadRegId);					// Unknown registration ID
			args.addElement(leadFName);
			args.addElement(leadLName);
			args.addElement(leadOrg);
			args.addElement(leadEmail);
			args.addElement(leadPhone);
			args.addElement(leadTitle);
			args.addElement(objectType);
			args.addElement(objectInstance);
			
			try
			{
				FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEADPARTIAL2, args, eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromName", e.getMessage());
				result.setMessage("Lead creation failed", eventId);
				return result;
			}
		}
		
		// update lead origin
		UpdateLeadOrigin(localleadid, "512", eventId);
		
		// set the current lead id
		Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, localleadid);

		// idata is never assigned in this method, so Data is null.
		result.Data = idata;
		
		if (attendeeexists)
			result.EventData = "1";
		else
			result.EventData = "0";

		// OK!
		result.setMessage("", eventId);
		return result;
	}
	
	/**
	 * Creates or reuses a lead for a known attendee. Only the attendee id and external id are read
	 * from the input, so the name and contact columns are inserted as empty strings. A non-numeric
	 * attendee id throws NumberFormatException out of this method and out of Run.
	 */
	DAOOpResult trackLeadFromAttendee(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode;

		DAOInstanceData idata = null;
			
		DAOInstanceData data = (DAOInstanceData)pmList[0];
		
		// read the input
		String leadFName = "";
		String leadLName = "";
		String leadEmail = "";
		String leadOrg = "";
		String leadPhone = "";
		String leadTitle = "";
		String attendeeid = "0";
		String extID = "";
		for(int i = 0;i < data.DataList.size();i++)
		{
			Object o = data.DataList.elementAt(i);
			DAOPropertyData propData = (DAOPropertyData)o;
			
			if (2300001 == propData.Id)
				attendeeid = propData.Value;
			else if (2300375 == propData.Id)
				extID = propData.Value;
		}
		
		// Validate input
		if (Integer.parseInt(attendeeid) <= 0)
		{
			// Also reached when the attendee id property is missing, since the default "0" is not
			// positive. The error code stays unchanged.
			result.setMessage("Invalid Attendee", eventId);
			return result;
		}

		// The input itself names the attendee, so no lookup is made and EventData is always "1".
		boolean attendeeexists = true;
		
		String objectType = Application.getTheLM().getData(1200007203);
		String objectInstance = Application.getTheLM().getData(1200007207);
		
		boolean leadexists = false;
		String retval = "";
		String localleadid;
		// An existing lead is looked up only when an external id is present. Without one, the
		// external id becomes "<unknown>" and a new lead is always inserted.
		if (extID.length() > 0)
		{
			try
			{
				Vector emdata = new Vector();
				Vector params = new Vector();
				params.add(null);
				params.add(extID);
				params.add(objectType);
				params.add(objectInstance);
				idata = FilterRequestLocal.RunFilter(FID_MCLIENT_LEAD_EXISTS2, params, eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
				result.setMessage("Lead record check failed", eventId);
				return result;
			}
	
			retval = FilterRequestLocal.GetReturnValue(idata);
	
			if (retval.compareTo("") == 0)
			{
				leadexists = false;
			}
			else
			{
				leadexists = true;
			}
		}
		else
			extID = "<unknown>";
  
		// if lead doesn't exist, create one
		if (!leadexists)
		{
			int leadid, qnresponseid;
			try
			{
				leadid = Utilities.getNumericId(eventId);
				localleadid = Utilities.getId(eventId);
				qnresponseid = Utilities.getNumericId(eventId);
			}
			catch(Exception e1) {
				e1.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e1.getMessage());
				result.setMessage("Lead creation failed", eventId);
				return result;
			}
			
			// The registration id column gets the external id, or "<unknown>" when none was
			// supplied.
			String leadRegId = extID;
			
			Vector args = new Vector();
			
			args.addElement(Integer.toString(leadid));	// Lead id
			args.addElement(localleadid);				// Local id
			args.addElement(Integer.toString(qnresponseid));	// Questionnaire response id
			args.addElement(attendeeid);				// Attendee id
			args.addElement(leadRegId);					// Registration id
			args.addElement(leadFName);
			args.addElement(leadLName);
			args.addElement(leadOrg);
			args.addElement(leadEmail);
			args.addElement(leadPhone);
			args.addElement(leadTitle);
			args.addElement(objectType);
			args.addElement(objectInstance);
			
			try
			{
				FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEAD2, args, eventId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.trackLeadFromAttendee", e.getMessage());
				result.setMessage("Lead creation failed", eventId);
				return result;
			}
		}
		else
		{
			// retval is non-empty only when the lookup ran and found a lead, which is the only way
			// to reach this branch.
			localleadid = retval;
		}
		
		// update lead origin
		UpdateLeadOrigin(localleadid, "256", eventId);
		
		// set the current lead id
		Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, localleadid);

		result.Data = idata;
		
		if (attendeeexists)
			result.EventData = "1";
		else
			result.EventData = "0";

		// OK!
		result.setMessage("", eventId);
		return result;
	}
	
	/**
	 * Adds a session to the schedule or refreshes an entry already there. It mirrors the change to
	 * the calendar when sync is 1, then schedules each presenter of the session. The sync setting
	 * is read before any change. A failure part way through returns the error message, but earlier
	 * writes stay in place.
	 */
	DAOOpResult AddToSchedule(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
		int calendarSynEnabled = getCalendarSyncEnabled(eventId);
		
		try
		{
			// is agenda already in the db?
			
			DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
			
			int agendaId = tempdata.InstanceId;
			
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENTEXISTSINSCHEDULE, (DAOInstanceData)pmList[0], eventId);

			String retval = FilterRequestLocal.GetReturnValue(idata);
			Vector args = new Vector();
			// A null, "" or "0" return means not scheduled, so a new row is inserted with a fresh
			// calendar event id and the agenda instance id. Any other value is the existing row's
			// id, which the update filter receives alone.
			if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0)
			{
				// now insert into agenda
				String calevtid = Integer.toString(Utilities.getNumericId(eventId));
				args.addElement(calevtid);	// calendar event id
			    args.addElement(Integer.toString(tempdata.InstanceId)); // agenda instance id
			    
			    
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDTOSCHEDULELOCAL, args, eventId);
				
			}	
			else
			{	// update schedule
				String calevtid = retval;
				args.addElement(calevtid);	// calendar event id
				FilterRequestLocal.RunFilter(FID_MCLIENTUPDATESCHEDULE, args, eventId);
			}	

			if (calendarSynEnabled == 1)
			{
				// Removing before adding keeps a single calendar entry when a session already on
				// the schedule is added again.
				ADDEventManager.RemoveFromGoogleCalendar(23003, (DAOInstanceData)pmList[0], eventId);
				ADDEventManager.AddToGoogleCalendar(23003, (DAOInstanceData)pmList[0], eventId);
			}
			// Presenters are looked up by the session's instance id, and the first column of each
			// row is parsed as a paper id. Passing false keeps each presenter out of the calendar,
			// since the session entry was handled above.
			Vector params = new Vector();
			params.addElement(Integer.toString(agendaId));
			DAOInstanceData presentersData =  FilterRequestLocal.RunFilter(FID_MC_GET_PRESENTERS_IN_SESSION, params, eventId);
			if(presentersData != null && presentersData.RecordList != null)
			{
				for (int i=0; i<presentersData.RecordList.size(); i++)
				{
					DAOInstanceData presenterRow = (DAOInstanceData)presentersData.RecordList.elementAt(i);
					DAOPropertyData propData = (DAOPropertyData)presenterRow.DataList.elementAt(0);
					int paperId = Integer.parseInt(propData.Value);
					AddPresenterToSchedule(paperId, false, eventId);
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddToSched", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Event added to your schedule",eventId);
		return result;	
	}
	
	/**
	 * Removes the session row, then removes its calendar entry whatever the sync setting, then
	 * removes each presenter of the session from the schedule without touching the calendar. The
	 * filter's return value is read but not used.
	 */
	DAOOpResult RemoveFromSchedule(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEFROMSCHEDULELOCAL, (DAOInstanceData)pmList[0], eventId);

			FilterRequestLocal.GetReturnValue(idata);
			
			DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
			int agendaId = tempdata.InstanceId;
			
			// Remove from Google Calendar
            ADDEventManager.RemoveFromGoogleCalendar(23003, (DAOInstanceData)pmList[0], eventId);

            // Same presenter lookup as AddToSchedule, keyed by the session's instance id.
            Vector params = new Vector();
			params.addElement(Integer.toString(agendaId));
			DAOInstanceData presentersData =  FilterRequestLocal.RunFilter(FID_MC_GET_PRESENTERS_IN_SESSION, params, eventId);
			if(presentersData != null && presentersData.RecordList != null)
			{
				for (int i=0; i<presentersData.RecordList.size(); i++)
				{
					DAOInstanceData presenterRow = (DAOInstanceData)presentersData.RecordList.elementAt(i);
					DAOPropertyData propData = (DAOPropertyData)presenterRow.DataList.elementAt(0);
					int paperId = Integer.parseInt(propData.Value);
					RemovePresenterFromSchedule(paperId, false, eventId);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveFromSched", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Event removed from your schedule",eventId);
		return result;	
	}
	
	/**
	 * Inserts a to-do only when the existence filter returns null, "" or "0". If it already
	 * exists, nothing is written, yet the same success message is returned.
	 */
	DAOOpResult AddToDoToSchedule(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENTEXISTSINSCHEDULE1, (DAOInstanceData)pmList[0], eventId);

			String retval = FilterRequestLocal.GetReturnValue(idata);
			Vector args = new Vector();
			if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0)
			{
				// now insert the item
				String calevtid = Integer.toString(Utilities.getNumericId(eventId));
				args.addElement(calevtid);	// calendar event id
				// The same fresh numeric id fills two argument positions, followed by a string
				// local id, then title and description taken from DataList positions 0 and 1.
				args.addElement(calevtid);
				String localid = Utilities.getId(eventId);
				args.addElement(localid);
				DAOInstanceData data = (DAOInstanceData)pmList[0];
				DAOPropertyData propdata = (DAOPropertyData)data.DataList.elementAt(0);
				String title = propdata.Value;
			    propdata = (DAOPropertyData)data.DataList.elementAt(1);
			    String desc = propdata.Value;
			    args.addElement(title);
			    args.addElement(desc);
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDTODOTOSCHEDULE, args, eventId);
				
			}	
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddToSched", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		
		result.setMessage("Item added to your <STRID_OBJ_TODO_NAME>",eventId);
		return result;	
	}
	
	/**
	 * Passes the whole input instance to the removal filter and ignores its return value.
	 */
	DAOOpResult RemoveToDoFromSchedule(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVETODOFROMSCHEDULE, (DAOInstanceData)pmList[0], eventId);

			FilterRequestLocal.GetReturnValue(idata);
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveFromSched", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Item removed from your <STRID_OBJ_TODO_NAME>",eventId);
		return result;	
	}
	
	/**
	 * Same insert-or-update pattern as AddToSchedule, using a fresh association id and the
	 * exhibitor's instance id, with no calendar step.
	 */
	DAOOpResult AddExhibitorToSchedule(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_EXHIBITOREXISTSINSCHEDULE, (DAOInstanceData)pmList[0], eventId);

			String retval = FilterRequestLocal.GetReturnValue(idata);
			Vector args = new Vector();
			if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0)
			{
				// now insert the exhibitor
				String associd = Integer.toString(Utilities.getNumericId(eventId));
				args.addElement(associd);	// association id

				DAOInstanceData tempdata = (DAOInstanceData)pmList[0];				
				
			    args.addElement(Integer.toString(tempdata.InstanceId)); // exhibitor instance id
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDEXHIBITORSCHEDULELOCAL, args, eventId);
				
			}	
			else
			{	// update schedule
				String associd = retval;
				args.addElement(associd);	// association id
				FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATEEXHIBITORSCHEDULE, args, eventId);
			}	

			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddExhibitorToSchedule", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("<STRID_OBJ_EXHIBITOR_NAME> added to your <STRID_OBJ_TODO_NAME>",eventId);
		return result;	
	}
	
	/**
	 * Passes the whole input instance to the removal filter; only an exception changes the
	 * message.
	 */
	DAOOpResult RemoveExhibitorFromSchedule(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEEXHIBITORFROMSCHEDULELOCAL, (DAOInstanceData)pmList[0], eventId);

			FilterRequestLocal.GetReturnValue(idata);
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveExhibitorFromSchedule", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("<STRID_OBJ_EXHIBITOR_NAME> removed from your <STRID_OBJ_TODO_NAME>",eventId);
		return result;	
	}
	
	/**
	 * Arguments are the instance id and the value at DataList position 2, so the caller's property
	 * order decides which value is saved as notes.
	 */
	DAOOpResult SaveMyScheduleNotes(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			Vector args = new Vector();
			DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
			DAOPropertyData propdata = (DAOPropertyData)tempdata.DataList.elementAt(2);
			args.addElement(Integer.toString(tempdata.InstanceId));
			String notes = propdata.Value;
			args.addElement(notes);
			FilterRequestLocal.RunFilter(FID_UPDATE_MY_SCHEDULE_NOTES, args, eventId);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("SaveMyScheduleNotes", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Saved Successfully",eventId);
		return result;	
	}
	
	/**
	 * Same as SaveMyScheduleNotes, but the notes value is read from DataList position 3 and a
	 * different filter is run.
	 */
	DAOOpResult SaveMyPaperNotes(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			Vector args = new Vector();
			DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
			DAOPropertyData propdata = (DAOPropertyData)tempdata.DataList.elementAt(3);
			args.addElement(Integer.toString(tempdata.InstanceId));
			String notes = propdata.Value;
			args.addElement(notes);
			FilterRequestLocal.RunFilter(FID_MC_SAVE_NOTES_FOR_PAPER, args, eventId);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("SaveMyScheduleNotes", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Saved Successfully",eventId);
		return result;	
	}
	
	/**
	 * Reads notes, event type and event from DataList positions 2, 3 and 4 and passes them in the
	 * order type, event, notes. The local event string is separate from the eventId field that
	 * picks the store.
	 */
	DAOOpResult SaveNotes(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			Vector args = new Vector();
			DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
			DAOPropertyData Propnotes = (DAOPropertyData)tempdata.DataList.elementAt(2);
			DAOPropertyData propeventtype = (DAOPropertyData)tempdata.DataList
					.elementAt(3);
			DAOPropertyData Propeventid = (DAOPropertyData)tempdata.DataList.elementAt(4);
			String notes = Propnotes.Value;
			String eventtype = propeventtype.Value;
			String event = Propeventid.Value;
			args.addElement(eventtype);
			args.addElement(event);
			args.addElement(notes);
			FilterRequestLocal.RunFilter(FID_UPDATE_NOTES_FAVORITES, args, eventId);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("SaveNotes", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Saved Successfully", eventId);
		return result;	
	}
	
	
	/**
	 * DataList positions 0, 1 and 2 are passed through in the same order as local id, title and
	 * description.
	 */
	DAOOpResult SaveNewItem(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			Vector args = new Vector();

			DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
			DAOPropertyData propIdLocal = (DAOPropertyData)tempdata.DataList.elementAt(0);
			DAOPropertyData propTitle = (DAOPropertyData)tempdata.DataList.elementAt(1);
			DAOPropertyData propdesc = (DAOPropertyData)tempdata.DataList.elementAt(2);
			

			String IdLocal = propIdLocal.Value;
			String title = propTitle.Value;
			String desc = propdesc.Value;
			args.addElement(IdLocal);
			args.addElement(title);
			args.addElement(desc);
			FilterRequestLocal.RunFilter(FID_FID_UPDATE_MY_NEW_ITEM, args, eventId);
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("savenewitem", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Saved Successfully", eventId);
		return result;	
	}
	
	/**
	 * Replaces its own result with the one from IUDPresenterToFav with isDelete "0". That result
	 * has a message only when a notes property was present. Otherwise the "added to favorites"
	 * message and error code are filled in here.
	 */
	DAOOpResult AddPresenterToFav(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode; 		
		
		try
		{
			result = IUDPresenterToFav(errorObject, "0");
			
			if(result.getMessage() == null)
			{
			result.Error = errorObject._ErrorCode;
			result.setMessage("Presenter added to your favorites",eventId);
	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddPresenterToFav", e.getMessage());
			result.setMessage("An error occured.",eventId);
		}
		return result;	
	}
	
	/**
	 * The result of IUDPresenterToFav with isDelete "1" is discarded, so the removal message is
	 * set even when a notes property was present.
	 */
	DAOOpResult RemovePresenterFromFav(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode; 		
		
		try
		{
			IUDPresenterToFav(errorObject, "1");
			result.Error = errorObject._ErrorCode;
			result.setMessage("Presenter removed from your favorites",eventId);
	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddPresenterToFav", e.getMessage());
			result.setMessage("An error occured.",eventId);
		}
		return result;	
	}
	
	/**
	 * Splits the value of property 1200011015 on "_" and passes parts 0, 2 and 3, so "a_b_c_d"
	 * sends "a", "c" and "d". Fewer than four parts throws ArrayIndexOutOfBoundsException. A fresh
	 * association id is drawn for adds and deletes alike.
	 */
	DAOOpResult IUDPresenterToFav(ErrorObject errorObject, String isDelete) throws Exception
	{
		DAOOpResult result = new DAOOpResult();
		String[] param = Utilities.split_Str(Utilities.FindData(
                ((DAOInstanceData)pmList[0]).DataList, 1200011015, "").Value,"_");
		
		
		DAOPropertyData notesPropData = Utilities.FindData(
                ((DAOInstanceData)pmList[0]).DataList, 1200012704, "");

		Vector args = new Vector();
		String associd = Integer.toString(Utilities.getNumericId(eventId));
		args.addElement(associd);	// association id
		args.addElement(param[0]);
		args.addElement(param[2]);
		args.addElement(param[3]);
		args.addElement(isDelete);
		// When there is no notes property, an empty string is sent; only then is no success
		// message set below.
		args.addElement(notesPropData == null ?  "" : notesPropData.Value);
		FilterRequestLocal.RunFilter(FID_MC_IUD_PAPER_TO_FAV_LOCAL, args, eventId);
		
		

		if (notesPropData != null)
		{
			result.Error = errorObject._ErrorCode;
			result.setMessage("Notes saved successfully.",eventId);
		}
	return result;
	}
	/**
	 * Inserts or updates the paper's schedule row with the same null, "" or "0" test as the other
	 * schedule methods. It then loads the paper's detail row and, when sync is 1 and the flag is
	 * set, replaces its calendar entry. The detail lookup runs even when the calendar step is
	 * skipped, so an empty result throws.
	 */
	static void AddPresenterToSchedule(int paperId, boolean addPaperToDeviceCalendar, int eventId) throws Exception
	{
		Vector args = new Vector();
		args.addElement(Integer.toString(paperId));
		DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MC_PAPER_EXISTS_IN_SCHEDULE, args, eventId);
		String retval = FilterRequestLocal.GetReturnValue(idata);
		int calendarSynEnabled = getCalendarSyncEnabled(eventId);
		// args is reused, so it is cleared to leave the insert or update filter only its own
		// arguments.
		args.removeAllElements();
		String associd;
		if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0)
		{
			// now insert into agenda
			associd = Integer.toString(Utilities.getNumericId(eventId));
			args.addElement(associd);	// paper association id
			args.addElement(Integer.toString(paperId));
			FilterRequestLocal.RunFilter(FID_MC_ADD_PAPER_TO_SCHEDULE_LOCAL, args, eventId);
		}	
		else
		{	
			// update schedule
			associd = retval;
			args.addElement(associd);	// association id
			FilterRequestLocal.RunFilter(FID_MC_UPDATE_PAPER_TO_SCHEDULE_LOCAL, args, eventId);
		}	
		Vector presenters = new Vector();
		presenters.addElement(Integer.toString(paperId));
		DAOInstanceData presenterData = FilterRequestLocal.RunFilter(FID_MC_PRESENTER_DETAILS, presenters, eventId);
		DAOInstanceData presenterDataList = (DAOInstanceData) presenterData.RecordList.elementAt(0);
		if (calendarSynEnabled == 1 && addPaperToDeviceCalendar)
		        {
			               ADDEventManager.RemoveFromGoogleCalendar(12000111, presenterDataList, eventId);
			               ADDEventManager.AddToGoogleCalendar(12000111, presenterDataList, eventId);
			               
		        }
	}
	/**
	 * Treats the input's instance id as the paper id and passes true, so a presenter added
	 * directly also reaches the calendar when sync is on.
	 */
	DAOOpResult AddPresenterToSchedule(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
			int paperId = tempdata.InstanceId;
			AddPresenterToSchedule(paperId, true, eventId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddPresenterToSchedule", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Presenter added to your schedule",eventId);
		return result;	
	}
	/**
	 * Reads the paper's detail row before running the remove filter, with the same one-element
	 * args vector for both. The calendar entry is removed from that saved row whenever the flag is
	 * set, whatever the sync setting.
	 */
	static void RemovePresenterFromSchedule(int paperId, boolean removePaperFromDeviceCalendar, int eventId) throws Exception
	{
		Vector args = new Vector();
		args.addElement(Integer.toString(paperId));
		DAOInstanceData presenterData = FilterRequestLocal.RunFilter(FID_MC_PRESENTER_DETAILS, args, eventId);
		DAOInstanceData presenterDataList = (DAOInstanceData) presenterData.RecordList.elementAt(0);
		DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MC_REMOVE_PAPER_FROM_SCHEDULE_LOCAL, args, eventId);
		FilterRequestLocal.GetReturnValue(idata);
		if (removePaperFromDeviceCalendar)
		{
			ADDEventManager.RemoveFromGoogleCalendar(12000111, presenterDataList, eventId);
		}
	}
	/**
	 * Uses the input's instance id as the paper id and passes true, so the calendar entry is
	 * removed too.
	 */
	DAOOpResult RemovePresenterFromSchedule(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
		
	
		try
		{
				
			DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
			int paperId = tempdata.InstanceId;
			RemovePresenterFromSchedule(paperId, true, eventId);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemovePresenterFromSchedule", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Presenter removed from your schedule",eventId);
		return result;	
	}
	
	/**
	 * Checks for the exhibitor named by the first input property. The lookup filter runs only when
	 * offline use is allowed and it is marked local; otherwise idata stays null. When an exhibitor
	 * is found, its id is stored under property 2001801 and the virtual-lead filter runs with that
	 * id and "64".
	 */
	DAOOpResult EOCLookup(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode;
		
		DAOInstanceData idata = null;
		
		if (!IsLookupdataValid())
		{
			result.Error = -1;
			result.setMessage("Please enter a valid name", eventId);
		}
		else
		{
			try
			{
				if (Application.AllowOffline(Integer.toString(FID_VENDOR_BOOTH_EXISTS)) && Application.getTheOfflineHelper().IsLocal(FID_VENDOR_BOOTH_EXISTS))
				{
					idata = FilterRequestLocal.RunFilter(FID_VENDOR_BOOTH_EXISTS, (DAOInstanceData)pmList[0], eventId);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("EOCLookup", e.getMessage());
				result.setMessage("Exhibitor record check failed", eventId);
				return result;
			}

			String retval = FilterRequestLocal.GetReturnValue(idata);

			boolean vendorexists = true;
			String vendorid = "0";
			
			// A null, "" or "0" return counts as no exhibitor.
			if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0)
				vendorexists = false;
			else
				vendorid = retval;
			
			if (vendorexists == false)
			{
				result.setMessage("No exhibitor found", eventId);	
				// This changes the ErrorObject that Run wraps in the Response. result.Error
				// already holds the earlier copy and stays unchanged.
				errorObject._ErrorCode = -1;
			}
			else
			{
				try
				{
					Application.getTheLM().setData(2001801, vendorid);

					Vector params = new Vector();
					params.addElement(vendorid);
					
					params.addElement(Integer.toString(64));

					FilterRequestLocal.RunFilter(FID_MC_ADD_VIRTUAL_LEAD, params, eventId);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Trace.WriteInfo("EOCLookup", e.getMessage());
					// A failure here returns without setting any message.
					return result;
				}
				result.setMessage("", eventId);
			}
		}
		return result;
	}
	/**
	 * Same insert-or-update pattern as AddExhibitorToSchedule, keyed by the attendee's instance
	 * id.
	 */
	private DAOOpResult AddAttendeeToSchedule(ErrorObject errorObject) {
		
		
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
	
		try
		{
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_ATTENDEEEXISTSINSCHEDULE, (DAOInstanceData)pmList[0], eventId);

			String retval = FilterRequestLocal.GetReturnValue(idata);
			Vector args = new Vector();
			if (retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0)
			{
				// now insert the attendee
				String associd = Integer.toString(Utilities.getNumericId(eventId));
				args.addElement(associd);	// association id

				DAOInstanceData tempdata = (DAOInstanceData)pmList[0];				
				
			    args.addElement(Integer.toString(tempdata.InstanceId)); // attendee instance id
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDATTENDEESCHEDULELOCAL, args, eventId);
				
			}	
			else
			{	// update schedule
				String associd = retval;
				args.addElement(associd);	// association id
				FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATEATTENDEESCHEDULE, args, eventId);
			}	

			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddAttendeeToSchedule", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Attendee added to My Contacts",eventId);
		return result;	
	}
	/**
	 * Passes the whole input instance to the removal filter; only an exception changes the
	 * message.
	 */
	DAOOpResult RemoveAttendeeFromSchedule(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 		
				
		try
		{
				
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEATTENDEEFROMSCHEDULELOCAL, (DAOInstanceData)pmList[0], eventId);

			FilterRequestLocal.GetReturnValue(idata);					
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveAttendeeFromSchedule", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		
			result.setMessage("Attendee removed from My Contacts",eventId);
		
		return result;	
	}
	
	/**
	 * Reads the desired sync state from the input. For 1 it stores enable, loads the user's
	 * schedule and adds each entry of the three known event types to the calendar. Any other
	 * number stores disable. A missing property leaves newValue null, and parseInt throws into the
	 * catch below.
	 */
	DAOOpResult SaveCalendarSyncOptions(ErrorObject errorObject) {
		
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		try {
			DAOInstanceData tempdata = (DAOInstanceData) pmList[0];
			String newValue = null;
			// The column index of the event type is found from the first schedule row only and
			// applied to every row, so all rows must share one layout. If the column is missing,
			// index stays -1 and elementAt throws.
			int index=-1;
			for (int i=0; i< tempdata.DataList.size(); i++) 
			{
				DAOPropertyData propData = (DAOPropertyData)tempdata.DataList.elementAt(i);
				if(PROPID_ATTENDEE_CALENDAR_SYNC_ENABLED == propData.Id) {
					
					newValue = propData.Value;
					
				}
			}
			int enable = Integer.parseInt(newValue);
			String userid = Integer.toString(Application.getUserId(eventId));
			Vector args = new Vector();
			args.addElement(userid);
			if (enable == 1) {
				FilterRequestLocal.RunFilter(FID_UPDATE_CALENDAR_SYNC_ENABLE, args, eventId);
				DAOInstanceData syncData = FilterRequestLocal.RunFilter(FID_MC_SCHEDULE_FOR_SYNC, args, eventId);
				if (syncData.RecordList != null && syncData.RecordList.size() > 0) {
					DAOInstanceData syncDataList = (DAOInstanceData) syncData.RecordList.elementAt(0);
					for (int i = 0; i < syncDataList.DataList.size(); i++) {
						DAOPropertyData propdata = (DAOPropertyData) syncDataList.DataList.elementAt(i);
						if (PROPID_ATTENDEE_SCHEDULE_EVENTTYPE == propdata.Id) {
							
							index = i;
							break;
						}
					}
					if (syncData.RecordList != null && syncData.RecordList.size() > 0) {
						for (int i = 0; i < syncData.RecordList.size(); i++) {
							DAOInstanceData data1 = (DAOInstanceData) syncData.RecordList.elementAt(i);
							DAOPropertyData propdata = (DAOPropertyData) data1.DataList.elementAt(index);
							int eventType = Integer.parseInt(propdata.Value);
							// Each recognised type code is passed to addEventDataToCalendar
							// unchanged; rows of any other type are skipped.
							if(23003 == eventType) {
								ADDEventManager.addEventDataToCalendar(23003, (DAOInstanceData) data1, eventId);
								
							}else if (10058 == eventType){
								ADDEventManager.addEventDataToCalendar(10058, (DAOInstanceData) data1, eventId);
							}else if (12000044 == eventType){
								ADDEventManager.addEventDataToCalendar(12000044, (DAOInstanceData) data1, eventId);
							}
						}
					}
				}
				result.setMessage("Calendar sync enabled",eventId);
				return result;
			}
			else {
				FilterRequestLocal.RunFilter(FID_UPDATE_CALENDAR_SYNC_DISABLE, args, eventId);
				result.setMessage("Calendar sync disabled",eventId);
				return result;
			}
		}catch(Exception e) {
			e.printStackTrace();
			Trace.WriteInfo("SaveCalendarSyncOptions", e.getMessage());
			result.setMessage("An error occured.",eventId);
		}
		return result;
	}

	/**
	 * Writes one audit row. Unlike the other handlers, pmList here holds five Strings: action id,
	 * parameter, audit data, object type and object instance. Null parameter or audit data become
	 * "". Every exception is swallowed, and Run returns a null result for this action.
	 */
	void auditAction()
	{
		try
		{
			String actionId = (String)pmList[0];
			String param = (String)pmList[1];
			String auditData = (String)pmList[2];
			String objectType = (String)pmList[3];
			String objectInstance = (String)pmList[4];

			int Id = Utilities.getNumericId(eventId);
			
			if (param == null)
				param = "";
			if (auditData == null)
				auditData = "";
			
			String ctx = Integer.toString(Application.getUserId(eventId));
	        
	        Vector args = new Vector();
	        // The order of arguments is fixed by the audit filter: new id, action, parameter,
	        // object type, object instance, audit data, then user id.
	        args.addElement(String.valueOf(Id));
	        args.addElement(actionId);
	        args.addElement(param);
	        args.addElement(objectType);
	        args.addElement(objectInstance);
	        args.addElement(auditData);
	        args.addElement(ctx);
	        
			FilterRequestLocal.RunFilter(FID_MC_INSERT_AUDIT, args, eventId);
		}
		catch(Exception e)
		{
		}
	}
	
	DAOOpResult archiveAttendeeMessage(ErrorObject errorObject)
	{
		DAOOpResult result = new DAOOpResult();

		result.Error = errorObject._ErrorCode; 
		
		
		try
		{
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_ARCHIVE_ATTENDEE_MSG, (DAOInstanceData)pmList[0], eventId);
			
			FilterRequestLocal.GetReturnValue(idata);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("archiveAttendeeMessage", e.getMessage());
			result.setMessage("An error occured.",eventId);
			return result;
		}
		result.setMessage("Message is archived", eventId);
		
		return result;	
	}

	
	/**
	 * Does not log out directly. It enqueues a task that shows a confirmation. The callback ends
	 * the dialog and, only when the answer is 0, passes "cleanupandlogoutuser" to
	 * CommMgr.executeInternalCL, the same name Run maps to CleanUpAndLogoutUser. The method
	 * returns an empty message before the user answers.
	 */
	public DAOOpResult LogoutOrSwitchUser(final ErrorObject errorObject)
	{
		final DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		try
		{
			final IDevContainer container=Application.getTheLM().getActiveLayout().getContainer();
			final IDevConfirmation confirmation;
			 confirmation=Application.getTheApp().GetDeviceFactory().GetConfirmation();
			
			Application.getTheApp().Enqueue(new Runnable(){

			@Override
			public void run() {
				confirmation.show("You will now be logged out. All data created on your device will be erased. Select Continue to logout.", 
						7, new ICallBack(){

							@Override
							public void Call(CallContext callContext, Object data) {
								// The callback data is cast to Integer, so a non-Integer answer
								// throws ClassCastException inside the callback.
								Integer choice = (Integer)data;
								container.endDialog(4);
								// only a choice of 0 proceeds with the logout
								if(1 != choice.intValue() && choice.intValue() == 0)
								{
									try {
										// The cookie carries this instance's eventId, captured by
										// the anonymous classes.
										CommMgr.executeInternalCL(true,  new Cookie("", eventId), null, "cleanupandlogoutuser", null,null, null, false, null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
					
				},container);
			}});
		}
		catch(Exception e)
		{
			// If getting the container or confirmation throws, the result returns without a
			// message and nothing is enqueued.
			return result;
		}
		result.setMessage("",eventId);
		return result;	
	}
	
	/**
	 * Cancels the schedulers, wipes the store with the configured scripts, resets login
	 * credentials, then resets the screens, in that order.
	 */
	void CleanUpAndLogoutUser()
	{
		Application.cancelSchedulers();
		cleanupDatabase();
    	// reload the login screen
    	clearStackAndLoadLoginScreen();
	}
	
	/**
	 * Runs each cleanup statement from the global config, splitting on "@#", so "A@#B" runs A then
	 * B. A failing statement is logged and the rest still run. Credentials are reset in a separate
	 * try, so a script failure does not skip it.
	 */
	void cleanupDatabase()
    {
    	String s = StoreMgr.getGlobalConfig(eventId).GetMCCleanUpScripts();
    	try
    	{
    		String[] sqlArray = Utilities.split_Str(s, "@#");
    		for (int i = 0; i < sqlArray.length; i++)
    		{
    			try
    			{
        		StoreMgr.getDevStore(eventId).execRawSql(sqlArray[i], null, null);
    			}
    			catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	try
    	{
    		// Reset any login credentials
    		Login.resetCredentials(eventId);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	/**
	 * A standalone app resets its sync runtime and cached data and returns to the home screen.
	 * Otherwise the current event id and two config keys are reset, the stack returns to the
	 * master home, and the event store is reset. Any exception is logged and the method simply
	 * returns.
	 */
	public void clearStackAndLoadLoginScreen() {
		try
		{	
			if (Application.getTheApp().GetDeviceFactory().GetUtil().getIsStandaloneEventApp())
			{
				Application.getTheVM().getSyncROT().resetObjSyncRuntime();
				Application.getTheLM().clearDataAndLayoutsHashTable();	
				
				// With anonymous login the loop below exits at once; otherwise the current screen
				// is checked again on each pass.
				boolean appAnonymousLogin = Application.getTheApp().GetDeviceFactory().GetUtil().getAppAnonymousLogin();
				Object homeScreen = Application.getTheApp().getCurrentScreen();
				if (!(homeScreen instanceof ADDHomeScreenActivity))
					Application.getTheLM().manageStackForRevertToHome();
				// Continues until the current screen is an ADDHomeScreenActivity, and that screen
				// is what End receives below.
				while (true)
				{
					if (appAnonymousLogin == true)
					{
						break;
					}
					else if (homeScreen instanceof ADDHomeScreenActivity)
						break;
					
					homeScreen = Application.getTheApp().getCurrentScreen();
				}
				Application.init2();
				// Only for non-anonymous login is the home layout id set to 0 and the home screen
				// ended.
				if (appAnonymousLogin == false)
				{
					Application.getTheLM().setHomeLayoutId(0);
					Application.getTheApp().End(homeScreen);
				}
			}
			else
			{
				// Setting the current event id to -1 and clearing the stored event value moves the
				// app back to the master event before its stacks and stores are reset.
				Application.currentEventId = -1;
				Application.configMgr.setValue(1004, "-1", Application.getMasterEventId());
				Application.configMgr.setValue(6, Integer.toString(0), eventId);				
				Application.getTheLM().manageStackForRevertToMasterHome();
				Application.getTheVM().getSyncROT().resetObjSyncRuntime();
				Application.getTheLM().clearDataAndLayoutsHashTable();
				StoreMgr.ResetEventStore(eventId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Picks the handler whose name equals methodName exactly. An unknown name, auditaction or
	 * cleanupandlogoutuser leaves result null. The one ErrorObject is passed to handlers and then
	 * into the Response, so a handler that changes it, as EOCLookup does, changes the code the
	 * caller sees. Exceptions the handlers do not catch leave Run.
	 */
	@Override
	public Response Run()
	{
		int errorCode = 0;
		String errorMessage = "";
		DAOOpResult result = null;
		
		// Starts with code 0 and an empty message; handlers copy _ErrorCode into result.Error.
		ErrorObject errorObject = new ErrorObject(errorCode, errorMessage);
		
		if (methodName.compareTo("eoclead") == 0)
			result = EOCLead(errorObject);
		else if (methodName.compareTo("trackleadfromname") == 0)
			result = trackLeadFromName(errorObject);
		else if (methodName.compareTo("trackleadfromname2") == 0)
			result = trackLeadFromName2(errorObject);
		else if (methodName.compareTo("trackleadfromattendee") == 0)
			result = trackLeadFromAttendee(errorObject);
		else if (methodName.compareTo("enablesync") == 0)
			result = EnableSync(errorObject);
		else if (methodName.compareTo("disablesync") == 0)
			result = DisableSync(errorObject);
		else if (methodName.compareTo("saveleads") == 0)
			result = SaveLeads(errorObject);
		else if (methodName.compareTo("emailleads") == 0)
			result = EmailLeads(errorObject);
		else if (methodName.compareTo("saveleadslocal") == 0)
			result = SaveLeadsLocal(errorObject);
		else if (methodName.compareTo("eoclookup") == 0)
			result = EOCLookup(errorObject);
		else if (methodName.compareTo("addtoschedule") == 0)
			result = AddToSchedule(errorObject);
		else if (methodName.compareTo("removefromschedule") == 0)
			result = RemoveFromSchedule(errorObject);
		else if (methodName.compareTo("addexhibitortoschedule") == 0)
			result = AddExhibitorToSchedule(errorObject);
		else if (methodName.compareTo("removeexhibitorfromschedule") == 0)
			result = RemoveExhibitorFromSchedule(errorObject);
		else if (methodName.compareTo("addattendeetoschedule") == 0)
			result = AddAttendeeToSchedule(errorObject);
		else if (methodName.compareTo("removeattendeefromschedule") == 0)
			result = RemoveAttendeeFromSchedule(errorObject);
		else if (methodName.compareTo("addpresentertoschedule") == 0)
			result = AddPresenterToSchedule(errorObject);
		else if (methodName.compareTo("removepresenterfromschedule") == 0)
			result = RemovePresenterFromSchedule(errorObject);
		else if (methodName.compareTo("addpresentertofav") == 0)
			result = AddPresenterToFav(errorObject);
		else if (methodName.compareTo("removepresenterfromfav") == 0)
			result = RemovePresenterFromFav(errorObject);
		else if (methodName.compareTo("savemyschedulenotes") == 0)
			result = SaveMyScheduleNotes(errorObject);
		else if (methodName.compareTo("savemypapernotes") == 0)
			result = SaveMyPaperNotes(errorObject);
		else if (methodName.compareTo("savenotes") == 0)
			result = SaveNotes(errorObject);
		else if (methodName.compareTo("addtodotoschedule") == 0)
			result = AddToDoToSchedule(errorObject);
		else if (methodName.compareTo("removetodofromschedule") == 0)
			result = RemoveToDoFromSchedule(errorObject);
		else if (methodName.compareTo("auditaction") == 0)
			auditAction();
		else if (methodName.compareTo("savecalendarsyncoptions") == 0)
			result = SaveCalendarSyncOptions(errorObject);
		else if(methodName.compareTo("savenewitem") == 0)
			result = SaveNewItem(errorObject);
		else if(methodName.compareTo("archiveattendeemessage") == 0)
			result = archiveAttendeeMessage(errorObject);
		else if (methodName.compareTo("logoutorswitchuser") == 0)
				 result = LogoutOrSwitchUser(errorObject);
		else if (methodName.compareTo("cleanupandlogoutuser") == 0)
		         CleanUpAndLogoutUser();
		// Returned for every name, matched or not, with result possibly null.
		return new Response(errorObject, result);
	}
}
