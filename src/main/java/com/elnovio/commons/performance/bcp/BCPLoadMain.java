/*
 * Command-line entry point that loads bulk-copy data into an Oracle, SQL Server or PostgreSQL
 * database through BCPLoad. main parses the options into the protected string fields via setters.
 * execute then derives the data directory from the bcp directory, the replicated object and the
 * replication count, reads column types from it, and builds and runs a loader. The fields must be
 * set before execute, because a null object-to-replicate or database type makes it throw
 * NullPointerException. The thread count and database type are derived from the raw strings each
 * time they are needed.
 */
package com.elnovio.commons.performance.bcp;

import com.elnovio.pl.performance.bcp.BCPDataDesc;
import com.elnovio.pl.performance.bcp.BCPLoad;
import com.elnovio.pl.performance.bcp.MicrosoftDBCommandBuilder;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.server.config.database.DbConfigType;

import java.io.IOException;

import net.sf.cotta.TPath;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringUtils;
import org.apache.fop.apps.FOPException;

public class BCPLoadMain {
  /**
   * Only REPLICATE_USERS is compared against; any other object-to-replicate value, including this
   * one, selects the units directory.
   */
  public static final String REPLICATE_UNITS = "units";
  public static final String REPLICATE_USERS = "users";

  // Command line option names
  private static final String APPSERVER_URL = "appserverUrl";
  private static final String BCP_DIR = "bcpDir";
  private static final String BCP_PATH = "bcpPath";
  private static final String DB_CONNECT_STRING = "dbConnectString";
  private static final String DB_TYPE = "dbType";
  private static final String JOB_PROPS = "jobProps";
  private static final String NUM_LOAD_THREADS = "numLoadThreads";
  private static final String NUM_REPLICATIONS = "numReplications";
  private static final String OBJECT_TO_REPLICATE = "objectToReplicate";
  private static final String ORA_HOME = "oraHome";
  private static final String ORA_VERSION = "oraVersion";
  private static final String PRODUCT_CODE = "productCode";
  private static final String SERVICE_NAME = "serviceName";
  private static final String SID = "sid";

  // Values read from the command line
  protected String _appserverUrl;
  /**
   * Each field holds the raw option string, or null when the option was absent; nothing is parsed
   * or validated until execute runs.
   */
  protected String _bcpDir;
  protected String _dbConnectString;
  protected String _dbType;
  protected String _numLoadThreads;
  protected String _numReplications;
  protected String _objectToReplicate;
  protected String _oraHome;
  protected String _oraVersion;
  protected String _pathToBcpLoad;
  protected String _productCode;
  protected String _serviceName;
  protected String _sid;

  @SuppressWarnings("AccessStaticViaInstance")
  static void initializeLoadFromCommandLine(String[] args, BCPLoadMain gen) throws ParseException {
    // Every option takes one argument and has an empty description; BasicParser throws
    // ParseException for an option not registered here.
    BasicParser parser = new BasicParser();
    Options options = new Options();

    options.addOption(APPSERVER_URL, true,     "");
    options.addOption(BCP_DIR, true,   "");
    options.addOption(BCP_PATH, true,   "");
    options.addOption(DB_CONNECT_STRING, true,      "");
    options.addOption(DB_TYPE, true,                "");
    options.addOption(JOB_PROPS, true,              "");
    options.addOption(NUM_LOAD_THREADS, true,       "");
    options.addOption(NUM_REPLICATIONS, true,       "");
    options.addOption(OBJECT_TO_REPLICATE, true,       "");
    options.addOption(ORA_HOME, true,       "");
    options.addOption(SID, true,       "");
    options.addOption(ORA_VERSION, true,       "");
    options.addOption(PRODUCT_CODE, true,       "");
    options.addOption(SERVICE_NAME, true,       "");

    CommandLine line = parser.parse(options, args);

    String appserverUrl = line.getOptionValue(APPSERVER_URL);
    String bcpDir = line.getOptionValue(BCP_DIR);
    String bcpPath = line.getOptionValue(BCP_PATH);
    String dbConnectString = line.getOptionValue(DB_CONNECT_STRING);
    String dbType = line.getOptionValue(DB_TYPE);
    // jobProps defaults to an empty string so a missing option prints nothing; a given value is
    // only reported as ignored and is not stored.
    String jobProps = line.getOptionValue(JOB_PROPS,"");
    if(jobProps != null && jobProps.length() > 0) {
      System.out.println("WARNING: Ignoring job properites '" + jobProps + "'");
    }
    String numLoadThreads = line.getOptionValue(NUM_LOAD_THREADS);
    String numReplications = line.getOptionValue(NUM_REPLICATIONS);
    String objectToReplicate = line.getOptionValue(OBJECT_TO_REPLICATE);
    String oraHome = line.getOptionValue(ORA_HOME);
    String sid = line.getOptionValue(SID);
    String oraVersion = line.getOptionValue(ORA_VERSION);
    String productCode = line.getOptionValue(PRODUCT_CODE);
    String serviceName = line.getOptionValue(SERVICE_NAME);

    gen.setAppserverUrl(appserverUrl);
    gen.setBcpDir(bcpDir);
    gen.setPathToBcpLoad(bcpPath);
    gen.setDbConnectString(dbConnectString);
    gen.setDbType(dbType);
    gen.setNumLoadThreads(numLoadThreads);
    gen.setNumReplications(numReplications);
    gen.setObjectToReplicate(objectToReplicate);
    gen.setOraHome(oraHome);
    gen.setSid(sid);
    gen.setOraVersion(oraVersion);
    gen.setProductCode(productCode);
    gen.setServiceName(serviceName);
  }

