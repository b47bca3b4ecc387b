/*
 * Loads images for the UI and resizes bitmaps to a device-scaled size. getImage resolves a
 * relative URL against ConstantString.STR_URL and first asks ImageRequest for a cached copy. On a
 * miss it hands a downloading ImageRequest to ThreadMgr.Execute; on a hit it passes the cached
 * Response to the caller's INotify. GetScaledImage is independent and works only on the given
 * Bitmap.
 */
package renvolia.mobile.framework;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import renvolia.mobile.app.common.ADDInfo;

public class ImageMgr {
	
	public static ExecutionContext getImage(Object context,String strImgUrl, INotify notif) {
		
		ExecutionContext ec = null;
		// With a null or empty URL an ExecutionContext is still returned, but notif is never
		// called.
		if (strImgUrl == null || strImgUrl.length() == 0) {
			ec = new ExecutionContext(context, notif);
		} else {
			// resolve relative urls against the server url
			String tempUrl =strImgUrl;
			if(!tempUrl.startsWith("http://")&&!tempUrl.startsWith("https://")&&tempUrl.startsWith("./")){
				tempUrl=tempUrl.substring(1);
				tempUrl=ConstantString.STR_URL+tempUrl;
				strImgUrl=tempUrl;
			}
			else if(!tempUrl.startsWith("http://")&&!tempUrl.startsWith("https://")&&tempUrl.startsWith("../")){
				tempUrl=tempUrl.substring(2, tempUrl.length());
				int tempIndex;
				tempIndex=ConstantString.STR_URL.lastIndexOf('/');
				String serverUrl=ConstantString.STR_URL.substring(0, tempIndex);
				tempUrl=serverUrl+tempUrl;
				strImgUrl=tempUrl;
			}
			
			ImageRequest imageReq = new ImageRequest(strImgUrl,notif);
			Response response = imageReq.getImageFromCache(strImgUrl);
			
			// A miss is a null payload with a nonzero error code; the lookup and the later
			// download both use this already resolved URL as their cache key. Any other result
			// reaches notif synchronously, before getImage returns.
			if(response._Ret==null && response.getError().getErrorCode()!=0)
			{
				ImageRequest request = new ImageRequest(strImgUrl,notif);
				ec = ThreadMgr.Execute(false, context, notif, request);
			}
			else
			{
				ec = new ExecutionContext(context, notif);
				notif.Notify(ec, response);
			}
		}
		return ec;
	}
	
	/**
	 * Height and Width are converted with getPxlFromDpi of the device info before any comparison.
	 */
	public static Bitmap GetScaledImage(Bitmap bmp, int Height, int Width)
	{
		int bmpHeight = bmp.getHeight();
		int bmpWidth = bmp.getWidth();
		int newHeight = ((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(Height);
		int newWidth = ((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(Width);
			float scaleWidth = (float)newWidth / bmpWidth;
			float scaleHeight = (float)newHeight / bmpHeight;
			Matrix matrix = new Matrix();
			
			matrix.postScale(scaleWidth, scaleHeight);
			
			int nwidth = newWidth;
			int nheight = newHeight;
			
			// smaller images keep their size, larger ones are fitted keeping the aspect ratio
			if ((bmpHeight < nheight) && (bmpWidth < nwidth)){
				nheight = bmpHeight;
				nwidth = bmpWidth;
			}
			else{
			
			// Example: a 400 wide, 200 high bitmap with a 100x100 target is wider than tall, so
			// width stays 100 and height becomes round(100*200/400) = 50.
			if (bmpHeight < bmpWidth)
			{
				nheight = Math.round((float)nwidth * ((float)bmpHeight/(float)bmpWidth));
			}
			else
			{
				nwidth = Math.round((float)nheight * ((float)bmpWidth/(float)bmpHeight));
				
				}
			}

			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp, nwidth, nheight, true);
			return resizedBitmap;

	}
}
