/*
 * Adapts a BaseUpgradeDbContext to the upgrade framework's DatabasePersistenceContext by
 * forwarding connection, type and connection-state queries to it. The project's DatabaseType enum
 * implements the framework's DatabaseType interface, which lets getDatabaseType return the wrapped
 * value directly.
 */
package com.vmware.vsphere.vcde.dbconfig.common.impl;

import com.vmware.upgrade.sql.DatabasePersistenceContext;
import com.vmware.upgrade.sql.DatabaseType;
import com.vmware.upgrade.sql.script.SQLParsedDataAggregator;
import com.vmware.vsphere.vcde.dbconfig.common.BaseUpgradeDbContext;
import com.vmware.vsphere.vcde.logging.Logger;

import java.io.IOException;
import java.sql.Connection;

public class PersistenceUpgradeDbContext implements DatabasePersistenceContext {
    private final BaseUpgradeDbContext dbCtxt;
    private final Logger log;

    public PersistenceUpgradeDbContext(BaseUpgradeDbContext dbCtxt,
                                       Logger log) {
        this.dbCtxt = dbCtxt;
        this.log = log;
    }

    @Override
    public Connection getConnection() {
        // Returns whatever the wrapped context holds, null if it never connected.
        return this.dbCtxt.getConnection();
    }

    @Override
    public DatabaseType getDatabaseType() {
        return this.dbCtxt.getDatabaseType();
    }

    @Override
    public <T> T parseWithAggregator(final String script,
                                     SQLParsedDataAggregator<T> aggregator) throws IOException {
        log.warn("This feature load() is inherited from upgrade framework, not implemented");
        throw new RuntimeException(
                "This feature load() is inherited from upgrade framework, not implemented");
    }

    @Override
    public boolean isConnected() {
        return this.dbCtxt.isConnected();
    }

    /**
     * Exposes the wrapped context, e.g. so callers can connect or disconnect it.
     */
    public BaseUpgradeDbContext getDbContext() {
        return this.dbCtxt;
    }
}
