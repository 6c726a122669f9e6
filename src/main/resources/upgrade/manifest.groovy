// Upgrade steps, in any order: step "TARGET VERSION", "NAME", TaskClass, constructor arguments.
import com.vmware.upgrade.sql.task.RawSQLTask

step "1.0.0", "Create the config table", RawSQLTask, sql("CREATE TABLE config (name VARCHAR(255) NOT NULL PRIMARY KEY, value VARCHAR(4000))")
