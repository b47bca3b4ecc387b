/*
 * Holds the app's literal text: a server address and other settings at top level, then nested
 * groups for action captions, dialog button labels, miscellaneous keys, scan keys and markers,
 * user-facing messages, store names, stored-item keys and image file names. The only computed
 * value is one key in Misc, built the first time Misc is used. The top-level fields and four Misc
 * fields are not final, so any code can reassign them while the app runs, and readers get the last
 * value assigned. The other fields are compile-time constants, which Java copies into each calling
 * class when it compiles, so changes to them reach callers only after those callers are
 * recompiled.
 */
package renvolia.mobile.framework;

public class ConstantString {
	/**
	 * Not final, so it can be replaced while the app runs. Misc.PUSH_NOTIF_KEY reads it once, when
	 * Misc is first initialized, so a later change here never reaches that key.
	 */
	public static String STR_URL = "http://www.appvendor.example/BEE/web";	// server url to connect
	
	public static String STR_SENDERID_PN = "YOUR_PUSH_SENDER_ID";

	public static String STR_DEFAULT_ADCLICKURL = "";
	public static String STR_DEFAULT_HDRCLICKURL = "http://www2.appvendor.example";
	public static String STR_APP_TITLE = "";
	public static String IMG_CAM_DISABLED = "images/camdisabled.jpg";

	/**
	 * Holds a dotted Java package name, not an address or a message.
	 */
	public static String STR_ZXING_PACKAGE			= "com.google.zxing.client.android";
	/**
	 * A single non-ASCII character. It compiles to the same character only if the build reads this
	 * source in the encoding it was saved in. With a mismatched encoding the compiled string
	 * becomes different characters, and any split or search that uses it stops matching.
	 */
	public static String STR_URL_DELIMETER = "±";
	/**
	 * Ends in an empty query parameter, so a document address is appended straight after it. An
	 * appended address containing '&' or '#' must be percent-encoded first, or those characters
	 * are read as part of this address's own query.
	 */
	public static String STR_GOOGLE_DOCS_VIEW_URL = "http://docs.google.com/gview?embedded=true&url=";
	
	/**
	 * The two characters that begin every HTML closing tag.
	 */
	public static String STR_HTML_TAG = "</";
	
	/**
	 * Declared as an inner class rather than a static nested one. Callers can still read
	 * ConstantString.PredefAction.X without an enclosing instance because each field is a static
	 * final String set from a literal. Any new field here should keep that form, which the
	 * language has long allowed for static members of inner classes.
	 */
	public class PredefAction{		
		public static final String STR_ACTION_DELETE					= "Delete";
		public static final String STR_ACTION_OPEN						= "Open";
		public static final String STR_ACTION_NEW						= "New";
		public static final String STR_ACTION_SAVE						= "Save";
		/**
		 * Same text as ConfirmationString.CANCEL and Message.CANCEL, but a separate constant, so
		 * editing one leaves the other two unchanged.
		 */
		public static final String STR_ACTION_CANCEL					= "Cancel";
		public static final String STR_ACTION_CHANGEPWD					= "Change Password";
		public static final String STR_ACTION_RESETPWD					= "Reset Password";
		public static final String STR_ACTION_LOGIN						= "Sign In";
	}
	
	public static class ConfirmationString{
		public static final String OK = "OK";
		public static final String CANCEL = "Cancel";
		public static final String CONTINUE = "Continue";
	}
	
	public static class Misc{
		/**
		 * Built from the non-final STR_URL, so this is not a compile-time constant and is not
		 * copied into callers. Misc's static initializer computes it when Misc is first used and
		 * keeps that value even if STR_URL changes later. For example, a STR_URL of "X" at that
		 * moment gives "X_PNKey".
		 */
		public static final String PUSH_NOTIF_KEY = ConstantString.STR_URL + "_PNKey";
		/**
		 * This field and the next three are not final. Any code can reassign them, and each read
		 * sees the current value rather than one fixed at compile time.
		 */
		public static String Reset_PN_COUNT = "ResetPNCount";
		public static String PN_EVS = "evsdict";
		public static String PN_REGID = "PNRegId";
		public static String AUTHOR_SURVEY_KEY = "#Presenter Name#";
		public static final String TO_BE_DOWNLOADED = "To be downloaded";
	}	
	
