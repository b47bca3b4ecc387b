/*
 * Gathers fixed UI values (panel sizes, colours, field settings, date labels) and works out where
 * the app stores its database and other files. Path.setPath chooses a directory tree from the
 * testBuild resource, creates it, and records it in two static fields. getDBPath and
 * getPathForOthers then read those fields, so the most recent setPath call decides the shared
 * state. When a directory cannot be created, a status goes out through ADDConfirmation.showStatus1
 * and a RenvoliaException is thrown. CustomR wraps ids from the generated R class behind methods,
 * and a few of its methods read resources through ADDApp's current activity, so they need that
 * activity to exist.
 */
package renvolia.mobile.app;

import android.graphics.Color;
import android.os.Environment;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.RenvoliaException;

import com.tordetec.MCAA2016.R;

import java.io.File;

/**
 * For UI specific Constants
 * @class ADDConstants
 *
 */
public class ADDConstants {
	/**
	 * Resolves directories for event data. Its two static fields are shared by every caller and
	 * are rewritten on each setPath call, with no locking around them.
	 */
	public static class Path {
		/**
		 * Directory that holds the database, set by setPath. It ends with a slash in both
		 * branches, so new File(filePath, DATABASE_NAME) places the file inside it.
		 */
		private static String filePath = null;
		/**
		 * Directory for files other than the database. It stays null until the first setPath, and
		 * getPathForOthers treats null as not yet resolved.
		 */
		private static File filePathForOthers = null;
		/**
		 * Built when Path is first initialized, which calls ADDApp.getTheApp(), so the app object
		 * must exist before any Path member is touched. Example: package p gives <external
		 * storage>/Renvolia/p/.
		 */
		public static final String PATH_FOR_OTHER_FILES = new StringBuilder(Environment.getExternalStorageDirectory().toString())
				.append("/Renvolia/")
				.append(ADDApp.getTheApp().getPackageName())
				.append("/")
				.toString();

		/**
		 * File name that getDBPath joins to filePath.
		 */
		private static final String DATABASE_NAME = "RenvoliaStore.sqlite";

		String type = null;

		/**
		 * Resolves and creates the storage directories for one event. In a test build both live
		 * under public external storage. Otherwise the database goes under the activity's
		 * app-specific external files directory and other files under its Downloads subdirectory.
		 */
		static void setPath(String iEventID) throws RenvoliaException {
			// A null or empty ID leaves the event segment empty, so files go straight into the
			// base directory; ID E7 becomes the segment E7/.
			String iEventPath = "";
			if (iEventID != null && iEventID.length() > 0) {
				iEventPath = new StringBuilder(iEventID)
						.append("/")
						.toString();
			}
			// test_Build reads the testBuild resource through the current activity on each call,
			// so the branch taken can differ only if that resource differs.
			if (CustomR.string.test_Build()) {
				// Nests the event segment under a Database folder inside the Renvolia/<package>
				// tree.
				filePath = new StringBuilder(Environment.getExternalStorageDirectory().toString())
						.append("/Renvolia/")
						.append(ADDApp.getTheApp().getPackageName())
						.append("/")
						.append("/Database/")
						.append(iEventPath)
						.toString();

				File document = new File(filePath);
				// Starts true so an existing directory counts as success. mkdirs runs only for a
				// missing directory, because it also returns false when the directory already
				// exists.
				boolean created = true;
				if (!document.exists()) {
					created = document.mkdirs();
				}
				if (!created) {
					// The message is shown before throwing, so the user sees a status and the
					// caller still receives the exception.
					ADDConfirmation.showStatus1("Could not create the files in SDCard");
					throw new RenvoliaException(-1, "Could not create the files in SDCard");
				}

				// File(parent, child) joins <external storage>/Renvolia/ with <package>/.
				// java.io.File keeps no trailing separator, and getPathForOthers adds it back.
				filePathForOthers = new File(new StringBuilder(Environment.getExternalStorageDirectory().toString())
						.append("/Renvolia/")
						.toString(),
						new StringBuilder(ADDApp.getTheApp().getPackageName())
						.append("/")
						.toString());
				if (!filePathForOthers.exists()) {
					// created only as a write check, then removed again
					boolean othersCreated = filePathForOthers.mkdirs();
					// File.delete removes a directory only when it is empty, and only the
					// innermost <package> folder here; the Renvolia parent made by mkdirs stays.
					filePathForOthers.delete();
					if (!othersCreated) {
						ADDConfirmation.showStatus1("Could not create the files in SDCard");
						throw new RenvoliaException(-1, "Could not create the files in SDCard");
					}
				}
			}
			else
			{
				// App-specific external storage of the current activity, so this branch needs
				// ADDApp to hold an activity.
				File document = ADDApp.getTheApp().getActivity().getExternalFilesDir(null);
				// String concatenation uses the File's path. With segment E7/ the result is <files
				// dir>/E7/, and with an empty segment it is <files dir>/.
				filePath = document + "/" + iEventPath;
				document = new File(filePath);
				// Unlike the test branch, the mkdirs result is checked only when the directory is
				// missing, so an existing directory passes without a create attempt.
				if (!document.exists()) {
					boolean created = document.mkdirs();
					if (!created) {
						ADDConfirmation.showStatus1("Could not create the files");
						throw new RenvoliaException(-1, "Could not create the files");
					}
				}
				// Downloads subdirectory of the same app-specific storage; this branch makes no
				// existence check of its own for it.
				filePathForOthers = ADDApp.getTheApp().getActivity()
						.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			}
		}

