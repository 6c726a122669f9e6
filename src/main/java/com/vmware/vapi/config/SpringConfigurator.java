package com.vmware.vapi.config;

import com.vmware.vapi.MessageFactory;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.protocol.ProtocolHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.support.AbstractRefreshableConfigApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * vAPI service configuration using Spring framework configuration files.
 */
public class SpringConfigurator implements Configurator {
    /**
     * Classpath locations of the built-in Spring configs. The provider config is always added
     * after them.
     */
    private static final String DEFAULT_TC_SERVER_CONFIG =
            "vapi-tcserver-spring.xml";
    private static final String DEFAULT_HTTP_CONFIG = "vapi-http-spring.xml";
    private static final String DEFAULT_HTTPS_CONFIG = "vapi-https-spring.xml";
    /**
     * These bean ids must exist in the loaded configs. The chosen server id reaches the configs
     * through the httpServer placeholder property.
     */
    private static final String PROVIDER_BEAN_ID = "apiProvider";
    private static final String HTTP_SERVER_BEAN_ID = "httpOnlyServer";
    private static final String HTTPS_SERVER_BEAN_ID = "httpsOnlyServer";
    private static final String HTTP_HTTPS_SERVER_BEAN_ID =
            "httpAndHttpsServer";
    private static final Logger logger = LoggerFactory
            .getLogger(SpringConfigurator.class);

    private AbstractRefreshableConfigApplicationContext ctx;
    private URL httpUrl;
    private URL httpsUrl;

    /**
     * Load the vAPI context from the config files.
     *
     * @param configFiles Spring configuration files to load.
     */
    public SpringConfigurator(List<String> configFiles) {
        // No placeholder properties are registered for this list, so the files cannot use the
        // http, https or keystore placeholders set by the other constructors.
        Validate.notEmpty(configFiles);
        loadSpringContext(configFiles, null);
    }

    /**
     * Load the vAPI context from Spring configuration files.
     * The {@code uri} path and port will be used to configure
     * an HTTP connectivity server. The {@code providerSpringConfig} file
     * will be used to instantiate the {@link ApiProvider}.
     *
     * @param uri URL of the HTTP server.
     * @param providerSpringConfig Spring config file that will be loaded and
     * will be used to create the {@link ApiProvider}.
     */
    public SpringConfigurator(String uri, String providerSpringConfig) {
        Validate.notNull(providerSpringConfig);

        // A null uri leaves httpUrl null, which prepareHttpConfigProperties dereferences, so uri
        // must be given here.
        httpUrl = parseUrl(uri, "http");
        List<String> configs = new ArrayList<>();
        configs.add(DEFAULT_TC_SERVER_CONFIG);
        configs.add(DEFAULT_HTTP_CONFIG);
        configs.add(providerSpringConfig);
        Properties configProps = new Properties();

        prepareHttpConfigProperties(httpUrl, configProps);
        configProps.put("httpServer", HTTP_SERVER_BEAN_ID);
        loadSpringContext(configs, configProps);
    }

    /**
     * Load the vAPI context from Spring configuration files.
     * The {@code uri} and {@code secureUri} paths and ports will be used to
     * configure an HTTP and an HTTPS connectivity servers.
     * The {@code providerSpringConfig} file will be used to instantiate the
     * {@link ApiProvider}.
     *
     * @param uri URL of the HTTP server (optional).
     * @param secureUri URL of the HTTPS server.
     * @param keystore The path of the keystore to use for SSL communication
     * @param password The keystore password
     * @param keypassword The private key password
     * @param providerSpringConfig Spring config file that will be loaded and
     * will be used to create the {@link ApiProvider}.
     */
    public SpringConfigurator(String uri,
                              String secureUri,
                              String keystore,
                              String password,
                              String keypassword,
                              String providerSpringConfig) {
        Validate.notNull(providerSpringConfig);

        // Only uri may be null here. In that case the HTTP config file is skipped and the
        // HTTPS-only server bean is selected.
        httpUrl = parseUrl(uri, "http");
        httpsUrl = parseUrl(secureUri, "https");
        // Throws when keystore or password is null. The key password is optional.
        Properties configProps = prepareConfigProperties(httpUrl,
                httpsUrl, keystore, password, keypassword);
        List<String> configs = new ArrayList<>();
        configs.add(DEFAULT_TC_SERVER_CONFIG);
        configs.add(DEFAULT_HTTPS_CONFIG);
        if (httpUrl != null) {
            configs.add(DEFAULT_HTTP_CONFIG);
        }

        configs.add(providerSpringConfig);
        String serverBeanId = (httpUrl == null) ? HTTPS_SERVER_BEAN_ID :
                              HTTP_HTTPS_SERVER_BEAN_ID;
        configProps.put("httpServer", serverBeanId);
        loadSpringContext(configs, configProps);
    }

