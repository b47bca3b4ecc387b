/*
 * Builds the drawer's side menu from the first composite of a menu layout and handles taps on its
 * rows. The constructor resolves the activity, drawer and main panel through the parent layout's
 * container, then splits the menu cells into top-level sections and their child items, filtering
 * them by per-item SQL and the switch-event rule. drawSideMenuView must be called afterwards to
 * turn that data into views inside the drawer's ScrollView. The REFRESH row is kept in _syncView,
 * holding a shared progress indicator, an image and a text in fixed child positions, so that
 * refreshSyncView can switch it between idle and syncing as the main panel's sync state changes.
 * Each clickable row carries its menu item as a tag; ClickHandler dispatches on the item key, and
 * SettingsDialog offers the sync and connection options.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLayoutMenuCell;
import renvolia.mobile.framework.serialization.DAOLayoutMenuItem;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.ui.Layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the side menu view inside the drawer
 */
public class ADDSlideMenu {
    /**
     * Layout for which slide menu is created
     */
    Layout _layout;

    /**
     * Layout whose container supplies the activity, the drawer and the main panel used throughout
     * this class.
     */
    Layout _parentLayout;

    /**
     * List of all the SideMenuItem Sections
     */
    List<DAOLayoutMenuItem> sections;

    /**
     * List of the all the children for all the section items
     */
    List<List<DAOLayoutMenuItem>> sectionData;

    /**
     * LinearLayout holding the progress indicator shown in the sync item
     */
    LinearLayout _myProgress = null;

    /**
     * Vertical column built by drawSideMenuView; null until then, and createSection and
     * createSectionChildrens add rows to it, so they may only run after it is created.
     */
    LinearLayout _rootView;

    /**
     * Event id used for the SQL filters, the switch-event check, the logout request and the
     * layouts loaded from menu taps.
     */
    int _eventId;

    String _userId;

    /**
     * LinearLayout for sync
     */
    LinearLayout _syncView = null;

    /**
     * Mirrors the main panel's sync state as last applied to the REFRESH row by the row builders
     * or refreshSyncView.
     */
    boolean _syncInProgress = false;

    /**
     * String to hold sync button name
     */
    String _syncText = "";

    /**
     * Activity having side menu
     */
    Activity _activity;

    /**
     * Layout for Side menu
     */
    DrawerLayout _drawerLyt;

    /**
     * 80 dp in pixels; used both as the width of row images and of the progress slot, so the
     * progress indicator and the image take the same space in the REFRESH row.
     */
    int sectionImageWidth;

    /**
     * Mainpanel of the Activity
     */
    ADDPanel _mainPanel;

    /**
     * height of the progress bar
     */
    int progressBarHeight;

    /**
     * Constructor of the class
     *
     * @param layout
     *            Layout for Sidemenu
     * @param parentLayout
     * @param eventId
     * @param userId
     */
    public ADDSlideMenu(Layout layout, Layout parentLayout, int eventId, String userId) {
        _layout = layout;
        _parentLayout = parentLayout;
        _eventId = eventId;
        _userId = userId;
        // The container must be an ADDContainer; any other type makes this cast throw a
        // ClassCastException.
        _activity = ((ADDContainer) parentLayout.getContainer()).screen
                .getScreenActivity();
        _drawerLyt = _parentLayout.getContainer().getmainpanel().getDrawer();
        _mainPanel = _parentLayout.getContainer().getmainpanel();
        // Pixel sizes are computed once here from dp values through the device info.
        sectionImageWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(80);
        progressBarHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
        // Section data is built eagerly, so drawSideMenuView only reads the lists prepared here.
        populateSectionDataFromLayout(_layout);
    }

