// Stands in for the app's web server: the *.asmx web methods the app sends (named in renvolia.mobile.framework.ServiceHelper), plus plain GETs for images, documents and pages.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server of the sample event, working from the files in its data folder (see data/README.md):
 * event.json, users.json, schema.json, filters.json, objects/*.json (records per object type, each with its
 * modification time "m"), layouts/*.json and files/ (served by GET). Requests are POST <url()>/<Service>.asmx/<Method>
 * with a JSON body; replies are the ASMX envelope {"d":{"__type":...,"Ret":..,"Msg":..,"Obj":..}}.
 */
public class StandInServer
{
	/**
	 * The __type of every reply envelope built by envelope().
	 */
	private static final String TYPE = "Renvolia.Web.Common.OpResponse";
	private static final String BAD_LOGIN = "Sorry, unrecognized username or password.";
	private static final String EXPIRED = "Session expired";
	/**
	 * An empty DAOIDM (property ids, property types, rows): the Obj of a refused RunFilter2.
	 */
	private static final String EMPTY_IDM = "{\"P\":[],\"PT\":[],\"R\":[]}";
	/**
	 * NO_AUTH, NO_OP and NO_VOTE are the Obj of a refused sign-in, operation or vote method: each
	 * has the shape of that method's normal reply with error -101, so the client finds the refusal
	 * where it reads a result.
	 */
	private static final String NO_AUTH = "{\"ErrorCode\":-101,\"ErrorMsg\":\"Session expired\",\"IsRegistered\":0,\"LoggedIn\":0,\"KeyFieldID\":0,\"NextLayoutId\":0,\"UserId\":0}";
	private static final String NO_OP = "{\"Error\":-101,\"ID\":0,\"Msg\":\"Session expired\",\"PropError\":[]}";
	private static final String NO_VOTE = "{\"ErrorCode\":-101,\"Id\":0,\"Message\":\"Session expired\"}";
	/**
	 * The property id whose DataList Value Login reads as the device id, and that LoginAnonymous
	 * puts in the Data it replays.
	 */
	private static final int PROP_IMEI = 2300306;

	private interface Method
	{
		/**
		 * Gets the parsed request body and the session's user id (0 with no session); what it
		 * returns becomes the envelope's Obj, and a Refusal it throws becomes Ret and Msg.
		 */
		Object run(JSONObject body, int user) throws Exception;
	}

	// access: 0 signs in (token ignored), 1 token optional (an unknown one is refused), 2 signed-in user required
	private record Web(int access, String empty, Method method)
	{
	}

	/**
	 * Carries the code that stops a request: Call sends it as Ret, Handle (for GETs) as the HTTP
	 * status, for example 404.
	 */
	private static class Refusal extends Exception
	{
		final int ret;

		Refusal(int ret, String msg)
		{
			super(msg);
			this.ret = ret;
		}
	}

	private final File dir;
	private final JSONObject event;
	private final JSONArray users;
	/**
	 * Tables by lower-case name. Each holds "table", "columns" (SQL column definitions, column 0
	 * the key), "rows" as {m, v} with v the values in column order, "deleted" as {m, id}, and
	 * optional settings such as objectType, props, userColumn and needsLogin. Changes made by the
	 * web methods stay in memory; the data files are only read.
	 */
	private final Map<String, JSONObject> tables = new LinkedHashMap<>();
	/**
	 * Layouts by their LT.I id, each served whole by GetLayoutAndComposites2.
	 */
	private final Map<Integer, JSONObject> layouts = new LinkedHashMap<>();
	/**
	 * Property id to PropUsageType, from every composite's LS list: usage 1 marks the login field,
	 * 2 or 4 a password field, for the sign-in methods.
	 */
	private final Map<Integer, Integer> usages = new HashMap<>();
	private final Map<Integer, JSONObject> filters = new HashMap<>();
	private final List<JSONObject> schema = new ArrayList<>();
	private final Map<String, Web> web = new HashMap<>();
	/**
	 * Session token to user id; a token absent here makes Call refuse methods that need a session.
	 */
	private final Map<String, Integer> tokens = new HashMap<>();
	/**
	 * Push registrations by device id: {Id, deviceId, regId, user}.
	 */
	private final Map<String, JSONObject> devices = new HashMap<>();
	/**
	 * Vote counts keyed "question:option", read by votes() and PollResult.
	 */
	private final Map<String, Integer> tally = new HashMap<>();
	/**
	 * Pairs "question:user" that have voted live, so each user votes once per question.
	 */
	private final Set<String> liveVoters = new HashSet<>();
	/**
	 * Every POST in arrival order, refused and unknown ones included; AttendeeAction reads the
	 * last entry to learn which method it runs for.
	 */
	private final List<JSONObject> received = new ArrayList<>();
	/**
	 * The newest modification time loaded or handed out; stamp() moves it forward.
	 */
	private long clock;
	/**
	 * The next push registration Id, counting from 1.
	 */
	private int nextRegistration = 1;
	private HttpServer http;
	private ExecutorService pool;

