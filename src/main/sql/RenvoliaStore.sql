-- Seed database of the master event (2016, "MCAA 2016"). The build turns it into the SQLite file
-- zipped as assets/RenvoliaStore.jet, which ADDStore copies on first start.
-- It holds only what start-up reads before the first sync; everything else comes from the server
-- (MCSchema scripts, then GetModifiedObjectsAfterTS rows bound to MCSyncObject.cInsertSQL).

PRAGMA user_version = 0;

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- device configuration (ADDConfig); empty on a fresh install: no token, user, home layout or event
CREATE TABLE Config (Id INTEGER PRIMARY KEY, Value TEXT);

-- the six key/value stores of ADDStore
CREATE TABLE layoutstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE imagestore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE credentialstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE advtstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE versionstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE filterresstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);

-- object type 30; every id with its own case in Constants.GlobalConfig.Init needs a non-null value
CREATE TABLE GlobalConfig (cGlobalConfigId INTEGER PRIMARY KEY, cName TEXT, cValue TEXT NOT NULL);
INSERT INTO GlobalConfig (cGlobalConfigId, cName, cValue) VALUES
	(2026, 'AnonymousLogin', '1'),
	(2037, 'MCDateFormat', 'EEEE, dd MMMM yyyy'),
	(2038, 'MCTimeFormat', 'HH:mm'),
	(2039, 'CopyApptToCal', '1'),
	(2040, 'MCApptReminder', '0'),
	(2041, 'MCApptReminderInterval', '300'),
	(2042, 'MCAutoSync', '1'),
	(2043, 'MCAutoSyncInterval', '180'),
	(2044, 'MCAppointmentsActive', '1'),
	(2045, 'MCTnCMessage', 'Photos taken at MCAA 2016 may be published.'),
	(2046, 'MCDefaultPageSize', '25'),
	(2047, 'MCTnCTitle', 'Terms of Use'),
	(2048, 'MCTnCUrl', ''),
	(2049, 'MCiPhoneConfTZ', 'America/Chicago'),
	(2060, 'MCAllowOffline', '3'),
	(2061, 'MCSleepModulo', '25'),
	(2062, 'MCSleepInterval', '0'),
	(2063, 'MCOnlineFilters', ''),
	(2064, 'MCOnlineFiltersAndroid', ''),
	(2066, 'MCDeviceType', '1'),
	(2080, 'MCNotifications', ''),
	(2081, 'MCAppFooter', ''),
	(2093, 'MCFwdSyncInterval', '180'),
	(2102, 'MCAlternateLink', ''),
	(2104, 'MCUrlDelimiter', ''),
	(2106, 'MCApptDates', ''),
	(2111, 'MCSurveyStartOffset', '0'),
	(2112, 'MCSurveyEndOffset', '0'),
	(2121, 'MCTrackFilters', ''),
	(2138, 'SyncAsSynchronous', '0'),
	(2141, 'MCTrackLayouts', ''),
	(2145, 'MCLayoutsNeedLogin', ''),
	(2146, 'MCAutoSync_MCObject', '30,23002,21,23001,23003,12003301,10062,23009,10046,23016,12000153,12003605,20012,12003606'),
	(2149, 'MCFloorPlanUrl', ''),
	(2155, 'MCLoginHint', 'Sign in with the e-mail address and password of your MCAA 2016 registration.'),
	(2173, 'ColorCode', '1'),
	(2184, 'MCCleanUpScript', 'DELETE FROM MessageInbox@#DELETE FROM MessageSent@#DELETE FROM Appointment@#DELETE FROM CalendarEvent@#DELETE FROM Lead@#DELETE FROM QnResult@#DELETE FROM LiveQnResult@#DELETE FROM Favorite@#DELETE FROM ScheduleItem@#DELETE FROM versionstore WHERE id IN (''23007_0'', ''23006_0'', ''10058_0'', ''12000043_0'', ''12000073_0'', ''12003601_0'')'),
	(2190, 'MCAdTimerDelay', '0'),
	(2232, 'MCAdFreeLayouts', ''),
	(2236, 'hideAgendaSectionHeader', '1'),
	(2257, 'MCWatermark', ''),
	(2258, 'MCWatermarkOpacity', '');

-- object type 23002; the master event, live until 2100
CREATE TABLE Conference (Id INTEGER PRIMARY KEY, State INTEGER, Status INTEGER, IsMaster INTEGER, LiveStart TEXT,
	LiveEnd TEXT, IsSponsorOnTop INTEGER, NeedsLogin INTEGER, HasSponsor INTEGER, MobileAppName TEXT);
INSERT INTO Conference (Id, State, Status, IsMaster, LiveStart, LiveEnd, IsSponsorOnTop, NeedsLogin, HasSponsor, MobileAppName)
	VALUES (2016, 1, 3, 1, '/Date(1451606400000)/', '/Date(4102444800000)/', 0, 1, 0, 'MCAA 2016');

