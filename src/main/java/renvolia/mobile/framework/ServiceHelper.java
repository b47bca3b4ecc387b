/*
 * Maps string keys to web method descriptors: a service path, an ordered list of parameter names
 * and a return type name. init fills a static Hashtable. The key-based lookups cast the entry and
 * read one field, so init must run before any lookup, and an unknown key throws
 * NullPointerException. The overloads taking a DAOAction or DAOCompositeAction derive the same
 * information from the action instead of the table.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;

import java.util.Hashtable;

/*
 * This class should be the one place for all service names and the parameter name lists.
 * This class should be the one place for local and remote servies to depend on.
 * Any change to parameter lists are expected to go here.
 * Services only expose the details to build the URL the caller does the rest.
 */

public class ServiceHelper {

	
	/**
	 * Header name and content-type values offered to callers that build requests.
	 */
	public static final String HEADER_CONTENTTYPE = "content-type";
	public static final String CONTENTTYPE_APPJSON = "application/json";
	public static final String CONTENTTYPE_TEXTHTML = "text/html";
	

	/**
	 * A non-static inner class, so every instance needs an enclosing ServiceHelper, which the
	 * static sh supplies.
	 */
	class WebMethodObj {
		public WebMethodObj(String name, String[] paramList, String retType) {
			super();
			this.name = name;
			this.paramList = paramList;
			this.retType = retType;
		}

		/**
		 * A path of the form service file, slash, method, for example "Reader.asmx/RunFilter2".
		 */
		String name;
		/**
		 * Argument names in sending order. The list may be empty, as for CU_GET_ADCONFIG.
		 */
		String[] paramList;

		/**
		 * Private, yet getServiceReturnType reads it because the outer class may access private
		 * members of its nested classes.
		 */
		private String retType;

	}

	/**
	 * Null until init runs.
	 */
	static Hashtable webMethods;

	/**
	 * Exists only as the enclosing instance for constructing WebMethodObj entries.
	 */
	static final ServiceHelper sh = new ServiceHelper();

