/*
 * Maps a DatabaseType to the URL factory for that database.
 */
package com.vmware.vsphere.vcde.dbconfig.common.impl;

import com.vmware.vsphere.vcde.dbconfig.DatabaseType;
import com.vmware.vsphere.vcde.dbconfig.common.DatabaseURLFactory;
import com.vmware.vsphere.vcde.dbconfig.mssql.SQLServerDatabaseURLFactory;
import com.vmware.vsphere.vcde.dbconfig.oracle.OracleDatabaseURLFactory;
import com.vmware.vsphere.vcde.dbconfig.postgres.PostgresDatabaseURLFactory;

public abstract class AbstractDatabaseURLFactory implements DatabaseURLFactory {

    public static DatabaseURLFactory create(final DatabaseType databaseType) {
        DatabaseURLFactory urlFactory;
        switch (databaseType) {
            case MS_SQL:
                urlFactory = new SQLServerDatabaseURLFactory();
                break;
            case POSTGRES:
                urlFactory = new PostgresDatabaseURLFactory();
                break;
            case ORACLE:
                urlFactory = new OracleDatabaseURLFactory();
                break;
            // UNKNOWN is rejected here, so every returned factory belongs to one of the three
            // known databases.
            default:
                throw new IllegalArgumentException("DatabaseType is unknown: " + databaseType);
        }
        return urlFactory;
    }

}
