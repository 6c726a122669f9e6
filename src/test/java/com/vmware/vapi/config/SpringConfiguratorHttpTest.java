/*
 * Starts the endpoints that SpringConfigurator builds from one or two URLs and a provider
 * definition. It then drives them with java.net.http POSTs that carry JSON-RPC 2.0 invoke calls to
 * the introspection service. call builds each request body, post sends it with optional
 * Content-Type and Accept headers, and assertListAnswer checks a plain JSON reply to the list
 * operation. Each test takes ports from freePort, starts the first protocol handler and stops it
 * in a finally block. The HTTPS test creates a throwaway PKCS12 keystore with keytool and makes
 * the client trust it through its own SSLContext.
 */
package com.vmware.vapi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vapi.protocol.ProtocolHandler;
import com.vmware.vsphere.vcde.diagnostics.interceptor.ApiDiagnosticsInterceptorProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The HTTP(S) endpoint that SpringConfigurator starts, serving the introspection service
 * through JSON-RPC.
 */
public class SpringConfiguratorHttpTest {
    private static final String PROVIDER = "http-test-provider-spring.xml";
    private static final String SERVICE = "com.vmware.vapi.std.introspection.service";
    /**
     * The list call takes no input fields, so its body carries an empty fields object; it is built
     * once and reused by every request in both tests.
     */
    private static final String LIST = call("list", "{}");

    /**
     * Builds an invoke request for the introspection service with the fixed id 7, which
     * assertListAnswer expects to be echoed back; fields is spliced in as raw text, so it must
     * already be a JSON object.
     */
    private static String call(String op, String fields) {
        return "{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"invoke\",\"params\":{\"serviceId\":\""
                + SERVICE + "\",\"operationId\":\"" + op
                + "\",\"input\":{\"structure\":\"operation-input\",\"fields\":" + fields + "}}}";
    }

