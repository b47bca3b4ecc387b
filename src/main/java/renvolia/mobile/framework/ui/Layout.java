/*
 * Builds the screen-side model of one layout and drives its lifecycle. The constructor turns the
 * layout's visible static cells and their matching composites into LayoutCells, leaving out the
 * first type-18 cell when config entry "2232" lists this layout. createContainer must run before
 * createContainer2 and Show, because both use the device container it stores. Show evaluates each
 * cell's condition key, renders the cells that are visible and whose condition holds, and stores
 * the results in _conditionEvaluations. HasType and LoadCompleted then read that array by cell
 * position. Notifications go to PubSubManager with this layout as the source.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLayout;

import java.util.Iterator;
import java.util.Vector;

// renderer for an layout. This plays the role of the view of MVC pattern
public class Layout
{
	private DAOLayout _daoLayout;
	private int _eventId;
	private Vector _layoutCells = new Vector();
	private IDevContainer _devContainer;
	Boolean _isLoadCompleted;
	private Vector _visibleMulCompType = new Vector();
	private boolean _isMaster=false;
	private DAOADTComposite[] _composite;
	private boolean _lookForDirtyComposites=true;
	private boolean _hasConditionalComp=false;
	private boolean _canShowWatermark=false;
	public Layout() {}
	public void setMaster() {_isMaster=true;};
	public boolean getShowWatermark() {return _canShowWatermark; }
	public void setShowWatermark() {
		_canShowWatermark=true;
	}
	public int getId()
	{
		return _daoLayout.Id;
	}
	public int getSecurityLevel()
	{
		return _daoLayout.SecurityLevel;
	}
	public String getModifiedAt()
	{
		return _daoLayout.modifiedAt;
	}
	public int getEventId()
	{
		return _eventId;
	}
	public int get_visibleMulCompTypeCounts() {return _visibleMulCompType.size(); }
	/**
	 * Returns null rather than throwing when the ordinal is past the end. Ordinals here are
	 * positions in _layoutCells, not static-cell indexes.
	 */
	LayoutCell getLayoutCell(int ordinal)
	{
		return ordinal>=_layoutCells.size()?null:(LayoutCell)_layoutCells.elementAt(ordinal);
	}
	public Vector getLayoutCells() {return _layoutCells;	}

	/**
	 * Counts cells of types 2, 14 and 1, and of type 4 only when the menu style is 3.
	 * LoadCompleted scrolls to the top only when more than one such cell exists.
	 */
	public void addVisibleMulCompType(DAOADTComposite composite) {
		if(composite != null ) {
			if(composite.Composite.CompositeType == 2) {

				_visibleMulCompType.add(composite.Composite.CompositeType);
			} else if (composite.Composite.CompositeType == 14) {

				_visibleMulCompType.add(composite.Composite.CompositeType);
			} else if (composite.Composite.CompositeType == 1) {

				_visibleMulCompType.add(composite.Composite.CompositeType);
			} else if(composite.Composite.CompositeType == 4 && ((DAOADTMenu)composite.Meta).Menu.Style == 3) {

				_visibleMulCompType.add(composite.Composite.CompositeType);
			}
		}
	}

	public DAOLayout getDAOLayout() { return _daoLayout;}
	public DAOADTComposite [] get_composite() {return _composite;}

	public void createContainer(ICallBack cb)
	{
		IDevFactory fac = Application.getTheApp().GetDeviceFactory(); 
		// Passes this layout and the callback to the factory, so the container can refer back to
		// both.
		_devContainer = fac.GetContainer(-1,-1,ConstantString.STR_APP_TITLE, "header.png", -1, StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetAppfooter(), null, cb, this); 
	}

	private String GetLayoutName(String name)
	{
		String s = name;

		// Layout type 1 shows the event's app name instead of the layout's own name; either way
		// the text is looked up through the event's composite strings.
		if ( _daoLayout.LayoutType == 1 )
		{
			s = Application.eventAppName(_eventId);
		}

		return Application.getTheEL(_eventId).GetCompositeString(s);
	}

	/**
	 * The composite array holds one entry per visible static cell, so j advances on every visible
	 * cell, including a skipped ad cell. Example: visibilities [1,0,1,1] with adIndex 2 build
	 * cells from static 0 with composite[0] and static 3 with composite[2]; composite[1] is never
	 * used.
	 */
	public Layout(DAOLayout daoLayout, DAOADTComposite [] composite, int eventId)
	{
		_daoLayout = daoLayout;
		_eventId = eventId;
		_composite = composite;
		int i,j, totalLayoutCells = _daoLayout.StaticCells.length, adIndex = -1;
		String adFreeLayouts = StoreMgr.getGlobalConfig(_eventId).GetValue("2232");
		String[] adFreeLayoutsArr = Utilities.split_Str(adFreeLayouts, ",");
		// Each comma-separated item must equal the layout id exactly (ignoring case). Only the
		// first type-18 cell found is skipped.
		for(i =0; i < adFreeLayoutsArr.length; i++) {
			if(adFreeLayoutsArr[i].equalsIgnoreCase(String.valueOf(_daoLayout.Id))) {
				for( j = 0; j < _daoLayout.StaticCells.length; j++) {

					if(_daoLayout.StaticCells[j].CompositeType == 18) {
						adIndex = j;
						break;
					}
				}
				break;
			}
		}
		// The first pass only counts composite types. The second pass builds the cells, using the
		// same visibility and skip rules so both passes stay aligned.
		for ( i=0,j=0; i < totalLayoutCells; i++ )
		{
			if(_daoLayout.StaticCells[i].Visible == 1) {
				if ( adIndex != i ) {
					addVisibleMulCompType(composite[j]);
				}
				j++;
			}
		}

		for ( i=0,j=0; i < totalLayoutCells; i++ )
		{
			if(_daoLayout.StaticCells[i].Visible == 1) {
				if ( adIndex != i ) {

					_layoutCells.addElement(new LayoutCell(this, daoLayout.StaticCells[i], composite[j]));
				}
				j++;
			}
		}		
	}

	public void createContainer2()
	{
		_devContainer.create2();
		_devContainer.setTitle(GetLayoutName(_daoLayout.Name));

		int size = _layoutCells.size();

		for ( int i=0; i < size; i++ )
		{
			LayoutCell lc = (LayoutCell)_layoutCells.elementAt(i);

			// Every stored cell was visible when built, so this test only matters if the static
			// cell data changes afterwards.
			if( 1 == lc._daoLSCell.Visible )
			{
				lc.createDevComposite(getContainer());
			}
		}
	}

	public Layout Clone() throws RenvoliaException
	{
		// Only a layout marked with setMaster can be cloned. The copy is never marked, so it
		// cannot be cloned in turn.
		if ( !_isMaster ) throw new RenvoliaException(renvolia.mobile.framework.Error.ERROR_INVALIDMASTER, "Invalid master layout");

		Layout layout = new Layout();

		int size = _layoutCells.size();

		for ( int i=0; i < size; i++ )
		{
			LayoutCell lc = ((LayoutCell)_layoutCells.elementAt(i)).Clone(layout);
			layout._layoutCells.addElement(lc);
		}

		// The DAO, the visible-type vector and the composite array are assigned by reference, so
		// the clone shares them. The device container is not copied, so the clone needs its own
		// createContainer call.
		layout._daoLayout = _daoLayout;
		layout._eventId = _eventId;
		layout._visibleMulCompType = _visibleMulCompType;
		layout._composite = _composite;
		return layout;
	}

	public IDevContainer getContainer() { return _devContainer; }

	int adsHt = 0;
	int bannerHt = 0;
	public void setLastHeight (int lastHeight, int mode) {
		if(mode == 1) {
			bannerHt = lastHeight;
		} else {
			adsHt = lastHeight;
		}
	}
	/**
	 * Mode 1 uses the stored banner height and any other mode uses the stored ad height, but only
	 * when that value is positive. Otherwise the default is 25, or 60 when the image mode is 1.
	 * Example: mode 1, no banner height, image mode 1 gives 60.
	 */
	public int getLastHeight (int mode) {
		int inc = 25;
		IDevUtil _devUtil = Application.getTheApp().GetDeviceFactory().GetUtil();
		if(_devUtil.getImageMode() == 1) {
			inc = 60;
		}
		if(mode == 1) {
			if(bannerHt > 0 ) {
				inc = bannerHt;
			}
		} else {
			if ( adsHt > 0 ) {

				inc = adsHt;
			}
		}
		return inc;
	}

	Boolean [] _conditionEvaluations;
	/**
	 * Reads _conditionEvaluations, so Show must have run first. Cells whose condition failed are
	 * ignored. A style of -1 matches any cell of the type; only type 4 compares the style, using
	 * the Menu's style.
	 */
	public boolean HasType(int type, int style)
	{
		boolean res = false;

		for (int i=0; i < _layoutCells.size(); i++ )
		{
			if (!_conditionEvaluations[i])
				continue;

			LayoutCell lc = (LayoutCell)_layoutCells.elementAt(i);

			if (lc.getComposite().getCompositeType() == type)
			{               
				if (style == -1)
				{
					res = true;
					break;
				}

				if (type == 4) 
				{
					Menu m = (Menu)lc.getComposite();

					if (style == m.getMenuStyle()) 
					{
						res = true;
						break;
					}
				}

			}
		}

		return res;
	}
	DAOInstanceData _filterData;
	/**
	 * Looks up the instance id from the load-context entry whose property id equals the layout's
	 * InstancePropId. That entry's value must be a numeric String, or parseInt throws. Without a
	 * match the id stays 0.
	 */
	void populateLayoutInstanceData(Vector loadContext)
	{
		_filterData = null;

		DAOLayout layout = getDAOLayout();

		int filterId = layout.FilterId;

		int instancePropId = layout.InstancePropId;

		int instanceId = 0;

		if (filterId > 0 && loadContext != null)
		{
			Iterator it = loadContext.iterator();

			while (it.hasNext())
			{
				LayoutContext lc = (LayoutContext)it.next();

				if (lc._contextPropId == instancePropId)
				{
					instanceId = Integer.parseInt((String)lc._value);
					break;
				}
			}
		}

		// The SQL is fetched even when filterId is not positive. The query runs only if SQL
		// exists, gets "select " prepended when missing, and takes the instance id as its single
		// argument.
		String sql = Application.getTheOfflineHelper().getLocalSQL(filterId);
		String[] whereArgs = { Integer.toString(instanceId) };

		if (sql != null)
		{
			DAOADTGroup group = Application.getTheOfflineHelper().getGroup(filterId);

			if (!sql.toLowerCase().startsWith("select"))
			{
				sql = "select " + sql;
			}

			_filterData = StoreMgr.FilterResultStore.GetRowsForRawLocalSQL(sql, whereArgs, group, getEventId());
		}
	}

	/**
	 * A null key means the cell has no condition and always passes. Any non-null key marks the
	 * layout as conditional and is evaluated against _filterData, so populateLayoutInstanceData
	 * must run first for the key to see row data.
	 */
	boolean evaluateCompositeKey(String ck)
	{
		boolean res = true;

		if (ck != null)
		{
			setHasConditionalComp(true);
			res = Composite.evalExpression(ck, _filterData, null);
		}

		return res;
	}

	public void Show(Vector loadContext)
	{
		int i;

		int size = _layoutCells.size();

		// Rebuilt on every Show. Index i matches position i in _layoutCells.
		_conditionEvaluations = new Boolean[size];

		for ( i=0; i < size; i++ )
		{
			_conditionEvaluations[i] = evaluateCompositeKey(((LayoutCell)_layoutCells.elementAt(i))._daoLSCell.ConditionKey);

			if( (1 == ((LayoutCell)_layoutCells.elementAt(i))._daoLSCell.Visible)
					&& _conditionEvaluations[i])
			{
				((LayoutCell)_layoutCells.elementAt(i)).Render(loadContext);
			}
		}
		// Home is hidden for one fixed layout id and whenever the active layout is the master
		// event's home layout. Sync is offered only while no sync is running.
		Application.getTheLM().manageStackForShow();
		_devContainer.show();
		if(12000584  == this.getId()|| Application.getTheLM().getActiveLayout().getId() ==  Application.getHomeLayoutId(Application.getMasterEventId())) {

			_devContainer.showHome(false);
		} else {
			_devContainer.showHome(true);
		}
		_devContainer.showSync(!Application.getTheVM().isSyncInProgress());
		_devContainer.showSlideMenu(true);
		// Event 8 with publisher ordinal -1 is sent by the layout itself rather than by a cell.
		Notify(8, -1, loadContext,"","","");
	}

	/**
	 * The result is the completion of the last visible, condition-passing cell examined, and the
	 * loop stops at the first incomplete one. For layout 12002367 the loop ignores incomplete
	 * cells and stops at the first type-18 cell, so the last checked cell before it decides.
	 * Example: cells complete, incomplete, complete on another layout give false after the second
	 * cell.
	 */
	public void LoadCompleted()
	{
		int size = _layoutCells.size();

		int layoutId = -1;
		if ( size>0 ) {

			layoutId = ((LayoutCell)_layoutCells.elementAt(0)).getComposite().GetLayout().getId();
		}

		Boolean isLoadCompleted = true;
		for ( int i=0; i < size; i++ )
		{
			// Relies on every cell having a composite; a cell built without one would fail here.
			if (layoutId == 12002367 && ((LayoutCell)_layoutCells.elementAt(i)).getComposite()._daoADTComposite.Composite.CompositeType == 18 ) {

				break;
			}
			if( (1 == ((LayoutCell)_layoutCells.elementAt(i))._daoLSCell.Visible)
					&& _conditionEvaluations[i]!=null
					&& _conditionEvaluations[i])
			{
				isLoadCompleted = ((LayoutCell)_layoutCells.elementAt(i)).getComposite().IsLoadCompleted();
			}

			if (!isLoadCompleted && layoutId != 12002367)
				break;
		}
		_isLoadCompleted = isLoadCompleted;
		if ( get_visibleMulCompTypeCounts() >1 &&_isLoadCompleted)
			_devContainer.getmainpanel().scrollfmToTop();
	}

	public void Notify(int et, int publisherOrdinal, Vector loadContext, String str1, String str2, String str3)
	{
		PubSubManager.Notify(this, et, publisherOrdinal, loadContext, str1, str2, str3);
	}

	public void setLookForDirtyComposites(boolean layoutFlag) {
		this._lookForDirtyComposites = layoutFlag;
	}
	public boolean getLookForDirtyComposites() {
		return _lookForDirtyComposites;
	}

	public boolean hasConditionalComp() {
		return _hasConditionalComp;
	}

	public void setHasConditionalComp(boolean _hasConditionalComp) {
		this._hasConditionalComp = _hasConditionalComp;
	}
	
	/**
	 * Tests the id as a substring of the whole config text, unlike the constructor's per-item
	 * comparison.
	 */
	public boolean isSkipAdd() {
		String adFreeLayouts = StoreMgr.getGlobalConfig(_eventId).GetValue("2232");
		
		return adFreeLayouts.contains(String.valueOf(getId()));
	}
	public boolean isContainsWaterMark() {
		String waterMarkLayouts = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2257");
		
		return waterMarkLayouts.contains(String.valueOf(getId()));
	}
	/**
	 * Expects entries separated by ";", each of the form image±id,id. The inner break leaves only
	 * the id loop, so a later matching entry overrides an earlier one. Example:
	 * "a.png±5,7;b.png±7" with id 7 gives "b.png". A non-numeric id makes parseInt throw. No match
	 * gives "".
	 */
	public String getWaterMarkImage() {
		String waterMarkLayouts = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2257");
		String[] waterMarksAndArr,waterMarksAndLayoutsArr,  waterMarkLayouts_temp;
		String image="";
		if(waterMarkLayouts.length() > 0 && waterMarkLayouts !=""  ) {
			waterMarksAndArr = Utilities.split_Str(waterMarkLayouts, ";");
			for (int i =0; i < waterMarksAndArr.length; i++) {
				waterMarksAndLayoutsArr = Utilities.split_Str(waterMarksAndArr[i], "±");
				if(waterMarksAndLayoutsArr.length >= 2 ) {
					waterMarkLayouts_temp = Utilities.split_Str(waterMarksAndLayoutsArr[1], ",");
					if(waterMarkLayouts_temp.length >= 1 ) {
						for (int j=0; j< waterMarkLayouts_temp.length;j++) {
							if(Integer.parseInt(waterMarkLayouts_temp[j]) == _daoLayout.Id) {
								image = waterMarksAndLayoutsArr[0];
								break;
							}
						}
					}
				}
			}
		}
		return image;
	}
	/**
	 * Returns config entry "2258" as it is, or "0.5" when that entry is empty.
	 */
	public String getWaterMarkImageOpaque() {
		String waterMarkOpaquesLayouts = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2258");
		String opaque = "";
		if(waterMarkOpaquesLayouts.length() > 0 && waterMarkOpaquesLayouts !="") {
			opaque = waterMarkOpaquesLayouts;
		}
		if(opaque == "" && opaque.length() <= 0) {
			opaque = "0.5";
		}
		return opaque;
	}
}
