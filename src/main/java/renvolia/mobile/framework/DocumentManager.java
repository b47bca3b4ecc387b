/*
 * Keeps a queue of document URLs for offline download, runs the downloads one at a time, and
 * records each URL's state in an in-memory map and in the DocumentManager table of the master
 * event store, with matching OfflineDocument rows in per-event stores. URLs enter the queue from a
 * user request, from queued or interrupted rows at start-up, or from flagged records after a sync.
 * Each is added at index 0, and the next download is always taken from the end.
 * downloadOfflineContent starts a transfer and stores its cookie; Notify receives the result,
 * writes the final status, pops the finished entry and starts the next one. Queue and map changes
 * run under one static lock, and initiatePendingDownloads must run first because it creates the
 * queue and map.
 */
package renvolia.mobile.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements INotify so the download layer can call Notify on this object when a transfer started
 * by executeUrl ends.
 */
public class DocumentManager implements INotify
{
	/**
	 * Maps a normalized URL to its status as a string, mirroring cStatus in DocumentManager: 0
	 * removed, 1 in progress, 2 downloaded, 3 queued, 4 to be queued, -1 failed. Null until
	 * initiatePendingDownloads runs.
	 */
	Hashtable<String, String> urlsStatusMap;
	/**
	 * Pending URLs, newest at index 0; the element at size()-1 is the one being or about to be
	 * downloaded, so with [B, A] A runs first. Null until initiatePendingDownloads runs.
	 */
	ArrayList<String> UrlsQueue;
	/**
	 * Set by downloadOfflineContent and cleared by Notify or by a failed start, so only one
	 * transfer runs at a time; later start requests are ignored and picked up when Notify moves to
	 * the next entry.
	 */
	boolean _downloadInProgress = false;
	public Hashtable<String, String> getUrlsStatusMap()
	{
		return urlsStatusMap;
	}

	public void setUrlsStatusMap(Hashtable<String, String> urlsStatusMap)
	{
		this.urlsStatusMap = urlsStatusMap;
	}

	/**
	 * Returns -1 only when the URL's file name has no supported type. Otherwise it returns 0,
	 * including when the URL is already queued, in progress or downloaded, or when an exception is
	 * caught and printed.
	 */
	public int AddDocToDownload(String contentUri, int eventId)
	{
		try
		{
			synchronized(lock)
			{		
				if(!offlineDownloadSupported(contentUri))
				{
					return -1;
				}
				IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				// Every lookup first passes the URL through prepareImageUrl, so the status table,
				// the map and the queue all use the same key.
				String fileUrl = _util.prepareImageUrl(contentUri);
				String fileNameWithExt = ADDUtil.getFileName(fileUrl);
				
				int status = getDownloadStatus(fileUrl);
				
				// getDownloadStatus gives 0 for a reset row and -1 for a missing row or a stored
				// failure, so only new, reset or failed documents are queued again; statuses 1, 2,
				// 3 and 4 leave everything unchanged.
				if(status == 0 || status == -1) 
				{
					String sqlUpdateStatus = "INSERT OR REPLACE INTO OfflineDocument (cUrl, cName) VALUES (?, ?)";
					Vector<String> args = new Vector<String>();
					args.add(fileUrl);
					args.add(fileNameWithExt);
					
					// The OfflineDocument row goes into the store of the given event, while the
					// status row below always goes to the master event store.
					StoreMgr.getDevStore(eventId).execRawSql(sqlUpdateStatus, args, null);
	
					// deleteDownloadedFile, downloadOfflineContent and
					// updateSynchedDataForDocManager build the local path the same way; changing
					// it here alone would point them at different files.
					String localFileName = Utilities.replace(_util.safeFileNameForKey(fileUrl),"%", "~");
					String localPath = ADDConstants.Path.getPathForOthers(null) + localFileName;	
	
					// Added at the front while downloads are taken from the end, which gives
					// first-in first-out order.
					UrlsQueue.add(0, fileUrl);
					urlsStatusMap.put(fileUrl, "3");		
					addDownloadStatusForOfflineContent(fileUrl, localPath, 3);
					
					// A size of 1 means the queue was empty before this add, so nothing else would
					// start it; otherwise the running transfer's Notify moves on. Example: [] plus
					// A gives [A] and A starts; then adding B gives [B, A] and B waits.
					if(UrlsQueue.size() == 1) 
					{
						int masterEventId = Application.getMasterEventId();
						String urlToDownload = UrlsQueue.get(UrlsQueue.size() - 1);
						Cookie cookie = new Cookie("OFFLINE_DOWNLOAD", urlToDownload, masterEventId);
						downloadOfflineContent(urlToDownload, cookie);
					}
				}
			}					
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		return 0;
	}

	/**
	 * Returns the stored local path for the normalized URL, or an empty string when no
	 * DocumentManager row exists; it does not check the status or whether the file is present.
	 */
	public String getDownloadedPath(String url)
	{
		
		IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
		String fileUrl = _util.prepareImageUrl(url);
		String downloadedPath = "";
		
		int masterEventId = Application.getMasterEventId();

		String sql = "select cLocalPath from DocumentManager where cUrl = @Pm1";
		String[] args = new String[] { fileUrl };


		DAOInstanceData instanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, args, masterEventId);
		
		if(instanceData.RecordList != null && instanceData.RecordList.size() > 0) 
		{
			DAOInstanceData record = (DAOInstanceData)instanceData.RecordList.elementAt(0);
			downloadedPath = ((DAOPropertyData)record.DataList.elementAt(0)).Value;					
		}	
		
		return downloadedPath;		
		
	}
	