  public void execute() throws IOException {
    System.out.println("Reached execute of BCPLoad");

    // equals is called on the field, so a null object-to-replicate throws here; the same header is
    // recomputed in createLoader.
    final String dirHeader = _objectToReplicate.equals(REPLICATE_USERS) ? "users" : "units";
    // For example, bcpDir /data/n100 with users and numReplications 5 gives /data/n100/users_5,
    // while seed or a blank count gives /data/n100/users.
    final String dir = getTargetDir(getDBType(), _bcpDir, dirHeader, _numReplications);
    TPath scriptDirPath = TPath.parse(dir);

    // Only column types are read from the directory here; the same directory string is rebuilt and
    // handed to the loader in newBCPLoaderWithDirHeader.
    BCPDataDesc bcpDataDesc = BCPDataDesc.loadColumnTypesOnly(scriptDirPath, _productCode);

    BCPLoad bcpLoad = createLoader(bcpDataDesc);
    bcpLoad.execute();

    System.out.println("Finished execute of BCPLoadJavaTask");
    System.out.flush();
  }

  protected BCPLoad createLoader(final BCPDataDesc bcpDataDesc) {
    int numThreads = getNumThreadsToUse();

    System.out.println("BCPLoadJavaTask will use " + numThreads + " threads.");
    final String dirHeader = _objectToReplicate.equals(REPLICATE_USERS) ? "users" : "units";

    return newBCPLoaderWithDirHeader(getDBType(), bcpDataDesc, dirHeader, numThreads);
  }

  private int getNumThreadsToUse() {
    int numThreads = getNumThreadsRecommendedForDBType();

    System.out.println("BCPLoadJavaTask has initial numThreads (based on cores available) of: " + numThreads + " and specified _numLoadThreads: " + _numLoadThreads);
    // The option overrides the per-core default only when it is non-empty, is not the text null in
    // any case, and parses to a positive int. 0 or -2 keep the default, while abc throws
    // RuntimeException.
    if (!StringUtils.isEmpty(_numLoadThreads) && !_numLoadThreads.toLowerCase().equals("null")) {
      try {
        final int requestedThreads = Integer.parseInt(_numLoadThreads);
        numThreads = requestedThreads > 0 ? requestedThreads : numThreads;
      } catch (NumberFormatException e) {
        e.printStackTrace();
        throw new RuntimeException("BCPLoadJavaTask expected either null or a number for number of load threads", e);
      }
    }
    return numThreads;
  }

  /**
   * Maps the option case-insensitively onto the three supported DBType values by comparing with
   * DbConfigType's string forms; a null option throws NullPointerException and any other value
   * throws IllegalArgumentException.
   */
  private DBType getDBType() {
    DBType dbType;
    if (_dbType.equalsIgnoreCase(DbConfigType.oracle.toString())) {
      dbType = DBType.ORACLE;
    } else if (_dbType.equalsIgnoreCase(DbConfigType.sqlserver.toString())) {
      dbType = DBType.SQL_SERVER;
    } else if (_dbType.equalsIgnoreCase(DbConfigType.postgresql.toString())) {
      dbType = DBType.POSTGRESQL;
    } else {
      throw new IllegalArgumentException("BCPLoadJavaTask expected _dbType parameter to be either Oracle, SQLServer or PostgreSQL, but was: " + _dbType + ".");
    }
    return dbType;
  }