	/** Loads the data in dataDir and starts listening on 127.0.0.1 and a free port. */
	public static StandInServer start(File dataDir)
	{
		StandInServer s;
		try
		{
			s = new StandInServer(dataDir);
			// Port 0 lets the system pick a free port; url() reads the one chosen.
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		catch (IOException | JSONException e)
		{
			throw new IllegalStateException("Cannot start the stand-in server on " + dataDir + ": " + e.getMessage(), e);
		}
		// Daemon threads keep a running server from holding the JVM open. Exchanges may run on
		// separate threads at once, so Call and PollResult are synchronized around the shared
		// data.
		s.pool = Executors.newCachedThreadPool(r ->
		{
			Thread t = new Thread(r, "StandInServer");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		// Every path reaches Handle, which tells web methods, the poll page and files apart.
		s.http.createContext("/", s::Handle);
		s.http.start();
		return s;
	}

	/** The base URL for ConstantString.STR_URL: web methods are POST <url>/<Service>.asmx/<Method>. */
	public String url()
	{
		// /BEE/web is the prefix Handle strips before it looks the method up.
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/BEE/web";
	}

	public void stop()
	{
		http.stop(0);
		// Stops at once: stop(0) waits for no exchange, and shutdownNow interrupts threads still
		// running.
		pool.shutdownNow();
	}

	/** A copy of one record: its columns by name plus "m", its modification time; null when absent. */
	public synchronized JSONObject record(String table, String id)
	{
		try
		{
			JSONObject t = table(table), row = find(t, id);
			if (row == null)
				return null;
			// An unknown table name throws IllegalArgumentException from table(); only JSON errors
			// become IllegalStateException below.
			JSONObject r = new JSONObject().put("m", row.getLong("m"));
			JSONArray v = row.getJSONArray("v");
			for (int i = 0; i < v.length(); i++)
				r.put(name(t, i), v.opt(i));
			return r;
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Sets one column of a record (creating the record when absent) and stamps a new modification time. */
	public synchronized void update(String table, String id, String column, Object value)
	{
		try
		{
			JSONObject t = table(table), row = find(t, id);
			if (row == null)
				row = add(t, newRow(t, Long.parseLong(id)));
			row.getJSONArray("v").put(col(t, column), value == null ? JSONObject.NULL : value);
			// A fresh stamp puts the change after any ts a client already holds, so the sync
			// methods report it.
			row.put("m", stamp());
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** What the server received for one web method (e.g. "HandlePNRegistration", "SaveTnCStatus"), or all when null: {"method","user","body"}. */
	public synchronized List<JSONObject> received(String method)
	{
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : received)
			if (method == null || method.equalsIgnoreCase(r.optString("method")))
				l.add(r);
		return l;
	}

	/** Forgets every session token, as a server restart or a session timeout does: the next call with one is refused with -101. */
	public synchronized void expireSessions()
	{
		tokens.clear();
	}

	/** The current password of a user (what a reset e-mail would carry), or null for an unknown login. */
	public synchronized String password(String login)
	{
		JSONObject u = user("login", login);
		return u == null ? null : u.optString("password");
	}

	/** Votes counted for one option of one question (SubmitFeedback, SubmitLiveFeedback). */
	public synchronized int votes(int question, int option)
	{
		return tally.getOrDefault(question + ":" + option, 0);
	}

	private StandInServer(File dir) throws IOException, JSONException
	{
		this.dir = dir;
		event = new JSONObject(read(new File(dir, "event.json")));
		users = new JSONArray(read(new File(dir, "users.json")));
		// Object files load in name order. A row without its own "m" takes the file's "m", or 1,
		// and the clock rises to the newest row so stamp() always goes past loaded times.
		for (File f : list("objects"))
		{
			JSONObject t = new JSONObject(read(f));
			JSONArray rows = t.getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++)
			{
				JSONObject row = rows.getJSONObject(i);
				if (!row.has("m"))
					row.put("m", t.optLong("m", 1));
				clock = Math.max(clock, row.getLong("m"));
			}
			if (!t.has("deleted"))
				t.put("deleted", new JSONArray());
			// Keys are lower case so table lookups ignore case; a later file naming the same table
			// replaces the earlier one.
			tables.put(t.getString("table").toLowerCase(), t);
		}
		for (File f : list("layouts"))
		{
			JSONObject l = new JSONObject(read(f)), lt = l.getJSONObject("LT");
			// A layout without LT.M gets its file's modification time as "/Date(ms)/";
			// GetModifiedObjects sends the layout again when the client's time differs from this
			// text.
			if (!lt.has("M"))
				lt.put("M", "/Date(" + f.lastModified() + ")/");
			layouts.put(lt.getInt("I"), l);
		}
		// Usages need the layouts loaded first, since metas() reads them.
		for (JSONObject m : metas())
		{
			JSONArray ls = m.optJSONArray("LS");
			for (int i = 0; ls != null && i < ls.length(); i++)
				usages.put(ls.getJSONObject(i).getInt("PropertyId"), ls.getJSONObject(i).getInt("PropUsageType"));
		}
		// filters.json and schema.json may be absent: optRead then gives an empty array.
		JSONArray fa = new JSONArray(optRead("filters.json"));
		for (int i = 0; i < fa.length(); i++)
			filters.put(fa.getJSONObject(i).getInt("id"), fa.getJSONObject(i));
		JSONArray sa = new JSONArray(optRead("schema.json"));
		for (int i = 0; i < sa.length(); i++)
		{
			JSONObject e = sa.getJSONObject(i), t = null;
			String script = e.optString("script", null);
			// An entry names a table to create, a table to sync, or carries its own script: a
			// "table" entry for Agenda with columns ["cId INTEGER", "cTitle TEXT"] gives CREATE
			// TABLE IF NOT EXISTS Agenda (cId INTEGER, cTitle TEXT). The type defaults to 2 for
			// sync entries and 1 otherwise.
			if (e.has("table"))
			{
				t = table(e.getString("table"));
				script = "CREATE TABLE IF NOT EXISTS " + t.getString("table") + " (" + join(t.getJSONArray("columns"), ", ") + ")";
			}
			else if (e.has("sync"))
			{
				t = table(e.getString("sync"));
				script = syncScript(t);
			}
			schema.add(new JSONObject().put("id", e.getInt("id")).put("v", e.getInt("v")).put("script", script)
					.put("type", e.optInt("type", e.has("sync") ? 2 : 1)).put("ot", t != null ? t.getInt("objectType") : e.optInt("ot")));
		}
		// Entries go out in version order, ties by id, so a client gets the scripts in the order
		// GetMCSchema lists them.
		schema.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("v")).thenComparingInt(s -> s.optInt("id")));
		// Registered after loading, once the methods have data to work on.
		Register();
	}

	private void Register()
	{
		// Each path with its access level (0 signs in, 1 session optional, 2 session needed) and
		// the JSON text that becomes the Obj when the call is refused or fails.
		Put("MetaManager.asmx/GetLayoutAndComposites2", 1, "[]", this::GetLayoutAndComposites2);
		Put("Reader.asmx/Login", 0, NO_AUTH, (b, u) -> Login(b.optJSONObject("instanceData")));
		Put("Reader.asmx/LoginAnonymous", 0, NO_AUTH, this::LoginAnonymous);
		Put("Reader.asmx/RunFilter2", 1, EMPTY_IDM, this::RunFilter2);
		Put("Reader.asmx/ChangePassword", 2, NO_AUTH, this::ChangePassword);
		Put("Reader.asmx/RegisterAndLogin", 0, NO_AUTH, this::RegisterAndLogin);
		Put("Reader.asmx/ResetPassword", 1, NO_OP, this::ResetPassword);
		Put("Service.asmx/CreateInstance", 2, NO_OP, (b, u) -> SaveInstance(b, u, true));
		Put("Service.asmx/UpdateInstance", 2, NO_OP, (b, u) -> SaveInstance(b, u, false));
		Put("Service.asmx/DeleteInstance", 2, "0", this::DeleteInstance);
		Put("CommunityUser.asmx/AddSessionsToSchedule", 2, NO_OP, this::AddSessionsToSchedule);
		Put("CommunityUser.asmx/GetModifiedObjects", 1, "[]", this::GetModifiedObjects);
		Put("CommunityUser.asmx/GetModifiedObjectsAfterTS", 1, "[]", this::GetModifiedObjectsAfterTS);
		Put("CommunityUser.asmx/GetModifiedObjectsInfo", 1, "[]", this::GetModifiedObjectsInfo);
		Put("CommunityUser.asmx/GetModifiedObjectsWithId", 1, "[]", this::GetModifiedObjectsWithId);
		Put("CommunityUser.asmx/SubmitFeedback", 2, NO_VOTE, this::SubmitFeedback);
		Put("CommunityUser.asmx/SubmitLiveFeedback", 2, NO_VOTE, this::SubmitLiveFeedback);
		Put("CommunityUser.asmx/RegisterMobileDevice", 1, "0", this::RegisterDevice);
		Put("CommunityUser.asmx/VerifyPurchaseAndroid", 2, "-1", this::VerifyPurchaseAndroid);
		Put("CommunityUser.asmx/GetMCSchema", 1, "{\"P\":[1200015901,1200015902,1200015903,1200015904,1200015905],\"PT\":[null,null,null,null,null],\"R\":[]}", this::GetMCSchema);
		Put("CommunityUser.asmx/HandlePNRegistration", 1, "0", this::HandlePNRegistration);
		Put("CommunityAdmin.asmx/ForwardSync", 2, "{\"InstanceId\":0,\"ObjectType\":0,\"RecordList\":[]}", this::ForwardSync);
		Put("CommunityUser.asmx/SaveTnCStatus", 2, "0", this::SaveTnCStatus);
		// Five actions share AttendeeAction, which tells them apart by the method name Call
		// recorded.
		for (String m : new String[] { "SendMessage", "SendContactCard", "RequestAppointment", "AcceptAppointment", "RejectAppointment" })
			Put("CommunityUser.asmx/" + m, 2, NO_OP, this::AttendeeAction);
	}

	private void Put(String path, int access, String empty, Method m)
	{
		// Lower-case keys: Call looks paths up in lower case, so method names match in any case.
		web.put(path.toLowerCase(), new Web(access, empty, m));
	}

	// ---------------------------------------------------------------- HTTP

	private void Handle(HttpExchange x) throws IOException
	{
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try
		{
			// normalize() drops "." and ".." segments; then the prefix "/BEE/web/" (9 characters)
			// or "/BEE/" (5) goes, in any case, while the rest keeps its case:
			// "/bee/web/Reader.asmx/Login" gives "Reader.asmx/Login" and "/BEE/logo.png" gives
			// "logo.png", a file under files/.
			String path = x.getRequestURI().normalize().getPath(), lower = path.toLowerCase();
			String rest = lower.startsWith("/bee/web/") ? path.substring(9) : lower.startsWith("/bee/") ? path.substring(5) : path.substring(1);
			// ISO-8859-1 maps each byte to one char, so any body decodes; ascii() makes the reply
			// pure ASCII before it is sent.
			if ("POST".equalsIgnoreCase(x.getRequestMethod()))
				out = ascii(Call(rest, new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1))).getBytes(StandardCharsets.US_ASCII);
			else if (rest.equalsIgnoreCase("PollResult.aspx"))
			{
				String q = x.getRequestURI().getQuery();
				// The id is the digits after pollid=; a query without it is passed on whole as the
				// id.
				out = PollResult(q == null ? "" : q.replaceAll(".*pollid=([0-9]+).*", "$1")).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			}
			else
			{
				File root = new File(dir, "files").getCanonicalFile(), f = new File(root, rest).getCanonicalFile();
				// Both paths are canonical, so a path that resolves outside files/, or names a
				// folder or nothing, gets 404.
				if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile())
					throw new Refusal(404, "Not found: " + path);
				out = Files.readAllBytes(f.toPath());
				type = contentType(f.getName());
			}
		}
		catch (Exception e)
		{
			// A Refusal's code becomes the HTTP status; any other failure is 500, with the message
			// as plain text ("null" when there is none).
			status = e instanceof Refusal ? ((Refusal) e).ret : 500;
			out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private synchronized String Call(String path, String text) throws JSONException
	{
		// An empty body counts as {}; text that is not JSON throws out of Call, and Handle answers
		// 500.
		JSONObject body = new JSONObject(text.trim().isEmpty() ? "{}" : text);
		JSONObject context = body.optJSONObject("context");
		String token = context == null ? null : text(context.opt("SessionGUID"));
		// No token means the anonymous user 0; a token not in tokens gives -1, which the access
		// check refuses.
		int user = token == null || token.isEmpty() ? 0 : tokens.getOrDefault(token, -1);
		// Recorded before the lookup, so unknown and refused calls appear in received() too, with
		// user 0 for an unknown token.
		received.add(new JSONObject().put("method", path.substring(path.lastIndexOf('/') + 1)).put("user", Math.max(user, 0)).put("body", body));
		Web w = web.get(path.toLowerCase());
		if (w == null)
			return envelope(-1, "Unknown web method " + path, new JSONObject());
		// Access 0 is never refused; access 1 refuses an unknown token; access 2 also refuses the
		// anonymous user. After expireSessions() a call with the old token gets Ret -101 and the
		// method's empty Obj.
		if (w.access() > 0 && (user < 0 || (user == 0 && w.access() == 2)))
			return envelope(-101, EXPIRED, parse(w.empty()));
		try
		{
			// -1 becomes 0 here, so a sign-in method called with a stale token runs as anonymous.
			return envelope(0, "", w.method().run(body, Math.max(user, 0)));
		}
		catch (Refusal r)
		{
			// A Refusal keeps its code; any other exception, such as a missing table or column,
			// gives Ret -1 with its text. Both carry the empty Obj, so the client still finds the
			// reply shape it expects.
			return envelope(r.ret, r.getMessage(), parse(w.empty()));
		}
		catch (Exception e)
		{
			return envelope(-1, String.valueOf(e), parse(w.empty()));
		}
	}

	private static String envelope(int ret, String msg, Object obj) throws JSONException
	{
		JSONObject d = new JSONObject().put("__type", TYPE).put("Ret", ret).put("Msg", msg).put("Obj", obj);
		return new JSONObject().put("d", d).toString();
	}

	// ---------------------------------------------------------------- metadata

	private Object GetLayoutAndComposites2(JSONObject b, int user) throws Exception
	{
		// Ids may be numbers or number text; the first unknown id fails the whole request with -1.
		JSONArray ids = b.optJSONArray("LayoutIds"), out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++)
		{
			JSONObject l = layouts.get((int) num(ids.opt(i)));
			if (l == null)
				throw new Refusal(-1, "Layout " + text(ids.opt(i)) + " not found");
			// A layout with LT.SL 2 or more needs a signed-in user; for the anonymous user the
			// whole request is refused as an expired session.
			if (l.getJSONObject("LT").optInt("SL") >= 2 && user == 0)
				throw new Refusal(-101, EXPIRED);
			// The stored object itself goes out, not a copy.
			out.put(l);
		}
		return out;
	}

	private List<JSONObject> metas()
	{
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject layout : layouts.values())
		{
			// Collects the "M" of every composite in every layout; entries lacking either are
			// skipped.
			JSONArray co = layout.optJSONArray("CO");
			for (int i = 0; co != null && i < co.length(); i++)
				if (co.optJSONObject(i) != null && co.optJSONObject(i).optJSONObject("M") != null)
					l.add(co.optJSONObject(i).optJSONObject("M"));
		}
		return l;
	}

	// ---------------------------------------------------------------- sessions

	private Object Login(JSONObject data) throws JSONException
	{
		String login = null, password = null, device = null;
		JSONArray list = data == null ? null : data.optJSONArray("DataList");
		// Each field's usage decides its role: 1 the login, 2 or 4 the password; the PROP_IMEI
		// field gives the device id whatever its usage.
		for (int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject p = list.getJSONObject(i);
			int usage = usages.getOrDefault(p.optInt("Id"), 0);
			if (usage == 1)
				login = text(p.opt("Value"));
			else if (usage == 2 || usage == 4)
				password = text(p.opt("Value"));
			if (p.optInt("Id") == PROP_IMEI)
				device = text(p.opt("Value"));
		}
		// A login name takes precedence over the device id, and only a login is checked against a
		// password, so a known device signs in with none. An unknown user or a wrong or missing
		// password gives -104 and no token.
		JSONObject u = login != null ? user("login", login) : device != null ? user("device", device) : null;
		if (u == null || (login != null && !u.getString("password").equals(password)))
			return auth(-104, BAD_LOGIN, null, null);
		return auth(0, null, u, null);
	}

	private Object LoginAnonymous(JSONObject b, int user) throws JSONException
	{
		String imei = text(b.opt("imei"));
		// The first call from a device creates its guest user, marked "guest" so auth() reports it
		// as neither registered nor logged in while still opening a session; later calls reuse it.
		JSONObject u = user("device", imei);
		if (u == null)
		{
			u = new JSONObject().put("id", nextUserId()).put("login", "guest-" + imei).put("password", UUID.randomUUID().toString())
					.put("name", "Guest").put("device", imei).put("guest", true);
			users.put(u);
		}
		JSONArray list = new JSONArray().put(new JSONObject().put("Id", PROP_IMEI).put("Path", "").put("Value", imei));
		// Data carries an instanceData for the login layout holding the device id field.
		return auth(0, null, u, instanceData((int) num(b.opt("loginLayoutId")), list).toString());
	}

	private Object RegisterAndLogin(JSONObject b, int user) throws JSONException
	{
		JSONObject d = b.optJSONObject("instData");
		JSONArray list = d == null ? new JSONArray() : d.optJSONArray("DataList"), replay = new JSONArray();
		String login = null, password = null;
		for (int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject p = list.getJSONObject(i);
			int usage = usages.getOrDefault(p.optInt("Id"), 0);
			if (usage == 1)
				login = text(p.opt("Value"));
			else if (usage == 2 || usage == 4)
				password = text(p.opt("Value"));
			// Only the login and password fields go back in Data.
			if (usage == 1 || usage == 2 || usage == 4)
				replay.put(new JSONObject().put("Id", p.optInt("Id")).put("Path", "").put("Value", p.opt("Value")));
		}
		// Checks run in order: a missing field gives -1001, then a login already taken, compared
		// without case, -1002.
		if (login == null || login.isEmpty() || password == null || password.isEmpty())
			return auth(-1001, "Please enter your e-mail address and a password.", null, null);
		if (user("login", login) != null)
			return auth(-1002, "Sorry, this e-mail address is already registered.", null, null);
		JSONObject u = new JSONObject().put("id", nextUserId()).put("login", login).put("password", password).put("name", login);
		users.put(u);
		// When the event names a userTable that exists, the new user also gets a row keyed by the
		// user id with the fields sent; nextUserId keeps that key free.
		JSONObject t = tables.get(event.optString("userTable").toLowerCase());
		if (t != null)
			fill(t, add(t, newRow(t, u.getInt("id"))).getJSONArray("v"), list);
		return auth(0, null, u, instanceData((int) num(b.opt("loginLayoutId")), replay).toString());
	}

	// the Reset Password form's action: a new password for the user with the e-mail sent, as the reset e-mail would carry it
	private Object ResetPassword(JSONObject b, int user) throws JSONException
	{
		JSONObject d = b.optJSONObject("instanceData"), u = null;
		JSONArray list = d == null ? null : d.optJSONArray("DataList");
		// The last field with usage 1 picks the user; guests have no registration to reset.
		for (int i = 0; list != null && i < list.length(); i++)
			if (usages.getOrDefault(list.getJSONObject(i).optInt("Id"), 0) == 1)
				u = user("login", text(list.getJSONObject(i).opt("Value")));
		if (u == null || u.optBoolean("guest"))
			return op(-1, 0, "Sorry, no registration was found for this e-mail address.");
		// The new password is the first 8 characters of a random UUID; password() lets a test read
		// it.
		u.put("password", UUID.randomUUID().toString().substring(0, 8));
		return op(0, u.getInt("id"), "A new password has been sent to " + u.getString("login") + ".");
	}

	private Object ChangePassword(JSONObject b, int user) throws JSONException
	{
		// Access 2 means a session exists, so the user id comes from a token issued for a user in
		// users.
		JSONObject u = user("id", String.valueOf(user)), d = b.optJSONObject("instanceData");
		JSONArray list = d == null ? null : d.optJSONArray("DataList");
		String old = null, neu = null, again = null;
		for (int i = 0; list != null && i < list.length(); i++)
		{
			JSONObject p = list.getJSONObject(i);
			int id = p.optInt("Id"), usage = usages.getOrDefault(id, 0);
			// Field id -1 carries the new password and -2 its repeat; a password-usage field
			// carries the old one.
			if (id == -1)
				neu = text(p.opt("Value"));
			else if (id == -2)
				again = text(p.opt("Value"));
			else if (usage == 2 || usage == 4)
				old = text(p.opt("Value"));
		}
		// Checks run in order: the old password, then an empty new one, then the repeat, which may
		// be absent.
		if (!u.getString("password").equals(old))
			return auth(-1, "The old password is not correct.", null, null);
		if (neu == null || neu.isEmpty())
			return auth(-1001, "Please enter a new password.", null, null);
		if (again != null && !again.equals(neu))
			return auth(-1008, "Passwords do not match", null, null);
		u.put("password", neu);
		// Success opens a new session; the token the call came with also stays valid.
		return auth(0, null, u, null);
	}

	// a DAOAuthResult; a successful one (u != null) opens a session with a new token
	private JSONObject auth(int code, String msg, JSONObject u, String data) throws JSONException
	{
		String token = null;
		if (u != null)
		{
			// "T" followed by the 32 hex digits of a random UUID.
			token = "T" + UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u.getInt("id"));
		}
		// Guests get a token but IsRegistered and LoggedIn 0.
		boolean member = u != null && !u.optBoolean("guest");
		// nul() keeps null values as JSON null, since org.json's put drops a key given null.
		// NextLayoutId is the user's "home", else the event's homeLayout.
		return new JSONObject().put("ErrorCode", code).put("ErrorMsg", nul(msg)).put("IsRegistered", member ? 1 : 0)
				.put("LoggedIn", member ? 1 : 0).put("KeyFieldID", u == null ? 0 : u.getInt("id"))
				.put("NextLayoutId", u == null ? 0 : u.optInt("home", event.getInt("homeLayout"))).put("Token", nul(token))
				.put("UserId", u == null ? 0 : u.getInt("id")).put("UserName", nul(u == null ? null : u.getString("login"))).put("Data", nul(data));
	}