	/**
	 * Mixes key names, mode values and two text markers. EXHIBITORDELIM ends in "?l=", so in a
	 * string containing it, whatever follows is that query parameter's value.
	 */
	public static class CameraCode{
		public static final String SCANRESULTFORMAT									= "SCAN_RESULT_FORMAT";	
		public static final String SCANRESULT										= "SCAN_RESULT";	
		public static final String SCANMODE											= "SCAN_MODE";	
		public static final String EXHIBITORDELIM 									= "ResolveExhibitor.aspx?l=";
		public static final String EMAILDELIM 										= "EMAIL:";
		public static final String QRCODE		 									= "QR_CODE";
		public static final String QRCODEMODE										= "QR_CODE_MODE";
		
	}
	
	/**
	 * An inner class like PredefAction. Every field is a final String constant, which lets them be
	 * static here and read without a ConstantString instance. Because they are inlined, an edited
	 * text reaches other classes only once those classes are recompiled too.
	 */
	public class Message{					
		public static final String STR_LIVEPOLL_VOTED									= "You have already responded to this question. Thank you for your vote!";
		/**
		 * Same text as PredefAction.STR_ACTION_CANCEL and ConfirmationString.CANCEL, but
		 * independent of both.
		 */
		public static final String CANCEL												= "Cancel";
		public static final String DISCARDCHANGES										= "Discard";		
		public static final String STR_ERROR_INVALIDMASTER								= "Invalid master layout";
		public static final String STR_ERROR_EXHIBITORBOOTHCHECK						= "Exhibitor record check failed";		
		public static final String STR_ERROR_AGENDACHECK								= "Agenda record check failed";
		public static final String STR_ERROR_LEADATTENDEECHECK							= "Attendee record check failed";
		public static final String STR_ERROR_LEADCHECK									= "Lead record check failed";
		public static final String STR_ERROR_LEADCREATION								= "Lead creation failed";
		public static final String STR_GENERALERROR										= "An error occured.";
		public static final String STR_NORECORDSFOUND									= "No exhibitor found";
		public static final String STR_INSTANCEDATAINVALID								= "Invalid instance data";
		public static final String STR_NOMESSAGECOMPOSED								= "No data to send";
		public static final String STR_NODATA											= "No data to save";
		public static final String STR_MESSAGECOMPOSED									= "Email composed";
		public static final String STR_IMAGE_LOAD_FAILED								= "Could not get the bytecodes for the image";
		public static final String CREATEBEFOREACTION									= "Please create the instance before performing this action.";
		/**
		 * The embedded "\n" splits this into two lines wherever the text is shown.
		 */
		public static final String IDCOLUMNMISSING										= "Unable to perform this action.\nYou have not selected any row OR the selected row does not have an ID associated with it.";
		public static final String INVALIDLEADID										= "Please enter a valid Registration ID";
		public static final String INVALIDLOOKUP										= "Please enter a valid name";
		public static final String INVALIDBOOTHNUMBER									= "Please enter a valid Booth number";
		public static final String SAVEDISCARDCHANGES									= "Changes made";
		public static final String PROPERTYERROR										= "Following Field(s) are invalid";
		public static final String SAVEBEFOREACTION										= "Please click save before performing this action.";
		public static final String ADDTOSCHEDULE										= "Event added to your schedule";
		public static final String ADDATTENDEETOSCHEDULE								= "Attendee added to My Contacts";
		public static final String REMOVEATTENDEEFROMSCHEDULE							= "Attendee removed from My Contacts";
		public static final String REMOVEFROMSCHEDULE									= "Event removed from your schedule";
		/**
		 * The <STRID_...> tokens are plain text, not format specifiers. String.format leaves them
		 * untouched, so they appear exactly as written wherever this text is shown without
		 * replacing them. The same applies to ADDTODOTOSCHEDULE and REMOVETODOFROMSCHEDULE below.
		 */
		public static final String ADDEXHIBITORTOSCHEDULE								= "<STRID_OBJ_EXHIBITOR_NAME> added to your <STRID_OBJ_TODO_NAME>";
		public static final String REMOVEEXHIBITORFROMSCHEDULE							= "<STRID_OBJ_EXHIBITOR_NAME> removed from your <STRID_OBJ_TODO_NAME>";
		/**
		 * A format string with seven %s slots: five before the separator, one between the
		 * separator and the first "***", and one wrapped in "***". String.format must receive
		 * seven arguments; with only six it throws MissingFormatArgumentException, and any extra
		 * arguments are ignored.
		 */
		public static final String CALENDAR_OBJECTINFO									= "%s%s%s%s%s---Do not modify anything below---%s***%s***";
		public static final String MESSAGE_ERROR_LEAD_INVALID_ATTENDEE					= "Invalid Attendee";
		public static final String MESSAGE_ERROR_LEAD_INVALID_NAME						= "Please enter a valid Name";
		public static final String MESSAGE_ARCHIVE_MSG									= "Message is archived";
		public static final String UPDATING_CONTENT 									= "Updating application content";
		public static final String DOWNLOADING_CONTENT 									= "Downloading, please do not abort. This may take a few moments";
		public static final String SDCARD_NEEDED_FOR_DB 								= "Could not open Database. Please check if SDCard is present. Exiting application...";
		public static final String SDCARD_TRY_AGAIN 									= "Please insert the SDCard and try again.";
		/**
		 * Ends in a space so a location can be appended directly, giving "File Downloaded to "
		 * followed by that location.
		 */
		public static final String FILE_DOWNLOADED 										= "File Downloaded to ";
		
