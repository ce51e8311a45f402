// Stand-in for the company's online servers, run on this machine: the SQL Server database is H2 in
// MODE=MSSQLServer with the schema stubs/online.sql, and one HttpServer on 127.0.0.1 does the
// registration web service's work (generateCustomerID) on it and the time service's
// (get-time-zone) from the clock. start() points the app's settings at them.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class OnlineStandIn {
    public static final String JDBC_URL = "jdbc:h2:mem:online;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static HttpServer server;

    // Lays the schema anew (an empty server) and starts the services once
    public static synchronized void start() throws Exception {
        try (Connection c = DriverManager.getConnection(JDBC_URL)) {
            c.createStatement().execute("RUNSCRIPT FROM 'stubs/online.sql'");
        }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/service/getCustomerID.asmx/generateCustomerID", OnlineStandIn::generateCustomerID);
            server.createContext("/v2/get-time-zone", OnlineStandIn::getTimeZone);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("autowa.jdbc.url", JDBC_URL);
        System.setProperty("autowa.register.url", base + "/service/getCustomerID.asmx/generateCustomerID");
        System.setProperty("autowa.time.url", base + "/v2/get-time-zone");
    }

    // Finds the customer by mobile number, or creates it with a five-day demo of the product on
    // the device, from today in the zone that the app asks the time service for; answers its
    // CUSTOMERID
    private static synchronized void generateCustomerID(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        try (Connection c = DriverManager.getConnection(JDBC_URL)) {
            PreparedStatement find = c.prepareStatement("SELECT CUSTOMERID FROM Clientmaster WHERE MOBILENO=?");
            find.setString(1, q.get("strMobile"));
            ResultSet rs = find.executeQuery();
            int id;
            if (rs.next()) {
                id = rs.getInt(1);
            } else {
                rs = c.createStatement().executeQuery("SELECT COALESCE(MAX(CUSTOMERID), 0) + 1 FROM Clientmaster");
                rs.next();
                id = rs.getInt(1);
                PreparedStatement client = c.prepareStatement("INSERT INTO Clientmaster (CUSTOMERID, CLIENTNAME, AGENTCODE, CLIENTADDR, MOBILENO, PINCODE, BRANCH, DIVISION) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
                String[] fields = {"strClientName", "strAgentCode", "strAddress", "strMobile", "strPincode", "strBranch", "strDivision"};
                client.setInt(1, id);
                for (int i = 0; i < fields.length; i++) {
                    client.setString(i + 2, q.get(fields[i]));
                }
                client.executeUpdate();
                PreparedStatement details = c.prepareStatement("INSERT INTO ClientmasterDetails (CUSTOMERID, PRODUCTCODE, DEVICEID, INSTALLDATE, EXPIREON) VALUES (?, ?, ?, ?, ?)");
                LocalDate today = LocalDate.now(ZoneId.of("Asia/Kolkata"));
                details.setInt(1, id);
                details.setString(2, q.get("strProductCode"));
                details.setString(3, q.get("strDeviceID"));
                details.setObject(4, today);
                details.setObject(5, today.plusDays(5));
                details.executeUpdate();
            }
            reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + id + "</string>");
        } catch (SQLException e) {
            reply(exchange, 500, e.getMessage());
        }
    }

    private static void getTimeZone(HttpExchange exchange) throws IOException {
        String zone = query(exchange).getOrDefault("zone", "UTC");
        String now = ZonedDateTime.now(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><status>OK</status><zoneName>" + zone + "</zoneName><formatted>" + now + "</formatted></result>");
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
