/*
 * Prepares report tests: replaceDependencies swaps in a mutable system configuration, and
 * afterServerStartup points the style report URL at the multiapp.remote.url value or a localhost
 * default, then runs a view-definition SQL script for the current database in one transaction. The
 * script is split into statements by a line processor picked by database type: SQL Server batches
 * end at GO lines, and Oracle statements end at a lone ";" or "/" line, with comments stripped.
 * restoreDependencies puts back the configuration saved in replaceDependencies. beforeMethod
 * separately redirects the service URLs of the "sree" endpoint to the same base URL.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.commons.io.LineBlock;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.webservices.typeloader.EndPointService;
import com.elnovio.pl.system.webservices.typeloader.EndPointSettings;
import com.elnovio.pl.system.webservices.typeloader.IEndPoint;
import com.elnovio.pl.system.webservices.typeloader.SoapRegistry;
import com.elnovio.pl.system.webservices.typeloader.SoapRegistryTestUtil;
import com.elnovio.testharness.DatabaseTransactionUtil;
import com.elnovio.testharness.TestEnvironment;
import com.elnovio.util.BuildProperties;

import gw.api.system.PLConfigParameters;
import gw.pl.util.FileUtil;
import gw.testharness.TestBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * We catalog the following properties for tags:
 * <ul>
 * <li>It installs a mutable SystemConfiguration object in its replaceDependencies method.</li>
 * <li>It sets the SystemConfiguration's StyleReportURL parameter in its afterServerStartup method to either a default value (localhost) or the value
 * specified by the multiapp.remote.url property, and then runs the report view SQL for the current database.</li>
 * </ul>
 */
public class ReportTestTagHandler extends SOAPLocalTestTagHandler implements ServerStartupTagHandler {
  /**
   * Configuration replaced by replaceDependencies; null when nothing was replaced or after a
   * restore, so restoreDependencies acts at most once per replace.
   */
  private SystemConfiguration _original;

