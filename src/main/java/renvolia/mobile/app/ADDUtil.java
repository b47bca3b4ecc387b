/*
 * Implements the framework's device-utility interface on Android, covering HTTP transfers through
 * Apache HttpClient, bitmap loading and dp-based scaling, file downloads tracked in a Download
 * table of the event's device store, and launching outside activities for PDFs, web pages, email,
 * video and maps. The download methods share a status protocol: shouldDownloadFile reads a URI's
 * row, updateFileDownloadStatus writes "1" while a fetch runs, "2" on success and "0" on failure,
 * and openPdf falls back to the local path stored in that table. Most methods reach the current
 * Activity through ADDApp.getTheApp().getActivity(), so they need one to be attached. Failures are
 * mostly logged through RenvoliaException.InnerException or folded into the returned CommResponse
 * or Response rather than thrown.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Login;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Apart from the static lock it holds no state, and every network method builds its own
 * DefaultHttpClient, so no connection or cookie carries over from one request to the next.
 */
public class ADDUtil implements IDevUtil {

	/**
	 * Static, so it is shared by all instances; emailContent and saveFile hold it while writing
	 * their files, which keeps two such writes from running at once.
	 */
	private static Object lock = new Object();

	@Override
	public Object getBitmapResource(String name) {
		// getResource returns 0 when no drawable has that name, and returning null here avoids
		// decoding resource id 0.
		int resID = getResource(name);
		if (resID == 0)
			return null;
		// Decodes through the attached activity's resources, so this needs a live activity.
		Bitmap bmp = BitmapFactory.decodeResource(
				ADDApp.getTheApp().getActivity().getResources(), resID);
		return (Object) bmp;
	}

	@Override
	public int getMasterEventId() {
		return ADDConstants.CustomR.id.GetMasterEventID();
	}

	@Override
	public boolean getAppAnonymousLogin() {
		return ADDConstants.CustomR.id.IsAppAnonymousLogin();
	}

	@Override
	public boolean getIsStandaloneEventApp() {
		return ADDConstants.CustomR.id.IsStandaloneEventApp();
	}

	@Override
	public CommResponse getCommunicationStream(String url, String encodedData) {
		// Starts with default error fields; the success path fills only contentType and content.
		CommResponse response = new CommResponse();
		InputStream is = null;
		try {
			final DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpPost httpPost = new HttpPost(url);

			final StringEntity se = new StringEntity(encodedData);
			httpPost.setEntity(se);
			// Asking for gzip means the body may come back compressed, which is why the
			// Content-Encoding check below must wrap the stream before it is read.
			httpPost.setHeader("User-Agent", "bravuramobile");
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.addHeader("Accept-Encoding", "gzip");

			final HttpResponse httpResponse = httpClient.execute(httpPost);
			is = httpResponse.getEntity().getContent();
			
			// Code to support GZIP Encoding
			Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
			// The stream is wrapped only when the server reports gzip; any other encoding is read
			// as raw bytes.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			    is = new GZIPInputStream(is);
			}
			
			/* Checking response */
			int status = httpResponse.getStatusLine().getStatusCode();
			// A non-200 status skips the body and reports ERROR_HTTPERROR with the bare status
			// number as the message, so a 404 gives "404".
			if (status == HttpStatus.SC_OK) {
				response.contentType = httpResponse.getFirstHeader(
						"content-type").getValue();
				HttpEntity entity = httpResponse.getEntity();

				if (entity != null) {
					byte[] data = new byte[256];
					int numRead = -1;

					int bytesTransfered = 0;
					ByteArrayOutputStream raw = new ByteArrayOutputStream();
					// Reads in 256-byte chunks until read returns -1; a 600-byte body takes reads
					// of 256, 256 and 88 bytes.
					while (true) {
						if (-1 == (numRead = is.read(data))) {
							break;
						}
						raw.write(data, 0, numRead);
						bytesTransfered += numRead;
					}
					// toString decodes the collected bytes with the platform default charset.
					response.content = raw.toString();
				}
			} else {
				response.errorCode = renvolia.mobile.framework.Error.ERROR_HTTPERROR;
				response.errorMessage = Integer.toString(status);
				response.content = "";
			}

		} catch (IOException e) {
			// Both connection failures and read errors land here, and the same user-facing text
			// goes into errorMessage and content so callers showing either one see it.
			response.errorCode = renvolia.mobile.framework.Error.ERROR_GENERAL;
			response.errorMessage = "Unable to connect to the server. Please try again when there is network coverage";
			response.content = "Unable to connect to the server. Please try again when there is network coverage";
		} finally {
			// Closing in finally releases the response stream on success and failure alike; a
			// failure to close is ignored.
			try {
				if (is != null)
					is.close();
			} catch (IOException ioe) {
			}
		}