	private static JSONObject instanceData(int id, JSONArray list) throws JSONException
	{
		return new JSONObject().put("InstanceId", id).put("ObjectType", 0).put("DataList", list).put("RelationInfo", 0).put("UseCtxTZ", false);
	}

	private JSONObject user(String key, String value)
	{
		// Compares the field's text without case, so the id 7 matches "7"; a null value finds
		// nobody.
		for (int i = 0; value != null && i < users.length(); i++)
			if (value.equalsIgnoreCase(text(users.optJSONObject(i).opt(key))))
				return users.optJSONObject(i);
		return null;
	}

	private int nextUserId() throws JSONException
	{
		long max = 0;
		for (int i = 0; i < users.length(); i++)
			max = Math.max(max, users.optJSONObject(i).optLong("id"));
		JSONObject t = tables.get(event.optString("userTable").toLowerCase());
		// One past both the highest user id and the highest key of the user table: users up to 12
		// and keys up to 40 give 41, so the new user's row cannot clash.
		return (int) Math.max(max + 1, t == null ? 0 : nextKey(t));
	}

	// ---------------------------------------------------------------- schema and sync

	private Object GetMCSchema(JSONObject b, int user) throws JSONException
	{
		// Five fixed columns, as in the refused reply; only entries with a version above the
		// client's sv go out, each row keyed by the entry's id: sv 3 sends versions 4 and up.
		JSONObject idm = idm(new JSONArray(Arrays.asList(1200015901, 1200015902, 1200015903, 1200015904, 1200015905)), nulls(5));
		long sv = num(b.opt("sv"));
		for (JSONObject s : schema)
			if (s.getInt("v") > sv)
				addRow(idm, s.getInt("id"), s.get("id"), s.get("v"), s.get("type"), s.get("script"), s.get("ot"));
		return idm;
	}

