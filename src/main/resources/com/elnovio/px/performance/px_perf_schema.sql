-- Tables of the px perf data (PXPerfDatagen): a unit's person contact (the rows of Contact and its subtypes) and its
-- primary address; the users, with the platform's super user (the stand-in UserFinderImpl's "su", id 1); and the
-- MaxKey table the BCP load's max-keys script updates. Typekeys are kept as their codes.
DROP TABLE IF EXISTS px_contact, px_address, px_user, px_maxkey;
CREATE TABLE px_address (id BIGINT PRIMARY KEY, publicid VARCHAR(64), addressline1 VARCHAR(60), city VARCHAR(60),
  state VARCHAR(20), postalcode VARCHAR(20), country VARCHAR(20), geocodestatus VARCHAR(20));
CREATE TABLE px_contact (id BIGINT PRIMARY KEY, publicid VARCHAR(64), firstname VARCHAR(30), lastname VARCHAR(30),
  name VARCHAR(60), taxid VARCHAR(11), emailaddress1 VARCHAR(60), workphone VARCHAR(30), primaryaddressid BIGINT);
CREATE TABLE px_user (id BIGINT PRIMARY KEY, publicid VARCHAR(64));
INSERT INTO px_user VALUES (1, 'default_data:1');
CREATE TABLE px_maxkey (entitytablename VARCHAR(64) PRIMARY KEY, maxkey BIGINT);
INSERT INTO px_maxkey VALUES ('px_address', 0), ('px_contact', 0), ('px_user', 1);
