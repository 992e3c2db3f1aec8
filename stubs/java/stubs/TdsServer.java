/*
 * Stand-in for the Microsoft SQL Server that the app reads through jTDS: a small TDS server (TDS 7.1, what jTDS
 * 1.3.1 speaks with prepareSQL=0) on a loopback port. It accepts jTDS's login, answers its start-up batch
 * (SELECT @@MAX_PRECISION + SET lines) and runs each batch "EXEC name args" as that stored procedure against the
 * embedded H2 database of StandIns: the procedure is the H2 statement in /stubs/db/procs/<name>.sql, with the EXEC's
 * literal arguments bound to ?1, ?2, ... (missing trailing ones as NULL). Result columns go out as INT, FLOAT,
 * DATETIME (wall-clock time of this JVM) or NVARCHAR. Columns whose label starts with "_" are helpers and are not
 * sent; a helper "_COLUMNS" (its value in the first row) lists, separated by '|', the names of the columns to send,
 * which are then the first that many columns. Unknown procedures and SQL errors answer an ERROR token; the
 * connection stays usable. Before each procedure, readings due since the last 15-minute slot are added (feed.sql).
 * It counts the connections that are open, and while it is down it drops each new one, as an unreachable server.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TdsServer {
    private static final Pattern EXEC = Pattern.compile("(?is)\\s*EXEC(?:UTE)?\\s+\\[?(\\w+)\\]?(.*)");
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x00};
    private static final int PACKET = 4096;
    private static long fedSlot = -1;
    static final AtomicInteger open = new AtomicInteger();
    static volatile boolean down;

    private TdsServer() {
    }

    /** Accepts connections on the bound socket, each served on its own daemon thread. */
    static void start(ServerSocket server) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    s.setTcpNoDelay(true);
                    daemon(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "tds-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Adds the readings due since the last 15-minute slot (feed.sql); cheap when the slot has not changed. */
    static synchronized void feed(Connection db) throws SQLException {
        long slot = LocalDateTime.now().toEpochSecond(java.time.ZoneOffset.UTC) / 900;
        if (slot == fedSlot) return;
        try (var st = db.createStatement()) {
            st.execute(StandIns.resource("feed.sql"));
        }
        fedSlot = slot;
    }

    private static void serve(Socket socket) {
        open.incrementAndGet();
        try (socket; Connection db = StandIns.connect()) {
            if (down) return;
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[8];
            while (true) {
                ByteArrayOutputStream msg = new ByteArrayOutputStream();
                int type;
                do {
                    in.readFully(header);
                    type = header[0];
                    byte[] body = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8];
                    in.readFully(body);
                    msg.write(body);
                } while ((header[1] & 1) == 0);
                Tokens t = new Tokens();
                // The login packet is not parsed, so any user, password and database name are
                // accepted, unlike SQL Server, which checks them.
                if (type == 0x10) {
                    // Only the collation and packet-size changes are announced; SQL Server also
                    // reports at login the database and language it switched to.
                    t.envChange(7, COLLATION, new byte[0]);
                    // The packet size is fixed at 4096 whatever the client asked for; SQL Server
                    // takes the size from the login.
                    t.envChange(4, utf16("4096"), utf16("4096"));
                    byte[] prog = utf16("Microsoft SQL Server");
                    t.write(0xAD);
                    t.short2(10 + prog.length);
                    t.write(1);
                    t.writeBytes(new byte[] {0x71, 0, 0, 1});
                    t.write(prog.length / 2);
                    t.writeBytes(prog);
                    t.writeBytes(new byte[] {8, 0, 0x07, (byte) 0xF8});
                    t.done(0, 0);
                } else if (type == 0x01) {
                    batch(db, sqlText(msg.toByteArray()), t);
                } else if (type == 0x06) {
                    t.done(0x20, 0);
                } else {
                    // Pre-login, RPC and other request types get only an error here, where SQL
                    // Server serves them.
                    t.error(0, "Unsupported TDS request type " + type);
                }
                send(out, t.toByteArray());
            }
        } catch (IOException | SQLException e) {
            // the client closed the connection (or the database could not be opened): end this connection
        } finally {
            open.decrementAndGet();
        }
    }

    private static String sqlText(byte[] b) {
        int skip = 0;
        if (b.length > 4 && b[1] == 0 && b[2] == 0 && b[3] == 0) skip = b[0] & 0xFF; // ALL_HEADERS (TDS 7.2+)
        return new String(b, skip, b.length - skip, StandardCharsets.UTF_16LE);
    }

    private static void batch(Connection db, String sql, Tokens t) {
        Matcher m = EXEC.matcher(sql);
        try {
            // Any batch mentioning @@MAX_PRECISION gets one fixed row, whatever else it asks,
            // instead of being run.
            if (sql.toUpperCase().contains("@@MAX_PRECISION")) {
                t.columns(new String[] {""}, new char[] {'I'});
                t.write(0xD1);
                t.writeBytes(new byte[] {4, 38, 0, 0, 0});
                t.done(0x10, 1);
            } else if (m.matches()) {
                String proc = StandIns.resource("procs/" + m.group(1) + ".sql");
                if (proc == null) throw new SQLException("Could not find stored procedure '" + m.group(1) + "'.", "42000", 2812);
                feed(db);
                List<Object> args = args(m.group(2));
                try (PreparedStatement ps = db.prepareStatement(proc)) {
                    int n = ps.getParameterMetaData().getParameterCount();
                    for (int i = 1; i <= n; i++) ps.setObject(i, i <= args.size() ? args.get(i - 1) : null);
                    try (ResultSet rs = ps.executeQuery()) {
                        result(rs, t);
                    }
                }
            } else if (sql.lines().map(String::trim).allMatch(l -> l.isEmpty() || l.toUpperCase().startsWith("SET "))) {
                t.done(0, 0);
            } else {
                throw new SQLException("Only EXEC <procedure> batches are supported by this stand-in", "42000", 102);
            }
        } catch (SQLException | RuntimeException e) {
            t.reset();
            String msg = e instanceof org.h2.jdbc.JdbcException h ? h.getOriginalMessage() : String.valueOf(e.getMessage());
            t.error(e instanceof SQLException s ? s.getErrorCode() : 50000, msg);
        }
    }

    /** The literal arguments of an EXEC: integers, decimals, N'..' or '..' strings ('' escapes a quote), NULL. */
    private static List<Object> args(String s) {
        List<Object> out = new ArrayList<>();
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || c == ',') {
                i++;
            } else if (c == '\'' || (c == 'N' || c == 'n') && i + 1 < n && s.charAt(i + 1) == '\'') {
                StringBuilder b = new StringBuilder();
                i = s.indexOf('\'', i) + 1;
                while (i < n && (s.charAt(i) != '\'' || i + 1 < n && s.charAt(i + 1) == '\'')) {
                    if (s.charAt(i) == '\'') i++;
                    b.append(s.charAt(i++));
                }
                i++;
                out.add(b.toString());
            } else {
                int j = i;
                while (j < n && s.charAt(j) != ',' && !Character.isWhitespace(s.charAt(j))) j++;
                String tok = s.substring(i, j);
                // Variables, named @parameters and other non-literal tokens fail number parsing
                // and come back as an error, where SQL Server would accept them.
                out.add(tok.equalsIgnoreCase("NULL") ? null : tok.matches("[-+]?\\d+") ? (Object) Long.valueOf(tok) : new BigDecimal(tok));
                i = j;
            }
        }
        return out;
    }

    private static void result(ResultSet rs, Tokens t) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<Integer> cols = new ArrayList<>();
        int names = -1;
        for (int c = 1; c <= md.getColumnCount(); c++) {
            String label = md.getColumnLabel(c);
            if (label.equals("_COLUMNS")) names = c;
            else if (!label.startsWith("_")) cols.add(c);
        }
        List<Object[]> rows = new ArrayList<>();
        String[] header = null;
        char[] kinds = new char[cols.size()];
        for (int k = 0; k < kinds.length; k++) kinds[k] = kind(md.getColumnType(cols.get(k)));
        while (rs.next()) {
            if (rows.isEmpty() && names > 0) header = rs.getString(names).split("\\|");
            Object[] row = new Object[cols.size()];
            for (int k = 0; k < row.length; k++) {
                int c = cols.get(k);
                row[k] = switch (kinds[k]) {
                    case 'I' -> rs.getObject(c) == null ? null : (Object) rs.getLong(c);
                    case 'F' -> rs.getObject(c) == null ? null : (Object) rs.getDouble(c);
                    case 'D' -> rs.getObject(c, LocalDateTime.class);
                    default -> rs.getString(c);
                };
            }
            rows.add(row);
        }
        int count = header == null ? cols.size() : Math.min(header.length, cols.size());
        if (header == null) {
            header = new String[count];
            for (int k = 0; k < count; k++) header[k] = md.getColumnLabel(cols.get(k));
        }
        t.columns(Arrays.copyOf(header, count), Arrays.copyOf(kinds, count));
        for (Object[] row : rows) {
            t.write(0xD1);
            for (int k = 0; k < count; k++) t.value(kinds[k], row[k]);
        }
        t.done(0x10, rows.size());
    }

    private static char kind(int sqlType) {
        return switch (sqlType) {
            case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT -> 'I';
            case Types.REAL, Types.FLOAT, Types.DOUBLE, Types.DECIMAL, Types.NUMERIC -> 'F';
            case Types.DATE, Types.TIMESTAMP -> 'D';
            default -> 'S';
        };
    }

    private static void send(OutputStream out, byte[] data) throws IOException {
        ByteArrayOutputStream packets = new ByteArrayOutputStream();
        int off = 0, id = 1;
        do {
            int len = Math.min(PACKET - 8, data.length - off);
            boolean last = off + len >= data.length;
            // The SPID bytes stay 0 in every reply packet; SQL Server puts the session's id there.
            packets.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0, (byte) id++, 0});
            packets.write(data, off, len);
            off += len;
        } while (off < data.length);
        out.write(packets.toByteArray());
        out.flush();
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    /** A reply being built: TDS tokens, integers little-endian. */
    private static final class Tokens extends ByteArrayOutputStream {
        void short2(int v) {
            write(v);
            write(v >> 8);
        }

        void int4(long v) {
            short2((int) v);
            short2((int) (v >> 16));
        }

        void bVarchar(String s) {
            byte[] b = utf16(s.length() > 255 ? s.substring(0, 255) : s);
            write(b.length / 2);
            write(b, 0, b.length);
        }

        void envChange(int type, byte[] now, byte[] old) {
            boolean chars = type != 7;
            write(0xE3);
            short2(3 + now.length + old.length);
            write(type);
            write(chars ? now.length / 2 : now.length);
            write(now, 0, now.length);
            write(chars ? old.length / 2 : old.length);
            write(old, 0, old.length);
        }

        void done(int status, int rows) {
            write(0xFD);
            short2(status);
            short2(0xC1);
            int4(rows);
        }

        void error(int number, String message) {
            byte[] msg = utf16(message.length() > 4000 ? message.substring(0, 4000) : message);
            byte[] server = utf16("stand-in");
            write(0xAA);
            short2(4 + 1 + 1 + 2 + msg.length + 1 + server.length + 1 + 2);
            int4(number);
            write(1);
            write(16);
            short2(msg.length / 2);
            write(msg, 0, msg.length);
            bVarchar("stand-in");
            write(0);
            short2(1);
            done(0x02, 0);
        }

        void columns(String[] names, char[] kinds) {
            write(0x81);
            short2(names.length);
            for (int k = 0; k < names.length; k++) {
                short2(0);
                short2(1); // nullable
                switch (kinds[k]) {
                    case 'I' -> write(new byte[] {0x26, 4}, 0, 2);
                    case 'F' -> write(new byte[] {0x6D, 8}, 0, 2);
                    case 'D' -> write(new byte[] {0x6F, 8}, 0, 2);
                    default -> {
                        write(0xE7);
                        // Every text column is declared with the same 8000-byte maximum and
                        // collation, not the column's real size.
                        short2(8000);
                        write(COLLATION, 0, COLLATION.length);
                    }
                }
                bVarchar(names[k]);
            }
        }

        void value(char kind, Object v) {
            if (v == null) {
                if (kind == 'S') short2(0xFFFF);
                else write(0);
                return;
            }
            switch (kind) {
                case 'I' -> {
                    write(4);
                    int4((Long) v);
                }
                case 'F' -> {
                    write(8);
                    long bits = Double.doubleToLongBits((Double) v);
                    int4(bits);
                    int4(bits >>> 32);
                }
                case 'D' -> {
                    LocalDateTime d = (LocalDateTime) v;
                    write(8);
                    int4(ChronoUnit.DAYS.between(LocalDate.of(1900, 1, 1), d.toLocalDate()));
                    // The time is clamped to the day's last tick, where SQL Server's DATETIME
                    // rounds 23:59:59.999 up to the next day.
                    int4(Math.min(Math.round(d.toLocalTime().toNanoOfDay() * 3e-7), 300L * 86400 - 1));
                }
                default -> {
                    String s = (String) v;
                    // Text longer than 4000 characters is cut, where SQL Server would return the
                    // whole value of a longer column.
                    byte[] b = utf16(s.length() > 4000 ? s.substring(0, 4000) : s);
                    short2(b.length);
                    write(b, 0, b.length);
                }
            }
        }
    }
}