	private Object GetModifiedObjects(JSONObject b, int user) throws JSONException
	{
		JSONObject d = b.optJSONObject("instanceData");
		JSONArray records = d == null ? null : d.optJSONArray("RecordList"), out = new JSONArray();
		for (int i = 0; records != null && i < records.length(); i++)
		{
			Map<Integer, String> v = new HashMap<>();
			JSONArray list = records.getJSONObject(i).optJSONArray("DataList");
			for (int j = 0; list != null && j < list.length(); j++)
				v.put(list.getJSONObject(j).optInt("Id"), text(list.getJSONObject(j).opt("Value")));
			// A record counts only when property 1200007203 is "17"; then 1200007207 holds the
			// layout id and 1200007205 the client's time for it.
			JSONObject l = "17".equals(v.get(1200007203)) ? layouts.get((int) num(v.get(1200007207))) : null;
			// Only layouts whose LT.M differs from the client's text are sent, whole.
			if (l != null && !l.getJSONObject("LT").getString("M").equals(v.get(1200007205)))
				out.put(l);
		}
		return out;
	}

	private Object GetModifiedObjectsInfo(JSONObject b, int user) throws JSONException
	{
		JSONArray ot = b.optJSONArray("ot"), ts = b.optJSONArray("ts"), out = new JSONArray();
		for (int i = 0; ot != null && i < ot.length(); i++)
		{
			JSONObject t = byType((int) num(ot.opt(i)));
			// ot and ts are read in step; no ts means 0, so any visible row or deletion counts.
			// Unknown object types are skipped.
			long since = ts == null ? 0 : num(ts.opt(i));
			if (t != null && (!changed(t, since, user).isEmpty() || !deleted(t, since, user).isEmpty()))
				out.put(t.getInt("objectType"));
		}
		return out;
	}

	private Object GetModifiedObjectsAfterTS(JSONObject b, int user) throws JSONException
	{
		JSONObject t = byType((int) num(b.opt("ot")));
		// top starts at the client's ts and rises to the newest change sent, so the returned stamp
		// never goes back.
		long since = num(b.opt("ts")), top = since;
		if (t == null)
			return new JSONArray();
		List<JSONObject> rows = changed(t, since, user), gone = deleted(t, since, user);
		if (rows.isEmpty() && gone.isEmpty())
			return new JSONArray();
		JSONObject data = idm(props(t), blanks(t.getJSONArray("columns").length()));
		for (JSONObject row : rows)
		{
			top = Math.max(top, row.getLong("m"));
			// Each row is keyed by its key column and carries all columns in order, under the
			// table's property ids (zeros when none).
			addRow(data, num(row.getJSONArray("v").opt(0)), values(row));
		}
		// Deletions go in a second DAOIDM, each row with the object type and the deleted key.
		JSONObject del = idm(new JSONArray(Arrays.asList(1200007203, 1200007207)), nulls(2));
		for (JSONObject g : gone)
		{
			top = Math.max(top, g.getLong("m"));
			addRow(del, num(g.opt("id")), t.get("objectType"), g.get("id"));
		}
		// Reply: the stamp, the changed rows, the deletions. With ts 100, rows stamped 150 and 170
		// and a deletion at 160, the stamp is "170".
		return new JSONArray().put(stampRecord(top, t)).put(data).put(del);
	}

	private Object GetModifiedObjectsWithId(JSONObject b, int user) throws JSONException
	{
		JSONObject t = byType((int) num(b.opt("ot")));
		if (t == null)
			return new JSONArray();
		JSONObject row = find(t, text(b.opt("id")));
		JSONObject data = idm(props(t), blanks(t.getJSONArray("columns").length()));
		// A missing or hidden row leaves the data empty; the stamp is the row's m whenever the row
		// exists, else 0.
		if (row != null && visible(t, row, user))
			addRow(data, num(row.getJSONArray("v").opt(0)), values(row));
		return new JSONArray().put(stampRecord(row == null ? 0 : row.getLong("m"), t)).put(data);
	}

	private Object ForwardSync(JSONObject b, int user) throws JSONException
	{
		JSONObject d = b.optJSONObject("instanceData");
		JSONArray blocks = d == null ? null : d.optJSONArray("RecordList"), reply = new JSONArray();
		for (int i = 0; blocks != null && i < blocks.length(); i++)
		{
			// Blocks of an unknown object type are skipped and get no reply block.
			JSONObject block = blocks.getJSONObject(i), t = byType(block.optInt("ObjectType"));
			JSONArray rows = block.optJSONArray("RecordList"), out = new JSONArray(), spec = t == null ? null : t.optJSONArray("forwardSyncReply");
			for (int j = 0; t != null && rows != null && j < rows.length(); j++)
			{
				Map<String, Object> sent = new HashMap<>();
				JSONArray list = rows.getJSONObject(j).optJSONArray("DataList");
				for (int k = 0; list != null && k < list.length(); k++)
					sent.put(list.getJSONObject(k).optString("Path").toLowerCase(), list.getJSONObject(k).opt("Value"));
				// The key comes from the Path naming column 0; a missing, zero or unknown key
				// makes a new row with the next free key.
				long key = num(sent.get(name(t, 0).toLowerCase()));
				JSONObject row = key > 0 ? find(t, String.valueOf(key)) : null;
				if (row == null)
					row = add(t, newRow(t, nextKey(t)));
				JSONArray v = row.getJSONArray("v");
				// Every other sent Path must name a column, or col throws and the call answers Ret
				// -1; column 0 is never overwritten.
				for (Map.Entry<String, Object> e : sent.entrySet())
					if (col(t, e.getKey()) > 0)
						v.put(col(t, e.getKey()), e.getValue() == null ? JSONObject.NULL : e.getValue());
				// The owner column is set to the sender after the sent values, whatever they held.
				own(t, v, user);
				row.put("m", stamp());
				JSONArray back = new JSONArray();
				// The table's forwardSyncReply lists the paths to echo, "@id" standing for the
				// server key: with ["@id", "cLocalId"], a new row 42 sent with cLocalId 5 answers
				// Values "42" and "5"; absent values go as "".
				for (int k = 0; spec != null && k < spec.length(); k++)
				{
					Object value = "@id".equals(spec.getString(k)) ? v.opt(0) : sent.get(spec.getString(k).toLowerCase());
					back.put(new JSONObject().put("Id", -1).put("Path", spec.getString(k)).put("Value", text(value) == null ? "" : text(value)));
				}
				// Rows and blocks with nothing to echo are left out of the reply.
				if (back.length() > 0)
					out.put(new JSONObject().put("InstanceId", num(v.opt(0))).put("ObjectType", t.getInt("objectType")).put("DataList", back));
			}
			if (out.length() > 0)
				reply.put(new JSONObject().put("InstanceId", 0).put("ObjectType", t.getInt("objectType")).put("RecordList", out));
		}
		return new JSONObject().put("InstanceId", 0).put("ObjectType", 0).put("RecordList", reply);
	}