		public static final String INVALIDLOGINDETAILS									= "Sorry, unrecognized username or password.";
		public static final String INVALIDUSER											= "Invalid user";
		public static final String INVALIDDATA											= "Data is not valid";
		/**
		 * SAVENOTES and SAVEMYSCHEDULENOTES hold identical text but are separate constants.
		 * STR_INSTANCE_SAVED differs from both by case and a trailing period.
		 */
		public static final String SAVENOTES											= "Saved Successfully";
		public static final String SAVEMYSCHEDULENOTES									= "Saved Successfully";
		public static final String RESETSUCCESSFUL										= "Reset Successful";
		/**
		 * Ends with a colon and no space, so an appended value runs straight on after it unless it
		 * starts with its own space.
		 */
		public static final String URLSETSUCCESSFUL										= "Now your URL is :";
		public static final String NO_CONNECTION 										= "Unable to connect to the server. Please try again when there is network coverage";
		public static final String MESSAGE_PRESENTER_ADDED_TO_SCHEDULE					= "Presenter added to your schedule";
		public static final String MESSAGE_PRESENTER_REMOVED_FROM_SCHEDULE				= "Presenter removed from your schedule";
		public static final String MESSAGE_PRESENTER_ADDED_TO_FAV						= "Presenter added to your favorites";
		public static final String MESSAGE_PRESENTER_REMOVED_FROM_FAV					= "Presenter removed from your favorites";
		public static final String MESSAGE_PRESENTER_FAV_NOTES_SAVED					= "Notes saved successfully.";
		public static final String MESSAGE_DEVICE_NOT_AUTHORIZED_FOR_PURCHASE			= "Your device is not authorized to make purchases";
		public static final String MESSAGE_THANKYOU_FOR_PURCHASE						= "Thank you for your purchase. You may now select 'View the Dogs' to view your pet.";
		public static final String ADDTODOTOSCHEDULE									= "Item added to your <STRID_OBJ_TODO_NAME>";
		public static final String REMOVETODOFROMSCHEDULE								= "Item removed from your <STRID_OBJ_TODO_NAME>";
		public static final String LOGOUT_CONFIRMATION 									= "You will now be logged out. All data created on your device will be erased. Select Continue to logout.";
		public static final String MESSAGE_FLOORPLAN_DOWNLOAD	= "The map is being downloaded for first time use, please try again after a few moments. Thank you.";
		public static final String MESSAGE_CAL_SYNC_ENABLED = "Calendar sync enabled";
		public static final String MESSAGE_CAL_SYNC_DISABLED = "Calendar sync disabled";
		public static final String LAYOUT_LOAD_FAILED = "Could not load the screen.";
		public static final String STR_NO_INFO													= "No information available";
		
		
		public static final String SYNC_CONFIRMATION = "You have chosen to synchronize your device with the latest information on the server. This may take several moments, do you want to continue?";
		public static final String STR_NEWPASSWORDVALUEFAILURE									= "New password should be different from old password";
		public static final String STR_WORKING_CONNECTED	= "You are now working connected";
		public static final String STR_WORKING_OFFLINE		= "You are now working offline";
		/**
		 * Two embedded "\n" break this into three lines, one per option it describes.
		 */
		public static final String STR_SETTINGS_EXPLANATION = "Select 'Sync Now' to synchronize server data with your device.\nIf you choose to 'Work Offline', your device will never connect to the server.\nIf you choose to 'Disable periodic sync', you will have to manually synchronize data using 'Sync Now'.";
		public static final String SYNC_REQUIRED = "Please click on refresh icon to synchronize your device";
		public static final String STR_SYNC_CONFIRMATION_AT_LAUNCH = "Some data in the server is not synchronized with your device. This may take a few moments. You can choose to synchronize later by tapping on the icon on the top right.";
		public static final String STR_AUTOSYNCENABLED 	= "Periodic sync enabled";
		public static final String STR_AUTOSYNCDISABLED	= "Periodic sync disabled";
		/**
		 * Starts with "\n", so when appended to another message it begins on a new line.
		 */
		public static final String STR_RELAUNCH_APPLICATION = "\nPlease open the application again.";
		public static final String STR_OFFLINE_MODE = "Please disable offline mode and try again";
		
