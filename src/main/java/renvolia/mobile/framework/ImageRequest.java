/*
 * Fetches image bytes and keeps them in a two-level cache. getImageFromCache reads a file under
 * getStoragePath, named by getFileName, and falls back to StoreMgr.ImageStore. Run downloads
 * through the device util in getWebData, then writes the bytes to disk or, if that write fails, to
 * the image store. Both directions key on the URL string exactly as passed in, so a lookup hits
 * only when it uses the same string the download was made with.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageRequest implements IRunnable
{

	String url;
    INotify notif;
    
     ImageRequest(String strImgUrl,INotify notif1){
		url = strImgUrl;
		notif=notif1;
	}
	/**
	 * Relative URLs are resolved here against the configured app URL from
	 * Application.getTheConfig. A null URL returns ERROR_NOURL without any network call.
	 */
	public static Response getWebData(String url) {
    	
    	String mUrl = Application.getTheConfig().getUrl();
    	
		String tempUrl = url;
		Response resp = null;
		if(tempUrl == null){
			ErrorObject er = new ErrorObject(Error.ERROR_NOURL, "");
			resp = new Response(er, null);
		}
		else{
			
			if(tempUrl.startsWith("..")){
				tempUrl=url.substring(2, url.length());
				int tempIndex;
				tempIndex=mUrl.lastIndexOf('/');
				mUrl=mUrl.substring(0, tempIndex);
				mUrl=mUrl.concat(tempUrl);
				
			}else if(tempUrl.startsWith(".")){
				tempUrl=url.substring(1, url.length());
				mUrl=mUrl.concat(tempUrl);
			}else{
				mUrl=tempUrl;
			}
			
			
			
		// Only spaces are encoded; all other characters are sent as they are.
		if (mUrl.indexOf(' ') != -1)
		{
			mUrl = mUrl.replace(" ", "%20");
		}
		
		IDevUtil.CommResponse cr = Application.getTheApp().GetDeviceFactory().GetUtil().getImageStream(mUrl);
		
		// images go to the file system; the image store is used only if that fails
		if(cr.errorCode == 0  && getStoragePath()!=null){
		    // Stored under the unresolved url argument, which is the key getImageFromCache is
		    // given. Nothing is stored on a nonzero error code, and the response carries the
		    // downloaded bytes whether or not storing worked.
		    if(!storeFileOnDisc(cr.byteContent,url)){
		    	StoreMgr.ImageStore.Persist(url, cr.byteContent, StoreMgr.getDevStore(Application.getMasterEventId()));
		    }
		}
    	
		ErrorObject er = new ErrorObject(cr.errorCode, cr.errorMessage);
		resp = new Response(er, cr.byteContent);
		}
		return resp;
	}
    
       
	    
	/**
	 * The disk is checked before the image store. With no storage path neither is read, so the
	 * response reports ERROR_NOIMAGEBYTECODES.
	 */
	public Response getImageFromCache(String url)
	{
		byte[] result = null;
		int errorCode=0;
		String errorMessage=null;
		Response resp;
		if(url == null){
			errorCode=Error.ERROR_NOURL;
			ErrorObject er = new ErrorObject(errorCode, errorMessage);
			resp=new Response(er, result);
		}else{
		
		if(getStoragePath()!=null) {
			result=readFileFromDisc(url);
			if(result==null)
				result = StoreMgr.ImageStore.GetImage(url, StoreMgr.getDevStore(Application.getMasterEventId()));
		}
			

		if(result == null){
			errorCode=Error.ERROR_NOIMAGEBYTECODES;
		}
		ErrorObject er = new ErrorObject(errorCode, errorMessage);
		
		resp=new Response(er, result);
		}
		return resp;
	}
	
	
	/**
	 * Returns null when the path lookup throws RenvoliaException; callers in this class then skip
	 * caching.
	 */
	public static String  getStoragePath(){                 
		String strStoragePath=null;
        try
		{
			strStoragePath=ADDConstants.Path.getPathForOthers(null);
		}
		catch (RenvoliaException e1)
		{
	        e1.printStackTrace();
		}
		return strStoragePath;
	
	}
	
	public static String getFileName(String imageURL)
	{
		 int index = imageURL.lastIndexOf('/');
		 return (Integer.toHexString(imageURL.hashCode()) + "_" + imageURL.substring(index+1));
	}
	
	
    /**
     * Creates the folder when needed. Any exception is logged and turned into false, which makes
     * getWebData fall back to the image store.
     */
    public static boolean storeFileOnDisc(byte[] byteArray, String imageURL){
		boolean ret=true;
		String path = getStoragePath();
		String fileName = getFileName(imageURL);
		
 	    try {
            File dir  =  new File(path);
            if(!dir.exists()){
            	dir.mkdirs();
            }
            File file = new File(path, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.flush();
		    fos.close();
		} catch (FileNotFoundException e) {
			ret=false;
			Trace.WriteInfo("ImageRequest.storeFileOnDisc",e.getMessage());
		} catch (IOException e) {
			ret=false;
			Trace.WriteInfo("ImageRequest.storeFileOnDisc",e.getMessage());
		} catch (Exception e){ 
			ret=false;
			Trace.WriteInfo("ImageRequest.storeFileOnDisc",e.getMessage());
		}
		return ret;
	}
    
    
    /**
     * Reads the whole file in one call into an array sized by the file length. A missing file is
     * logged and yields null, which sends getImageFromCache on to the image store.
     */
    public static  byte[] readFileFromDisc(String url){
		byte result[]=null;
		String filePath = getStoragePath()+"/"+getFileName(url);
 	    try {
            File file  =  new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            result = new byte[(int)file.length()];
            fis.read(result);
            fis.close();
		} catch (FileNotFoundException e) {
			Trace.WriteInfo("ImageRequest.readFileFromDisc",e.getMessage());
			
		} catch (IOException e) {
			Trace.WriteInfo("ImageRequest.readFileFromDisc",e.getMessage());
		}
		
		return result;
	}

	/**
	 * Downloads the URL given to the constructor.
	 */
	@Override
	public Response Run()
	{
		return getWebData(url);
	}

}
