/*
 * Stand-in for the IM gateway server and its start-up parameter service, which can't be had here
 * (sign-in, ads and billing are plain stand-ins). It listens on 127.0.0.1 only and keeps sessions,
 * accounts, contact lists, presence and conversations in memory, relaying between signed-in clients.
 *
 *   POST /appparam  answers appparam.txt (KEY=VALUE lines, CRLF-terminated) with ${HOST}, ${PORT},
 *                   ${WAKEUP_PORT} and ${WAKEUP:<transport id>} filled in.
 *   POST /mimmp     MIMMP blocks both ways (see Mimmp); the answer carries the pending events of
 *                   the caller's core session, or nothing.
 *
 * Core layouts (framework/proxy/CoreCommunication.java, Proxy.java, HttpConnection.java):
 *   in  0 {application, device, max pdu, phone, version, country, "0"}  1 {stay alerted 1|0}
 *       2 {sid, 0 | sid, 1, 200, hash}*  9 {gateway id, connection id, auth mode 0|3, login,
 *       password|token, key, value...}  10 {sid}  15 {event id}  17 {hidden}  18 {sid, alert}
 *       24 {}  26 {12, registration}  19/21/22 see Billing
 *   out 3 {} with head[0] = new core session id;  4 {still valid sids...}, then on each reopened IM
 *       session the login phases (Im.reopened);  11 {sid, gateway id,
 *       connection id, result, "", "", name, value...} ("102" token, "106" anid);  12 {sid};
 *       5 {};  13 {global, disconnect, show, code, text, gateway code, n, key, value...};  14 {n, ids...};
 *       16 {polling ms};  25 {title, text, url}
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import gateway.Accounts.Account;
import gateway.Sessions.CoreSession;
import gateway.Sessions.ServiceSession;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class GatewayServer {
    public static final int DEFAULT_PORT = 18080;
    private static final String HOST = "127.0.0.1";

    private final Path dataDir;
    private final boolean verbose = Boolean.getBoolean("gateway.log");
    private HttpServer http;
    private ExecutorService pool;
    private ServerSocket wakeUpServer;
    private boolean wakeUpEnabled;
    private int pings;
    private int port;
    private Sessions sessions;
    private Accounts accounts;
    private Im im;
    private Transfers transfers;
    private Ads ads;
    private Billing billing;
    private final List<String> appParam = new ArrayList<>();
    private final Map<String, Integer> serviceTypes = new HashMap<>(); // gateway id -> service type
    private final List<Integer> acks = new ArrayList<>();
    private final List<String> coreLog = new ArrayList<>(); // commands 17, 24 and 26 as "cmd params..."

    /** Data files from -Dgateway.data, else stubs/gateway under the working directory, else the class path. */
    public GatewayServer() {
        this(defaultDataDir());
    }

    public GatewayServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    private static Path defaultDataDir() {
        if (System.getProperty("gateway.data") != null) {
            return Paths.get(System.getProperty("gateway.data"));
        }
        for (String candidate : new String[] {"stubs/gateway", "../stubs/gateway", "."}) {
            if (Files.isRegularFile(Paths.get(candidate, "accounts.txt"))) {
                return Paths.get(candidate);
            }
        }
        return null;
    }

    /** java -cp ... gateway.GatewayServer [port [data directory]] (-Dgateway.log=true logs the traffic). */
    public static void main(String[] args) throws Exception {
        GatewayServer server = args.length > 1 ? new GatewayServer(Paths.get(args[1])) : new GatewayServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Gateway stand-in listening on " + server.getBaseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- life cycle and HTTP front

    /** Starts on 127.0.0.1:port (0 picks a free port) with fresh state; returns the actual port. */
    public synchronized int start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        sessions = new Sessions();
        accounts = new Accounts(dataDir);
        im = new Im(sessions, accounts);
        transfers = new Transfers(accounts, im);
        im.setTransfers(transfers);
        ads = new Ads(dataDir, transfers);
        billing = new Billing(dataDir, accounts);
        appParam.clear();
        for (String line : DataFile.load(dataDir, "appparam.txt").split("\r?\n")) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                appParam.add(line.trim());
            }
        }
        acks.clear();
        coreLog.clear();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/appparam", this::answerAppParam);
        http.createContext("/mimmp", this::answerMimmp);
        http.createContext("/ads", ads::answerHttp);
        http.start();
        this.port = http.getAddress().getPort();
        ads.port = this.port;
        serviceTypes.clear();
        for (String line : appParamLines()) {
            if (line.startsWith("M_EP_MIMMP_TRANSPORT=")) {
                for (Mimmp.Command c : Mimmp.decodeText(line.substring(line.indexOf('=') + 1)).commands) {
                    if (c.command() == 7) {
                        serviceTypes.put(c.str(0), c.num(1));
                    }
                }
            }
        }
        if (wakeUpEnabled) {
            openWakeUpChannel();
        }
        return this.port;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
        try {
            if (wakeUpServer != null) {
                wakeUpServer.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        wakeUpServer = null;
    }

    public synchronized int getPort() {
        return port;
    }

    public synchronized String getBaseUrl() {
        return "http://" + HOST + ":" + port;
    }

    private void log(Object text) {
        if (verbose) {
            System.err.println("[gateway] " + text);
        }
    }

    private synchronized List<String> appParamLines() {
        List<String> lines = new ArrayList<>();
        for (String line : appParam) {
            int w = line.indexOf("${WAKEUP:");
            if (w >= 0) {
                int end = line.indexOf('}', w);
                line = line.substring(0, w) + (wakeUpServer != null ? line.substring(w + 9, end) : "") + line.substring(end + 1);
            }
            lines.add(line.replace("${HOST}", HOST).replace("${PORT}", String.valueOf(port))
                    .replace("${WAKEUP_PORT}", String.valueOf(wakeUpServer != null ? wakeUpServer.getLocalPort() : 0)));
        }
        return lines;
    }

    private void answerAppParam(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            StringBuilder b = new StringBuilder();
            appParamLines().forEach(line -> b.append(line).append("\r\n"));
            reply(ex, "text/plain; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerMimmp(HttpExchange ex) throws IOException {
        try (ex) {
            InputStream in = ex.getRequestBody();
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            byte[] body = (encoding != null && encoding.contains("gzip") ? new GZIPInputStream(in) : in).readAllBytes();
            byte[] answer;
            try {
                answer = process(body);
            } catch (IOException | RuntimeException e) {
                log("bad request: " + e);
                ex.sendResponseHeaders(400, -1);
                return;
            }
            reply(ex, "application/octet-stream", answer);
        }
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Handles one request body; returns the pending events of its core session. */
    synchronized byte[] process(byte[] body) throws IOException {
        CoreSession core = null;
        for (Mimmp.Block block : Mimmp.decode(body)) {
            String id = block.coreId();
            if (!id.isEmpty()) {
                core = sessions.cores.get(id);
                if (core == null && block.commands.stream().noneMatch(c -> c.command() == 0 || c.command() == 2)) {
                    log("unknown core session " + id); // e.g. after a restart: the client starts over
                    CoreSession gone = new CoreSession(id);
                    gone.queue(false, 0, 13, 1, 1, 0, 5, "Session unknown to the gateway", 5, 0);
                    return Mimmp.encode(id, gone.drain());
                }
            }
            for (Mimmp.Command c : block.commands) {
                log((core == null ? "-" : core.id) + " <<< " + c);
                try {
                    core = command(core, id, c);
                } catch (RuntimeException e) { // a fault of the stand-in: report it, go on with the rest
                    System.err.println("[gateway] failed on " + c + ": " + e);
                    e.printStackTrace();
                }
            }
        }
        if (core == null) {
            return new byte[0];
        }
        transfers.drain(core);
        if (core.closing) {
            sessions.cores.remove(core.id);
        }
        List<Mimmp.Command> events = core.drain();
        for (Mimmp.Command e : events) {
            log(core.id + " >>> " + e);
        }
        return Mimmp.encode(core.id, events);
    }

    // ---------------------------------------------------------------- core commands

    private CoreSession command(CoreSession core, String headId, Mimmp.Command c) {
        if (c.command() == 0) {
            CoreSession opened = sessions.openCore(null);
            for (int i = 7; i + 1 < c.size(); i += 2) { // tagged pairs: 3 = SMS wake-up port
                if (c.num(i) == 3) {
                    opened.smsPort = c.num(i + 1);
                }
            }
            opened.queue(false, 0, 3);
            return opened;
        }
        if (c.command() == 2) { // reopen: answer the service sessions that are still open
            core = core != null ? core : sessions.openCore(headId);
            List<Object> valid = new ArrayList<>();
            Map<ServiceSession, String> hashes = new LinkedHashMap<>(); // IM sessions -> client's hash
            for (int i = 0; i < c.size(); i += c.num(i + 1) == 1 ? 4 : 2) {
                ServiceSession s = sessions.services.get(c.num(i));
                if (s != null) { // a restarted client reopens on its new core session
                    s.core.services.remove(s.sid);
                    s.core = core;
                    core.services.put(s.sid, s);
                    valid.add(s.sid);
                    if (s.account != null) {
                        hashes.put(s, c.num(i + 1) == 1 ? c.str(i + 3) : "");
                    }
                }
            }
            core.queue(false, 0, 4, valid.toArray());
            hashes.forEach(im::reopened);
            return core;
        }
        if (core == null) {
            return null;
        }
        ServiceSession s = sessions.services.get(c.target());
        if (c.command() == 17 || c.command() == 24 || c.command() == 26) {
            coreLog.add((c.command() + " " + String.join(" ", c.params().stream().map(String::valueOf).toList())).trim());
        }
        switch (c.command()) {
            case 1:
                if (c.num(0) != 1) { // 1 = stay alerted: the sessions stay for a later reopen (2)
                    closeCore(core);
                }
                break;
            case 9: openService(core, c); break;
            case 10:
                s = sessions.services.get(c.num(0));
                if (s != null && s.core == core) {
                    closeService(s);
                    core.queue(false, 0, 12, s.sid);
                }
                break;
            case 15: acks.add(c.num(0)); break;
            case 17: core.hidden = c.num(0); break;
            case 18:
                s = sessions.services.get(c.num(0));
                if (s != null) {
                    s.alert = c.num(1) == 1;
                }
                break;
            case 24: core.wakeUp = null; break;
            case 26: core.registration = c.str(1); break;
            case 19:
            case 21:
            case 22: billing.handle(core, c); break;
            default: // 16 and other core commands: accepted, nothing to do
                if (s == null || s.core != core) {
                    break;
                } else if (c.command() >= 200 && c.command() < 300) {
                    transfers.handle(s, c);
                } else if (s.type == Sessions.ADS) {
                    ads.handle(s, c);
                } else if (s.account != null) {
                    im.handle(s, c);
                }
        }
        return core;
    }

    private void openService(CoreSession core, Mimmp.Command c) {
        String gateway = c.str(0);
        Map<String, String> extras = new HashMap<>();
        for (int i = 5; i + 1 < c.size(); i += 2) {
            extras.put(c.str(i), c.str(i + 1));
        }
        Integer type = serviceTypes.get(gateway);
        ServiceSession s = null;
        int result = 0;
        List<Object> pairs = new ArrayList<>();
        if (type == null) {
            result = 1;
        } else if (type != Sessions.IM) {
            s = sessions.openService(core, gateway, type, null);
        } else {
            core.lastLogin = Accounts.id(c.str(3));
            Account a = im.authenticate(c.str(3), c.num(2), c.str(4));
            if (a == null) {
                result = 4;
            } else if (a.subscriptionRequired && !a.paid) {
                result = 3;
            } else {
                ServiceSession old = sessions.im(a.address);
                if (old != null) { // one session per account: the older one is disconnected
                    old.core.queue(false, old.sid, 13, 0, 1, 1, 5, "Signed in from another place", 5, 0);
                    closeService(old);
                }
                s = sessions.openService(core, gateway, type, a);
                if ("1".equals(extras.get("TOKEN_REQUESTED"))) {
                    pairs.addAll(List.of("102", im.newToken(a)));
                }
                if ("1".equals(extras.get("ANID_REQUESTED"))) {
                    pairs.addAll(List.of("106", "anid-" + Integer.toHexString(a.address.hashCode())));
                }
            }
        }
        List<Object> p = new ArrayList<>(List.of(s == null ? 0 : s.sid, gateway, c.str(1), result, "", ""));
        p.addAll(pairs);
        core.queue(false, s == null ? 0 : s.sid, 11, p.toArray());
        if (s != null && s.account != null) {
            String status = extras.getOrDefault("STATUS_CLASS", "");
            im.signedIn(s, status.isEmpty() ? Accounts.ONLINE : Mimmp.parseInt(status));
        }
    }

    private void closeService(ServiceSession s) {
        sessions.closeService(s);
        if (s.account != null) {
            im.signedOut(s);
        }
    }

    private void closeCore(CoreSession core) {
        new ArrayList<>(core.services.values()).forEach(this::closeService);
        sessions.cores.remove(core.id);
        core.pending.clear();
    }

    // ---------------------------------------------------------------- TCP wake-up channel

    /** Offers the TCP wake-up transport (HELO/OK, WVCI, PING) in the AppParam answers from now on. */
    public synchronized void enableWakeUp() throws IOException {
        wakeUpEnabled = true;
        if (http != null && wakeUpServer == null) {
            openWakeUpChannel();
        }
    }

    private void openWakeUpChannel() throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName(HOST));
        wakeUpServer = server;
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> wakeUpConnection(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "gateway-wake-up");
        t.setDaemon(true);
        t.start();
    }

    private void wakeUpConnection(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = s.getOutputStream();
            for (String line; (line = in.readLine()) != null;) { // PING lines need no answer
                if (line.equals("PING")) {
                    synchronized (this) {
                        pings++;
                    }
                } else if (line.startsWith("HELO ")) {
                    synchronized (this) {
                        CoreSession core = sessions.cores.get(line.substring(5).trim());
                        if (core != null) {
                            core.wakeUp = out;
                        }
                    }
                    out.write("OK\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // channel closed by the client
        }
    }

    /** Number of PING lines the clients sent on their wake-up channels. */
    public synchronized int getWakeUpPings() {
        return pings;
    }

    /** Sends WVCI on the account's wake-up channel (its client then polls); false without one. */
    public synchronized boolean wakeUp(String address) {
        ServiceSession s = sessions.im(address);
        try {
            if (s != null && s.core.wakeUp != null) {
                s.core.wakeUp.write("WVCI\r\n".getBytes(StandardCharsets.US_ASCII));
                s.core.wakeUp.flush();
                return true;
            }
        } catch (IOException e) {
            s.core.wakeUp = null;
        }
        return false;
    }

    /** Closes the account's wake-up channel from the gateway's side; false without one. */
    public synchronized boolean dropWakeUp(String address) {
        ServiceSession s = sessions.im(address);
        if (s == null || s.core.wakeUp == null) {
            return false;
        }
        try {
            s.core.wakeUp.close();
        } catch (IOException e) {
            // closed anyway
        }
        return true;
    }

    // ---------------------------------------------------------------- hooks for tests

    /** The port the account's client listens on for wake-up SMS (command 0), 0 without one. */
    public synchronized int getSmsPort(String address) {
        ServiceSession s = sessions.im(address);
        return s == null ? 0 : s.core.smsPort;
    }

    /** Commands 17 (hidden), 24 (wake-up channel closed) and 26 (registration) received, oldest first, as "17 1". */
    public synchronized List<String> getCoreCommands() {
        return new ArrayList<>(coreLog);
    }

    /** Lets an account that needs a subscription sign in (nothing the client sends can). */
    public synchronized void markPaid(String address) {
        Account a = accounts.get(address);
        if (a != null) {
            a.paid = true;
        }
    }

    public synchronized boolean isSignedIn(String address) {
        return sessions.im(address) != null;
    }

    /** Presence status of an account: 0 offline, 256 online, 512 away, 768 busy. */
    public synchronized int getStatus(String address) {
        return isSignedIn(address) ? accounts.get(address).status : Accounts.OFFLINE;
    }

    /** The account's contact list as the server holds it: address -> "group,group". */
    public synchronized Map<String, String> getContacts(String address) {
        Account a = accounts.get(address);
        return a == null ? Map.of() : new LinkedHashMap<>(a.contacts);
    }

    /** The addresses the account has blocked. */
    public synchronized java.util.Set<String> getBlocked(String address) {
        Account a = accounts.get(address);
        return a == null ? java.util.Set.of() : new java.util.LinkedHashSet<>(a.blocked);
    }

    /** The addresses whose invitation waits for the account's answer. */
    public synchronized java.util.Set<String> getInvitations(String address) {
        Account a = accounts.get(address);
        return a == null ? java.util.Set.of() : new java.util.LinkedHashSet<>(a.invitations);
    }

    /**
     * Event 13 to the account's client. A global error (non-zero global) goes to the core session,
     * where the client tears everything down; otherwise it goes to the IM session, which shows it
     * when show is 1 and signs out when disconnect is 1. pairs are int key/value pairs.
     */
    public synchronized boolean sendError(String address, int global, int disconnect, int show, int code,
                                          String text, int gatewayCode, int... pairs) {
        ServiceSession s = sessions.im(address);
        if (s == null) {
            return false;
        }
        List<Object> p = new ArrayList<>(List.of(global, disconnect, show, code, text, gatewayCode, pairs.length / 2));
        for (int v : pairs) {
            p.add(v);
        }
        s.core.queue(false, global != 0 ? 0 : s.sid, 13, p.toArray());
        if (global != 0) { // the session goes once the client has fetched the error
            new ArrayList<>(s.core.services.values()).forEach(this::closeService);
            s.core.closing = true;
        } else if (disconnect != 0) {
            closeService(s);
        }
        return true;
    }

    /** Shorthand: an error shown to the user, nothing closed. */
    public boolean sendError(String address, int code, String text) {
        return sendError(address, 0, 0, 1, code, text, code);
    }

    /** Event 12 (the account's service session is closed) or, with core, event 5 (its core session). */
    public synchronized boolean closeSession(String address, boolean core) {
        ServiceSession s = sessions.im(address);
        if (s == null) {
            return false;
        }
        if (core) {
            new ArrayList<>(s.core.services.values()).forEach(this::closeService);
            s.core.queue(false, 0, 5);
            s.core.closing = true;
        } else {
            closeService(s);
            s.core.queue(false, 0, 12, s.sid);
        }
        return true;
    }

    /** Event 25, a notification with title, text and link, to the account's client. */
    public synchronized boolean sendPopup(String address, String title, String text, String url) {
        return queueCore(address, 25, title, text, url);
    }

    /** Event 16: the account's client polls every ms milliseconds from now on. */
    public synchronized boolean setPollingInterval(String address, int ms) {
        return queueCore(address, 16, ms);
    }

    /** Event 14: the account's client answers each id with a command 15 (see getAcks). */
    public synchronized boolean requestAcks(String address, int... ids) {
        List<Object> p = new ArrayList<>(List.of(ids.length));
        for (int id : ids) {
            p.add(id);
        }
        return queueCore(address, 14, p.toArray());
    }

    private boolean queueCore(String address, int command, Object... params) {
        ServiceSession s = sessions.im(address);
        if (s != null) {
            s.core.queue(false, 0, command, params);
        }
        return s != null;
    }

    /** Adds or replaces a KEY=VALUE line of the AppParam answers (e.g. M_CHECK_VERSION_*). */
    public synchronized void putAppParam(String key, String value) {
        appParam.removeIf(line -> line.startsWith(key + "="));
        appParam.add(key + "=" + value);
    }

    public synchronized List<Integer> getAcks() {
        return new ArrayList<>(acks);
    }

    /** Counters and feedback the clients reported about the ads they showed. */
    public synchronized List<Ads.Feedback> getAdFeedback() {
        return new ArrayList<>(ads.feedback);
    }

    /** Number of ad requests (99/97) answered. */
    public synchronized int getAdRequestCount() {
        return ads.requests;
    }

    /** The GET requests of ad notifications (icon, delete, links) under /ads, oldest first. */
    public List<String> getAdHttpRequests() {
        synchronized (ads) {
            return new ArrayList<>(ads.httpRequests);
        }
    }

    /** From now on every ad handed out expires ms milliseconds later (0: ads.txt's ttl_ms). */
    public synchronized void setAdTtl(long ms) {
        ads.ttl = ms;
    }
}
