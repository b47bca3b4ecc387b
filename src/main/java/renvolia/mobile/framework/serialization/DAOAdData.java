/*
 * Maps one advertisement record both ways between a JSON object and public fields: fromJSON reads
 * the scalar fields and up to four encoded image payloads, and toJSON writes the same keys back.
 * Image bytes travel as strings. fromJSON passes each non-null image string through
 * Utilities.Decode into the matching _imgdata array. toJSON passes each non-null array through
 * Utilities.Encode. Neither method reads or writes the _imgBitmap slots or _ValidFrom and
 * _ValidUntil.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAdData extends WebRequestParam implements IWebResponseParam {
	public int _AdvertismentID;
	public String _Name;
	public int _AdvertiserID;
	public int _MediaType;
	public String _ImageURL;
	public String _ImageURL2;
	public String _ImageURL3;
	public String _ImageURL4;
	public int _AttachmentSize;
	public int _Duration;
	public long _ValidFrom;
	public long _ValidUntil;
	public String _LinkName;
	public String _LinkURL;
	public String _Description;
	public String _AlternateText;
	public int _AdvertisementTargetType;
	public int _TargetLayout;
	public int _TargetInstance;
	public int _TargetKeyPropid;
	public int _Media;
	public int _Class;
	
	/**
	 * Raw image bytes, one per image URL slot; each stays as it was unless its "_imgdata" key
	 * yields a non-null string.
	 */
	public byte[] _imgdata;
	public byte[] _imgdata2;
	public byte[] _imgdata3;
	public byte[] _imgdata4;
	
	public Object _imgBitmap;
	public Object _imgBitmap2;
	public Object _imgBitmap3;
	public Object _imgBitmap4;
	
	/**
	 * fromJSON resets this to false at the end of each completed parse; toJSON does not send it.
	 */
	public boolean _RequestedFromServer;
	
	/**
	 * Numeric keys use getInt and text keys use getString2. A JSONException from any read stops
	 * the parse part way, so the fields read before it keep their new values.
	 */
	public void fromJSON(JSONObject jobj) throws JSONException{
		
		_AdvertismentID   = jobj.getInt("_AdvertismentID");
		_Name   = jobj.getString2("_Name");
		_AdvertiserID   = jobj.getInt("_AdvertiserID");
		_MediaType   = jobj.getInt("_MediaType");
		_ImageURL   = jobj.getString2("_ImageURL");
		
		_ImageURL2   = jobj.getString2("_ImageURL2");
		_ImageURL3   = jobj.getString2("_ImageURL3");
		_ImageURL4   = jobj.getString2("_ImageURL4");
		
		_AttachmentSize   = jobj.getInt("_AttachmentSize");
		_Duration   = jobj.getInt("_Duration");
		_LinkName   = jobj.getString2("_LinkName");
		_LinkURL   = jobj.getString2("_LinkURL");
		_Description   = jobj.getString2("_Description");
		_AlternateText   = jobj.getString2("_AlternateText");
		_AdvertisementTargetType   = jobj.getInt("_AdvertisementTargetType");
		_TargetLayout   = jobj.getInt("_TargetLayout");
		_TargetInstance   = jobj.getInt("_TargetInstance");
		_TargetKeyPropid   = jobj.getInt("_TargetKeyPropid");
		_Media   = jobj.getInt("_Media");
		_Class   = jobj.getInt("_Class");
		
		// One local string serves all four image keys. A null read skips Decode and leaves that
		// array untouched, so parsing into a reused instance can keep an earlier image.
		String imgData = jobj.getString2("_imgdata");
		
		if (imgData != null){ _imgdata   =	Utilities.Decode(imgData); }
		
		imgData = jobj.getString2("_imgdata2");

		if (imgData != null){ 
			_imgdata2   =	Utilities.Decode(imgData); }

		imgData = jobj.getString2("_imgdata3");

		if (imgData != null){ 
			_imgdata3   =	Utilities.Decode(imgData); }

		imgData = jobj.getString2("_imgdata4");

		if (imgData != null){ 
			_imgdata4   =	Utilities.Decode(imgData); }

		_RequestedFromServer = false;
		
	}

	/**
	 * Builds a fresh JSONObject on each call under the same key names fromJSON reads, so the
	 * scalar fields survive a round trip.
	 */
	public JSONObject toJSON() throws JSONException {

			JSONObject jobj = new JSONObject();
			
			jobj.put("_AdvertismentID",_AdvertismentID);
			jobj.put("_Name",_Name);
			jobj.put("_AdvertiserID",_AdvertiserID);
			jobj.put("_MediaType",_MediaType);
			jobj.put("_ImageURL",_ImageURL);
			jobj.put("_ImageURL2",_ImageURL2);
			
			jobj.put("_ImageURL3",_ImageURL3);
			jobj.put("_ImageURL4",_ImageURL4);

			jobj.put("_AttachmentSize",_AttachmentSize);
			jobj.put("_Duration",_Duration);
			jobj.put("_LinkName",_LinkName);
			jobj.put("_LinkURL",_LinkURL);
			jobj.put("_Description",_Description);
			jobj.put("_AlternateText",_AlternateText);
			jobj.put("_AdvertisementTargetType",_AdvertisementTargetType);
			jobj.put("_TargetLayout",_TargetLayout);
			jobj.put("_TargetInstance",_TargetInstance);
			jobj.put("_TargetKeyPropid",_TargetKeyPropid);
			jobj.put("_Media",_Media);
			jobj.put("_Class",_Class);
			
			String data;
			
			// An image key is written only when its array is non-null, so an ad without image data
			// yields JSON with no "_imgdata" keys.
			if (_imgdata != null) { data = Utilities.Encode(_imgdata) ; jobj.put("_imgdata",data); }
			if (_imgdata2 != null){  data = Utilities.Encode(_imgdata2); jobj.put("_imgdata2",data); }
			if (_imgdata3 != null) {  data = Utilities.Encode(_imgdata3); jobj.put("_imgdata3",data); }
			if (_imgdata4 != null){  data = Utilities.Encode(_imgdata4); jobj.put("_imgdata4",data); }

			return jobj;
			
	}

}
