-- NE/news: News only opens this database and reads no table; this writes a valid empty file.
PRAGMA user_version = 1;