	public static void init() {

		// A fresh table on each call, so repeated init calls discard earlier entries.
		webMethods = new Hashtable();

		// Key prefixes follow the service file: META_ for MetaManager, EZREADER_ for Reader,
		// EZSERVICE_ for Service, CU_ for CommunityUser and CA_ for CommunityAdmin.
		webMethods.put("META_GET_LAYOUT_COMPOSITES", sh.new WebMethodObj(
				"MetaManager.asmx/GetLayoutAndComposites2", new String[] { "LayoutIds" },
				"DAOADTLayout"));
		webMethods.put(
				"META_GET_LOGINSCHEME_PROPERTIES",
				sh.new WebMethodObj("MetaManager.asmx/GetLoginSchemeProperties",
						new String[] { "loginSchemeId" }, "DAOADTGroup"));
		webMethods.put("META_GET_GROUP_FOR_FILTER", sh.new WebMethodObj(
				"MetaManager.asmx/GetGroupForFilter", new String[] { "id" }, "DAOADTGroup"));
		webMethods.put("META_GET_MENU", sh.new WebMethodObj(
				"MetaManager.asmx/GetMenu", new String[] { "menuId" }, "DAOADTMenu"));
		webMethods.put(
				"EZREADER_LOGIN",
				sh.new WebMethodObj("Reader.asmx/Login", new String[] { "instanceData",
						"appKey" }, "DAOAuthResult"));
		webMethods.put(
				"EZREADER_LOGIN_ANONYMOUS",
				sh.new WebMethodObj("Reader.asmx/LoginAnonymous", new String[] {
						"loginLayoutId", "appKey", "imei" }, "DAOAuthResult"));
		webMethods.put("EZREADER_RUN_FILTER", sh.new WebMethodObj(
				"Reader.asmx/RunFilter2", new String[] { "runInfo" }, "DAOIDM"));
		webMethods.put(
				"EZREADER_CHANGE_PASSWORD",
				sh.new WebMethodObj("Reader.asmx/ChangePassword", new String[] {
						"instanceData", "appKey" }, "DAOAuthResult"));

		webMethods.put(
				"EZREADER_REGISTER_LOGIN",
				sh.new WebMethodObj("Reader.asmx/RegisterAndLogin", new String[] {
						"instData", "loginLayoutId", "appKey", "deviceId" },
						"DAOAuthResult"));
		webMethods.put("EZSERVICE_CREATE_INSTANCE", sh.new WebMethodObj(
				"Service.asmx/CreateInstance", new String[] { "instanceData",
						"rowMapping" }, "DAOOpResult"));
		webMethods.put("EZSERVICE_UPDATE_INSTANCE", sh.new WebMethodObj(
				"Service.asmx/UpdateInstance", new String[] { "instanceData",
						"rowMapping" }, "DAOOpResult"));
		webMethods.put("EZSERVICE_DELETE_INSTANCE", sh.new WebMethodObj(
				"Service.asmx/DeleteInstance", new String[] { "objectType",
						"instanceId" }, "int"));

		webMethods.put("CU_GET_ADCONFIG",
				sh.new WebMethodObj("CommunityUser.asmx/GetAdConfig",
						new String[] {}, "DAOAdConfig"));
		webMethods.put("CU_GET_ADS", sh.new WebMethodObj(
				"CommunityUser.asmx/GetAds", new String[] { "adRequest" },
				"DAOAdResponse"));

		webMethods.put("CU_GET_MODIFIEDOBJECTS", sh.new WebMethodObj(
				"CommunityUser.asmx/GetModifiedObjects", new String[] { "instanceData" }, "DAOADTLayout"));
		webMethods.put("CU_GET_MODIFIEDOBJECTS_TS", sh.new WebMethodObj(
				"CommunityUser.asmx/GetModifiedObjectsAfterTS", new String[] {"ot", "ts"}, "DAOIDM"));
		webMethods.put("CU_GET_MODIFIED_OBJECTS_INFO", sh.new WebMethodObj(
				"CommunityUser.asmx/GetModifiedObjectsInfo", new String[] {"ot", "ts"}, "Integer"));

		webMethods.put("CU_SUBMIT_FEEDBACK", sh.new WebMethodObj(
				"CommunityUser.asmx/SubmitFeedback", new String[] {
						"objectType", "objectInst", "questionnaireId", "votes", "voter" }, "DAOADTPollResult"));
		webMethods.put("CU_SUBMIT_LIVE_FEEDBACK", sh.new WebMethodObj(
				"CommunityUser.asmx/SubmitLiveFeedback", new String[] {
						"questionId", "liveVotes", "voter" }, "DAOADTPollResult"));

		webMethods.put("CU_GET_MOBJECTS_ID", sh.new WebMethodObj(
				"CommunityUser.asmx/GetModifiedObjectsWithId", new String[] {
						"ot", "id", "id2" }, "DAOIDM"));
		
		webMethods.put("CU_REGISTER_DOGGY_DEVICE", sh.new WebMethodObj(
				"CommunityUser.asmx/RegisterDoggyDevice", new String[] {
						"deviceId" }, "Integer"));
		webMethods.put("CU_VERIFY_PURCHASE_ANDROID", sh.new WebMethodObj(
				"CommunityUser.asmx/VerifyPurchaseAndroid", new String[] {
						"userId", "deviceId", "providerId", "transactionId", "productId",
						"receiptData",	"receiptJson", "purchaseTime", "payload", "restored" }, "Integer"));
		webMethods.put("CU_REGISTER_MOBILE_DEVICE", sh.new WebMethodObj(
				"CommunityUser.asmx/RegisterMobileDevice", new String[] {
						"deviceId" }, "Integer"));
		webMethods.put("CU_GET_MCSCHEMA", sh.new WebMethodObj(
				"CommunityUser.asmx/GetMCSchema", new String[] { "sv" }, "DAOIDM"));
		webMethods.put("CU_HANDLE_PNREGISTRATION", sh.new WebMethodObj(
				"CommunityUser.asmx/HandlePNRegistration", new String[] { 
						"deviceId", "regId", "isDelete", "PNRegId" }, "Integer"));
		
		webMethods.put("CA_FORWARDSYNC", sh.new WebMethodObj(
				"CommunityAdmin.asmx/ForwardSync", new String[] {
						"instanceData" }, "DAOInstanceData"));
		
		webMethods.put("CU_SAVE_TANDC_STATUS", sh.new WebMethodObj("CommunityUser.asmx/SaveTnCStatus", new String[] {"status"}, "Integer"));
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes the table entry.
	 */
	public static String[] getServiceParamList(String key) {
		return ((WebMethodObj) webMethods.get(key)).paramList;
	}

	public static String getServiceName(String key) {
		return ((WebMethodObj) webMethods.get(key)).name;
	}

	public static String getServiceReturnType(String key) {
		return ((WebMethodObj) webMethods.get(key)).retType;
	}
	
	/**
	 * Context 3 gives {"instanceId"}, Context 5 gives {"instanceIds"}, and any other value gives
	 * {"instanceData"}.
	 */
	public static String[] getServiceParamList(DAOCompositeAction compAction) {
		return compAction.Context == 3 ? new String[] { "instanceId" } :
			compAction.Context == 5 ? new String[] { "instanceIds" } : new String[] { "instanceData" };
	}

	/**
	 * Joins with a single slash without checking either part: ServiceUrl "Svc.asmx" and MethodName
	 * "Run" give "Svc.asmx/Run".
	 */
	public static String getServiceName(DAOAction action) {
		return action.ServiceUrl + "/" + action.MethodName;
	}
	
	/**
	 * The argument is not read; every composite action reports "DAOOpResult".
	 */
	public static String getServiceReturnType(DAOCompositeAction compAction) {
		return "DAOOpResult";
	}
}