    /**
     * populate section data from the layout
     *
     * @param layout
     *            Layout for SideMenu
     */
    private void populateSectionDataFromLayout(Layout layout) {
        // layout should have only 1 item, which has composite
        // instance, and metadata
        DAOADTMenu _sideMenu = null;
        // With a null layout or an empty composite array, sections stays null and drawSideMenuView
        // builds nothing.
        if (layout != null && layout.get_composite() != null
                && layout.get_composite().length > 0) {
            DAOADTComposite adtComposite = layout.get_composite()[0];
            // Only a composite whose CompositeType is 4 is read as a menu; any other type leaves
            // _sideMenu null.
            if (4 == adtComposite.Composite.CompositeType){
                _sideMenu = (DAOADTMenu) adtComposite.Meta;
            }
        }
        if (_sideMenu != null) {
            List<DAOLayoutMenuItem> arrayOfSections = new ArrayList<DAOLayoutMenuItem>();
            List<List<DAOLayoutMenuItem>> arrayOfSectionData = new ArrayList<List<DAOLayoutMenuItem>>();
            List<DAOLayoutMenuItem> currentSection = null;
            // Cells are processed in order: a Level 0 cell opens a new section, and any deeper
            // cell is attached to the most recently opened section.
            for (DAOLayoutMenuCell menuCell : _sideMenu.Menu.MenuCells) {
                // Skip this cell if the event is over and disabled
                if (!(Application.IsEventOver() && Application.IsAppDisabled())) {
                    boolean menuActive = true;
                    // Reset before any filtering, so the children of a Level 0 cell that is hidden
                    // or skipped find currentSection null and are dropped at the add below.
                    if (menuCell.Level == 0)
                        currentSection = null;
                    // Items are keyed by the cell's MenuItemId written as a decimal string.
                    DAOLayoutMenuItem menuItem = (DAOLayoutMenuItem) _sideMenu.Items
                            .get(Integer.toString(menuCell.MenuItemId));
                    if (menuItem.ExpressionSql != null) {
                        // The "@ctx" placeholder is replaced with the user id before the SQL runs
                        // against the filter result store for this event.
                        menuItem.ExpressionSql = Utilities.replace(
                                menuItem.ExpressionSql, "@ctx", _userId);
                        DAOInstanceData dao = StoreMgr.FilterResultStore
                                .GetRowsForRawSQL(menuItem.ExpressionSql, null,
                                        _eventId);

                        // Reads the first column of the first row, defaulting to "0" when there is
                        // no value.
                        String value = Utilities.getValuefromInstanceData(dao,
                                0, 0, "0");
                        // Only an exact "1" keeps the item; for example "0", "true" or the "0"
                        // default for an empty result all hide it.
                        if (!(value != null && value.equals("1"))) {
                            menuActive = false;
                        }
                    }
                    if (menuActive) {
                        // Check if we should skip the SWITCHEVENT menu item
                        if (menuItem.ItemKey.equals("SWITCHEVENT")) {
                            // If this is the event app, definitely don't show it
                            if (Application.isEventApp()) continue;

                            int numberOfEnabledEvents = 0;
                            int eventIdOfEnabledEvent = -1;
                            // If this master event application has only 1 enabled event, 
                            // which happens to be this event, skip the switch event
                            HashMap<String, Integer> retValues = Application.getEnabledEventsInfo();
                            // The counts are taken only when the map has exactly four entries;
                            // otherwise they stay 0 and -1 and the item is kept.
                            if (retValues != null && retValues.size() == 4) {
                                numberOfEnabledEvents = retValues.get("numberOfEnabledEvents");
                                eventIdOfEnabledEvent = retValues.get("eventIdOfEnabledEvent");
                            }
                            // Example: one enabled event whose id equals _eventId skips the item;
                            // two enabled events, or one with another id, keep it.
                            if (numberOfEnabledEvents == 1 && eventIdOfEnabledEvent == _eventId)
                                continue;
                        }
                        // A new section gets its own child list at the same index, keeping
                        // sections and sectionData parallel.
                        if (menuCell.Level == 0) {
                            arrayOfSections.add(menuItem);
                            currentSection = new ArrayList<DAOLayoutMenuItem>();
                            arrayOfSectionData.add(currentSection);
                        } else {
                            List<DAOLayoutMenuItem> menusInSection = currentSection;
                            // A child arriving before any kept Level 0 cell has no section and is
                            // dropped.
                            if (menusInSection != null)
                                menusInSection.add(menuItem);
                        }
                    }
                }
            }
            // Assigned only when a menu composite was found, so both lists stay null otherwise.
            sections = arrayOfSections;
            sectionData = arrayOfSectionData;
        }
    }