		/**
		 * Calls setPath every time, so the directories are checked again and both static paths
		 * switch to this event. Example: event E7 outside a test build gives <files
		 * dir>/E7/RenvoliaStore.sqlite.
		 */
		public static File getDBPath(String iEventID) throws RenvoliaException {
			setPath(iEventID);
			File dest = new File(filePath, DATABASE_NAME);
			return dest;
		}

		/**
		 * Calls setPath only while filePathForOthers is null. After any earlier setPath, including
		 * one made by getDBPath, iEventID is ignored. The appended slash gives, for example,
		 * <external storage>/Renvolia/<package>/ in a test build.
		 */
		public static String getPathForOthers(String iEventID) throws RenvoliaException {
			if (filePathForOthers == null) {
				setPath(iEventID);
			}
			return filePathForOthers + "/";
		}
	}

	public class DialogConstants {

	}

	/**
	 * Fixed panel dimensions held as ints; no unit is applied here, so the meaning of each number
	 * is set by the code that reads it.
	 */
	public class PANEL {

		/**
		 * Dashboard Header height
		 * 
		 * 
		 */
		public static final int DASHBOARD_HEADER_HEIGHT = 20;
		/**
		 * Constant for the LYTPANEL Header height
		 */
		public static final int LYTHDR_HEIGHT = 32;
		/**
		 * Constant for the List Section Header Bar height
		 */
		public static final int LIST_SECTION_HEADER_HEIGHT = 20;
		/**
		 * Constant for the Footer height
		 */
		public static final int FOOTER_HEIGHT = 0;
		/**
		 * Padding between the fields in field view.
		 */
		public static final int FIELD_PADDING = 10;
		/**
		 * Constant for the Menu items height
		 */
		public static final int MENU_HEIGHT = 50;
		
		/**
		 * Height of separator for all panels header and footer
		 *
		 */
		public static final int SEPARATOR_HEIGHT = 0;
		
		/**
		 * STD_MARGIN from left for all panels
		 *
		 */
		public static final int STD_MARGIN = 0;

		/**
		 * Margin between Header/Footer separator and the panels
		 */
		public static final int  HEADER_FOOTER_MARGIN = 0;

		/**
		 * Constant for specifying Gotobar Height
		 * 
		 */
		public static final int GOTO_HEIGHT = 44;

		/**
		 * Constant for specifying Header Height
		 * 
		 */
		public static final int HEADER_HEIGHT = 40;

		/**
		 * Constant for specifying Footer fonts height
		 * 
		 */
		public static final int FOOTER_FONTHEIGHT = 10;

		/**
		 * Constant for specifying Category Picker Popup height.
		 * 
		 * @category GOTO
		 */
		public static final int POPUP_CATEGORY_PICKER = 35;

