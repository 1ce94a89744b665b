// BackendStub — a stand-in for the hosted backend (Supabase-style sign-in, PostgREST tables and
// RPCs, storage) and for Open-Meteo (forecast and geocoding), used by the tests and the start.
// One HttpServer on 127.0.0.1 at a free port; accounts, tables and files are kept in memory.
// It does the real work: owners, upserts, filters, order, embedded names and who sees which rows.
package com.example.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class BackendStub {
    /** The public ("anon") key the app sends as `apikey` and, signed out, as Bearer token. */
    public static final String KEY = "stub-anon-key";

    private static final Map<String, List<String>> COLUMNS = new LinkedHashMap<>();
    static {
        COLUMNS.put("profiles", List.of("id", "name", "email"));
        COLUMNS.put("trips", List.of("id", "owner", "place", "day", "lat", "lng", "outcome"));
        COLUMNS.put("trip_attendees", List.of("trip_id", "user_id"));
        COLUMNS.put("catches", List.of("id", "owner", "species", "length_cm", "weight_kg", "place", "day", "trip_id", "photo_path"));
        COLUMNS.put("trip_photos", List.of("id", "owner", "trip_id", "path", "taken"));
        COLUMNS.put("device_tokens", List.of("token", "user_id"));
        COLUMNS.put("photo_alerts", List.of("id", "owner", "owner_name", "photos", "created_at"));
        COLUMNS.put("crash_logs", List.of("id", "version", "device", "stack", "created_at"));
        COLUMNS.put("app_config", List.of("key", "value"));
        COLUMNS.put("friendships", List.of("id", "requester", "addressee", "status", "created_at", "since"));
    }
    /** The column naming a row's user: set to the caller on insert; DELETE touches only the caller's rows. */
    private static final Map<String, String> OWNER = Map.of("trips", "owner", "catches", "owner", "trip_photos", "owner",
        "photo_alerts", "owner", "trip_attendees", "user_id", "device_tokens", "user_id", "profiles", "id");
    /** Tables a caller may POST to; profiles, friendships and app_config change only by sign-up, RPCs or insert(). */
    private static final Set<String> INSERTABLE = Set.of("trips", "catches", "trip_photos", "photo_alerts",
        "trip_attendees", "device_tokens", "crash_logs");
    private static final Map<String, List<String>> KEYS = Map.of("trip_attendees", List.of("trip_id", "user_id"),
        "device_tokens", List.of("token"), "app_config", List.of("key"));
    /** Arguments each RPC needs; other arguments mean "no such function", as in PostgREST. */
    private static final Map<String, List<String>> RPCS = Map.of("set_my_name", List.of("new_name"),
        "friend_photo_alerts", List.of("since"), "add_friend", List.of("email"),
        "answer_friend", List.of("other", "accept"), "my_friends", List.of());
    private static final DateTimeFormatter STAMP =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();   // id -> {id, email, password, created_at}
    private final Map<String, String[]> accessTokens = new HashMap<>();    // token -> {user id, session id}
    private final Map<String, String[]> refreshTokens = new HashMap<>();
    private final Map<String, byte[]> storage = new TreeMap<>();           // path in bucket "media" -> bytes
    private long lastStamp;
    private HttpServer server;
    private ExecutorService pool;

    private BackendStub() { for (String t : COLUMNS.keySet()) tables.put(t, new ArrayList<>()); }

    public static BackendStub start() {
        BackendStub stub = new BackendStub();
        try { stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); }
        catch (IOException e) { throw new IllegalStateException("stub server did not start", e); }
        stub.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        stub.server.setExecutor(stub.pool);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** Seeds a row as given (no owner is set); a missing id or created_at gets its default. */
    public synchronized void insert(String table, JSONObject row) {
        JSONObject r = copy(row);
        defaults(table(table), r);
        tables.get(table).add(r);
    }

    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : tables.get(table(table))) out.add(copy(r));
        return out;
    }

    public synchronized Map<String, byte[]> files() {
        Map<String, byte[]> out = new TreeMap<>();
        storage.forEach((k, v) -> out.put(k, v.clone()));
        return out;
    }

    /** Every access token issued so far answers 401 bad_jwt; refresh tokens stay valid. */
    public synchronized void expireTokens() { accessTokens.clear(); }

    private static String table(String name) {
        if (!COLUMNS.containsKey(name)) throw new IllegalArgumentException("no table " + name);
        return name;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int status; final byte[] body; final String type;
        Reply(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }
    }

    private static final class Fail extends RuntimeException {
        final int status; final JSONObject body;
        Fail(int status, JSONObject body) { super(body.toString()); this.status = status; this.body = body; }
    }

    /** PostgREST-style error {code, message, details, hint}. */
    private static Fail fail(int status, String code, String message) {
        return new Fail(status, obj("code", code, "message", message, "details", null, "hint", null));
    }

    /** GoTrue-style error {code: status, error_code, msg}. */
    private static Fail authFail(int status, String code, String msg) {
        return new Fail(status, obj("code", status, "error_code", code, "msg", msg));
    }

    private static Fail refused(String table) {
        return fail(403, "42501", "new row violates row-level security policy for table \"" + table + "\"");
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, String.valueOf(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Reply empty(int status) { return new Reply(status, new byte[0], null); }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            List<String[]> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/v1/")) reply = meteo(path, query);
            else {
                if (!KEY.equals(ex.getRequestHeaders().getFirst("apikey"))) throw fail(401, "invalid_api_key", "Invalid API key");
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
                String prefer = Objects.toString(ex.getRequestHeaders().getFirst("Prefer"), "");
                boolean upsert = "true".equalsIgnoreCase(ex.getRequestHeaders().getFirst("x-upsert"));
                if (path.startsWith("/auth/v1/")) reply = auth(method, path.substring(9), query, body, token);
                else if (path.startsWith("/rest/v1/rpc/")) reply = rpc(decode(path.substring(13)), body, caller(token));
                else if (path.startsWith("/rest/v1/")) reply = rest(method, decode(path.substring(9)), query, body, caller(token), prefer);
                else if (path.startsWith("/storage/v1/object/")) reply = storage(method, path.substring(19), body, caller(token), upsert);
                else throw fail(404, "not_found", "No such path: " + path);
            }
        } catch (Fail f) {
            reply = json(f.status, f.body);
        } catch (RuntimeException e) {
            reply = json(500, obj("code", "stub_error", "message", String.valueOf(e)));
        }
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
        ex.close();
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** Query parameters in order, decoded; a name may repeat (two filters on one column). */
    private static List<String[]> query(String raw) {
        List<String[]> out = new ArrayList<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) out.add(eq < 0 ? new String[]{decode(part), ""}
                : new String[]{decode(part.substring(0, eq)), decode(part.substring(eq + 1))});
        }
        return out;
    }

    private static String param(List<String[]> q, String name) {
        for (String[] p : q) if (p[0].equals(name)) return p[1];
        return null;
    }

    private static Object parse(byte[] body) {
        try { return new JSONTokener(new String(body, StandardCharsets.UTF_8)).nextValue(); }
        catch (JSONException e) { throw fail(400, "PGRST102", "Invalid JSON: " + e.getMessage()); }
    }

    private static JSONObject object(byte[] body) {
        Object o = body.length == 0 ? new JSONObject() : parse(body);
        if (!(o instanceof JSONObject)) throw fail(400, "PGRST102", "A JSON object was expected");
        return (JSONObject) o;
    }

    // Android's org.json declares a checked JSONException even where none can happen; these wrap it.
    private static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /** A JSONObject from name/value pairs; a Java null becomes JSON null. */
    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) set(o, (String) pairs[i], pairs[i + 1]);
        return o;
    }

    private static JSONObject set(JSONObject o, String name, Object value) {
        try { return o.put(name, value == null ? JSONObject.NULL : value); }
        catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /** The member names of an object (Android's org.json keeps keySet() hidden). */
    private static List<String> names(JSONObject o) {
        List<String> out = new ArrayList<>();
        o.keys().forEachRemaining(out::add);
        return out;
    }

    /** Now as UTC text, strictly increasing, so "created_at > since" never misses a row of the same millisecond. */
    private synchronized String now() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return STAMP.format(Instant.ofEpochMilli(lastStamp));
    }

    private void defaults(String table, JSONObject r) {
        List<String> cols = COLUMNS.get(table);
        if (cols.contains("id") && r.isNull("id") && !table.equals("profiles")) set(r, "id", UUID.randomUUID().toString());
        if (cols.contains("created_at") && r.isNull("created_at")) set(r, "created_at", now());
    }

    // ---------------------------------------------------------------- auth

    /** The user of a Bearer token; null for the anon key or no token; 401 for an unknown or expired one. */
    private synchronized String caller(String token) {
        if (token == null || token.equals(KEY)) return null;
        String[] s = accessTokens.get(token);
        if (s == null) throw fail(401, "bad_jwt", "JWT expired or invalid");
        return s[0];
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : users.values()) if (u.optString("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Reply session(String uid, String sid) {
        String access = "at-" + UUID.randomUUID(), refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, new String[]{uid, sid});
        refreshTokens.put(refresh, new String[]{uid, sid});
        JSONObject u = users.get(uid), p = find("profiles", "id", uid);
        JSONObject user = obj("id", uid, "aud", "authenticated", "role", "authenticated", "email", u.optString("email"),
            "email_confirmed_at", u.optString("created_at"), "created_at", u.optString("created_at"),
            "user_metadata", obj("name", p == null ? "" : p.optString("name")));
        // Access tokens here are random at- strings, not JWTs, and expires_in is only reported: a
        // token stays valid until expireTokens() or a logout, whereas GoTrue issues JWTs that
        // lapse at their exp time.
        return json(200, obj("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", 3600,
            "expires_at", System.currentTimeMillis() / 1000 + 3600, "user", user));
    }

    private synchronized Reply auth(String method, String path, List<String[]> q, byte[] body, String token) {
        String what = method + " " + path;
        if (what.equals("POST signup")) {
            JSONObject b = object(body), data = b.optJSONObject("data");
            String email = b.optString("email").trim().toLowerCase(Locale.ROOT), password = b.optString("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw authFail(400, "email_address_invalid", "Unable to validate email address: invalid format");
            if (password.length() < 8) throw authFail(422, "weak_password", "Password should be at least 8 characters.");
            if (userByEmail(email) != null) throw authFail(422, "user_already_exists", "User already registered");
            String id = UUID.randomUUID().toString();
            users.put(id, obj("id", id, "email", email, "password", password, "created_at", now()));
            tables.get("profiles").add(obj("id", id, "name", data == null ? "" : data.optString("name"), "email", email));
            return session(id, UUID.randomUUID().toString());   // confirmed at once, no mail is sent
        }
        if (what.equals("POST token")) {
            String grant = Objects.toString(param(q, "grant_type"), "");
            JSONObject b = object(body);
            if (grant.equals("password")) {
                JSONObject u = userByEmail(b.optString("email"));
                if (u == null || !u.optString("password").equals(b.optString("password")))
                    throw authFail(400, "invalid_credentials", "Invalid login credentials");
                return session(u.optString("id"), UUID.randomUUID().toString());
            }
            if (grant.equals("refresh_token")) {
                // A used refresh token stays valid (like GoTrue's reuse window), so two racing refreshes both work.
                String[] s = refreshTokens.get(b.optString("refresh_token"));
                if (s == null) throw authFail(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found");
                return session(s[0], s[1]);
            }
            throw authFail(400, "validation_failed", "Unsupported grant_type " + grant);
        }
        if (what.equals("POST recover")) return json(200, new JSONObject());   // always, so nobody learns who has an account
        // Only the calling session's tokens are removed and no scope parameter is read; GoTrue's
        // logout defaults to the global scope, which ends every session of the user.
        if (what.equals("POST logout")) {
            String[] s = token == null ? null : accessTokens.get(token);
            if (s == null) throw authFail(401, "bad_jwt", "JWT expired or invalid");
            accessTokens.values().removeIf(v -> v[1].equals(s[1]));
            refreshTokens.values().removeIf(v -> v[1].equals(s[1]));
            return empty(204);
        }
        throw authFail(404, "not_found", "No auth endpoint " + what);
    }

    // ---------------------------------------------------------------- who sees what

    /** The caller with the people linked to them, worked out once per request. */
    private final class Who {
        final String uid; final Set<String> friends = new HashSet<>(), linked = new HashSet<>();
        Who(String uid) {
            this.uid = uid;
            for (JSONObject f : tables.get("friendships")) {
                String req = f.optString("requester"), addr = f.optString("addressee");
                String other = req.equals(uid) ? addr : addr.equals(uid) ? req : null;
                if (other == null) continue;
                linked.add(other);
                if ("accepted".equals(f.optString("status"))) friends.add(other);
            }
        }
        boolean mineOrFriend(String user) { return user.equals(uid) || friends.contains(user); }
    }

    private boolean visible(String table, JSONObject r, Who who) {
        switch (table) {
            case "trips": case "catches": case "trip_photos": case "photo_alerts":
                return who.mineOrFriend(r.optString("owner"));
            case "trip_attendees":
                JSONObject trip = find("trips", "id", r.opt("trip_id"));
                return trip != null && visible("trips", trip, who);
            case "profiles": return r.optString("id").equals(who.uid) || who.linked.contains(r.optString("id"));
            case "device_tokens": return r.optString("user_id").equals(who.uid);
            case "friendships": return r.optString("requester").equals(who.uid) || r.optString("addressee").equals(who.uid);
            case "app_config": return true;
            default: return false;   // crash_logs are write-only
        }
    }

    private JSONObject find(String table, String col, Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        for (JSONObject r : tables.get(table)) if (!r.isNull(col) && String.valueOf(r.opt(col)).equals(String.valueOf(value))) return r;
        return null;
    }

    private static void need(String table, String col) {
        if (!COLUMNS.get(table).contains(col)) throw fail(400, "42703", "column " + table + "." + col + " does not exist");
    }

    // ---------------------------------------------------------------- REST tables

    private synchronized Reply rest(String method, String table, List<String[]> q, byte[] body, String uid, String prefer) {
        if (!COLUMNS.containsKey(table)) throw fail(404, "42P01", "relation \"public." + table + "\" does not exist");
        boolean anonymousOk = method.equals("GET") && table.equals("app_config") || method.equals("POST") && table.equals("crash_logs");
        if (uid == null && !anonymousOk) throw fail(401, "not_logged_in", "Sign in first");
        Who who = new Who(uid);
        List<Predicate<JSONObject>> filters = new ArrayList<>();
        // Any other query parameter is taken as a column filter, so PostgREST's limit and offset
        // fail here with 42703 instead of paging.
        for (String[] p : q)
            if (!Set.of("select", "order", "on_conflict", "columns").contains(p[0])) filters.add(filter(table, p[0], p[1]));
        Predicate<JSONObject> match = r -> filters.stream().allMatch(f -> f.test(r));
        String ownerCol = OWNER.get(table);
        List<JSONObject> rows = tables.get(table);
        switch (method) {
            case "GET": {
                List<Sel> select = parseSelect(Objects.toString(param(q, "select"), "*"));
                project(table, new JSONObject(), select, who);   // checks the select list even when no row matches
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject r : rows) if (visible(table, r, who) && match.test(r)) found.add(r);
                String order = param(q, "order");
                if (order != null && !order.isEmpty()) found.sort(order(table, order));
                JSONArray out = new JSONArray();
                for (JSONObject r : found) out.put(project(table, r, select, who));
                // Prefer count options are ignored and no Content-Range header is sent, whereas
                // PostgREST reports the returned range and, with count=exact, the total.
                return json(200, out);
            }
            case "POST": return post(table, param(q, "on_conflict"), body, who, prefer);
            case "DELETE": {
                List<JSONObject> gone = new ArrayList<>();
                if (ownerCol != null && !table.equals("profiles"))
                    for (JSONObject r : rows) if (r.optString(ownerCol).equals(uid) && match.test(r)) gone.add(r);
                rows.removeAll(gone);
                if (table.equals("trips"))   // trip_attendees.trip_id references trips on delete cascade
                    for (JSONObject t : gone) tables.get("trip_attendees").removeIf(a -> a.optString("trip_id").equals(t.optString("id")));
                // DELETE always answers an empty 204, even with Prefer return=representation,
                // which in PostgREST returns the deleted rows.
                return empty(204);
            }
            // PATCH, PostgREST's update method, is not handled and gets 405 here, as do HEAD and
            // PUT.
            default: throw fail(405, "PGRST117", "Unsupported HTTP method: " + method);
        }
    }

    /** Insert (all rows or none); Prefer resolution=merge-duplicates upserts, resolution=ignore-duplicates skips. */
    private Reply post(String table, String onConflict, byte[] body, Who who, String prefer) {
        if (!INSERTABLE.contains(table)) throw refused(table);
        Object parsed = parse(body);
        JSONArray items = parsed instanceof JSONArray ? (JSONArray) parsed
            : parsed instanceof JSONObject ? new JSONArray().put(parsed) : null;
        if (items == null) throw fail(400, "PGRST102", "A JSON object or array was expected");
        List<String> key = onConflict != null ? Arrays.asList(onConflict.split(",")) : KEYS.getOrDefault(table, List.of("id"));
        for (String k : key) need(table, k);
        boolean merge = prefer.contains("resolution=merge-duplicates"), ignore = prefer.contains("resolution=ignore-duplicates");
        String ownerCol = OWNER.get(table);
        List<JSONObject> work = new ArrayList<>(tables.get(table)), result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject sent = items.optJSONObject(i);
            if (sent == null) throw fail(400, "PGRST102", "Every item must be a JSON object");
            for (String k : names(sent))
                if (!COLUMNS.get(table).contains(k))
                    throw fail(400, "PGRST204", "Could not find the '" + k + "' column of '" + table + "' in the schema cache");
            JSONObject row = copy(sent);
            if (ownerCol != null) set(row, ownerCol, who.uid);   // a sent owner is ignored
            defaults(table, row);
            if (table.equals("trip_attendees")) {   // only trips the caller sees can be joined
                JSONObject trip = find("trips", "id", row.opt("trip_id"));
                if (trip == null || !visible("trips", trip, who)) throw refused(table);
            }
            int at = indexOfKey(work, key, row);
            if (at < 0) { work.add(row); result.add(row); continue; }
            if (ignore) continue;
            if (!merge) {
                List<String> values = new ArrayList<>();
                for (String k : key) values.add(String.valueOf(row.opt(k)));
                throw new Fail(409, obj("code", "23505", "message", "duplicate key value violates unique constraint \"" + table + "_pkey\"",
                    "details", "Key (" + String.join(", ", key) + ")=(" + String.join(", ", values) + ") already exists.", "hint", null));
            }
            JSONObject merged = copy(work.get(at));
            // A phone's push token moves to whoever signs in on it; other rows stay their owner's.
            if (table.equals("device_tokens")) set(merged, ownerCol, who.uid);
            else if (ownerCol != null && !merged.optString(ownerCol).equals(who.uid)) throw refused(table);
            for (String k : names(sent)) if (!k.equals(ownerCol)) set(merged, k, sent.opt(k));
            work.set(at, merged);
            result.add(merged);
        }
        tables.put(table, work);
        return prefer.contains("return=minimal") ? empty(201) : json(201, new JSONArray(result));
    }

    private static int indexOfKey(List<JSONObject> rows, List<String> key, JSONObject row) {
        for (String k : key) if (row.isNull(k)) return -1;   // NULL never equals anything
        outer:
        for (int i = 0; i < rows.size(); i++) {
            for (String k : key)
                if (!String.valueOf(rows.get(i).opt(k)).equals(String.valueOf(row.opt(k)))) continue outer;
            return i;
        }
        return -1;
    }

    /** Numbers compare as numbers (a query value is text, so it is parsed), everything else as text. */
    private static int compare(Object a, Object b) {
        if (a instanceof Number) {
            try { return Double.compare(((Number) a).doubleValue(), Double.parseDouble(String.valueOf(b))); }
            catch (NumberFormatException ignored) { }
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Predicate<JSONObject> filter(String table, String col, String value) {
        need(table, col);
        int dot = value.indexOf('.');
        String op = dot < 0 ? "" : value.substring(0, dot), arg = value.substring(dot + 1);
        // Only eq, lt and in are parsed; PostgREST's other operators, such as neq, gt, gte, lte,
        // like, is and not., fail here with PGRST100.
        switch (op) {
            case "eq": return r -> !r.isNull(col) && compare(r.opt(col), arg) == 0;
            case "lt": return r -> !r.isNull(col) && compare(r.opt(col), arg) < 0;
            case "in": {
                if (!arg.startsWith("(") || !arg.endsWith(")")) break;
                List<String> items = new ArrayList<>();
                for (String s : arg.substring(1, arg.length() - 1).split(",")) items.add(s.trim().replaceAll("^\"(.*)\"$", "$1"));
                return r -> !r.isNull(col) && items.stream().anyMatch(v -> compare(r.opt(col), v) == 0);
            }
            default: break;
        }
        throw fail(400, "PGRST100", "failed to parse filter (" + value + ")");
    }

    /** order=col[.asc|.desc][.nullsfirst|.nullslast],...; by default nulls go last for asc, first for desc. */
    private static Comparator<JSONObject> order(String table, String spec) {
        Comparator<JSONObject> all = null;
        for (String part : spec.split(",")) {
            String[] bits = part.trim().split("\\.");
            String col = bits[0];
            need(table, col);
            boolean desc = false;
            Boolean nullsFirst = null;
            for (int i = 1; i < bits.length; i++) {
                if (bits[i].equals("asc") || bits[i].equals("desc")) desc = bits[i].equals("desc");
                else if (bits[i].equals("nullsfirst") || bits[i].equals("nullslast")) nullsFirst = bits[i].equals("nullsfirst");
                else throw fail(400, "PGRST100", "failed to parse order (" + spec + ")");
            }
            boolean nf = nullsFirst != null ? nullsFirst : desc, down = desc;
            Comparator<JSONObject> c = (a, b) -> {
                boolean an = a.isNull(col), bn = b.isNull(col);
                if (an || bn) return an == bn ? 0 : (an == nf ? -1 : 1);
                int v = compare(a.opt(col), b.opt(col));
                return down ? -v : v;
            };
            all = all == null ? c : all.thenComparing(c);
        }
        return all;
    }

    // ---------------------------------------------------------------- select with embedded resources

    /** One item of a select list: a column (inner == null) or an embedded resource `alias:name!hint(inner)`. */
    private static final class Sel {
        String alias, name, hint; List<Sel> inner;
        String label() { return alias != null ? alias : name; }
    }

    /** Splits at the commas outside parentheses; each part may hold its own list in parentheses. */
    private static List<Sel> parseSelect(String s) {
        List<Sel> out = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= s.length() && depth >= 0; i++) {
            char c = i < s.length() ? s.charAt(i) : ',';
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0) {
                if (!s.substring(start, i).isBlank()) out.add(parseItem(s.substring(start, i).trim()));
                start = i + 1;
            }
        }
        if (depth != 0 || out.isEmpty()) throw fail(400, "PGRST100", "failed to parse select parameter (" + s + ")");
        return out;
    }

    private static Sel parseItem(String part) {
        Sel sel = new Sel();
        int open = part.indexOf('(');
        String head = open < 0 ? part : part.substring(0, open);
        if (open >= 0) {
            if (!part.endsWith(")")) throw fail(400, "PGRST100", "failed to parse select parameter (" + part + ")");
            sel.inner = parseSelect(part.substring(open + 1, part.length() - 1));
        }
        int colon = head.indexOf(':');
        if (colon >= 0) { sel.alias = head.substring(0, colon).trim(); head = head.substring(colon + 1); }
        int bang = head.indexOf('!');
        if (bang >= 0) { sel.hint = head.substring(bang + 1).trim(); head = head.substring(0, bang); }
        sel.name = head.trim();
        if (sel.name.isEmpty()) throw fail(400, "PGRST100", "failed to parse select parameter (" + part + ")");
        return sel;
    }

    /** The column an embed of profiles follows: from the fk name (`trips_owner_fkey`) or a column hint, else the owner column. */
    private static String profileColumn(String table, String hint) {
        String col = hint == null ? OWNER.get(table)
            : hint.startsWith(table + "_") && hint.endsWith("_fkey") ? hint.substring(table.length() + 1, hint.length() - 5) : hint;
        if (col == null || !Set.of("owner", "user_id", "requester", "addressee").contains(col) || !COLUMNS.get(table).contains(col))
            throw fail(400, "PGRST200", "Could not find a relationship between '" + table + "' and 'profiles' in the schema cache");
        return col;
    }

    /** The selected columns of a row; embedded profiles and child rows obey the same visibility as a GET. */
    private JSONObject project(String table, JSONObject row, List<Sel> select, Who who) {
        JSONObject out = new JSONObject();
        for (Sel s : select) {
            if (s.inner == null && s.name.equals("*")) {
                for (String c : COLUMNS.get(table)) set(out, c, row.opt(c));
            } else if (s.inner == null) {
                need(table, s.name);
                set(out, s.label(), row.opt(s.name));
            } else if (s.name.equals("profiles")) {
                JSONObject p = find("profiles", "id", row.opt(profileColumn(table, s.hint)));
                set(out, s.label(), p != null && visible("profiles", p, who) ? project("profiles", p, s.inner, who) : null);
            } else if (table.equals("trips") && COLUMNS.containsKey(s.name) && COLUMNS.get(s.name).contains("trip_id")) {
                JSONArray children = new JSONArray();
                project(s.name, new JSONObject(), s.inner, who);   // checks the inner list even without children
                for (JSONObject c : tables.get(s.name))
                    if (!row.isNull("id") && c.optString("trip_id").equals(row.optString("id")) && visible(s.name, c, who))
                        children.put(project(s.name, c, s.inner, who));
                set(out, s.label(), children);
            } else {
                throw fail(400, "PGRST200", "Could not find a relationship between '" + table + "' and '" + s.name + "' in the schema cache");
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- RPC

    private synchronized Reply rpc(String fn, byte[] body, String uid) {
        JSONObject a = object(body);
        if (!RPCS.containsKey(fn) || !names(a).containsAll(RPCS.get(fn)))
            throw fail(404, "PGRST202", "Could not find the function public." + fn + "(" + String.join(", ", names(a)) + ") in the schema cache");
        if (uid == null) throw fail(401, "not_logged_in", "Sign in first");
        List<JSONObject> links = tables.get("friendships");
        String them = a.optString("other");
        JSONObject link = link(uid, them);
        switch (fn) {
            case "set_my_name": {
                JSONObject p = find("profiles", "id", uid);
                if (p != null) set(p, "name", a.optString("new_name").trim());
                return json(200, "null");
            }
            case "friend_photo_alerts": {
                Who who = new Who(uid);
                String since = a.isNull("since") ? "" : a.optString("since");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject r : tables.get("photo_alerts"))
                    if (who.friends.contains(r.optString("owner")) && r.optString("created_at").compareTo(since) > 0) found.add(r);
                found.sort(Comparator.comparing(r -> r.optString("created_at")));
                JSONArray out = new JSONArray();
                for (JSONObject r : found)
                    out.put(obj("owner", r.opt("owner"), "owner_name", r.opt("owner_name"), "photos", r.opt("photos"),
                        "created_at", r.opt("created_at")));
                return json(200, out);
            }
            case "add_friend": {
                JSONObject other = userByEmail(a.optString("email"));
                if (users.get(uid).optString("email").equalsIgnoreCase(a.optString("email").trim()))
                    throw fail(400, "self", "That is your own email");
                if (other == null) throw fail(400, "no_such_user", "Nobody uses the app with that email");
                JSONObject known = link(uid, other.optString("id"));
                if (known == null)
                    links.add(obj("id", UUID.randomUUID().toString(), "requester", uid, "addressee", other.optString("id"),
                        "status", "pending", "created_at", now()));
                else if (known.optString("status").equals("pending") && known.optString("requester").equals(other.optString("id")))
                    set(set(known, "status", "accepted"), "since", now());   // they had asked me already
                return json(200, "null");
            }
            case "answer_friend":
                if (link != null && link.optString("status").equals("pending") && link.optString("requester").equals(them)) {
                    if (a.optBoolean("accept")) set(set(link, "status", "accepted"), "since", now());
                    else links.remove(link);
                }
                return json(200, "null");
            default: {   // my_friends: friends first, then requests to me, then mine; by name within each
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject f : links) {
                    String req = f.optString("requester"), addr = f.optString("addressee");
                    if (!req.equals(uid) && !addr.equals(uid)) continue;
                    boolean accepted = f.optString("status").equals("accepted");
                    JSONObject p = find("profiles", "id", req.equals(uid) ? addr : req);
                    out.add(obj("id", req.equals(uid) ? addr : req, "name", p == null ? "" : p.optString("name"),
                        "email", p == null ? "" : p.optString("email"),
                        "status", accepted ? "friend" : req.equals(uid) ? "outgoing" : "incoming",
                        "since", accepted ? f.opt("since") : f.opt("created_at")));
                }
                List<String> rank = List.of("friend", "incoming", "outgoing");
                out.sort(Comparator.<JSONObject>comparingInt(o -> rank.indexOf(o.optString("status")))
                    .thenComparing(o -> o.optString("name").toLowerCase(Locale.ROOT)));
                return json(200, new JSONArray(out));
            }
        }
    }

    private static boolean isLink(JSONObject f, String x, String y) {
        String req = f.optString("requester"), addr = f.optString("addressee");
        return req.equals(x) && addr.equals(y) || req.equals(y) && addr.equals(x);
    }

    private JSONObject link(String x, String y) {
        for (JSONObject f : tables.get("friendships")) if (isLink(f, x, y)) return f;
        return null;
    }

    // ---------------------------------------------------------------- storage (bucket "media")

    /** Objects live under "<user id>/...": the owner writes and deletes them, the owner and accepted friends read them. */
    private synchronized Reply storage(String method, String rawPath, byte[] body, String uid, boolean upsert) {
        if (!rawPath.startsWith("media/")) throw fail(404, "not_found", "Bucket not found");
        String path = decode(rawPath.substring(6));
        int slash = path.indexOf('/');
        if (slash <= 0 || path.endsWith("/") || path.contains("..") || path.contains("//"))
            throw fail(400, "invalid_key", "Invalid object path: " + path);
        if (uid == null) throw fail(401, "not_logged_in", "Sign in first");
        String folder = path.substring(0, slash);
        switch (method) {
            case "POST": case "PUT":
                if (!folder.equals(uid)) throw refused("objects");
                if (storage.containsKey(path) && !upsert)
                    throw new Fail(409, obj("statusCode", "409", "code", "23505", "error", "Duplicate", "message", "The resource already exists"));
                storage.put(path, body.clone());
                return json(200, obj("Key", "media/" + path));
            case "GET":
                if (!new Who(uid).mineOrFriend(folder)) throw refused("objects");
                if (!storage.containsKey(path)) throw fail(404, "not_found", "Object not found");
                // Every object is served as application/octet-stream because the upload's
                // Content-Type is never stored, while Supabase Storage keeps and returns the type
                // given at upload.
                return new Reply(200, storage.get(path).clone(), "application/octet-stream");
            case "DELETE":
                if (!folder.equals(uid)) throw refused("objects");
                if (storage.remove(path) == null) throw fail(404, "not_found", "Object not found");
                return json(200, obj("message", "Successfully deleted"));
            default: throw fail(405, "method_not_allowed", "Unsupported method " + method);
        }
    }

    // ---------------------------------------------------------------- Open-Meteo stand-in

    private static final Object[][] PLACES = {
        {"Lake Lipno", 48.63, 14.22, "Czechia"}, {"Plitvice", 44.88, 15.62, "Croatia"},
        {"Lake Bled", 46.36, 14.09, "Slovenia"}, {"Drina", 44.0, 19.3, "Bosnia and Herzegovina"},
        {"Sava", 45.0, 18.0, "Croatia"}, {"Jablanica", 43.66, 17.76, "Bosnia and Herzegovina"},
        {"Neretva", 43.34, 17.81, "Bosnia and Herzegovina"}, {"Vrbas", 44.77, 17.19, "Bosnia and Herzegovina"},
        {"Sarajevo", 43.85, 18.36, "Bosnia and Herzegovina"}, {"Zagreb", 45.81, 15.98, "Croatia"},
        {"Belgrade", 44.80, 20.47, "Serbia"}, {"Lake Balaton", 46.83, 17.73, "Hungary"},
    };
    private static final List<String> DAILY = List.of("weather_code", "temperature_2m_max", "temperature_2m_min",
        "precipitation_probability_max", "precipitation_sum", "wind_speed_10m_max", "sunrise", "sunset");
    private static final int[] CODES = {0, 0, 1, 1, 2, 2, 3, 3, 45, 51, 61, 63, 80, 95};

    private static Fail meteoFail(String reason) { return new Fail(400, obj("error", true, "reason", reason)); }

    private static Reply meteo(String path, List<String[]> q) {
        // The search covers only the twelve names in PLACES and returns four fields per hit; the
        // Open-Meteo geocoding API searches a worldwide list and adds more fields, such as id,
        // elevation and admin areas.
        if (path.equals("/v1/search")) {   // places whose name starts with, then contains, the query
            String name = Objects.toString(param(q, "name"), "").trim().toLowerCase(Locale.ROOT);
            List<Object[]> hits = new ArrayList<>();
            for (int pass = 0; pass < 2 && name.length() >= 2; pass++)
                for (Object[] p : PLACES) {
                    String n = ((String) p[0]).toLowerCase(Locale.ROOT);
                    if (!hits.contains(p) && (pass == 0 ? n.startsWith(name) : n.contains(name))) hits.add(p);
                }
            JSONObject out = obj("generationtime_ms", 0.1);
            if (hits.isEmpty()) return json(200, out);   // the real service leaves "results" out
            JSONArray results = new JSONArray();
            int count = param(q, "count") == null ? 10 : Integer.parseInt(param(q, "count").trim());
            for (Object[] p : hits.subList(0, Math.min(count, hits.size())))
                results.put(obj("name", p[0], "latitude", p[1], "longitude", p[2], "country", p[3]));
            return json(200, set(out, "results", results));
        }
        if (!path.equals("/v1/forecast")) return json(404, obj("error", true, "reason", "Not Found"));
        double lat = coordinate(q, "latitude", 90), lng = coordinate(q, "longitude", 180);
        LocalDate from = date(q, "start_date"), to = date(q, "end_date"), today = LocalDate.now(ZoneOffset.UTC);
        if (to.isBefore(from)) throw meteoFail("End-date must be larger or equals than start-date");
        if (to.isAfter(today.plusDays(16)) || from.isBefore(today.minusDays(92)))
            throw meteoFail("Parameter 'start_date' is out of allowed range from " + today.minusDays(92) + " to " + today.plusDays(16));
        List<String> daily = new ArrayList<>();
        for (String v : Objects.toString(param(q, "daily"), "").split(",")) {
            if (v.isBlank()) continue;
            if (!DAILY.contains(v.trim())) throw meteoFail("Cannot initialize ForecastVariableDaily from invalid String value " + v);
            daily.add(v.trim());
        }
        String hourly = Objects.toString(param(q, "hourly"), "").trim();
        // hourly must equal pressure_msl, so a comma list that Open-Meteo would accept fails here
        // even when it includes pressure_msl.
        if (!hourly.isEmpty() && !hourly.equals("pressure_msl"))
            throw meteoFail("Cannot initialize ForecastVariable from invalid String value " + hourly + " (this stand-in knows pressure_msl)");
        int offset = (int) Math.round(lng / 15);   // "timezone=auto": a whole-hour zone from the longitude
        JSONObject d = obj("time", new JSONArray()), h = obj("time", new JSONArray(), "pressure_msl", new JSONArray());
        for (String v : daily) set(d, v, new JSONArray());
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            // the same place and day always give the same weather
            Random rnd = new Random((Math.round(lat * 100) * 1_000_003L + Math.round(lng * 100)) * 92_821L + day.toEpochDay());
            int doy = day.getDayOfYear(), code = CODES[rnd.nextInt(CODES.length)];
            boolean wet = code >= 51;
            double season = -Math.cos(2 * Math.PI * (doy - 15) / 365.25) * (lat < 0 ? -1 : 1);
            double base = 13 - 0.45 * (Math.abs(lat) - 45) + 10 * season;
            double max = base + 4 + rnd.nextDouble() * 5 - (wet ? 2 : 0), min = base - 3 - rnd.nextDouble() * 5;
            // sun times from the sun's declination and the latitude
            double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + doy) / 365));
            double cosH = Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(lat)) * Math.tan(decl)));
            double half = Math.toDegrees(Math.acos(cosH)) / 15, noon = 12 + offset - lng / 15;
            Map<String, Object> values = Map.of("weather_code", code, "temperature_2m_max", round1(max),
                "temperature_2m_min", round1(min), "precipitation_probability_max", wet ? 55 + rnd.nextInt(45) : rnd.nextInt(25),
                "precipitation_sum", wet ? round1(0.5 + rnd.nextDouble() * 14) : 0.0,
                "wind_speed_10m_max", round1(4 + rnd.nextDouble() * (code == 95 ? 40 : 22)),
                "sunrise", day + "T" + clock(noon - half), "sunset", day + "T" + clock(noon + half));
            d.optJSONArray("time").put(day.toString());
            for (String v : daily) d.optJSONArray(v).put(values.get(v));
            // pressure: a level for the day, a drift (so the trend over the fishing hours varies) and the 12-hour tide
            double level = 1013 + rnd.nextGaussian() * 8 - (wet ? 5 : 0), drift = (rnd.nextDouble() * 2 - 1) * 0.3;
            for (int hour = 0; hour < 24; hour++) {
                h.optJSONArray("time").put(String.format(Locale.US, "%sT%02d:00", day, hour));
                h.optJSONArray("pressure_msl").put((Object) round1(level + drift * (hour - 12) + 0.5 * Math.sin(hour * Math.PI / 6)));
            }
        }
        // timezone is a GMT±n label worked out from the longitude and elevation is always 200,
        // while Open-Meteo with timezone=auto names the location's own zone and reports terrain
        // elevation; the query's timezone value is never read.
        JSONObject out = obj("latitude", lat, "longitude", lng, "generationtime_ms", 0.1, "utc_offset_seconds", offset * 3600,
            "timezone", "GMT" + (offset >= 0 ? "+" : "") + offset, "elevation", 200);
        if (!daily.isEmpty()) set(out, "daily", d);
        if (!hourly.isEmpty()) set(out, "hourly", h);
        return json(200, out);
    }

    private static double coordinate(List<String[]> q, String name, double limit) {
        double x;
        try { x = Double.parseDouble(Objects.toString(param(q, name), "").trim()); }
        catch (NumberFormatException e) { throw meteoFail("Parameter '" + name + "' must be a number, given: " + param(q, name)); }
        if (Math.abs(x) > limit) throw meteoFail(name + " must be in range of -" + (int) limit + " to " + (int) limit + "°. Given: " + x + ".");
        return x;
    }

    private static LocalDate date(List<String[]> q, String name) {
        try { return LocalDate.parse(Objects.toString(param(q, name), "").trim()); }
        catch (RuntimeException e) { throw meteoFail("Invalid date format. Make sure to use 'YYYY-MM-DD' for '" + name + "'. Given: " + param(q, name)); }
    }

    private static double round1(double x) { return Math.round(x * 10) / 10.0; }

    private static String clock(double hours) {
        int minutes = (int) Math.round(((hours % 24) + 24) % 24 * 60) % (24 * 60);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
