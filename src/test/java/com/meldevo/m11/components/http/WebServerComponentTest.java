/*
 * Starts WebServerComponent on localhost with a map-backed IPermanentStorage proxy and proxy data
 * models that record each call, then walks the web UI over HTTP. The tests share one instance
 * (PER_CLASS) and one cookie-keeping client, and run in @Order order. This lets the session opened
 * by logging on in the first test carry into the later page requests. Form posts carry the
 * formToken scraped from a page just fetched. The effects of the posts are checked in the calls
 * list.
 */
package com.meldevo.m11.components.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IBypassSystem;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IOutputSystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IShutdownHandler;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.datamodel.IUPSSystem;
import com.meldevo.datamodel.IUserInterfaceSystem;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11UserInformation;
import com.meldevo.m11.ds.services.http.PortNumber;
import com.meldevo.m11.ds.services.picard.ShutdownNow;
import com.meldevo.util.SecureStorageHashPSWrapper;
import com.meldevo.util.SecurityProvider;

import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The web UI as WebServerComponent builds it, over HTTP on localhost, with the data models answered by fakes.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebServerComponentTest
{
    /**
     * Storage entries keyed as "componentId.entryName", holding the values written through the
     * proxy.
     */
    private final Map<String, Object> storage = new HashMap<>();
    /**
     * Each entry holds a called method's name and its first argument, or null when it had none.
     */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Redirects are not followed, so the tests can read the Location header. The CookieManager
     * keeps the session cookie between requests.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NEVER).build();
    private WebServerComponent component;
    private String base;

    @BeforeAll
    void startServer() throws Exception
    {
        IPermanentStorage ps = (IPermanentStorage) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IPermanentStorage.class }, (p, m, a) -> {
                    // Methods without arguments get a null key. Otherwise the first argument is
                    // the ComponentID and the second the entry name.
                    String key = (a == null) ? null : ((ComponentID) a[0]).getID() + "." + a[1];
                    if (m.getName().equals("writeData")) storage.put(key, a[2]);
                    // Reading an unset key throws StorageEntryException, so the component sees the
                    // entry as absent rather than getting null.
                    if (m.getName().equals("readData") && !storage.containsKey(key)) throw new StorageEntryException(key);
                    // readData answers from the map, the one named flag query answers false, and
                    // every other method returns null.
                    return m.getName().equals("readData") ? storage.get(key) : m.getName().equals("getObfuscate") ? false : null;
                });
        // Port "0" is stored as a string, and the port actually in use is read back through
        // PortNumber once the server has started.
        storage.put("WebServer.PortNumber", "0");
        storage.put("WebServer.ServerName", "localhost");
        // The credentials go through a wrapper around the same proxy, so whatever it stores ends
        // up in the storage map.
        SecurityProvider.setCredentials(new SecureStorageHashPSWrapper(ps), "operator", "Secret#123");

        // Answers are keyed by method name. Any method not listed falls back to the defaults in
        // fake.
        fake(IUPSStatus.class, Map.of("isCommunicationEstablished", true));
        fake(IUPSCapabilities.class, Map.of("isUPSNameSupported", true));
        fake(IPCBESettings.class, Map.of("getProtocolId", 1));
        // The UPS name starts as UPS-A with a maximum length of 8, which the new name UPS-B stays
        // within.
        fake(IUPSSystem.class, Map.of("getName", "UPS-A", "getNameMax", 8));
        fake(IOutletSystem.class, Map.of("getTargetOutlets", new ArrayList<>(Arrays.asList(0)), "getAllOutletGroups",
                new ArrayList<>(), "getOutletsHaveBeenConfigured", true));
        for (Class<?> c : new Class<?>[] { IOutputSystem.class, IBypassSystem.class, IUserInterfaceSystem.class,
                IBatterySystem.class, IShutdownHandler.class, IOSShutdown.class, IEventGenerator.class })
        {
            fake(c, Map.of());
        }

        component = new WebServerComponent();
        component.init(ps);
        component.start();
        // Every request URL is built from this base, using the port the running server reports.
        base = "http://localhost:" + component.get(PortNumber.kOid).getValue();
    }

    @AfterAll
    void stopServer()
    {
        component.stop();
    }

    @Test
    @Order(1)
    void logOnRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception
    {
        // Without a session, GET / redirects to /logon, and the logon page holds a form that posts
        // to j_security_check.
        assertTrue(send("GET", "/", null).headers().firstValue("Location").orElse("").endsWith("/logon"));
        assertTrue(send("GET", "/logon", null).body().contains("j_security_check"));

        // The lockout count is checked relative to its value before the wrong attempt. Failures
        // recorded earlier in the same JVM therefore don't upset the check.
        int before = M11UserInformation.getLockOutCount("127.0.0.1");
        HttpResponse<String> wrong = send("POST", "/j_security_check", "j_username=operator&j_password=wrong");
        assertTrue(wrong.headers().firstValue("Location").orElse("").endsWith("/accessdenied"));
        assertEquals(before + 1, M11UserInformation.getLockOutCount("127.0.0.1"));

        // The # in the password is sent as %23, as a form body requires.
        HttpResponse<String> right = send("POST", "/j_security_check", "j_username=operator&j_password=Secret%23123");
        assertTrue(right.headers().firstValue("Location").orElse("").endsWith("/"));
        assertTrue(M11UserInformation.isLoggedIn());
    }

    @Test
    @Order(2)
    void upsSettingsShowsAndChangesTheUpsName() throws Exception
    {
        String page = send("GET", "/upspowersettings", null).body();
        // The page is passed as the failure message, so a failed check prints what the server
        // returned.
        assertTrue(page.contains("value=\"UPS-A\""), page);

        // The form sends both the new and the old name, with the token taken from the page just
        // fetched.
        HttpResponse<String> post = send("POST", "/upspowersettings",
                "new_value_ModelName=UPS-B&old_value_ModelName=UPS-A&formToken=" + token(page));
        assertTrue(post.headers().firstValue("Location").orElse("").endsWith("/upspowersettings"));
        assertTrue(called("setName", "UPS-B"));
    }

    @Test
    @Order(3)
    void shutdownNowSchedulesAndCancelsAShutdown() throws Exception
    {
        String page = send("GET", "/shutdownnow", null).body();
        assertTrue(page.contains("name=\"startMinutes\""), page);
        // The response is not checked. What counts is that a handleShutdownNowSet call carrying a
        // ShutdownNow reached one of the proxy data models.
        send("POST", "/shutdownnow", "startMinutes=1&startSeconds=0&upsturnoff=TurnOnType.manual&formToken=" + token(page));
        assertTrue(calls.stream().anyMatch(c -> c[0].equals("handleShutdownNowSet") && c[1] instanceof ShutdownNow));

        // The cancel uses a token from a freshly fetched page, not the one used for the schedule
        // post.
        send("POST", "/shutdownnow", "cancel=cancel&formToken=" + token(send("GET", "/shutdownnow", null).body()));
        assertTrue(calls.stream().anyMatch(c -> c[0].equals("handleCancelShutdownNowSet")));
    }

    @Test
    @Order(4)
    void configShowsTheShutdownWizardPage() throws Exception
    {
        assertTrue(send("GET", "/config", null).body().contains("shutdownwizardform"));
    }

    @Test
    @Order(5)
    void restRequestsAShutdownWithBasicAuthentication() throws Exception
    {
        // The REST path is authenticated by a Basic header rather than the session. It is sent
        // with a new client that holds no cookies.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/REST/"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("operator:Secret#123".getBytes()))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("startMinutes=1&startSeconds=0&upsturnoff=TurnOnType.manual")).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        // The body is a JSON string, quotes included, echoing the turn-off type that was sent.
        assertEquals("\"Shutdown Requested:TurnOnType.manual\"", response.body());
    }

    /**
     * With a null form, the request has no body and no Content-Type. Otherwise the form goes out
     * URL-encoded.
     */
    private HttpResponse<String> send(String method, String path, String form) throws Exception
    {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base + path));
        if (form != null)
        {
            builder.header("Content-Type", "application/x-www-form-urlencoded");
        }
        return client.send(builder.method(method, form == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String token(String page)
    {
        // \w+ matches letters, digits and underscores. A page without a token fails the assertion
        // and shows the page.
        Matcher m = Pattern.compile("name=\"formToken\" value=\"(\\w+)\"").matcher(page);
        assertTrue(m.find(), page);
        return m.group(1);
    }

    private boolean called(String method, Object argument)
    {
        // argument.equals(c[1]) copes with a null recorded argument, but argument itself must not
        // be null.
        return calls.stream().anyMatch(c -> c[0].equals(method) && argument.equals(c[1]));
    }

    /** Registers a data model that records its calls and answers from the map, else false / 0 / null. */
    private <T> void fake(Class<T> type, Map<String, Object> answers)
    {
        DataModelRegistry.addDataModel(type, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
                (p, m, a) -> {
                    // The call is recorded before it is answered, so calls answered from the map
                    // show up in calls too.
                    calls.add(new Object[] { m.getName(), (a == null || a.length == 0) ? null : a[0] });
                    if (answers.containsKey(m.getName())) return answers.get(m.getName());
                    Class<?> r = m.getReturnType();
                    // Primitive boolean, int, long, float and double returns get their zero value.
                    // Object and void returns find no entry and get null.
                    Map<Class<?>, Object> zero = Map.of(boolean.class, false, int.class, 0, long.class, 0L, float.class, 0f, double.class, 0d);
                    return zero.get(r);
                }));
    }
}