    /**
     * Draw SlideMenu view on the layout
     */
    public void drawSideMenuView() {
        // When sections is null no rows are built, and the ScrollView only gets a root view that
        // an earlier call created.
        if (sections != null) {
            _rootView = new LinearLayout(_activity);
            _rootView.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams _rootViewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            _rootView.setLayoutParams(_rootViewLayoutParams);
            // sections and sectionData are parallel, so index i gives a section item and its
            // children.
            for (int i = 0; i < sections.size(); i++) {
                List<DAOLayoutMenuItem> dataForSection = (List<DAOLayoutMenuItem>) sectionData
                        .get(i);
                DAOLayoutMenuItem sectionMenuItem = (DAOLayoutMenuItem) sections
                        .get(i);
                // A section with children becomes a non-clickable header followed by clickable
                // child rows; a section without children becomes one clickable row.
                if (dataForSection != null && dataForSection.size() > 0) {
                    LinearLayout sectionHeader = createSectionHeader(sectionMenuItem);
                    _rootView.addView(sectionHeader);
                    createSectionChildrens(dataForSection);
                } else {
                    createSection(sectionMenuItem);
                }

            }

            // add blank layout for spacing at the last of the side menu.
            LinearLayout blankLyt = new LinearLayout(_activity);
            // An empty view with a 25 dp bottom margin leaves space below the last row.
            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lP.bottomMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
            blankLyt.setLayoutParams(lP);
            _rootView.addView(blankLyt);
        }
        // The drawer's child at index 1 must be a ScrollView, otherwise the cast throws.
        if (_rootView != null)
            ((ScrollView) _drawerLyt.getChildAt(1)).addView(_rootView);
    }

