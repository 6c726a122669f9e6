/*
 * Formats and parses Oracle thin-driver JDBC URLs of the form
 * jdbc:oracle:thin:user/password@host:port/service. Both forms of create ignore
 * additionalParameters. parse reads the URL back with one regex and returns an unmodifiable map
 * keyed username, password, hostname, port and databaseName. It throws IllegalArgumentException
 * when the URL does not match.
 */
package com.vmware.vsphere.vcde.dbconfig.oracle;

import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractDatabaseURLFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A DatabaseURLFactory for parsing/generating Oracle JDBC URLs.
 *
 * This implementation assumes that users are using the Oracle thin driver.
 */
public class OracleDatabaseURLFactory extends AbstractDatabaseURLFactory {

	@Override
	public String create(final String hostname, final int port,
			final String databaseName,
			final Map<String, String> additionalParameters) {
		return String.format("jdbc:oracle:thin:@%s:%d/%s", hostname, port,
				databaseName);
	}

	@Override
	public String create(final String hostname, final int port,
			final String databaseName,
			final Map<String, String> additionalParameters,
			final String username, final String password) {
		// Example: app, secret, db1, 1521 and orcl give jdbc:oracle:thin:app/secret@db1:1521/orcl;
		// the values are inserted without escaping.
		return String.format("jdbc:oracle:thin:%s/%s@%s:%d/%s", username,
				password, hostname, port, databaseName);
	}

	@Override
	public Map<String, Object> parse(final String jdbcUrl) {

		final Map<String, Object> jdbcUrlComponents = new LinkedHashMap<>();
		final String unescaped = StringEscapeUtils.unescapeJava(jdbcUrl.trim());

		// Usernames that are being used for a connection do not have to be
		// specified in an Oracle JDBC URL.
		final Pattern pattern = Pattern
				.compile("jdbc:oracle:[^:]+:([^/]+)?/?([^@]+)?@([^:]+):(\\d+)/(\\S+)");
		final Matcher matcher = pattern.matcher(unescaped);

		if (matcher.matches()) {
			// Groups 1 and 2 are optional, so for jdbc:oracle:thin:@db1:1521/orcl the username and
			// password are stored as null, while the port is stored as the Integer 1521.
			jdbcUrlComponents.put("username", matcher.group(1));
			jdbcUrlComponents.put("password", matcher.group(2));
			jdbcUrlComponents.put("hostname", matcher.group(3));
			jdbcUrlComponents.put("port",
					Integer.valueOf(matcher.group(4)));
			jdbcUrlComponents.put("databaseName", matcher.group(5));
		} else {
			throw new IllegalArgumentException("jdbcUrl is not recognized: "
					+ jdbcUrl);
		}

		return Collections.unmodifiableMap(jdbcUrlComponents);
	}
}