		/**
		 * TabMenu Title Height
		 * 
		 */
		public static final int TABMENU_HEIGHT = 30;

		/**
		 * AdPanel height
		 */
		public static final int ADS_HEIGHT = 40;

		/**
		 * Notification icon height 
		 */
		public static final int NOTIF_ICONHEIGHT = 25;
		
		/**
		 * Notification icon width
		 */
		public static final int NOTIF_ICONWIDTH = 45;

		/**
		 * Side-menu text sizes: section names at 13 are drawn smaller than menu items at 15.
		 */
		public static final int SIDE_MENU_SECTION_NAME_TEXT_SIZE = 13;

		public static final int SIDE_MENU_ITEM_TEXT_SIZE = 15;

		public static final int TOPACTION_HEIGHT = 40;
		
		public static final int TOPACTION_BORDER_WIDTH = 2;

	}

	/**
	 * Plain int codes 0 and 1. Android's Configuration uses 1 for portrait and 2 for landscape, so
	 * the two sets are not interchangeable.
	 */
	public static class Orientation {
		// Landscape
		public static final int Landscape = 0;
		// Portrait 
		public static final int Portrait = 1;
	}

	/**
	 * Lower and upper line-height bounds, 3 and 100.
	 */
	public class SIZE {
		/**
		 * Fixed size of Lines height
		 */
		public static final int MIN_LINES_HEIGHT = 3;

		/**
		 * Fixed size of Lines height
		 */
		public static final int MAX_LINES_HEIGHT = 100;
	}

