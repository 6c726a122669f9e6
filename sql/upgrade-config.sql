-- The table UpgradeAgent keeps its settings in, among them database.schema.version.
CREATE TABLE cl_config (name VARCHAR(255) NOT NULL PRIMARY KEY, value VARCHAR(4000));
