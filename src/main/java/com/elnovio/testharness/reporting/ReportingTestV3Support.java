/*
 * Runs the reporting module's command-line script through the shell, either to prepare and load
 * the datamart or to clear it. The script's location is found once, lazily, by running a shell
 * command and reading its "Client root:" line, then adding a fixed relative path. A run counts as
 * successful only when its output holds a line that is exactly "BUILD SUCCESSFUL"; otherwise the
 * full output goes into the exception.
 */
package com.elnovio.testharness.reporting;

import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;

import gw.util.Shell;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Support for testing reporting code against Elnovio apps
 *
 */
public class ReportingTestV3Support {

    /**
     * MULTILINE lets ^ and $ match at each line of the shell output; group 1 captures the text
     * after "Client root:" and is trimmed later.
     */
    private static final Pattern CLIENT_ROOT_PATTERN = Pattern.compile("^Client root:\\s*(.+)*$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    private static final Pattern BUILD_OK_PATTERN    = Pattern.compile("^BUILD SUCCESSFUL$", Pattern.MULTILINE);

    /**
     * The reporting top-level directory.
     */
    static final LockingLazyVar<File> _reportingDirectory = new LockingLazyVar<File>(new ReentrantLock())
    {
        @Override
        protected File init()
        {
            // A failure here throws from get(), so a missing client root or directory surfaces at
            // the first script run.
            return findReportingDirectory();
        }
    };

    /** Run ETL via the reporting module, using the "test-prepare-for-etl" and "load-datamart" targets */
    public static void runEtl()
    {
        runETLScript("test-prepare-for-etl load-datamart");
    }

    /** Clear the datamart via the reporting module, using the "test-clear-datamart" target */
    public static void clearDatamart()
    {
        runETLScript("test-clear-datamart");
    }

    private static File findReportingDirectory()
    {
        String p4Info = Shell.exec("p4 info");
        Matcher matcher = CLIENT_ROOT_PATTERN.matcher(p4Info);

        if (! matcher.find())
        {
            throw new IllegalStateException("Could not find P4 client root; p4 info output was: " + p4Info);
        }

        // Trimming drops stray spaces or a trailing carriage return that the line match may keep.
        String clientRootName = matcher.group(1).trim();
        File reportingDirectory = new File(new File(clientRootName), "eng/diamond/rpt/active/main");

        if (! reportingDirectory.exists())
        {
            throw new IllegalStateException("Could not find reporting directory; " + reportingDirectory + " does not exist");
        }

        return reportingDirectory;
    }
    private static void runETLScript(String targets)
    {
        String jdbcUrl = DBInfo.getDBInfo().getJdbcUrl();
        String separator = File.separator;
        // With directory /r, separator "/", app code X and target test-clear-datamart, this gives
        // /r/bin/rpt test-setup -appName X -jdbcUrl "<url>" test-clear-datamart.
        String command = String.format("%s%sbin%srpt test-setup -appName %s -jdbcUrl \"%s\" %s",
                _reportingDirectory.get().getAbsolutePath(),
                separator,
                separator,
                Version.getAppCode(),
                jdbcUrl,
                targets);

        if (PLLoggerCategory.TEST.isInfoEnabled())
        {
            PLLoggerCategory.TEST.info("Running reporting script: " + command);
        }

        String scriptOutput = Shell.exec(command);

        // find() looks across all output lines, so the success line can appear anywhere in the
        // output.
        if (BUILD_OK_PATTERN.matcher(scriptOutput).find())
        {
            // everything worked
            if (PLLoggerCategory.TEST.isInfoEnabled())
            {
                PLLoggerCategory.TEST.info("Reporting script output:\n" + scriptOutput);
            }
        }
        else
        {
            throw new IllegalStateException("Reporting script failed, output was: " + scriptOutput);
        }
    }

    /**
     * Only static members exist, so no instances are made.
     */
    private ReportingTestV3Support() {}
}
