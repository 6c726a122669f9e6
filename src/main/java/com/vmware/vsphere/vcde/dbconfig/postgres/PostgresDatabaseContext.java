/*
 * Supplies the PostgreSQL database context. The constructor hands the injected script parser to
 * AbstractDatabaseContext, and getDatabaseType reports POSTGRES so that shared code can tell which
 * database this context serves.
 */
package com.vmware.vsphere.vcde.dbconfig.postgres;

import com.vmware.vsphere.vcde.dbconfig.DatabaseType;
import com.vmware.vsphere.vcde.dbconfig.common.SQLScriptParser;
import com.vmware.vsphere.vcde.dbconfig.common.impl.AbstractDatabaseContext;

public class PostgresDatabaseContext extends AbstractDatabaseContext {

	/**
	 * Inject the
	 * {@link com.vmware.vsphere.vcde.dbconfig.common.SQLScriptParser
	 * SQLScriptParser} to parse the database setup script
	 */
	public PostgresDatabaseContext(final SQLScriptParser sqlScriptParser) {
		super(sqlScriptParser);
	}


   /** {@inheritDoc} */
   @Override
   public DatabaseType getDatabaseType() {
      return DatabaseType.POSTGRES;
   }
}
