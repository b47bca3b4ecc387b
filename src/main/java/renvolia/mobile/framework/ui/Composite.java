/*
 * Base class for a UI composite inside a layout cell. It binds a metadata description
 * (DAOADTComposite) to a device widget (IDevComposite) that the device factory creates.
 * createDevComposite must run before Render, the action-rendering methods and the dirty-state
 * methods, because they all use the widget it stores. User actions enter through
 * notifyAction(String) and go through validation, parameter building and optional confirmation in
 * notifyActionInternal. notifyAction(int, Object) then dispatches them to navigation, data sync or
 * remote calls, and the results come back through OnActionNotify. Name/value composite data, read
 * through the getCDValue overloads, controls headers, colours, titles and action visibility, and a
 * group of credential helpers keeps login state in the device store.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.ServiceHelper;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOCompositeData;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply loading, resetting, value access and cloning, and inherit action handling and
 * composite-data lookup. Some paths cast this to FormView or TableView, so they only work on those
 * subclasses.
 */
public abstract class Composite
{
	protected IDevContainer _container;
	protected IDevComposite _devComposite;
	/**
	 * Assigned through the package-private setInstanceId. Refresh reloads with this id.
	 */
	private int _instanceId;
	/**
	 * Starts false and only becomes true through setLoadCompleted. Nothing here sets it back.
	 */
	private boolean _loadCompleted = false;
	/**
	 * Maps a property key to a colour string. LoadCompData fills it from the PropColors entry, and
	 * set_propColorsHash can replace it.
	 */
	private Hashtable _propColorsHash = new Hashtable();
	/**
	 * Set by RenderAction when it defers conditional actions, and read by RenderActionPostLoad to
	 * decide whether to add them once data is loaded.
	 */
	private boolean hasConditionalActions = false;
	private String _compositeTitle = null;
	private String _LayoutTitle = null;

	// layout and cell references
	protected Layout _layout;
	protected LayoutCell _layoutCell;

	//serialization instance for that composite
	protected DAOADTComposite _daoADTComposite;

	/**
	 * Leaves layout, cell and metadata unset, so any method that reads _daoADTComposite or _layout
	 * fails until those fields are filled.
	 */
	public Composite()
	{
	}

	public Composite(Layout layout, LayoutCell layoutcell, DAOADTComposite daoadtcomposite)
	{
		// cache the layout and layoutcell references
		_layout = layout;
		_layoutCell = layoutcell;

		//cache the metadata instance
		_daoADTComposite = daoadtcomposite;
	}

	/**
	 * Subclasses return a copy of this composite bound to the given layout and cell.
	 */
	public abstract Composite Clone(Layout newLayout, LayoutCell newLayoutCell);

	public IDevComposite getDevComposite()
	{
		return _devComposite;
	}

	public int getInstanceId()
	{
		return _instanceId;
	}

	public LayoutCell getLayoutCell()
	{
		return _layoutCell;
	}

	void setInstanceId(int id)
	{
		_instanceId = id;
	}

	/**
	 * These getters read straight from the Composite descriptor inside the metadata, so they
	 * require the constructor's metadata argument to be non-null.
	 */
	int getDataSourceId()
	{
		return _daoADTComposite.Composite.DataSource;
	}

	public int getObjectType()
	{
		return _daoADTComposite.Composite.Type;
	}

	public int getCompositeType()
	{
		return _daoADTComposite.Composite.CompositeType;
	}

	public DAOADTComposite getDAOADTComposite()
	{
		return _daoADTComposite;
	}

	public Layout GetLayout()
	{
		return _layout;
	}

	/**
	 * Counts the predefined actions enabled by Style bits plus the metadata actions. Bit 8 adds
	 * New (1), bit 0x10 adds Save and Cancel (2) and bit 0x20 adds Delete (1). For example, Style
	 * 0x18 with three Actions gives 1 + 2 + 3 = 6.
	 */
	public int getActionsCount()
	{
		int actionsCount = 0;
		if((_daoADTComposite.Composite.Style & 8) > 0)
		{
			actionsCount++;
		}
		if((_daoADTComposite.Composite.Style & 0x10) > 0)
		{
			actionsCount += 2;
		}
		if((_daoADTComposite.Composite.Style & 0x20) > 0)
		{
			actionsCount++;
		}
		if(_daoADTComposite.Actions != null)
		{
			actionsCount += _daoADTComposite.Actions.length;
		}

		return actionsCount;
	}

	/**
	 * Stores the container first, because RenderAction later passes get_container() to
	 * createActionPanel. Then it asks the device factory for a widget of this CompositeType and
	 * links the widget back to this composite.
	 */
	public void createDevComposite(IDevContainer container)
	{
		set_container(container);
		// get a handle to the deviceToolkit alwyas
		_devComposite = Application.getTheApp().GetDeviceFactory().GetComposite(container, _daoADTComposite.Composite.CompositeType);
		_devComposite.setComposite(this);
	}

	public void Render(Vector loadContext)
	{
		//component create.
		if(getCDValue("CD_SHOWHEADER").equals("true"))
			_devComposite.addHeader(_daoADTComposite.Composite.Name, null);

		if(getCDValue("DateWithPrevNext", null) != null)
		{
			String DateWithPrevNext = getCDValue("DateWithPrevNext", null);

			if(DateWithPrevNext.toLowerCase().indexOf("@pm1") < 0)
			{
				((TableView) this).getIdOfDisplayDate(DateWithPrevNext, null);
			}
			
		}

		_devComposite.Render();
	}

	/**
	 * Reads optional composite-data entries into state that the rest of the UI uses: the colour
	 * map and the two titles.
	 */
	public void LoadCompData()
	{

		if("" != getCDValue("PropColors"))
		{
			// PropColors has the form key,value;key,value and each entry is split at its first
			// comma. For example, "12,red;15,#00FF00" gives {12 -> red, 15 -> #00FF00}. Every
			// entry needs a comma, or substring receives -1 and throws.
			String []propColorsArr = Utilities.split_Str(getCDValue("PropColors"),";");
			for(int i = 0; i < propColorsArr.length; i++)
			{
				String c = propColorsArr[i];
				int indx = c.indexOf(",");
				_propColorsHash.put(c.substring(0, indx), c.substring(indx + 1,c.length()));
			}
		}

		if("" != getCDValue("CompositeTitle"))
		{
			setCompositeTitle(getCDValue("CompositeTitle"));
		}

		if("" != getCDValue("LayoutTitle"))
		{
			setLayoutTitle(getCDValue("LayoutTitle"));
		}

	}

