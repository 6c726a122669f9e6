/*
 * Contract for building JDBC URL strings from host, port, instance or database name, extra
 * properties and optionally credentials, and for parsing a URL back into a map.
 */
package com.vmware.vsphere.vcde.dbconfig.common;

import java.util.Map;

public interface DatabaseURLFactory {
    String USERNAME_PROPERTY = "username";
    String PASSWORD_PROPERTY = "password";
    String HOSTNAME_PROPERTY = "hostname";
    String INSTANCE_PROPERTY = "instance";
    String PORT_PROPERTY = "port";
    String DATABASE_NAME_PROPERTY = "databaseName";

    int DEFAULT_PORT = -1;

    String create(String hostname,
                  int port,
                  String instance,
                  Map<String, String> properties);

    String create(String hostName,
                  int port,
                  String databaseName,
                  Map<String, String> properties,
                  String username,
                  String password);

    Map<String, Object> parse(String jdbcUrl);
}