	/**
	 * Colours are packed ARGB ints, and Color.rgb fills the alpha byte with 0xFF, so every
	 * Color.rgb entry is opaque.
	 */
	public static class COLOR {		
		public static final int APPFOOTERCOLOR = Color.WHITE;
		public static final int APPFOOTERBGCOLOR = Color.DKGRAY;
		public static final int BODYCOLOR = Color.BLACK;
		public static final int ACTIONBODYCOLOR = Color.BLACK;
		public static final int APPTITLECOLOR = Color.BLACK;
		public static final int APPTITLEBGCOLOR  = Color.WHITE;
		public static final int COMPTITLECOLOR = Color.WHITE;
		public static final int COMPOSITETITLEBGCOLOR = Color.BLUE;
		public static final int BORDERCOLOR = Color.GRAY;
		/**
		 * 0xFF336699 is opaque rgb(51, 102, 153), the same colour as SCROLL_HDR_CENTER_BAR,
		 * GRID_MENU_BG and HMENUBG.
		 */
		public static final int SCROLL_HDR_BG    = 0xFF336699;
		public static final int SCROLL_HDR_TXT   = Color.WHITE;
		public static final int SCROLL_HDR_CENTER_BAR   = Color.rgb(51, 102, 153);
		public static final int SCROLL_HDR_SELECTED_DATE = Color.BLACK ;
		public static final int SCROLL_HDR_OTHER_DATES   = Color.GRAY ;
		public static final int AD_SEPARATOR_BG_COLOR  = Color.GRAY ;
		public static final int ADS_BG_COLOR  = Color.WHITE ;
		public static final int GRID_TEXT= Color.rgb(0, 51, 102);
		public static final int DASHBOARD_GRID_TEXT= Color.rgb(255, 255, 255);
		public static final int GRID_BG = Color.rgb(255, 255, 255);
		public static final int DASHBOARD_GRID_BG= Color.rgb(53, 118, 181);
		public static final int GRID_MENU_BG = Color.rgb(51,102,153);
		public static final int GRID_MENU_OUTLINE = Color.WHITE;
		public static final int TextCOLOR = Color.DKGRAY;
		/**
		 * The leading 0xFF byte is the alpha channel, so this colour is fully opaque; the same
		 * holds for ACTION_DESC_COLOR.
		 */
		public static final int BUTTONCOLOR = 0xFF0C4F99;
		public static final int HMENUBG = Color.rgb(51, 102, 153);
		public static final int HMENUBG_FOCUSED = 0x0C1F89;
		public static final int ACTION_TEXT_COLOR = Color.rgb(53, 118, 181);
		public static final int ACTION_BORDER_COLOR = Color.rgb(182, 182, 182);
		public static final int ACTION_FILL_COLOR = Color.rgb(231, 231, 231);
		public static final int LYTHDR_BGCOLOR = Color.rgb(231, 231, 231);
		public static final int TextCOLORForTitleFields = Color.WHITE;
		public static final int POLLQUESION_LABEL_COLOR = Color.GRAY ;
		public static final int POLLQUESTION_COLOR   = Color.rgb(76, 130, 180);
		public static final int ACTION_DESC_COLOR = 0xff80000c;
		public static final int LID_COMPOSITEHEADERBG = Color.rgb(30, 74, 161);
		public static final int LIST_SECTION_HEADER_BG = Color.rgb(30, 74, 161);
		public static final int DASHBOARD_COMPOSITEHEADERBG = Color.rgb(128, 128, 128); //LIGHTER_GRAY
		public static final int LIST_COLOR_BAND = Color.rgb(192, 0, 0);
		public static final int COMPOSITEHEADER_FONT_COLOR = Color.rgb(255, 255, 255);
		public static final int LIST_SECTION_HEADER_FONT_COLOR = Color.rgb(255, 255, 255);
		public static final int DASHBOARD_COMPOSITEHEADER_FONT_COLOR = Color.rgb(53, 118, 181);
		public static final int FORM_VIEW_TITLE_BG_COLOR = Color.rgb(53, 118, 181);
		public static final int FORM_VIEW_SECTION_HEADER_BG_COLOR = Color.rgb(128, 128, 128); //LIGHTER_GRAY
		public static final int SIDE_MENU_BG_COLOR = Color.rgb(58, 58, 58);
		public static final int SIDE_MENU_ITEM_BG_COLOR = Color.rgb(78, 78, 78);
		public static final int SIDE_MENU_ITEM_TEXT_COLOR = Color.WHITE;
		/**
		 * 0xFF4E4E4E equals rgb(78, 78, 78), the same colour as SIDE_MENU_ITEM_BG_COLOR.
		 */
		public static final int SIDE_MENU_SECTION_NAME_COLOR = 0xFF4E4E4E;
		/**
		 * 0xFF3A3A3A equals rgb(58, 58, 58), the same colour as SIDE_MENU_BG_COLOR.
		 */
		public static final int SIDE_MENU_SEPARATOR_COLOR = 0xFF3A3A3A;
		public static class List {

		}
	}

	public static class FieldSettings {

		public class Button {
			public static final double WIDTH_REDUCTION_FACTOR = 0.33;
		}

		/**
		 * Text fields settings
		 */
		public static final int DEFAULTTEXT_HEIGHT = 14;

		public static final int TEXTVIEW_WIDTH = 220;

		public static final int BUTTON_WIDTH = 120;

		public static final int LISTCHECKBOX_WIDTH = 50;

		/**
		 * Field Icons, if any should have the same dimension .
		 */
		public static final int FV_FIELD_ICON_DIMENSION = 20;

		/**
		 * Left margin of field views in FieldVIew Panel. This is used as margin 
		 * for both the Sections and the Fields viz Labels, Fields, Descriptions 
		 * in Fields and also between the Field icons and labels.*/
		public static final int FV_LEFT_MARGIN = 5;
		
		public static final int FV_TOP_ACTION_LABEL_WIDTH = 55;

		/**
		 * Width of the First field in a field view. This will align the other
		 * fields in the field views.
		 */
		public static final int FV_FIRST_FIELD_SIZE = 17; // character count
		public static final int FV_SECTION_HEADER_HEIGHT = 20;
		public static final int FV_SECTION_FONTSIZE = 15;
		public static final int FV_TITLE_FIELDS_LEFT_RIGHT_MARGIN = 10;
		public static final int FV_TITLE_FIELDS_TOP_BOTTOM_MARGIN = 1;
		public static final int FV_TRACK_COLORBAND_THICKNESS = 4;
		
