/*
 * Stand-in for the IM gateway server, which can't be had here (sign-in, ads and billing are plain
 * stand-ins). This file: the accounts, their contact lists and their in-memory state, loaded from
 * accounts.txt (one [address] section per account, see that file).
 */
package gateway;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Accounts {
    static final int OFFLINE = 0;
    static final int ONLINE = 256;

    static final class Account {
        final String address;
        final String password;
        final boolean subscriptionRequired;
        boolean paid;
        String nickname;
        String message;
        String statusText = "";
        int status = OFFLINE;
        int avatarIndex;
        byte[] avatar;           // uploaded avatar, null while the default one is used
        String avatarHash = "";
        final Map<String, String> groups = new LinkedHashMap<>();
        final Map<String, String> contacts = new LinkedHashMap<>();       // address -> "group,group"
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> invitations = new LinkedHashSet<>(); // addresses asking to be added

        Account(String address, String password, boolean subscriptionRequired) {
            this.address = address;
            this.password = password;
            this.subscriptionRequired = subscriptionRequired;
        }

        /** Changes whenever groups or contacts change; the client keeps it to skip reloads. */
        String contactListHash() {
            return Integer.toHexString((groups.toString() + contacts + blocked).hashCode());
        }

        /** True when this account lets viewer see its presence. */
        boolean shownTo(String viewer) {
            return contacts.containsKey(viewer) && !blocked.contains(viewer);
        }
    }

    private final Map<String, Account> byAddress = new LinkedHashMap<>();

    Accounts(Path dir) throws IOException {
        for (DataFile.Section s : DataFile.sections(dir, "accounts.txt")) {
            if (s.name().isEmpty()) {
                continue;
            }
            Account a = new Account(id(s.name()), s.get("password", ""),
                    "required".equalsIgnoreCase(s.get("subscription", "free")));
            a.nickname = s.get("nickname", a.address);
            a.message = s.get("message", "");
            a.avatarIndex = s.getInt("avatar", 0);
            a.avatarHash = String.valueOf(a.avatarIndex);
            for (String g : s.all("group")) {
                String[] kv = g.split(":", 2);
                a.groups.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : kv[0].trim());
            }
            for (String c : s.all("contact")) {
                String[] kv = c.split(":", 2);
                a.contacts.put(id(kv[0]), kv.length > 1 ? kv[1].trim() : "");
            }
            for (String b : s.all("blocked")) {
                a.blocked.add(id(b));
            }
            for (String from : s.all("invitation")) {
                a.invitations.add(id(from));
            }
            byAddress.put(a.address, a);
        }
    }

    static String id(String address) {
        return address == null ? "" : address.trim().toLowerCase(Locale.ROOT);
    }

    Account get(String address) {
        return byAddress.get(id(address));
    }
}
