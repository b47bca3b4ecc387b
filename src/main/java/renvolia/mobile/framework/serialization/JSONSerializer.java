/*
 * Turns JSON from web responses into framework data objects chosen by a type-name string.
 * constructObjectFromWebResponse parses the text, unwraps an optional "d" member and hands the
 * object to constructObject. constructObject picks a class from the type name, or from a "__type"
 * marker, lets the new instance fill itself through fromJSON, and swaps a DAOIDM for its inner
 * object. constructVector and constructArray walk a JSON array, sending each object element
 * through constructObject with the same type and copying other elements as they are. JSON errors
 * go to RenvoliaException.InnerException and end in a null result instead of being thrown.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class JSONSerializer
{
	/**
	 * Returns null when the text fails to parse, when "d" is present but is not a JSON object, or
	 * when constructObject returns null. For example, {"d":{...}} yields the object built from the
	 * inner {...}, while {"x":1} is passed on whole.
	 */
	public static Object constructObjectFromWebResponse(String jsonString, String retType)
	{
		Object retObj = null;
		try
		{
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Entering constructObjectFromWebResponse " + retType);
			JSONObject jsonObj = new JSONObject(jsonString);

			// responses may wrap the payload in a "d" member
			Object obj = jsonObj.opt("d");
			if (obj != null)
			{
				// opt only shows that "d" exists; getJSONObject throws JSONException if its value
				// is not an object, and the catch below then returns null.
				jsonObj = jsonObj.getJSONObject("d");
			}
						
			retObj = constructObject(jsonObj, retType);
			
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Leaving constructObjectFromWebResponse " + retType);
		}
		catch (JSONException je)
		{
			RenvoliaException
			        .InnerException(je);
			Trace.WriteInfo("JSONSerializer.constructObjectFromWebResponse", "Leaving constructObjectFromWebResponse " + retType);
			return null;
		}

		return retObj;
	}

	/**
	 * Fills a Vector sized to the array, in array order. Object elements become
	 * constructObject(element, type), which is null for a type name it does not know. Strings,
	 * numbers, nested arrays and JSON null are added exactly as opt returns them. An empty array
	 * yields an empty Vector.
	 */
	public static Vector constructVector(JSONArray jsonArray, String type)
	{
		Object retObj;
		int    numOfObjs = jsonArray.length();
		Vector retVec = new Vector(numOfObjs);
		JSONObject subObject;
		for(int i = 0; i < numOfObjs; i++)
		{
			subObject = jsonArray.optJSONObject(i);
			if(subObject != null)
			{
				retObj = constructObject(subObject, type);
			}
			else
			{
				retObj = jsonArray.opt(i);
			}
			retVec.addElement(retObj);
		}
		return retVec;
	}

	/**
	 * Does the same walk as constructVector, but into an array whose component class comes from
	 * the type name, so the result can be cast to that array type. Names with no branch here,
	 * including some that constructObject accepts such as "DAOOpResult" or "VersionInfo", get a
	 * plain Object[]. Each stored element must be an instance of the component class or Java
	 * throws ArrayStoreException. For "String" and "Integer" the elements come straight from opt.
	 */
	public static Object[] constructArray(JSONArray jsonArray, String type)
	{
		Object  retObj;
		int     numOfObjs = jsonArray.length();
		Object[] retVec;
		// "DAOIDM" gets a DAOInstanceData array rather than a DAOIDM one because constructObject
		// replaces each DAOIDM with the object from its getInner.
		if (type.equals("DAOIDM"))
		{
			retVec = new DAOInstanceData[numOfObjs];
		}
		else if (type.equals("RD"))
		{
			retVec = new DAORD[numOfObjs];
		}
		else if (type.equals("DAOInstanceData"))
		{
			retVec = new DAOInstanceData[numOfObjs];
		}
		else if (type.equals("DAOPropertyData"))
		{
			retVec = new DAOPropertyData[numOfObjs];
		}
		else if (type.equals("DAOADTLayout"))
		{
			retVec = new DAOADTLayout[numOfObjs];
		}
		else if (type.equals("DAOADTComposite"))
		{
			retVec = new DAOADTComposite[numOfObjs];
		}
		else if (type.equals("DAOADTGroup"))
		{
			retVec = new DAOADTGroup[numOfObjs];
		}
		else if (type.equals("DAOADTGroupProperty"))
		{
			retVec = new DAOADTGroupProperty[numOfObjs];
		}
		else if (type.equals("DAOConstraint"))
		{
			retVec = new DAOConstraint[numOfObjs];
		}
		else if (type.equals("DAOConstraintRange"))
		{
			retVec = new DAOConstraintRange[numOfObjs];
		}
		else if (type.equals("DAOConstraintEnum"))
		{
			retVec = new DAOConstraintEnum[numOfObjs];
		}
		else if (type.equals("DAOConstraintDimension"))
		{
			retVec = new DAOConstraintDimension[numOfObjs];
		}
		else if (type.equals("DAOADTMenu"))
		{
			retVec = new DAOADTMenu[numOfObjs];
		}
		else if (type.equals("DAOLayoutMenuItem"))
		{
			retVec = new DAOLayoutMenuItem[numOfObjs];
		}
		else if (type.equals("DAOLayoutMenuCell"))
		{
			retVec = new DAOLayoutMenuCell[numOfObjs];
		}
		else if (type.equals("DAOLayout"))
		{
			retVec = new DAOLayout[numOfObjs];
		}
		else if (type.equals("DAOLayoutDynamicCell"))
		{
			retVec = new DAOLayoutDynamicCell[numOfObjs];
		}
		else if (type.equals("DAOLayoutPubSub"))
		{
			retVec = new DAOLayoutPubSub[numOfObjs];
		}
		else if (type.equals("DAOLayoutStaticCell"))
		{
			retVec = new DAOLayoutStaticCell[numOfObjs];
		}
		else if (type.equals("DAOComposite"))
		{
			retVec = new DAOComposite[numOfObjs];
		}
		else if (type.equals("DAOCompositeAction"))
		{
			retVec = new DAOCompositeAction[numOfObjs];
		}
		else if (type.equals("DAOCompositeData"))
		{
			retVec = new DAOCompositeData[numOfObjs];
		}
		else if (type.equals("DAOAction"))
		{
			retVec = new DAOAction[numOfObjs];
		}
		else if (type.equals("DAOActionProperty"))
		{
			retVec = new DAOActionProperty[numOfObjs];
		}
		else if (type.equals("DAOLoginSchemeMapping"))
		{
			retVec = new DAOLoginSchemeMapping[numOfObjs];
		}
		else if (type.equals("DAOAuthResult"))
		{
			retVec = new DAOAuthResult[numOfObjs];
		}
		else if (type.equals("DAOAdData"))
		{
			retVec = new DAOAdData[numOfObjs];
		}
		else if (type.equals("String"))
		{
			retVec=new String[numOfObjs];
		}
		else if (type.equals("Integer"))
		{
			retVec = new Integer[numOfObjs];
		}
		else if (type.equals("DAOADTPropError"))
		{
			retVec = new DAOADTPropError[numOfObjs];
		}
		else if (type.equals("DAOADTPollQuestion"))
		{
			retVec = new DAOADTPollQuestion[numOfObjs];
		}
		else if (type.equals("DAOADTPollOption"))
		{
			retVec = new DAOADTPollOption[numOfObjs];
		}
		else if (type.equals("FilterCondition"))
		{
			retVec = new FilterCondition[numOfObjs];
		}
		else if (type.equals("FilterConditionOption"))
		{
			retVec = new FilterConditionOption[numOfObjs];
		}
		else
		{
			retVec = new Object[numOfObjs];
		}
		JSONObject subObject;
		for(int i = 0; i < numOfObjs; i++)
		{
			subObject = jsonArray.optJSONObject(i);
			if(subObject != null)
			{
				retObj = constructObject(subObject, type);
			}
			else
			{
				retObj = jsonArray.opt(i);
			}
			retVec[i] = retObj;
		}
		return retVec;
	}

	/**
	 * A "__type" of Renvolia.Web.Common.OpResponse takes precedence over the type argument and
	 * yields a DAOOpResponse built with that type. Otherwise the type name is matched exactly and
	 * case-sensitively. An unmatched name leaves the result null and skips fromJSON. A
	 * JSONException from fromJSON is reported and the method returns null.
	 */
	public static Object constructObject(JSONObject jsonObj, String type)
	{
		IWebResponseParam retObj = null;
		try
		{
			boolean isIDM = false;
			
			// optString gives an empty string when "__type" is absent, so the equals test below
			// never sees null.
			Object opObj = jsonObj.optString("__type");
			if (opObj.equals("Renvolia.Web.Common.OpResponse"))
			{
				retObj = new DAOOpResponse(type);
			}
			else if (type.equals("DAOOpResult"))
			{
				retObj = new DAOOpResult();
			}
			else if (type.equals("DAOIDM"))
			{
				retObj = new DAOIDM();
				isIDM = true;
			}
			else if (type.equals("RD"))
			{
				retObj = new DAORD();
			}
			else if (type.equals("DAOInstanceData"))
			{
				retObj = new DAOInstanceData();
			}
			else if (type.equals("DAOPropertyData"))
			{
				retObj = new DAOPropertyData();
			}
			else if (type.equals("DAOADTLayout"))
			{
				retObj = new DAOADTLayout();
			}
			else if (type.equals("DAOADTComposite"))
			{
				retObj = new DAOADTComposite();
			}
			else if (type.equals("DAOADTGroup"))
			{
				retObj = new DAOADTGroup();
			}
			else if (type.equals("DAOADTGroupProperty"))
			{
				retObj = new DAOADTGroupProperty();
			}
			else if (type.equals("DAOConstraint"))
			{
				retObj = new DAOConstraint();
			}
			else if (type.equals("DAOConstraintRange"))
			{
				retObj = new DAOConstraintRange();
			}
			else if (type.equals("DAOConstraintEnum"))
			{
				retObj = new DAOConstraintEnum();
			}
			else if (type.equals("DAOConstraintDimension"))
			{
				retObj = new DAOConstraintDimension();
			}
			else if (type.equals("DAOADTMenu"))
			{
				retObj = new DAOADTMenu();
			}
			else if (type.equals("DAOLayoutMenuItem"))
			{
				retObj = new DAOLayoutMenuItem();
			}
			else if (type.equals("DAOLayoutMenuCell"))
			{
				retObj = new DAOLayoutMenuCell();
			}
			else if (type.equals("DAOLayout"))
			{
				retObj = new DAOLayout();
			}
			else if (type.equals("DAOLayoutDynamicCell"))
			{
				retObj = new DAOLayoutDynamicCell();
			}
			else if (type.equals("DAOLayoutPubSub"))
			{
				retObj = new DAOLayoutPubSub();
			}
			else if (type.equals("DAOLayoutStaticCell"))
			{
				retObj = new DAOLayoutStaticCell();
			}
			else if (type.equals("DAOComposite"))
			{
				retObj = new DAOComposite();
			}
			else if (type.equals("DAOCompositeAction"))
			{
				retObj = new DAOCompositeAction();
			}
			else if (type.equals("DAOCompositeData"))
			{
				retObj = new DAOCompositeData();
			}
			else if (type.equals("DAOAction"))
			{
				retObj = new DAOAction();
			}
			else if (type.equals("DAOActionProperty"))
			{
				retObj = new DAOActionProperty();
			}
			else if (type.equals("DAOLoginSchemeMapping"))
			{
				retObj = new DAOLoginSchemeMapping();
			}
			else if (type.equals("DAOAuthResult"))
			{
				retObj = new DAOAuthResult();
			}
			else if (type.equals("DAOAdConfig"))
			{
				retObj = new DAOAdConfig();
			}
			else if (type.equals("DAOAdResponse"))
			{
				retObj = new DAOAdResponse();
			}
			else if (type.equals("DAOAdData"))
			{
				retObj = new DAOAdData();
			}
			else if (type.equals("VersionInfo"))
			{
				// VersionInfo comes from the version store's factory instead of a constructor, but
				// it is filled by the same fromJSON call.
				retObj = StoreMgr.VersionStore.CreateVersionInfo();
			}
			else if (type.equals("DAOADTPropError"))
			{
				retObj = new DAOADTPropError();
			}
			else if (type.equals("DAOADTPollQuestion"))
			{
				retObj = new DAOADTPollQuestion();
			}
			else if (type.equals("DAOADTPollOption"))
			{
				retObj = new DAOADTPollOption();
			}
			else if (type.equals("DAOADTPollResult"))
			{
				retObj = new DAOADTPollResult();
			}
			else if (type.equals("FilterCondition"))
			{
				retObj = new FilterCondition();
			}
			else if (type.equals("FilterConditionOption"))
			{
				retObj = new FilterConditionOption();
			}
			if (retObj != null)
			{
				retObj.fromJSON(jsonObj);
			}
			
			// Only the DAOIDM branch sets this flag. A DAOIDM request whose JSON carries the
			// OpResponse "__type" therefore returns the DAOOpResponse without unwrapping. The
			// unwrap runs only after fromJSON has read the whole object.
			if (isIDM)
			{
				DAOIDM idmData = (DAOIDM)retObj;
				retObj = (IWebResponseParam) idmData.getInner();
			}
			
		}
		catch (JSONException je)
		{
			RenvoliaException
			        .InnerException(je);
			Trace.WriteInfo("JSONSerializer.constructObject", "Exception " + je.toString());
			return null;
		}
		return retObj;
	}
}
