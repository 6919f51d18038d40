/*
 * Unit tests for the BCP loader that check its behaviour without touching a database. testLoad
 * builds 2000 random file records and uses a subclass whose loadOneBCPFile only records its
 * argument, so the test sees exactly which files loadTables dispatched. The two getFiles tests
 * write a file list into an in-memory directory and check the file, table and log paths that come
 * back, once for a replication directory and once for the seed directory. A further test matches
 * sample Windows and Unix paths against BCP_PATH_PATTERN. The remaining helpers build random data,
 * expected paths and a sample data description.
 */
package com.elnovio.pl.performance.bcp;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.elnovio.commons.performance.bcp.BCPLoadMain;
import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.random.GlobalRandomSource;

import gw.api.system.server.Runlevel;
import gw.pl.util.StringUtil;
import gw.testharness.DatabaseForTest;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.RunInDatabase;
import gw.testharness.RunLevel;
import gw.testharness.TestBase;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputProcessor;

import org.apache.commons.lang.StringUtils;

/**
 * Tests that BCPLoad properly loads all of the files it is given, reads its file list and
 * recognizes BCP file paths.
 */
@RunLevel(Runlevel.NONE)
@ProductUnderTest(ProductType.ALL)
@RunInDatabase(DatabaseForTest.PRODUCTION)
public class BCPLoadTest extends TestBase
{
  public void testLoad() throws Exception
  {
    // Replication "1" makes the target directory end in "users_1", the same shape getTargetLogDir
    // gives the log directory.
    String dir = BCPLoadMain.getTargetDir(DBType.ORACLE, "/net/fileserver.example/raid/datagen/bcp/123456/n100", "users", "1");
    // The subclass never runs a load command, so the connection, Oracle home and command path
    // values only have to satisfy the constructor.
    OnlyCountsLoadOneBCPFileBCPLoad bcpLoad = new OnlyCountsLoadOneBCPFileBCPLoad(
      DBType.ORACLE, "mktg/cc", dir, dir, "px", 20, false, "/usr/oracle/foo", "ClaimCtr","","");
    // 50 tables times 40 files each gives the 2000 files the assertion below expects.
    Map<String, Collection<BCPFileInfo>> filesByTable = createFiles(50, 40);
    Collection<BCPFileInfo> files = getAllFiles(filesByTable);

    // Each map entry pairs one table with its files; loadTables receives them as a list of
    // entries.
    bcpLoad.loadTables(Lists.newArrayList(filesByTable.entrySet()));
    // containsOnly checks that the recorded files and the input set hold the same elements, and
    // hasSize(2000) checks the count.
    assertThat(bcpLoad._filesLoaded)
            .as("With 2000 total files, loadOneBCPFile() should have been called 2000 times.").hasSize(2000)
            .as(
              "All the files with which loadOneBCPFile() were called should be the same as the input set of total files.")
            .containsOnly(files.toArray());
  }