  /**
   * On 8 cores Oracle gets (int)(8 * 1.5) = 12 threads and every other type 16; the cast
   * truncates, so 3 cores give 4 for Oracle. Unrecognized types also take the doubled branch here.
   */
  private int getNumThreadsRecommendedForDBType() {
    if (_dbType.equalsIgnoreCase(DbConfigType.oracle.toString())) {
      return (int) (Runtime.getRuntime().availableProcessors() * 1.5);
    } else {
      return Runtime.getRuntime().availableProcessors() * 2;
    }
  }

  private BCPLoad newBCPLoaderWithDirHeader(DBType dbType, BCPDataDesc bcpDataDesc, String dirHeader, int numThreads) {
    final String dir = getTargetDir(dbType, _bcpDir, dirHeader, _numReplications);
    return newBCPLoader(dbType, bcpDataDesc, dir, numThreads, isLoadSeed(_numReplications));
  }

  /**
   * Public and static so the directory can be computed without an instance; for SQL Server the
   * joined path is passed through MicrosoftDBCommandBuilder's conversion, while other databases
   * keep the forward-slash form.
   */
  public static String getTargetDir(DBType dbType, String bcpDir, String dirHeader, String numReplications) {
    String dir = bcpDir + "/" + dirHeader + getTargetDirSuffix(numReplications);
    if (dbType.isSQLServer()) {
      dir = MicrosoftDBCommandBuilder.convertPathToWindowsIfNecessary(dir);
    }
    return dir;
  }

  private static String getTargetDirSuffix(String numReplications) {
    return isLoadSeed(numReplications) ? "" : "_" + numReplications;
  }

  /**
   * A blank count (including null, because isBlank is checked first) or seed in any case means the
   * seed data set, which both drops the directory suffix and sets the loader's seed flag.
   */
  private static boolean isLoadSeed(String numReplications) {
    return StringUtils.isBlank(numReplications) || numReplications.equalsIgnoreCase("seed");
  }

  /**
   * The same directory is passed twice and the flag after numThreads is always false; _sid,
   * _oraHome, _pathToBcpLoad and _serviceName are forwarded as given, possibly null.
   */
  private BCPLoad newBCPLoader(DBType dbType, BCPDataDesc bcpDataDesc, String dir, int numThreads, boolean loadSeed) {
    return new BCPLoad(dbType, _dbConnectString, bcpDataDesc, dir, dir, _productCode, numThreads, false, _oraHome, _sid /* may be Oracle SID or SQL Server database */, _pathToBcpLoad, _serviceName, loadSeed);
  }

  // getter/setter methods
  public String getOraHome() {
    return _oraHome;
  }

  public String getSid() {
    return _sid;
  }

  public void setAppserverUrl(String appserverUrl) {
    _appserverUrl = appserverUrl;
  }

  public void setBcpDir(String bcpDir) {
    _bcpDir = bcpDir;
  }

  public void setDbConnectString(String dbConnectString) {
    _dbConnectString = dbConnectString;
  }

  public void setDbType(String dbType) {
    _dbType = dbType;
  }

  public void setNumLoadThreads(String numLoadThreads) {
    _numLoadThreads = numLoadThreads;
  }

  public void setNumReplications(String numReplications) {
    _numReplications = numReplications;
  }

  public void setObjectToReplicate(String objectToReplicate) {
    _objectToReplicate = objectToReplicate;
  }

  public void setOraHome(String oraHome) {
    _oraHome = oraHome;
  }

  public void setOraVersion(String oraVersion) {
    _oraVersion = oraVersion;
  }

  public void setPathToBcpLoad(String pathToBcpLoad) {
    _pathToBcpLoad = pathToBcpLoad;
  }

  public void setProductCode(String productCode) {
    _productCode = productCode;
  }

  public void setServiceName(String serviceName) {
    _serviceName = serviceName;
  }

  public void setSid(String sid) {
    _sid = sid;
  }

  /**
   * @param args arguments that would be passed in from the command line that would initialize the run
   */
  public static void main(String[] args) throws FOPException, ParseException, IOException {
    // Options are applied through the setters before execute, which depends on the fields they
    // fill.
    BCPLoadMain loadMain = new BCPLoadMain();
    initializeLoadFromCommandLine(args, loadMain);
    loadMain.execute();
  }

}