    private void loadSpringContext(List<String> configs, Properties configProps) {
        ctx = new ClassPathXmlApplicationContext();
        if (configProps != null) {
            PropertyPlaceholderConfigurer propsPostProcessor =
                    new PropertyPlaceholderConfigurer();
            propsPostProcessor.setProperties(configProps);
            if (logger.isDebugEnabled()) {
                logger.debug("Loading Spring configs files: " + configs);
            }
            // This must be registered before refresh, because refresh is when placeholders in the
            // bean definitions are resolved.
            ctx.addBeanFactoryPostProcessor(propsPostProcessor);
        }
        ctx.setConfigLocations(configs.toArray(new String[configs.size()]));
        // Loads and creates the beans, so errors in any config surface from the constructor.
        ctx.refresh();
    }

    /**
     * Null passes through as null. A malformed URL becomes a RuntimeException whose localized
     * message names the URL type.
     */
    private URL parseUrl(String url, String urlType) {
        if (url == null) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException ex) {
            String msg = MessageFactory.getMessage(
                    "vapi.http.invalidarguments", urlType + " url").toString();
            throw new RuntimeException(msg);
        }
    }

    private Properties prepareConfigProperties(URL httpUrl, URL httpsUrl,
            String keystore, String password,
            String keyPassword) {
        Properties result = new Properties();
        // HTTP
        if (httpUrl != null) {
            prepareHttpConfigProperties(httpUrl, result);
        }

        // HTTPS
        if (httpsUrl != null) {
            prepareSecureHttpConfigProperties(httpUrl, result);
        }

        // Only the first missing value is reported, and a missing keystore path takes precedence
        // over a missing password.
        String invalidArgs = null;
        if (keystore == null) {
            invalidArgs = "keystore path";
        } else if (password == null) {
            invalidArgs = "keystore password";
        }

        if (invalidArgs != null) {
            String msg = MessageFactory.getMessage("vapi.http.invalidarguments",
                    invalidArgs).toString();
            throw new RuntimeException(msg);
        }
        result.setProperty("keystore.path", keystore);
        result.setProperty("keystore.password", password);
        if (keyPassword != null) {
            result.setProperty("key.password", keyPassword);
        }
        return result;
    }

    private void prepareHttpConfigProperties(URL httpUrl, Properties props) {
        props.setProperty("http.port",
                String.valueOf(httpUrl.getPort()));
        props.setProperty("http.path", httpUrl.getPath());
    }

    // Reads the HTTPS port and path from the httpsUrl field
    private void prepareSecureHttpConfigProperties(URL httpUrl, Properties props) {
        props.setProperty("https.port",
                String.valueOf(httpsUrl.getPort()));
        props.setProperty("https.path", httpsUrl.getPath());
    }

    @Override
    public ApiProvider getApiProvider() {
        // Requires a bean with id apiProvider of type ApiProvider in the loaded configs.
        return ctx.getBean(PROVIDER_BEAN_ID, ApiProvider.class);
    }


    @Override
    public List<ProtocolHandler> getProtocolHandlers() {
        // Each call returns a new list. It is empty when no ProtocolHandler bean exists.
        return new ArrayList<ProtocolHandler>(ctx.getBeansOfType(
                ProtocolHandler.class).values());
    }

}
