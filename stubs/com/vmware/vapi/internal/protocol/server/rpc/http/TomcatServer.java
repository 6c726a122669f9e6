// Stand-in for the API runtime's embedded HTTP(S) server: an embedded Tomcat that mounts one
// servlet (async supported) at the path of each of its endpoints.
package com.vmware.vapi.internal.protocol.server.rpc.http;

import com.vmware.vapi.protocol.ProtocolHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.servlet.http.HttpServlet;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

public class TomcatServer {
    private final HttpServlet servlet;
    private final List<Endpoint> endpoints;
    private Tomcat tomcat;

    public TomcatServer(HttpServlet servlet, List<Endpoint> endpoints) {
        this.servlet = servlet;
        this.endpoints = endpoints;
    }

    public synchronized void start() throws Exception {
        File baseDir = Files.createTempDirectory("vapi-tomcat").toFile();
        tomcat = new Tomcat();
        tomcat.setBaseDir(baseDir.getPath());
        Context ctx = tomcat.addContext("", baseDir.getPath());
        Tomcat.addServlet(ctx, "vapi", servlet).setAsyncSupported(true);
        for (Endpoint endpoint : endpoints) {
            tomcat.getService().addConnector(endpoint.connector());
            ctx.addServletMappingDecoded(endpoint.path, "vapi");
        }
        tomcat.start();
    }

    /** Stops and destroys the server, which unbinds its ports. */
    public synchronized void stop() throws LifecycleException {
        tomcat.stop();
        tomcat.destroy();
    }

    /** A port and path, with a keystore for HTTPS. */
    public static class Endpoint {
        private final int port;
        private final String path;
        private final String keystore;
        private final String password;
        private final String keyPassword;

        public Endpoint(int port, String path) {
            this(port, path, null, null, null);
        }

        public Endpoint(int port, String path, String keystore, String password, String keyPassword) {
            this.port = port;
            this.path = path;
            this.keystore = keystore;
            this.password = password;
            this.keyPassword = keyPassword;
        }

        private Connector connector() {
            Connector connector = new Connector();
            connector.setPort(port);
            connector.setThrowOnFailure(true);
            if (keystore != null) {
                connector.setSecure(true);
                connector.setScheme("https");
                connector.setProperty("SSLEnabled", "true");
                SSLHostConfig ssl = new SSLHostConfig();
                SSLHostConfigCertificate cert =
                        new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.UNDEFINED);
                cert.setCertificateKeystoreFile(keystore);
                cert.setCertificateKeystorePassword(password);
                cert.setCertificateKeyPassword(keyPassword);
                ssl.addCertificate(cert);
                connector.addSslHostConfig(ssl);
            }
            return connector;
        }
    }

    /** The protocol handler that starts and stops one server. */
    public static class Handler implements ProtocolHandler {
        private final TomcatServer server;

        public Handler(TomcatServer server) {
            this.server = server;
        }

        @Override
        public void start() {
            try {
                server.start();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public void stop() {
            try {
                server.stop();
            } catch (LifecycleException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
