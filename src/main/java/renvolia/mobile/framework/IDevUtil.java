/*
 * Collects platform utilities behind one interface: network and image streams, image decoding,
 * document and file downloads, launching browsers, video players, email clients and maps, logging,
 * date formatting, file saving and device queries such as tablet or storage state. Two nested
 * holder classes carry connection status and stream responses between platform code and the
 * framework.
 */
package renvolia.mobile.framework;

import java.util.Date;
import java.util.Vector;

public interface IDevUtil {
	
	CommResponse getCommunicationStream(String methodName, String param);
	
	String[] stringToWords(final String s);
	String getUUID();
	
	int getImageMode();
	boolean getIsStandaloneEventApp();
	int getMasterEventId();
	CommResponse getImageStream(String url);
	Object getBitmap(byte[] bytes);
	Object getBitmapResource(String file);
	Response downloadDocument(String url, Cookie c, int feature_id);
	

	Object getImageFromBytes(byte[] byteContent);
	
  void openPdfFile(String path);
	void openPdf(String pdfFilename, int featureid)throws Exception ;

	void saveFile(String dirName, String filename, String fileContent)throws Exception ;
	public void emailContent(final String subject, final String body);
	public void WriteError(String TAG, String errorMessage);
	public void WriteInfo(String TAG, String errorMessage);
	public String getMIMETypeOfaFile(String fileUrl);
	public String getDateTimeString(String format, Date d);
	public int CompareDates(Date leftD, Date rightD);
	boolean SDCardMounted();
	void showCamera(int imgHeight, String imgPath, String subTag);

	void loadMap(String address, int removecommittedAction);
	void launchFileInBrowser(String filePath);
	Response downloadFile(String actionURL, Object[] pmList, int actid);
	public void launchPdfInBrowser(String url);
	void launchBrowser(final String url);
	void launchVideoPlayer(String url);
	public String safeFileNameForKey(String str);
	void launchEmailClient(final String to, final String subject, final String body);
	public String prepareImageUrl(String iconurl);
	public boolean getAppAnonymousLogin();
	void getOrientedAds(Vector r,String orien);
	public Object decodeByteArray(final byte[] array);
	public boolean isTablet();
	/**
	 * Returned by IDevApp.isConnected; FilterRequestLocal checks isConnected() before sending a
	 * server request. msg is package-private and has no getter here.
	 */
	public class ConnectStatus{
		private boolean isConnected;
		String msg;
		public ConnectStatus(boolean isConnected, String msg){
			this.setConnected(isConnected);
			this.msg = msg;
		}
		public void setConnected(boolean isConnected){
			this.isConnected = isConnected;
		}
		public boolean isConnected(){
			return isConnected;
		}
	}
	
	
	/**
	 * Holds both a text and a byte form of a reply together with an error code and message; all
	 * fields are public, and any left unset keep the Java defaults of null or 0.
	 */
	public class CommResponse
	{
		public String contentType;
		public String content;
		public byte[] byteContent;
		public int errorCode;
		public String errorMessage;
	}
}