		// Settings for ListView
		public static final int ROW_NODE_DEFAULT_HT = 2;
		public static final int LIST_SECTION_HDR_FONTSIZE = 14;

		public static final int COMPOSITE_HDR_FONTSIZE = 16;
		public static final int DASHBOARD_COMPOSITE_HDR_FONTSIZE = 14;
		
		// text scrollable only in the last node
		public static final int PT_TEXT_MIN_LINES = 3;
		public static final int PT_STRING_HT_LINES = 1;
		public static final int PT_TEXT_MAX_LINES = 3;
		public static final int POLLQUESTION_FONTSIZE = 16;
		public static final int LYT_HDR_FONTSIZE = 18;
		public static final int BUTTON_FONTSIZE = 18;
		
		/**
		 * SelectLID pager button settings
		 */
		public static final int PAGERBUTTON_WIDTH = 40; 
		public static final int PAGERBUTTON_HEIGHT = 30; 
		public static final int TESTSIZE_OFFSET = 6; 

		/**
		 * Margins for the Panel Controls 
		 * 
		 */
		public static class Margin {

			public static final int FIELD_BOTTOM = 13;

			public static final int LABEL_BOTTOM = 5;

		}

	}
	
	/**
	 * Date and time labels. TWELVE is the hour count of a 12-hour clock, which goes with the AM
	 * and PM markers and the TWELVEPM text.
	 */
	public static class DateConstants {
		public static final String DATE = "Change Date";
		public static final String TIME = "Change Time";
		public static final String DATETIME = "Change Date Time";
		public static final String HRS = "";
		public static final String AM = "AM";
		public static final String PM = "PM";
		public static final int TWELVE = 12;
		public static final String TWELVEPM = "12:00 PM";
	}
	
	/**
	 * Reason is needed for Closing Right panel fields 
	 *
	 */
	public static class REASON {
		public static final int RESULT_CLOSE_ALL = 1;		
	}
	
	/**
	 * Wraps ids from the generated com.tordetec.MCAA2016.R class. Most members just return an id.
	 * IsStandaloneEventApp, GetMasterEventID, IsAppAnonymousLogin and test_Build instead read a
	 * value through ADDApp's current activity, so they must run while it exists.
	 */
	public static final class CustomR {

		public static final class attr {
		}

		public static final class color {
			/**
			 * Returns the resource id, not a colour value; callers resolve it through Resources to
			 * get the ARGB int.
			 */
			public static final int bright_text_dark_focused(){
				return com.tordetec.MCAA2016.R.color.bright_text_dark_focused;
			}
		}

		public static final class id {
			/**
			 * Helps to retrieve IsStandaloneEventApp value specified for building Android App for a specific event.
			 * If specified value is true, build app only for a single event
			 * else, build app for multiple events template
			 */
			public static final boolean IsStandaloneEventApp()
			{
				// Reads the boolean resource on every call rather than caching it.
				return ADDApp.getTheApp().getActivity().getResources().getBoolean(com.tordetec.MCAA2016.R.bool.BEE_Standalone_Event_App);
			}

			/**
			 * Helps to retrieve GetMasterEventID 
			 * @return application eventId
			 */
			public static final int GetMasterEventID()
			{
				// The integer resource is read with getString and then parsed, so it must hold a
				// plain decimal number; otherwise Integer.parseInt throws NumberFormatException.
				String eventID = ADDApp.getTheApp().getActivity().getString(com.tordetec.MCAA2016.R.integer.BEE_Master_Event_ID);
				return Integer.parseInt(eventID);
			}
			
			/**
			 * Helps to retrieve IsAppAnonymousLogin 
			 * @return application anonymous login status
			 */
			public static final boolean IsAppAnonymousLogin()
			{
				return ADDApp.getTheApp().getActivity().getResources().getBoolean(com.tordetec.MCAA2016.R.bool.APP_ANONYMOUS_LOGIN);
			}

