/*
 * Stand-in for the IM gateway server, which can't be had here (sign-in, ads and billing are plain
 * stand-ins). This file: core sessions (one per connected client, holding its pending events) and
 * service sessions (one per signed-in service: an IM account or the ad service).
 */
package gateway;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sessions {
    static final int IM = 0;
    static final int ADS = 2;

    static final class CoreSession {
        final String id;
        final List<Mimmp.Command> pending = new ArrayList<>();
        final Map<Integer, ServiceSession> services = new LinkedHashMap<>();
        String lastLogin = "";       // account of the last sign-in attempt (billing uses it)
        int hidden;                  // command 17
        String registration = "";   // command 26
        int smsPort;                 // command 0, tag 3: port of the SMS wake-up
        OutputStream wakeUp;         // TCP wake-up channel, when the client opened one
        boolean closing;             // removed once its pending events are fetched
        private int seq = 1;

        CoreSession(String id) {
            this.id = id;
        }

        void queue(boolean binary, int target, int command, Object... params) {
            pending.add(binary ? Mimmp.binary(target, command, seq, params) : Mimmp.text(target, command, seq, params));
            seq += 2;
        }

        List<Mimmp.Command> drain() {
            List<Mimmp.Command> out = new ArrayList<>(pending);
            pending.clear();
            return out;
        }
    }

    static final class ServiceSession {
        final int sid;
        CoreSession core;                                                // moves on a reopen (2)
        final String gatewayId;
        final int type;
        final Accounts.Account account;                                  // null for the ad service
        final Map<Integer, Integer> conversations = new HashMap<>();     // client-local id -> server id
        final List<Transfers.Download> downloads = new ArrayList<>();
        boolean alert;                                                   // command 18
        int avatarUpload = -1;                                           // transfer id announced by 216

        ServiceSession(int sid, CoreSession core, String gatewayId, int type, Accounts.Account account) {
            this.sid = sid;
            this.core = core;
            this.gatewayId = gatewayId;
            this.type = type;
            this.account = account;
        }

        void send(int command, Object... params) {
            core.queue(false, sid, command, params);
        }

        void sendBinary(int command, Object... params) {
            core.queue(true, sid, command, params);
        }

        String address() {
            return account == null ? "" : account.address;
        }
    }

    final Map<String, CoreSession> cores = new HashMap<>();
    final Map<Integer, ServiceSession> services = new HashMap<>();
    final Map<String, ServiceSession> imByAddress = new HashMap<>();
    private int nextCore = 1;
    private int nextSid = 1001;

    CoreSession openCore(String id) {
        CoreSession core = new CoreSession(id != null ? id : "C" + (nextCore++) + "-" + Long.toHexString(System.nanoTime() & 0xFFFF));
        cores.put(core.id, core);
        return core;
    }

    ServiceSession openService(CoreSession core, String gatewayId, int type, Accounts.Account account) {
        ServiceSession s = new ServiceSession(nextSid++, core, gatewayId, type, account);
        core.services.put(s.sid, s);
        services.put(s.sid, s);
        if (account != null) {
            imByAddress.put(account.address, s);
        }
        return s;
    }

    void closeService(ServiceSession s) {
        s.core.services.remove(s.sid);
        services.remove(s.sid);
        if (s.account != null && imByAddress.get(s.account.address) == s) {
            imByAddress.remove(s.account.address);
        }
    }

    ServiceSession im(String address) {
        return imByAddress.get(Accounts.id(address));
    }
}
