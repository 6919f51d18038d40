-- Tables of the hand-made BCP seed (app code px), with the MaxKey table the max-keys script updates.
DROP TABLE IF EXISTS px_accountnote, px_account, px_maxkey;
CREATE TABLE px_account (id BIGINT PRIMARY KEY, publicid VARCHAR(64), accountnumber VARCHAR(20), name VARCHAR(60));
CREATE TABLE px_accountnote (id BIGINT PRIMARY KEY, publicid VARCHAR(64), accountid BIGINT, body TEXT);
CREATE TABLE px_maxkey (entitytablename VARCHAR(64) PRIMARY KEY, maxkey BIGINT);
INSERT INTO px_maxkey VALUES ('px_account', 0), ('px_accountnote', 0);