			/**
			 * Returns R.id.ItemLayout, the same id that ItemLayout() returns below.
			 */
			public static final int gridViewItem() {
				return com.tordetec.MCAA2016.R.id.ItemLayout;
			}
			public static final int ButtonNext() {
				return com.tordetec.MCAA2016.R.id.ButtonNext;
			}
			public static final int ButtonPrev() {
				return com.tordetec.MCAA2016.R.id.ButtonPrev;
			}
			public static final int menuItemLabel() {
				return com.tordetec.MCAA2016.R.id.menuItemLabel;
			}

			public static final int menuItemImage() {
				return com.tordetec.MCAA2016.R.id.menuItemImage;
			}
			public static final int ItemLayout() {
				return com.tordetec.MCAA2016.R.id.ItemLayout;
			}
			public static final int homegridmenu() {
				return com.tordetec.MCAA2016.R.id.homegridmenu;
			}
			public static final int image_btn_search() {
				return com.tordetec.MCAA2016.R.id.image_btn_search;
			}
			public static final int search_editbox() {
				return com.tordetec.MCAA2016.R.id.search_editbox;
			}
			public static final int increment() {
				return com.tordetec.MCAA2016.R.id.increment;
			}
			public static final int decrement() {
				return com.tordetec.MCAA2016.R.id.decrement;
			}
			public static final int timepicker_input() {
				return com.tordetec.MCAA2016.R.id.timepicker_input;
			}
			public static final int ListImage() {
				return com.tordetec.MCAA2016.R.id.ListImage;
			}
			public static final int MenuImage() {
				return com.tordetec.MCAA2016.R.id.MenuImage;
			}
			public static final int TextViewNotification() {
				return com.tordetec.MCAA2016.R.id.TextViewNotification;
			}
			public static final int TextView01() {
				return com.tordetec.MCAA2016.R.id.TextView01;
			}
			public static final int listviewindexed() {
				return com.tordetec.MCAA2016.R.id.listviewindexed;
			}

			public static final int action_item_text(){
				return com.tordetec.MCAA2016.R.id.action_item_text;
			}

			public static final int action_item_image(){
				return com.tordetec.MCAA2016.R.id.action_item_image;
			}

			/**
			 * These popup and action-item methods return ids whose resource names differ from the
			 * method names; for example, popupTracks gives R.id.tracks and actionItemIcon gives
			 * R.id.iv_icon.
			 */
			public static final int popupTracks(){
				return com.tordetec.MCAA2016.R.id.tracks;
			}
			public static final int popupScroller(){
				return com.tordetec.MCAA2016.R.id.scroller;
			}
			public static final int popup_arrowup(){
				return com.tordetec.MCAA2016.R.id.arrow_up;
			}
			public static final int popup_arrowdown(){
				return com.tordetec.MCAA2016.R.id.arrow_down;
			}
			public static final int actionItemIcon(){
				return com.tordetec.MCAA2016.R.id.iv_icon;
			}
			public static final int actionItemTitle(){
				return com.tordetec.MCAA2016.R.id.tv_title;
			}

			public static final int circularView(){
				return com.tordetec.MCAA2016.R.id.circularView;
			}
			public static final int ItemData(){
				return com.tordetec.MCAA2016.R.id.ItemData;
			}
			
			public static final int tabsText(){
				return com.tordetec.MCAA2016.R.id.tabsText;
				
			}
			public static final int TRPager(){
				return com.tordetec.MCAA2016.R.id.TRPager;
			}
			
			/**
			 * The CK_ methods likewise map to ids named notifId, msg and anc.
			 */
			public static final int CK_notifId()
			{
				return com.tordetec.MCAA2016.R.id.notifId;
			}
			
			public static final int CK_msgId()
			{
				return com.tordetec.MCAA2016.R.id.msg;
			}
			
			public static final int CK_ancId()
			{
				return com.tordetec.MCAA2016.R.id.anc;
			}

			public static final int optText(){
				return com.tordetec.MCAA2016.R.id.optText;
			}
			public static final int optButton(){
				return com.tordetec.MCAA2016.R.id.optButton;
			}
			
			public static final int map_view(){
				return com.tordetec.MCAA2016.R.id.map_view;
			}
			
			public static final int myLocationText(){
				return com.tordetec.MCAA2016.R.id.myLocationText;
			}