  public void testGetFilesLoadReplications() throws IOException
  {
    String table1 = "px_groupuser";
    String table2 = "px_credential";
    String table3 = "px_user";
    String table4 = "px_group_assign";
    String table5 = "px_group";
    String LOB = ".txt.BZ";
    String log = ".log";

    String base1 = "bcp_" + table1 + "_FILE000001_PART000001";
    String base2 = "bcp_" + table2 + "_FILE000001_PART000001";
    String base3 = "bcp_" + table3 + "_FILE000001_PART000001";
    String base4 = "bcp_" + table4 + "_FILE000001_PART000001";
    String base5 = "bcp_" + table5 + "_FILE000001_PART000001";

    String dir = BCPLoadMain.getTargetDir(DBType.ORACLE, "/net/fileserver.example/raid/datagen/bcp/123456/n100", "users", "1");
    String logDir = getTargetLogDir(DBType.ORACLE, "/net/fileserver.example/raid/datagen/bcp/123456/n100", "users", "1");
    // The final false selects replication files; testGetFilesLoadSeed passes true for seed files.
    BCPLoad bcpLoad = new BCPLoad(
      DBType.ORACLE, "mktg/cc", makeSampleDataDesc(), dir, dir, "px", 20,
      false, "/usr/oracle/foo", "ClaimCtr", "", "", false);
    // An in-memory file keeps the test off the disk; getFiles still receives it as an ordinary
    // TFile.
    TFile file = TFileFactory.inMemory().dir(dir).file("bcp_files.txt");

    file.write(new OutputProcessor()
    {
      public void process(OutputManager manager) throws IOException
      {
        Writer writer = manager.writer();
        writer.append(table1).append("/").append(base1).append(LOB).append("\n");
        writer.append(table2).append("/").append(base2).append(LOB).append("\n");
        writer.append(table3).append("/").append(base3).append(LOB).append("\n");
        writer.append(table4).append("/").append(base4).append(LOB).append("\n");
        // The last line has no trailing newline, so the test also covers a list whose final entry
        // is unterminated.
        writer.append(table5).append("/").append(base5).append(LOB);
      }
    });

    // The asserted order is credential, group, group_assign, groupuser, user: alphabetical by
    // table name, not the order the lines were written.
    List<BCPFileInfo> files = Lists.newArrayList(bcpLoad.getFiles(file));
    assertThat(files.get(0).getFileName()).isEqualTo(buildPath(dir, table2, base2, LOB));
    assertThat(files.get(1).getFileName()).isEqualTo(buildPath(dir, table5, base5, LOB));
    assertThat(files.get(2).getFileName()).isEqualTo(buildPath(dir, table4, base4, LOB));
    assertThat(files.get(3).getFileName()).isEqualTo(buildPath(dir, table1, base1, LOB));
    assertThat(files.get(4).getFileName()).isEqualTo(buildPath(dir, table3, base3, LOB));

    assertThat(files.get(0).getTableName()).isEqualTo(table2);
    assertThat(files.get(1).getTableName()).isEqualTo(table5);
    assertThat(files.get(2).getTableName()).isEqualTo(table4);
    assertThat(files.get(3).getTableName()).isEqualTo(table1);
    assertThat(files.get(4).getTableName()).isEqualTo(table3);

    // Log files sit under the separate log directory with the whole ".txt.BZ" suffix replaced by
    // ".log".
    assertThat(files.get(0).getLoadLogFile()).isEqualTo(buildPath(logDir, table2, base2, log));
    assertThat(files.get(1).getLoadLogFile()).isEqualTo(buildPath(logDir, table5, base5, log));
    assertThat(files.get(2).getLoadLogFile()).isEqualTo(buildPath(logDir, table4, base4, log));
    assertThat(files.get(3).getLoadLogFile()).isEqualTo(buildPath(logDir, table1, base1, log));
    assertThat(files.get(4).getLoadLogFile()).isEqualTo(buildPath(logDir, table3, base3, log));
  }

  public void testBcpPathPattern()
  {
    // Backslash-separated Windows paths must match as well as the forward-slash path below.
    Matcher bcpPathMatcher = BCPLoad.BCP_PATH_PATTERN.matcher("E:\\tmp\\bcp\\999999\\n10\\users_2\\bc_contact\\bcp_bc_contact_FILE000001_PART000001.txt.BZ");
    assertThat(bcpPathMatcher.matches()).isTrue();

    bcpPathMatcher = BCPLoad.BCP_PATH_PATTERN.matcher("/tmp/bcp/999999/n10/users_2/bc_contact/bcp_bc_contact_FILE000001_PART000001.txt.BZ");
    assertThat(bcpPathMatcher.matches()).isTrue();

    // A node directory with a "-staging" or "_staging" suffix after "n10" must still match.
    bcpPathMatcher = BCPLoad.BCP_PATH_PATTERN.matcher("E:\\tmp\\bcp\\999999\\n10-staging\\users_2\\bc_contact\\bcp_bc_contact_FILE000001_PART000001.txt.BZ");
    assertThat(bcpPathMatcher.matches()).isTrue();

    bcpPathMatcher = BCPLoad.BCP_PATH_PATTERN.matcher("/tmp/bcp/999999/n10_staging/users_2/bc_contact/bcp_bc_contact_FILE000001_PART000001.txt.BZ");
    assertThat(bcpPathMatcher.matches()).isTrue();
  }

  private String buildPath(String dir, String table, String base, String ext)
  {
    // Expected paths go through a physical TFile's toPathString instead of plain concatenation, so
    // they are in the form that path string produces.
    return TFileFactory.physical().file(dir + "/" + table + "/" + base + ext).toPathString();
  }