	/**
	 * Linear search over the metadata actions by Id. It returns null when nothing matches and
	 * expects Actions to be non-null.
	 */
	public DAOAction getAction(int actionId)
	{
		for(int i = 0; i < _daoADTComposite.Actions.length; i++)
		{
			DAOAction action = _daoADTComposite.Actions[i];
			if(action.Id == actionId)
				return action;
		}
		return null;
	}

	/**
	 * Finds the per-composite placement record for an action id by matching ActionId. It returns
	 * null when there is none.
	 */
	DAOCompositeAction getCompositeAction(int actionId)
	{
		for(int i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++)
		{
			DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
			if(compaction.ActionId == actionId)
				return compaction;
		}

		return null;
	}

	/**
	 * Builds the context-menu list as FieldValue(id, label) pairs. It starts with the built-in
	 * Open entry (-6), which notifyActionInternal routes to the layout cell, then adds each
	 * composite action whose condition passes. Unlike RenderAction, it does not skip Style 3
	 * actions.
	 */
	public Vector GetContextActions()
	{
		int len = 0;

		if((_daoADTComposite.Composite != null) && (_daoADTComposite.Composite.CompositeActions != null))
			len = _daoADTComposite.Composite.CompositeActions.length;

		Vector actions = new Vector(len + 1);

		FieldValue action = new FieldValue(Integer.toString(-6), "Open");
		actions.addElement(action);
		for(int i = 0; i < len; i++)
		{
			DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
			// An action is shown unless a condition turns this to something other than 1. A
			// ConditionKey that does not split into exactly two parts therefore keeps the action.
			int retval = 1;
			String cKey = compaction.ConditionKey.toString();
			String conditionKeyArray[] = Utilities.split_Str(cKey, "=");
			if(!cKey.equalsIgnoreCase(null) && conditionKeyArray.length == 2)
			{

				// A left side of "0" marks the right side as raw SQL for the filter-result store.
				// The first column of the first row must parse to 1 for the action to stay. When
				// the query returns no rows, retval keeps its initial 1 and the action stays.
				if(conditionKeyArray[0].equals("0"))
				{
					String sql = conditionKeyArray[1];

					DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, _layout.getEventId());
					if(idata.RecordList != null && idata.RecordList.size() > 0)
					{
						DAOInstanceData idata2 = (DAOInstanceData)idata.RecordList.elementAt(0);
						DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(0);
						retval = Integer.parseInt(propdata.Value);
					}
				}
				else
				{
					// Any other left side names a field of the widget, whose value must equal the
					// right side exactly. For example, "status=open" shows the action only while
					// the status field holds "open".
					if(!_devComposite.getValue(conditionKeyArray[0]).equals(conditionKeyArray[1]))
					{
						retval = 0;
					}
				}

			}
			if(retval == 1)
			{
				DAOAction action1 = getAction(compaction.ActionId);
				String name;
				name = GetActionName(action1, compaction.Name);
				FieldValue action2 = new FieldValue(Integer.toString(compaction.ActionId), name);

				actions.addElement(action2);
			}
		}