-- schema scripts received from the server (none yet: schema version 0)
CREATE TABLE MCSchema (cId INTEGER PRIMARY KEY, cVersion INTEGER, cType INTEGER, cScript TEXT, cObjectType INTEGER);

-- sync definitions; the server adds the rest with MCSchema scripts of cType 2.
-- cInsertSQL and cDeleteSQL match the column order of the server's objects/*.json
CREATE TABLE MCSyncObject (cObjectType INTEGER NOT NULL, cClientDB INTEGER NOT NULL, cSchemaSQL TEXT, cExistenceSQL TEXT,
	cInsertSQL TEXT, cUpdateSQL TEXT, cDeleteSQL TEXT, cForwardSyncSQL TEXT, cForwardSyncUpdateFilter INTEGER,
	cRunSchema INTEGER, cNeedsLogin INTEGER, PRIMARY KEY (cObjectType, cClientDB));
INSERT INTO MCSyncObject (cObjectType, cClientDB, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL,
	cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin) VALUES
	(30, 1, NULL, '', 'INSERT OR REPLACE INTO GlobalConfig (cGlobalConfigId, cName, cValue) VALUES (?, ?, ?)', NULL,
		'DELETE FROM GlobalConfig WHERE cGlobalConfigId = ?', NULL, NULL, 0, 0),
	(23002, 1, NULL, '', 'INSERT OR REPLACE INTO Conference (Id, State, Status, IsMaster, LiveStart, LiveEnd, IsSponsorOnTop, NeedsLogin, HasSponsor, MobileAppName) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', NULL,
		'DELETE FROM Conference WHERE Id = ?', NULL, NULL, 0, 0),
	(21, 1, NULL, '', 'INSERT OR REPLACE INTO FilterStore (cid, cLocalSQL, cgroup) VALUES (?, ?, ?)', NULL,
		'DELETE FROM FilterStore WHERE cid = ?', NULL, NULL, 0, 0);
CREATE TABLE MCSyncObjectExt (cObjectType INTEGER PRIMARY KEY, cSyncInterval INTEGER);

-- object type 21; the local filters the code runs before any sync: 12002326 (event needs login, read for
-- every layout shown) and 12002396 (event attributes at sign-in; T&C title and message from GlobalConfig 2047/2045)
CREATE TABLE FilterStore (cid INTEGER PRIMARY KEY, cLocalSQL TEXT, cgroup TEXT NOT NULL);
INSERT INTO FilterStore (cid, cLocalSQL, cgroup) VALUES
	(12002326, 'SELECT NeedsLogin FROM Conference WHERE Id = @pm1',
		'{"I":12002326,"KP":0,"N":"EventNeedsLogin","O":23002,"PT":"","R":0,"T":0,"C":[],"LS":[],"F":[{"I":2300150,"N":"NeedsLogin","T":1,"D":1,"P":"","PN":null,"OR":1,"V":1,"E":0,"M":false,"DP":false,"DV":null,"DE":null,"GP":0,"II":0,"NP":0,"NPP":null,"O":23002,"PA":null,"R":0,"S":0,"SL":0,"ST":0,"SS":0,"VG":0,"VL":0,"VF":0,"C":[]}]}'),
	(12002396, 'SELECT c.MobileAppName, c.NeedsLogin, c.HasSponsor, IFNULL((SELECT g.cValue FROM GlobalConfig g WHERE g.cGlobalConfigId = 2045), ''''), IFNULL((SELECT g.cValue FROM GlobalConfig g WHERE g.cGlobalConfigId = 2047), ''''), CASE WHEN c.State = 1 THEN 1 ELSE 0 END FROM Conference c WHERE c.Id = @pm1',
		'{"I":12002396,"KP":0,"N":"EventAttributes","O":23002,"PT":"","R":0,"T":0,"C":[],"LS":[],"F":[{"I":2300102,"N":"AppName","T":4,"D":4,"P":"","PN":null,"OR":1,"V":1,"E":0,"M":false,"DP":true,"DV":null,"DE":null,"GP":0,"II":0,"NP":0,"NPP":null,"O":23002,"PA":null,"R":0,"S":0,"SL":0,"ST":0,"SS":0,"VG":0,"VL":0,"VF":0,"C":[]},{"I":2300150,"N":"NeedsLogin","T":1,"D":1,"P":"","PN":null,"OR":2,"V":1,"E":0,"M":false,"DP":false,"DV":null,"DE":null,"GP":0,"II":0,"NP":0,"NPP":null,"O":23002,"PA":null,"R":0,"S":0,"SL":0,"ST":0,"SS":0,"VG":0,"VL":0,"VF":0,"C":[]},{"I":2300151,"N":"HasSponsor","T":1,"D":1,"P":"","PN":null,"OR":3,"V":1,"E":0,"M":false,"DP":false,"DV":null,"DE":null,"GP":0,"II":0,"NP":0,"NPP":null,"O":23002,"PA":null,"R":0,"S":0,"SL":0,"ST":0,"SS":0,"VG":0,"VL":0,"VF":0,"C":[]},{"I":2300152,"N":"TnCMessage","T":11,"D":4,"P":"","PN":null,"OR":4,"V":1,"E":0,"M":false,"DP":false,"DV":null,"DE":null,"GP":0,"II":0,"NP":0,"NPP":null,"O":23002,"PA":null,"R":0,"S":0,"SL":0,"ST":0,"SS":0,"VG":0,"VL":0,"VF":0,"C":[]},{"I":2300153,"N":"TnCTitle","T":4,"D":4,"P":"","PN":null,"OR":5,"V":1,"E":0,"M":false,"DP":false,"DV":null,"DE":null,"GP":0,"II":0,"NP":0,"NPP":null,"O":23002,"PA":null,"R":0,"S":0,"SL":0,"ST":0,"SS":0,"VG":0,"VL":0,"VF":0,"C":[]},{"I":2300154,"N":"Active","T":1,"D":1,"P":"","PN":null,"OR":6,"V":1,"E":0,"M":false,"DP":false,"DV":null,"DE":null,"GP":0,"II":0,"NP":0,"NPP":null,"O":23002,"PA":null,"R":0,"S":0,"SL":0,"ST":0,"SS":0,"VG":0,"VL":0,"VF":0,"C":[]}]}');

