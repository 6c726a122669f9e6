import com.vmware.upgrade.sql.task.RawSQLTask

step "3.0.0", "Fails", RawSQLTask, sql("INSERT INTO upgrade_rules VALUES ('3.0.0', 'extra')")
step "1.10.0", "Second", RawSQLTask, sql("INSERT INTO upgrade_rules VALUES ('1.10.0')")
step "1.9.0", "First", RawSQLTask, sql("CREATE TABLE upgrade_rules (v VARCHAR(10))")
step "1.0.0", "Stored", RawSQLTask, sql("CREATE TABLE upgrade_rules (v VARCHAR(10))")