	/**
	 * Returns the queue object itself, so changes made through it do not take the lock.
	 */
	ArrayList getUrlsQueue()
	{		
		return this.UrlsQueue;			}

	/**
	 * Must run before any other queue operation, since it creates the queue and map that the other
	 * methods use without null checks. Always returns 0.
	 */
	int initiatePendingDownloads()
	{		
		synchronized(lock)
		{
			if(UrlsQueue == null) 
			{
				UrlsQueue = new ArrayList<String>();
			}
			
			if(urlsStatusMap == null) 
			{
				urlsStatusMap = new Hashtable<String, String>();
			}
			
			// Rows left at 1 from an earlier run are set back to 3 first, so the scan below queues
			// them again.
			reQueuePendingDownloads();
			
			String sql = "select cUrl, ifnull(cStatus,0) from DocumentManager";
			int masterEventId = Application.getMasterEventId();
			IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();

			DAOInstanceData instanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, masterEventId);
			
			if(instanceData != null && instanceData.RecordList != null && instanceData.RecordList.size() > 0) 
			{
				for(Object recordObj: instanceData.RecordList) 
				{
					DAOInstanceData record = (DAOInstanceData)recordObj;
					String url = ((DAOPropertyData)record.DataList.elementAt(0)).Value;
					String status = ((DAOPropertyData)record.DataList.elementAt(1)).Value;
					
					url = _util.prepareImageUrl(url);
					
					// Only queued rows join the queue, and the indexOf check keeps a URL from
					// being added twice.
					if(status.equals("3") && UrlsQueue.indexOf(url) == -1) 
					{
						UrlsQueue.add(0, url);
					}
					
					if(!urlsStatusMap.contains(url)) 
					{
						urlsStatusMap.put(url, status);
					}					
				}
			}
			
			// Starts the tail even if a download is running; downloadOfflineContent ignores the
			// call in that case.
			if(UrlsQueue.size() >= 1) 
			{
				String urlToDownload = UrlsQueue.get(UrlsQueue.size() - 1);
				Cookie cookie = new Cookie("OFFLINE_DOWNLOAD", urlToDownload, masterEventId);
				downloadOfflineContent(urlToDownload, cookie);
			}
			return 0;
		}
	}

	/**
	 * Each record carries the URL in column 2 and a flag in column 3; only supported URLs whose
	 * flag is "1" are written, with status 4, for queueAdminDownloads to move into the queue.
	 */
	void updateSynchedDataForDocManager(DAOInstanceData instanceData)
	{	
		IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
		
		try 
		{
			int masterEventId = Application.getMasterEventId();
			String sqlUpdateStatus = "INSERT OR REPLACE INTO DocumentManager (cUrl, cLocalPath, cStatus) VALUES (?, ?, 4)"; //4 - To be queued
			Vector<String> args = new Vector<String>();			
			String url, localFileName, localPath, isAdminUploaded;			
			if(instanceData.RecordList != null && instanceData.RecordList.size() > 0) 
			{
				for(Object recordObj: instanceData.RecordList) 
				{
					DAOInstanceData record = (DAOInstanceData)recordObj;
					url = ((DAOPropertyData)record.DataList.elementAt(2)).Value;	
					url = _util.prepareImageUrl(url);
					if(offlineDownloadSupported(url))
					{
						localFileName = Utilities.replace(_util.safeFileNameForKey(url),"%", "~");
						localPath = ADDConstants.Path.getPathForOthers(null) + localFileName;	
						isAdminUploaded = ((DAOPropertyData)record.DataList.elementAt(3)).Value;
						
						args.add(url);
						args.add(localPath);
						if(isAdminUploaded.equals("1"))
						{
							StoreMgr.getDevStore(masterEventId).execRawSql(sqlUpdateStatus, args, null);
						}
						// The argument vector is reused, so it is cleared on every iteration,
						// including skipped ones, to keep exactly two parameters per insert.
						args.removeAllElements();
					}
				}
			}
			
		}
		catch(Exception ex) 
		{
			
		}
		
		// Runs even when the loop above throws, because that exception is swallowed first.
		queueAdminDownloads();
	}
	
	/**
	 * Moves every status-4 row to the front of the queue with status 3, then drops DocumentManager
	 * rows and map entries for OfflineDocument rows whose cAdminUploaded is 2. It starts a
	 * download only if the queue was empty on entry.
	 */
	void queueAdminDownloads()
	{
		try 
		{
			synchronized (lock) 
			{				
				// Captured before any URL is added, so a transfer is started here only when the
				// queue held nothing on entry.
				boolean canDownload = false;
				if(UrlsQueue.size() == 0) 
				{
					canDownload = true;
				}
				
				String sql = "Select cUrl from DocumentManager dm where ifnull(cStatus, 0) = 4";				
				int masterEventId = Application.getMasterEventId();
				int currentEventId = Application.getCurrentEventId();
				// An event id of 0 falls back to the master event for the OfflineDocument store.
				if(currentEventId == 0) currentEventId = masterEventId;
				
				IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				
				DAOInstanceData instanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, masterEventId);
				if(instanceData.RecordList != null && instanceData.RecordList.size() > 0) 
				{
					for(Object recordObj: instanceData.RecordList) 
					{
						DAOInstanceData record = (DAOInstanceData)recordObj;
						String url = ((DAOPropertyData)record.DataList.elementAt(0)).Value;
						url = _util.prepareImageUrl(url);
						
						String status = "3";
												
						// An already queued URL is removed and re-added at the front, so it
						// appears once and is now last in line.
						if(UrlsQueue.indexOf(url) != -1)
						{
							UrlsQueue.remove(url);
						}	
						
						UrlsQueue.add(0, url);
						urlsStatusMap.put(url, status);						
					}				
				}
				
				// The table is changed only after the loop, so the rows read above are exactly
				// those moved to 3.
				sql = "Update DocumentManager set cStatus = 3 where ifnull(cStatus, 0) = 4";
				StoreMgr.getDevStore(masterEventId).execRawSql(sql, null, null);
				
				// These OfflineDocument rows live in the current event's store; their URLs are
				// then deleted from the master DocumentManager table.
				sql = "Select cUrl from Offlinedocument od where ifnull(cAdminUploaded,0) = 2";
				instanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, currentEventId);
				String url;
				
				String sqlRemoveDocs = "Delete from DocumentManager where cUrl = ?";	
				Vector<String> args = new Vector<String>();
				
				if(instanceData.RecordList != null && instanceData.RecordList.size() > 0) 
				{
					for(Object recordObj: instanceData.RecordList) 
					{
						DAOInstanceData record = (DAOInstanceData)recordObj;
						if(record.DataList.elementAt(0)!=null)
						{
							url = ((DAOPropertyData)record.DataList.elementAt(0)).Value;	
							url = _util.prepareImageUrl(url);

							args.addElement(url);
							StoreMgr.getDevStore(masterEventId).execRawSql(sqlRemoveDocs, args, null);
							args.removeAllElements();
							urlsStatusMap.remove(url);
						}
					}
				}
				
				if(UrlsQueue.size() >= 1) 
				{
					String urlToDownload = UrlsQueue.get(UrlsQueue.size() - 1);
					Cookie cookie = new Cookie("OFFLINE_DOWNLOAD", urlToDownload, masterEventId);
					// When canDownload is false, an entry was already queued, so the Notify of the
					// running transfer continues the chain.
					if (canDownload)
					{
						downloadOfflineContent(urlToDownload, cookie);	
					}
				}				
			}
		}
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Removes the local copy at the path derived from the normalized URL and drops the map entry.
	 * It then sets status 0, which through updateUrl also deletes the OfflineDocument row.
	 */
	void deleteDownloadedFile(String contentUri)
	{
		try 
		{	
			synchronized(lock)
			{
				IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				String fileUrl = _util.prepareImageUrl(contentUri);
				String localFileName = Utilities.replace(_util.safeFileNameForKey(fileUrl),"%", "~");
				String localPath = ADDConstants.Path.getPathForOthers(null) + localFileName;	
				File destFile = new File(localPath);
				if(destFile.exists()) 
				{
					destFile.delete();
				}
				urlsStatusMap.remove(fileUrl);
				updateUrl(fileUrl, 0);
			}
			
		} 
		catch (RenvoliaException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a transfer only when none is in progress; otherwise it returns without effect and the
	 * URL waits in the queue.
	 */
	void downloadOfflineContent(String contentUri, Cookie cookie)
	{
		try 
		{
			synchronized(lock) 
			{
				if(!_downloadInProgress) 
				{
					_downloadInProgress = true;
					int masterEventId = Application.getMasterEventId();
					int currentEventId = Application.getCurrentEventId();
					
					IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();

					String fileUrl = _util.prepareImageUrl(contentUri);
					String localFileName = Utilities.replace(_util.safeFileNameForKey(fileUrl),"%", "~");
					String localPath = ADDConstants.Path.getPathForOthers(null) + localFileName;	
					String fileNameWithExt = ADDUtil.getFileName(fileUrl);
					// Example: for report.pdf the ext extra is ".pdf", dot included; a name
					// without a dot gives an empty ext.
					String fileExt = (fileNameWithExt.lastIndexOf('.') == -1) ? "" : fileNameWithExt.substring(fileNameWithExt.lastIndexOf('.'));
					
		
					cookie.addExtra("contentUri", fileUrl);
					cookie.addExtra("ext", fileExt);
					cookie.addExtra("localPath", localPath);		
					cookie.addExtra("localFileName", localFileName);
					cookie.addExtra("DownloadDocument", "DownloadDocument");
					
					// Status 1 is written before the transfer starts, so a restart that still
					// finds 1 re-queues the URL through reQueuePendingDownloads.
					urlsStatusMap.put(fileUrl, "1");		
					updateUrl(fileUrl, 1);
					
					 // Notify reads the finished URL from this field, so it must be set before
					 // executeUrl hands the request off.
					 requestCookie = cookie;
					
					executeUrl(fileUrl); 
				}
			}				 
		} 
		catch (Exception e) 
		{			
			// Clearing the flag lets the next start request go ahead after a failure here.
			_downloadInProgress = false;
		}
	}
	
	/**
	 * Cookie of the most recent transfer; only one is live at a time because of
	 * _downloadInProgress.
	 */
	Cookie requestCookie = null; 
	 
	/**
	 * Called when a transfer ends. A zero error code carries an Integer result; otherwise the
	 * result is a DAOOpResult whose Error field gives the code.
	 */
	public void Notify(ExecutionContext ctx, Response resp)
	{	
		synchronized(lock) 
		{
			_downloadInProgress = false;	
			int errorCode = resp.getError()._ErrorCode;
			String downloadStatus;
			if(errorCode == 0) 
			{
				downloadStatus = String.valueOf((Integer)resp.getRetObject()); 
			}
			else 
			{
				DAOOpResult dwnldStatus = (DAOOpResult)resp.getRetObject(); 
				downloadStatus = String.valueOf(dwnldStatus.Error);
			}
			
			// The finished URL comes from the stored cookie, not from the response.
			String url = (String) requestCookie.getExtra("contentUri");
			int currentFileStatus = getDownloadStatus(url);
			// A status of 3 or 4 means the URL was queued again during its transfer; in that case
			// the queue is not popped, so the tail entry stays for a later transfer.
			if(currentFileStatus == 3 || currentFileStatus == 4) 
			{
				//keep the queued status. this will be taken care in the downloded process.
				downloadStatus = String.valueOf(currentFileStatus);
			}
			else 
			{
				if(downloadStatus.equals("0")) 	//Success
				{
					downloadStatus = "2";
				}
				else if(downloadStatus.equals("-1")) //Failure
				{
					downloadStatus = "-1";
				}
				else //queue removed
				{
					downloadStatus = String.valueOf(currentFileStatus);
				}
				
				// Pops the tail as the URL just finished. Example: result 0 with stored status 1
				// stores 2 and pops; result -1 stores -1 and pops; any other code keeps the stored
				// status and pops.
				UrlsQueue.remove(UrlsQueue.size() - 1);	
			}
			
			urlsStatusMap.put(url, downloadStatus);		
			// downloadStatus always holds a numeric string here, so parseInt does not throw.
			updateUrl(url, Integer.parseInt(downloadStatus));
			
			 // Chains the next transfer; downloadOfflineContent can start it because the flag was
			 // cleared at the top.
			 if(UrlsQueue.size() >= 1) 
			 {
				 int masterEventId = Application.getMasterEventId();
				 String urlToDownload = UrlsQueue.get(UrlsQueue.size() - 1);
				 Cookie cookie = new Cookie("OFFLINE_DOWNLOAD", urlToDownload, masterEventId);
				 downloadOfflineContent(urlToDownload, cookie);
			 }
			 
			 // Redraws the visible list so it shows the new status.
			 refreshMyDownloadsLayout();				
		}
	}
	
	/**
	 * Walks the active layout's cells in order and stops at the first cell without a composite.
	 * The first composite of type 1 is refreshed if the layout id is 12002097 or its ShowProgress
	 * value is true, and the scan ends there either way.
	 */
	void refreshMyDownloadsLayout()
	{
		Layout lastLayout = Application.getTheLM().getActiveLayout();		
		Composite lastComp = null;
		int i;
		int size = lastLayout.getLayoutCells().size();
		for(i=0; i<size; i++)
		{
			lastComp = ((LayoutCell)lastLayout.getLayoutCells().elementAt(i)).getComposite();
			if (lastComp==null)
			{
				break;
			}
			// only the first composite of type 1 is considered
			if(lastComp.getCompositeType() == 1)
			{
				try
				{
					if(12002097 == lastLayout.getId())
					{
						lastComp.Refresh(null);
						break;
					}
					
					if (lastComp.getCDValue("ShowProgress", false))
					{
						lastComp.Refresh(null);
						break;
					}
				}
				catch (Exception ex)
				{
					RenvoliaException.InnerException(ex);
					ex.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Uses the same scan and conditions as refreshMyDownloadsLayout and returns true exactly where
	 * that method would refresh; otherwise false, including when an exception is caught.
	 */
	boolean showDeleteButton()
	{
		boolean show = false;
		Layout lastLayout = Application.getTheLM().getActiveLayout();		
		Composite lastComp = null;
		int i;
		int size = lastLayout.getLayoutCells().size();
		for(i=0; i<size; i++)
		{
			lastComp = ((LayoutCell)lastLayout.getLayoutCells().elementAt(i)).getComposite();
			if (lastComp==null)
			{
				break;
			}
			// only the first composite of type 1 is considered
			if(lastComp.getCompositeType() == 1)
			{
				try
				{
					if(12002097 == lastLayout.getId())
					{						
						return true;
					}
					
					if (lastComp.getCDValue("ShowProgress", false))
					{						
						return true;
					}
				}
				catch (Exception ex)
				{
					RenvoliaException.InnerException(ex);
					ex.printStackTrace();
				}
				break;
			}
		}
		return show;
	}
	
	/**
	 * Hands the stored cookie and URL to DownloadManager.DownloadDoc with this object as the
	 * callback; the result arrives later through Notify. Exceptions are printed, not rethrown.
	 */
	void executeUrl(String urlString) 
	{
	      try 
	      {
		      	DownloadManager.DownloadDoc(requestCookie, urlString, this);
	      } 
	      catch (Exception exception) 
	      {
	    	  exception.printStackTrace();
	      }		
	}
	
	/**
	 * Exact, case-sensitive match against a fixed set of PDF, JPEG and SVG types; anything else,
	 * such as image/gif, gives false.
	 */
	Boolean validMimeType(String responseContentType)
	{
		if( !responseContentType.equals("application/pdf") &&
			!responseContentType.equals("image/jpg") &&
			!responseContentType.equals("image/jpeg") &&
			!responseContentType.equals("image/jpg") &&
			!responseContentType.equals("image/svg+xml"))	
		{
			return false;
		}	
		
		return true;
	}
	
	/**
	 * INSERT OR REPLACE keeps one row per URL, so adding an existing URL overwrites its path and
	 * status. Failures are ignored.
	 */
	void addDownloadStatusForOfflineContent(String fileUri, String localPath, int status)
	{
		try 
		{
	        String sql = "INSERT OR REPLACE INTO DocumentManager (cUrl, cLocalPath, cStatus) VALUES (?, ?, ?)";
			Vector<String> args = new Vector<String>();
			args.addElement(fileUri);
			args.addElement(localPath);
			args.addElement(Integer.toString(status));

			int masterEventId = Application.getMasterEventId();
			StoreMgr.getDevStore(masterEventId).execRawSql(sql, args, null);
		}
		catch(Exception ex) 
		{
			
		}	
	}
	
	/**
	 * Writes the status for one URL in the master store. Status 0 also deletes that URL's
	 * OfflineDocument row in the current event store and then every DocumentManager row at status
	 * 0, not only this URL's.
	 */
	void updateUrl(String fileUri, int status)
	{
		try 
		{
			String sql = "UPDATE DocumentManager SET cStatus = ? WHERE cUrl = ?";
			Vector<String> args = new Vector<String>();
			args.addElement(Integer.toString(status));
			args.addElement(fileUri);
			
			int masterEventId = Application.getMasterEventId();
			StoreMgr.getDevStore(masterEventId).execRawSql(sql, args, null);
			
			if(status == 0) 
			{
				int currentEventId = Application.getCurrentEventId();
				if(currentEventId == 0) currentEventId = masterEventId;
				
				
				String sqlUpdateStatus = "Delete from OfflineDocument Where cUrl = ?";
				String sqlDeleteDocumentMgr = "Delete from DocumentManager Where cStatus = 0";
				
				args.removeAllElements();
				args.addElement(fileUri);
				
				StoreMgr.getDevStore(currentEventId).execRawSql(sqlUpdateStatus, args, null);
				
				StoreMgr.getDevStore(masterEventId).execRawSql(sqlDeleteDocumentMgr, null, null);
			}
		}
		catch(Exception ex) 
		{
			
		}	
	}
	
	/**
	 * Sets the map and the table to the given status for the normalized URL under the lock; status
	 * 0 also removes rows as updateUrl does.
	 */
	void updateDocumentStatus(String fileUri, String localPath, int status) 
	{
		try 
		{
			synchronized (lock) 
			{
				IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				String fileUrl = _util.prepareImageUrl(fileUri);
				urlsStatusMap.put(fileUrl, String.valueOf(status));
				updateUrl(fileUrl, status);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
    }
	
	/**
	 * Collects the URLs at status 0 from the master store and deletes their OfflineDocument rows
	 * from the current event store, or from the master store when the current id is 0. URLs are
	 * used as stored, without prepareImageUrl.
	 */
	void clearResettedDownloadsForEvent(int eventId)
	{
		try 
		{
			
			int masterEventId = Application.getMasterEventId();
			int currentEventId = Application.getCurrentEventId();
			if(currentEventId == 0) currentEventId = masterEventId;
			
			Vector<String> urlsToRemove = new Vector<String>();
			
			DAOInstanceData instanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL("select cUrl from DocumentManager Where cStatus = 0", null, masterEventId);
			
			if(instanceData.RecordList != null && instanceData.RecordList.size() > 0) 
			{
				for(Object recordObj: instanceData.RecordList) 
				{
					DAOInstanceData record = (DAOInstanceData)recordObj;
					String url = ((DAOPropertyData)record.DataList.elementAt(0)).Value;		
					urlsToRemove.add(url);
				}
			}
			
			String sqlResettedRecs = "Delete from OfflineDocument Where cUrl = ?";
			Vector<String> args = new Vector<String>();
			
			for (int i = 0; i < urlsToRemove.size(); i++) 
			{
				args.addElement(urlsToRemove.elementAt(i));
				StoreMgr.getDevStore(currentEventId).execRawSql(sqlResettedRecs, args, null);
				args.removeAllElements();
			}

		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Expects an already normalized URL. Returns the stored status, with 0 for a null column, or
	 * -1 when there is no row or the query fails; a stored failure also reads as -1.
	 */
	public int getDownloadStatus(String url) 
	{
		try 
		{
			int masterEventId = Application.getMasterEventId();

			String sql = "select ifnull(cStatus,0) from DocumentManager where cUrl = @Pm1";
			String[] args = new String[] { url };


			DAOInstanceData instanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, args, masterEventId);
			
			if(instanceData.RecordList != null && instanceData.RecordList.size() > 0) 
			{
				DAOInstanceData record = (DAOInstanceData)instanceData.RecordList.elementAt(0);
				String status = ((DAOPropertyData)record.DataList.elementAt(0)).Value;		
				return Integer.parseInt(status);
			}		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();	
		}
		
		return -1;
	}

	/**
	 * True only when the current event's OfflineDocument row for the normalized URL has
	 * cAdminUploaded equal to 1; a missing row, any other value or any exception gives false.
	 */
	boolean isAdminUploaded(String url) 
	{
		boolean isAdminUploaded = false;
		
		try 
		{
			String sql = "Select IFNULL(cAdminUploaded, 0) from Offlinedocument od where cUrl = @Pm1";
			int masterEventId = Application.getMasterEventId();
			int currentEventId = Application.getCurrentEventId();
			
			if(currentEventId == 0) currentEventId = masterEventId;
			
			IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
			String _url = _util.prepareImageUrl(url);
			String[] args = new String[] { _url };
			
			DAOInstanceData instanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, args, currentEventId);
			
			int uploadStatus = 0;
			
			if(instanceData.RecordList != null && instanceData.RecordList.size() > 0)
			{
				DAOInstanceData record = (DAOInstanceData)instanceData.RecordList.elementAt(0);
				uploadStatus = Integer.parseInt(((DAOPropertyData)record.DataList.elementAt(0)).Value);
			}
			
			if(uploadStatus == 1)
			{
				isAdminUploaded = true;
			}			
		}
		catch (Exception e) 
		{
			
		}
		
		return isAdminUploaded;
	}
	
	 /**
	  * Searches the last path segment, leading slash included, for one of five type names anywhere
	  * in it. Example: ".../files/report.pdf" yields "/report.pdf", which contains "pdf", so true.
	  * A path without '/' makes lastIndexOf return -1 and substring throw.
	  */
	 public static Boolean offlineDownloadSupported(String filePath) 
	 {
		 String fileName = filePath.substring(filePath.lastIndexOf('/'));
	 
		 if(fileName.indexOf("png") > -1 ||
		    fileName.indexOf("jpeg") > -1 ||
		    fileName.indexOf("jpg") > -1 ||
		    fileName.indexOf("pdf") > -1 ||
		    fileName.indexOf("svg") > -1)
		 {
			 return true;
		 }	
		 
		 return false;
	 }
	 
 	/**
 	 * Moves every row at status 1 to 3 in one statement, so transfers left unfinished are treated
 	 * as waiting.
 	 */
 	void reQueuePendingDownloads()
 	{
 		try 
 		{
	 		int masterEventId = Application.getMasterEventId();
			String sql = "UPDATE DocumentManager SET cStatus = 3 WHERE cStatus = 1"; //Queued
			StoreMgr.getDevStore(masterEventId).execRawSql(sql, null, null);
 		}
 		catch(Exception ex)
 		{
 			ex.printStackTrace();
 		}
	}
 	
 	/**
 	 * Shows the action dialog for one document; the status passed in decides which buttons appear,
 	 * while the Open action re-reads the status from the table.
 	 */
 	public void handleResourceClick(View view, String url, int status, int eventId)
	{
		DocumentsDialog dlg = new DocumentsDialog(view.getContext(), status, url, eventId);
		dlg.show();
	
	}
 	
	/**
	 * An inner class, so its buttons call the enclosing manager's methods and share its queue and
	 * lock.
	 */
	class DocumentsDialog extends Dialog implements android.view.View.OnClickListener 
	{
		private Button cancelButton;
		private Button openDocButton;
		private Button downloadDocButton;
		private Button emailDocButton;
		private int _docStatus;
		private String _url;
		private int _eventId;
		private Button deleteDocButton;
		
		public DocumentsDialog(Context context, int status, String url, int eventId) 
		{
			super(context);
			_docStatus = status;
			_url = url;
			_eventId = eventId;
		}
		
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);		
			this.setTitle("Choose an action...");
			
			setContentView(ADDConstants.CustomR.layout.offlinedocumentdialog());
		    
			openDocButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.openDocButton());
			downloadDocButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.downloadDocButton());
		    emailDocButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.emailDocButton());
		    cancelButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.cancelButton());
		    deleteDocButton = (Button) findViewById(ADDConstants.CustomR.id.DocumentDownloadDialog.deleteButton());
		    
		    cancelButton.setOnClickListener(this);	
		    emailDocButton.setOnClickListener(this);	
		    downloadDocButton.setOnClickListener(this);	
		    openDocButton.setOnClickListener(this);	
		    deleteDocButton.setOnClickListener(this);
		    		    
		    // The rules apply in order: Download is hidden for status 1 or 2; with
		    // showDeleteButton true, Delete is hidden for status 1 and Open and Email are hidden
		    // for status -1.
		    if(_docStatus == 2/*success*/ || _docStatus == 1/*in progress*/)
		    {
		    	downloadDocButton.setVisibility(View.GONE);
		    }
		    
		    if(_docStatus == 1)
		    {
		    	if(showDeleteButton())
		    	{
		    		deleteDocButton.setVisibility(View.GONE);
		    	}		    	
		    }
		    
		    if(_docStatus == -1)/*!Success*/
		    {
		    	if(showDeleteButton())
		    	{
		    		openDocButton.setVisibility(View.GONE);
		    		emailDocButton.setVisibility(View.GONE);
		    	}		    	
		    }
		    
		    // Delete stays visible only when showDeleteButton is true and the URL is not
		    // admin-uploaded. Example: status 2 in the downloads view, not admin-uploaded, shows
		    // Open, Email, Delete and Cancel.
		    if(showDeleteButton())
	    	{
		    	if(isAdminUploaded(_url))
		    	{
		    		deleteDocButton.setVisibility(View.GONE);
		    	}
	    	}
		    else
		    {
		    	deleteDocButton.setVisibility(View.GONE);
		    }
		}
	 
		@Override
		public void onClick(View view) 
		{
			// Each action runs, then the dialog is dismissed; only the offline case of Download
			// returns early after its own dismiss.
			int clickedId = view.getId();
			
			if(clickedId == ADDConstants.CustomR.id.DocumentDownloadDialog.openDocButton())
			{
				IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				String url = _util.prepareImageUrl(_url);
				// Status and path are read from the table at click time, not taken from the status
				// the dialog was built with.
				int downloadStatus = getDownloadStatus(url);
				String downloadedPath = getDownloadedPath(url);
				String mimeType = _util.getMIMETypeOfaFile(url);
				
				// Unless the document is downloaded with status 2, the remote URL is opened
				// instead of a local path.
				if(downloadedPath == null || downloadedPath.length() == -1 || downloadedPath == "" || downloadStatus != 2)
				{
					downloadedPath = _url;
				}	
				
				// Four cases by downloaded state and PDF type: a local PDF goes to openPdfFile, a
				// remote PDF to launchPdfInBrowser, another local file to launchFileInBrowser, and
				// another remote file to launchBrowser.
				if(downloadStatus == 2 && !mimeType.equals("application/pdf")) 
				{
					_util.launchFileInBrowser(downloadedPath);
				}
				else if(downloadStatus == 2 && mimeType.equals("application/pdf"))
				{
					_util.openPdfFile(downloadedPath);
				}
				else if (downloadStatus != 2 && mimeType.equals("application/pdf"))
				{
					_util.launchPdfInBrowser(downloadedPath);
				}
				else
				{
					_util.launchBrowser(downloadedPath);	
				}		
			}
			
			if(clickedId == ADDConstants.CustomR.id.DocumentDownloadDialog.downloadDocButton()) 
			{
				IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
				// Without a connection nothing is queued and the dialog closes at once.
				if (!cs.isConnected())
				{
					Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
					dismiss();
					return;
				}
				
				
				AlertDialog dlg = (new AlertDialog.Builder((Context)view.getContext())).create();
				dlg.setMessage("This file will be downloaded. Please check My Tote Bag.");
				dlg.setButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				dlg.show();
				
				// The notice is shown first; AddDocToDownload returns -1 without queueing for an
				// unsupported type, and the notice still appears.
				AddDocToDownload(_url, _eventId);			
			}
			
			if(clickedId == ADDConstants.CustomR.id.DocumentDownloadDialog.emailDocButton()) 
		    {
				IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				_util.launchEmailClient(null, null, _url);
		    }
			
			if(clickedId == ADDConstants.CustomR.id.DocumentDownloadDialog.deleteButton()) 
		    {
				deleteDownloadedFile(_url);
		    }	
			
			// Dismissing before the refresh redraws the list after the dialog has closed.
			dismiss();	
			
			if(clickedId == ADDConstants.CustomR.id.DocumentDownloadDialog.deleteButton())
			{
				refreshMyDownloadsLayout();	
			}
		}	
	}
	
	/**
	 * Static, so every DocumentManager instance shares this monitor. Java locks are reentrant, so
	 * nested calls, such as AddDocToDownload or Notify calling downloadOfflineContent, do not
	 * block themselves.
	 */
	private static Object lock = new Object();
}
