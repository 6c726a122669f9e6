/*
 * Formats and parses PostgreSQL JDBC URLs. The basic form of create ignores additionalParameters.
 * The credential form adds user and password as an encoded query string. parse extracts only host,
 * port and database name with a regex and ignores any query string, so credentials are never
 * returned.
 */
package com.vmware.vsphere.vcde.dbconfig.postgres;

import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractDatabaseURLFactory;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A DatabaseURLFactory for parsing/generating Postgres JDBC URLs.
 */
public class PostgresDatabaseURLFactory extends AbstractDatabaseURLFactory {

	@Override
	public String create(final String hostname, final int port,
			final String databaseName,
			final Map<String, String> additionalParameters) {
		return String.format("jdbc:postgresql://%s:%d/%s", hostname, port,
				databaseName);
	}

	@Override
	public String create(final String hostname, final int port,
			final String databaseName,
			final Map<String, String> additionalParameters,
			final String username, final String password) {
		// Username and password are URL-encoded into the query string after "?", so an '&', '#' or
		// '=' in them stays part of the value.
		return String.format("jdbc:postgresql://%s:%d/%s?user=%s&password=%s",
				hostname, port, databaseName,
				URLEncoder.encode(username, StandardCharsets.UTF_8),
				URLEncoder.encode(password, StandardCharsets.UTF_8));
	}

	@Override
	public Map<String, Object> parse(final String jdbcUrl) {

		final Map<String, Object> jdbcUrlComponents = new LinkedHashMap<>();
		final String unescaped = StringEscapeUtils.unescapeJava(jdbcUrl.trim());

		final Pattern pattern = Pattern
				.compile("jdbc:postgresql://([^:]+):(\\d+)/([^?]+).*");
		final Matcher matcher = pattern.matcher(unescaped);

		if (matcher.matches()) {
			jdbcUrlComponents.put("hostname", matcher.group(1));
			jdbcUrlComponents.put("port",
					Integer.valueOf(matcher.group(2)));
			jdbcUrlComponents.put("databaseName", matcher.group(3));
		} else {
			throw new IllegalArgumentException("jdbcUrl is not recognized: "
					+ jdbcUrl);
		}

		return Collections.unmodifiableMap(jdbcUrlComponents);
	}
}
