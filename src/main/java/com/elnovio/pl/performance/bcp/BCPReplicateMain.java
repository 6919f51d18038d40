/*
 * Command-line entry point for replicating BCP data. main reads positional arguments, and
 * parseParamsAndExecute turns them into a database type, directory paths, counts and a flag.
 * execute then hands everything to a BCPReplicate instance and prints the elapsed time. The calls
 * run in that order and share no state beyond the values passed along.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.database.DBType;

import gw.api.util.StringUtil;

import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;

public class BCPReplicateMain {
  private static final String ORACLE_TYPE = "Oracle";
  private static final String SQLSERVER_TYPE = "SQLServer";
  private static final String RAC_TYPE = "RAC";
  private static final String POSTGRESQL_TYPE = "PostgreSQL";
  /**
   * Besides being printed on bad input, this text sets main's minimum argument count, so adding or
   * removing words here changes that check.
   */
  private static final String USAGE = "Usage: BCPReplicateMain shortProductName (Oracle|" + RAC_TYPE + "|SQLServer|PostgreSQL) srcDir " +
          "additionalBCPDir destDir replicationCount replicationStartingChunk# replicateUsers compressionMethod";
  public static final String STANDARD_BCP_PREFIX = "bcp_";

  public void parseParamsAndExecute(String shortProductName, String dbTypeParam, String srcDirParam, String additionalBCPDirStr,
                          String destDirParam, String replicationCountParam, String startingChunkParam, String replicateUsersParam, String compressionMethod)
          throws Exception {
    System.out.println("**** Begin BCP Replicate ****");

    DBType dbType;
    // RAC is accepted as another spelling and runs exactly as Oracle, though the error message
    // below does not name it.
    if (dbTypeParam.equalsIgnoreCase(ORACLE_TYPE) || dbTypeParam.equalsIgnoreCase(RAC_TYPE)) {
      dbType = DBType.ORACLE;
    } else if (dbTypeParam.equalsIgnoreCase(SQLSERVER_TYPE)) {
      dbType = DBType.SQL_SERVER;
    } else if (dbTypeParam.equalsIgnoreCase(POSTGRESQL_TYPE)) {
      dbType = DBType.POSTGRESQL;
    } else {
      throw new IllegalArgumentException("Expected second parameter to be either " + ORACLE_TYPE +
              ", " + SQLSERVER_TYPE + " or " + POSTGRESQL_TYPE + ", but was: " + dbTypeParam + ".");
    }

    TPath srcDir = TPath.parse(srcDirParam);
    TPath additionalBCPDir = null;
    // The optional extra directory counts as absent when null, empty or the literal text "null",
    // so callers can fill its fixed position without naming a directory.
    if (additionalBCPDirStr != null && !additionalBCPDirStr.equals("") && !additionalBCPDirStr.equals("null")) {
      additionalBCPDir = TPath.parse(additionalBCPDirStr);
    }
    TPath destDir = TPath.parse(destDirParam);
    // Both counts must be plain integers; any other text throws NumberFormatException before any
    // replication starts.
    int replicationCount = Integer.parseInt(replicationCountParam);
    int startingChunk = Integer.parseInt(startingChunkParam);
    // Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1" silently turn
    // user replication off.
    boolean replicateUsers = Boolean.valueOf(replicateUsersParam);

    System.out.println("Replicating " + shortProductName + " data from " + srcDir.toPathString() + " to " + destDir.toPathString()
            + " on " + dbType + ". User replication turned " + (replicateUsers ? "on" : "off") + ". Replicating for " + replicationCount + " times" +
            ", starting at replication chunk# " + startingChunk + " using compression method: " + compressionMethod);

    // Taken after parsing, so the time printed by execute covers only building and running the
    // replicator.
    long startTime = System.currentTimeMillis();

    execute(shortProductName, srcDir, additionalBCPDir, destDir, dbType, replicationCount, startingChunk, replicateUsers, startTime, compressionMethod);

    System.out.println("**** End BCP Replicate ****");
  }

  /**
   * Package-private and takes already-parsed values plus a start time, so it can be called
   * directly without string parsing.
   */
  void execute(String shortProductName, TPath srcDir, TPath additionalBCPDir, TPath destDir, DBType dbType, int replicationCount, int startingChunk, boolean replicateUsers, long startTime, String compressionMethod)
          throws Exception {
    BCPReplicate replicator = new BCPReplicate(new TFileFactory(), srcDir, additionalBCPDir, destDir, dbType, replicationCount, startingChunk, shortProductName, replicateUsers, compressionMethod);
    replicator.execute();
    System.out.println("BCPReplicateMain.execute DONE: took " + (System.currentTimeMillis() - startTime) + " milliseconds");
  }

  public static void main(String[] args) throws Exception {
    // The required count is the number of tokens in USAGE minus two, not a fixed number.
    String[] args2 = StringUtil.split(USAGE, "/" + " ");
    if (args.length < args2.length - 2) {
      System.out.println(USAGE);
      throw new IllegalArgumentException(USAGE);
    }

    // Arguments are positional, and all nine positions are read unconditionally.
    String shortProductName = args[0];
    String dbTypeParam = args[1];
    String srcDirParam = args[2];
    String additionalBCPDirStr = args[3];
    String destDirParam = args[4];
    String replicationCountParam = args[5];
    String startingChunkParam = args[6];
    String replicateUsersParam = args[7];
    String compressionMethod = args[8];    

    BCPReplicateMain bcpReplicateMain = new BCPReplicateMain();
    bcpReplicateMain.parseParamsAndExecute(shortProductName, dbTypeParam, srcDirParam, additionalBCPDirStr, destDirParam, replicationCountParam, startingChunkParam, replicateUsersParam,compressionMethod);
  }
}