			public static class SettingsDialog{	
				public static final int Explanation(){
					return com.tordetec.MCAA2016.R.id.explanation;
				}
				public static final int syncnowButton(){
					return com.tordetec.MCAA2016.R.id.syncnowButton;
				}
				public static final int connectionButton(){
					return com.tordetec.MCAA2016.R.id.connectionButton;
				}
				public static final int autosyncButton(){
					return com.tordetec.MCAA2016.R.id.autosyncButton;
				}
				/**
				 * DocumentDownloadDialog.cancelButton returns this same R.id.cancelButton, so both
				 * dialogs share one id.
				 */
				public static final int cancelButton(){
					return com.tordetec.MCAA2016.R.id.cancelButton;
				}

			}

			public static class DocumentDownloadDialog{
				public static final int openDocButton(){
					return com.tordetec.MCAA2016.R.id.openDocButton;
				}

				public static final int emailDocButton(){
					return com.tordetec.MCAA2016.R.id.emailDocButton;
				}
				
				public static final int downloadDocButton(){
					return com.tordetec.MCAA2016.R.id.downloadDocButton;
				}
				
				public static final int cancelButton(){
					return com.tordetec.MCAA2016.R.id.cancelButton;
				}
				
				/**
				 * Maps to R.id.deleteDocButton.
				 */
				public static final int deleteButton(){
					return com.tordetec.MCAA2016.R.id.deleteDocButton;
				}
			}
			
			public static class MapsDialog{	
				/**
				 * MapsDialog uses its own ids, mapexplanation and mapcancelButton, rather than the
				 * SettingsDialog ones.
				 */
				public static final int Explanation(){
					return com.tordetec.MCAA2016.R.id.mapexplanation;
				}
				public static final int cancelButton(){
					return com.tordetec.MCAA2016.R.id.mapcancelButton;
				}
				public static final int locationButton(){
					return com.tordetec.MCAA2016.R.id.locationButton;
				}
				public static final int directionButton(){
					return com.tordetec.MCAA2016.R.id.directionButton;
				}				
			}

			/**
			 * Ids for the scrolling header, each mapped to a capitalized resource name such as
			 * CenterBar or VPfilter.
			 */
			public static class ScrollViewHeader{
				public static final int centerBar(){
					return com.tordetec.MCAA2016.R.id.CenterBar;
				}

				public static final int vpFilter(){
					return com.tordetec.MCAA2016.R.id.VPfilter;
				}
				public static final int hsView(){
					return com.tordetec.MCAA2016.R.id.HSView;
				}
				public static final int scrollLayout(){
					return com.tordetec.MCAA2016.R.id.ScrollLayout;
				}

				public static final int hsvStartOffset(){
					return com.tordetec.MCAA2016.R.id.HSVStartOffset;
				}
				public static final int hsvEndOffset(){
					return com.tordetec.MCAA2016.R.id.HSVEndOffset;
				}
				public static final int imgFloorPlan(){
					return com.tordetec.MCAA2016.R.id.ImgFloorPlan;
				}
				public static final int scrollHeader(){
					return com.tordetec.MCAA2016.R.id.ScrollHeader;
				}
			}
			public static class ListView{
				public static final int listViewHeader(){
					return com.tordetec.MCAA2016.R.id.ListViewHeader;
				}
			}
			public static final int colorBandWx(){
				return com.tordetec.MCAA2016.R.id.colorBandWx;

			}

			public static final int ImageTitleHeader(){
				return com.tordetec.MCAA2016.R.id.ImageTitleHeader;
			}
		}

		public static final class integer {
			/**
			 * Returns the id of an integer resource; the column count itself has to be read with
			 * Resources.getInteger.
			 */
			public static final int noOfColumns(){
				return com.tordetec.MCAA2016.R.integer.noOfColumns;
			}
		}