	private List<JSONObject> changed(JSONObject t, long since, int user) throws JSONException
	{
		List<JSONObject> l = new ArrayList<>();
		JSONArray rows = t.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getLong("m") > since && visible(t, rows.getJSONObject(i), user))
				l.add(rows.getJSONObject(i));
		return l;
	}

	private List<JSONObject> deleted(JSONObject t, long since, int user) throws JSONException
	{
		List<JSONObject> l = new ArrayList<>();
		JSONArray gone = t.getJSONArray("deleted");
		for (int i = 0; i < gone.length(); i++)
			if (gone.getJSONObject(i).getLong("m") > since && (user > 0 || t.optInt("needsLogin") == 0))
				l.add(gone.getJSONObject(i));
		return l;
	}

	// rows of objects that need login reach signed-in users only; rows of a table with a userColumn reach their owner only
	private boolean visible(JSONObject t, JSONObject row, int user) throws JSONException
	{
		if (t.optInt("needsLogin") == 1 && user == 0)
			return false;
		// Owner values compare as text with the user id.
		return !t.has("userColumn") || String.valueOf(user).equals(text(row.getJSONArray("v").opt(col(t, t.getString("userColumn")))));
	}

	private static JSONObject stampRecord(long ts, JSONObject t) throws JSONException
	{
		JSONObject r = idm(new JSONArray(Arrays.asList(1200007209, 1200007203)), nulls(2));
		// One row, id 0: the time as text and the object type.
		addRow(r, 0, String.valueOf(ts), t.get("objectType"));
		return r;
	}

	private static String syncScript(JSONObject t) throws JSONException
	{
		String fs = t.optString("forwardSyncSQL", null);
		// A row for MCSyncObject with the object's insert statement (one ? per column, so a table
		// needs at least one column), its delete by key, the optional forwardSyncSQL and filter,
		// and needsLogin. For Agenda with columns cId and cTitle the insert is INSERT OR REPLACE
		// INTO Agenda (cId, cTitle) VALUES (?, ?). quote() doubles single quotes because each
		// statement sits inside an SQL string.
		return "INSERT OR REPLACE INTO MCSyncObject (cObjectType, cClientDB, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL, "
				+ "cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin) VALUES (" + t.getInt("objectType") + ", 1, NULL, '', "
				+ quote("INSERT OR REPLACE INTO " + t.getString("table") + " (" + join(names(t), ", ") + ") VALUES ("
						+ "?, ".repeat(names(t).length() - 1) + "?)") + ", NULL, "
				+ quote("DELETE FROM " + t.getString("table") + " WHERE " + name(t, 0) + " = ?") + ", "
				+ (fs == null ? "NULL" : quote(fs)) + ", " + (t.has("forwardSyncUpdateFilter") ? t.getInt("forwardSyncUpdateFilter") : "NULL")
				+ ", 0, " + t.optInt("needsLogin") + ")";
	}

	// ---------------------------------------------------------------- records

	private Object RunFilter2(JSONObject b, int user) throws Exception
	{
		JSONObject ri = b.getJSONObject("runInfo"), f = filters.get(ri.optInt("FilterId"));
		// This filter id is answered by Subscription before any filters.json entry is looked up.
		if (ri.optInt("FilterId") == 12001332)
			return Subscription(ri);
		if (f == null)
			throw new Refusal(-1, "Unknown filter " + ri.optInt("FilterId"));
		// A filter names its table, "columns" as [name, property id, type?], "where" clauses, a
		// default "order" and an optional "key" column.
		JSONObject t = table(f.getString("table"));
		JSONArray cols = f.getJSONArray("columns"), where = f.optJSONArray("where"), cv = ri.optJSONArray("ConditionValues");
		Map<Integer, String> cond = new HashMap<>();
		for (int i = 0; cv != null && i < cv.length(); i++)
			cond.put(cv.getJSONObject(i).optInt("Ordinal"), text(cv.getJSONObject(i).opt("Value")));
		List<JSONObject> rows = new ArrayList<>();
		// Only rows the user may see are candidates, and every where clause must match.
		for (JSONObject row : changed(t, Long.MIN_VALUE, user))
		{
			boolean ok = true;
			for (int i = 0; where != null && ok && i < where.length(); i++)
				ok = match(t, row.getJSONArray("v"), where.getJSONArray(i), cond, user);
			if (ok)
				rows.add(row);
		}
		List<String> order = new ArrayList<>();
		JSONArray sort = ri.optJSONArray("SortColumns"), fo = f.optJSONArray("order");
		for (int i = 0; sort != null && i < sort.length(); i++)
			for (int k = 0; k < cols.length(); k++)
				if (cols.getJSONArray(k).getInt(1) == sort.getJSONObject(i).optInt("PropertyId") && sort.getJSONObject(i).optInt("Direction") != 2)
					order.add((sort.getJSONObject(i).optInt("Direction") == 1 ? "-" : "") + cols.getJSONArray(k).getString(0));
		for (int i = 0; order.isEmpty() && fo != null && i < fo.length(); i++)
			order.add(fo.getString(i));
		// Sorting by the last key first with the stable List.sort leaves the first key deciding:
		// order ["cDay", "-cTime"] sorts by time descending, then by day, so rows end by day with
		// ties by time descending.
		for (int i = order.size() - 1; i >= 0; i--)
		{
			boolean desc = order.get(i).startsWith("-");
			int c = col(t, order.get(i).replaceFirst("^-", ""));
			// Values compare as text through compare(): numbers by value, nulls first.
			Comparator<JSONObject> cmp = Comparator.comparing((JSONObject r) -> text(r.optJSONArray("v").opt(c)), StandInServer::compare);
			rows.sort(desc ? cmp.reversed() : cmp);
		}
		JSONObject page = ri.optJSONObject("PageInfo");
		if (page != null && page.optInt("PageSize") > 0)
		{
			// PageNumber counts from 1 (default 1) and from is clamped to the list. The slice
			// takes up to size + 1 rows: 25 rows with PageSize 10, page 2, give rows 10 to 20,
			// eleven in all.
			int size = page.optInt("PageSize"), from = Math.min(rows.size(), Math.max(0, page.optInt("PageNumber", 1) - 1) * size);
			rows = rows.subList(from, Math.min(rows.size(), from + size + 1));
		}
		JSONArray p = new JSONArray(), pt = new JSONArray();
		for (int k = 0; k < cols.length(); k++)
		{
			p.put(cols.getJSONArray(k).getInt(1));
			// A column's type is the third element of its entry, "" when absent.
			pt.put(cols.getJSONArray(k).optString(2, ""));
		}
		JSONObject idm = idm(p, pt);
		// Rows are keyed by the filter's key column, column 0 by default.
		int key = col(t, f.optString("key", name(t, 0)));
		for (JSONObject row : rows)
		{
			List<Object> v = new ArrayList<>();
			for (int k = 0; k < cols.length(); k++)
				v.add(row.getJSONArray("v").opt(col(t, cols.getJSONArray(k).getString(0))));
			addRow(idm, num(row.getJSONArray("v").opt(key)), v.toArray());
		}
		return idm;
	}

	// a where clause [column(s) "A|B", operator, operand]; "@n" is condition n, "@user" the user, "@event" the event; an empty operand matches all
	private boolean match(JSONObject t, JSONArray v, JSONArray clause, Map<Integer, String> cond, int user) throws JSONException
	{
		// Operands "@user", "@event" and "@n" are replaced; a missing or empty value makes the
		// clause match every row. Columns joined with | match if any one does: ["cTitle|cSpeaker",
		// "like", "@1"] with condition 1 "ai" keeps rows where either column contains ai in any
		// case.
		String operand = clause.getString(2), op = clause.getString(1), want = operand;
		if (operand.equals("@user"))
			want = String.valueOf(user);
		else if (operand.equals("@event"))
			want = String.valueOf(event.getInt("eventId"));
		else if (operand.matches("@[0-9]+"))
			want = cond.get(Integer.parseInt(operand.substring(1)));
		if (want == null || want.isEmpty())
			return true;
		for (String c : clause.getString(0).split("\\|"))
		{
			String have = text(v.opt(col(t, c)));
			int r = compare(have, want);
			// like is a substring test without case, in an exact match against a comma list, and
			// an unknown operator tests equality.
			if (op.equals("like") ? have != null && have.toLowerCase().contains(want.toLowerCase())
					: op.equals("in") ? Arrays.asList(want.split(",")).contains(have)
					: op.equals("!=") ? r != 0 : op.equals("<") ? r < 0 : op.equals("<=") ? r <= 0
					: op.equals(">") ? r > 0 : op.equals(">=") ? r >= 0 : r == 0)
				return true;
		}
		return false;
	}

	private static int compare(String a, String b)
	{
		// null sorts below any text; two nulls are equal.
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		try
		{
			// Two numbers compare by value, so "9" is below "10"; otherwise text compares without
			// case, so "b" is above "A".
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		catch (NumberFormatException e)
		{
			return a.compareToIgnoreCase(b);
		}
	}

	private Object SaveInstance(JSONObject b, int user, boolean create) throws JSONException
	{
		JSONObject d = b.getJSONObject("instanceData"), t = byType(d.optInt("ObjectType")), row = null;
		if (t == null)
			return op(-1, 0, "Unknown object type " + d.optInt("ObjectType"));
		// An update needs the row to exist and be visible to the user, else -1010.
		if (!create && ((row = find(t, String.valueOf(d.optInt("InstanceId")))) == null || !visible(t, row, user)))
			return op(-1010, 0, "The record no longer exists.");
		// An update works on a copy of the values, so a failed check leaves the stored row
		// unchanged; a create takes the next free key and ignores InstanceId.
		JSONArray v = create ? newRow(t, nextKey(t)) : new JSONArray(row.getJSONArray("v").toString());
		// Order matters: sent fields, then the owner, then date text to "/Date(ms)/", then checks,
		// which see the final values.
		fill(t, v, d.optJSONArray("DataList"));
		own(t, v, user);
		ticks(t, v);
		JSONArray errors = checks(t, v, user);
		if (errors.length() > 0)
			return op(-1, 0, "").put("PropError", errors);
		if (create)
			add(t, v);
		else
			row.put("v", v).put("m", stamp());
		// The answer's ID is the record key.
		return op(0, (int) num(v.opt(0)), "");
	}

	// the object's "checks": [{"column", "name"?, "unique"? | "pattern"? | "min"?, "max"?}], answered as PropError
	// (-1002 unique among the rows the user sees, -1003 pattern failure, -1006 out of range); empty values pass
	private JSONArray checks(JSONObject t, JSONArray v, int user) throws JSONException
	{
		JSONArray out = new JSONArray(), checks = t.optJSONArray("checks");
		for (int i = 0; checks != null && i < checks.length(); i++)
		{
			JSONObject c = checks.getJSONObject(i);
			// Checks run one after another on the same value, so a later failure overwrites an
			// earlier code.
			int k = col(t, c.getString("column")), error = 0;
			String value = text(v.opt(k));
			if (value == null || value.isEmpty())
				continue;
			if (c.optBoolean("unique"))
				for (JSONObject row : changed(t, Long.MIN_VALUE, user))
					if (value.equalsIgnoreCase(text(row.getJSONArray("v").opt(k))) && num(row.getJSONArray("v").opt(0)) != num(v.opt(0)))
						error = -1002;
			if (c.has("pattern") && !value.matches(c.getString("pattern")))
				error = -1003;
			// A min or max needs an integer: "1.5" gives -1005; with min 1 and max 10, "12" gives
			// -1006.
			if ((c.has("min") || c.has("max")) && !value.matches("-?[0-9]+"))
				error = -1005;
			else if (c.has("min") && num(value) < c.getLong("min") || c.has("max") && num(value) > c.getLong("max"))
				error = -1006;
			if (error != 0)
				out.put(new JSONObject().put("Error", error).put("Id", t.getJSONArray("props").getInt(k)).put("Name", c.optString("name", c.getString("column"))));
		}
		return out;
	}

	// the object's "dates" columns: the app sends dates as its display text (GlobalConfig 2037 date and 2038 time
	// formats, "<date>, <time>" for a date and time, clock fields in UTC); they are kept as "/Date(ms)/"
	private void ticks(JSONObject t, JSONArray v) throws JSONException
	{
		JSONArray dates = t.optJSONArray("dates");
		JSONObject gc = tables.get("globalconfig"), df = gc == null ? null : find(gc, "2037"), tf = gc == null ? null : find(gc, "2038");
		String date = df == null ? "EEEE, dd MMMM yyyy" : text(df.getJSONArray("v").opt(2)), time = tf == null ? "HH:mm" : text(tf.getJSONArray("v").opt(2));
		for (int i = 0; dates != null && i < dates.length(); i++)
		{
			int k = col(t, dates.getString(i));
			String value = text(v.opt(k));
			if (value == null || value.isEmpty() || value.startsWith("/Date("))
				continue;
			// Formats are tried from the longest; a parse must be strict and use the whole text,
			// with "Noon" read as 12:00. With the defaults "14:30" fits only the time format and
			// becomes "/Date(52200000)/"; text that fits none stays as sent.
			for (String f : new String[] { date + ", " + time, date, time })
			{
				java.text.SimpleDateFormat p = new java.text.SimpleDateFormat(f, java.util.Locale.US);
				p.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
				p.setLenient(false);
				java.text.ParsePosition at = new java.text.ParsePosition(0);
				java.util.Date parsed = p.parse(value.replace("Noon", "12:00"), at);
				if (parsed != null && at.getIndex() == value.replace("Noon", "12:00").length())
				{
					v.put(k, "/Date(" + parsed.getTime() + ")/");
					break;
				}
			}
		}
	}

	private Object DeleteInstance(JSONObject b, int user) throws JSONException
	{
		JSONObject t = byType((int) num(b.opt("objectType"))), row = t == null ? null : find(t, text(b.opt("instanceId")));
		// 1 when a record was removed; 0 for an unknown type, a missing record or one the user may
		// not see.
		if (row == null || !visible(t, row, user))
			return 0;
		// remove() records the deletion so the sync methods report it.
		remove(t, row);
		return 1;
	}

	// a list's multi-select action (Context 5): each ticked session the user has not yet scheduled becomes a ScheduledSession row
	private Object AddSessionsToSchedule(JSONObject b, int user) throws JSONException
	{
		JSONArray ids = b.optJSONArray("instanceIds");
		JSONObject t = table("ScheduledSession"), sessions = table("Agenda");
		int added = 0;
		for (int i = 0; ids != null && i < ids.length(); i++)
		{
			String id = text(ids.opt(i));
			// Ids not in Agenda are skipped, as are sessions the user already scheduled; each
			// added row is seen on the next turn, so an id sent twice is added once.
			boolean skip = find(sessions, id) == null;
			for (JSONObject row : changed(t, Long.MIN_VALUE, user))
				skip |= id.equals(text(row.getJSONArray("v").opt(col(t, "SessionId"))));
			if (skip)
				continue;
			JSONArray v = newRow(t, nextKey(t));
			v.put(col(t, "SessionId"), num(id));
			own(t, v, user);
			add(t, v);
			added++;
		}
		// ID carries the count, and the message reads "1 session added to your schedule" or "3
		// sessions added to your schedule".
		return op(0, added, added + (added == 1 ? " session" : " sessions") + " added to your schedule");
	}

	private static JSONObject op(int error, int id, String msg) throws JSONException
	{
		return new JSONObject().put("Error", error).put("ID", id).put("Msg", msg).put("PropError", new JSONArray());
	}

	// sets the columns whose property ids (the object's "props") are in the DataList; the key column stays
	private void fill(JSONObject t, JSONArray v, JSONArray list) throws JSONException
	{
		JSONArray props = t.optJSONArray("props");
		// k starts at 1, so the key column is never set from the DataList; when two columns share
		// a property id both take the value.
		for (int i = 0; props != null && list != null && i < list.length(); i++)
			for (int k = 1; k < props.length(); k++)
				if (props.getInt(k) == list.getJSONObject(i).optInt("Id"))
					v.put(k, list.getJSONObject(i).opt("Value") == null ? JSONObject.NULL : list.getJSONObject(i).opt("Value"));
	}

	private void own(JSONObject t, JSONArray v, int user) throws JSONException
	{
		// Tables with a userColumn get the user as owner, overwriting any value sent.
		if (t.has("userColumn"))
			v.put(col(t, t.getString("userColumn")), user);
	}

	// ---------------------------------------------------------------- actions on attendees: messages and appointments

	// the Mode-2 actions of the attendee and appointment screens: instanceData (the form's fields) or instanceId
	private Object AttendeeAction(JSONObject b, int user) throws JSONException
	{
		// Call recorded this request last and is synchronized, so the last entry names the method
		// being run.
		String method = received.get(received.size() - 1).getString("method");
		JSONObject d = b.optJSONObject("instanceData");
		// The form's InstanceId when a form is sent, else the instanceId field as a number (0 when
		// absent).
		long id = d != null ? d.optLong("InstanceId") : num(b.opt("instanceId"));
		String subject = field(d, 2300504), body = field(d, 2300505), when = "/Date(" + System.currentTimeMillis() + ")/";
		// AcceptAppointment and RejectAppointment answer a request, with status 2 and 3.
		if (method.endsWith("Appointment") && !method.startsWith("Request"))
			return AnswerAppointment(id, user, method.startsWith("Accept") ? 2 : 3);
		if (person(id) == null)
			return op(-1, 0, "Unknown attendee");
		if (method.equals("SendContactCard"))
		{
			JSONObject me = record("Attendee", String.valueOf(user));
			subject = "Contact card";
			// The card text: the sender's name, then company and e-mail from their Attendee
			// record.
			body = person(user) + ", " + (me == null ? "" : me.optString("Company") + ", " + me.optString("Email"));
		}
		else if (method.equals("RequestAppointment"))
		{
			JSONObject t = table("Appointment");
			subject = subject == null || subject.isEmpty() ? "Meeting with " + person(user) : subject;
			// the start and place the request screen asks for (Appointment's props); the meeting takes half an hour
			JSONArray at = newRow(t, 0);
			fill(t, at, d == null ? null : d.optJSONArray("DataList"));
			ticks(t, at);
			String start = text(at.opt(col(t, "Start")));
			if (start == null || !start.startsWith("/Date("))
				return op(-1, 0, "Please choose when to meet.");
			// The end is half an hour later: start "/Date(52200000)/" gives "/Date(54000000)/".
			String end = "/Date(" + (num(start.replaceAll("\\D", "")) + 1800000) + ")/";
			Object place = at.opt(col(t, "Location"));
			// Both rows are stored first and filled in place; the second nextKey sees the first
			// row, so their keys differ.
			JSONArray mine = add(t, newRow(t, nextKey(t))).getJSONArray("v"), theirs = add(t, newRow(t, nextKey(t))).getJSONArray("v");
			// Each attendee gets a row linked to the other by PairId, Status 1 until the invited
			// one answers.
			fillRow(t, mine, "AttendeeId", user, "OtherId", id, "OtherName", person(id), "Requester", user, "Subject", subject, "Status", 1, "PairId", theirs.get(0), "Start", start, "End", end, "Location", place);
			fillRow(t, theirs, "AttendeeId", id, "OtherId", user, "OtherName", person(user), "Requester", user, "Subject", subject, "Status", 1, "PairId", mine.get(0), "Start", start, "End", end, "Location", place);
			return op(0, (int) num(mine.get(0)), "Appointment requested with " + person(id));
		}
		else if (body == null || body.trim().isEmpty())
			return op(-1, 0, "Please enter a message.");
		JSONObject in = table("MessageInbox"), out = table("MessageSent");
		subject = subject == null || subject.isEmpty() ? "(no subject)" : subject;
		// A message is stored twice, in the recipient's inbox and in the sender's sent list, with
		// the same time.
		fillRow(in, add(in, newRow(in, nextKey(in))).getJSONArray("v"), "AttendeeId", id, "FromId", user, "FromName", person(user), "Subject", subject, "Body", body, "Sent", when, "Archived", 0);
		JSONArray sent = add(out, newRow(out, nextKey(out))).getJSONArray("v");
		fillRow(out, sent, "AttendeeId", user, "ToId", id, "ToName", person(id), "Subject", subject, "Body", body, "Sent", when);
		return op(0, (int) num(sent.get(0)), (method.equals("SendContactCard") ? "Your card was sent to " : "Message sent to ") + person(id));
	}

	private Object AnswerAppointment(long id, int user, int status) throws JSONException
	{
		JSONObject t = table("Appointment"), row = find(t, String.valueOf(id));
		if (row == null || !visible(t, row, user))
			return op(-1010, 0, "The appointment no longer exists.");
		JSONArray v = row.getJSONArray("v");
		// The requester cannot answer, and only a request still at Status 1 can be answered.
		if (num(v.opt(col(t, "Requester"))) == user)
			return op(-1, 0, "Only the invited attendee can answer this request.");
		if (num(v.opt(col(t, "Status"))) != 1)
			return op(-1, 0, "This appointment has already been answered.");
		// Both rows of the pair change; a missing partner row is skipped.
		for (JSONObject r : Arrays.asList(row, find(t, text(v.opt(col(t, "PairId"))))))
		{
			if (r == null)
				continue;
			r.getJSONArray("v").put(col(t, "Status"), status);
			r.put("m", stamp());
		}
		return op(0, (int) id, status == 2 ? "Appointment accepted" : "Appointment declined");
	}

	private void fillRow(JSONObject t, JSONArray v, Object... pairs) throws JSONException
	{
		// pairs alternates column name and value; an unknown column throws.
		for (int i = 0; i < pairs.length; i += 2)
			v.put(col(t, (String) pairs[i]), pairs[i + 1]);
	}

	private String person(long id)
	{
		JSONObject a = record("Attendee", String.valueOf(id));
		// null when the attendee has no record, which AttendeeAction reports as an unknown
		// attendee.
		return a == null ? null : (a.optString("FirstName") + " " + a.optString("LastName")).trim();
	}

	private static String field(JSONObject d, int prop)
	{
		JSONArray l = d == null ? null : d.optJSONArray("DataList");
		// The text of the first DataList entry with that property id; null without a form.
		for (int i = 0; l != null && i < l.length(); i++)
			if (l.optJSONObject(i).optInt("Id") == prop)
				return text(l.optJSONObject(i).opt("Value"));
		return null;
	}

	// ---------------------------------------------------------------- feedback, devices, purchases

	private Object SubmitFeedback(JSONObject b, int user) throws JSONException
	{
		// Votes are counted before they are stored.
		count(b.optJSONArray("votes"));
		keep(b, b.optJSONArray("votes"), user);
		return new JSONObject().put("ErrorCode", 0).put("Id", num(b.opt("questionnaireId"))).put("Message", "Thank you for your feedback.");
	}

	// stores each answer (an option chosen, or a comment) as a QnResult row of the user, when the data has that table
	private void keep(JSONObject b, JSONArray votes, int user) throws JSONException
	{
		JSONObject t = tables.get("qnresult");
		for (int i = 0; t != null && votes != null && i < votes.length(); i++)
		{
			JSONObject v = votes.getJSONObject(i);
			// Nested answers are stored first; an entry with nested answers, a deleted one, or one
			// with neither option nor text is not stored itself.
			keep(b, v.optJSONArray("RecordList"), user);
			String data = text(v.opt("Data"));
			if (v.optInt("IsDeleted") == 1 || (v.optInt("OptionId", -1) <= 0 && (data == null || data.isEmpty())) || v.optJSONArray("RecordList") != null && v.optJSONArray("RecordList").length() > 0)
				continue;
			JSONArray row = add(t, newRow(t, nextKey(t))).getJSONArray("v");
			row.put(col(t, "cQuestionnaire"), num(b.opt("questionnaireId"))).put(col(t, "cQuestion"), v.optInt("QuestionId"))
					.put(col(t, "cOption"), v.optInt("OptionId")).put(col(t, "cOptionData"), data == null ? "" : data)
					.put(col(t, "cRelObj"), num(b.opt("objectType"))).put(col(t, "cRelID"), text(b.opt("objectInst")));
			own(t, row, user);
		}
	}

	private void count(JSONArray votes) throws JSONException
	{
		for (int i = 0; votes != null && i < votes.length(); i++)
		{
			JSONObject v = votes.getJSONObject(i);
			// Only options above 0 not marked deleted count, nested ones included.
			if (v.optInt("IsDeleted") != 1 && v.optInt("OptionId", -1) > 0)
				tally.merge(v.optInt("QuestionId") + ":" + v.optInt("OptionId"), 1, Integer::sum);
			count(v.optJSONArray("RecordList"));
		}
	}

	private Object SubmitLiveFeedback(JSONObject b, int user) throws JSONException
	{
		long q = num(b.opt("questionId"));
		// A second live vote of a user on a question answers -100 and counts nothing.
		if (!liveVoters.add(q + ":" + user))
			return new JSONObject().put("ErrorCode", -100).put("Id", q).put("Message", "You have already voted.");
		JSONArray votes = b.optJSONArray("liveVotes");
		// Each option listed gets one vote, so one submission can count several options.
		for (int i = 0; votes != null && i < votes.length(); i++)
			tally.merge(q + ":" + num(votes.opt(i)), 1, Integer::sum);
		return new JSONObject().put("ErrorCode", 0).put("Id", q).put("Message", "Thank you for your vote!");
	}

	private Object HandlePNRegistration(JSONObject b, int user) throws JSONException
	{
		String device = text(b.opt("deviceId"));
		// The owner is the session user, else the userid entry of the context's Data.
		int delete = b.optInt("isDelete"), who = user > 0 ? user : (int) num(ctx(b, "userid"));
		JSONObject reg = devices.get(device);
		if (delete != 0)
		{
			if (delete == 1 && reg != null)
				devices.remove(device);
			// isDelete 1 removes the registration and answers its Id; any other non-zero value
			// answers 0 and keeps it.
			return reg == null || delete != 1 ? 0 : reg.getInt("Id");
		}
		if (reg == null)
			devices.put(device, reg = new JSONObject().put("Id", nextRegistration++));
		reg.put("deviceId", device).put("regId", b.opt("regId")).put("user", who);
		return reg.getInt("Id");
	}

	// the Market's purchase as the app hands it on: 0 (kept as the device's subscription) only when the signed data holds this order,
	// for this app, purchased, with the sent time and payload, of a product on sale from that provider, and its signature checks
	// against the Market key of DeviceSubscription.json; else 1 (does not match what was sent) or 2 (no signature that can be checked)
	private Object VerifyPurchaseAndroid(JSONObject b, int user) throws Exception
	{
		JSONObject subs = table("DeviceSubscription"), pass = table("LiveCamPass"), order = null;
		String device = text(b.opt("deviceId")), orderId = text(b.opt("transactionId")), product = text(b.opt("productId")), data = text(b.opt("receiptJson"));
		// The signed data must be JSON object text with an orders list; the last order with the
		// sent orderId is the one checked.
		JSONArray orders = data == null || !data.trim().startsWith("{") ? new JSONArray() : new JSONObject(data).optJSONArray("orders");
		for (int i = 0; orders != null && i < orders.length(); i++)
			if (orders.getJSONObject(i).optString("orderId").equals(orderId))
				order = orders.getJSONObject(i);
		boolean onSale = false;
		// On sale means a LiveCamPass row the user may see has this product and providerId.
		for (JSONObject row : changed(pass, Long.MIN_VALUE, user))
			onSale |= row.getJSONArray("v").optString(col(pass, "ProductId")).equals(product) && row.getJSONArray("v").optLong(col(pass, "ProviderId")) == num(b.opt("providerId"));
		if (order == null || device == null || device.isEmpty() || !onSale || !order.optString("productId").equals(product)
				|| !order.optString("packageName").equals(subs.optString("packageName")) || order.optInt("purchaseState", -1) != 0
				|| order.optLong("purchaseTime") != num(b.opt("purchaseTime")) || !order.optString("developerPayload").equals(String.valueOf(text(b.opt("payload")))))
			return 1;
		String key = subs.optString("marketKey", ""), signature = text(b.opt("receiptData"));
		if (key.isEmpty() || signature == null || signature.isEmpty())
			return 2;
		// The signature is checked over the UTF-8 bytes of receiptJson with the base64 X.509 key;
		// an empty signature, such as the one MarketBillingStandIn broadcasts, has already given
		// 2.
		java.security.Signature check = java.security.Signature.getInstance("SHA1withRSA");
		check.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(java.util.Base64.getDecoder().decode(key))));
		check.update(data.getBytes(StandardCharsets.UTF_8));
		if (!check.verify(java.util.Base64.getDecoder().decode(signature)))
			return 2;
		// A verified purchase is kept with Status 1, which Subscription reports for the device.
		JSONArray v = newRow(subs, nextKey(subs));
		fillRow(subs, v, "DeviceId", device, "UserId", user, "ProductId", product, "OrderId", orderId, "Status", 1);
		add(subs, v);
		return 0;
	}

	// filter 12001332, the subscription poll by device (condition 1): [status, minutes to the next poll]; 1 when a verified purchase of the device is kept, else 0
	private Object Subscription(JSONObject ri) throws JSONException
	{
		JSONObject subs = table("DeviceSubscription");
		JSONArray cv = ri.optJSONArray("ConditionValues");
		String device = cv == null || cv.length() == 0 ? null : text(cv.getJSONObject(0).opt("Value"));
		int status = 0;
		// Rows are read as the anonymous user may see them; any Status 1 row of the device gives
		// 1.
		for (JSONObject row : changed(subs, Long.MIN_VALUE, 0))
			if (device != null && device.equals(text(row.getJSONArray("v").opt(col(subs, "DeviceId")))) && row.getJSONArray("v").optInt(col(subs, "Status")) == 1)
				status = 1;
		JSONObject idm = idm(new JSONArray(Arrays.asList(12003855, 12003856)), nulls(2));
		// Minutes to the next poll come from the table's checkMinutes, 5 by default.
		addRow(idm, 0, String.valueOf(status), String.valueOf(subs.optInt("checkMinutes", 5)));
		return idm;
	}

	private Object RegisterDevice(JSONObject b, int user)
	{
		JSONObject reg = devices.get(text(b.opt("deviceId"))), guest = user("device", text(b.opt("deviceId")));
		// The user of the device's push registration, else the guest user of that device, else 0.
		return reg != null ? reg.optInt("user") : guest != null ? guest.optInt("id") : 0;
	}

	private Object SaveTnCStatus(JSONObject b, int user) throws JSONException
	{
		// The status is kept on the user's entry in users.
		user("id", String.valueOf(user)).put("tnc", b.optInt("status"));
		return b.optInt("status");
	}

	// the page PollResult.aspx?pollid=<id>: the poll's questions (table Poll, column Json) with the votes counted so far
	private synchronized String PollResult(String id) throws Exception
	{
		// Synchronized like Call, since Handle reaches it directly; a missing table or row gives
		// 404.
		JSONObject t = tables.get("poll"), row = t == null ? null : find(t, id);
		if (row == null)
			throw new Refusal(404, "No poll " + id);
		JSONObject poll = new JSONObject(text(row.getJSONArray("v").opt(col(t, "Json"))));
		// Text from the poll JSON is escaped before it goes into the page.
		StringBuilder h = new StringBuilder("<html><body><h3>").append(html(poll.optString("Name"))).append("</h3>");
		JSONArray qs = poll.optJSONArray("Questions");
		for (int i = 0; qs != null && i < qs.length(); i++)
		{
			JSONObject q = qs.getJSONObject(i);
			h.append("<p><b>").append(html(q.optString("Text"))).append("</b></p><ul>");
			JSONArray os = q.optJSONArray("Options");
			for (int k = 0; os != null && k < os.length(); k++)
				h.append("<li>").append(html(os.getJSONObject(k).optString("Text"))).append(": ")
						.append(votes(q.optInt("Id"), os.getJSONObject(k).optInt("Id"))).append("</li>");
			h.append("</ul>");
		}
		return h.append("</body></html>").toString();
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject table(String name)
	{
		// An unknown name throws IllegalArgumentException, which inside a web method Call answers
		// with Ret -1.
		JSONObject t = tables.get(name.toLowerCase());
		if (t == null)
			throw new IllegalArgumentException("No table " + name + " in the server data");
		return t;
	}

	private JSONObject byType(int ot)
	{
		// The first table with that objectType; a table without one counts as 0.
		for (JSONObject t : tables.values())
			if (t.optInt("objectType") == ot)
				return t;
		return null;
	}

	private static JSONArray names(JSONObject t) throws JSONException
	{
		JSONArray n = new JSONArray();
		for (int i = 0; i < t.getJSONArray("columns").length(); i++)
			n.put(name(t, i));
		return n;
	}

	private static String name(JSONObject t, int i) throws JSONException
	{
		// The first word of the definition: "cId INTEGER PRIMARY KEY" gives cId.
		return t.getJSONArray("columns").getString(i).trim().split("\\s+")[0];
	}

	private static int col(JSONObject t, String name) throws JSONException
	{
		for (int i = 0; i < t.getJSONArray("columns").length(); i++)
			if (name(t, i).equalsIgnoreCase(name))
				return i;
		throw new IllegalArgumentException("No column " + name + " in " + t.optString("table"));
	}

	private static JSONObject find(JSONObject t, String key) throws JSONException
	{
		JSONArray rows = t.getJSONArray("rows");
		// Matches the text of column 0, so key "7" finds a numeric 7 or 7.0.
		for (int i = 0; key != null && i < rows.length(); i++)
			if (key.equals(text(rows.getJSONObject(i).getJSONArray("v").opt(0))))
				return rows.getJSONObject(i);
		return null;
	}

	private static long nextKey(JSONObject t) throws JSONException
	{
		// One past the highest key among rows and deletions, so a deleted key is never reused:
		// keys 1 and 2 with 5 deleted give 6.
		long max = 0;
		JSONArray rows = t.getJSONArray("rows"), gone = t.getJSONArray("deleted");
		for (int i = 0; i < rows.length(); i++)
			max = Math.max(max, num(rows.getJSONObject(i).getJSONArray("v").opt(0)));
		for (int i = 0; i < gone.length(); i++)
			max = Math.max(max, num(gone.getJSONObject(i).opt("id")));
		return max + 1;
	}

	private static JSONArray newRow(JSONObject t, long key) throws JSONException
	{
		// The key first, then JSON null for every other column.
		JSONArray v = new JSONArray().put(key);
		for (int i = 1; i < t.getJSONArray("columns").length(); i++)
			v.put(JSONObject.NULL);
		return v;
	}

	private JSONObject add(JSONObject t, JSONArray v) throws JSONException
	{
		// The row is stamped and stored at once; callers may fill v afterwards in place.
		JSONObject row = new JSONObject().put("m", stamp()).put("v", v);
		t.getJSONArray("rows").put(row);
		return row;
	}

	private void remove(JSONObject t, JSONObject row) throws JSONException
	{
		JSONArray rows = t.getJSONArray("rows");
		// Matches the very row object, then keeps its key with a new stamp in "deleted".
		for (int i = 0; i < rows.length(); i++)
			if (rows.get(i) == row)
				rows.remove(i);
		t.getJSONArray("deleted").put(new JSONObject().put("m", stamp()).put("id", row.getJSONArray("v").get(0)));
	}

	private long stamp()
	{
		// Strictly increasing, even within one millisecond or when the clock is behind the loaded
		// data: clock 1000 at time 900 gives 1001.
		return clock = Math.max(clock + 1, System.currentTimeMillis());
	}

	private static Object[] values(JSONObject row) throws JSONException
	{
		JSONArray v = row.getJSONArray("v");
		Object[] o = new Object[v.length()];
		for (int i = 0; i < o.length; i++)
			o[i] = v.opt(i);
		return o;
	}

	// the property ids of an object's columns ("props"), zeros when the data gives none
	private static JSONArray props(JSONObject t) throws JSONException
	{
		// The stored array itself when present.
		JSONArray p = t.optJSONArray("props");
		if (p != null)
			return p;
		p = new JSONArray();
		for (int i = 0; i < t.getJSONArray("columns").length(); i++)
			p.put(0);
		return p;
	}

	private static JSONObject idm(JSONArray p, JSONArray pt) throws JSONException
	{
		return new JSONObject().put("P", p).put("PT", pt).put("R", new JSONArray());
	}

	// one row of a DAOIDM: values go as strings (objects as their JSON text), each row with an empty nested DAOIDM
	private static void addRow(JSONObject idm, long id, Object... values) throws JSONException
	{
		JSONArray v = new JSONArray();
		for (Object o : values)
			v.put(text(o) == null ? JSONObject.NULL : text(o));
		// Ids are cut to int.
		idm.getJSONArray("R").put(new JSONObject().put("I", (int) id).put("V", v).put("R", idm(new JSONArray(), new JSONArray())));
	}

	private static JSONArray nulls(int n)
	{
		JSONArray a = new JSONArray();
		for (int i = 0; i < n; i++)
			a.put(JSONObject.NULL);
		return a;
	}

	private static JSONArray blanks(int n)
	{
		JSONArray a = new JSONArray();
		for (int i = 0; i < n; i++)
			a.put("");
		return a;
	}

	private static String text(Object o)
	{
		if (o == null || o == JSONObject.NULL)
			return null;
		// Whole numbers print without a fraction, 3.0 as "3", while 2.5 stays "2.5"; JSON null
		// gives null.
		if (o instanceof Number && ((Number) o).doubleValue() == ((Number) o).longValue())
			return Long.toString(((Number) o).longValue());
		return o.toString();
	}

	private static long num(Object o)
	{
		try
		{
			// Anything that is not whole-number text, null included, gives 0: "2.5" gives 0, while
			// 2.0 gives 2.
			return Long.parseLong(text(o).trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static Object nul(Object o)
	{
		return o == null ? JSONObject.NULL : o;
	}

	private static String ctx(JSONObject body, String key)
	{
		JSONObject c = body.optJSONObject("context");
		JSONArray d = c == null ? null : c.optJSONArray("Data");
		// Looks in context.Data for the entry with that Key and answers its Val.
		for (int i = 0; d != null && i < d.length(); i++)
			if (d.optJSONObject(i) != null && key.equals(d.optJSONObject(i).optString("Key")))
				return text(d.optJSONObject(i).opt("Val"));
		return null;
	}

	private static Object parse(String json) throws JSONException
	{
		// The refusal text from Register: "{" gives an object, "[" an array, anything else an
		// integer such as "-1".
		return json.startsWith("{") ? new JSONObject(json) : json.startsWith("[") ? new JSONArray(json) : Integer.valueOf(json);
	}

	private static String join(JSONArray a, String sep) throws JSONException
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length(); i++)
			b.append(i > 0 ? sep : "").append(a.getString(i));
		return b.toString();
	}

	private static String quote(String s)
	{
		return "'" + s.replace("'", "''") + "'";
	}

	private static String html(String s)
	{
		// & goes first so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// the app reads replies in 256-byte chunks with the platform charset: send ASCII only
	private static String ascii(String s)
	{
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray())
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	private static String contentType(String name)
	{
		// The text after the last dot; a name without one uses the whole name and falls to the
		// default.
		String n = name.toLowerCase(), ext = n.substring(n.lastIndexOf('.') + 1);
		switch (ext)
		{
		case "png": return "image/png";
		case "jpg": return "image/jpeg";
		case "svg": return "image/svg+xml";
		case "pdf": return "application/pdf";
		case "html": return "text/html; charset=utf-8";
		default: return "application/octet-stream";
		}
	}

	private List<File> list(String folder)
	{
		// Only .json files, sorted by name so the loading order is fixed; a missing folder gives
		// none.
		File[] f = new File(dir, folder).listFiles((d, n) -> n.endsWith(".json"));
		List<File> l = new ArrayList<>(f == null ? List.of() : Arrays.asList(f));
		l.sort(Comparator.comparing(File::getName));
		return l;
	}

	private String optRead(String name) throws IOException
	{
		File f = new File(dir, name);
		return f.isFile() ? read(f) : "[]";
	}

	private static String read(File f) throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
