/*
 * Stand-in for the backend server, which can't be had: a small in-memory replacement on 127.0.0.1
 * (JDK HttpServer, Jackson), written from the calls the app's ApiService makes. It is also the
 * billing and sign-in service: a new parent is unpaid, and only a test's own markPaid(email) pays.
 * The "device calls" below stand in for the child's device, another program that can't be had.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class BackendStandIn {

    private static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String QUARTER_PLAN = "android-4999-quarter-7-day-trial";
    private static final String YEAR_PLAN = "android-13999-year-7-day-trial";

    private final HttpServer server;
    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private boolean useStripe;

    private final List<Parent> parents = new ArrayList<>();
    private final Map<String, Parent> sessions = new HashMap<>();
    private final List<Child> children = new ArrayList<>();
    private final List<Device> devices = new ArrayList<>();
    /** App reviews keyed by "android:package" or "ios:bundle", as api/android_apps and api/ios_apps send them. */
    private final Map<String, Map<String, Object>> catalogue = new HashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    private final List<Map<String, Object>> productReviews = new ArrayList<>();
    private final List<Map<String, Object>> failedPayments = new ArrayList<>();
    private final List<String> passwordResetRequests = new ArrayList<>();

    private BackendStandIn(HttpServer server) {
        this.server = server;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        json.setDateFormat(format);
    }

    /** Starts a stand-in on 127.0.0.1 at a free port. */
    public static BackendStandIn start() {
        return start(0);
    }

    /** Starts a stand-in on 127.0.0.1 at this port (0: a free one). */
    public static BackendStandIn start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendStandIn standIn = new BackendStandIn(http);
            http.createContext("/", standIn::handle);
            http.start();
            return standIn;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server stand-in", e);
        }
    }

    /** Runs the stand-in on the port of R.string.base_url (8080) or the one given, until stopped. */
    public static void main(String[] args) {
        BackendStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server stand-in at " + standIn.baseUrl());
    }

    /** "http://127.0.0.1:PORT/", for ApiClient.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- test-only calls (no endpoint sets these) ----

    /** Makes the parent paid (payment_state "paid"); nothing else does. */
    public synchronized void markPaid(String email) {
        parentByEmail(email).paymentState = "paid";
    }

    /** Sets fentevel_status: "active", "purchasable" or "not_available_for_partner". */
    public synchronized void setFenteVelStatus(String email, String status) {
        parentByEmail(email).fenteVelStatus = status;
    }

    /** Sets the parent's demo flag. */
    public synchronized void setDemo(String email, boolean demo) {
        parentByEmail(email).demo = demo;
    }

    /** Answer of api/parents/android_settings: Stripe (true) or Play (false, the default). */
    public synchronized void setUseStripe(boolean useStripe) {
        this.useStripe = useStripe;
    }

    /** The product reviews parents sent (parent_id, rating, feedback, will_write_review), oldest first. */
    public synchronized List<Map<String, Object>> productReviews() {
        return new ArrayList<>(productReviews);
    }

    /** The push token the parent's app last registered (api/parent_device), or null. */
    public synchronized String pushToken(String email) {
        return parentByEmail(email).pushToken;
    }

    // ---- device calls: what the child's device would do ----

    /** The child's app registers with the code shown to the parent; returns the device id. */
    public long registerDevice(String registrationCode, String os, boolean installed) {
        return registerDevice(registrationCode, os, installed, false);
    }

    /** As above, also saying whether the MDM profile (iOS) is installed. */
    public synchronized long registerDevice(String registrationCode, String os, boolean installed, boolean mdmInstalled) {
        if (!"android".equals(os) && !"ios".equals(os)) throw new IllegalArgumentException("os is android or ios");
        for (Device d : devices) {
            if (!d.registered && d.code.equalsIgnoreCase(registrationCode) && d.codeExpires.after(new Date())) {
                d.registered = true;
                d.os = os;
                d.installed = installed;
                d.mdmInstalled = mdmInstalled;
                return d.id;
            }
        }
        throw new IllegalArgumentException("unknown or expired registration code " + registrationCode);
    }

    /**
     * Uploads an installed app: Android package or iOS bundle, its name, level "red"|"yellow"|"black",
     * and its review (keys as api/android_apps sends them: summary, bottom_line, age_rating,
     * red_ratings [{title,score}], parent_guides [{title,url}], ...; may be null). The review fills
     * the catalogue under that package/bundle.
     */
    public synchronized void addInstalledApp(long deviceId, String packageOrBundle, String name, String level,
                                             Map<String, Object> review) {
        Device d = registeredDevice(deviceId);
        if (!Arrays.asList("red", "yellow", "black").contains(level)) throw new IllegalArgumentException("level " + level);
        boolean ios = "ios".equals(d.os);
        String key = d.os + ":" + packageOrBundle;
        Map<String, Object> entry = catalogue.get(key);
        long id = entry == null ? nextId++ : (Long) entry.get("id");
        entry = obj("object_type", ios ? "itunes_app" : "android_app", "id", id, "name", name,
                ios ? "bundle" : "package", packageOrBundle, "level", level, "icon_url", null,
                "red_ratings", new ArrayList<>(), "yellow_ratings", new ArrayList<>(), "parent_guides", new ArrayList<>());
        if (review != null) entry.putAll(review);
        catalogue.put(key, entry);
        d.apps.removeIf(a -> packageOrBundle.equals(a.get("bundle_or_package")));
        d.apps.add(obj("object_type", "device_app", "id", id, "name", name, "level", level,
                "bundle_or_package", packageOrBundle, "icon_url", null, "installed", new Date(),
                "uninstalled", null, "reinstalled", null));
    }

    /** Starts a text thread with these contacts; returns its key. */
    public synchronized String addTextThread(long deviceId, List<Long> contactIds, List<String> contactNames) {
        TextThread t = new TextThread();
        t.key = "thread-" + nextId++;
        t.contactIds = new ArrayList<>(contactIds);
        t.contactNames = new ArrayList<>(contactNames);
        registeredDevice(deviceId).threads.add(t);
        return t.key;
    }

    /** Adds a message to a thread; returns its id. */
    public synchronized long addTextMessage(long deviceId, String threadKey, String body, boolean outgoing,
                                            String senderName, long senderContactId, Date timestamp) {
        Device d = registeredDevice(deviceId);
        TextThread t = thread(d, threadKey);
        if (t == null) throw new IllegalArgumentException("no thread " + threadKey);
        long id = nextId++;
        t.messages.add(obj("id", id, "body", body, "media", false, "outgoing", outgoing, "sender_name", senderName,
                "sender_contact_id", senderContactId, "timestamp", timestamp, "attachments", new ArrayList<>()));
        t.newContent = true;
        d.textsNew++;
        d.lastUpdate = new Date();
        return id;
    }

    /**
     * Attaches a file to a message; the stand-in serves it at the returned absolute URL. A file still
     * waiting for Wi-Fi (pendingWifi) has no content and no URL yet.
     */
    @SuppressWarnings("unchecked")
    public synchronized String addTextAttachment(long deviceId, long messageId, String name, String mimeType,
                                                 String fileType, boolean pendingWifi, byte[] content) {
        for (TextThread t : registeredDevice(deviceId).threads) {
            for (Map<String, Object> m : t.messages) {
                if (!m.get("id").equals(messageId)) continue;
                String url = null;
                if (!pendingWifi) {
                    String key = token();
                    media.put(key, new Media(mimeType, content));
                    url = baseUrl() + "media/" + key;
                }
                // Only a video has a preview image (thumb_url); a photo is its own preview.
                String thumbUrl = mimeType != null && mimeType.startsWith("video/") ? url : null;
                ((List<Object>) m.get("attachments")).add(obj("id", nextId++, "name", name, "mime_type", mimeType,
                        "url", url, "thumb_url", thumbUrl, "file_type", fileType, "pending_wifi", pendingWifi));
                m.put("media", true);
                return url;
            }
        }
        throw new IllegalArgumentException("no message " + messageId);
    }

    /** Adds a phone call (contactId 0: no contact; duration as the app shows it); returns its id. */
    public synchronized long addCall(long deviceId, long contactId, String contactName, String phoneNumber,
                                     boolean outgoing, Date timestamp, String duration) {
        Device d = registeredDevice(deviceId);
        long id = nextId++;
        d.calls.add(obj("object_type", "phone_call", "id", id, "contact_name", contactName, "contact_id", contactId,
                "phone_number", phoneNumber, "outgoing", outgoing, "timestamp", timestamp, "duration", duration));
        d.callsNew++;
        d.lastUpdate = new Date();
        return id;
    }

    /** Adds a contact from the device's address book; returns its id. */
    public synchronized long addContact(long deviceId, String firstName, String lastName,
                                        List<String> phoneNumbers, List<String> emails) {
        Device d = registeredDevice(deviceId);
        long id = nextId++;
        d.contacts.add(obj("object_type", "contact", "id", id, "first_name", firstName, "last_name", lastName,
                "phone_numbers", new ArrayList<>(phoneNumbers), "emails", new ArrayList<>(emails)));
        d.contactsNew++;
        d.lastUpdate = new Date();
        return id;
    }

    /** Adds a visited web page. */
    public synchronized void addWebVisit(long deviceId, String title, String url, Date timestamp) {
        Device d = registeredDevice(deviceId);
        d.visits.add(obj("object_type", "web_visit", "title", title, "url", url, "timestamp", timestamp));
        d.visitsNew++;
        d.lastUpdate = new Date();
    }

    /** Reports the device's import (backup) state; a finished import (not currentlyImporting) is its last import. */
    public synchronized void setImportState(long deviceId, boolean currentlyImporting, String stateMessage,
                                            int totalImportPrediction, int remainingSeconds,
                                            boolean finishedButNotViewed, long checkAgainInSeconds) {
        Device d = registeredDevice(deviceId);
        d.importState = obj("object_type", "import_state", "device_id", d.id, "currently_importing", currentlyImporting,
                "state_message", stateMessage, "total_import_prediction", totalImportPrediction,
                "remaining_seconds", remainingSeconds, "finished_but_not_viewed", finishedButNotViewed,
                "check_again_in_seconds", checkAgainInSeconds);
        if (!currentlyImporting) d.lastImport = new Date();
    }

    /** Puts a text notice (with a back bar) before the device's lists until the parent goes back from it. */
    public synchronized void setNotice(long deviceId, String text) {
        registeredDevice(deviceId).notice = obj("object_type", "info_screen", "format", "text", "body", text, "back_button", true);
    }

    /** Reports a backup import that found no new backup; the import state then carries its result and screen. */
    public synchronized void setBackupResult(long deviceId, int resultCode, String lastBackupText, String explanationText,
                                             String emailInstructionsText) {
        registeredDevice(deviceId).backupResult = list(obj("object_type", "iloot_result", "result_code", resultCode),
                obj("object_type", "info_screen", "format", "no_new_backups", "last_backup_text", lastBackupText,
                        "explanation_text", explanationText, "email_instructions_text", emailInstructionsText));
    }

    /** Whether the parent asked for an import since the device last looked; looking clears the request. */
    public synchronized boolean takeSyncRequest(long deviceId) {
        Device d = registeredDevice(deviceId);
        boolean requested = d.syncRequested;
        d.syncRequested = false;
        return requested;
    }

    // ---- state ----

    private static final class Parent {
        long id;
        String email, password, firstName, lastName, timezone, loginToken, pushToken;
        String paymentState = "unpaid", fenteVelStatus = "purchasable";
        boolean demo, notifyEmail = true, notifyPush = true;
    }

    private static final class Child {
        long id;
        Parent parent;
        String firstName, birthdate, timezone;
    }

    private static final class Device {
        long id;
        Child child;
        String name, os, code;
        Date codeExpires, lastUpdate, lastImport;
        boolean enableFenteVel, registered, installed, mdmInstalled, wifiOnly;
        final Map<String, Object> services = obj("sms", true, "sms_content", true, "contacts", true,
                "phone_calls", true, "web_history", true, "network", false, "gps", false, "adult_media", false);
        final List<Schedule> schedules = new ArrayList<>();
        Map<String, Object> override, importState;
        final List<Map<String, Object>> apps = new ArrayList<>(), calls = new ArrayList<>(),
                contacts = new ArrayList<>(), visits = new ArrayList<>();
        final List<TextThread> threads = new ArrayList<>();
        int textsNew, callsNew, contactsNew, visitsNew;
        Map<String, Object> notice;
        List<Object> backupResult;
        boolean syncRequested;
    }

    private static final class Schedule {
        long id;
        String name;
        final boolean[] days = new boolean[7];
        int startHour, startMinute, endHour, endMinute;
        boolean active = true;
    }

    private static final class TextThread {
        String key;
        List<Long> contactIds;
        List<String> contactNames;
        final List<Map<String, Object>> messages = new ArrayList<>();
        boolean newContent;
    }

    private static final class Media {
        final String mimeType;
        final byte[] content;

        Media(String mimeType, byte[] content) {
            this.mimeType = mimeType;
            this.content = content;
        }
    }

    /** A non-2xx answer with the server's error body. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: method, path segments, query parameters, body, caller. */
    private final class Req {
        final String method;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange ex;
        String token;

        Req(HttpExchange ex) {
            this.ex = ex;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            path = p.split("/");
            for (int i = 0; i < path.length; i++) path[i] = decode(path[i]);
            parse(ex.getRequestURI().getRawQuery(), query);
        }

        private void parse(String raw, Map<String, String> into) {
            if (raw != null && !raw.isEmpty()) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) into.put(decode(pair), "");
                    else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        /** The fields of a form-encoded body (the login sends its credentials there, not in the URL). */
        Map<String, String> form() throws IOException {
            Map<String, String> fields = new HashMap<>();
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), fields);
            }
            return fields;
        }

        boolean is(String m, String pattern) {
            String[] parts = pattern.split("/");
            if (!method.equals(m) || parts.length != path.length) return false;
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals("*") && !parts[i].equals(path[i])) return false;
            }
            return true;
        }

        long id(int segment) {
            try {
                return Long.parseLong(path[segment]);
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not found");
            }
        }

        String str(String name) {
            return query.get(name);
        }

        String required(String name) {
            String v = query.get(name);
            if (v == null || v.trim().isEmpty()) throw new Fail(400, name + " is required");
            return v.trim();
        }

        Boolean bool(String name) {
            String v = query.get(name);
            if (v == null) return null;
            if (!v.equals("true") && !v.equals("false")) throw new Fail(400, name + " must be true or false");
            return Boolean.valueOf(v);
        }

        Integer integer(String name, int min, int max) {
            String v = query.get(name);
            if (v == null) return null;
            try {
                int i = Integer.parseInt(v);
                if (i >= min && i <= max) return i;
            } catch (NumberFormatException ignored) {
            }
            throw new Fail(400, name + " must be a number from " + min + " to " + max);
        }

        JsonNode body() throws IOException {
            try (InputStream in = ex.getRequestBody()) {
                JsonNode node = json.readTree(in);
                if (node == null || !node.path("data").isObject()) throw new Fail(400, "data is required");
                return node.get("data");
            } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
                throw new Fail(400, "the body is not JSON");
            }
        }

        /** The caller, from "Authorization: Bearer <token>". */
        Parent me() {
            String header = ex.getRequestHeaders().getFirst("Authorization");
            if (header != null && header.startsWith("Bearer ")) {
                token = header.substring(7).trim();
                Parent p = sessions.get(token);
                if (p != null) return p;
            }
            throw new Fail(401, "Please log in again");
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (this) {
            try {
                Object result = route(new Req(ex));
                if (result instanceof Media) {
                    type = ((Media) result).mimeType;
                    out = ((Media) result).content;
                } else if (result instanceof String) {
                    type = "text/html; charset=utf-8";
                    out = ((String) result).getBytes(StandardCharsets.UTF_8);
                } else {
                    out = json.writeValueAsBytes(result);
                }
            } catch (Fail f) {
                status = f.code;
                out = error(f.code, f.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                out = error(500, e.toString());
            }
        }
        if (out == null) out = new byte[0];
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    private byte[] error(int code, String message) throws IOException {
        return json.writeValueAsBytes(list(obj("error", obj("code", code, "message", message))));
    }

    private Object route(Req r) throws IOException {
        // public: before a session exists
        if (r.is("GET", "api/parents/android_settings")) return list(obj("object_type", "settings", "use_stripe", useStripe));
        if (r.is("POST", "api/parents/login")) return login(r);
        if (r.is("POST", "api/parents")) return signUp(r);
        if (r.is("POST", "api/send_password_reset_email")) return passwordReset(r);
        if (r.is("GET", "api/android_products")) return list(
                obj("id", 1L, "interval", "quarter", "price", "$49.99", "store_identifier", "quarterly_subscription_free_trial"),
                obj("id", 2L, "interval", "year", "price", "$139.99", "store_identifier", "annual_subscription_free_trial"));
        if (r.is("GET", "users/*/subscriptions/new")) return stripePage(r);
        if (r.is("GET", "media/*")) {
            Media m = media.get(r.path[1]);
            if (m == null) throw new Fail(404, "Not found");
            return m;
        }

        Parent me = r.me();
        // account
        if (r.is("POST", "api/parents/logout")) {
            sessions.remove(r.token);
            return list();
        }
        if (r.is("GET", "api/parent")) return list(user(me, r.token));
        if (r.is("PATCH", "api/parent")) return editParent(r, me);
        if (r.is("GET", "api/notification_preferences")) return list(notificationPrefs(me));
        if (r.is("PATCH", "api/notification_preferences")) {
            if (r.bool("email") != null) me.notifyEmail = r.bool("email");
            if (r.bool("push") != null) me.notifyPush = r.bool("push");
            return list(notificationPrefs(me));
        }
        if (r.is("PATCH", "api/parent_device")) {
            me.pushToken = r.required("push_token");
            return list();
        }
        if (r.is("POST", "api/product_reviews")) {
            Integer rating = r.integer("rating", 1, 5);
            if (rating == null) throw new Fail(400, "rating is required");
            productReviews.add(obj("parent_id", me.id, "rating", rating, "feedback", r.str("feedback"),
                    "will_write_review", r.bool("will_write_review")));
            return list();
        }
        if (r.is("POST", "api/android_payments")) return androidPayment(r, me);
        if (r.is("POST", "api/failed_payments")) {
            failedPayments.add(obj("parent_id", me.id, "report", r.body()));
            return list(user(me, r.token));
        }

        // children and devices
        if (r.is("GET", "api/children_and_devices")) {
            List<Object> out = new ArrayList<>();
            for (Child c : children) if (c.parent == me) out.add(child(c));
            return out;
        }
        if (r.is("POST", "api/children")) {
            Child c = new Child();
            c.id = nextId++;
            c.parent = me;
            c.firstName = r.required("first_name");
            c.birthdate = birthdate(r.str("birthdate"));
            c.timezone = r.str("timezone");
            children.add(c);
            return list(child(c));
        }
        if (r.is("PATCH", "api/children/*")) {
            Child c = child(me, r.id(2));
            if (r.str("first_name") != null) c.firstName = r.required("first_name");
            if (r.str("birthdate") != null) c.birthdate = birthdate(r.str("birthdate"));
            if (r.str("timezone") != null) c.timezone = r.str("timezone");
            return list(child(c));
        }
        if (r.is("DELETE", "api/children/*")) {
            Child c = child(me, r.id(2));
            devices.removeIf(d -> d.child == c);
            children.remove(c);
            return list();
        }
        if (r.is("POST", "api/children/*/devices")) {
            Device d = new Device();
            d.id = nextId++;
            d.child = child(me, r.id(2));
            d.name = r.required("name");
            d.enableFenteVel = Boolean.TRUE.equals(r.bool("enable_fentevel"));
            newCode(d);
            devices.add(d);
            return list(device(d));
        }
        if (r.is("GET", "api/children/*/devices/*")) {
            Device d = device(me, r.id(2), r.id(4));
            if (!d.registered && !d.codeExpires.after(new Date())) newCode(d);
            return list(device(d));
        }
        if (r.is("PATCH", "api/children/*/devices/*")) {
            Device d = device(me, r.id(2), r.id(4));
            d.name = r.required("name");
            return list(device(d));
        }
        if (r.is("DELETE", "api/children/*/devices/*")) {
            Device d = device(me, r.id(2), r.id(4));
            checkPassword(me, r.str("password"));
            devices.remove(d);
            return list();
        }
        if (r.is("GET", "api/children/*/devices/*/preferences") || r.is("PATCH", "api/children/*/devices/*/preferences")) {
            Device d = device(me, r.id(2), r.id(4));
            if (r.bool("upload_text_attachments_wifi_only") != null) d.wifiOnly = r.bool("upload_text_attachments_wifi_only");
            return list(obj("object_type", "device_preferences", "upload_text_attachments_wifi_only", d.wifiOnly));
        }
        if (r.is("GET", "api/children/*/devices/*/service_preferences") || r.is("PATCH", "api/children/*/devices/*/service_preferences")) {
            Device d = device(me, r.id(2), r.id(4));
            for (String key : new ArrayList<>(d.services.keySet())) {
                if (r.bool(key) != null) d.services.put(key, r.bool(key));
            }
            Map<String, Object> out = obj("object_type", "service_preferences");
            out.putAll(d.services);
            return list(out);
        }

        // apps of concern
        if (r.is("GET", "api/children/*/devices/*/concerned_apps")) {
            Device d = device(me, r.id(2), r.id(4));
            // not set up: a not_activated screen without text, so the app shows its own link to the code
            if (!d.registered || !d.installed) return list(obj("object_type", "info_screen", "format", "not_activated", "back_button", false));
            if ("ios".equals(d.os) && !d.mdmInstalled) {
                // the links ask the app for its MDM check and its reinstall flow
                return list(obj("object_type", "info_screen", "format", "not_activated", "back_button", false,
                        "paragraph1", "The MDM profile has been removed from the device.",
                        "paragraph2", "[Tap here](tortenix://install-mdm-instructions) to fix this, or [reinstall the child app](tortenix://reinstall)."));
            }
            return new ArrayList<>(d.apps);
        }
        if (r.is("GET", "api/android_apps/*") || r.is("GET", "api/ios_apps/*")) {
            Map<String, Object> review = catalogue.get((r.path[1].equals("ios_apps") ? "ios:" : "android:") + r.path[2]);
            if (review == null) throw new Fail(404, "No review for this app yet");
            return list(review);
        }

        // schedules and overrides
        if (r.is("GET", "api/v2/devices/*/apps_schedules")) {
            Device d = device(me, r.id(3));
            if (!d.registered || !d.installed) return list(obj("object_type", "info_screen", "format", "not_activated", "back_button", false));
            List<Object> out = list(master(d));
            for (Schedule s : d.schedules) out.add(schedule(d, s));
            return out;
        }
        if (r.is("POST", "api/v2/devices/*/apps_schedules")) {
            Device d = device(me, r.id(3));
            Schedule s = new Schedule();
            s.id = nextId++;
            editSchedule(r, s, true);
            d.schedules.add(s);
            return list(master(d), schedule(d, s));
        }
        if (r.is("PATCH", "api/v2/devices/*/apps_schedules/*") || r.is("DELETE", "api/v2/devices/*/apps_schedules/*")) {
            Device d = device(me, r.id(3));
            Schedule s = null;
            for (Schedule each : d.schedules) if (each.id == r.id(5)) s = each;
            if (s == null) throw new Fail(404, "Schedule not found");
            if (r.method.equals("DELETE")) {
                d.schedules.remove(s);
                return list();
            }
            editSchedule(r, s, false);
            return list(master(d), schedule(d, s));
        }
        if (r.is("PATCH", "api/v2/devices/*/apps_override")) return override(r, device(me, r.id(3)));

        // what the device holds
        if (r.path.length >= 3 && r.path[0].equals("api") && r.path[1].equals("devices")) return deviceData(r, device(me, r.id(2)));
        throw new Fail(404, "Not found");
    }

    // ---- account ----

    private Object login(Req r) throws IOException {
        Map<String, String> form = r.form();
        Parent p = findParent(form.get("login"));
        if (p == null || !p.password.equals(form.get("password"))) throw new Fail(401, "Invalid email or password");
        return list(user(p, newSession(p)));
    }

    private Object signUp(Req r) {
        String email = r.required("email");
        String password = r.required("password");
        String first = r.required("first_name");
        String last = r.required("last_name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "email is not valid");
        if (findParent(email) != null) throw new Fail(409, "This email already exists");
        Parent p = new Parent();
        p.id = nextId++;
        p.email = email;
        p.password = password;
        p.firstName = first;
        p.lastName = last;
        p.loginToken = token();
        parents.add(p);
        return list(user(p, newSession(p)));
    }

    private Object passwordReset(Req r) {
        Parent p = findParent(r.required("email"));
        if (p == null) throw new Fail(404, "No account uses this email");
        passwordResetRequests.add(p.email);
        return list();
    }

    private Object editParent(Req r, Parent me) {
        checkPassword(me, r.str("password"));
        if (r.str("new_password") != null) {
            me.password = r.required("new_password");
            return list(user(me, r.token));
        }
        if (r.str("email") != null) {
            String email = r.required("email");
            Parent other = findParent(email);
            if (other != null && other != me) throw new Fail(409, "This email already exists");
            me.email = email;
        }
        if (r.str("first_name") != null) me.firstName = r.required("first_name");
        if (r.str("last_name") != null) me.lastName = r.required("last_name");
        if (r.str("timezone") != null) me.timezone = r.str("timezone");
        return list(user(me, r.token));
    }

    private Object androidPayment(Req r, Parent me) throws IOException {
        JsonNode purchase;
        try {
            purchase = json.readTree(r.body().path("iap_json").asText(""));
        } catch (IOException e) {
            throw new Fail(400, "iap_json is not a purchase");
        }
        String product = purchase == null ? "" : purchase.path("productId").asText("");
        if (!product.equals("quarterly_subscription_free_trial") && !product.equals("annual_subscription_free_trial")
                || purchase.path("orderId").asText("").isEmpty() || purchase.path("purchaseToken").asText("").isEmpty()) {
            throw new Fail(400, "iap_json is not a purchase");
        }
        // A billing stand-in verifies no purchase: only markPaid makes a parent paid.
        if (!"paid".equals(me.paymentState)) throw new Fail(400, "purchase could not be verified");
        return list(user(me, r.token));
    }

    /** The Stripe page: signs in by login_email + login_token, takes no payment, never leads to "welcome". */
    private String stripePage(Req r) {
        Parent p = findParent(r.str("login_email"));
        if (p == null || !String.valueOf(p.id).equals(r.path[1]) || !p.loginToken.equals(r.str("login_token"))) {
            throw new Fail(403, "Sign-in failed");
        }
        String plan = r.str("plan_identifier");
        if (!QUARTER_PLAN.equals(plan) && !YEAR_PLAN.equals(plan)) throw new Fail(400, "Unknown plan");
        return "<html><body><h1>Subscription</h1><p>Plan: " + plan + "</p>"
                + "<p>Payment is not available here. Nothing was charged.</p></body></html>";
    }

    private Parent findParent(String email) {
        for (Parent p : parents) if (p.email.equalsIgnoreCase(email == null ? "" : email.trim())) return p;
        return null;
    }

    private Parent parentByEmail(String email) {
        Parent p = findParent(email);
        if (p == null) throw new IllegalArgumentException("no parent " + email);
        return p;
    }

    private void checkPassword(Parent me, String password) {
        if (password == null || password.isEmpty()) throw new Fail(400, "password is required");
        if (!me.password.equals(password)) throw new Fail(403, "Current password is incorrect");
    }

    private String newSession(Parent p) {
        String token = token();
        sessions.put(token, p);
        return token;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Map<String, Object> user(Parent p, String token) {
        return obj("object_type", "parent", "id", p.id, "email", p.email, "first_name", p.firstName,
                "last_name", p.lastName, "payment_state", p.paymentState, "fentevel_status", p.fenteVelStatus,
                "login_token", p.loginToken, "timezone", p.timezone, "token", token, "demo", p.demo);
    }

    private static Map<String, Object> notificationPrefs(Parent p) {
        return obj("id", p.id, "email", p.notifyEmail, "push", p.notifyPush, "parent_id", p.id);
    }

    // ---- children and devices ----

    private Child child(Parent me, long id) {
        for (Child c : children) if (c.id == id && c.parent == me) return c;
        throw new Fail(404, "Child not found");
    }

    private Device device(Parent me, long childId, long deviceId) {
        Device d = device(me, deviceId);
        if (d.child.id != childId) throw new Fail(404, "Device not found");
        return d;
    }

    private Device device(Parent me, long deviceId) {
        for (Device d : devices) if (d.id == deviceId && d.child.parent == me) return d;
        throw new Fail(404, "Device not found");
    }

    private Device registeredDevice(long deviceId) {
        for (Device d : devices) {
            if (d.id == deviceId) {
                if (!d.registered) throw new IllegalStateException("device " + deviceId + " is not registered");
                return d;
            }
        }
        throw new IllegalArgumentException("no device " + deviceId);
    }

    private void newCode(Device d) {
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            code = sb.toString();
        } while (codeInUse(code));
        d.code = code;
        d.codeExpires = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
    }

    private boolean codeInUse(String code) {
        for (Device d : devices) if (code.equals(d.code)) return true;
        return false;
    }

    /** Keeps day, month and year as written: Date.toString() ("Thu Jan 01 00:00:00 UTC 1970") or yyyy-MM-dd. */
    private static String birthdate(String value) {
        if (value == null) return null;
        if (value.matches("\\d{4}-\\d{2}-\\d{2}.*")) return value.substring(0, 10);
        String[] parts = value.trim().split("\\s+");
        int month = Arrays.asList(MONTHS).indexOf(parts.length == 6 ? parts[1] : "");
        if (month < 0 || !parts[2].matches("\\d{1,2}") || !parts[5].matches("\\d{4}")) {
            throw new Fail(400, "birthdate is not a date");
        }
        return String.format(Locale.US, "%s-%02d-%02d", parts[5], month + 1, Integer.parseInt(parts[2]));
    }

    private Map<String, Object> child(Child c) {
        List<Object> own = new ArrayList<>();
        for (Device d : devices) if (d.child == c) own.add(device(d));
        return obj("object_type", "child", "id", c.id, "first_name", c.firstName, "birthdate", c.birthdate,
                "timezone", c.timezone, "devices", own);
    }

    private static Map<String, Object> device(Device d) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return obj("object_type", "device", "id", d.id, "child_id", d.child.id, "name", d.name, "os", d.os,
                "registration_code", d.code, "registration_code_expires_at", iso.format(d.codeExpires),
                "registered", d.registered, "installed", d.installed, "mdm_installed", d.mdmInstalled);
    }

    private static Map<String, Object> notActivated(String text) {
        return obj("object_type", "info_screen", "format", "not_activated", "back_button", false,
                "paragraph1", text, "paragraph2", "Install the child app on the device and enter the registration code.");
    }

    // ---- schedules ----

    private static void editSchedule(Req r, Schedule s, boolean create) {
        if (create || r.str("name") != null) s.name = r.required("name");
        for (int i = 0; i < 7; i++) {
            Boolean day = r.bool(DAYS[i]);
            if (day != null) s.days[i] = day;
        }
        Integer v;
        if ((v = r.integer("start_hour", 0, 23)) != null) s.startHour = v;
        if ((v = r.integer("start_minute", 0, 59)) != null) s.startMinute = v;
        if ((v = r.integer("end_hour", 0, 23)) != null) s.endHour = v;
        if ((v = r.integer("end_minute", 0, 59)) != null) s.endMinute = v;
        if (r.bool("active") != null) s.active = r.bool("active");
    }

    private static Map<String, Object> schedule(Device d, Schedule s) {
        Map<String, Object> out = obj("object_type", "apps_schedule", "id", s.id, "parent_id", d.child.parent.id,
                "child_id", d.child.id, "device_id", d.id, "name", s.name);
        for (int i = 0; i < 7; i++) out.put(DAYS[i], s.days[i]);
        out.putAll(obj("start_hour", s.startHour, "start_minute", s.startMinute, "end_hour", s.endHour,
                "end_minute", s.endMinute, "active", s.active));
        return out;
    }

    private static ZoneId zone(Device d) {
        try {
            return ZoneId.of(d.child.timezone);
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    /** An unexpired override decides; otherwise apps are disabled inside an active schedule's window. */
    private static Map<String, Object> master(Device d) {
        ZonedDateTime now = ZonedDateTime.now(zone(d));
        boolean disabled = false;
        Map<String, Object> o = d.override;
        if (o != null && (o.get("ends_at") == null || ((Date) o.get("ends_at")).after(new Date()))) {
            disabled = "disabled".equals(o.get("status"));
        } else {
            for (Schedule s : d.schedules) {
                for (ZonedDateTime[] w : windows(s, now)) {
                    if (!now.isBefore(w[0]) && now.isBefore(w[1])) disabled = true;
                }
            }
        }
        Object[] next = nextBoundary(d, now);
        String until = next == null ? null
                : "Until " + ((Schedule) next[1]).name + (next[2] == Boolean.TRUE ? " starts" : " ends");
        return obj("object_type", "apps_schedule_master", "parent_id", d.child.parent.id, "child_id", d.child.id,
                "device_id", d.id, "currently_disabled", disabled, "status_text", disabled ? "disabled" : "enabled",
                "until_next_schedule_text", until);
    }

    /** The windows [start, end) of an active schedule from yesterday to a week ahead; end <= start runs past midnight. */
    private static List<ZonedDateTime[]> windows(Schedule s, ZonedDateTime now) {
        List<ZonedDateTime[]> out = new ArrayList<>();
        if (!s.active) return out;
        LocalDate today = now.toLocalDate();
        int start = s.startHour * 60 + s.startMinute, end = s.endHour * 60 + s.endMinute;
        for (int k = -1; k <= 7; k++) {
            LocalDate day = today.plusDays(k);
            DayOfWeek dow = day.getDayOfWeek();
            if (!s.days[dow.getValue() % 7]) continue;
            ZonedDateTime from = day.atTime(s.startHour, s.startMinute).atZone(now.getZone());
            ZonedDateTime to = (end > start ? day : day.plusDays(1)).atTime(s.endHour, s.endMinute).atZone(now.getZone());
            out.add(new ZonedDateTime[]{from, to});
        }
        return out;
    }

    /** {time, schedule, isStart} of the next start or end of any active schedule, or null. */
    private static Object[] nextBoundary(Device d, ZonedDateTime now) {
        Object[] best = null;
        for (Schedule s : d.schedules) {
            for (ZonedDateTime[] w : windows(s, now)) {
                for (int i = 0; i < 2; i++) {
                    if (w[i].isAfter(now) && (best == null || w[i].isBefore((ZonedDateTime) best[0]))) {
                        best = new Object[]{w[i], s, i == 0};
                    }
                }
            }
        }
        return best;
    }

    private Object override(Req r, Device d) {
        String status = r.required("status");
        if (!status.equals("enabled") && !status.equals("disabled")) throw new Fail(400, "status must be enabled or disabled");
        String until = r.str("until");
        int minutes = 0;
        Date endsAt = null;
        if ("next_schedule".equals(until)) {
            Object[] next = nextBoundary(d, ZonedDateTime.now(zone(d)));
            if (next != null) endsAt = Date.from(((ZonedDateTime) next[0]).toInstant());
        } else if (until != null && !until.equals("indefinitely")) {
            minutes = r.integer("until", 1, 24 * 60);
            endsAt = new Date(System.currentTimeMillis() + minutes * 60000L);
        }
        d.override = obj("object_type", "apps_override", "parent_id", d.child.parent.id, "child_id", d.child.id,
                "device_id", d.id, "status", status, "minutes", minutes, "ends_at", endsAt);
        return list(master(d), d.override);
    }

    // ---- what the device holds: /api/devices/{id}/... ----

    private Object deviceData(Req r, Device d) {
        String what = r.path.length > 3 ? r.path[3] : "";
        boolean setUp = d.registered && d.enableFenteVel;
        boolean back = Boolean.TRUE.equals(r.bool("back_button_tapped"));
        Map<String, Object> info = !d.registered ? notActivated("This device is not set up yet.")
                : notActivated("Text monitoring is not enabled for this device.");
        int limit = r.query.containsKey("limit") ? r.integer("limit", 1, 500) : 50;
        int page = r.query.containsKey("page") ? r.integer("page", 1, Integer.MAX_VALUE) : 1;
        if (r.path.length == 4 && r.method.equals("GET")) {
            if (what.equals("import_state")) {
                Map<String, Object> state = d.importState != null ? d.importState : obj("object_type", "import_state",
                        "device_id", d.id, "currently_importing", false, "state_message", null, "total_import_prediction", 0,
                        "remaining_seconds", 0, "finished_but_not_viewed", false, "check_again_in_seconds", 0L);
                List<Object> out = list(state, deviceInfo(d));
                if (!setUp) out.add(info);
                else if (d.backupResult != null) out.addAll(d.backupResult);
                return out;
            }
            if (what.equals("new_content")) {
                boolean fresh = d.textsNew > 0;
                if (r.str("thread_id") != null) {
                    TextThread t = thread(d, r.str("thread_id"));
                    if (t == null) throw new Fail(404, "Thread not found");
                    fresh = t.newContent;
                }
                return list(deviceInfo(d), obj("object_type", "new_content_for_thread", "new_content", fresh));
            }
            if (!setUp && !back && Arrays.asList("text_threads", "phone_calls", "contacts", "web_visits").contains(what)) {
                return list(info);
            }
            if (d.notice != null && Arrays.asList("text_threads", "phone_calls", "contacts", "web_visits").contains(what)) {
                if (!back) return list(d.notice);
                d.notice = null;
            }
            List<Map<String, Object>> items;
            switch (what) {
                case "text_threads":
                    List<TextThread> threads = new ArrayList<>(d.threads);
                    threads.sort(Comparator.comparing(BackendStandIn::lastTime, Comparator.nullsLast(Comparator.reverseOrder())));
                    items = new ArrayList<>();
                    for (TextThread t : threads) items.add(thread(t, new ArrayList<>()));
                    if (page == 1) d.textsNew = 0;
                    break;
                case "phone_calls":
                    items = newestFirst(d.calls);
                    if (page == 1) d.callsNew = 0;
                    break;
                case "web_visits":
                    items = newestFirst(d.visits);
                    if (page == 1) d.visitsNew = 0;
                    break;
                case "contacts":
                    items = new ArrayList<>(d.contacts);
                    if ("import_timestamp".equals(r.str("order"))) Collections.reverse(items);
                    else items.sort(Comparator.comparing(c -> (c.get("first_name") + " " + c.get("last_name")).toLowerCase(Locale.ROOT)));
                    if (page == 1) d.contactsNew = 0;
                    break;
                default:
                    throw new Fail(404, "Not found");
            }
            // Every list also carries the device's counters and its import state.
            List<Object> out = page(items, page, limit);
            out.add(deviceInfo(d));
            if (d.importState != null) out.add(d.importState);
            return out;
        }
        if (r.path.length == 5 && r.method.equals("GET") && what.equals("text_threads")) {
            TextThread t = thread(d, r.path[4]);
            if (t == null) throw new Fail(404, "Thread not found");
            if (page == 1) t.newContent = false;
            return list(thread(t, page(newestFirst(t.messages), page, limit)));
        }
        if (r.path.length == 5 && r.method.equals("GET") && what.equals("contacts")) {
            Map<String, Object> contact = null;
            for (Map<String, Object> c : d.contacts) if (c.get("id").equals(r.id(4))) contact = c;
            if (contact == null) throw new Fail(404, "Contact not found");
            List<Object> out = list(contact);
            String callDay = null;
            String callId = r.str("phone_call_id");
            if (callId != null) {
                for (Map<String, Object> c : d.calls) if (String.valueOf(c.get("id")).equals(callId)) callDay = day(d, c);
                if (callDay == null) throw new Fail(404, "Phone call not found");
            }
            for (Map<String, Object> c : newestFirst(d.calls)) {
                if (contact.get("id").equals(c.get("contact_id")) && (callDay == null || callDay.equals(day(d, c)))) out.add(c);
            }
            return out;
        }
        if (r.path.length == 4 && r.method.equals("POST") && what.equals("request_sync")) {
            d.syncRequested = true;
            return list();
        }
        if (r.path.length == 4 && r.method.equals("POST") && what.equals("mark_import_as_viewed")) {
            if (d.importState != null) d.importState.put("finished_but_not_viewed", false);
            return list();
        }
        throw new Fail(404, "Not found");
    }

    private Map<String, Object> deviceInfo(Device d) {
        return obj("object_type", "device", "id", d.id, "os", d.os, "name", d.name, "child_id", d.child.id,
                "finished_fentevel_setup", d.registered && d.enableFenteVel, "last_update", d.lastUpdate,
                "last_icloud_import", d.lastImport, "time_to_import_from_icloud", "ios".equals(d.os) && d.lastImport == null,
                "texts_new", d.textsNew, "phone_calls_new", d.callsNew, "contacts_new", d.contactsNew,
                "web_visits_new", d.visitsNew);
    }

    private static TextThread thread(Device d, String key) {
        for (TextThread t : d.threads) if (t.key.equals(key)) return t;
        return null;
    }

    private static Date lastTime(TextThread t) {
        List<Map<String, Object>> messages = newestFirst(t.messages);
        return messages.isEmpty() ? null : (Date) messages.get(0).get("timestamp");
    }

    private static Map<String, Object> thread(TextThread t, List<?> texts) {
        List<Map<String, Object>> messages = newestFirst(t.messages);
        return obj("object_type", "text_thread", "id", t.key, "contact_ids", t.contactIds, "contact_names", t.contactNames,
                "body", messages.isEmpty() ? null : messages.get(0).get("body"), "timestamp", lastTime(t), "texts", texts);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> items) {
        List<Map<String, Object>> out = new ArrayList<>(items);
        out.sort(Comparator.comparing((Map<String, Object> m) -> (Date) m.get("timestamp")).reversed());
        return out;
    }

    private static String day(Device d, Map<String, Object> call) {
        return ((Date) call.get("timestamp")).toInstant().atZone(zone(d)).toLocalDate().toString();
    }

    /** Items [(page-1)*limit, page*limit): a full page while more remain, then a short or empty one. */
    private static List<Object> page(List<Map<String, Object>> items, int page, int limit) {
        long from = Math.min((long) (page - 1) * limit, items.size());
        return new ArrayList<>(items.subList((int) from, (int) Math.min(from + limit, items.size())));
    }

    // ---- JSON helpers ----

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
