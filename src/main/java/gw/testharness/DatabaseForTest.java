package gw.testharness;

/**
 * Defines which databases should be tested.
 */
public enum DatabaseForTest {
  ALL,
  PRODUCTION,
  oracle,
  oracle19c,
  oracleascii,
  sqlserver,
  sqlserver2019,
  sqlserveruni,
  sqlserver2019uni,
  oracle_rds,
  sqlserver_rds,
  sqlserveruni_rds,
  h2
}