    /**
     * Binds port 0 so the OS picks a free port, then closes the socket at once; the port is likely
     * to be free when the endpoint binds it, but it is not reserved.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * A null contentType or accept leaves that header off the request, which lets the tests check
     * how the endpoint handles a missing Content-Type.
     */
    private static HttpResponse<String> post(HttpClient client, String url, String contentType,
            String accept, String body) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(url))
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            req.header("Content-Type", contentType);
        }
        if (accept != null) {
            req.header("Accept", accept);
        }
        return client.send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Checks a plain JSON answer to the list call and returns its body. */
    private static String assertListAnswer(HttpResponse<String> resp) {
        assertEquals(200, resp.statusCode());
        assertEquals("application/json", resp.headers().firstValue("Content-Type").get());
        JSONObject answer = new JSONObject(resp.body());
        assertEquals(7, answer.getInt("id"));
        // The list output is a JSON array of service ids, and it must include the introspection
        // service's own id.
        assertTrue(answer.getJSONObject("result").getJSONArray("output").toList().contains(SERVICE));
        // The body is returned so that the caller can compare it character for character with the
        // framed form.
        return resp.body();
    }

    private static HttpClient client(SSLContext ssl) {
        // HTTP/1.1 is pinned so that the client never attempts an HTTP/2 upgrade against the
        // endpoint.
        HttpClient.Builder b = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
        // With a null context the client keeps its default SSLContext, which is enough for plain
        // http URLs.
        return (ssl == null ? b : b.sslContext(ssl)).build();
    }

    /**
     * Passes only when a connection to the port is refused; a successful connection fails the
     * test, which shows that stop released the listener.
     */
    private static void assertRefused(int port) throws Exception {
        try (Socket s = new Socket("localhost", port)) {
            fail("port " + port + " still open");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void httpEndpointAnswersJsonFramedAndAdaptively() throws Exception {
        int port = freePort();
        String url = "http://localhost:" + port + "/api";
        SpringConfigurator conf = new SpringConfigurator(url, PROVIDER);
        // The configured API provider comes back wrapped as an ApiDiagnosticsInterceptorProvider.
        assertTrue(conf.getApiProvider() instanceof ApiDiagnosticsInterceptorProvider);
        List<ProtocolHandler> handlers = conf.getProtocolHandlers();
        // Only an HTTP URL is given, so exactly one handler is expected.
        assertEquals(1, handlers.size());
        handlers.get(0).start();
        try {
            HttpClient client = client(null);
            String json = assertListAnswer(post(client, url, "application/json", null, LIST));
            // A charset parameter on Content-Type, and an Accept list that names plain JSON before
            // the framed type, still produce a plain JSON answer.
            assertListAnswer(post(client, url, "application/json;charset=utf-8",
                    "application/json, application/vnd.vmware.vapi.framed", LIST));

            HttpResponse<String> framed = post(client, url, "application/json",
                    "application/vnd.vmware.vapi.framed", LIST);
            assertEquals("application/vnd.vmware.vapi.framed",
                    framed.headers().firstValue("Content-Type").get());
            // The framed body is the JSON reply as a single chunk: its length in lowercase hex,
            // CRLF, the JSON, then CRLF. For a 100-character reply that is 64, CRLF, the JSON,
            // CRLF.
            assertEquals(Integer.toHexString(json.length()) + "\r\n" + json + "\r\n", framed.body());

            // An unknown id comes back as the notFound error result; a broken call as a
            // JSON-RPC error.
            JSONObject err = new JSONObject(post(client, url, "application/json", null,
                    call("get", "{\"id\":\"nope\"}")).body()).getJSONObject("result").getJSONObject("error");
            assertEquals("com.vmware.vapi.std.errors.not_found", err.getString("error"));
            err = new JSONObject(post(client, url, "application/json", null, call("get", "{}")).body())
                    .getJSONObject("result").getJSONObject("error");
            // Leaving out the id field yields internal_server_error inside the result, not a
            // JSON-RPC level error.
            assertEquals("com.vmware.vapi.std.errors.internal_server_error", err.getString("error"));
            JSONObject bad = new JSONObject(post(client, url, "application/json", null,
                    "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"invoke\"}").body());
            // A request without params is rejected at the JSON-RPC layer with -32600, the JSON-RPC
            // 2.0 Invalid Request code, in the top-level error member.
            assertEquals(-32600, bad.getJSONObject("error").getInt("code"));

            // A missing Content-Type, or one that is not JSON, is answered with HTTP status 500.
            assertEquals(500, post(client, url, null, null, LIST).statusCode());
            assertEquals(500, post(client, url, "text/plain", null, LIST).statusCode());
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so the check below
            // and the later tests are not disturbed.
            handlers.get(0).stop();
        }
        assertRefused(port);
    }

    @Test
    public void httpsEndpointsWithKeystore() throws Exception {
        File dir = Files.createTempDirectory("http-test").toFile();
        String ks = new File(dir, "ks.p12").getPath();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "vapi", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", ks, "-storepass", "secret1", "-keypass", "secret1").inheritIO().start();
        // A non-zero keytool exit means there is no keystore, so the test stops here.
        assertEquals(0, keytool.waitFor());
        // The same keystore serves as the client's trust store, so the client trusts the
        // self-signed certificate that the server presents.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            trust.load(in, "secret1".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No key managers are given, so the client presents no certificate of its own.
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpClient client = client(ssl);

        String https = "https://localhost:" + freePort() + "/api";
        // Each row holds the HTTP URL, the HTTPS URL, the keystore path, the keystore password,
        // and text that the error message must contain. The rows cover a bad HTTP URL, a missing
        // keystore path and a missing keystore password.
        String[][] refused = {
            {"nope", https, ks, "secret1", "http url"},
            {null, https, null, "secret1", "keystore path"},
            {null, https, ks, null, "keystore password"},
        };
        for (String[] c : refused) {
            try {
                // Each bad combination must make the constructor throw a RuntimeException before
                // it returns.
                new SpringConfigurator(c[0], c[1], c[2], c[3], null, PROVIDER);
                fail(c[4]);
            } catch (RuntimeException ex) {
                assertTrue(ex.getMessage(), ex.getMessage().contains(c[4]));
            }
        }

        // A keystore path that does not exist passes construction; the failure only appears when
        // start tries to open the file.
        ProtocolHandler absent = new SpringConfigurator(null, https,
                new File(dir, "absent.p12").getPath(), "secret1", null, PROVIDER).getProtocolHandlers().get(0);
        try {
            absent.start();
            fail("absent keystore");
        } catch (RuntimeException expected) {
        } finally {
            // stop is called even after the failed start, and it must not throw.
            absent.stop();
        }

        // With a null HTTP URL, only the HTTPS endpoint is served.
        ProtocolHandler httpsOnly = new SpringConfigurator(null, https, ks, "secret1", null, PROVIDER)
                .getProtocolHandlers().get(0);
        httpsOnly.start();
        try {
            assertListAnswer(post(client, https, "application/json", null, LIST));
        } finally {
            httpsOnly.stop();
        }

        String http = "http://localhost:" + freePort() + "/api";
        // Fresh ports keep this pair clear of the endpoint just stopped; the HTTPS URL also uses a
        // different path from the HTTP one.
        https = "https://localhost:" + freePort() + "/secure";
        // Given both URLs, the first handler serves plain HTTP and HTTPS together.
        ProtocolHandler both = new SpringConfigurator(http, https, ks, "secret1", "secret1", PROVIDER)
                .getProtocolHandlers().get(0);
        both.start();
        try {
            assertListAnswer(post(client, http, "application/json", null, LIST));
            assertListAnswer(post(client, https, "application/json", null, LIST));
        } finally {
            both.stop();
        }
    }
}