  public void testGetFilesLoadSeed() throws IOException
  {
    String table1 = "px_groupuser";
    String table2 = "px_credential";
    String table3 = "px_user";
    String table4 = "px_group_assign";
    String table5 = "px_group";
    String txt = ".txt";
    String log = ".log";

    String base1 = "bcp_" + table1;
    String base2 = "bcp_" + table2;
    String base3 = "bcp_" + table3;
    String base4 = "bcp_" + table4;
    String base5 = "bcp_" + table5;

    // The "seed" replication value makes the target directory end in plain "users" with no numeric
    // suffix.
    String dir = BCPLoadMain.getTargetDir(DBType.ORACLE, "/net/fileserver.example/raid/datagen/bcp/123456/n100", "users", "seed");
    String logDir = getTargetLogDir(DBType.ORACLE, "/net/fileserver.example/raid/datagen/bcp/123456/n100", "users", "seed");
    BCPLoad bcpLoad = new BCPLoad(
      DBType.ORACLE, "mktg/cc", makeSampleDataDesc(), dir, dir, "px", 20,
      false, "/usr/oracle/foo", "ClaimCtr", "", "", true);
    TFile file = TFileFactory.inMemory().dir(dir).file("bcp_files.txt");

    file.write(new OutputProcessor()
    {
      public void process(OutputManager manager) throws IOException
      {
        Writer writer = manager.writer();
        writer.append(table1).append("/").append(base1).append(txt).append("\n");
        writer.append(table2).append("/").append(base2).append(txt).append("\n");
        writer.append(table3).append("/").append(base3).append(txt).append("\n");
        writer.append(table4).append("/").append(base4).append(txt).append("\n");
        writer.append(table5).append("/").append(base5).append(txt);
      }
    });

    // Seed files come back in the same alphabetical table order as replication files.
    List<BCPFileInfo> files = Lists.newArrayList(bcpLoad.getFiles(file));
    assertThat(files.get(0).getFileName()).isEqualTo(buildPath(dir, table2, base2, txt));
    assertThat(files.get(1).getFileName()).isEqualTo(buildPath(dir, table5, base5, txt));
    assertThat(files.get(2).getFileName()).isEqualTo(buildPath(dir, table4, base4, txt));
    assertThat(files.get(3).getFileName()).isEqualTo(buildPath(dir, table1, base1, txt));
    assertThat(files.get(4).getFileName()).isEqualTo(buildPath(dir, table3, base3, txt));

    assertThat(files.get(0).getTableName()).isEqualTo(table2);
    assertThat(files.get(1).getTableName()).isEqualTo(table5);
    assertThat(files.get(2).getTableName()).isEqualTo(table4);
    assertThat(files.get(3).getTableName()).isEqualTo(table1);
    assertThat(files.get(4).getTableName()).isEqualTo(table3);

    // In seed mode only ".txt" is replaced, so the log for "bcp_px_user.txt" is "bcp_px_user.log"
    // under ".../logs/users".
    assertThat(files.get(0).getLoadLogFile()).isEqualTo(buildPath(logDir, table2, base2, log));
    assertThat(files.get(1).getLoadLogFile()).isEqualTo(buildPath(logDir, table5, base5, log));
    assertThat(files.get(2).getLoadLogFile()).isEqualTo(buildPath(logDir, table4, base4, log));
    assertThat(files.get(3).getLoadLogFile()).isEqualTo(buildPath(logDir, table1, base1, log));
    assertThat(files.get(4).getLoadLogFile()).isEqualTo(buildPath(logDir, table3, base3, log));
  }

  private Collection<BCPFileInfo> getAllFiles(Map<String, Collection<BCPFileInfo>> filesByTable)
  {
    // The initial capacity is the number of tables, not files; the list grows as each table's
    // files are appended.
    Collection<BCPFileInfo> files = new ArrayList<BCPFileInfo>(filesByTable.size());
    Collection<Collection<BCPFileInfo>> filesCollections = filesByTable.values();
    // Files are flattened table by table; the map's values keep each table's files in insertion
    // order.
    for (Collection<BCPFileInfo> filesCollection : filesCollections)
      files.addAll(filesCollection);
    return files;
  }

  private Map<String, Collection<BCPFileInfo>> createFiles(int numTables, int filesPerTable)
  {
    List<String> tables = createTables(numTables);
    return createFilesForEachTable(tables, filesPerTable);
  }

  private List<String> createTables(int numTables)
  {
    List<String> tables = new ArrayList<String>(numTables);
    // Each table name is a random alphabetic string whose length equals numTables, 50 characters
    // in testLoad, so a repeated name is very unlikely. If one did occur, its files would be
    // merged under one key and the total would still be 2000.
    for (int i = 0; i < numTables; i++)
      tables.add(GlobalRandomSource.GW_RANDOM.STRING.nextAlphabeticStringOfLength(numTables));
    return tables;
  }

