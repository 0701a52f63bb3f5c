/*
 * Stand-in for the IM gateway server, which can't be had here (sign-in, ads and billing are plain
 * stand-ins). This file: the IM service - sign-in sequence, contact lists, presence, profile and
 * conversations between signed-in accounts.
 *
 * Layouts (as cores/im/core/CoreIMService.java reads and sends them):
 *   in  105 {id, groups, action, 0}  110 {conv, ids...}  112 {conv, text, ids...}  116/118 {conv}
 *       123 {conv, text}  125 {n, {key, value}*}  134 {text, ids...}  137 {conv}
 *   out 100 {total phases, current}  101 {{groupId, name, 0}*} (one event: each one clears the lists)
 *       104 {count, "", "", {id, "g1,g2", 0}*}  135 {hash}  106 {id, groups, action, 0}
 *       120 {"", "", "", {id ("" = me), n, {code, value}*}*} codes 0 nick, 2 status, 3 message,
 *       4 status text, 7 avatar hash;  111 {conv, other members...}  124 {conv, text, sender}
 *       136 {conv, sender}  115 {conv, {id, 1 join | 0 leave, ""}*}  117 {conv}
 * Client-local conversation ids (negative) are mapped per session to the server's ids.
 */
package gateway;

import gateway.Accounts.Account;
import gateway.Sessions.ServiceSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Im {
    /** A conversation: its members, and those whose client knows it (they got its 111). */
    static final class Conversation {
        final int id;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> told = new HashSet<>();

        Conversation(int id) {
            this.id = id;
        }
    }

    private final Sessions sessions;
    private final Accounts accounts;
    private Transfers transfers;
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int nextConversation = 1;

    Im(Sessions sessions, Accounts accounts) {
        this.sessions = sessions;
        this.accounts = accounts;
    }

    void setTransfers(Transfers transfers) {
        this.transfers = transfers;
    }

    // ---------------------------------------------------------------- sign-in and presence

    /** Mode 0 checks the password, mode 3 a token handed out earlier; null when refused. */
    Account authenticate(String login, int mode, String secret) {
        Account a = accounts.get(login);
        boolean ok = a != null && (mode == 3 ? a.address.equals(tokens.get(secret)) : a.password.equals(secret));
        return ok ? a : null;
    }

    String newToken(Account a) {
        String token = "tok-" + UUID.randomUUID();
        tokens.put(token, a.address);
        return token;
    }

    void signedIn(ServiceSession s, int status) {
        s.account.status = status;
        sendLogin(s, true);
        tellWatchers(s.account);
    }

    /**
     * A session reopened by command 2: the restarted client waits for the login phases again. It
     * loads its stored list at phase 1 when it sent a hash, so the lists come again only when that
     * hash (the last 135 it got, "" for none) is not the account's.
     */
    void reopened(ServiceSession s, String clientHash) {
        sendLogin(s, !clientHash.equals(s.account.contactListHash()));
    }

    /** Login phases 1 to 3 (with groups, contacts and hash in phase 1 when lists), presence, invitations. */
    private void sendLogin(ServiceSession s, boolean lists) {
        Account a = s.account;
        s.send(100, 3, 1);
        if (lists) {
            sendLists(s);
        }
        s.send(100, 3, 2);
        List<Object> p = new ArrayList<>(List.of("", "", ""));
        p.addAll(entry(a, "", ""));
        for (String id : a.contacts.keySet()) {
            Account c = accounts.get(id);
            p.addAll(c != null ? entry(c, id, a.address) : List.of(id, 2, 0, id, 2, Accounts.OFFLINE));
        }
        s.send(120, p.toArray());
        s.send(100, 3, 3);
        for (String from : a.invitations) {
            s.send(106, from, "", 3, 0);
        }
    }

    void signedOut(ServiceSession s) {
        s.account.status = Accounts.OFFLINE;
        conversations.values().forEach(c -> c.told.remove(s.address()));
        transfers.sessionClosed(s);
        tellWatchers(s.account);
    }

    private void sendLists(ServiceSession s) {
        List<Object> groups = new ArrayList<>();
        s.account.groups.forEach((id, name) -> groups.addAll(List.of(id, name, 0)));
        s.send(101, groups.toArray());
        List<Object> contacts = new ArrayList<>(List.of(s.account.contacts.size(), "", ""));
        s.account.contacts.forEach((id, g) -> contacts.addAll(List.of(id, g, 0)));
        s.send(104, contacts.toArray());
        s.send(135, s.account.contactListHash());
    }

    /** Presence entry of target as viewer sees it: offline unless signed in and shown to viewer. */
    private List<Object> entry(Account target, String shownId, String viewer) {
        boolean visible = sessions.im(target.address) != null && (viewer.isEmpty() || target.shownTo(viewer));
        List<Object> e = new ArrayList<>(List.of(shownId, 4, 0, target.nickname, 2, visible ? target.status : Accounts.OFFLINE,
                3, target.message, 7, target.avatarHash));
        if (!target.statusText.isEmpty()) {
            e.set(1, 5);
            e.addAll(List.of(4, target.statusText));
        }
        return e;
    }

    /** Sends target's presence (120) to viewer when viewer is signed in and lists target. */
    private void showTo(Account target, Account viewer) {
        ServiceSession v = sessions.im(viewer.address);
        if (v != null && viewer != target && viewer.contacts.containsKey(target.address)) {
            List<Object> p = new ArrayList<>(List.of("", "", ""));
            p.addAll(entry(target, target.address, viewer.address));
            v.send(120, p.toArray());
        }
    }

    private void tellWatchers(Account a) {
        new ArrayList<>(sessions.imByAddress.values()).forEach(v -> showTo(a, v.account));
    }

    /** A new avatar (default index, or uploaded bytes with their hash); contacts get the hash. */
    void setAvatar(Account a, int index, byte[] uploaded, String hash) {
        a.avatarIndex = index;
        a.avatar = uploaded;
        a.avatarHash = hash;
        tellWatchers(a);
    }

    // ---------------------------------------------------------------- commands

    void handle(ServiceSession s, Mimmp.Command c) {
        Account a = s.account;
        switch (c.command()) {
            case 105: contactControl(s, Accounts.id(c.str(0)), c.str(1), c.num(2)); break;
            case 110: open(s, c); break;
            case 112: invite(conversations.get(resolve(s, c.num(0))), c); break;
            case 116: // the client already dropped its window; it gets 111 again if the talk goes on
                Conversation closed = conversations.get(resolve(s, c.num(0)));
                if (closed != null) {
                    closed.told.remove(a.address);
                }
                break;
            case 118: leave(s, conversations.get(resolve(s, c.num(0)))); break;
            case 123: deliver(conversations.get(resolve(s, c.num(0))), a, 124, c.str(1), a.address); break;
            case 137: deliver(conversations.get(resolve(s, c.num(0))), a, 136, a.address); break;
            case 134:
                for (int i = 1; i < c.size(); i++) {
                    deliver(privateWith(a, Accounts.id(c.str(i))), a, 124, c.str(0), a.address);
                }
                break;
            case 125:
                for (int i = 1; i + 1 < c.size(); i += 2) {
                    switch (c.num(i, -1)) {
                        case 0: a.nickname = c.str(i + 1); break;
                        case 2: a.status = c.num(i + 1); break;
                        case 3: a.message = c.str(i + 1); break;
                        case 4: a.statusText = c.str(i + 1); break;
                        default: break;
                    }
                }
                tellWatchers(a);
                break;
            default: break; // 121/127 profile and the rest: accepted, nothing to answer
        }
    }

    private void contactControl(ServiceSession s, String id, String groups, int action) {
        Account a = s.account;
        Account other = accounts.get(id);
        switch (action) {
            case 0: // add; the other account is asked (106 action 3) unless it lists a already
                a.contacts.put(id, groups);
                s.send(106, id, groups, 0, 0);
                if (other != null && !other.contacts.containsKey(a.address) && other.invitations.add(a.address)
                        && sessions.im(id) != null) {
                    sessions.im(id).send(106, a.address, "", 3, 0);
                }
                break;
            case 3: // delete and block: the client's own action 3 means "asks to add you", so 6 then 2
                a.blocked.add(id);
                s.send(106, id, "", 6, 0);
                // fall through
            case 2:
                a.contacts.remove(id);
                s.send(106, id, groups, 2, 0);
                break;
            case 4: // accept an invitation: the asker joins the list
                a.invitations.remove(id);
                a.contacts.put(id, groups);
                s.send(106, id, groups, 0, 0);
                break;
            case 5:
                a.invitations.remove(id);
                s.send(106, id, groups, 5, 0);
                break;
            case 6:
            case 7:
                if (action == 6) {
                    a.blocked.add(id);
                } else {
                    a.blocked.remove(id);
                }
                s.send(106, id, groups, action, 0);
                break;
            default:
                return;
        }
        s.send(135, a.contactListHash());
        if (other != null) {
            showTo(other, a);
            showTo(a, other);
        }
    }

    // ---------------------------------------------------------------- conversations

    private int resolve(ServiceSession s, int conv) {
        return conv < 0 ? s.conversations.getOrDefault(conv, 0) : conv;
    }

    /** The two-member conversation of a and b, created when missing. */
    private Conversation privateWith(Account a, String b) {
        for (Conversation c : conversations.values()) {
            if (c.members.size() == 2 && c.members.contains(a.address) && c.members.contains(b)) {
                return c;
            }
        }
        return create(List.of(a.address, b));
    }

    private Conversation create(List<String> members) {
        Conversation c = new Conversation(nextConversation++);
        c.members.addAll(members);
        conversations.put(c.id, c);
        return c;
    }

    /** 111 for member m: the conversation id and the other members, unless m's client knows it. */
    private void tell(Conversation c, ServiceSession m) {
        if (c.told.add(m.address())) {
            List<Object> p = new ArrayList<>(List.of(c.id));
            c.members.stream().filter(x -> !x.equals(m.address())).forEach(p::add);
            m.send(111, p.toArray());
        }
    }

    private void open(ServiceSession s, Mimmp.Command c) {
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 1; i < c.size(); i++) {
            ids.add(Accounts.id(c.str(i)));
        }
        ids.remove(s.address());
        if (ids.isEmpty()) {
            return;
        }
        List<String> members = new ArrayList<>(List.of(s.address()));
        members.addAll(ids);
        Conversation conv = ids.size() == 1 ? privateWith(s.account, members.get(1)) : create(members);
        if (c.num(0) != conv.id) {
            s.conversations.put(c.num(0), conv.id);
        }
        conv.told.remove(s.address());
        tell(conv, s);
    }

    /** An event to the other signed-in members that have not blocked the sender. */
    private void deliver(Conversation c, Account from, int command, Object... rest) {
        if (c == null || !c.members.contains(from.address)) {
            return;
        }
        List<Object> p = new ArrayList<>(List.of(c.id));
        p.addAll(List.of(rest));
        for (String m : c.members) {
            ServiceSession ms = sessions.im(m);
            if (!m.equals(from.address) && ms != null && !ms.account.blocked.contains(from.address)) {
                tell(c, ms);
                ms.send(command, p.toArray());
            }
        }
    }

    /** 112: newcomers get 111, the members whose client knows the conversation get 115 (join). */
    private void invite(Conversation c, Mimmp.Command cmd) {
        if (c == null) {
            return;
        }
        List<Object> joined = new ArrayList<>(List.of(c.id));
        List<String> added = new ArrayList<>();
        for (int i = 2; i < cmd.size(); i++) {
            String id = Accounts.id(cmd.str(i));
            if (accounts.get(id) != null && c.members.add(id)) {
                added.add(id);
                joined.addAll(List.of(id, 1, ""));
            }
        }
        for (String m : c.members) {
            ServiceSession ms = sessions.im(m);
            if (ms != null && added.contains(m)) {
                tell(c, ms);
            } else if (ms != null && !added.isEmpty() && c.told.contains(m)) {
                ms.send(115, joined.toArray());
            }
        }
    }

    /** 118: the others get 115 (leave), or 117 when nobody would be left to talk to. */
    private void leave(ServiceSession s, Conversation c) {
        if (c == null || !c.members.remove(s.address())) {
            return;
        }
        c.told.remove(s.address());
        for (String m : new ArrayList<>(c.members)) {
            ServiceSession ms = sessions.im(m);
            if (ms != null && c.told.contains(m)) {
                if (c.members.size() >= 2) {
                    ms.send(115, c.id, s.address(), 0, "");
                } else {
                    ms.send(117, c.id);
                    c.told.remove(m);
                }
            }
        }
        if (c.members.isEmpty()) {
            conversations.remove(c.id);
        }
    }

    /** The first other signed-in member of a conversation (file transfers), told about it. */
    ServiceSession peer(ServiceSession s, int clientConv) {
        Conversation c = conversations.get(resolve(s, clientConv));
        for (String m : c == null ? List.<String>of() : c.members) {
            ServiceSession ms = sessions.im(m);
            if (!m.equals(s.address()) && ms != null) {
                tell(c, ms);
                return ms;
            }
        }
        return null;
    }
}