		public static final String STR_LOADING 											= "Loading...";
		public static final String STR_MORE  											= "Show more...";
		public static final String STR_NO_MORE_DATA  									= "No more data.";
		public static final String STR_REQUIRED_FIELDS									= "Following fields are required:";	
		public static final String STR_LOAD_DATA_FAILED									= "Failed to load data.";	
		public static final String STR_SAVE_FAILED										= "Save failed.";	
		public static final String STR_INSTANCE_SAVED									= "Saved successfully.";	
		public static final String STR_INSTANCE_CREATED									= "Item created successfully.";	
		public static final String STR_SAVED											= "Saved";
		public static final String STR_UPLOADED											= "Uploaded";
		public static final String STR_CHOOSE_RESPONSE									= "Please select a response before you proceed.";
		public static final String STR_THANK_FOR_FEEDBACK								= "Thank you for your feedback.";
		public static final String STR_FEEDBACK_ERROR									= "Your feedback couldn't be submitted now. Please try again later.";
		public static final String STR_NO_ROW_SELECTED									= "Please select at least one record.";
		/**
		 * Ends mid-sentence with no trailing space or question mark. Text appended to it must
		 * supply its own leading space and closing punctuation.
		 */
		public static final String STR_CONFIRMATION										= "Are you sure you want to";
		public static final String STR_FILESAVED										= "File saved in AppVendor folder";
		/**
		 * The 500 appears only in the wording. Nothing in this class enforces a limit, so any
		 * limit enforced elsewhere has to be kept in step with this text by hand.
		 */
		public static final String STR_COMMENT_LENGTH_ERROR								= "Comment should not exceed 500 character";
		/**
		 * This label and the next six are short per-field reasons. They can be joined after
		 * PROPERTYERROR or STR_REQUIRED_FIELDS, each of which ends without trailing punctuation or
		 * a trailing colon respectively.
		 */
		public static final String STR_MANDATORYPROPERTYFAILURE	= "Mandatory field";
		public static final String STR_UNIQUEPROPERTYFAILURE	= "Unique field";
		public static final String STR_OUTOFRANGEPROPERTYFAILURE =	"Out of range";
		public static final String STR_PROPERTYSIZEFAILURE = "Exceeds the length";
		public static final String STR_PATTERNPROPERTYFAILURE =	"Pattern failure";
		public static final String STR_FORMATPROPERTYFAILURE =	"Format failure";
		public static final String STR_OUTOFENUMPROPERTYFAILURE	=	"Invalid selection";
		public static final String STR_PASSWORDMISMATCHFAILURE = "Passwords do not match";
		public static final String STR_CHANGE_PASSWORD_SUCCESS = "Password changed successfully";
		public static final String STR_CHANGE_PASSWORD_FAILED = "Failed to change password";
		public static final String STR_LOGIN_FAILED = "Login failed";
		public static final String STR_WAIT = "please wait...";
		public static final String STR_CONFIRM_DISCARD = "This action will ignore all the changes made. Do you want to continue?";
		
		/**
		 * A single long line with no embedded breaks, so any wrapping depends entirely on the
		 * widget that shows it.
		 */
		public static final String STR_BARCODE_SCAN_ERROR 								= "Error encountered during the scan. Please check the code you are scanning or install the Barcode Scanner Application or use the Lookup Exhibitor function.";
		public static final String STR_INVALID_QRCODE									= "Unable to retrieve information. Please check the code you are scanning.";
		public static final String STR_SETTINGSDLG_TITLE								= "Synchronization Options";
		public static final String STR_MAPSDLG_TITLE									= "Map Options";
		public static final String STR_MAPS_EXPLANATION									= "Select 'Direction' to get driving directions.\nSelect 'Location' to view the point of interest on the map.";
	}	
	
	/**
	 * Each value is the actual key text. Renaming a field does not affect behaviour, but changing
	 * a value changes what gets looked up, and all six values currently differ from one another.
	 */
	public static class StoreKey{
		public static final String Credential								= "credentialstore";
		public static final String Layout									= "layoutstore";
		public static final String Image									= "imagestore";
		public static final String VersionInfo								= "versionstore";
		public static final String FilterResult								= "filterresstore";
		public static final String Advt										= "advtstore";
	}
	
	/**
	 * Each value matches its field name exactly and is case-sensitive as a string key.
	 */
	public static class StoreItemKey{				
		public static final String Password									= "Password";
		public static final String UserName									= "UserName";
		public static final String LoginStatus								= "LoginStatus";		
	}
	
