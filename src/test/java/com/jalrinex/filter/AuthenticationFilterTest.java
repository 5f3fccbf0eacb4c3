/*
 * Runs two AuthenticationFilter instances in an embedded Jetty server on a free local port and
 * checks, through real HTTP calls, each way a request to /app can end: it passes with an account,
 * it is exchanged for a session cookie and redirected, it fails, or it is sent to the login page.
 * Each test seeds the passport Redis keys the filter reads, and cleanUp deletes the same three
 * keys after every test so that no test sees another's data. The catch-all servlet echoes the
 * account attribute and the remote user, so the response body shows what the filters set on the
 * request.
 */
package com.jalrinex.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrinex.cache.RedisClient;
import com.jalrinex.cache.RedisFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two filters chained as a web.xml chains them, in Jetty, over the passport Redis on 127.0.0.1.
 * The sign-in server is not run: the test writes the keys it would write.
 */
public class AuthenticationFilterTest {

    /**
     * The login URL given only to the /app filter; the redirect assertions build their expected
     * Location from it.
     */
    private static final String LOGIN = "http://127.0.0.1/sso/login";
    /**
     * SID and TICKET are fixed so that cleanUp can name every key a test may have written.
     */
    private static final String SID = "jalrinex-test-sid";
    private static final String TICKET = "jalrinex-test-ticket";

    private static Server server;
    private static String base;
    private final RedisClient passport = RedisFactory.getPassportClient();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        FilterHolder auth = new FilterHolder(AuthenticationFilter.class);
        auth.setInitParameter("casServerLoginUrl", LOGIN);
        context.addFilter(auth, "/app", EnumSet.of(DispatcherType.REQUEST));
        FilterHolder open = new FilterHolder(AuthenticationFilter.class);
        // This holder gets no login URL and sets test to on; testModeLetsTheRequestThrough expects
        // /open to reach the servlet with neither an account nor a remote user.
        open.setInitParameter("test", "on");
        context.addFilter(open, "/open", EnumSet.of(DispatcherType.REQUEST));
        // Registered after both auth filters, so on /app and /open it runs after them; the
        // signed-in test expects getRemoteUser to return the same account the filter stored.
        context.addFilter(HttpServletRequestWrapperFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // String concatenation prints a missing value as "null", so a body of "null|null"
                // means neither the attribute nor the remote user was set.
                resp.getWriter().print(req.getAttribute("_const_cas_account_") + "|" + req.getRemoteUser());
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @After
    public void cleanUp() {
        // Deletes all three keys whether or not the test created them, which keeps the next test
        // starting from an empty passport.
        for (String key : new String[] { "sso_usr_" + SID, "sso_srv_" + SID, "ticket_" + TICKET }) {
            passport.del(key);
        }
    }

    private static HttpURLConnection get(String path, String header, String value) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so tests can read the 302 status and the Location header
        // instead of landing on the login URL.
        conn.setInstanceFollowRedirects(false);
        if (header != null) {
            conn.setRequestProperty(header, value);
        }
        return conn;
    }

    private static String body(HttpURLConnection conn) throws IOException {
        // HttpURLConnection throws from getInputStream for status 400 or above, so error bodies
        // such as the 500 page are read from the error stream.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // The \A delimiter matches only the start of input, so next() returns the whole stream as
        // one token; an empty body gives "".
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    @Test
    public void testModeLetsTheRequestThrough() throws IOException {
        HttpURLConnection conn = get("/open", null, null);
        assertEquals(200, conn.getResponseCode());
        assertEquals("null|null", body(conn));
    }

    @Test
    public void signedInSessionPassesWithItsAccount() throws IOException {
        // Only the user key is seeded; the zl_sid cookie carries SID, and the stored value is
        // expected both as the account attribute and as the remote user.
        passport.set("sso_usr_" + SID, "alice", 60);
        HttpURLConnection conn = get("/app", "Cookie", "zl_sid=" + SID);
        assertEquals(200, conn.getResponseCode());
        assertEquals("alice|alice", body(conn));
    }

    @Test
    public void ticketSetsTheSessionCookieAndGoesBackToTheService() throws IOException {
        // The ticket value is JSON naming the session id, which links the ticket to the sso_srv_
        // key seeded on the next line.
        passport.set("ticket_" + TICKET, "{\"sid\":\"" + SID + "\"}", 60);
        // The service URL is stored URL-encoded, and the expected Location is its decoded form, so
        // both query parameters and the & between them must survive the round trip.
        passport.set("sso_srv_" + SID, URLEncoder.encode("http://127.0.0.1/shop?a=1&b=2", "UTF-8"), 60);
        HttpURLConnection conn = get("/app?ticket=" + TICKET, null, null);
        assertEquals(302, conn.getResponseCode());
        assertEquals("http://127.0.0.1/shop?a=1&b=2", conn.getHeaderField("Location"));
        String cookie = conn.getHeaderField("Set-Cookie");
        // The cookie must carry the session id, apply to the whole site (Path=/) and last one hour
        // (Max-Age=3600 seconds).
        assertTrue(cookie, cookie.startsWith("zl_sid=" + SID) && cookie.contains("Path=/") && cookie.contains("Max-Age=3600"));
        // The ticket key is expected to be gone after the exchange, so a ticket works only once.
        assertFalse(passport.exist("ticket_" + TICKET));

        // Second pass: the ticket is seeded again but the stored service URL is removed, so the
        // filter is expected to fall back to a fixed default Location.
        passport.set("ticket_" + TICKET, "{\"sid\":\"" + SID + "\"}", 60);
        passport.del("sso_srv_" + SID);
        conn = get("/app?ticket=" + TICKET, null, null);
        assertEquals("http://127.0.0.1:8080/", conn.getHeaderField("Location"));
    }

    @Test
    public void unknownTicketFails() throws IOException {
        // No key is seeded for this ticket; the 500 body is read as UTF-8 and must contain the
        // filter's error text.
        HttpURLConnection conn = get("/app?ticket=" + TICKET, "Accept-Charset", "utf-8");
        assertEquals(500, conn.getResponseCode());
        assertTrue(body(conn).contains("安全证书校验失败，请重试或与管理员联系！"));
    }

    @Test
    public void otherwiseRedirectsToTheLoginPage() throws IOException {
        // The pageurl header value is expected URL-encoded as the service parameter of the login
        // redirect.
        HttpURLConnection conn = get("/app", "pageurl", "http://127.0.0.1/shop?a=1");
        assertEquals(302, conn.getResponseCode());
        assertEquals(LOGIN + "?service=" + URLEncoder.encode("http://127.0.0.1/shop?a=1", "UTF-8"), conn.getHeaderField("Location"));
        // Without pageurl the redirect goes to the bare login URL, with no service parameter.
        assertEquals(LOGIN, get("/app", null, null).getHeaderField("Location"));
    }
}