		return response;
	}

	@Override
	public CommResponse getImageStream(String url) {
		CommResponse response = new CommResponse();
		// Error fields are kept in locals and copied onto the response at the end, so a success
		// leaves errorCode 0 and errorMessage null.
		int errorCode = 0;
		String errorMsg = null;
		InputStream is = null;
		try {
			final DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpGet httpGet = new HttpGet(url);

			final HttpResponse httpResponse = httpClient.execute(httpGet);

			int status = httpResponse.getStatusLine().getStatusCode();
			// Any other status throws, and the catch below turns that into ERROR_GENERAL with text
			// such as "java.io.IOException: HTTP response code: 500".
			if (status == HttpStatus.SC_OK) {
				final HttpEntity entity = httpResponse.getEntity();
				is = entity.getContent();

				response.contentType = httpResponse.getFirstHeader(
						"content-type").getValue();

				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayOutputStream barray = new ByteArrayOutputStream(100);
				byte[] resultBytes = null;
				int temp_val;

				// Copies one byte per read call; the BufferedInputStream keeps this from hitting
				// the network stream once per byte.
				while (true) {
					if (-1 == (temp_val = bis.read())) {
						break;
					} else {
						barray.write(temp_val);
					}
				}

				resultBytes = barray.toByteArray();

				if (resultBytes == null) {
					errorCode = renvolia.mobile.framework.Error.ERROR_NOIMAGEBYTECODES;
					errorMsg = "Could not get the bytecodes for the image";
				}

				response.byteContent = resultBytes;
			} else {
				throw new IOException("HTTP response code: " + status);
			}
		} catch (Exception ex) {
			// Every exception, including the non-200 IOException above, is reported as
			// ERROR_GENERAL with the exception's toString text.
			errorCode = renvolia.mobile.framework.Error.ERROR_GENERAL;
			errorMsg = ex.toString();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ioex) {
			}
		}

		response.errorCode = errorCode;
		response.errorMessage = errorMsg;
		return response;
	}

	@Override
	public String[] stringToWords(String string) {
		String[] delims = { " " };
		// TextUtils.split treats the delimiter as a regular expression and keeps empty pieces, so
		// "a  b" with two spaces yields "a", "" and "b", and an empty string yields an empty
		// array.
		String[] words = TextUtils.split(string, delims[0]);
		return words;
	}

	public static int getResource(String fileName) {
		// Drops everything from the last dot and looks up a drawable of that name in the app
		// package, so "logo.png" becomes "logo"; names without a dot are used whole.
		int index = fileName.lastIndexOf('.');
		final String strTempFile = index != -1 ? fileName.substring(0, index)
				: fileName;

		final Resources res = ADDApp.getTheApp().getResources();
		final String strPackageName = ADDApp.getTheApp().getPackageName();

		int ret = res.getIdentifier(strTempFile, "drawable", strPackageName);

		// getIdentifier returns 0 when nothing matches, and any result that is not positive is
		// reported as 0, which callers treat as "no resource".
		return ret > 0 ? ret : 0;
	}

	@Override
	public void WriteInfo(String tag, String str) {
		// Logging happens only when the test_Build flag is on, and null messages are dropped.
		if (ADDConstants.CustomR.string.test_Build()) {
			if (str != null) {
				Log.i(tag, str);
			}
		}
	}

	@Override
	public void WriteError(String tag, String str) {
		if (ADDConstants.CustomR.string.test_Build()) {
			if (str != null) {
				Log.e(tag, str);
			}
		}
	}

	@Override
	public void showCamera(int cameraId, String title, String path) {
		Intent intent = new Intent(ADDApp.getTheApp(),
				ADDCameraViewActivity.class);
		intent.putExtra("cameraId", cameraId);
		intent.putExtra("title", title);
		// A non-null path is first made absolute through prepareImageUrl, so the camera activity
		// gets a full URL.
		intent.putExtra("path", path == null ? null : prepareImageUrl(path));
		ADDApp.getTheApp().getActivity().startActivity(intent);
	}

	@Override
	public String getDateTimeString(String formatSring, Date date) {
		// A new formatter is built on each call, so none is shared between threads; it uses the
		// default locale for month and day names.
		SimpleDateFormat df = new SimpleDateFormat(formatSring);
		String formattedDate = df.format(date);

		return formattedDate;
	}

	/**
	 * Target sizes are in dp and are converted to pixels, and each axis gets its own factor, so
	 * the aspect ratio can change; for a 200x100 bitmap and targets that convert to 150 px each,
	 * the factors are 0.75 and 1.5. A zero target or any exception, such as a null bitmap, gives
	 * null.
	 */
	public static Bitmap Scale(Bitmap bmp, int newWidth, int newHeight) {
		if (newWidth != 0 && newHeight != 0) {
			Bitmap resizedBitmap = null;
			try {
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				newWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo())
						.getPxlFromDpi(newWidth);
				newHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo())
						.getPxlFromDpi(newHeight);

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				// generates the transformation matrix
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// This method creates a source bitmap, applies the matrix, and
				// if applicable repaints any anti-aliasing or filters.
				resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
						matrix, true);
			} catch (Exception e) {
			}
			return resizedBitmap;
		}
		return null;
	}

	/**
	 * Uses the width factor for both axes to keep the aspect ratio; a 400x300 bitmap with a target
	 * that converts to 200 px scales by 0.5 to 200x150. A zero width or any exception gives null.
	 */
	public static Bitmap ScaleByWidth(Bitmap bmp, int newWidth) {
		if (newWidth == 0)
			return null;
		Bitmap resizedBitmap = null;
		try {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			newWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(newWidth);

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = scaleWidth;

			// generates the transformation matrix
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// This method creates a source bitmap, applies the matrix, and if
			// applicable repaints any anti-aliasing or filters.
			resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
					matrix, true);
		} catch (Exception e) {
		}
		return resizedBitmap;
	}

	/**
	 * Mirrors ScaleByWidth using height; a 400x300 bitmap with a target that converts to 150 px
	 * scales by 0.5 to 200x150.
	 */
	public static Bitmap ScaleByHeight(Bitmap bmp, int newHeight) {
		if (newHeight == 0)
			return null;
		Bitmap resizedBitmap = null;
		try {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			newHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(newHeight);

			float scaleHeight = ((float) newHeight) / height;
			float scaleWidth = scaleHeight;

			// generates the transformation matrix
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// This method creates a source bitmap, applies the matrix, and if
			// applicable repaints any anti-aliasing or filters.
			resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
					matrix, true);
		} catch (Exception e) {
		}
		return resizedBitmap;
	}

	@Override
	public Response downloadDocument(final String methodName,
			final Cookie cookie, int eventId) {

		// download the document described by the cookie extras and write it
		// to the SD card
		String strUrl = (String) cookie.getExtra("contentUri");
		// The file is saved with the localFileName extra inside the folder from
		// ADDConstants.Path.getPathForOthers(null).
		String strlocalPath = (String) cookie.getExtra("localPath");
		String strFilePath = (String) cookie.getExtra("localFileName");
		InputStream is = null;
		OutputStream fileOut = null;

		String errMessage = "";
		int errCode = 0;
		Response ret = null;
		
		try {
			if (strUrl == null) {
				throw new Exception("Invalid URL");
			}

			// Storage must be mounted before the folder is created; otherwise the request fails
			// early with an exception message.
			boolean isSDPresent = SDCardMounted1();

			if (!isSDPresent) {
				throw new Exception("SDCard could not be found.");
			}

			final File folder = new File(ADDConstants.Path.getPathForOthers(null));
			// mkdirs creates any missing parents and does nothing if the folder already exists.
			folder.mkdirs();
			final File outputFile = new File(folder, strFilePath);
			String strOutputFile = outputFile.getPath();

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(strUrl);
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// checking response
			final int status = httpResponse.getStatusLine().getStatusCode();
			// The status stored in errCode here is replaced by -1 in the catch, so the caller sees
			// -1 with the message "HTTP response code: N".
			if (status != HttpStatus.SC_OK) {
				errCode = status;
				errMessage = "HTTP error occured";
				throw new IOException("HTTP response code: " + status);
			}

			final HttpEntity entity = httpResponse.getEntity();
			is = entity.getContent();

			ByteArrayOutputStream barray = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int temp_val;

			// The whole body is buffered in 1024-byte chunks before anything touches the disk, so
			// a rejected content type leaves no file behind.
			while (true) {
				if (-1 == (temp_val = is.read(buffer))) {
					break;
				} else {
					barray.write(buffer, 0, temp_val);
				}
			}

			byte[] sbArry = barray.toByteArray();

			// only PDF and image content is written to the file
			if (entity.getContentType().getValue()
					.equals("application/pdf")
					|| entity.getContentType().getValue()
							.equals("application/jpg")
					|| entity.getContentType().getValue()
							.equals("application/jpeg")
					|| entity.getContentType().getValue()
							.equals("application/png")
					|| entity.getContentType().getValue()
							.equals("image/jpg")
					|| entity.getContentType().getValue()
							.equals("image/jpeg")
					|| entity.getContentType().getValue()
							.equals("image/png")
					|| entity.getContentType().getValue()
							.equals("image/svg+xml")) {
				// The comparison is exact, so a header carrying extra parameters after the type
				// does not match and falls through to the exception with an empty message.
				fileOut = new FileOutputStream(outputFile);
				fileOut.write(sbArry);
			} else
				throw new Exception("");

			// Cleared only after the write succeeds, marking the download as successful.
			errCode = 0;
			errMessage = "";
		} catch (Exception ex) {
			// Every failure, whatever its cause, is reported as -1 with the exception's message.
			errCode = -1;
			errMessage = ex.getMessage();

			RenvoliaException.InnerException(ex);
		} finally {
			try {
				if (is != null)
					is.close();

				if (fileOut != null)
					fileOut.close();
				
				// Built inside finally after the streams close, so one response covers success and
				// failure, with errCode passed as both error codes.
				ret =  writeResponse(errCode, errMessage, errCode, eventId);
			} catch (IOException e) {
				RenvoliaException.InnerException(e);
			}
		}

		if (errCode == 0) {
			// On success the return object is set to the code 0.
			ret.setRetObject(errCode);
		}		
		
		return ret;
	}

	@Override
	public Response downloadFile(final String methodName, 
			final Object[] params, int eventId) {

		// download the file named in params[0] and write it to the SD card
		String strUrl = (String) params[0];
		InputStream is = null;
		OutputStream fileOut = null;
		String strOutputFile = "";

		String errMessage = "";
		int errCode = 0;
		Response ret = null;
		try {
			if (strUrl == null) {
				throw new Exception("Invalid URL");
			}

			// Builds the server URL from the configured base plus the file name and the event's
			// user token, so a name of "docs/a" requests downloadfile.aspx?fN=docs/a&token=...
			String strUrl1 = Application.getTheConfig().getUrl()
					+ "/downloadfile.aspx?fN=" + strUrl;

			/* add parameter token */
			strUrl1 = strUrl1 + "&token=" + Application.getUserToken(eventId);

			boolean isSDPresent = SDCardMounted1();

			if (!isSDPresent) {
				throw new Exception("SDCard could not be found.");
			}

			// Slashes become underscores so nested server names map to one flat file, and ".pdf"
			// is appended; "docs/a" is saved as "docs_a.pdf" in PATH_FOR_OTHER_FILES.
			String strFileName = strUrl.replaceAll("/", "_") + ".pdf";
			final File folder = new File(
					ADDConstants.Path.PATH_FOR_OTHER_FILES);
			folder.mkdirs();
			final File outputFile = new File(folder, strFileName);
			strOutputFile = outputFile.getPath();

			/* check update db to avoid duplicate downloads. */
			final boolean shouldDownload = shouldDownloadFile(strUrl,
					outputFile, eventId);

			// When shouldDownloadFile says no, nothing is fetched and the response still reports
			// success with errCode 0.
			if (shouldDownload) {
				/* 1 -> downloading */
				ADDUtil.updateFileDownloadStatus(strUrl, strOutputFile, "1",
						eventId);

				/*
				 * refresh layout so that Downloads tag gets updated and new set
				 * of enclosures are shown.
				 */
				Application.getTheLM().setRefreshLayout(true);
				Application.getTheLM().refreshLayout(null);
				// The row is marked "1" and the layout refreshed before the request starts, so the
				// in-progress state is visible while the fetch runs.
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(strUrl1);

				HttpResponse httpResponse = httpClient.execute(httpGet);

				// checking response
				final int status = httpResponse.getStatusLine().getStatusCode();
				// As in downloadDocument, the catch below replaces this status with -1.
				if (status != HttpStatus.SC_OK) {
					errCode = status;
					errMessage = "HTTP error occured";
					throw new IOException("HTTP response code: " + status);
				}

				final HttpEntity entity = httpResponse.getEntity();
				is = entity.getContent();

				ByteArrayOutputStream barray = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int temp_val;

				while (true) {
					if (-1 == (temp_val = is.read(buffer))) {
						break;
					} else {
						barray.write(buffer, 0, temp_val);
					}
				}

				byte[] sbArry = barray.toByteArray();

				// anything other than a PDF is an error message from the server
				if (entity.getContentType().getValue()
						.equals("application/pdf")) {
					fileOut = new FileOutputStream(outputFile);
					fileOut.write(sbArry);
				} else {
					String sTok = new String(sbArry);
					// A body that is not a PDF is read as text; these two exact replies also
					// invalidate the event's login, and every non-PDF body then becomes the
					// exception message.
					if (sTok.equals("Sorry, unrecognized username or password.")
							|| sTok.equals("Invalid user")) {
						/* invalidate user */
						Login.invalidateUser(eventId);

						// SimulateBack is queued on the app rather than run here, so the back
						// navigation happens outside this download call.
						Application.getTheApp().Enqueue(new Runnable() {
							@Override
							public void run() {
								Application.getTheApp().SimulateBack();
							}
						});

					}
					throw new Exception(sTok);
				}

				// Only after the file is written is the row marked "2".
				errCode = 0;
				errMessage = "";
				/* 2 -> success */
				ADDUtil.updateFileDownloadStatus(strUrl, strOutputFile, "2",
						eventId);
			}
		} catch (Exception ex) {
			/* 0 -> failed */
			ADDUtil.updateFileDownloadStatus(strUrl, strOutputFile, "0",
					eventId);

			// The status update just above runs on every failure, including a null strUrl, in
			// which case updateFileDownloadStatus takes its null branch and moves every row with
			// status 1 to "0".
			errCode = -1;
			errMessage = ex.getMessage();

			RenvoliaException.InnerException(ex);
		} finally {
			try {
				if (is != null)
					is.close();

				if (fileOut != null)
					fileOut.close();

				ret = writeResponse(errCode, errMessage, errCode, eventId);
			} catch (IOException e) {
				RenvoliaException.InnerException(e);
			}
		}

		return ret;
	}

	/**
	 * The ErrorObject carries only the code with empty text; the message goes into the DAOOpResult
	 * together with the event id.
	 */
	public Response writeResponse(int errCode, String errMsg, int opErrCode, int eventId) {
		Response response = null;
		final ErrorObject err = new ErrorObject(errCode, "");
		final DAOOpResult result = new DAOOpResult();
		result.Error = errCode;
		result.setMessage(errMsg, eventId);

		response = new Response(err, result);

		return response;
	}

	/**
	 * Returns false when the URI's row says "1" (in progress) or says "2" and the file exists; a
	 * "2" row whose file is gone is reset to "0" and gives true, and a missing row, any other
	 * status or any exception also gives true.
	 */
	public boolean shouldDownloadFile(final String strUrl,
			final File outputFile, int eventId) {
		boolean ret = true;

		try {
			IDevStore m_devStore = Application.getTheApp().GetDeviceFactory()
					.GetStore(eventId);

			String sql = "select cStatus from download where cUri = ? ";
			String[] wArgs = { strUrl };

			DAOInstanceData iData = (DAOInstanceData) m_devStore
					.getRowsForRawSQL(sql, wArgs);

			if (iData.RecordList != null
					&& iData.RecordList.size() != 0) {
				DAOInstanceData rec = (DAOInstanceData) iData.RecordList
						.elementAt(0);

				// The first column of the first row is cStatus, since the query selects only that
				// column.
				DAOPropertyData ret1 = (DAOPropertyData) rec.DataList
						.elementAt(0);

				final String status = ret1.Value;
				if (status.equalsIgnoreCase("1")) {
					ret = false;
				} else if (status.equalsIgnoreCase("2")) {
					if (outputFile.exists()) {
						// nothing to do; file exists and status is complete.
						ret = false;
					} else {
						ADDUtil.updateFileDownloadStatus(strUrl,
								outputFile.getPath(), "0", eventId);
					}
				}
			}
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
		return ret;
	}

	/**
	 * With a null URL this moves every in-progress row (status 1) to opStatus; otherwise it writes
	 * the URI, local path and status in one INSERT OR REPLACE. Callers pass "0" for failed, "1"
	 * for downloading and "2" for done.
	 */
	public static void updateFileDownloadStatus(final String strUrl,
			final String strOutputFile, final String opStatus, int eventId) {

		try {
			final String sql;
			final Vector<String> args = new Vector<String>();
			if (strUrl == null) {
				sql = "update Download set cStatus = ? where cStatus = 1";
				args.add(opStatus);
			} else {
				sql = "INSERT OR REPLACE INTO Download (cUri, cLocalPath, cStatus) VALUES (?, ?, ?)";
				args.add(strUrl);
				args.add(strOutputFile);
				args.add(opStatus);
			}
			StoreMgr.getDevStore(eventId).execRawSql(sql, args, null);
		} catch (Exception ex) {
			RenvoliaException.InnerException(ex);
		}
	}

	@Override
	public boolean SDCardMounted() {
		return SDCardMounted1();
	}

	public static boolean SDCardMounted1() {
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	@Override
	public void openPdfFile(String strUrl1) {
		Uri urlForPdfToLoad;
		try {
		    if(strUrl1.startsWith("http://") ||  strUrl1.startsWith("https://")   ){
		    	urlForPdfToLoad = Uri.parse(strUrl1);
		    }
		    else
		    {
		    	File file = new File(strUrl1);
		    	urlForPdfToLoad = Uri.fromFile(file);
		    }

			Intent pdfLoaderIntent = new Intent(android.content.Intent.ACTION_VIEW);
			
			pdfLoaderIntent .setDataAndType(urlForPdfToLoad, "application/pdf");
			// The container is captured before the runnable, so the dialog callback ends dialog 6
			// on the layout that was active when the call began.
			final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
			// When no installed activity can view the PDF, the confirmation is shown on the UI
			// thread, since this method may run on another thread.
			if (!isIntentAvailable(ADDApp.getTheApp().getActivity(), pdfLoaderIntent)) {
				ADDApp.getTheApp().getActivity().runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
								confirmation.show("There is no application available that allows you to view a PDF file. Please install one.", 
										6, new ICallBack() {
											@Override
											public void Call(CallContext context, Object data) {
												container.endDialog(6);                                                    
								            }}, 
											container);
							}
						});
            } else {
            	ADDApp.getTheApp().getActivity().startActivity(pdfLoaderIntent);
            }
			
		} catch (ActivityNotFoundException e) {
            RenvoliaException.InnerException(e);
        } catch (Exception e) {
            RenvoliaException.InnerException(e);
        }
	}

	@Override
	public void openPdf(String strUrl1, int eventId) throws Exception {

		final String strUrl = strUrl1;
		File file = new File(strUrl1);
		try {

			// A path that is not an existing file is treated as a download URI and its stored
			// cLocalPath is used; a URI without a Download row makes elementAt throw, which the
			// catch below only logs.
			if (!file.exists()) {
				DAOInstanceData filterResult = (DAOInstanceData) StoreMgr
						.getDevStore(eventId)
						.getRowsForRawSQL(
								"select cLocalPath from Download where cUri = ?",
								new String[] { strUrl });
				final DAOInstanceData instData = (DAOInstanceData) filterResult.RecordList
						.elementAt(0);
				final DAOPropertyData propData = (DAOPropertyData) instData.DataList
						.elementAt(0);
				final String s = (String) propData.Value;

				file = new File(s);
			}

			if (file.exists()) {
				Uri path = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				// FLAG_ACTIVITY_CLEAR_TOP is set on the viewer intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
				if (!isIntentAvailable(ADDApp.getTheApp().getActivity(), intent)) {
					ADDApp.getTheApp().getActivity().runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
									confirmation.show("No Application Available to View PDF", 6, new ICallBack() {
										@Override
										public void Call(CallContext context, Object data) {
											container.endDialog(6);                                                    
							            }}, 
										container);
								}
							});
	            } else {
					ADDApp.getTheApp().getActivity().startActivity(intent);
	            }
			} else {

				/*
				 * file doesn't exist on the device. Change the download status
				 * so that it gets downloaded again.
				 */
				ADDUtil.updateFileDownloadStatus(strUrl, file.getPath(), "0",
						eventId);
			}
		} catch (ActivityNotFoundException e) {
			RenvoliaException.InnerException(e);
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
		// startActivity needs to resolve an implicit intent.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@Override
	public String prepareImageUrl(String strURL) {
		/* url may start with http:// or https://. */
		if (!(strURL.startsWith("http://") || strURL.startsWith("https://"))) {
			/*
			 * if url starts with ../ then the actual url (within which this ../
			 * occurs) needs to be bisected from the last occurrence of /.
			 */
			String strURLBase = ((String) ConstantString.STR_URL).toLowerCase();
			// Relative URLs are resolved against the lower-cased STR_URL: "./x" becomes base +
			// "/x", and any other relative name becomes base + "/" + name.
			if (strURL.startsWith("./")) {
				strURL = strURLBase + strURL.substring(1);
			} else if (strURL.startsWith("../")) {
				int index = strURLBase.lastIndexOf("/");
				strURLBase = strURLBase.substring(0, index);
				strURL = strURLBase + strURL.replace("../", "/");
			} else {
				strURL = strURLBase + '/' + strURL;
			}
		}

		return strURL;
	}

	@Override
	public void launchBrowser(String strURL) {
		if (!(strURL.startsWith("http://") || strURL.startsWith("https://"))) {
			// Unlike prepareImageUrl, the base is not lower-cased and "../" gets no special case,
			// so "../x" becomes base + "/../x".
			if (strURL.startsWith("./")) {
				strURL = ConstantString.STR_URL + strURL.substring(1);
			} else {
				strURL = ConstantString.STR_URL + '/' + strURL;
			}
		}

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
		ADDApp.getTheApp().getActivity().startActivity(browserIntent);
	}

	@Override
	public void launchFileInBrowser(String strURL)
	{
		// The MIME type comes from the extension, so a name without a dot makes getMIMETypeOfaFile
		// throw before any intent is built.
		String type = getMIMETypeOfaFile(strURL);
		Uri path = null;
		if (!(strURL.startsWith("http://") || strURL.startsWith("https://"))) {
			File file = new File(strURL);
			path = Uri.fromFile(file);
		} else {
			path = Uri.parse(strURL);
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, path);
		// setDataAndType sets the URI and type together; setType alone would clear the data set by
		// the constructor.
		browserIntent.setDataAndType(path, type);
		ADDApp.getTheApp().getActivity().startActivity(browserIntent);
	}

	@Override
	public void launchPdfInBrowser(String strURL) {
		// The URL is appended to the viewer prefix without encoding, so the PDF opens through that
		// web page in the browser.
		String url = ConstantString.STR_GOOGLE_DOCS_VIEW_URL + strURL;
		Uri pdfUrl = Uri.parse(url);
		Intent pdfLoaderIntent = new Intent(android.content.Intent.ACTION_VIEW,
				pdfUrl);
		ADDApp.getTheApp().getActivity().startActivity(pdfLoaderIntent);
	}

	@Override
	public String getMIMETypeOfaFile(String FName) {
		// extract the extension, starting at the last dot
		String strFile_name = FName.substring(FName.lastIndexOf("."));

		// The substring starts at the last dot, so "report.pdf" becomes ".pdf", which gives the
		// extension "pdf"; with no dot, substring(-1) throws, and an unknown extension gives a
		// null type.
		String extension = MimeTypeMap.getFileExtensionFromUrl(strFile_name);
		String mimeType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(extension);

		return mimeType;
	}

	// 1 = portrait, 2 = landscape, 3 = square
	private static int getImageModeStatic() {
		// Stays 0 when the display cannot be read, so failures return 0 instead of throwing.
		int ret = 0;
		try {
			Display display = ADDApp.getTheApp().getActivity()
					.getWindowManager().getDefaultDisplay();
			if (display.getWidth() == display.getHeight()) {
				ret = 3;
			} else if (display.getWidth() < display.getHeight()) {
				ret = 1;
			} else {
				ret = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int getImageMode() {
		// Compares the default display's current width and height in pixels, so the result follows
		// rotation: 1080x1920 gives 1 (portrait) and 1920x1080 gives 2 (landscape). Unlike
		// getImageModeStatic, exceptions propagate.
		int ret = 0;
		Display display = ADDApp.getTheApp().getActivity().getWindowManager()
				.getDefaultDisplay();
		if (display.getWidth() == display.getHeight()) {
			ret = 3;
		} else if (display.getWidth() < display.getHeight()) {
			ret = 1;
		} else {
			ret = 2;
		}

		return ret;
	}

	@Override
	public boolean isTablet() {
		boolean bTablet = false;
		try {
			// Compute screen size
			final DisplayMetrics dm = ADDApp.getTheApp().getActivity()
					.getResources().getDisplayMetrics();
			// Pixels divided by dots per inch gives each side in inches, and the diagonal comes
			// from Pythagoras. For example, 1080x1920 at 440 dpi is about 2.45 by 4.36 inches, or
			// a 5.0-inch diagonal, so not a tablet, while 1200x1920 at 213 dpi gives about 10.6
			// inches.
			final float screenWidth = dm.widthPixels / dm.xdpi;
			final float screenHeight = dm.heightPixels / dm.ydpi;
			final double size = Math.sqrt(Math.pow(screenWidth, 2)
					+ Math.pow(screenHeight, 2));
			// Tablet devices should have a screen size of at least 6 inches
			bTablet = size >= 6;
		} catch (Throwable t) {
		}

		return bTablet;
	}

	@Override
	public void launchEmailClient(String to, String subject, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		// EXTRA_EMAIL needs a String array, and a recipient is added only when one is given.
		if (to != null && to.length() > 0) {
			String[] strTo = { to };
			intent.putExtra(Intent.EXTRA_EMAIL, strTo);
		}

		// A null or empty subject is replaced by a default, so the mail app always gets a subject.
		if (subject == null || subject.length() == 0)
			subject = "Email: Subject";

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		ADDApp.getTheApp().getActivity()
				.startActivity(Intent.createChooser(intent, ""));
	}

	@Override
	public void launchVideoPlayer(String strURL) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri url = Uri.parse(strURL);
		intent.setDataAndType(url, "video/*");
		ADDApp.getTheApp().getActivity()
				.startActivity(Intent.createChooser(intent, ""));
	}

	public static void EndApp() {
		try {
			ActivityManager aM = (ActivityManager) ADDApp.getTheApp()
					.getActivity().getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The kill below sits outside the try, so the process ends even when restartPackage
			// throws.
			aM.restartPackage(ADDApp.getTheApp().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static BroadcastReceiver regSDCardStateChangeLstnrRemoved(
			final Activity act) {
		BroadcastReceiver mSDCardStateChangeListener;

		// The receiver does nothing on receipt; registering it is what makes the activity
		// subscribe to removal, unmount, bad-removal and eject broadcasts.
		mSDCardStateChangeListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI, so without this scheme the filter would match none
		// of them.
		filter.addDataScheme("file");

		try {
			act.registerReceiver(mSDCardStateChangeListener, new IntentFilter(
					filter));
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
		// The receiver is returned even if registration failed, so the caller can hand it to
		// unRegisterSDCardStateChangeListener later.
		return mSDCardStateChangeListener;
	}

	public static BroadcastReceiver regSDCardStateChangeLstnrAdded(
			final Activity act) {
		BroadcastReceiver mSDInfoReceiver = null;
		mSDInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
			}
		};

		final String strActionName = Intent.ACTION_MEDIA_MOUNTED;
		// Same pattern as the removal listener, but for mount events, and it also needs the file
		// scheme to match.
		IntentFilter filter1 = new IntentFilter(strActionName);
		filter1.addDataScheme("file");

		try {
			act.registerReceiver(mSDInfoReceiver, new IntentFilter(filter1));
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
		return mSDInfoReceiver;
	}

	public static void unRegisterSDCardStateChangeListener(Activity act,
			BroadcastReceiver mSDCardStateChangeListener) {
		// A null receiver is ignored; unregistering one that was never registered throws
		// IllegalArgumentException, which is logged here.
		if (mSDCardStateChangeListener != null) {
			try {
				act.unregisterReceiver(mSDCardStateChangeListener);
			} catch (Exception e) {
				RenvoliaException.InnerException(e);
			}
		}
	}

	@Override
	public Object getImageFromBytes(byte[] bytecodes) {
		// decodeByteArray returns null for bytes it cannot decode, and a null array throws at
		// bytecodes.length.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytecodes, 0,
				bytecodes.length);
		return bitmap;
	}

	@Override
	public void emailContent(String to, String body) {
		try {
			// The body is written to the app-private attachment.html and shared through the
			// FileProvider authority packageName + ".fileprovider". The read grant lets the chosen
			// mail app open that URI, and the body also goes in as plain text. Any failure is
			// silently ignored.
			synchronized (lock) {
				FileOutputStream fos = ADDApp.getTheApp().getActivity()
						.openFileOutput("attachment.html",
								Context.MODE_PRIVATE);
				// getBytes uses the platform default charset.
				fos.write(body.getBytes());
				fos.close();

				Uri attachmentUri = FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(), ADDApp.getTheApp().getPackageName() + ".fileprovider",
						ADDApp.getTheApp().getActivity().getFileStreamPath("attachment.html"));

				String attachmentType = "text/html";

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType(attachmentType);
				sendIntent.putExtra(Intent.EXTRA_TEXT, body);
				sendIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ADDApp.getTheApp()
						.getActivity()
						.startActivity(Intent.createChooser(sendIntent, "Email:"));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void saveFile(String dirPath, String fileName, String body) throws Exception {
		try {
			synchronized (lock) {
				final Activity activity = ADDApp.getTheApp().getActivity(); 
				// dirPath is taken relative to the external storage root, and missing folders are
				// created first.
				File exportDir = new File(Environment.getExternalStorageDirectory(), dirPath);
				if (!exportDir.exists()) {
				  exportDir.mkdirs();
				}
				
				String htmFile = exportDir + "/" + fileName;
				FileOutputStream fos = new FileOutputStream(htmFile);
				fos.write(body.getBytes());
				fos.close();

			}
		} catch (Exception ex) {
			// Unlike most methods here, saveFile passes failures to its caller.
			throw ex;
		}
	}

	public static String getFileName(String strUrl) {
		String nameStr = null;
		// Returns the text after the last '/'; with no slash, lastIndexOf gives -1, so the whole
		// string comes back ("a/b/c.pdf" gives "c.pdf").
		int pathSepIndex = strUrl.lastIndexOf('/');
		nameStr = strUrl.substring(pathSepIndex + 1);

		return nameStr;
	}
	
	@Override
	public String safeFileNameForKey(String key) {
		// Each of these 17 characters is replaced with '%', so "a/b:c" becomes "a%b%c"; different
		// keys such as "a/b" and "a:b" map to the same name.
		String[] chKeys = { "|", "!", "*", "\\", "?", "<", ">", ":", ";", "+", "[",
				"]", "/", "\"", "'", "(", ")" };
		String fileKey = key;
		for (String k : chKeys) {
			fileKey = Utilities.replace(fileKey, k, "%");
		}

		return fileKey;
	}
	
	@Override
	public String getUUID() {
		// randomUUID produces a random version-4 UUID in its 36-character text form.
		return java.util.UUID.randomUUID().toString();
	}

	@Override
	public Object decodeByteArray(byte[] bytecodes) {
		return BitmapFactory.decodeByteArray(bytecodes, 0, bytecodes.length);
	}

	@Override
	public int CompareDates(Date date1, Date date2) {
		
		int result;
		
		// Compares down to the millisecond and returns -1, 0 or 1; a null date1 throws.
		if(date1.equals(date2))
			result = 0;
		else if(date1.after(date2))
			result = 1;
		else
			result = -1;

		return result;
	}
	
	@Override
	public Object getBitmap(byte[] bytecodes) {
			
		return BitmapFactory.decodeByteArray(bytecodes, 0, bytecodes.length);
		}

	@Override
	public void getOrientedAds(Vector tempVector,String AdName){
		
		try
		{
			// Slot 0 holds the portrait image and slot 1 the landscape one, and each is decoded
			// only while its slot is empty. Square mode (3) fills neither, and a vector with fewer
			// than two elements throws into the catch below.
			if(getImageMode()==1 && tempVector.elementAt(0) == null){		
				tempVector.set(0,BitmapFactory.decodeResource(
						ADDApp.getTheApp().getActivity().getResources(),
						getResource(AdName)));
			}
			else if(getImageMode()==2 && tempVector.elementAt(1) == null){
				tempVector.set(1,BitmapFactory.decodeResource(
						ADDApp.getTheApp().getActivity().getResources(),
						getResource(AdName)));
				}
			
		}
		catch (Exception e)
		{			
			Trace.WriteInfo("ADDUtilL.getOrientedAds-",e.getMessage());
			RenvoliaException.InnerException(e);
		}
		
						
	}
	
	@Override
	public void loadMap(String Params, int eventid)
	{
		double latt=0,logt=0;
		String place = null,action=null,source=null,destination=null,add=null;
		
		// Params is split on the event's configured URL delimiter into key=value pairs, and pairs
		// that do not split into exactly two parts are skipped.
		String[] paramComponents = Utilities.split(Params, StoreMgr.getGlobalConfig(eventid).GeturlDelimiter());
		
		if (paramComponents != null && paramComponents.length > 0){
			for(int i=0;i<paramComponents.length;i++)
			{
				String[] kvp = Utilities.split(paramComponents[i], "=");
				if(kvp != null && kvp.length == 2)
				{
					String key = kvp[0];
					String  value = kvp[1];
					
					if(key.equals("ll"))
					{
						// "ll" holds "lat,lng"; with "&" as delimiter, "ll=12.5,77.6&q=Hall" gives
						// 12.5, 77.6 and place "Hall". A malformed value throws
						// NumberFormatException out of loadMap, since this loop sits outside the
						// try below.
						String[] latLong = Utilities.split(value, ",");
						 latt = Double.parseDouble(latLong[0].trim());
						 logt = Double.parseDouble(latLong[1].trim());
					}
					if(key.equals("q")){
						place = value;
					}
					else if(key.equals("src")){
						source = value;
					}
					else if(key.equals("dst")){
						destination = value;
					}
					
					else if(key.equals("add")){
						add = value;
					}
				}
			}	
			
			try
				{
					// With Play Services available, the in-app MapActivity is used; otherwise, and
					// after any Throwable from that branch, the native maps app is tried and then
					// the web URL.
					if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(ADDApp.getTheApp().getActivity().getBaseContext())== ConnectionResult.SUCCESS)
					stratActivityforGPS(place, latt, logt,source,destination,add,action);
					else
					{
						try
						{
						stratActivityforMAP(place, latt, logt);
						}
						catch(ActivityNotFoundException innerex)
						{
							stratActivityforURL(place, latt, logt);
							innerex.printStackTrace();
						}	
					}

				}

			
			catch(Throwable ex)
			{
				try
				{
				stratActivityforMAP(place, latt, logt);
				}

				catch(ActivityNotFoundException innerex)
				{
					stratActivityforURL(place, latt, logt);
					innerex.printStackTrace();
				}
				ex.printStackTrace();
			}

		}
		
	}
	
	public void stratActivityforGPS(String place,double lt,double lgt,String src,String dst,String add,String action)
	{
	// Passes coordinates, title, action, source, destination and address as extras under fixed
	// keys for MapActivity to read.
	Intent intent = new Intent(ADDApp.getTheApp(), MapActivity.class);
	intent.putExtra("LAT", lt);
	intent.putExtra("LNT", lgt);
	intent.putExtra("TITLE", place);
	intent.putExtra("ACTION", action);
	intent.putExtra("SOURCE", src);
	intent.putExtra("DEST", dst);
	intent.putExtra("ADD", add);
	ADDApp.getTheApp().getActivity().startActivity(intent);
	}


public void stratActivityforMAP(String place,double lt,double lgt)
{
	/* Start map app natively */
	
	String searchKey="";
	
	try {
		// UTF-8 is a charset every JVM must support, so the catch is not expected to run; a null
		// place leaves the query empty.
		if (place != null)
			searchKey= URLEncoder.encode(place, "utf-8");
	} catch (UnsupportedEncodingException e) {
		
		e.printStackTrace();
	}
	
	// Locale.ENGLISH keeps '.' as the decimal separator, so 12.5 becomes "12.500000" even where
	// the default locale uses a comma; zoom is fixed at 18.
	String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&t=m&q=%s",lt, lgt,
			18,searchKey);
	Intent Mapintent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
	// Pinning the maps app's class makes startActivity throw ActivityNotFoundException when that
	// app is missing, which is what sends loadMap to the web URL.
	Mapintent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
	ADDApp.getTheApp().getActivity().startActivity(Mapintent);

}


public void stratActivityforURL(String place,double lt,double lgt)
{
	String searchKey="";
	
	try {
		if (place != null)
			searchKey= URLEncoder.encode(place, "utf-8");
	} catch (UnsupportedEncodingException e) {
		
		e.printStackTrace();
	}
	
	// Builds the same place, coordinates, map type and zoom as a web URL that any browser can
	// open.
	String strURL = String.format(Locale.ENGLISH, "http://maps.google.com/?ll=%f,%f&q=%s&t=m&z=%d",lt,lgt,searchKey, 18);

	Intent URLintent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strURL));
	ADDApp.getTheApp().getActivity().startActivity(URLintent);

}

}
