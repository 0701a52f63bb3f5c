/*
 * Stand-in for the IM gateway server, which can't be had here (sign-in, ads and billing are plain
 * stand-ins). This file: a small client that speaks the gateway protocol over HTTP as the app does,
 * so that a test can drive a second account without a second Android client:
 *
 *   GatewayClient bob = new GatewayClient(server.getPort());
 *   bob.signIn("bob@example.com", "bob-pass");                 // 0 = signed in
 *   bob.sendMessage("alice@example.com", "hello");
 *   String text = bob.waitForMessage("alice@example.com", 10_000);
 *   bob.signOut();
 *
 * Every request fetches the pending events: received() lists them all, waitFor(...) hands each one
 * out once, polling until it comes (null when the time is up).
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class GatewayClient {
    public static final long TIMEOUT = 15_000;
    public static final int OFFLINE = 0;
    public static final int ONLINE = 256;
    public static final int AWAY = 512;
    public static final int BUSY = 768;

    private final String url;
    private String coreId = "";
    private String address = "";
    private String token = "";
    private int sid;
    private int seq = 1;
    private long connection = 1;
    private int nextConversation = -1;
    private int nextUpload = 123;
    private final List<Mimmp.Command> received = new ArrayList<>();
    private final List<Mimmp.Command> unread = new ArrayList<>();
    private final Map<String, Integer> conversations = new HashMap<>(); // contact -> private conversation
    private final Map<String, Integer> presence = new HashMap<>();

    public GatewayClient(int port) {
        this("http://127.0.0.1:" + port);
    }

    public GatewayClient(String baseUrl) {
        this.url = baseUrl + "/mimmp";
    }

    // ---------------------------------------------------------------- session

    /** Signs in with a password (status online); returns event 11's result: 0 ok, 3 not subscribed, 4 refused. */
    public int signIn(String address, String password) {
        return signIn(address, 0, password, ONLINE);
    }

    /** Signs in with the token an earlier sign-in handed out (getToken()). */
    public int signInWithToken(String address, String token) {
        return signIn(address, 3, token, ONLINE);
    }

    /** Opens the core session if needed and the IM session (9); waits for the last login phase. */
    public synchronized int signIn(String address, int authMode, String secret, int status) {
        long conn = connection++;
        List<Mimmp.Command> commands = new ArrayList<>();
        if (coreId.isEmpty()) {
            commands.add(Mimmp.text(0, 0, seq(), "IM", "device", 61440, "phone", "1.0.0.0", "USA", "0"));
        }
        commands.add(Mimmp.text(0, 9, seq(), "im", conn, authMode, address, secret, "STATUS_CLASS", status, "TOKEN_REQUESTED", 1));
        exchange(encode(commands));
        Mimmp.Command answer = waitFor(e -> e.command() == 11 && e.str(2).equals(String.valueOf(conn)), TIMEOUT);
        if (answer == null) {
            throw new IllegalStateException("no answer to the sign-in of " + address);
        }
        if (answer.num(3) == 0) {
            this.sid = answer.num(0);
            this.address = Accounts.id(address);
            for (int i = 6; i + 1 < answer.size(); i += 2) {
                token = answer.str(i).equals("102") ? answer.str(i + 1) : token;
            }
            waitFor(e -> e.command() == 100 && e.num(0) == e.num(1), TIMEOUT);
        }
        return answer.num(3);
    }

    public synchronized String getToken() {
        return token;
    }

    /** Closes the IM session (10) and the core session (1). */
    public synchronized void signOut() {
        if (sid != 0) {
            exchange(encode(List.of(Mimmp.text(0, 10, seq(), sid))));
            sid = 0;
        }
        if (!coreId.isEmpty()) {
            exchange(encode(List.of(Mimmp.text(0, 1, seq(), 0))));
            coreId = "";
        }
    }

    // ---------------------------------------------------------------- events

    /** One poll: fetches and returns the pending events. */
    public synchronized List<Mimmp.Command> poll() {
        if (coreId.isEmpty()) {
            return List.of();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        block(out, 0, ("MIMMP301|1|" + coreId + "|").getBytes(StandardCharsets.UTF_8));
        return exchange(out.toByteArray());
    }

    /** The first matching event not handed out yet, polling until it comes; null after timeoutMs. */
    public synchronized Mimmp.Command waitFor(Predicate<Mimmp.Command> match, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Mimmp.Command e : unread) {
                if (match.test(e)) {
                    unread.remove(e);
                    return e;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                return null;
            }
            if (poll().isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    public Mimmp.Command waitFor(int command, long timeoutMs) {
        return waitFor(e -> e.command() == command, timeoutMs);
    }

    /** The text of the next message (124) from a contact, or null. */
    public String waitForMessage(String from, long timeoutMs) {
        Mimmp.Command m = waitFor(e -> e.command() == 124 && e.str(2).equals(Accounts.id(from)), timeoutMs);
        return m == null ? null : m.str(1);
    }

    /** Every event received so far, in order. */
    public synchronized List<Mimmp.Command> received() {
        return new ArrayList<>(received);
    }

    /** Last presence status (120) seen for a contact after a poll, or null. */
    public synchronized Integer presenceOf(String contact) {
        poll();
        return presence.get(Accounts.id(contact));
    }

    // ---------------------------------------------------------------- IM commands

    /** Sends any command on the IM session. */
    public synchronized List<Mimmp.Command> send(int command, Object... params) {
        return exchange(encode(List.of(Mimmp.text(sid, command, seq(), params))));
    }

    /** Sends any command on the core session (target 0), e.g. 19/21/22 to billing. */
    public synchronized List<Mimmp.Command> sendCore(int command, Object... params) {
        return exchange(encode(List.of(Mimmp.text(0, command, seq(), params))));
    }

    /** Opens a conversation (110, local negative id) and returns the server's id (111). */
    public synchronized int openConversation(String... contacts) {
        List<Object> p = new ArrayList<>(List.of(nextConversation--));
        p.addAll(Arrays.asList(contacts));
        send(110, p.toArray());
        List<String> ids = Arrays.stream(contacts).map(Accounts::id).toList();
        Mimmp.Command opened = waitFor(e -> e.command() == 111 && e.size() == ids.size() + 1
                && e.params().subList(1, e.size()).containsAll(ids), TIMEOUT);
        if (opened == null) {
            throw new IllegalStateException("conversation not opened");
        }
        return opened.num(0);
    }

    /** The private conversation with a contact, opened when there is none yet. */
    public synchronized int conversationWith(String contact) {
        poll();
        Integer conv = conversations.get(Accounts.id(contact));
        return conv != null ? conv : openConversation(contact);
    }

    public synchronized int sendMessage(String contact, String text) {
        int conv = conversationWith(contact);
        send(123, conv, text);
        return conv;
    }

    public synchronized void nudge(String contact) {
        send(137, conversationWith(contact));
    }

    /** 112: brings contacts into a conversation. Also: send(118, conv) leaves, send(116, conv) closes. */
    public synchronized void invite(int conversation, String... contacts) {
        List<Object> p = new ArrayList<>(List.of(conversation, ""));
        p.addAll(Arrays.asList(contacts));
        send(112, p.toArray());
    }

    /** 105 with action 0 add, 2 delete, 3 delete and block, 4 accept, 5 refuse, 6 block, 7 unblock. */
    public void contact(int action, String contact, String groups) {
        send(105, contact, groups, action, 0);
    }

    public void addContact(String contact, String groups) {
        contact(0, contact, groups);
    }

    public void acceptInvitation(String contact, String groups) {
        contact(4, contact, groups);
    }

    /** 125 with one presence item: code 0 nickname, 2 status, 3 personal message, 4 status text. */
    public void setPresence(int code, Object value) {
        send(125, 1, code, value);
    }

    /** Status 0 offline, 256 online, 512 away, 768 busy. */
    public void setStatus(int status) {
        setPresence(2, status);
    }

    /** Downloads a contact's avatar ("" = mine) as the app does: 213, 211, 208/209, 207. */
    public synchronized byte[] getAvatar(String contact) {
        send(213, contact);
        Mimmp.Command available = waitFor(e -> e.command() == 211 && e.str(1).equals(contact), TIMEOUT);
        return available == null ? null : download(available.num(0));
    }

    // ---------------------------------------------------------------- files

    /** Invites a contact to receive a file (200); returns this client's transfer id. */
    public synchronized int inviteFile(String contact, String name, String type, byte[] data) {
        int transfer = nextUpload++;
        send(200, transfer, conversationWith(contact), name, type, data.length);
        return transfer;
    }

    /** Waits for the answer (204); when accepted uploads in 206 chunks; true once done (202). */
    public synchronized boolean uploadWhenAccepted(int transfer, String name, String type, byte[] data, long timeoutMs) {
        Mimmp.Command answer = waitFor(e -> (e.command() == 204 || e.command() == 214) && e.num(0) == transfer, timeoutMs);
        if (answer == null || answer.command() == 214 || answer.num(1) != 1) {
            return false;
        }
        upload(transfer, name, type, data);
        return waitFor(e -> e.command() == 202 && e.num(0) == transfer, timeoutMs) != null;
    }

    /** Uploads a picture as this account's avatar (216 with an upload id, then 206); true once done (202). */
    public synchronized boolean uploadAvatar(byte[] data) {
        int transfer = nextUpload++;
        send(216, transfer);
        upload(transfer, "", "image/png", data);
        return waitFor(e -> e.command() == 202 && e.num(0) == transfer, TIMEOUT) != null;
    }

    /** 206 chunks of a file (name: the file name, or the hash of an avatar, "" to let the server compute it). */
    private void upload(int transfer, String name, String type, byte[] data) {
        int offset = 0;
        do {
            byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + Transfers.CHUNK));
            Mimmp.Command c = Mimmp.binary(sid, 206, seq(), transfer, name, data.length, offset, type, (short) 0, chunk);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                block(out, 1, Mimmp.binaryPayload(coreId, c, new byte[] {3, 1}));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            exchange(out.toByteArray());
            offset += chunk.length;
        } while (offset < data.length);
    }

    /** Invites, waits for acceptance and uploads; true once the server has the whole file. */
    public boolean sendFile(String contact, String name, String type, byte[] data) {
        return uploadWhenAccepted(inviteFile(contact, name, type, data), name, type, data, TIMEOUT);
    }

    /** The next file invitation (201): {transferId, sender, name, type, length}, or null. */
    public Mimmp.Command waitForFileInvite(long timeoutMs) {
        return waitFor(201, timeoutMs);
    }

    /** Accepts a file (203), waits until it is there (210) and downloads it; null if cancelled. */
    public synchronized byte[] acceptFile(int transferId) {
        send(203, transferId, 1);
        Mimmp.Command ready = waitFor(e -> (e.command() == 210 || e.command() == 214) && e.num(0) == transferId, TIMEOUT);
        return ready == null || ready.command() == 214 ? null : download(transferId);
    }

    /** 208, then one 209 chunk per poll until the whole file is there, then 207. */
    private byte[] download(int transferId) {
        send(208, transferId, 0, "", 0, 0);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (true) {
            Mimmp.Command chunk = waitFor(e -> e.command() == 209 && e.num(0) == transferId, TIMEOUT);
            if (chunk == null) {
                return null;
            }
            data.writeBytes(chunk.bytes(2));
            if (data.size() >= chunk.num(4)) {
                send(207, transferId);
                return data.toByteArray();
            }
        }
    }

    // ---------------------------------------------------------------- transport

    private int seq() {
        seq += 2;
        return seq - 2;
    }

    private byte[] encode(List<Mimmp.Command> commands) {
        try {
            return Mimmp.encode(coreId, commands);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void block(ByteArrayOutputStream out, int type, byte[] payload) {
        try {
            Mimmp.block(out, type, payload);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<Mimmp.Command> exchange(byte[] body) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
            List<Mimmp.Command> events = new ArrayList<>();
            for (Mimmp.Block block : Mimmp.decode(con.getInputStream().readAllBytes())) {
                for (Mimmp.Command e : block.commands) {
                    coreId = e.command() == 3 ? block.coreId() : coreId;
                    track(e);
                    events.add(e);
                }
            }
            received.addAll(events);
            unread.addAll(events);
            return events;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Keeps conversation ids and presence up to date, as the app does. */
    private void track(Mimmp.Command e) {
        if (e.command() == 111 && e.size() == 2) {
            conversations.put(e.str(1), e.num(0));
        } else if (e.command() == 117) {
            conversations.values().remove(e.num(0));
        } else if (e.command() == 120) {
            for (int i = 3; i + 1 < e.size(); i += 2 + 2 * e.num(i + 1)) {
                for (int k = 0; k < e.num(i + 1); k++) {
                    if (e.num(i + 2 + 2 * k, -1) == 2) {
                        presence.put(e.str(i).isEmpty() ? address : e.str(i), e.num(i + 3 + 2 * k));
                    }
                }
            }
        } else if (e.command() == 13 && (e.num(0) != 0 || e.num(1) != 0)) {
            sid = 0; // disconnected by the gateway
            coreId = e.num(0) != 0 ? "" : coreId;
        }
    }
}
