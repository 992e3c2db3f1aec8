/*
 * Starts both stand-ins in this JVM: the Microsoft SQL Server (TdsServer, what jTDS talks to) and the registration
 * web service (RegistrationService), over one in-memory H2 database made from /stubs/db/schema.sql, seed.sql and
 * feed.sql on the classpath. start(ConnectionString, serverURL) takes the app's two settings, e.g.
 * "jdbc:jtds:sqlserver://localhost:1433/AMR;prepareSQL=0" and "http://localhost:8085/AMRService/", and listens on
 * their ports on the loopback address. main() runs them on their own with the values of
 * src/main/res/values/strings.xml (or the arguments, or those defaults).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.tools.RunScript;

public final class StandIns {
    private static final String DB = "jdbc:h2:mem:amr_stand_in;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE";
    private static boolean started;

    private StandIns() {
    }

    /** Starts both stand-ins once per JVM; a no-op when already started or when their ports are taken. */
    public static synchronized void start(String connectionString, String serverURL) {
        if (started) return;
        Matcher m = Pattern.compile("//[^:/;]+(?::(\\d+))?").matcher(connectionString);
        int tdsPort = m.find() && m.group(1) != null ? Integer.parseInt(m.group(1)) : 1433;
        URI url = URI.create(serverURL);
        int httpPort = url.getPort() < 0 ? 80 : url.getPort();
        String base = url.getPath() == null || url.getPath().isEmpty() ? "/" : url.getPath();
        if (!base.endsWith("/")) base += "/";
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket tds;
        HttpServer http;
        try {
            tds = new ServerSocket(tdsPort, 50, loopback);
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
            } catch (IOException e) {
                tds.close();
                throw e;
            }
        } catch (BindException e) {
            System.out.println("Stand-ins: port " + tdsPort + " or " + httpPort + " is taken, taking them as running");
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try (Connection db = connect()) {
            RunScript.execute(db, new StringReader(resource("schema.sql")));
            RunScript.execute(db, new StringReader(resource("seed.sql")));
            TdsServer.feed(db);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        TdsServer.start(tds);
        RegistrationService.start(http, base);
        started = true;
        System.out.println("Stand-ins: SQL Server (TDS) on " + loopback.getHostAddress() + ":" + tdsPort
                + ", registration service on http://" + loopback.getHostAddress() + ":" + httpPort + base + "Registration/");
    }

    /** The connections to the SQL Server stand-in that are open now. */
    public static int openConnections() {
        return TdsServer.open.get();
    }

    /** Takes the SQL Server stand-in off line (it drops every new connection) or back on line. */
    public static void databaseDown(boolean down) {
        TdsServer.down = down;
    }

    static Connection connect() throws SQLException {
        return new org.h2.Driver().connect(DB, new Properties());
    }

    /** A text file under /stubs/db/ on the classpath, or null when there is none. */
    static String resource(String name) {
        try (InputStream in = StandIns.class.getResourceAsStream("/stubs/db/" + name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        String connection = args.length > 0 ? args[0] : "jdbc:jtds:sqlserver://localhost:1433/AMR;prepareSQL=0";
        String server = args.length > 1 ? args[1] : "http://localhost:8085/AMRService/";
        Path strings = Path.of("src/main/res/values/strings.xml");
        if (Files.exists(strings)) {
            String xml = Files.readString(strings);
            connection = setting(xml, "ConnectionString", connection);
            server = setting(xml, "serverURL", server);
        }
        start(connection, server);
        Thread.currentThread().join();
    }

    private static String setting(String xml, String name, String fallback) {
        Matcher m = Pattern.compile("<string\\s+name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        return m.find() ? m.group(1).trim().replace("&amp;", "&") : fallback;
    }
}