		return actions;
	}

	/**
	 * Adds the predefined actions with negative ids matching the Style bits used by
	 * getActionsCount. Change Password (-8) is added only when ShowChangePwd reads true.
	 */
	public void AddPredefinedActions()
	{
		if((_daoADTComposite.Composite.Style & 8) > 0)
		{
			_devComposite.addAction("New", null, -1);
		}
		if((_daoADTComposite.Composite.Style & 0x10) > 0)
		{
			_devComposite.addAction("Save", null, -2);
			_devComposite.addAction("Cancel", null, -3);
		}
		if((_daoADTComposite.Composite.Style & 0x20) > 0)
		{
			_devComposite.addAction("Delete", null, -4);
		}
		if((getCDValue("ShowChangePwd", false)))
		{
			_devComposite.addAction("Change Password", null, -8);
		}
	}

	/**
	 * Creates the action panel, then renders the composite actions immediately unless at least one
	 * of them has a condition. Only actions with Style other than 3 are rendered here.
	 */
	public void RenderAction()
	{
		// render the actions
		_devComposite.createActionPanel(get_container());
		if(_daoADTComposite.Composite.CompositeActions != null)
		{
			int i;
			for(i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++)
			{
				DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
				String cKey = compaction.ConditionKey.toString();
				// A single conditional action defers every composite action: none are added here,
				// and RenderActionPostLoad adds them once field values exist to test the
				// conditions against.
				if(!cKey.equalsIgnoreCase(null) && (cKey.indexOf("=") > 0) && compaction.Style != 3)
				{
					// Do not add conditional actions on form load and
					// return.
					setHasConditionalActions(true);
					return;
				}
			}
			// Configured overrides and the sort by Position must be applied before the loop, so
			// the widget receives the final labels, icons and order.
			AddConfActionValues();
			for(i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++)
			{
				DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
				if(compaction.Style != 3)
				{
					DAOAction action = getAction(compaction.ActionId);
					String name;
					name = GetActionName(action, compaction.Name);

					// DisplayLocation 1 puts the action in the top bar with its IconTop. Every
					// other value puts it in the bottom bar with Description and Icon.
					if(compaction.DisplayLocation == 1)
						_devComposite.addActionTop(name, compaction.ActionId, compaction.Position, action.IconTop);
					else
						_devComposite.addActionBottom(name, action.Description, compaction.ActionId, compaction.Position, action.Icon);
				}
			}
		}
	}

	/**
	 * Applies per-layout and per-composite overrides from the configured-action manager to the
	 * metadata objects in place. Later reads of CompositeActions and Actions therefore see the new
	 * location, order, label and icon. It ends by sorting the array by Position.
	 */
	void AddConfActionValues()
	{
		int pos;
		int order;
		String alabel;
		String icon;

		for(int i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++)
		{
			DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
			pos = StoreMgr.getConfActionMgr(_layout.getEventId()).GetLocation(compaction.ActionId, _layout.getId(), compaction.CompositeId);
			order = StoreMgr.getConfActionMgr(_layout.getEventId()).GetActionOrder(compaction.ActionId, _layout.getId(), compaction.CompositeId);
			alabel = StoreMgr.getConfActionMgr(_layout.getEventId()).GetLabel(compaction.ActionId, _layout.getId(), compaction.CompositeId);
			icon = StoreMgr.getConfActionMgr(_layout.getEventId()).GetIcon(compaction.ActionId, _layout.getId(), compaction.CompositeId);
			// -1 from the manager means no override, so the metadata value stays.
			if(pos != -1)
			{
				compaction.DisplayLocation = pos;
			}
			if(order != -1)
			{
				compaction.Position = order;
			}
			// Labels and icons of length 0 or 1 are ignored and keep the metadata value.
			if(alabel != null && alabel.length() > 1)
			{
				compaction.Name = alabel;
			}
			if(icon != null && icon.length() > 1)
			{
				DAOAction action = getAction(compaction.ActionId);
				// This reads DisplayLocation after any override above, so a relocated action gets
				// the icon for its new bar.
				if(compaction.DisplayLocation == 1)
				{
					action.IconTop = icon;
				}
				else
				{
					action.Icon = icon;
				}
			}
		}
		sortCompositeAction();
	}

	/**
	 * Exchanges two entries of the shared CompositeActions array. It is used only by
	 * sortCompositeAction.
	 */
	void swap(int lastIndex, int maxLoation)
	{

		DAOCompositeAction a = _daoADTComposite.Composite.CompositeActions[lastIndex];
		DAOCompositeAction b = _daoADTComposite.Composite.CompositeActions[maxLoation];
		_daoADTComposite.Composite.CompositeActions[lastIndex] = b;
		_daoADTComposite.Composite.CompositeActions[maxLoation] = a;
	}

	/**
	 * Selection sort in ascending Position order. Each pass finds the largest Position in the
	 * unsorted prefix and swaps it to the end of that prefix. For example, positions [3,1,2]
	 * become [2,1,3] and then [1,2,3]. With strict '>', the first of several equal maxima is the
	 * one moved. Arrays of length 0 or 1 are left untouched.
	 */
	void sortCompositeAction()
	{
		for(int i = _daoADTComposite.Composite.CompositeActions.length; i > 1; i--)
		{
			int k = 0;
			int j = 0;
			int a = 0;
			for(a = 0; a < i; a++)
			{
				DAOCompositeAction AI = _daoADTComposite.Composite.CompositeActions[a];
				if(a == 0)
				{
					j = AI.Position;
					k = a;
				}
				else
				{
					if(AI.Position > j)
					{
						j = AI.Position;
						k = a;
					}
				}
			}
			// move the highest position to the end of the unsorted part
			if(k != (i - 1))
			{
				swap(i - 1, k);
			}
		}
	}

	/**
	 * Second stage of action rendering, run after load. It adds the predefined actions, then, only
	 * when RenderAction deferred them, evaluates every condition against current values and adds
	 * the passing actions. Both branches end with redrawActions so the widget shows the new set.
	 */
	void RenderActionPostLoad()
	{
		AddPredefinedActions();
		if(_daoADTComposite.Composite.CompositeActions != null && hasConditionalActions())
		{
			AddConfActionValues();
			for(int i = 0; i < _daoADTComposite.Composite.CompositeActions.length; i++)
			{
				DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
				if(compaction.Style != 3)
				{
					String cKey = compaction.ConditionKey.toString();
					int index = cKey.indexOf("=");

					// Actions without an '=' in their condition are unconditional and are added as
					// is.
					if(!cKey.equalsIgnoreCase(null) && (index > 0))
					{
						String left = cKey.substring(0, index);
						String right = cKey.substring(index + 1);
						if(left.equals("0"))
						{
							String sql = right;
							DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, _layout.getEventId());
							// Here retval starts at 0, so a SQL condition that returns no rows
							// hides the action. Only a first value of exactly 1 adds it.
							int retval = 0;
							if(idata.RecordList != null && idata.RecordList.size() > 0)
							{
								DAOInstanceData idata2 = (DAOInstanceData)idata.RecordList.elementAt(0);
								DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(0);
								retval = Integer.parseInt(propdata.Value);
							}
							if(retval == 1)
								addAction(compaction);
						}
						else if(evalExpression(cKey, null, this._devComposite))
						{
							addAction(compaction);
						}

					}
					else
					{
						addAction(compaction);
					}
				}
			}
			_devComposite.redrawActions();
		}
		else
		{
			_devComposite.redrawActions();
		}
	}

	/**
	 * Evaluates a chain of field comparisons joined by && or || strictly from left to right, with
	 * no precedence and no grouping. For example, "a=1||b=2&&c=3" with a true, b false and c true
	 * gives ((true || false) && true) = true. A key with no operator goes straight to evalSubExp.
	 */
	static boolean evalExpression(String cKey, DAOInstanceData instData, IDevComposite devComposite)
	{
		// Look for && and || conditions
		Pattern p = Pattern.compile("(([\\|]{2}|[\\&]{2}))");
		Matcher m = p.matcher(cKey);
		List<String> operators = new ArrayList<String>();
		boolean prevEvalResult = false;
		if(m.find())
		{
			do
			{
				// Operators are recorded in order of appearance, so operators[n-1] joins component
				// n-1 and component n.
				operators.add(cKey.substring(m.start(), m.end()));
			}
			while(m.find());

			// Evaluate the expression
			String components[] = m.replaceAll("\n").split("\n");
			int compnIndex = 0;
			for(; compnIndex < components.length; compnIndex++)
			{
				boolean currEval = evalSubExp(components[compnIndex], instData, devComposite);
				if(compnIndex == 0)
				{
					prevEvalResult = currEval;
					continue;
				}
				String operator = operators.get(compnIndex - 1);
				if(operator.equals("&&"))
				{
					// If any one condition fails, the entire
					// && condition fails
					if(prevEvalResult == false)
						continue;
					prevEvalResult = ((currEval) && (prevEvalResult)) ? true : false;
				}
				else if(operator.equals("||"))
				{
					// If any one condition succeeds, the entire
					// || condition succeeds
					prevEvalResult = ((!currEval) && (!prevEvalResult)) ? false : true;
				}
			}
		}
		else
		// Only one condition, evaluate that condition
		{
			return evalSubExp(cKey, instData, devComposite);
		}
		return prevEvalResult;
	}

	/**
	 * Tests one "field=value" or "field!=value" comparison. The field value is taken from the
	 * widget first and then from the first record of instData by UId, and a missing value counts
	 * as "". A null key or one without an '=' after its first character passes.
	 */
	static boolean evalSubExp(String cKey, DAOInstanceData instData, IDevComposite devComposite)
	{
		int index;
		if(cKey != null && ((index = cKey.indexOf("=")) > 0))
		{
			boolean hasNegation = false;
			if(cKey.indexOf("!=") > 0)
				hasNegation = true;
			// With "!=", the '=' found above sits one place after the '!', so the '!' is cut from
			// the field name. For example, "12!=5" gives left "12" and right "5".
			String left = cKey.substring(0, index - (hasNegation ? 1 : 0));
			String right = cKey.substring(index + 1);
			String value = null;
			if(devComposite != null)
				value = devComposite.getValue(left);
			if(value == null)
			{
				if(instData != null && instData.RecordList != null && instData.RecordList.size() > 0)
				{
					DAOInstanceData dataListArr = (DAOInstanceData)instData.RecordList.elementAt(0);
					for(Iterator iterator = dataListArr.DataList.iterator(); iterator.hasNext();)
					{
						Object objectPropData = iterator.next();
						DAOPropertyData propData = (DAOPropertyData)objectPropData;
						String fieldUId = propData.getUId();
						if(left.equals(fieldUId))
						{
							value = propData.Value;
							break;
						}
					}
				}
			}
			// A one-character left side is compared as a literal, replacing any looked-up value.
			// For example, "1=1" is true and "1=2" is false.
			if(left.length() == 1)
				value = left;
			if(value == null)
				value = ""; // if the field is not rendered in the form
			if(value.equals(right))
			{
				if(hasNegation)
					return false;
				else
					return true;
			}
			else
			{
				if(hasNegation)
					return true;
				else
					return false;
			}
		}
		return true;
	}

	/**
	 * Label lookup order: first an override in the event list under key 36 for this action id.
	 * Otherwise the composite's own name, or the action's Name when the composite has none, passed
	 * through the event list's composite strings.
	 */
	public String GetActionName(DAOAction action, String compactionname)
	{
		if(Application.getTheEL(_layout.getEventId()).HasString(36, action.Id, ""))
			return Application.getTheEL(_layout.getEventId()).GetString(36, action.Id, ""); // look in the overriden eventlist
		else
		{
			String name = compactionname;
			if(name == null || "null" == name)
			{
				name = action.Name;
			}
			return Application.getTheEL(_layout.getEventId()).GetCompositeString(name); // look in eventlist.
		}
	}

	/**
	 * Adds one action to the top or bottom bar in the same way as RenderAction.
	 * RenderActionPostLoad uses it for actions whose condition passed.
	 */
	void addAction(DAOCompositeAction compaction)
	{
		DAOAction action = getAction(compaction.ActionId);
		String name;
		name = GetActionName(action, compaction.Name);

		if(compaction.DisplayLocation == 1)
			_devComposite.addActionTop(name, compaction.ActionId, compaction.Position, action.IconTop);
		else
			_devComposite.addActionBottom(name, action.Description, compaction.ActionId, compaction.Position, action.Icon);
	}

	/**
	 * Returns false, after showing a numbered list of field errors, only when Error is non-zero
	 * and PropError has at least one entry. For example, two errors produce "Following Field(s)
	 * are invalid", then "1: Name: Mandatory field" and "2: ..." on separate lines. Every other
	 * case returns true so the caller continues.
	 */
	protected boolean validateResp(DAOOpResult result)
	{
		// Reports the per-field errors (mandatory, pattern etc.)
		// returned with the result.

		int error = result.Error;
		if(error == 0)
			return true;

		if(result.PropError == null)
			return true;
		int length = result.PropError.length;

		String message = "Following Field(s) are invalid";
		for(int i = 0; i < length; i++)
		{
			message = message + "\n" + (i + 1) + ": " + result.PropError[i].Name + ": " + errorMessage(result.PropError[i].Error);
		}
		if(length > 0)
		{
			Confirmation.showStatus(message);
			return false;
		}
		return true;
	}

	/**
	 * Maps a field error code to display text, and any unlisted code to "Error". For example,
	 * -1004 gives "Exceeds the length".
	 */
	public String errorMessage(int errorCode)
	{
		String message;
		switch(errorCode)
		{
			case -1:
				message = "An error occured.";
				break;
			case -1001:
				message = "Mandatory field";
				break;
			case -1002:
				message = "Unique field";
				break;
			case -1003:
				message = "Pattern failure";
				break;
			case -1004:
				message = "Exceeds the length";
				break;
			case -1005:
				message = "Format failure";
				break;
			case -1006:
				message = "Out of range";
				break;
			case -1007:
				message = "Invalid selection";

				break;
			case -1008:
				message = "Passwords do not match";

				break;
			case -1010:
				message = "Invalid instance data";

				break;
			default:
				message = "Error";
		}

		return message;

	}

	/**
	 * Handles a finished action call. Field errors stop processing first. Save (-2) or Type 3
	 * actions let a FormView finish its save and reset links. Other actions with an error show a
	 * message and stop. On success the composite is marked clean and either starts a follow-up
	 * data sync for the listed action ids or fires the action's event on the layout with the
	 * result's EventData.
	 */
	public void OnActionNotify(int actionId, ExecutionContext ctx, Response resp)
	{
		// without a response there is nothing to handle
		if(resp != null)
		{
			DAOOpResult result = (DAOOpResult)resp.getRetObject();

			if(!validateResp(result))
				return;
			ErrorObject err = resp.getError();
			DAOAction action = getAction(actionId);

			// After the save branch, control still reaches the success check below, so a
			// successful save also clears the dirty flag and fires its event.
			if(action.Id == -2 || action.Type == 3)
			{
				DAOInstanceData instancedata = (DAOInstanceData)ctx.getCookie();
				if((2 == _daoADTComposite.Composite.CompositeType))
				{
					FormView fv = (FormView)this;
					// An InstanceId of -1 in the context cookie tells handleSave the record was
					// new rather than updated.
					if(instancedata.InstanceId == -1)
					{
						fv.handleSave(true, resp);
					}
					else
					{
						fv.handleSave(false, resp);
					}
				}

				SetAllLinks("default");
			}
			else if(err.getErrorCode() != 0 || result.Error != 0)
			{
				String errorMsg = "";
				// The result's own message wins. The transport error text is used only when the
				// result message is empty.
				if("".equals(result.getMessage()))
					errorMsg = err.getErrorMsg();
				else
					errorMsg = result.getMessage();
				if(!"".equals(errorMsg))
					Confirmation.showStatus(errorMsg);
				return;
			}
			if(err.getErrorCode() == 0 && result.Error == 0)
			{
				// Show the result message, if any, when there is no error
				if(result.getMessage() != null && !"".equals(result.getMessage()))
				{
					Confirmation.showStatus(result.getMessage());
				}

				setDirty(false);
				switch(action.Id)
				{
					case 21029:
					case 21030:
					case 21034:
					case 21035:
					case 12000805:
						{
							// Each sync case names the object ids to refresh and passes an
							// ActionNotify for this action id, so the completion returns to this
							// composite with the action carried in the cookie.
							Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action, _layout.getEventId());
							Integer syncObjects[];
							syncObjects = new Integer[1];
							syncObjects[0] = new Integer(12000043);
							ActionNotify an = new ActionNotify(this, action.Id);
							Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
						}
						break;
					case 21031:
					case 21032:
						{
							Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action, _layout.getEventId());
							Integer syncObjects[];
							syncObjects = new Integer[1];
							syncObjects[0] = new Integer(12000099);
							ActionNotify an = new ActionNotify(this, action.Id);
							Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
						}
						break;
					case 12000226:
						{
							Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action, _layout.getEventId());
							Integer syncObjects[];
							syncObjects = new Integer[2];
							syncObjects[0] = new Integer(23006);
							syncObjects[1] = new Integer(23007);
							ActionNotify an = new ActionNotify(this, action.Id);
							Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
						}
						break;
					case 12000227:
					case 12000234:
					case 12000236:
					case 12000237:
					case 12000346:
					{
						Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action, _layout.getEventId());
						Integer syncObjects[];
						syncObjects = new Integer[2];
						syncObjects[0] = new Integer(10058);
						syncObjects[1] = new Integer(12000043);
						ActionNotify an = new ActionNotify(this, action.Id);
						Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
					}
						break;
					case 12000358:
					{
						Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action, _layout.getEventId());
						Integer syncObjects[];
						syncObjects = new Integer[1];
						syncObjects[0] = new Integer(20004);
						ActionNotify an = new ActionNotify(this, action.Id);
						Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
					}
						break;
					default:
						_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null, "", result.EventData, "");
						break;
				}

			}
		}

	}

	/**
	 * Fires the action's event on the layout without payload, for use once a sync has finished.
	 */
	protected void onSyncNotify(DAOAction action)
	{
		_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
	}

	/**
	 * Passes the returned records to the view manager's object sync; with no response a null array
	 * is passed. Exceptions are logged and not rethrown, so a failed sync does not interrupt the
	 * caller.
	 */
	protected void processAbstractSync(Response resp)
	{
		DAOInstanceData[] records = null;
		if(resp != null)
		{
			records = (DAOInstanceData[])resp.getRetObject();
		}
		try
		{
			Application.getTheVM().processObjectSync(records, GetLayout().getEventId());
		}
		catch(Exception ex)
		{
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
			Trace.WriteInfo("Composite.processAbstractSync", ex.getMessage());
		}

	}

	/**
	 * Entry point for a user action given as a numeric string, which must parse or parseInt
	 * throws. Two action ids are first offered to ForwadSyncOnCustomAction, and when that call
	 * returns true nothing else runs here.
	 */
	public void notifyAction(String action)
	{
		int actionid = Integer.parseInt(action);
		if((12000751 == actionid) || (12000840 == actionid))
		{
			ActionNotify an = new ActionNotify(this, actionid);
			if(Application.getTheVM().ForwadSyncOnCustomAction(an, _layout.getEventId()))
			{
				return;
			}
		}

		notifyActionInternal(actionid);
	}

	/**
	 * Positive ids are composite actions. Each may be validated, gets a parameter built according
	 * to its Context, and is then confirmed or dispatched. Zero and negative ids are built-in
	 * actions handled by the switch at the end.
	 */
	public void notifyActionInternal(int actionid)
	{
		Object o = null;
		if(actionid > 0)
		{
			DAOCompositeAction compaction = getCompositeAction(actionid);
			DAOAction action = getAction(actionid);

			// Validation runs before the parameter is built, so a failing field check stops the
			// action before any instance data is read.
			if(compaction.Validate > 0)
			{

				if(!ValidateFields())
					return;
				if((2 == _daoADTComposite.Composite.CompositeType))
				{
					FormView fv = (FormView)this;
					if(!fv.validateMandatoryFields())
					{
						return;
					}
				}
			}
			boolean getAll = false;
			// Context chooses the parameter: 1 all instance data, 2 instance data with getAll
			// false, 3 the composite's "-1" value as an id, 4 an empty instance, 5 the selected
			// table rows. Other values leave the parameter null.
			switch(compaction.Context)
			{
				case 1:
					getAll = true;
					o = getInstanceData(getAll);
					break;
				case 2:
					o = getInstanceData(getAll);
					break;
				case 3:
					o = getValue("-1");
					// The "-1" value must be numeric here, because parseInt throws on anything
					// else, including an empty string.
					int iparam = Integer.parseInt((String)o);
					// For Confirmation 2 on composite types 2 or 3, the action needs saved changes
					// and an existing instance (id greater than 0).
					if((action.Confirmation == 2) && ((2 == _daoADTComposite.Composite.CompositeType) || (3 == _daoADTComposite.Composite.CompositeType)))
					{
						if(isDirty())
						{
							Confirmation.showStatus("Please click save before performing this action.");
							return;
						}
						if(iparam <= 0)
						{
							Confirmation.showStatus("Please create the instance before performing this action.");
							return;
						}
						if((iparam <= 0) && (6 == _daoADTComposite.Composite.CompositeType || 1 == _daoADTComposite.Composite.CompositeType))
						{
							Confirmation.showStatus("Unable to perform this action.\nYou have not selected any row OR the selected row does not have an ID associated with it.");
							return;
						}
					}
					break;
				case 4:
					o = new DAOInstanceData();
					break;
				case 5:
					// Context 5 casts the widget to a table view and needs at least one selected
					// row.
					o = ((IDevTableView)_devComposite).getValues();
					if(((Object[])o).length == 0)
					{
						Confirmation.showStatus("Please select at least one record.");
						return;
					}
					break;
			}

			// When a confirmation is needed, the computed parameter travels in the callback, so
			// the action continues only after the user answers. The default prompt is built from
			// the label, for example "Are you sure you want to Delete ?".
			if(action.Confirmation > 0)
			{
				String name = compaction.Name;
				if(name == null || "null" == name)
				{
					name = action.Name;
				}
				String message = action.ConfirmMessage;
				if(message == null || message == "null")
				{
					message = "Are you sure you want to " + name + " ?";
				}
				ActionConfirmationCallBack acb = new ActionConfirmationCallBack(this, actionid, o, 4);
				Confirmation.show(message, 4, acb, _devComposite);
			}
			else
			{
				notifyAction(actionid, o);
			}
		}
		else
		{
			// Built-in ids: -1 creates a new instance, -6 (the Open context entry) notifies the
			// layout cell, -8 (Change Password) loads a fixed layout. Others, such as Save -2, go
			// to notifyAction with a null parameter.
			switch(actionid)
			{
				case -1:
					New();
					break;

				case -6:
					_layoutCell.Notify(20, "", "", "");
					break;
				case -8:
					// broadcast the notification to LM.
					try
					{
						Application.getTheLM().Load(12000835, null, _layout.getEventId());
					}
					catch(RenvoliaException e)
					{
						RenvoliaException.InnerException(e);
						e.printStackTrace();
					}
					break;
				default:
					notifyAction(actionid, o);
					break;
			}
		}
	}

	protected boolean ValidateFields()
	{
		return _devComposite.validateFields();
	}

	/**
	 * The base version returns an empty instance, so subclasses that hold data must override it
	 * for Context 1 and 2 actions to carry values.
	 */
	protected DAOInstanceData getInstanceData(boolean getAll)
	{
		return new DAOInstanceData();
	}

	protected void SetAllLinks(String status)
	{
	}

	/**
	 * Saves the value of property 2300006 from the instance as the stored user, then clears the
	 * login status to "". Callers that want a final status must set it after this call.
	 */
	public void PersistCredential(DAOInstanceData data)
	{
		// Credential Store : Store instance data in device store.
		if((data != null) && (data.DataList != null))
		{
			for(int i = 0; i < data.DataList.size(); i++)
			{
				DAOPropertyData property = (DAOPropertyData)data.DataList.elementAt(i);
				if(property.Id == 2300006)
				{
					StoreMgr.CredentialStore.StoreUser(property.Value, StoreMgr.getDevStore(_layout.getEventId()));
				}
			}
		}
		StoreMgr.CredentialStore.StoreLoginStatus("", StoreMgr.getDevStore(_layout.getEventId()));
	}

	/**
	 * Returns null when the last login status is "Failed". Otherwise it builds register data
	 * holding the stored user, or the layout manager's data for property 2300006 when no user is
	 * stored, for the group field with that id. The value is placed under property id 2300305 at
	 * that field's path.
	 */
	public DAOInstanceData GetRegisterCredential()
	{
		// Credential Store: Get credential to populate in the register composite.
		boolean returnNull;
		// The assignment inside the condition sets returnNull to true when the stored status
		// compares equal to "Failed".
		if((returnNull = (StoreMgr.CredentialStore.LastLoginStatus(StoreMgr.getDevStore(_layout.getEventId())).compareTo("Failed")) == 0 ? true : false) == false)
		{
			DAOInstanceData data = null;
			data = new DAOInstanceData();
			data.InstanceId = 206; // instanceid for REGISTER_ATTENDEE object
			data.DataList = new Vector();

			DAOADTGroup group = (DAOADTGroup)_daoADTComposite.Meta;
			if((group != null) && (group.Fields != null))
			{
				for(int i = 0; i < group.Fields.length; i++)
				{
					DAOADTGroupProperty property = group.Fields[i];

					if(property.Id == 2300006)
					{
						String value = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(_layout.getEventId()));
						if((value == null) || ("" == value))
							value = Application.getTheLM().getData(property.Id);
						data.DataList.addElement(new DAOPropertyData(2300305, property.Path, value));
					}
				}
			}

			return data;
		}
		return null;

	}

	/**
	 * Undoes a login: status becomes "Failed", and the token, user id and stored user are cleared.
	 * GetRegisterCredential then returns null until a later success.
	 */
	void ResetAttendeeCredential()
	{
		StoreMgr.CredentialStore.StoreLoginStatus("Failed", StoreMgr.getDevStore(_layout.getEventId()));
		Application.setUserToken("",_layout.getEventId());
		Application.setUserId(0, 0, _layout.getEventId());
		StoreMgr.CredentialStore.StoreUser("", StoreMgr.getDevStore(_layout.getEventId()));
	}


	/**
	 * Checks a login response in two stages: transport error, then the auth result's own
	 * ErrorCode. Either failure or any exception resets the credential. The finally block shows
	 * msg for both failure returns, while exceptions leave msg null and show nothing.
	 */
	void handleRegister(Response resp, Cookie cookie)
	{

		String msg=null;
		try
		{
			ErrorObject err = resp.getError();

			if(err.getErrorCode() != 0)
			{
				msg="Login failed";
				ResetAttendeeCredential();
				return;
			}

			DAOAuthResult result = (DAOAuthResult)resp.getRetObject();
			if(result.ErrorCode != 0)
			{
				msg = result.ErrorMsg;
				ResetAttendeeCredential();
				return;
			}

			// store the credential in device store.
			handleRegister(result, cookie, (DAOInstanceData)cookie.getContext2());
		}
		catch(Exception e)
		{
			RenvoliaException.InnerException(e);
			ResetAttendeeCredential();
			return;
		}
		finally
		{
			if(msg!=null)
			{
				Confirmation.showStatus(msg);
			}
		}
	}

	/**
	 * Applies a successful login. Credential persistence comes first and its exceptions are
	 * swallowed, so the token, user id, attendee type, home layout and config value 5 are still
	 * set. didLogin runs last, after all this state is in place.
	 */
	void handleRegister(DAOAuthResult result, Cookie cookie, DAOInstanceData instData)
	{
		try
		{
			PersistCredential(instData);
			// The status is stored after PersistCredential because that method clears it to "".
			StoreMgr.CredentialStore.StoreLoginStatus("Success", StoreMgr.getDevStore(_layout.getEventId()));
		}
		catch(Exception ex)
		{
			RenvoliaException.InnerException(ex);
		}
		String loginData = result.Data;
		Application.getTheConfigMgr().setValue(5, loginData, _layout.getEventId());
		Application.setUserToken(result.Token,_layout.getEventId());
		Application.setUserId(result.UserId, result.LoggedIn, _layout.getEventId());
		Application.setAttendeeType("13", _layout.getEventId());
		Application.setHomeLayoutId(result.NextLayoutId, _layout.getEventId());
		Application.didLogin(_layout.getEventId());
	}

	/**
	 * Gives specific actions a handler before the generic dispatch. Only 12000358 is taken here:
	 * it starts a purchase with the parameter as instance data. A true result makes notifyAction
	 * return at once.
	 */
	protected boolean handleCustomAction(DAOAction action, Object param)
	{
		boolean handled = false;
		switch(action.Id)
		{
			case 12000358:
				ActionNotify an = new ActionNotify(this, action.Id);
				Cookie cookie = new Cookie("Action", Integer.toString(action.Id), _layout.getEventId());
				Application.getThePurchaseManager().purchaseProdcut(cookie, an, (DAOInstanceData)param);
				handled = true;
				break;
		}
		return handled;

	}

	/**
	 * Dispatch order: custom handlers first, then specific action ids, then the action's Mode.
	 * Mode 1 navigates, mode 2 calls a named service, mode 5 and mode 6 call with the action's
	 * Params through executeCF and executeCL, and mode 4 does nothing here. Any other mode
	 * returns.
	 */
	public void notifyAction(int actionid, Object param)
	{
		DAOCompositeAction compaction = getCompositeAction(actionid);
		DAOAction action = getAction(actionid);
		if(handleCustomAction(action, param))
		{
			return;
		}

		switch(action.Id)
		{
			case 12000349:
			case 12000350:
			case 12000353:
			{
				Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(action.Id), action, _layout.getEventId());
				// Every case here syncs 10024, with extras per id. For example, 12000349 syncs
				// [10024, 10040, 10052] and 12000350 syncs [10024, 10055].
				Vector vSyncObjects = new Vector();
				vSyncObjects.addElement(new Integer(10024));
				if(12000349 == action.Id)
				{
					vSyncObjects.addElement(new Integer(10040));
					vSyncObjects.addElement(new Integer(10052));
				}
				if(12000350 == action.Id)
				{
					vSyncObjects.addElement(new Integer(10055));
				}
				int size = vSyncObjects.size();
				Integer syncObjects[] = new Integer[size];
				for(int i = 0; i < size; i++)
				{
					syncObjects[i] = (Integer)vSyncObjects.elementAt(i);
				}
				ActionNotify an = new ActionNotify(this, action.Id);
				Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
				return;
			}
			case 12000549:
				// break rather than return, so after the anonymous login the action still goes
				// through the Mode switch below.
				Application.doAnonymousLogin(_layout.getEventId());
				break;

			case 12000550:
			{
				// Credential Store: Get data to login from credential store.

				int LoginlayoutId = 12000584;//hardcoded layoutid for registration
				String appkey = "app";
				String imei = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();

				Cookie cookie = new Cookie("EZREADER_REGISTER_LOGIN", null, param, _layout.getEventId());
				ActionNotify an = new ActionNotify(this, action.Id);
				try
				{
					// The request carries the parameter, the registration layout id, the app key
					// and the device IMEI. The same parameter is kept as the cookie context for
					// use when the response comes back.
					CommMgr.execute(true, cookie, "EZREADER_REGISTER_LOGIN", an, new Object[]{
									param, new Integer(LoginlayoutId), appkey, imei
								});
				}
				catch(Exception e)
				{
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
				return;
			}
			case 12000600:
				// The parameter's text must be a numeric event id, or parseInt throws.
				Application.selectEvent(Integer.parseInt(param.toString()));
				return;
		}

		switch(action.Mode)
		{
			case 1:
				_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
				return;
			case 2:
				// Links are disabled before the remote call starts. The save path in
				// OnActionNotify sets them back to "default".
				SetAllLinks("disabled");
				if((action.MethodName) != null && ("null" != action.MethodName))
				{
					try
					{
						String methodName = ServiceHelper.getServiceName(action);
						String[] pmList = ServiceHelper.getServiceParamList(compaction);
						String rettype = ServiceHelper.getServiceReturnType(compaction);

						ActionNotify an = new ActionNotify(this, action.Id);
						CommMgr.execute(true, new Cookie("ACTION", _layout.getEventId()), null, methodName, pmList, rettype, an, false, new Object[]{param});
					}
					catch(Exception e)
					{
						RenvoliaException.InnerException(e);
						e.printStackTrace();
					}
				}
				else
				{
					// Mode 2 without a method name returns here and does not reach the id check
					// after the switch.
					return;
				}
				break;
			case 4:
				break;
			case 5:

				SetAllLinks("disabled");
				if(action.Params != null)
				{
					try
					{
						String pmList[] = new String[1];
						pmList[0] = action.Params;

						ActionNotify an = new ActionNotify(this, action.Id);
						CommMgr.executeCF(true, new Cookie("ACTION", _layout.getEventId()), null, pmList, an, false, new Object[]{param});
						// For this id a second action is dispatched straight away by a nested
						// call, without waiting for the first call's response.
						if(action.Id == 12000474)
						{
							notifyAction(12000459, null);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				return;
			case 6:
				SetAllLinks("disabled");
				if(action.Params != null)
				{
					try
					{
						String pmList[] = new String[1];
						pmList[0] = action.Params;
						ActionNotify an = new ActionNotify(this, action.Id);
						String methodName = action.MethodName;
						String rettype = ServiceHelper.getServiceReturnType(compaction);
						CommMgr.executeCL(true, new Cookie("ACTION", _layout.getEventId()), null, methodName, pmList, rettype, an, false, new Object[]{param});
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				return;
			default:
				return;
		}

		// only modes 2 and 4 get here
		if(actionid == 12000438)
		{
			// The parameter must be instance data here. If property 1200011012 holds text, the
			// layout event fires directly. Otherwise the objects are first fetched by instance id
			// and the reply returns through ActionNotify.
			DAOInstanceData instData = (DAOInstanceData)param;
			int instanceId = instData.InstanceId;
			String abstractText = null;
			int length = instData.DataList.size();
			for(int i = 0; i < length; i++)
			{
				DAOPropertyData propData = (DAOPropertyData)instData.DataList.elementAt(i);
				if(1200011012 == propData.Id)
				{
					abstractText = propData.Value;
					break;
				}
			}
			if(abstractText != null && abstractText.length() != 0)
			{
				_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
			}
			else
			{
				ActionNotify an = new ActionNotify(this, action.Id);
				Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(action.Id), action, _layout.getEventId());
				try
				{
					CommMgr.execute(true, cookie, "CU_GET_MOBJECTS_ID", an, new Object[]{
									Integer.toString(12000116), Integer.toString(instanceId), "0"
								});
				}
				catch(Exception e)
				{
					RenvoliaException.InnerException(e);
				}
			}
		}
	}

	/**
	 * Case-insensitive lookup of a composite-data entry that returns the first match's Value. The
	 * result is "" when there is no composite data or no entry matches, so callers can test for ""
	 * instead of null.
	 */
	public String getCDValue(String name)
	{
		if(_daoADTComposite.Composite.CompositeData != null)
		{
			for(int i = 0; i < _daoADTComposite.Composite.CompositeData.length; i++)
			{
				DAOCompositeData data = _daoADTComposite.Composite.CompositeData[i];
				String dataname = data.Name.toLowerCase();
				int c = dataname.compareTo(name.toLowerCase());
				if(c == 0)
				{
					return data.Value;
				}
			}
		}
		else
		{
			return "";
		}
		return "";
	}

	/**
	 * The default replaces both a missing or empty entry and a null Value.
	 */
	public String getCDValue(String name, String defaultValue)
	{
		String s = getCDValue(name);
		if(s == null || s.equals(""))
		{
			s = defaultValue;
		}
		return s;
	}

	/**
	 * Only "true" or "false" in any case change the result; any other text, including "", keeps
	 * the default.
	 */
	public boolean getCDValue(String name, boolean defaultValue)
	{
		final String b = getCDValue(name).toLowerCase();
		if(b.equals("true"))
			defaultValue = true;
		else if(b.equals("false"))
			defaultValue = false;
		return defaultValue;
	}

	/**
	 * A non-empty value must be an integer, or parseInt throws NumberFormatException; an empty
	 * value keeps the default.
	 */
	public int getCDValue(String name, int defaultValue)
	{
		final String n = getCDValue(name).toLowerCase();
		if(n != null && !n.equals(""))
			defaultValue = Integer.parseInt(n);
		return defaultValue;
	}

	public abstract void Load(Cookie cookieObj, int instanceId);

	public abstract void Load2(Cookie cookieObj, String id);

	public abstract void New();

	/**
	 * Reloads the current instance by calling the subclass Load with the stored id.
	 */
	public void Refresh(Cookie cookieObj) throws Exception
	{
		isDirty();
		Load(cookieObj, _instanceId);
	}

	public abstract void Reset();

	public abstract String getValue(String name);

	public abstract void setValue(String name, String value);

	protected void setStatus(String message, int type)
	{
		Confirmation.showStatus(message);
	}

	public Vector getConditionValues(boolean propsToExclude)
	{
		return null;
	}

	/**
	 * Applies a transform event from the layout. 5 starts a new instance and copies each context
	 * value with a positive property id into it; 7 refreshes; 8 loads by the first context's id; 9
	 * resets. Every event, including unknown ones, ends with redrawActions so conditional actions
	 * reflect the new data.
	 */
	public void Invoke(Vector loadContext, int pubOrdinal, int transformEvent)
	{
		switch(transformEvent)
		{
				case 5:
					New();
					// set the value for the composite from the transform.
					int size = loadContext.size();
					for(int i = 0; i < size; i++)
					{
						LayoutContext lc = (LayoutContext)loadContext.elementAt(i);
						int prop = lc._tranformPropId;
						// Context entries without a positive property id are skipped, and a null
						// value is written as "".
						if(prop > 0)
						{
							String value = "";
							if(lc._value != null)
							{
								value = lc._value.toString();
							}
							setValue(Integer.toString(prop), value);
						}
					}
					break;
				case 7:
					try
					{
						Refresh(null);
						break;
					}
					catch(Exception e)
					{
						RenvoliaException.InnerException(e);
						e.printStackTrace();
					}
					break;
				case 8:
				{
					LayoutContext lc = (LayoutContext)loadContext.elementAt(0);
					try
					{
						// A numeric id uses Load. Any exception, whether from parsing or from Load
						// itself, falls back to Load2 with the id as text.
						int isDouble = Integer.parseInt(lc._value.toString());
						Load(null, isDouble);
					}
					catch(Exception e)
					{
						String id = lc._value.toString();
						Load2(null, id);
					}

					break;
				}
				case 9:
					Reset();
		}
		_devComposite.redrawActions();
	}

	/**
	 * Dirty state lives in the widget, not in this class, so these methods need createDevComposite
	 * to have run.
	 */
	protected void setDirty(boolean dirty)
	{
		_devComposite.setDirty(dirty);
	}

	public boolean isDirty()
	{
		return _devComposite.isDirty();
	}

	public boolean IsLoadCompleted()
	{
		return _loadCompleted;
	}

	protected void setLoadCompleted()
	{
		_loadCompleted = true;
	}

	public void set_container(IDevContainer _container)
	{
		this._container = _container;
	}

	public IDevContainer get_container()
	{
		return _container;
	}

	/**
	 * Replaces the map that LoadCompData fills, so set it after LoadCompData if the new map should
	 * be the one kept.
	 */
	public void set_propColorsHash(Hashtable _propColorsHash)
	{
		this._propColorsHash = _propColorsHash;
	}

	public Hashtable get_propColorsHash()
	{
		return _propColorsHash;
	}

	public void setHasConditionalActions(boolean hasConditionalActions)
	{
		this.hasConditionalActions = hasConditionalActions;
	}

	public boolean hasConditionalActions()
	{
		return hasConditionalActions;
	}

	public void setCompositeTitle(String _compositeTitle)
	{
		this._compositeTitle = _compositeTitle;
	}

	public String getCompositeTitle()
	{
		return _compositeTitle;
	}

	public void setLayoutTitle(String _LayoutTitle)
	{
		this._LayoutTitle = _LayoutTitle;
	}

	public String getLayoutTitle()
	{
		return _LayoutTitle;
	}
}