  private Map<String, Collection<BCPFileInfo>> createFilesForEachTable(List<String> tables, int filesPerTable)
  {
    // File names get a random length equal to the total file count, 2000 characters in testLoad,
    // which keeps each file record distinct in practice.
    int totalFiles = tables.size() * filesPerTable;
    Multimap<String, BCPFileInfo> multimap = ArrayListMultimap.create();
    for (String table : tables)
    {
      for (int i = 0; i < filesPerTable; i++)
        multimap.put(table, new BCPFileInfo(GlobalRandomSource.GW_RANDOM.STRING.nextAlphabeticStringOfLength(totalFiles), table, null));
    }
    // asMap returns a live view of the multimap in which each table key maps to its list of files.
    return multimap.asMap();
  }

  private static BCPDataDesc makeSampleDataDesc()
  {
    // The first three strings are header lines, the third one empty, followed by one definition
    // per table using the "cc" prefix passed below. Each definition lists its columns with types
    // such as id, fk, or vchar with a length.
    String[] descFileContents = {
      "4.0.0.dev.100442",
      "1305",
      "",
      "cc_groupuser(\nUSERID fk cc_user,\nGROUPID fk cc_group,\nID id \n)\n",
      "cc_credential(\nUSERNAME vchar 30,\nID id ,\nPASSWORD vchar 30\n)\n",
      "cc_user(\nID id ,\nCREDENTIALID fk cc_credential\n)\n",
      "cc_group_assign(\nACCOUNTLOAD,\nPOLICYLOAD,\nGROUPID fk cc_group,\nID id ,\nJOBLOAD,\nACTIVITYLOAD,\nREVIEWLOAD\n)\n",
      "cc_group(\nNAME vchar 100,\nGROUPTYPE,\nID id \n)\n"
    };
    // Lines are joined with "\n", and each definition already ends in ")\n", so an empty line
    // separates consecutive definitions.
    String descFileString = StringUtil.join("\n", descFileContents).toString();
    return new BCPDataDesc(descFileString, "cc", new BCPInfoMock(), null, PerfResourceFactory.createPerfResourceFactory());
  }

  /**
   * Replaces the per-file load with a plain record so that only loadTables' choice of which files
   * to load is observed.
   */
  private static class OnlyCountsLoadOneBCPFileBCPLoad extends BCPLoad
  {
    /**
     * Read directly by testLoad; the list holds every file passed to loadOneBCPFile, in call
     * order.
     */
    private List<BCPFileInfo> _filesLoaded = new ArrayList<BCPFileInfo>();

    public OnlyCountsLoadOneBCPFileBCPLoad(DBType dbType, String connectionInfo, String bcpFilesDir, String bcpScriptsDir, String appCode, int threadCount, boolean staging, String oraHome, String sid, String pathToBcpCommand, String serviceName)
      throws IOException
    {
      // Uses the same sample description and replication mode (false) as
      // testGetFilesLoadReplications.
      super(dbType, connectionInfo, makeSampleDataDesc(), bcpFilesDir, bcpScriptsDir, appCode, threadCount, staging, oraHome, sid, pathToBcpCommand, serviceName, false);
    }

    /**
     * Synchronized on the loader instance, so any concurrent calls add to the unsynchronized
     * ArrayList one at a time.
     */
    @Override
    public synchronized void loadOneBCPFile(BCPFileInfo file)
      throws IOException
    {
      _filesLoaded.add(file);
    }
  }

  /**
   * Builds the expected log directory that getFiles should use, in parallel with
   * BCPLoadMain.getTargetDir.
   */
  private static String getTargetLogDir(DBType dbType, String bcpDir, String dirHeader, String numReplications)
  {
    // A blank or "seed" value (any case) gives no suffix; "1" gives "_1", so the result is bcpDir
    // + "/logs/users_1".
    String suffix = StringUtils.isBlank(numReplications) || numReplications.equalsIgnoreCase("seed")? "":"_"+numReplications;
    String dir = bcpDir + "/" + "logs" + "/" + dirHeader + suffix;
    // For SQL Server the path is converted to Windows form; the Oracle tests here keep forward
    // slashes.
    if (dbType.isSQLServer())
    {
      dir = MicrosoftDBCommandBuilder.convertPathToWindowsIfNecessary(dir);
    }
    return dir;
  }

}
