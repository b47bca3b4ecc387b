/*
 * Keeps one SQLite database per event and serves it to the app through the IDevStore interface.
 * The constructor copies a zipped database out of the app assets when no openable file exists at
 * the event's path. It then opens that file writable through SQLiteOpenHelper and wraps six named
 * tables in ADDInnerStore instances, which give key/value access with an access timestamp. Query
 * calls such as getRowsForLocalSQL and execRawSql are forwarded to the filterresstore instance,
 * which rewrites named parameters into positional ones before running them. Batched writes each
 * run in one transaction, serialized on the shared lock object, while key/value operations lock on
 * the inner store's table name.
 */
package renvolia.mobile.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.AppFeatures;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ADDStore extends SQLiteOpenHelper implements IDevStore {

	/**
	 * Event ids, as strings, whose database asset is named after the id; copyDataBase compares
	 * Integer.toString(eventId) against each entry.
	 */
	private static final String[] DATABASE_WITHDATA_EVENTS = { ""};
	private static final String DATABASE_ZIP_NAME = "RenvoliaStore.jet";
	private static final String TEMPLATE_DATABASE_ZIP_NAME = "RenvoliaStore_Event.jet";
	/**
	 * Passed to SQLiteOpenHelper; when the file's stored version is lower, the helper calls
	 * onUpgrade, which derives the update script name from the two versions.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Opened in the constructor after the asset copy; every store operation, including those of
	 * the inner stores, reaches the database through getTheDatabase and this handle.
	 */
	SQLiteDatabase _database;
	ADDInnerStore _addlayoutstore;
	ADDInnerStore _addimgstore;
	ADDInnerStore _addcredstore;
	ADDInnerStore _addadvtstore;
	ADDInnerStore _addversionstore;
	ADDInnerStore _filterresstore; // for local sql 
	private int eventId = -1;
	private final Context mContext;	
	/**
	 * Monitor shared by every transactional batch write here and by ADDInnerStore.exec, so only
	 * one such transaction runs on _database at a time.
	 */
	Object lock = new Object();
	
	/**
	 * layoutcount, imgcount and advtcount become the limits of the matching inner stores; the
	 * credential store gets 3, and the version and filter stores get -1. Any failure while
	 * preparing the file propagates to the caller.
	 */
	public ADDStore(int layoutcount, int imgcount, int advtcount, int eventId)
			throws Exception {
		super((Context) Application.getTheApp(), ADDConstants.Path.getDBPath(
				Integer.toString(eventId)).getPath(), null, DATABASE_VERSION);
		this._database = null;	
		this._addlayoutstore = null;
		this._addimgstore = null;
		this._addcredstore = null;
		this._addadvtstore = null;
		this._addversionstore = null;
		this._filterresstore = null;
		this.eventId = eventId;
		this.mContext = (Context)Application.getTheApp();

		// The file must be in place before getWritableDatabase; otherwise SQLiteOpenHelper would
		// create an empty database at this path, and onCreate adds no tables.
		try {
			createDataBase(eventId);

		} catch (IOException ioe) {
			throw ioe;
		}

		// Opening through the helper runs onUpgrade when the file's version is below
		// DATABASE_VERSION.
		_database = this.getWritableDatabase();
		// Each name is both the key accepted by Get and the table that the inner store reads and
		// writes.
		_addlayoutstore = new ADDInnerStore("layoutstore", layoutcount, this);
		_addimgstore = new ADDInnerStore("imagestore", imgcount, this);
		_addcredstore = new ADDInnerStore("credentialstore", 3, this);
		_addadvtstore = new ADDInnerStore("advtstore", advtcount, this);
		_addversionstore = new ADDInnerStore("versionstore", -1, this);
		_filterresstore = new ADDInnerStore("filterresstore", -1, this);
	}
	
	public static void loadLibs(Context context)
	{
		
	}
	
	public int GetEventId() {
		return eventId;
	}	
	
	public void closeDataBase() {
	}
	
	/**
	 * Copies the asset only when checkDataBase cannot open the existing file, so any openable file
	 * is kept as it is.
	 */
	public void createDataBase(int eventId)throws Exception {
		if(!checkDataBase(eventId)) {
			try {
				copyDataBase(eventId);

			} catch (IOException e) {				
				throw e;
			}
		}	
	}
	
	/**
	 * Only tests whether a file exists at the event's database path, without opening it; a failure
	 * while resolving the path is reported and yields false.
	 */
	public static boolean checkIfDataBaseFileExists(int eventId)
	{
		boolean exists = false;
		try {
			String myPath = ADDConstants.Path.getDBPath(Integer.toString(eventId)).getPath();
			File destFile = new File(myPath);  
			exists = destFile.exists();
		}
		catch( Exception ex) {
			RenvoliaException.InnerException(ex);
		}
		
		return exists;
		
	}
	
	/**
	 * Existence is judged by opening the file read-only and closing it again. When the SD card is
	 * not mounted, the thrown SQLiteException is caught here as well, so the method returns false
	 * and copyDataBase then reports the missing card.
	 */
	private boolean checkDataBase(int eventId) throws RenvoliaException {
		SQLiteDatabase checkDB = null;

		try {
			if(!ADDUtil.SDCardMounted1())
				throw new SQLiteException("Could not open Database. Please check if SDCard is present. Exiting application...");
			
			String myPath = ADDConstants.Path.getDBPath(Integer.toString(eventId)).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS	| SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			Trace.WriteInfo("checkDataBase", e.getMessage());
		}
		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}
	
	/**
	 * A security failure on delete is reported and not rethrown, so the caller's original
	 * exception still propagates.
	 */
	private void deleteFile(File destFile) {
		try {
	        destFile.delete();
	    } catch (SecurityException se) {
	        se.printStackTrace();
	        RenvoliaException.InnerException(se);
	    }
	}
	
	/**
	 * Picks an asset: "<eventId>.jet" for ids listed in DATABASE_WITHDATA_EVENTS,
	 * DATABASE_ZIP_NAME for the master event, otherwise the event template. For example, event 7,
	 * if neither listed nor the master, gets RenvoliaStore_Event.jet unzipped to the database path
	 * for "7".
	 */
	private void copyDataBase(int eventId) throws Exception{
		InputStream dbIs = null;
		ZipInputStream zipIs = null;
		File destFile = null;
		try {			
			if(!ADDUtil.SDCardMounted1())
				throw new Exception("Could not open Database. Please check if SDCard is present. Exiting application...");
			String databaseName = null;
			String strEventId = null;
			if(DATABASE_WITHDATA_EVENTS != null && DATABASE_WITHDATA_EVENTS.length > 0) {
				strEventId = Integer.toString(eventId);
				for(int i= 0; i<DATABASE_WITHDATA_EVENTS.length; i++) {
					if(strEventId.equals(DATABASE_WITHDATA_EVENTS[i])) {
						databaseName = strEventId +".jet";
						break;
					}
				}			
			}
			if(databaseName != null && databaseName.length() > 0)
				dbIs = mContext.getAssets().open(databaseName);
			else if(eventId == Application.getMasterEventId())
				dbIs = mContext.getAssets().open(DATABASE_ZIP_NAME);
			else {				
				dbIs = mContext.getAssets().open(TEMPLATE_DATABASE_ZIP_NAME);
			}
			zipIs = new ZipInputStream(new BufferedInputStream(dbIs));
			ZipEntry ze = null;
			// Every entry of the archive is written to the same per-event path, in 1 KB chunks.
			while ((ze = zipIs.getNextEntry()) != null) {
				destFile = ADDConstants.Path.getDBPath(Integer.toString(eventId));
				OutputStream dbOs = new FileOutputStream(
						destFile);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = zipIs.read(buffer)) != -1) {
					dbOs.write(buffer, 0, count);
				}
				dbOs.flush();
				dbOs.close();
			}			
		} catch (Exception e) {
			// A message mentioning "space" is treated as a full disk: the user is told, the
			// partial file is removed and the exception is rethrown.
			if(e.getMessage().indexOf("space") != -1) {
				ADDConfirmation.showStatus1("Could not copy database to SDCard.Insufficient Disk space.");
				deleteFile(destFile);
				throw e;
			}					
			// Other failures are traced, any partial file is deleted, and the exception is
			// rethrown so the constructor fails.
			Trace.WriteInfo("ADDStore.copyDataBase", e.getMessage());
			if(destFile != null)
				deleteFile(destFile);
			throw e;
		}
		finally {			
			// The input streams are closed on both paths; each entry's output stream was already
			// closed inside the loop.
			if(zipIs != null)
				zipIs.close();
			if(dbIs != null)
				dbIs.close();
		}
	}

	
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}
	
	/**
	 * Versions are shifted down by one to name the script, so an upgrade from 1 to 2 reads the
	 * asset RenvoliaStore_Update_0_1.sql. A missing or unreadable script makes the method return
	 * without changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		int ov = oldVersion - 1;
		int nv = newVersion - 1;
		
		String updateSqlName = String.format("RenvoliaStore_Update_%d_%d.sql", ov, nv);

		InputStreamReader isReader = null;
		try {
			isReader = new InputStreamReader(mContext.getAssets().open(updateSqlName), "UTF-8");					
		} catch (UnsupportedEncodingException e) {
			Log.e("ADDStore", "Failed to read DBUpdateSql", e);
			return;
		} catch (IOException e) {
			Log.e("ADDStore", "Failed to read DBUpdateSql", e);
			return;
		}

		BufferedReader breader = new BufferedReader(isReader);
		String updateSqlContent = null;
		try {
			StringBuilder sb = new StringBuilder();
			char[] buff = new char[1024];
			int len;

			// Reads the whole script into memory in chunks of 1024 characters.
			while((len = breader.read(buff)) > 0) {
				sb.append(buff, 0, len);
			}
			updateSqlContent = sb.toString();
		} catch (IOException e) {
			Log.e("ADDStore", "Failed to read DBUpdateSql", e);
			return;
		}

		// An empty script applies nothing and leaves the Config row unchanged.
		if (updateSqlContent == null || updateSqlContent.length() == 0) {
			return;
		}

		// Statements are separated by splitting on every semicolon; execMultipleSQL skips blank
		// pieces, such as the text after a trailing semicolon.
		String[] sqls = updateSqlContent.split(";");
		this.execMultipleSQL(db, sqls);

		// Records the shifted new version (1 for newVersion 2) as the Value of Config row Id 101;
		// replace overwrites a conflicting row instead of failing.
		ContentValues cv = new ContentValues();
		cv.put("Id", Integer.toString(101));
		cv.put("Value", Integer.toString(nv));
		db.replace("Config", null, cv);

		// cleanup
		try {
			if(isReader != null) {
				isReader.close();
			}
			if(breader != null) {
				breader.close();
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Runs each non-blank piece on its own; an SQLException from any piece propagates out of
	 * onUpgrade.
	 */
	private void execMultipleSQL(SQLiteDatabase db, String[] sql) {
		for (final String s: sql) {
			if (s.trim().length() > 0)
				db.execSQL(s);
		}
	}
	
	private void set(Object store, long instId, Object instData) {
		return;
	}

	private Object get(Object store, long instId) {
		return null;
	}
	
	/**
	 * Maps each of the six store names to its inner store by exact, case-sensitive comparison; any
	 * other key gives null.
	 */
	@Override
	public Object Get(String key) {

		return key.compareTo("layoutstore") == 0 ? _addlayoutstore
				: key.compareTo("imagestore") == 0 ? _addimgstore
						: key.compareTo("credentialstore") == 0 ? _addcredstore
								: key.compareTo("advtstore") == 0 ? _addadvtstore
										: key.compareTo("versionstore") == 0 ? _addversionstore
												: key.compareTo("filterresstore") == 0 ? _filterresstore
																		: null;
	}
	
	@Override
	public void Set(String key, Object data) {
		return;
	}
	
	@Override
	public void Update(String key, Object data) {
		return;
	}
	
	@Override
	public Object GetAll() {
		return null;
	}
	
	/**
	 * Empties the tables of five inner stores; the filter result store is left as it is.
	 */
	@Override
	public void Reset() {
		if (_addlayoutstore != null)
			_addlayoutstore.Reset();
		if (_addimgstore != null)
			_addimgstore.Reset();
		if (_addcredstore != null)
			_addcredstore.Reset();
		if (_addadvtstore != null)
			_addadvtstore.Reset();
		if(_addversionstore != null)
			_addversionstore.Reset();
		return;
	}
	
	@Override
	public void Drop(String key) {
		return;
	}
	
	/**
	 * Sums the row counts of the same five stores that Reset clears; a store whose count query
	 * fails adds 0.
	 */
	@Override
	public int GetStoreSize() {
		int t = 0;
	
		if (_addlayoutstore != null)
			t += _addlayoutstore.GetStoreSize();
		if (_addimgstore != null)
			t += _addimgstore.GetStoreSize();
		if (_addcredstore != null)
			t += _addcredstore.GetStoreSize();
		if (_addadvtstore != null)
			t += _addadvtstore.GetStoreSize();
		if(_addversionstore != null)
			t += _addversionstore.GetStoreSize();		

		return t;
	}

	@Override
	public boolean hasKey(String strKey) {
		return false;
	}

	/**
	 * Paging, parameter rewriting and reading are done by the filterresstore instance; see
	 * ADDInnerStore.getRowsForLocalSQL.
	 */
	@Override
	public DAOInstanceData getRowsForLocalSQL(String localsql, DAOFilterRunInfo runinfo, DAOADTGroup group) throws Exception
	{
		return this._filterresstore.getRowsForLocalSQL(localsql, runinfo, group);
	}
	
	/**
	 * Runs prepareStmt once per record of instData.RecordList, binding each record's DataList
	 * values in order to placeholders 1, 2, 3 and so on, with null values bound as NULL. All
	 * records share one transaction: any exception leaves it unmarked, so endTransaction rolls
	 * every row back, and the error is rethrown as a RuntimeException.
	 */
	@Override
	public void updateData(int objectId, DAOInstanceData instData,
			String prepareStmt) {
		
		SQLiteDatabase db =  getTheDatabase();
		synchronized (lock) {
			db.beginTransaction();
			SQLiteStatement statement = null;
			try {
				//compile
				statement = db.compileStatement(prepareStmt);
				// bindAndExecute
				boolean isNull = false;
				for (int iRecord = 0; iRecord < instData.RecordList.size(); iRecord++) {
					DAOInstanceData ins = (DAOInstanceData) instData.RecordList
							.get(iRecord);
					int iColCnt = ins.DataList.size();
					for (int iCol = 0; iCol < iColCnt; iCol++) {
						DAOPropertyData pr = (DAOPropertyData) ins.DataList
								.elementAt(iCol);
						String data = pr.Value;
						isNull = (data == null);
						// A bind that fails is skipped, and the record is still executed with that
						// placeholder left unbound.
						try {
							if (!isNull)
								statement.bindString(iCol + 1, data);
							else
								statement.bindNull(iCol + 1);
						} catch (SQLException e) {
						}
					} // end for
					statement.execute();
					// Clearing before the next record keeps a shorter record from reusing values
					// bound for the previous one.
					statement.clearBindings();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				db.endTransaction();
				if (statement != null)
					statement.close();
			}
		}
		
    }
	
	/**
	 * Every record goes through the prepared-statement path above, using insertStatement.
	 */
	@Override
	public void updateData(int objectId, DAOInstanceData instData, String checkForExistsSql, String insertStatement, String updateStatement) {
		updateData(objectId, instData, insertStatement);
    }

	/**
	 * Each record must carry the object id in DataList column 0 and the instance id in column 1,
	 * both as decimal integers; only the instance id is bound, as placeholder 1 of deleteStmt.
	 * Records whose object id differs from objectId are skipped. An unparsable value or any other
	 * exception is swallowed, and because the transaction is then not marked successful, every
	 * delete in the batch is rolled back.
	 */
	@Override
	public void deleteData(int objectId, DAOInstanceData instData,
			String deleteStmt) {

		SQLiteDatabase db =  getTheDatabase();
		synchronized (lock) {
			db.beginTransaction();
			SQLiteStatement statement = null;
			try {
				//compile
				statement = db.compileStatement(deleteStmt);
				for (Iterator iterator = instData.RecordList.iterator(); iterator.hasNext();) {
					DAOInstanceData dao = (DAOInstanceData) iterator.next();

					DAOPropertyData prObjectId = (DAOPropertyData) dao.DataList
							.elementAt(0);
					DAOPropertyData prInstId = (DAOPropertyData) dao.DataList
							.elementAt(1);
					
					int objId = Integer.parseInt(prObjectId.Value);
					int instId = Integer.parseInt(prInstId.Value);
					// skip rows belonging to other objects
					if(objId != objectId)
						continue;
					
					statement.bindLong(1, instId);

					statement.execute();
					statement.clearBindings();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
				if (statement != null)
					statement.close();
			}
		}

	}
	
	@Override
	public void execRawSql(String localsql, Vector params,
			DAOFilterRunInfo runinfo) {
		this._filterresstore.execRawSql(localsql, params, runinfo);
	}

	/**
	 * Reads every column of each row, named by column; see ADDInnerStore.getRowsForRawSQL.
	 */
	@Override
	public DAOInstanceData getRowsForRawSQL(String sql, String[] whereArgs) {
		return this._filterresstore.getRowsForRawSQL(sql, whereArgs);
	}
	
	/**
	 * Reads columns by position into the fields of group; see ADDInnerStore.getRowsForRawLocalSQL.
	 */
	@Override
	public DAOInstanceData getRowsForRawLocalSQL(String sql, String[] whereArgs, DAOADTGroup group) throws Exception {
		return this._filterresstore.getRowsForRawLocalSQL(sql, whereArgs, group);
	}

	@Override
	public void Set2(String key, Object data) {
		// Not yet defined
	}

	/**
	 * Downloads sourceUrl and writes its bytes to the file path given as destinationKey. Returns
	 * that path on success, and null after a malformed URL or an I/O failure. The content must
	 * come back as an InputStream, otherwise the cast throws.
	 */
	@Override
	public String storeImage(String sourceUrl, String destinationKey) {
		InputStream inputStream = null;
		FileOutputStream fOut = null;
        try {
            URL url = new URL(sourceUrl);
            inputStream = (InputStream) url.getContent();
            fOut = new FileOutputStream(destinationKey) ;
            byte[] bytes = new byte[1024];
            int length = 0;
            while ((length=inputStream.read(bytes)) > 0) {
            		fOut.write(bytes, 0, length);
            }            
            return destinationKey;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        		// Runs before either return, so both streams are closed and the file flushed on
        		// success and failure alike; errors while closing are ignored.
        		try {
        			if(inputStream != null)
        				inputStream.close();
	        		if(fOut != null) {
	        			fOut.flush();
					fOut.close();
	        		}
        		}
        		catch(IOException e) {
        			
        		}
        }
        destinationKey = null;
		return destinationKey;
	}
	
	/**
	 * Stores each schema record in MCSchema and runs its cScript against the database, all inside
	 * one transaction. Column positions default to 0 through 4 and are then looked up from the
	 * property Id values of the first record, so every record must share that column layout.
	 * mcSyncChanged must have at least one element; this method only ever sets it to true.
	 */
	@Override
	public void persistAndApplySchemaToStore(DAOInstanceData instData,
			boolean[] mcSyncChanged) {
		
		if(instData == null || instData.RecordList == null || instData.RecordList.size() == 0)
			return;
		final String sqlInsertSchema = "INSERT OR REPLACE INTO MCSchema (cId, cVersion, cType, cScript, cObjectType) VALUES (?, ?, ?, ?, ?)";
		
		int idxId = 0;
		int idxVersion = 1;
		int idxType = 2;
		int idxScript = 3;
		int idxObjectTpe = 4;		
		
		// Only the first record's property ids decide the positions; a field with no matching Id
		// keeps its default index.
		DAOInstanceData insData = (DAOInstanceData) instData.RecordList.elementAt(0);
		for (int iCol = 0; iCol < insData.DataList.size(); iCol++) {
			DAOPropertyData data = (DAOPropertyData) insData.DataList
					.elementAt(iCol);
			switch (data.Id) {
			case 1200015901:
				idxId = iCol;
				break;
			case 1200015902:
				idxVersion = iCol;				
				break;
			case 1200015903:
				idxType = iCol;				
				break;
			case 1200015904:
				idxScript = iCol;
				break;
			case 1200015905:
				idxObjectTpe = iCol;			
				break;
			default:
				break;
			}
		}
		
		if(idxScript < 0)
			return;
		
		SQLiteDatabase db =  getTheDatabase();
		synchronized (lock) {
			db.beginTransaction();
			SQLiteStatement statement = null;
			try {
				//compile
				statement = db.compileStatement(sqlInsertSchema);
				for (int iRecord = 0; iRecord < instData.RecordList.size(); iRecord++) {
					DAOInstanceData ins = (DAOInstanceData) instData.RecordList
							.get(iRecord);
					String cId = "";
					String cVersion = "";
					String cType = "";
					String cScript = "";
					String cObjectType = "";
															
					// Values are picked by position; a null value becomes an empty string, and
					// columns outside the five indexes are ignored. cType must parse as an
					// integer: the empty default throws, and the outer catch then rolls back the
					// whole batch.
					int iColCnt = ins.DataList.size();
					for (int iCol = 0; iCol < iColCnt; iCol++) {
						DAOPropertyData pr = (DAOPropertyData) ins.DataList.elementAt(iCol);
						String data = pr.Value;
												
						if(data == null)
							data = "";
						if(iCol == idxId)
							cId = data;
						else if(iCol == idxVersion)
							cVersion = data;
						else if(iCol == idxType)
							cType = data;
						else if(iCol == idxScript)
							cScript = data;
						else if(iCol == idxObjectTpe)
							cObjectType = data;
					} // end for
					
					//if its mc sync schema, set the flag
					if(Integer.parseInt(cType) == 2)
						mcSyncChanged[0] = true;
					
					// A script that fails is logged, and its row is still written below.
					try {
						//apply schema
						db.execSQL(cScript);
					} catch (SQLiteException ex) {
						String strError = String.format("persistAndApplySchema:%s exec failed (%s)", cId, ex.getMessage());						
						Log.e("ADDStore", strError, ex);
					}
					
					// The row is written even when its script failed, and a failed write is only
					// logged, so later records still run.
					statement.bindString(1, cId);
					statement.bindString(2, cVersion);
					statement.bindString(3, cType);
					statement.bindString(4, cScript);
					statement.bindString(5, cObjectType);
					try {
						statement.execute();
					} catch(SQLException ex) {
						String strError = String.format("persistAndApplySchema:%s SQLite update failed", cId);
						Log.e("ADDStore", strError, ex);
					}					
					statement.clearBindings();
				}  //end for				
							
				// Reached only when no exception escaped the loop; otherwise endTransaction rolls
				// back both the stored rows and the applied scripts.
				db.setTransactionSuccessful();
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
				if (statement != null)
					statement.close();
			}
		}
		
	}	
	
	/**
	 * Inserts each feature string with AppFeatures.SQL_INSERT_FEATURE in one transaction; a
	 * failing feature is logged with the event id, and the rest still run. A null array does
	 * nothing.
	 */
	@Override
	public void updateAppFeaturesToStore(String[] features) {
		if(features == null)
			return;
		SQLiteDatabase db =  getTheDatabase();
		synchronized (lock) {
			db.beginTransaction();
			SQLiteStatement statement = null;			
			try {				
				//compile
				statement = db.compileStatement(AppFeatures.SQL_INSERT_FEATURE);
				
				for(final String feature: features) {
					statement.bindString(1, feature);
					try {
						statement.execute();
					} catch(SQLException ex) {
						String strError = String.format("updateAppFeaturesToStore:%s,%d SQLite update failed", feature, eventId);
						Log.e("ADDStore", strError, ex);
					}					
					statement.clearBindings();
				}
				
				db.setTransactionSuccessful();
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
				if (statement != null)
					statement.close();
			}
		}
	}

	/**
	 * Returns the handle opened in the constructor, which both the outer and the inner stores use.
	 */
	public SQLiteDatabase getTheDatabase() {		
		return _database;
	}
	
	/**
	 * Close failures are printed and not rethrown.
	 */
	@Override
	public void CloseDB()
	{
		try
		{
			if ( _database != null )
				_database.close();
		}
		catch( Exception ex )
		{			
			ex.printStackTrace();
		}
	}

	/**
	 * Key/value view of one table with autoid, id, data and access columns: reads refresh a row's
	 * access time, and writes insert or update by id. The filterresstore instance also runs
	 * arbitrary SQL, rewriting named parameters into positional arguments. Operations lock on the
	 * _innerstore name string.
	 */
	public class ADDInnerStore implements IDevStore {

		String _innerstore;
		int _limit;
		ADDStore _addstore;
		private final String _deleteSql= "delete from %s where autoid not in (select  autoid from %s order by access desc limit %d )";

		public ADDInnerStore(String storename, int limit, ADDStore addstore) {
			_limit = limit;
			_innerstore = storename;
			_addstore = addstore;
		}

		public int GetEventId() {
			return eventId;
		}
		
		/**
		 * Turns runinfo's condition values into positional arguments in list order, with a null
		 * value becoming "". A null runinfo gives null, while a runinfo without ConditionValues
		 * gives an empty vector.
		 */
		Vector<String> runInfoToVector(DAOFilterRunInfo runinfo) {
			// build where args
			Vector<String> args = new Vector<String>();

			if (runinfo == null) {
				args = null;
			} else {
				if (runinfo.ConditionValues != null) {
					for (int i = 0; i < runinfo.ConditionValues.size(); i++) {
						DAOFilterConditionValue value = (DAOFilterConditionValue) runinfo.ConditionValues
								.get(i);
						if (value.Value == null) {
							args.add("");
						} else {
							args.add(value.Value);
						}
					} // end for
				}// end if

			} // end else

			return args;
		}

		/**
		 * Rewritten SQL with only ? placeholders, plus the arguments for them in order of
		 * appearance.
		 */
		private class PrepCmd {
			public String sql;
			public String[] args;
		}

		PrepCmd constructArgs2(String sql, Vector<String> whereArgs,
				Vector<String> filterArgs) {
			try 
			{
				String localsql = sql;
				Hashtable<String,String> argMap = new Hashtable<String,String>();

				int off = localsql.indexOf("?");
				int widx = 0;
				Vector<String> paramNames = new Vector<String>();
				if (whereArgs != null && whereArgs.size() > 0) {
					while (off != -1) {
						Log.i("constructArgs2:whereArgs", sql);
						String parameter = String.format("@p%d", widx + 1);
						localsql = localsql.replaceAll(parameter, String.format(
								"@P%d", widx + 1));
						parameter = "@P" + (widx + 1);						
						paramNames.add(parameter);
						argMap.put(parameter, whereArgs.elementAt(widx));
						// Example: with whereArgs ["x","y"], "a=? and b=?" becomes "a=@P1 and
						// b=?", then "a=@P1 and b=@P2", mapping @P1 to x and @P2 to y; the next
						// search starts past the inserted name.
						localsql = localsql.replaceFirst("[?]", parameter);
						off = localsql.indexOf("?", parameter.length() + off);
						widx++;
					}
				}

				if (filterArgs != null && filterArgs.size() > 0) {
					for (int i = 0; i < filterArgs.size(); i++) {
						String parameter = String.format("@pm%d", i + 1);
						localsql = localsql.replaceAll(parameter, String
								.format("@Pm%d", i + 1));
						parameter = String.format("@Pm%d", i + 1);
						paramNames.add(parameter);
						argMap.put(parameter, filterArgs.elementAt(i));
					}
				}
				// user context
				String parameter = "@ctx";
				// @ctx and @dateId are always registered, but they only receive arguments when
				// they occur in the SQL, because positions are found below.
				argMap.put(parameter, Integer.toString(Application.getUserId(eventId)));
				paramNames.add(parameter);

				// pass date
				parameter = "@dateId";
				argMap.put(parameter, Application.getTheLM().getData(2300957));
				paramNames.add(parameter);
				
				Hashtable<Integer, String> parammap = new Hashtable<Integer, String>();
				Vector<Integer> vec = new Vector<Integer>();
				// Records the start of each occurrence of each name, mapped to its value. A
				// shorter name that also begins a longer one, such as @P1 inside @P10, lands on
				// the same position; the longer name is registered later, so its value overwrites
				// the shorter one's there.
				for (int i = 0; i < paramNames.size(); i++) {
					String param = paramNames.elementAt(i);
					int startpos = 0;
					while ((startpos = Utilities.IndexOf(localsql, param,
							startpos)) != -1) {
						if (!vec.contains(startpos))
							vec.add(startpos);
						parammap.put(startpos, argMap.get(param));
						startpos++;
					}
				}

				// fix /date to /Date
				localsql = localsql.replace("/date", "/Date");
				// The /date rewrite just above keeps the text length, so the recorded positions
				// still hold. Sorting them yields arguments in textual order: for "b=@Pm1 and
				// a=@P1" the array is [filter value, where value].
				Integer[] keys = new Integer[vec.size()];
				vec.toArray(keys);
				Arrays.sort(keys);
				Vector<String> temp = new Vector<String>();
				for (int i = 0; i < keys.length; i++) {
					temp.add(i, parammap.get(keys[i]));
				}
				final String[] filterargsarr = new String[temp.size()];
				temp.toArray(filterargsarr);
				temp = null;					
				
				PrepCmd cmd = new PrepCmd();
				// Names are replaced from the last registered to the first, so @P10 becomes ?
				// before @P1 is replaced; in the other order @P10 would turn into ?0.
				for (int i = paramNames.size()-1; i >=0; i--) {
					String param = paramNames.elementAt(i);
					localsql = localsql.replace(param, "?");
				}
				cmd.args = filterargsarr;
				cmd.sql = localsql;
				return cmd;
			} catch(Exception e)
			{
				// any failure yields no command
			}
			return null;
		}

		/**
		 * Prefixes "select " when the first word is not select, insert, update, delete or replace,
		 * compared case-insensitively. So "count(*) from t" becomes "select count(*) from t", and
		 * a single token such as "1" becomes "select 1". Leading and trailing blanks are trimmed.
		 */
		public String constructSQL(String sql) {
			String localsql = sql.trim();
			int firstspaceloc = localsql.indexOf(" ");
			if (firstspaceloc == -1)
				localsql = "select " + localsql;
			else {
				String cmd = localsql.substring(0, firstspaceloc);
				if (cmd.compareToIgnoreCase("select") != 0
						&& cmd.compareToIgnoreCase("insert") != 0
						&& cmd.compareToIgnoreCase("update") != 0
						&& cmd.compareToIgnoreCase("delete") != 0
						&& cmd.compareToIgnoreCase("replace") != 0)
					localsql = "select " + localsql;
			}
			return localsql;
		}

		public DAOInstanceData getRowsForLocalSQL(String sql, DAOFilterRunInfo runinfo, DAOADTGroup group) throws Exception {			
			//add page filters if any
			if(runinfo.PageInfo != null) {
				int size = runinfo.PageInfo.PageSize;
				int pageNumber = runinfo.PageInfo.PageNumber;
				int offset = (pageNumber-1)*size;				
				sql += String.format(" limit %d offset %d", (size+1), offset);
			}
			String localsql = constructSQL(sql);
			// build where args
			Vector<String> args = runInfoToVector(runinfo);
			PrepCmd cmd = constructArgs2(localsql, null,args);
			return getRowsForLocalSQLCMD(cmd, group);
		}
		
		public DAOInstanceData getRowsForRawLocalSQL(String sql, String[] args, DAOADTGroup group) throws Exception {
			Vector<String> whereArgs = null;
			Vector <String> filterArgs = null;
			
			sql = sql.replace("/date", "/Date");
			String cid = Integer.toString(Application.getUserId(eventId));
			sql = Utilities.replace(sql,"@ctx",cid);
			sql = Utilities.replace(sql,"@Ctx",cid);
			
			if (sql.toLowerCase().indexOf("@pm1") == -1 && sql.toLowerCase().indexOf("?") == -1 ) {
				whereArgs = null;
				filterArgs = null;
			} else {
				whereArgs = (args==null) ? null : new Vector<String>(Arrays.asList(args));
				filterArgs = (args==null) ? null : new Vector<String>(Arrays.asList(args));
			}
						
			PrepCmd cmd = constructArgs2(sql, whereArgs, filterArgs);
			
			return getRowsForLocalSQLCMD(cmd, group);
		}

		/**
		 * Reads each row into a record whose DataList holds one property per field of group.
		 * Columns are taken by position, so the query must return the fields in group.Fields
		 * order. NULL becomes "", and an unreadable column becomes null. A field of Type 10 whose
		 * ObjectType matches group.ObjectType gives the record's InstanceId, with "" giving 0.
		 * Errors are logged and rethrown, and the cursor is closed either way.
		 */
		public DAOInstanceData getRowsForLocalSQLCMD(PrepCmd cmd, DAOADTGroup group) throws Exception {
			SQLiteDatabase d = (SQLiteDatabase) this._addstore.getTheDatabase();
			StoreCursor c = null;
			DAOInstanceData instdata = new DAOInstanceData();

			try {
				// Serializes with the other operations of this inner store, which lock on the same
				// _innerstore string.
				synchronized (_innerstore) {
					c = (StoreCursor) d
							.rawQueryWithFactory(new StoreFactory(), cmd.sql,
									cmd.args, null);
					c.moveToFirst();
					instdata.RecordList = new Vector<>();
					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						DAOInstanceData inner = new DAOInstanceData();
						Vector DataList = new Vector();
						for (int j = 0; j < group.Fields.length; j++) {
							String data = null;
							try {
								if (c.isNull(j))
									data = "";
								else
									data = unescape(c.getString(j));
							} catch (Exception ex) {
								data = null;
							}
							DAOPropertyData prop = new DAOPropertyData(
									group.Fields[j].Id, group.Fields[j].Path,
									data);
							DataList.add(prop);
							if (group.Fields[j].Type == 10
									&& group.Fields[j].ObjectType == group.ObjectType) {
								if (prop.Value.equals("")) {
									inner.InstanceId = 0;
								} else {
									inner.InstanceId = Integer
											.parseInt(prop.Value);
								}
							}
						}
						inner.DataList = DataList;
						instdata.RecordList.add(inner);
					}
				}
			} catch (Exception e) {
				Log.e("DB EXCEPTION::ADDStore.getrowforlocalSQL", e.getMessage());
				throw e;
			} finally {
				if (c != null)
					c.close();
			}
			return instdata;
		}
		
		/**
		 * Cursor produced by StoreFactory, adding accessors by column name for the id, data and
		 * access columns.
		 */
		public class StoreCursor extends SQLiteCursor {
			private static final String SELECT = "SELECT autoid,id,data,access from ";
			private static final String WHERE = " where id=?";

			@SuppressWarnings("deprecation")
			public StoreCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
					String editTable, SQLiteQuery query) {
				super(db, driver, editTable, query);
			}

			public String getId() {
				return getString(getColumnIndexOrThrow("id"));
			}

			public String getData() {
				return getString(getColumnIndexOrThrow("data"));
			}

			public long getAccess() {
				return getLong(getColumnIndexOrThrow("access"));
			}
		}

		/**
		 * Passing this factory to rawQueryWithFactory is what makes the casts to StoreCursor at
		 * each query site valid.
		 */
		public class StoreFactory implements SQLiteDatabase.CursorFactory {
			@SuppressWarnings("deprecation")
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver masterQuery, String editTable,
					SQLiteQuery query) {
				return new StoreCursor(db, masterQuery, editTable, query);
			}
		}

		/**
		 * Returns the cursor open and positioned on the first row; the caller has to close it.
		 */
		public StoreCursor getAllRows() {
			java.lang.String SELECT = "SELECT autoid,id,data,access from ";
			String sql = SELECT + _innerstore;
			SQLiteDatabase d = (SQLiteDatabase) this._addstore
					.getTheDatabase();
			StoreCursor c = (StoreCursor) d.rawQueryWithFactory(
					new StoreFactory(), sql, null, null);
			c.moveToFirst();
			return c;
		}

		/**
		 * Looks up rows whose id equals key and, when any exist, stamps their access time. More
		 * than one row for a key is treated as an error and the method throws; Get and Exists turn
		 * that into null or false.
		 */
		public StoreCursor getRowsForKey(String key) throws Exception {
			java.lang.String SELECT = "SELECT autoid,id,data,access from ";
			java.lang.String WHERE = " where id=?";
			String sql = SELECT + _innerstore + WHERE;
			String[] keys = { key };
			SQLiteDatabase d = (SQLiteDatabase) this._addstore
					.getTheDatabase();
			StoreCursor c = (StoreCursor) d.rawQueryWithFactory(
					new StoreFactory(), sql, keys, null);
			c.moveToFirst();

			// if its there, update the access time
			int count = c.getCount();
			if (count > 0) {
				UpdateAccess(key);
			}

			if (c.getCount() > 1) {
				Dump();
				String text = String.format(
						"Multiple rows for %s in %s", key, _innerstore);

				throw new Exception(text);
			}
			return c;
		}
		
		/**
		 * Returns the data column for key, or null when the key is absent or the lookup fails; the
		 * lookup also refreshes the access time.
		 */
		public Object Get(String key) {

			StoreCursor c = null;
			try {
				synchronized (_innerstore) {
					c = getRowsForKey(key);
					if (c.getCount() == 0)
						return null;

					return c.getData();
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (c != null)
					c.close();
			}
		}

		/**
		 * Sets access to the current time in milliseconds on every row with this id; failures are
		 * ignored.
		 */
		private void UpdateAccess(String key) {
			android.content.ContentValues cv = new android.content.ContentValues();
			cv.put("access", System.currentTimeMillis());
			try {
				synchronized (_innerstore) {
					String whereClause = "id=?";
					String[] keys = { key };
					_addstore.getTheDatabase().update(_innerstore, cv,
							whereClause, keys);
				}
			} catch (Exception ex) {
			}
		}

		private void Rationalize() {
		}

		/**
		 * A successful lookup refreshes the access time, so this check counts as an access.
		 */
		public boolean Exists(String key) {
			StoreCursor c = null;
			try {
				c = getRowsForKey(key);
				if (c.getCount() > 0) {
					return true;
				} else {
					return false;
				}

			} catch (Exception ex) {
				return false;
			} finally {
				if (c != null)
					c.close();
			}
		}

		/**
		 * Adds a row with the key, the data (which must be a String) and the current time as
		 * access; an SQLException is swallowed. Its only caller, Update, already holds the
		 * _innerstore lock.
		 */
		private void Insert(String key, Object data) {
			android.content.ContentValues cv = new android.content.ContentValues();
			cv.put("id", key);
			cv.put("data", (String) data);
			cv.put("access", System.currentTimeMillis());

			try {
				_addstore.getTheDatabase().insert(_innerstore, null, cv);
			} catch (SQLException s1) {
			}
		}

		/**
		 * Inserts when the key is absent, otherwise rewrites id and data of the existing rows. The
		 * Exists check refreshes the access time of an existing row, while the update itself
		 * leaves access alone. data must be a String, and failures while writing are ignored.
		 */
		public void Update(String key, Object data) {
			android.content.ContentValues cv = new android.content.ContentValues();
			cv.put("id", key);
			cv.put("data", (String) data);

			try {
				synchronized (_innerstore) {
					if (!this.Exists(key))
						// if not there, insert
						Insert(key, data);
					else {
						// if present, update value corresponding to key
						String whereClause = "id=?";
						String[] keys = { key };
						_addstore.getTheDatabase().update(_innerstore, cv,
								whereClause, keys);
						Rationalize();
					}
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Same as Update; Update re-enters the lock on _innerstore on the same thread.
		 */
		public void Set(String key, Object data) {
			try {
				synchronized (_innerstore) {
					this.Update(key, data);
				}
			} catch (Exception ex) {
			}

		}

		/**
		 * Builds a Hashtable from id to data over all rows; a later row with the same id replaces
		 * an earlier one, and on failure the rows read so far are returned.
		 */
		public Object GetAll() {
			Hashtable h = new Hashtable();
			StoreCursor c = null;
			try {
				c = getAllRows();
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					String key = c.getId();
					String data = c.getData();
					h.put(key, data);
				}
			} catch (Exception ex) {

			} finally {
				if (c != null)
					c.close();
			}
			return h;
		}

		/**
		 * Deletes every row of this table; errors are ignored.
		 */
		public void Reset() {
			try {
				synchronized (_innerstore) {
					String sql = String.format("DELETE from %s",
							_innerstore);
					_addstore.getTheDatabase().execSQL(sql);
					Rationalize();
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Deletes the rows whose id equals path; errors are ignored.
		 */
		public void Drop(String path) {
			try {
				synchronized (_innerstore) {
					String whereClause = "id=?";
					String[] keys = { path };
					_addstore.getTheDatabase().delete(_innerstore,
							whereClause, keys);
					Rationalize();
				}
			} catch (Exception ex) {
			}
		}

		public void Dump() {
		}

		/**
		 * Counts all rows, and returns 0 if the query fails.
		 */
		public int GetStoreSize() {
			StoreCursor c = null;
			int size = 0;

			try {
				c = this.getAllRows();
				size = c.getCount();
			} catch (Exception ex) {
			} finally {
				if (c != null)
					c.close();
			}

			return size;
		}

		@Override
		public boolean hasKey(String strKey) {
			return Exists(strKey);
		}

		@Override
		public void updateData(int id, DAOInstanceData instData, String sqlUpdate) {
			//Not Used
		}

		@Override
		public void deleteData(int id, DAOInstanceData instData, String sqlDelete) {
			//Not Used
		}

		@Override
		public  void execRawSql(String localsql, Vector whereParams, DAOFilterRunInfo runinfo) {
			PrepCmd cmd = constructArgs2(localsql, whereParams, runInfoToVector(runinfo));
			SQLiteDatabase db = (SQLiteDatabase) this._addstore.getTheDatabase();
			try {
				synchronized (_innerstore) {
					exec(cmd);
				}
			} catch(Exception e) {
				Trace.WriteInfo("ADDStore.execRawSql", e.getMessage());
			}
		}
		/**
		 * Executes the rewritten statement once, with its arguments bound in order and null bound
		 * as NULL, inside its own transaction under the outer store's lock. An exception is
		 * printed and the transaction is rolled back.
		 */
		public void exec(PrepCmd preCmd) {
			SQLiteDatabase db =  _addstore.getTheDatabase();
			synchronized (lock) {
				db.beginTransaction();
				SQLiteStatement statement = null;
				try {
					//compile
					statement = db.compileStatement(preCmd.sql);
					// bindAndExecute
					boolean isNull = false;
					for (int iRecord = 0; iRecord < preCmd.args.length; iRecord++) {
						String var = (String) preCmd.args[iRecord];
						isNull = false;
						if (var == null) {
							isNull = true;
						} 
						try {
							if (!isNull)
								statement.bindString(iRecord + 1, var);
							else
								statement.bindNull(iRecord + 1);
						} catch (SQLException e) {
						}
					} // end for					
					statement.execute();
					statement.clearBindings();
					
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
					if (statement != null)
						statement.close();
				}
			}
	    }

		/**
		 * Same parameter handling as getRowsForRawLocalSQL, but every column of the result is
		 * read, each property carrying Id -1 and the column name as Path. Values are not
		 * defaulted, so NULL comes back as null. Failures are traced, and whatever rows were read
		 * are returned.
		 */
		@Override
		public DAOInstanceData getRowsForRawSQL(String sql, String[] filterargs) {
			DAOInstanceData instdata = new DAOInstanceData();
			sql = sql.replace("/date", "/Date");
			String cid = Integer.toString(Application.getUserId(eventId));
			sql = Utilities.replace(sql,"@ctx",cid);
			sql = Utilities.replace(sql,"@Ctx",cid);
			
			SQLiteDatabase db = (SQLiteDatabase)this._addstore.getTheDatabase();
			StoreCursor sc = null;
			
			Vector<String> whereParams = null;
			Vector<String> filterParams = null;
			if (sql.toLowerCase().indexOf("@pm1") == -1 && sql.toLowerCase().indexOf("?") == -1 ) {
				whereParams = null;
				filterParams = null;
			} else {
				whereParams = (filterargs==null) ? null : new Vector<String>(Arrays.asList(filterargs));
				filterParams = (filterargs==null) ? null : new Vector<String>(Arrays.asList(filterargs));
			}
			PrepCmd cmd = constructArgs2(sql, whereParams, filterParams);
			
			try {
				sc = (StoreCursor) db.rawQueryWithFactory(new StoreFactory(), cmd.sql, cmd.args, null);
				sc.moveToFirst();
				instdata.RecordList = new Vector<>();
				for (int i = 0; i < sc.getCount(); i++) {
					sc.moveToPosition(i);
					DAOInstanceData inner = new DAOInstanceData();
					Vector DataList = new Vector();
					int colcount = sc.getColumnCount();
					for (int j = 0; j < colcount; j++) {
						String data = null;
						try {
							data = unescape(sc.getString(j));
						} catch (Exception ex) {
							data = null;
						}
						DAOPropertyData prop = new DAOPropertyData(-1, sc.getColumnName(j), data);
						DataList.add(prop);
					}
					inner.DataList = DataList;
					instdata.RecordList.add(inner);
				}
			} catch(Exception e) {
				Trace.WriteInfo("ADDStore.getRowsForRawSQL", e.getMessage());
			} finally {
				if (sc != null)
					sc.close();
			}
			return instdata;
		}
		/**
		 * Turns each pair of backslashes into a single backslash; null passes through.
		 */
		private String unescape(String value) {			
			if(value != null)
				value = Utilities.replace(value, "\\\\", "\\").toString();			
			return value;
		}

		@Override
		public void updateData(int objectId, DAOInstanceData instData, String checkForExistsSql, String insertStmt, String updateStmt) {
			// Not Used
			
		}
		
		@Override
		public void Set2(String key, Object data) {
			//Does not apply
		}
		
		/**
		 * Delegates to the outer store's download, writing to the same destination path.
		 */
		@Override
		public String storeImage(String sourceUrl, String destinationKey) {
			return _addstore.storeImage(sourceUrl, destinationKey);
		}
		
		@Override
		public void CloseDB()
		{
			//not needed here	
		}
		
		@Override
		public void persistAndApplySchemaToStore(DAOInstanceData instData, boolean[] mcSyncChanged) {
			//does not apply here
		}
		
		@Override
		public void updateAppFeaturesToStore(String[] feature) {
			//does not apply here
		}		
	}

}
