/*
 * Stand-in for the IM gateway server, which can't be had here (sign-in, ads and billing are plain
 * stand-ins). This file: files relayed between two signed-in accounts, avatars, and the chunked
 * download (208/209) that also serves the ad images. Placeholder images are solid-colour PNGs
 * written here byte by byte.
 *
 * Layouts (framework/filetransfer/FileTransferManager.java, AvatarTransferManager.java):
 *   in  200 {transferId, conv, name, type, length}  203 {transferId, accept}  205 {transferId}
 *       206 binary {transferId, hash, length, offset, type, rotation, bytes}  207 {transferId}
 *       208 {transferId, offset, type, width, height}  213 {contact ids...}  216 {avatar index or upload id}
 *   out 201 {transferId, sender, name, type, length}  204 {transferId, 1|0}  215 {transferId, bytes received}
 *       202 {transferId}  210 {transferId, name, type, length}  214 {transferId, who}
 *       209 binary {int transferId, int offset, byte[] chunk, int transferId, int length}
 *       211 {transferId, contact ("" = me), hash, type, length}
 */
package gateway;

import gateway.Accounts.Account;
import gateway.Sessions.CoreSession;
import gateway.Sessions.ServiceSession;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Transfers {
    static final int CHUNK = 256 * 1024; // the client asks for the next chunk at its next poll (2 s)
    private static final int[] AVATAR_COLOURS = {0x3F7FBF, 0xBF3F3F, 0x3FBF5F, 0xBFA03F, 0x8F3FBF, 0x3FBFBF};

    /** Bytes the server hands out by transfer id (relayed files, avatars, ad images). */
    record Blob(int id, byte[] data, String type) {
    }

    /** A download in progress: each answer to the session carries its next 209 chunk. */
    static final class Download {
        final Blob blob;
        int offset;

        Download(Blob blob) {
            this.blob = blob;
        }
    }

    /** A file on its way from one account to another. */
    static final class Relay {
        int id;         // transfer id the receiver knows
        int senderId;   // transfer id the sender chose
        ServiceSession from;
        ServiceSession to;
        String name;
        String type;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private final Accounts accounts;
    private final Im im;
    private final Map<Integer, Blob> blobs = new HashMap<>();
    private final Map<Integer, Relay> relays = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> avatarUploads = new HashMap<>(); // by service sid
    private int nextId = 100000; // far from the ids the client gives its own uploads (123 up)

    Transfers(Accounts accounts, Im im) {
        this.accounts = accounts;
        this.im = im;
    }

    Blob register(byte[] data, String type) {
        Blob b = new Blob(nextId++, data, type);
        blobs.put(b.id(), b);
        return b;
    }

    void handle(ServiceSession s, Mimmp.Command c) {
        int id = c.num(0);
        Relay r = relays.get(id);
        switch (c.command()) {
            case 200: {
                ServiceSession to = s.account == null ? null : im.peer(s, c.num(1));
                if (to == null) {
                    s.send(214, id, "recipient not signed in");
                    return;
                }
                r = new Relay();
                r.id = nextId++;
                r.senderId = id;
                r.from = s;
                r.to = to;
                r.name = c.str(2);
                r.type = c.str(3);
                relays.put(r.id, r);
                to.send(201, r.id, s.address(), r.name, r.type, c.num(4));
                break;
            }
            case 203:
                if (r != null && r.to == s) {
                    r.from.send(204, r.senderId, c.num(1) == 1 ? 1 : 0);
                    if (c.num(1) != 1) {
                        relays.remove(id);
                    }
                }
                break;
            case 205: cancel(s, id); break;
            case 206: upload(s, id, c); break;
            case 207:
                s.downloads.removeIf(d -> d.blob.id() == id);
                relays.remove(id);
                break;
            case 208: {
                Blob b = blobs.get(id);
                if (b == null) {
                    s.send(214, id, "unknown transfer");
                    return;
                }
                Download d = s.downloads.stream().filter(x -> x.blob == b).findFirst().orElse(null);
                if (d == null) {
                    s.downloads.add(d = new Download(b));
                }
                d.offset = Math.max(0, Math.min(c.num(1), b.data().length));
                break;
            }
            case 213:
                for (int i = 0; i < c.size(); i++) {
                    Account a = c.str(i).isEmpty() ? s.account : accounts.get(c.str(i));
                    if (a != null) {
                        Blob b = register(a.avatar != null ? a.avatar : defaultAvatar(a.avatarIndex), "image/png");
                        s.send(211, b.id(), c.str(i), a.avatarHash, b.type(), b.data().length);
                    }
                }
                break;
            case 216: // a default avatar index (0-11), or the id of an avatar upload (206, ids from 123) that follows
                if (s.account != null && id < 100) {
                    im.setAvatar(s.account, id, null, String.valueOf(id));
                } else if (s.account != null) {
                    s.avatarUpload = id;
                }
                break;
            default: break;
        }
    }

    private void upload(ServiceSession s, int senderId, Mimmp.Command c) {
        Relay r = relays.values().stream().filter(x -> x.from == s && x.senderId == senderId).findFirst().orElse(null);
        ByteArrayOutputStream buf = r != null ? r.data
                : senderId == s.avatarUpload ? avatarUploads.computeIfAbsent(s.sid, k -> new ByteArrayOutputStream()) : null;
        if (buf == null) {
            s.send(214, senderId, "unknown transfer");
            return;
        }
        int offset = c.num(3);
        byte[] chunk = c.bytes(6);
        if (offset < buf.size()) { // a chunk sent again: keep what comes before it
            byte[] head = Arrays.copyOf(buf.toByteArray(), offset);
            buf.reset();
            buf.write(head, 0, head.length);
        }
        if (offset == buf.size()) {
            buf.write(chunk, 0, chunk.length);
        }
        s.send(215, senderId, buf.size());
        if (buf.size() < c.num(2)) {
            return;
        }
        s.send(202, senderId);
        byte[] data = buf.toByteArray();
        if (r != null) {
            blobs.put(r.id, new Blob(r.id, data, r.type));
            r.to.send(210, r.id, r.name, r.type, data.length);
        } else {
            avatarUploads.remove(s.sid);
            s.avatarUpload = -1;
            String hash = c.str(1).isEmpty() ? Integer.toHexString(Arrays.hashCode(data)) : c.str(1);
            im.setAvatar(s.account, s.account.avatarIndex, data, hash);
        }
    }

    /** 205 from either side: the other side gets 214 with its own transfer id. */
    private void cancel(ServiceSession s, int id) {
        s.downloads.removeIf(d -> d.blob.id() == id);
        for (Relay r : new ArrayList<>(relays.values())) {
            if (r.from == s && r.senderId == id) {
                r.to.send(214, r.id, s.address());
                r.to.downloads.removeIf(d -> d.blob.id() == r.id);
                relays.remove(r.id);
            } else if (r.to == s && r.id == id) {
                r.from.send(214, r.senderId, s.address());
                relays.remove(r.id);
            }
        }
    }

    /** Cancels the relays a signed-out session took part in. */
    void sessionClosed(ServiceSession s) {
        for (Relay r : new ArrayList<>(relays.values())) {
            if (r.from == s || r.to == s) {
                cancel(s, r.from == s ? r.senderId : r.id);
            }
        }
        avatarUploads.remove(s.sid);
    }

    /** Adds the next chunk of every download of the core session's services to its answer. */
    void drain(CoreSession core) {
        for (ServiceSession s : core.services.values()) {
            for (Download d : new ArrayList<>(s.downloads)) {
                byte[] data = d.blob.data();
                int end = Math.min(data.length, d.offset + CHUNK);
                s.sendBinary(209, d.blob.id(), d.offset, Arrays.copyOfRange(data, d.offset, end), d.blob.id(), data.length);
                d.offset = end;
                if (end >= data.length) {
                    s.downloads.remove(d);
                }
            }
        }
    }

    static byte[] defaultAvatar(int index) {
        return png(48, 48, AVATAR_COLOURS[Math.floorMod(index, AVATAR_COLOURS.length)]);
    }

    /** A w x h PNG of one colour (8-bit RGB, rows unfiltered). */
    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            pngChunk(d, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            pngChunk(d, "IDAT", pixels.toByteArray());
            pngChunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void pngChunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