  @Override
  public void afterServerStartup(TestBase test) {
    String sreeUrl = getSreeUrl();
    // Null means no multiapp.remote.url build property is set.
    if (sreeUrl == null) {
      sreeUrl = "http://localhost:7777/sree";
      test.getLogger().info(
          "No SREE URL defined. Using the default: " + sreeUrl
          + ". In order to change the SREE URL, use the " + "multiapp.remote.url system parameter.");
    }
    ServerDependencies.getSystemConfiguration().setParameterValue(PLConfigParameters.StyleReportURL, sreeUrl);

    try {
      // All statements are read before the transaction opens, so a read failure or an unsupported
      // database fails before any update is run.
      final List<String> sqls = getSQLStatements(test.getTestEnvironment());
      DatabaseTransactionUtil.executeInTx(new ActiveUserTransaction() {
        public void run() throws Exception {
          for (String sql : sqls) {
            DatabaseDependencies.getDatabase().update(sql);
          }
        }
      });
    } catch (Exception e) {
      // Checked failures from reading or running the SQL are rethrown unchecked, so startup of the
      // test fails.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void afterServerShutdown(TestBase test) {
    // do nothing
  }

  @Override
  public void replaceDependencies(TestBase testBase) {
    super.replaceDependencies(testBase);
    SystemConfiguration systemConfiguration = ServerDependencies.getSystemConfiguration();
    // Only a configuration that is not already mutable is saved; if it is already mutable,
    // _original stays null and restore leaves the configuration alone.
    if (!(systemConfiguration instanceof MutableSystemConfigurationImpl)) {
      _original = systemConfiguration;
      MutableSystemConfigurationImpl.init();
    }
  }

  @Override
  public void restoreDependencies(TestBase testBase) {
    // Restores in the reverse order of replaceDependencies: own configuration first, then the
    // superclass's dependencies.
    if (_original != null) {
      ServerDependencies.setSystemConfiguration(_original);
      _original = null;
    }
    super.restoreDependencies(testBase);
  }

  private static String getSreeUrl() {
    return BuildProperties.getMultiAppRemoteURL();
  }

  private List<String> getSQLStatements(TestEnvironment testEnvironment) throws IOException {
    final DBType dbType = DatabaseDependencies.getDatabase().getDBType();
    final SQLLineProcessor lineProcessor;

    // Only Oracle and SQL Server scripts can be split; any other type throws, which
    // afterServerStartup rethrows.
    switch (dbType) {
      case ORACLE:
        lineProcessor = new OracleLineProcessor();
        break;
      case SQL_SERVER:
        lineProcessor = new SQLServerLineProcessor();
        break;
      default:
        throw new UnsupportedOperationException("Can't run a report test on " + dbType);
    }

    // The processor's run method receives the script's lines; the collected statements are read
    // only after the whole file is consumed.
    FileUtil.readLines(getReportDefinitionFile(testEnvironment), lineProcessor);
    return lineProcessor.getSQLStatements();
  }

  /**
   * For app name ab on a database whose type prints as ORACLE, the path is
   * app-ab/ab-sree-int/resources/ab_oracle_views.sql, resolved as a test support file.
   */
  private File getReportDefinitionFile(TestEnvironment testEnvironment) {
    String appCode = testEnvironment.getAppName();
    String dbType = DatabaseDependencies.getDatabase().getDBType().toString().toLowerCase();
    StringBuilder relativePath = new StringBuilder("app-").append(appCode);
    relativePath.append(File.separator).append(appCode).append("-sree-int").append(File.separator)
        .append("resources").append(File.separator).append(appCode).append("_").append(dbType).append("_views.sql");
    return testEnvironment.getTestSupportFile(relativePath.toString());
  }

  /**
   * Collects lines in a buffer until a subclass sees a statement terminator, then turns the
   * buffered text into one trimmed statement.
   */
  private static abstract class SQLLineProcessor implements LineBlock {
    private StringBuilder _buf;
    private final ArrayList<String> _sqls = new ArrayList<String>();

    protected SQLLineProcessor() {
      _buf = new StringBuilder();
    }

    List<String> getSQLStatements() {
      // Flushes first so a final statement with no terminator line is still returned.
      flushBuffer();
      return _sqls;
    }

    protected final void addLine(String line) {
      // The newline keeps adjacent lines from merging their last and first tokens.
      _buf.append(line).append('\n');
    }

    protected final void flushBuffer() {
      final String sql = _buf.toString().trim();
      // Blank or whitespace-only buffers are dropped, so repeated terminators add no empty
      // statements.
      if (sql.length() > 0) {
        _sqls.add(sql);
      }
      _buf = new StringBuilder();
    }
  }

  private static class SQLServerLineProcessor extends SQLLineProcessor {

    public void run(String line) {
      // The terminator matches in any case and with surrounding whitespace, and the GO line itself
      // is never part of a statement.
      if ("GO".equalsIgnoreCase(line.trim())) {
        flushBuffer();
      } else {
        addLine(line);
      }
    }
  }

  private static class OracleLineProcessor extends SQLLineProcessor {

    private boolean _inBlockComment = false;
    private static final String COMMAND_QUIT = "QUIT";

    OracleLineProcessor() {
    }

    public void run(String line) {
      final String trimmedLine = line.trim();
      // Only a line holding just ";" or "/" ends a statement; a semicolon at the end of a code
      // line stays in the statement text.
      if (";".equals(trimmedLine) || "/".equals(trimmedLine)) {
        flushBuffer();
      } else {
        // TODO - strip other SQL*Plus-specific commands from line.

        final String sqlLine = stripComments(line);
        // QUIT lines are skipped; whatever is still buffered is flushed when the statements are collected.
        if (!sqlLine.trim().regionMatches(true, 0, COMMAND_QUIT, 0, COMMAND_QUIT.length())) {
          addLine(sqlLine);
        }
      }
    }

    private String stripComments(String line) {
      final String result;
      // A line starting with -- is dropped whole only outside a block comment; a -- after code on
      // the same line is kept.
      if (!_inBlockComment && line.trim().startsWith("--")) {
        result = "";
      } else {
        final StringBuilder buf = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
          if (_inBlockComment) {
            if (line.startsWith("*/", i)) {
              _inBlockComment = false;
              i++;
            }
          } else {
            if (line.startsWith("/*", i)) {
              _inBlockComment = true;
              i++;
            } else {
              buf.append(line.charAt(i));
            }
          }
        }
        result = buf.toString();
      }
      return result;
    }
  }

  // Points the service URLs of the "sree" endpoint at the configured SREE URL for testing,
  // keeping the "/services/..." part of the URL taken from the WSDL.
  public static void beforeMethod() throws Exception {
    SoapRegistry.getSoapTypeLoader().getAllTypeNames();
    List<IEndPoint> endPoints = SoapRegistryTestUtil.getCurrentEndPoints();    
    for (IEndPoint endPoint: endPoints) {
      if("sree".equals(endPoint.getName())) {
        List<EndPointSettings> endPointSettingsList = endPoint.getSettingsList();
        for(EndPointSettings endPointSetting : endPointSettingsList) {
          // The services are built from the WSDL before their URLs are read.
          endPointSetting.buildServicesFromWSDL();
          for(EndPointService service: endPointSetting.getServices()) {
            String url = service.getActualURL();
            PLLoggerCategory.TEST.info("ActualURL for "+ endPoint.getName() + " was "+url);
            int index = url.indexOf("/services/");
            String path = url.substring(index);
            service.setOverrideEnabled(true);
            // Uses the same localhost default as afterServerStartup when no remote URL is
            // configured.
            service.setOverrideURL((getSreeUrl() != null ? getSreeUrl() : "http://localhost:7777/sree") + path);
            PLLoggerCategory.TEST.info("Overriding URL for "+ endPoint.getName() + " to "+service.getOverrideURL());
          }

        }
      }
    }

  }
}
