-- Tables of the portal database (sbmdb.properties runs this script whenever it opens the database)
-- The registry of installed BizSolo applications (DBApplicationManagerImpl)
CREATE TABLE IF NOT EXISTS BIZSOLO_APPS (NAME VARCHAR(255) NOT NULL PRIMARY KEY, START_URL VARCHAR(1024));