    /**
     * create Single section of Sidemenu
     *
     * @param sectionMenuItem
     *            MenuItem for section
     */
    private void createSection(DAOLayoutMenuItem sectionMenuItem) {
        Drawable imageDrawable = null;
        // Rows are 40 dp high in pixels.
        int height =((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
        // The progress indicator is built once and shared, then inserted into whichever REFRESH
        // row is built.
        if (_myProgress == null) {

            // Width matches sectionImageWidth so the indicator fills the same slot as the row
            // image it replaces.
            _myProgress = new LinearLayout(_activity);
            LinearLayout.LayoutParams progressLP = new LinearLayout.LayoutParams(
                    sectionImageWidth,
                    height);
            _myProgress.setLayoutParams(progressLP);
            _myProgress.setGravity(Gravity.CENTER);

            LinearLayout container = new LinearLayout(_activity);
            // The spinner sits in a square of progressBarHeight, 30 dp, centred vertically in the
            // slot.
            LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(
                    progressBarHeight, progressBarHeight);
            containerLP.gravity=Gravity.CENTER_VERTICAL;
            container.setLayoutParams(containerLP);

            ProgressBar myProgressBar = new ProgressBar(_activity, null,
                    android.R.attr.progressBarStyleInverse);
            container.addView(myProgressBar);

            _myProgress.addView(container);
        }

        LinearLayout sectionLyt = new LinearLayout(_activity);
        // The tag carries the menu item that ClickHandler reads to decide the action.
        sectionLyt.setTag(sectionMenuItem);
        sectionLyt.setOnClickListener(new ClickHandler());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        // A 25 dp top margin separates standalone section rows from what is above them.
        lp.topMargin =((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
        lp.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
        sectionLyt.setLayoutParams(lp);
        sectionLyt.setBackgroundColor(ADDConstants.COLOR.SIDE_MENU_ITEM_BG_COLOR);

        LinearLayout.LayoutParams imageLP;
        LinearLayout.LayoutParams textLP;

        String sectionName = sectionMenuItem.Name;
        String imageName = sectionMenuItem.Image;
        String sectionKey = sectionMenuItem.ItemKey;
        int resourceId;

        // Rows without an image name get a text view only.
        if (imageName != null && imageName.length() > 0 && imageName != "") {
            // The REFRESH row is built with fixed child positions: 0 progress indicator, 1 image,
            // 2 text, which refreshSyncView relies on.
            if (sectionKey.equals("REFRESH")) {
                _syncView = sectionLyt;
                _syncText = sectionName;
                sectionLyt.addView(this._myProgress,0);
                // A resource id of 0 means the image name did not resolve, so no drawable is
                // loaded.
                resourceId = ADDUtil.getResource(imageName);
                if (resourceId != 0)
                    imageDrawable = _activity.getResources().getDrawable(
                            resourceId);

                if (imageDrawable != null) {
                    ImageView sectionImage = new ImageView(_activity);
                    imageLP = new LinearLayout.LayoutParams(sectionImageWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    sectionImage.setLayoutParams(imageLP);
                    sectionImage.setImageDrawable(imageDrawable);
                    sectionLyt.addView(sectionImage,1);
                } else {
                    // A zero-size placeholder keeps the text at index 2 when no drawable could be
                    // loaded.
                    sectionLyt.addView(new View(_activity), 1, new LinearLayout.LayoutParams(0, 0));
                }
                TextView sectionText = new TextView(_activity);
                textLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textLP.gravity = Gravity.CENTER_VERTICAL;
                sectionText.setLayoutParams(textLP);
                sectionText.setText(sectionName);
                sectionText.setTextSize(15.0f);
                sectionText.setTextColor(Color.WHITE);
                sectionLyt.addView(sectionText,2);
                // The initial look follows the main panel: while syncing, the image is hidden, the
                // text reads "Sync In Progress" and clicks are disabled; otherwise the progress
                // indicator is hidden.
                if(_mainPanel.getSyncProgress())
                {
                    _syncInProgress=true;
                    sectionLyt.getChildAt(1).setVisibility(View.GONE);
                    ((TextView) sectionLyt.getChildAt(2))
                            .setText("Sync In Progress");
                    sectionLyt.setClickable(false);
                }
                else
                {
                    _syncInProgress=false;

                    sectionLyt.getChildAt(0).setVisibility(View.GONE);

                }
            } else {

                // Non-REFRESH rows have no fixed positions, so the image is simply left out when
                // it cannot be resolved.
                resourceId = ADDUtil.getResource(imageName);
                if (resourceId != 0)
                    imageDrawable = _activity.getResources().getDrawable(
                            resourceId);

                if (imageDrawable != null) {
                    ImageView sectionImage = new ImageView(_activity);
                    imageLP = new LinearLayout.LayoutParams(sectionImageWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    sectionImage.setLayoutParams(imageLP);
                    sectionImage.setImageDrawable(imageDrawable);
                    sectionLyt.addView(sectionImage);
                }

                TextView sectionText = new TextView(_activity);
                textLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textLP.gravity = Gravity.CENTER_VERTICAL;
                sectionText.setLayoutParams(textLP);
                sectionText.setText(sectionName);
                sectionText.setTextSize(15.0f);
                sectionText.setTextColor(Color.WHITE);
                sectionLyt.addView(sectionText);
            }
        } else {
            TextView sectionText = new TextView(_activity);
            textLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textLP.gravity = Gravity.CENTER_VERTICAL;
            sectionText.setLayoutParams(textLP);
            sectionText.setText(sectionName);
            sectionText.setTextSize(15.0f);
            sectionText.setTextColor(Color.WHITE);
            sectionLyt.addView(sectionText);
        }
        // Each standalone section row is appended to the root column in section order.
        _rootView.addView(sectionLyt);
    }

    /**
     * Reapplies the main panel's sync state to the REFRESH row; the views are left untouched when
     * no REFRESH row exists or it holds fewer than three children.
     */
    protected void refreshSyncView() {

        if (_mainPanel.getSyncProgress()) {
            _syncInProgress = true;
            if (_syncView != null && _syncView.getChildCount() > 2) {
                _syncView.getChildAt(0).setVisibility(View.VISIBLE);
                ((_syncView.getChildAt(1))).setVisibility(View.GONE);
                // The text at index 2 is a bare TextView when the row came from createSection, and
                // a RelativeLayout wrapping the TextView at its index 0 when it came from
                // createSectionChildrens.
                if (_syncView.getChildAt(2) instanceof TextView)
                    ((TextView) _syncView.getChildAt(2)).setText("Sync In Progress");
                else if (_syncView.getChildAt(2) instanceof RelativeLayout) {

                    RelativeLayout rl = (RelativeLayout) _syncView.getChildAt(2);
                    if (rl.getChildAt(0) instanceof TextView)
                        ((TextView) rl.getChildAt(0)).setText("Sync In Progress");
                }
            }

        } else {
            // Idle state: the progress indicator is hidden and the image shown again.
            _syncInProgress = false;
            if (_syncView != null && _syncView.getChildCount() > 2) {
                _syncView.getChildAt(0).setVisibility(View.GONE);
                (_syncView.getChildAt(1)).setVisibility(View.VISIBLE);
                // Restores _syncText, the item name saved when the REFRESH row was built.
                if (_syncView.getChildAt(2) instanceof TextView)
                    ((TextView) _syncView.getChildAt(2)).setText(_syncText);
                else if (_syncView.getChildAt(2) instanceof RelativeLayout) {

                    RelativeLayout rl = (RelativeLayout) _syncView.getChildAt(2);
                    if (rl.getChildAt(0) instanceof TextView)
                        ((TextView) rl.getChildAt(0)).setText(_syncText);
                }
                // Clicks are enabled again so the settings dialog can be opened.
                _syncView.setClickable(true);
            }

        }

    }

    /**
     * create all the children Items for MenuItems
     *
     * @param dataForSection
     *            List<DAOLayoutMenuItem> data for section items
     */
    private void createSectionChildrens(List<DAOLayoutMenuItem> dataForSection) {
        // size and count identify the last child, whose separator is hidden; for three children
        // counts 0 and 1 keep it and count 2 hides it.
        int size = dataForSection.size();
        int count = 0;
        for (DAOLayoutMenuItem menuItem : dataForSection) {

            Drawable imageDrawable = null;
            int height =((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
            // Same lazily built, shared progress indicator as in createSection, so whichever
            // builder runs first creates it.
            if (_myProgress == null) {

                _myProgress = new LinearLayout(_activity);
                LinearLayout.LayoutParams progressLP = new LinearLayout.LayoutParams(
                        sectionImageWidth,
                        height);
                _myProgress.setLayoutParams(progressLP);
                _myProgress.setGravity(Gravity.CENTER);

                LinearLayout container = new LinearLayout(_activity);
                LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(
                        progressBarHeight,progressBarHeight);
                containerLP.gravity=Gravity.CENTER_VERTICAL;
                container.setLayoutParams(containerLP);

                ProgressBar myProgressBar = new ProgressBar(_activity, null,
                        android.R.attr.progressBarStyleInverse);
                container.addView(myProgressBar);

                _myProgress.addView(container);
            }

            LinearLayout sectionLyt = new LinearLayout(_activity);
            sectionLyt.setTag(menuItem);
            sectionLyt.setOnClickListener(new ClickHandler());
            // No top margin, so child rows stack directly under their section header.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            lp.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
            sectionLyt.setLayoutParams(lp);
            sectionLyt.setBackgroundColor(ADDConstants.COLOR.SIDE_MENU_ITEM_BG_COLOR);

            LinearLayout.LayoutParams imageLP;
            RelativeLayout.LayoutParams secTextLP;
            RelativeLayout textLyt;


            String sectionName = menuItem.Name;
            String imageName = menuItem.Image;
            String sectionKey = menuItem.ItemKey;
            int resourceId;

            if (imageName != null && imageName.length() > 0 && imageName != "") {
                if (sectionKey.equals("REFRESH")) {
                    _syncView = sectionLyt;
                    _syncText = sectionName;
                    sectionLyt.addView(this._myProgress,0);
                    resourceId = ADDUtil.getResource(imageName);
                    if (resourceId != 0)
                        imageDrawable = _activity.getResources().getDrawable(
                                resourceId);

                    if (imageDrawable != null) {
                        ImageView sectionImage = new ImageView(_activity);
                        imageLP = new LinearLayout.LayoutParams(
                                sectionImageWidth,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        sectionImage.setLayoutParams(imageLP);
                        sectionImage.setImageDrawable(imageDrawable);
                        sectionLyt.addView(sectionImage,1);
                    } else {
                        sectionLyt.addView(new View(_activity), 1, new LinearLayout.LayoutParams(0, 0));
                    }
                    // Child text is wrapped in a RelativeLayout so a separator can be pinned to
                    // its bottom edge.
                    textLyt = new RelativeLayout(_activity);

                    TextView sectionText = new TextView(_activity);
                    secTextLP = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    secTextLP.addRule(RelativeLayout.CENTER_VERTICAL);
                    sectionText.setLayoutParams(secTextLP);
                    sectionText.setText(sectionName);
                    sectionText.setTextSize(15.0f);
                    sectionText.setTextColor(Color.WHITE);
                    textLyt.addView(sectionText, 0);
                    // After this the REFRESH child holds three children: 0 progress, 1 image or
                    // placeholder, 2 text wrapper.
                    sectionLyt.addView(textLyt,2);
                    if(_mainPanel.getSyncProgress())
                    {
                        _syncInProgress=true;
                        // Text is reached through the wrapper's child at index 0, matching what
                        // refreshSyncView reads.
                        sectionLyt.getChildAt(1).setVisibility(View.GONE);
                        ((TextView) ((RelativeLayout) sectionLyt.getChildAt(2))
                                .getChildAt(0)).setText("Sync In Progress");
                        sectionLyt.setClickable(false);
                    }
                    else
                    {
                        _syncInProgress=false;

                        sectionLyt.getChildAt(0).setVisibility(View.GONE);

                    }
                } else {


                    resourceId = ADDUtil.getResource(imageName);
                    if (resourceId != 0)
                        imageDrawable = _activity.getResources().getDrawable(
                                resourceId);

                    if (imageDrawable != null) {
                        ImageView sectionImage = new ImageView(_activity);
                        imageLP = new LinearLayout.LayoutParams(
                                sectionImageWidth,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        sectionImage.setLayoutParams(imageLP);
                        sectionImage.setImageDrawable(imageDrawable);
                        sectionLyt.addView(sectionImage);
                    }
                    // The wrapper is created here but added to the row only after the separator is
                    // attached below.
                    textLyt = new RelativeLayout(_activity);

                    TextView sectionText = new TextView(_activity);
                    RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    textLP.addRule(RelativeLayout.CENTER_VERTICAL);
                    sectionText.setLayoutParams(textLP);
                    sectionText.setText(sectionName);
                    sectionText.setTextSize(15.0f);
                    sectionText.setTextColor(Color.WHITE);
                    textLyt.addView(sectionText, 0);
                }
            } else {
                textLyt = new RelativeLayout(_activity);

                TextView sectionText = new TextView(_activity);
                RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textLP.addRule(RelativeLayout.CENTER_VERTICAL);
                sectionText.setLayoutParams(textLP);
                sectionText.setText(sectionName);
                sectionText.setTextSize(15.0f);
                sectionText.setTextColor(Color.WHITE);
                textLyt.addView(sectionText, 0);
            }
            // A 1 dp separator line in the separator colour closes each child row.
            View separator = new View(_activity);
            int sepHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(1);
            RelativeLayout.LayoutParams sepLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    sepHeight);

            sepLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            separator.setLayoutParams(sepLP);
            separator.setBackgroundColor(ADDConstants.COLOR.SIDE_MENU_SEPARATOR_COLOR);
            // The separator goes at index 1, keeping the text at index 0 where refreshSyncView
            // looks for it.
            textLyt.addView(separator, 1);
            if (count >= (size - 1)) {
                separator.setVisibility(View.INVISIBLE);
            }
            count++;

            // Only a REFRESH row already holds three children with its wrapper added; other rows
            // have at most an image, so the wrapper is appended after it.
            if (sectionLyt.getChildCount() != 3)
                sectionLyt.addView(textLyt, sectionLyt.getChildCount());
            // Child rows are appended straight after their header in the same root column.
            _rootView.addView(sectionLyt);

        }
    }

    /**
     * create a sectionheader for section
     *
     * @param sectionMenuItem
     *            MenuItem for section
     */
    private LinearLayout createSectionHeader(DAOLayoutMenuItem sectionMenuItem) {

        Drawable imageDrawable = null;
        int height =((ADDInfo) Application.getTheApp().getDeviceInfo())
                .getPxlFromDpi(40);
        // Headers get neither a tag nor a click listener, so only item rows react to taps.
        LinearLayout sectionHeader = new LinearLayout(_activity);
        LinearLayout.LayoutParams headerLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        headerLP.topMargin = ((ADDInfo) Application.getTheApp()
                .getDeviceInfo()).getPxlFromDpi(25);
        headerLP.leftMargin = ((ADDInfo) Application.getTheApp()
                .getDeviceInfo()).getPxlFromDpi(3);
        sectionHeader.setLayoutParams(headerLP);

        LinearLayout.LayoutParams imageLP;
        LinearLayout.LayoutParams textLP;

        // Header text is shown upper-cased, for example "Settings" becomes "SETTINGS".
        String sectionName = sectionMenuItem.Name.toUpperCase();
        String imageName = sectionMenuItem.Image;
        int resourceId;

        // Header images keep their natural size instead of the fixed sectionImageWidth used by
        // rows.
        if (imageName != null && imageName.length() > 0 && imageName != "") {
            resourceId = ADDUtil.getResource(imageName);
            if (resourceId != 0)
                imageDrawable = _activity.getResources().getDrawable(
                        resourceId);

            if (imageDrawable != null) {
                ImageView sectionImage = new ImageView(_activity);
                imageLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                sectionImage.setLayoutParams(imageLP);
                sectionImage.setImageDrawable(imageDrawable);
                sectionHeader.addView(sectionImage);
            }
        } else {
            // headerLP is the same object already set on the header, so widening the left margin
            // from 3 dp to 10 dp here still applies to rows without an image name.
            headerLP.leftMargin = ((ADDInfo) Application.getTheApp()
                    .getDeviceInfo()).getPxlFromDpi(10);

        }

        TextView sectionText = new TextView(_activity);
        textLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textLP.leftMargin = ((ADDInfo) Application.getTheApp()
                .getDeviceInfo()).getPxlFromDpi(5);
        textLP.gravity = Gravity.CENTER_VERTICAL;
        sectionText.setLayoutParams(textLP);
        sectionText.setText(sectionName);
        // Headers use 13 sp text in the section-name colour, smaller than the 15 sp white text of
        // rows.
        sectionText.setTextSize(13.0f);
        sectionText
                .setTextColor(ADDConstants.COLOR.SIDE_MENU_SECTION_NAME_COLOR);
        sectionHeader.addView(sectionText);
        return sectionHeader;

    }

    /**
     *
     * Onclick handler for all the menuItems
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the menu item set by createSection or createSectionChildrens.
            DAOLayoutMenuItem menuItem = (DAOLayoutMenuItem) view.getTag();
            String itemKey = menuItem.ItemKey;
            if (itemKey.equals("EVENTHOME")) {
                // When the active layout belongs to the master event, EVENTHOME goes to the master
                // home; otherwise the layout stack is adjusted before returning to the current
                // event's home.
                if(Application.getTheLM().getActiveLayout().getEventId()==Application.getMasterEventId())
                    Application.getTheLM().goMasterHomeAndRefresh(Application.getMasterEventId());
                else {
                    Application.getTheLM().manageStackForRevertToEventHome();
                    Application.getTheLM().goHomeAndRefresh(Application.getCurrentEventId());
                }
            } else if (itemKey.equals("MASTERHOME")) {
                Application.getTheLM().goMasterHomeAndRefresh(Application.getMasterEventId());
            } else if (itemKey.equals("REFRESH")) {
                // REFRESH opens the settings dialog instead of syncing directly; a new dialog is
                // created on each tap.
                SettingsDialog dlg = new SettingsDialog(view.getContext());
                dlg.show();
            } else if (itemKey.equals("SWITCHEVENT")) {
                Application.switchEvent();
            }
            else if (itemKey.equals("LOGOUT")) {
                // Logout runs through a local action request with a zero code and an empty-message
                // error object.
                int errorCode = 0;
                String errorMessage = "";
                ErrorObject errorObject = new ErrorObject(errorCode, errorMessage);
                ActionRequestLocal ar = new ActionRequestLocal("LogoutOrSwitchUser", null, null, null, _eventId);
                ar.LogoutOrSwitchUser(errorObject);
            } else if (menuItem.ItemData != null && menuItem.ItemData.length() > 0) {
                int layoutId = Integer.valueOf(menuItem.ItemData);
                if (layoutId > 0) {
                    try {
                        Application.getTheLM().Load(layoutId, null, _eventId);
                    } catch (RenvoliaException e) {
                        // A failed load is only printed, and the drawer is still closed below.
                        e.printStackTrace();
                    }
                }
            }
            // Runs after every branch, closing the drawer from the right edge.
            _drawerLyt.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Dialog with four buttons sharing one listener; each toggle button's tag records the current
     * state as "1" or "0", and onClick reads it to pick the opposite action.
     */
    class SettingsDialog extends Dialog implements android.view.View.OnClickListener {

        private Button cancelButton;
        private Button autosyncButton;
        private Button connectionButton;
        private Button syncnowButton;

        public SettingsDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle("Synchronization Options");
            // The content layout and every view id are looked up through ADDConstants.CustomR.
            setContentView(ADDConstants.CustomR.layout.settingsdialog());
            TextView tv        =  (TextView) findViewById(ADDConstants.CustomR.id.SettingsDialog.Explanation());
            tv.setText("Select 'Sync Now' to synchronize server data with your device.\nIf you choose to 'Work Offline', your device will never connect to the server.\nIf you choose to 'Disable periodic sync', you will have to manually synchronize data using 'Sync Now'.");
            // LinkMovementMethod makes any links inside the explanation text clickable.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            this.cancelButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.cancelButton());
            this.connectionButton = (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.connectionButton());
            this.autosyncButton   =  (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.autosyncButton());
            this.syncnowButton    =  (Button) findViewById(ADDConstants.CustomR.id.SettingsDialog.syncnowButton());
            this.cancelButton.setOnClickListener(this);
            this.connectionButton.setOnClickListener(this);
            this.autosyncButton.setOnClickListener(this);
            this.syncnowButton.setOnClickListener(this);

            boolean isAutoSyncEnabled = false;
            // Periodic sync counts as enabled when the master event's config returns a value above
            // 0.
            if (StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSync() > 0)
                isAutoSyncEnabled = true;

            if(isAutoSyncEnabled){
                this.autosyncButton.setText(ADDConstants.CustomR.string.disable_periodic_sync());
                // Tag "1" means periodic sync is on, so the button offers to disable it.
                this.autosyncButton.setTag("1");
            } else {
                this.autosyncButton.setText(ADDConstants.CustomR.string.enable_periodic_sync());
                this.autosyncButton.setTag("0");
            }

            boolean workconnected = false;
            if (Application.WorkConnected())
                workconnected = true;

            // Tag "1" means the app is working connected, so the button offers to go offline.
            if(workconnected){
                this.connectionButton.setText(ADDConstants.CustomR.string.work_disconnected());
                this.connectionButton.setTag("1");
            } else {
                this.connectionButton.setText(ADDConstants.CustomR.string.work_connected());
                this.connectionButton.setTag("0");
            }

        }

        @Override
        public void onClick(View view) {
            // Each branch compares the clicked id; the cancel button matches none and only
            // dismisses.
            int viewId = view.getId();

            if (viewId == ADDConstants.CustomR.id.SettingsDialog.syncnowButton()) {

                // A sync starts only when the master event has a positive user id.
                int userId = Application.getUserId(Application.getMasterEventId());
                if (userId > 0)
                    Application.getTheVM().syncDataUser();
            }

            if(viewId == ADDConstants.CustomR.id.SettingsDialog.autosyncButton()){
                ErrorObject errorObject = new ErrorObject(0, "");
                ActionRequestLocal ar = new ActionRequestLocal("", null, null, null, Application.getMasterEventId());
                DAOOpResult result;
                // Tag "1" disables sync and anything else enables it; the message of the returned
                // result is shown as a status.
                if(this.autosyncButton.getTag().toString().compareTo("1") == 0)
                    result = ar.DisableSync(errorObject);
                else
                    result = ar.EnableSync(errorObject);

                IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
                confirmation.showStatus(result.getMessage());

            }

            if(viewId == ADDConstants.CustomR.id.SettingsDialog.connectionButton()){

                String msg = "";
                // config key 11 holds the selected connection mode
                if(this.connectionButton.getTag().toString().compareTo("1") == 0){
                    // When currently connected the mode is set to "0" and the app works offline;
                    // otherwise it is set to "1".
                    Application.getTheConfigMgr().setValue(11,"0",Application.getMasterEventId());
                    msg = "You are now working offline";
                } else {
                    Application.getTheConfigMgr().setValue(11,"1",Application.getMasterEventId());
                    msg = "You are now working connected";
                }

                IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
                confirmation.showStatus(msg);
            }

            // Every button closes the dialog, and the next REFRESH tap builds a new one whose
            // onCreate reads the updated state.
            dismiss();
        }
    }
}