-- device-side tables start-up reads or writes (StoreGroup.init, DocumentManager, didCheckSchema);
-- the server's objects for Advertisement (20012), ConfProperty (12000132), ConfMenuItem (12000153),
-- ConfAction (12000214) and EventLabel (12000133) must use these columns, in this order
CREATE TABLE AppFeature (cName TEXT PRIMARY KEY);
CREATE TABLE DocumentManager (cUrl TEXT PRIMARY KEY NOT NULL, cLocalPath TEXT, cStatus INTEGER);
CREATE TABLE Download (cUri TEXT PRIMARY KEY, cLocalPath TEXT, cStatus INTEGER);
CREATE TABLE ItemCounter (Counter TEXT, Count INTEGER, AttendeeId INTEGER, UNIQUE (Counter, AttendeeId));
CREATE TABLE Advertisement (cId INTEGER PRIMARY KEY, cClass INTEGER, cName TEXT, cLinkURL TEXT, cAltText TEXT, cImageURL TEXT,
	cTargetLayout INTEGER, cTargetInstance INTEGER, cTargetKeyPropId INTEGER, cImageURL2 TEXT, cImageURL3 TEXT, cImageURL4 TEXT);
CREATE TABLE ConfProperty (Id INTEGER PRIMARY KEY, ConferenceID INTEGER, PropertyID INTEGER NOT NULL, Selected INTEGER,
	PropOrder INTEGER NOT NULL, Label TEXT, ListAlias TEXT, Visible INTEGER, cSection TEXT, cIcon TEXT);
CREATE TABLE ConfMenuItem (Id INTEGER PRIMARY KEY, ConferenceId INTEGER, MenuId INTEGER, MenuItemKey TEXT,
	ItemOrder INTEGER NOT NULL, Label TEXT, Icon TEXT, ItemData TEXT);
CREATE TABLE ConfAction (Id INTEGER PRIMARY KEY, Conference INTEGER, Action INTEGER, Layout INTEGER, Composite INTEGER,
	Label TEXT, Location INTEGER, Order1 INTEGER, cIcon TEXT);
CREATE TABLE EventLabel (Id INTEGER PRIMARY KEY, ConferenceId INTEGER, ObjectId INTEGER NOT NULL, InstanceId INTEGER NOT NULL,
	Name TEXT, Label TEXT);
-- the labels the code asks for by name (EventLabelMgr.GetCompositeString: ObjectId and InstanceId -1), e.g. the local actions'
-- messages ("<STRID_OBJ_EXHIBITOR_NAME> added to your <STRID_OBJ_TODO_NAME>") and the poll results' title
INSERT INTO EventLabel (Id, ConferenceId, ObjectId, InstanceId, Name, Label) VALUES
	(12003794, 2016, -1, -1, 'STRID_OBJ_EXHIBITOR_NAME', 'Exhibitor'),
	(12003795, 2016, -1, -1, 'STRID_OBJ_TODO_NAME', 'schedule'),
	(23009, 2016, -1, -1, 'STRID_OBJ_POLLS_NAME', 'Poll');

COMMIT;