	/**
	 * An inner class like PredefAction and Message. Its fields are all static final String
	 * constants, so they are inlined into callers in the same way.
	 */
	public class Images{
		/**
		 * The upper-case ".PNG" must match the stored file name's case exactly wherever a lookup
		 * is case-sensitive, as it is on typical Linux file systems.
		 */
		public static final String APP_ICON						= "app_icon.PNG";
		public static final String BULLET 							= "bullet.png";	
		/**
		 * Same file name as SEARCH below. The two are separate constants, so changing one does not
		 * change the other.
		 */
		public static final String SEARCH_ICON 						= "search.png";
		public static final String RENVOLIA_LOGO 					= "bravuralogo.png";
		public static final String RENVOLIA_USER 					= "user1.jpg";
		public static final String RENVOLIA_SPLASH					= "splash.png";	
		public static final String DEFAULT_AD2 						= "samplesponsor2.png";
		public static final String welcome_image 					= "welcome_image.png";	
		public static final String MENU1 							= "menu1.png";	
		public static final String MENU1_1 							= "menu1_1.png";	
		public static final String MENU1_2 							= "menu1_2.png";	
		public static final String MENU1_3 							= "menu1_3.png";	
		public static final String MENU1_4 							= "menu1_4.png";	
		public static final String MENU2 							= "menu2.png";	
		public static final String MENU3 							= "menu3.png";	
		public static final String MENU4 							= "menu4.png";	
		public static final String MENU6 							= "menu6.png";	
		public static final String MENU6_1 							= "menu6_1.png";	
		public static final String MENU6_2 							= "menu6_2.png";	
		public static final String MENU6_3 							= "menu6_3.png";	
		public static final String MENU6_4 							= "menu6_4.png";	
		public static final String MENU5 							= "menu5.png";	
		public static final String menuitem_background_unselected	= "list_selector_background_disabled.png";
		public static final String HOME_IMAGE 						= "addhome.png";
		public static final String HOME_DARK_IMAGE 					= "addhomedark.png";
		public static final String NOTIFY_IMAGE 					= "notification.png";
		public static final String SYNC_IMAGE 						= "update.png";
		public static final String SYNC_DARK_IMAGE 					= "updatedark.png";
		public static final String SIDE_MENU_DARK_IMAGE 			= "sidemenudark.png";		
		public static final String DEFAULT_AD 						= "sponsor.png";
		public static final String SEARCH 							= "search.png";
		public static final String HEADER_IMAGE 					= "header.png"; 
		public static final String MYMEETING 						= "mymeeting.png";
		public static final String MYSTUFFS 						= "mystuffs.png";
		public static final String SYNC_IN_PROGRESS 				= "syncing.png";
		public static final String SURVEY 							= "survey.png";
		public static final String POLL 							= "poll.png";
		public static final String TWITTER 							= "twitter.png";
		public static final String MESSAGE							= "message.png";
		public static final String EXHIBITS							= "exhibits.png";
		public static final String POLLS 							= "polls.png";
		public static final String PROGRAM 							= "program.png";
		public static final String EXHIBITORS 						= "exhibitors.png";
		public static final String SCAN 							= "scan.png";
		public static final String MSCAN 							= "mscan.png";
		public static final String PROFILE 							= "profile.png";
		public static final String ATTENDEES 						= "attendees.png";
		public static final String INFO 							= "info.png";
		public static final String AGENDA 							= "agenda.png";
		
		public static final String WHITE 							= "white.png";
		public static final String LEADS 							= "leads.png";
		public static final String MAP 								= "map.png";
		public static final String SCHEDULE 						= "schedule.png";
		/**
		 * MESSAGES and ANNOUNCEMENTS1 use ".jpg" while most neighbours use ".png". The extension
		 * is part of the name and must match the stored file.
		 */
		public static final String MESSAGES 						= "messages.jpg";
		
		public static final String ANNOUNCEMENTS 					= "announcements.png";
		public static final String ANNOUNCEMENTS1 					= "announcements1.jpg";
		
		public static final String RESSHOWCASE 						= "resshowcase.png";
		public static final String GENERAL 							= "general.png";
		public static final String APPT 							= "appointments.png";
		public static final String APPTFORME	 					= "apptsforme.png";
		public static final String APPTBYME	 						= "apptsbyme.png";
		public static final String CANCELLEDAPPTS	 				= "cancelledappts.png";
		public static final String REJECTEDAPPTS	 				= "rejectedappts.png";
		public static final String SCHEDULEDAPPTS	 				= "scheduledappts.png";
		
	}
}
