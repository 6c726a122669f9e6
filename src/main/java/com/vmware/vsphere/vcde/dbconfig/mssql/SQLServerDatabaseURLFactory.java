/*
 * Builds and reads Microsoft SQL Server JDBC URLs. The credential form of create copies the extra
 * parameters, adds user and password entries, and passes the result to the basic form. The basic
 * form formats host, port and database name, then appends each parameter as ;key=value. parse uses
 * no regex: it loads the driver class named by DatabaseType.MS_SQL, asks DriverManager for a
 * driver that accepts the URL and reads its property info. It then maps known property names to
 * component keys through the shared driverProperties table.
 */
package com.vmware.vsphere.vcde.dbconfig.mssql;

import com.vmware.vsphere.vcde.dbconfig.DatabaseType;
import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractDatabaseURLFactory;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A DatabaseURLFactory for generating a Microsoft SQL Server JDBC URL.
 */
public class SQLServerDatabaseURLFactory extends AbstractDatabaseURLFactory {

	private static final Logger logger = LoggerHelper
			.getLogger(SQLServerDatabaseURLFactory.class.getName());

	/**
	 * These are the property keys the driver reads for credentials; the credential form of create
	 * adds them after the caller's parameters.
	 */
	private static final String SQL_SERVER_USERNAME_PROPERTY = "user";
	private static final String SQL_SERVER_PASSWORD_PROPERTY = "password";

	/*
	 * Mapping of the known JDBC driver properties that we expect. In general,
	 * we use the upper case version of the property.
	 */
	private static final Map<String, String> driverProperties;
	static {
		// Keys are upper case so that parse can look up DriverPropertyInfo names after
		// toUpperCase(Locale.ENGLISH); for example serverName becomes SERVERNAME and is stored as
		// hostname. The port number is handled separately in parse, where its value becomes an
		// Integer.
		final Map<String, String> map = new HashMap<>();
		map.put("USER", "username");
		map.put("PASSWORD", "password");
		map.put("SERVERNAME", "hostname");
		map.put("INSTANCENAME", "instance");
		map.put("DATABASENAME", "databaseName");
		driverProperties = Collections.unmodifiableMap(map);
	}

	@Override
	public String create(final String hostname, final int port,
			final String databaseName, Map<String, String> additionalParameters) {
		// A null host or database name fails here, before String.format would write it into the
		// URL as the text null.
		if (hostname == null) {
			throw new NullPointerException("hostname");
		}
		if (databaseName == null) {
			throw new NullPointerException("databaseName");
		}
		// A null parameter map is treated as empty, so the URL then holds only host, port and
		// database name.
		if (additionalParameters == null) {
			additionalParameters = Collections.emptyMap();
		}
		final String baseUrl = String
				.format("jdbc:sqlserver://%s:%d;databaseName=%s", hostname,
						port, databaseName);
		final StringBuilder jdbcUrl = new StringBuilder(baseUrl);
		if (additionalParameters != null) {
			// Entries are appended in the map's iteration order, and a null value becomes the text
			// null through String.valueOf.
			for (final Map.Entry<String, String> entry : additionalParameters
					.entrySet()) {
				// A value holding ';', '=', '{' or '}' is put in braces, with '}' doubled, so the
				// driver reads it as one value.
				String value = String.valueOf(entry.getValue());
				if (value.matches(".*[;={}].*")) {
					// For example, the value a;b}c becomes {a;b}}c}.
					value = "{" + value.replace("}", "}}") + "}";
				}
				jdbcUrl.append(";").append(entry.getKey()).append("=")
						.append(value);
			}
		}
		return jdbcUrl.toString();
	}

	@Override
	public String create(final String hostname, final int port,
			final String databaseName,
			Map<String, String> additionalParameters, final String username,
			final String password) {
		if (hostname == null) {
			throw new NullPointerException("hostname");
		}
		if (databaseName == null) {
			throw new NullPointerException("databaseName");
		}
		if (username == null) {
			throw new NullPointerException("username");
		}
		if (password == null) {
			throw new NullPointerException("password");
		}

		if (additionalParameters == null) {
			additionalParameters = Collections.emptyMap();
		}

		// The caller's map is copied, so it is not modified and its order is kept. put adds user
		// and password after the existing entries; if a user or password key is already there, its
		// value is replaced and it keeps its earlier position.
		final Map<String, String> parameters = new LinkedHashMap<>(
				additionalParameters);

		parameters.put(SQL_SERVER_USERNAME_PROPERTY, username);
		parameters.put(SQL_SERVER_PASSWORD_PROPERTY, password);

		// The password then goes through the same brace escaping as any other parameter value.
		return this.create(hostname, port, databaseName, parameters);
	}

	@Override
	public Map<String, Object> parse(final String jdbcUrl) {

		final Map<String, Object> jdbcUrlComponents = new LinkedHashMap<>();
		// The URL is trimmed, and Java escape sequences such as a doubled backslash are turned
		// back into single characters before the driver reads it.
		final String unescaped = StringEscapeUtils.unescapeJava(jdbcUrl.trim());

		// This starts as an empty array so that, when no driver is found, the loop below does
		// nothing and an empty map is returned.
		DriverPropertyInfo[] mssqlDriverProperties = new DriverPropertyInfo[0];

		Driver driver;
		try {
			// Loading the driver class lets it register with DriverManager; getDriver throws
			// SQLException if no registered driver accepts the URL.
			loadDriver();
			driver = DriverManager.getDriver(unescaped);
			mssqlDriverProperties = driver.getPropertyInfo(unescaped, null);
		} catch (final SQLException e) {
			// Since DriverManager.getDriver(...) requires that the drivers are
			// registered with the DriverManager, an exception will be thrown in
			// cases where the
		    // JAR for the driver is not found on the classpath.
			// The password is masked before the URL is logged.
			logger.error(e, "Unable to read properties from jdbcUrl: \"{0}\"",
					jdbcUrl.replaceAll("(?i)(password=)[^;]*", "$1****"));
		}

		for (final DriverPropertyInfo mssqlPropertyInfo : mssqlDriverProperties) {
			// Property names are compared in upper case, so the driver's spelling of a name does
			// not matter; names not in the table are skipped.
			final String componentName = driverProperties.get(mssqlPropertyInfo.name
					.toUpperCase(Locale.ENGLISH));
			if (componentName != null) {
				jdbcUrlComponents.put(componentName, mssqlPropertyInfo.value);
			}
			// The port is stored as an Integer, and Integer.valueOf throws NumberFormatException
			// if the reported value is not a number.
			if ("PORTNUMBER".equalsIgnoreCase(mssqlPropertyInfo.name)) {
				jdbcUrlComponents.put("port",
						Integer.valueOf(mssqlPropertyInfo.value));
			}
		}

		return Collections.unmodifiableMap(jdbcUrlComponents);
	}

	/**
	 * A missing driver class is only logged, and parse still goes on to call getDriver.
	 */
	private static void loadDriver() {
		try {
			Class.forName(DatabaseType.MS_SQL.getDriverClass());
		} catch (final ClassNotFoundException e) {
			logger.error(e,
					"Unable to find class for MSSQL database driver: \"{0}\"",
					DatabaseType.MS_SQL.getDriverClass());
		}
	}
}