		public static final class layout {
			//For condition views
			public static final int condition_option_list_item = com.tordetec.MCAA2016.R.layout.condition_option_list_item;
			public static final int condition_title_list_item = com.tordetec.MCAA2016.R.layout.condition_title_list_item;
			public static final int pager() {
				return com.tordetec.MCAA2016.R.layout.pager;
			}
			public static final int mapsdialog(){
				return com.tordetec.MCAA2016.R.layout.mapsdialog;
			}
			public static final int maplayout(){
				return com.tordetec.MCAA2016.R.layout.maplayout;
			}
			public static final int gridmenulayout() {
				return com.tordetec.MCAA2016.R.layout.gridmenulayout;
			}
			public static final int homegridmenu() {
				return com.tordetec.MCAA2016.R.layout.homegridmenu;
			}
			public static final int seachcontrol() {
				return com.tordetec.MCAA2016.R.layout.seachcontrol;
			}
			public static final int number_picker() {
				return com.tordetec.MCAA2016.R.layout.number_picker;
			}
			public static final int number_picker_edit() {
				return com.tordetec.MCAA2016.R.layout.number_picker_edit;
			}
			public static final int list_view_indexed(){
				return com.tordetec.MCAA2016.R.layout.list_view_indexed;
			}
			public static final int list_position() {
				return com.tordetec.MCAA2016.R.layout.list_position;
			}
			public static final int action_view(){
				return com.tordetec.MCAA2016.R.layout.action_view;
			}
			public static final int popup_horizontal(){
				return com.tordetec.MCAA2016.R.layout.popup_horizontal;
			}
			public static final int popup_vertical(){
				return com.tordetec.MCAA2016.R.layout.popup_vertical;
			}
			public static final int action_item_horizontal(){
				return com.tordetec.MCAA2016.R.layout.action_item_horizontal;
			}
			public static final int action_item_vertical(){
				return com.tordetec.MCAA2016.R.layout.action_item_vertical;
			}
			public static final int tabhost(){
				return com.tordetec.MCAA2016.R.layout.tabhost;
			}
			public static final int tabs_bg(){
				return com.tordetec.MCAA2016.R.layout.tabs_bg;
			}
			public static final int settingsdialog(){
				return com.tordetec.MCAA2016.R.layout.settingsdialog;
			}
			/**
			 * From here on, method and resource names differ: offline_document_dialog,
			 * horiz_separator, livepoll and option_button.
			 */
			public static final int offlinedocumentdialog() {
				return com.tordetec.MCAA2016.R.layout.offline_document_dialog;
			}
			public static final int horizontal_separator(){
				return com.tordetec.MCAA2016.R.layout.horiz_separator;
			}
			
			public static final int livePollLayout() {
				return com.tordetec.MCAA2016.R.layout.livepoll;
			}

			public static final int optionButtonLayout() {
				return com.tordetec.MCAA2016.R.layout.option_button;
			}
		}

		public static final class string {
			public static final int RenvoliaStore_onCreate(){
				return com.tordetec.MCAA2016.R.string.RenvoliaStore_onCreate;
			}

			public static final int RenvoliaStore_onUpgrade(){
				return com.tordetec.MCAA2016.R.string.RenvoliaStore_onUpgrade;
			}


			public static final int app_name(){
				return com.tordetec.MCAA2016.R.string.app_name;
			}

			public static final int work_connected(){
				return com.tordetec.MCAA2016.R.string.work_connected;
			}

			public static final int work_disconnected(){
				return com.tordetec.MCAA2016.R.string.work_disconnected;
			}

			public static final int enable_periodic_sync(){
				return com.tordetec.MCAA2016.R.string.enable_periodic_sync;
			}

			public static final int disable_periodic_sync(){
				return com.tordetec.MCAA2016.R.string.disable_periodic_sync;
			}
			
			/**
			 * Reads a boolean resource as text via getString and compares it case-insensitively to
			 * true. setPath uses the result to choose between the public Renvolia tree and
			 * app-specific storage.
			 */
			public static final boolean test_Build(){
				return ADDApp.getTheApp().getActivity().getString(com.tordetec.MCAA2016.R.bool.testBuild).equalsIgnoreCase("true");
			}
		}

		public static final class style {
			/**
			 * Returns the style id for ADDTheme; applying the theme is left to the caller.
			 */
			public static final int ADDTheme(){
				return com.tordetec.MCAA2016.R.style.ADDTheme;
			}
		}
	}
}
