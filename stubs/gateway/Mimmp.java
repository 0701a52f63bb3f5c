/*
 * Stand-in for the IM gateway server, which can't be had here (sign-in, ads and billing are plain
 * stand-ins). This file: the MIMMP framing codec, shared by the server and GatewayClient.
 *
 * Block: [type:1][payload length:4 big-endian][2 ignored bytes][payload]; type 0 text, 1 binary.
 * Text payload: MIMMP301|<nHead>|<head>...|#<target>|<cmd>|<seq>|<n>|<p>...|#<target>|...
 *   ('|' inside a value travels as U+1300; '#' alone is target 0, the core session).
 * Binary payload: [2 ignored][nHead:1][head as typed parameters][FF FF][target:4] then
 *   [cmd:2][seq:4][n:2][typed parameters]. Typed parameter: a type byte then big-endian data
 *   (0 null, 1 byte, 2 short, 3 int, 4 bool, 5 byte[] and 6 UTF-8 string with a 4-byte length, 7 long).
 * The server sends one binary command per block.
 */
package gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Mimmp {
    private Mimmp() {
    }

    /** One command or event: target service session (0 = the core session), number, sequence, parameters. */
    public record Command(int target, int command, int seq, boolean binary, List<Object> params) {
        public int size() {
            return params.size();
        }

        /** Parameter i as text (booleans 1/0, byte arrays as UTF-8); "" when absent. */
        public String str(int i) {
            Object v = i < params.size() ? params.get(i) : null;
            if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
            if (v instanceof byte[]) return new String((byte[]) v, StandardCharsets.UTF_8);
            return v == null ? "" : v.toString();
        }

        /** Parameter i as an int; def when absent or not a number ("true"/"false" count as 1/0). */
        public int num(int i, int def) {
            Object v = i < params.size() ? params.get(i) : null;
            if (v instanceof Number) return ((Number) v).intValue();
            String s = str(i).trim();
            if (s.equals("true") || s.equals("false")) return s.equals("true") ? 1 : 0;
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public int num(int i) {
            return num(i, 0);
        }

        public byte[] bytes(int i) {
            Object v = i < params.size() ? params.get(i) : null;
            return v instanceof byte[] ? (byte[]) v : str(i).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("#").append(target).append(' ').append(command).append(' ');
            for (Object p : params) {
                b.append(p instanceof byte[] ? "<" + ((byte[]) p).length + " bytes>" : p).append('|');
            }
            return b.toString();
        }
    }

    /** One block: its head (head[0] is the core session id) and its commands. */
    static final class Block {
        final String[] head;
        final List<Command> commands = new ArrayList<>();

        Block(String[] head) {
            this.head = head;
        }

        String coreId() {
            return head.length > 0 && head[0] != null ? head[0] : "";
        }
    }

    static Command text(int target, int command, int seq, Object... params) {
        return new Command(target, command, seq, false, Arrays.asList(params));
    }

    static Command binary(int target, int command, int seq, Object... params) {
        return new Command(target, command, seq, true, Arrays.asList(params));
    }

    // ---------------------------------------------------------------- decoding

    static List<Block> decode(byte[] data) throws IOException {
        List<Block> blocks = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        for (int type; (type = in.read()) >= 0;) {
            byte[] payload = new byte[in.readInt()];
            in.skipBytes(2);
            in.readFully(payload);
            if (type == 0) {
                blocks.add(decodeText(new String(payload, StandardCharsets.UTF_8)));
            } else if (type == 1) {
                blocks.add(decodeBinary(payload));
            }
        }
        return blocks;
    }

    /** Mirrors the client's reader; a header-only block is a poll, trailing lone '#'s are ignored. */
    static Block decodeText(String payload) {
        String[] f = payload.split("\\|", -1);
        int i = 1;
        String[] head = new String[f.length > 1 ? parseInt(f[i++]) : 0];
        for (int h = 0; h < head.length && i < f.length; h++) {
            head[h] = unescape(f[i++]);
        }
        Block block = new Block(head);
        int target = 0;
        while (i < f.length - 1) { // the text after the last '|' is "" or trailing '#'s
            if (f[i].startsWith("#")) {
                target = parseInt(f[i++].substring(1));
                continue;
            }
            int cmd = parseInt(f[i]);
            int seq = parseInt(f[i + 1]);
            int n = parseInt(f[i + 2]);
            i += 3;
            List<Object> params = new ArrayList<>();
            for (int p = 0; p < n && i < f.length; p++) {
                params.add(unescape(f[i++]));
            }
            block.commands.add(new Command(target, cmd, seq, false, params));
        }
        return block;
    }

    static Block decodeBinary(byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        in.skipBytes(2);
        Block block = new Block(new String[in.readUnsignedByte()]);
        int target = 0;
        try {
            for (int h = 0; h < block.head.length; h++) {
                block.head[h] = String.valueOf(readParam(in));
            }
            while (in.available() > 0) {
                int cmd = in.readUnsignedShort();
                if (cmd == 0xFFFF) {
                    target = in.readInt();
                    continue;
                }
                int seq = in.readInt();
                List<Object> params = new ArrayList<>();
                for (int p = 0, n = in.readUnsignedShort(); p < n; p++) {
                    params.add(readParam(in));
                }
                block.commands.add(new Command(target, cmd, seq, true, params));
            }
        } catch (EOFException e) {
            // a truncated block keeps what was read
        }
        return block;
    }

    private static Object readParam(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case 0: return null;
            case 1: return in.readUnsignedByte();
            case 2: return in.readUnsignedShort();
            case 3: return in.readInt();
            case 4: return in.readUnsignedByte() != 0;
            case 7: return in.readLong();
            case 5:
            case 6:
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return type == 5 ? b : new String(b, StandardCharsets.UTF_8);
            default: throw new IOException("unknown parameter type " + type);
        }
    }

    // ---------------------------------------------------------------- encoding

    /** Text commands go in one text block; each binary command gets a block of its own. */
    static byte[] encode(String coreId, List<Command> commands) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder text = new StringBuilder("MIMMP301|1|").append(escape(coreId)).append('|');
        boolean anyText = false;
        for (Command c : commands) {
            if (!c.binary) {
                anyText = true;
                text.append('#').append(c.target > 0 ? String.valueOf(c.target) : "").append('|');
                text.append(c.command).append('|').append(c.seq).append('|').append(c.size()).append('|');
                for (int i = 0; i < c.size(); i++) {
                    text.append(escape(c.str(i))).append('|');
                }
            }
        }
        if (anyText) {
            block(out, 0, text.toString().getBytes(StandardCharsets.UTF_8));
        }
        for (Command c : commands) {
            if (c.binary) {
                block(out, 1, binaryPayload(coreId, c, new byte[] {0, 0}));
            }
        }
        return out.toByteArray();
    }

    /** A binary payload; the client starts its own with 03 01, the server with 00 00. */
    static byte[] binaryPayload(String coreId, Command c, byte[] protocol) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.write(protocol);
        d.writeByte(1);
        writeParam(d, coreId);
        d.writeShort(0xFFFF);
        d.writeInt(c.target);
        d.writeShort(c.command);
        d.writeInt(c.seq);
        d.writeShort(c.size());
        for (Object p : c.params) {
            writeParam(d, p);
        }
        return buf.toByteArray();
    }

    static void block(ByteArrayOutputStream out, int type, byte[] payload) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeByte(type);
        d.writeInt(payload.length);
        d.writeShort(0);
        d.write(payload);
    }

    private static void writeParam(DataOutputStream d, Object v) throws IOException {
        if (v == null) {
            d.writeByte(0);
        } else if (v instanceof Short) {
            d.writeByte(2);
            d.writeShort((Short) v);
        } else if (v instanceof Integer) {
            d.writeByte(3);
            d.writeInt((Integer) v);
        } else if (v instanceof Boolean) {
            d.writeByte(4);
            d.writeByte((Boolean) v ? 1 : 0);
        } else if (v instanceof Long) {
            d.writeByte(7);
            d.writeLong((Long) v);
        } else {
            byte[] b = v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
            d.writeByte(v instanceof byte[] ? 5 : 6);
            d.writeInt(b.length);
            d.write(b);
        }
    }

    static String escape(String s) {
        return s == null ? "" : s.replace('|', '\u1300');
    }

    static String unescape(String s) {
        return s.replace('\u1300', '|');
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
