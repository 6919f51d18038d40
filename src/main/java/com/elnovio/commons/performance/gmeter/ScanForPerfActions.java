/*
 * Command-line tool that writes a listing file. The file holds the sorted names of the public test
 * methods on Gosu types assignable to the harness AbstractPerfAction type, then a "---" line, then
 * the names of the .suite files in a given directory. main checks the arguments and passes them to
 * writePerfActionsAndSuitesToTempfile. That method starts config and the Gosu type system if
 * needed, collects the entries in a static list and writes them one per line. The output path is
 * kept in a static field that getPerfActionsFile reads, so it must be set before that call.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.testharness.GosuInitHelper;

import gw.api.util.TypeUtil;
import gw.internal.gosu.parser.TypeSystemState;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.textui.TestRunner;

public class ScanForPerfActions extends TestRunner
{
  private static String tempFileName = null;
  private static List<String> _perfActionsFileContents;

  public static void main(String[] args)
  {
    // Exactly three arguments are needed; any other count prints the usage line and exits with
    // status 1.
    if (args.length != 3)
    {
      System.out.println("Usage: ScanForPerfActions PRODUCT TEMPFILENAME SUITESDIR");
      System.exit(1);
    }

    final String product = args[0];
    final String tempFile = args[1];
    final String suitesDir = args[2];
    writePerfActionsAndSuitesToTempfile(product, tempFile, suitesDir);
  }

  private static void writePerfActionsAndSuitesToTempfile(final String product, final String tempFile, final String suitesDir)
  {
    tempFileName = tempFile;
    // Config access and the Gosu type system are started only when they are not already running,
    // so a caller that has already set them up is not initialized twice.
    if (ConfigFileAccess.INSTANCE.get() == null)
    {
      ConfigFileAccess.init();
    }
    if (TypeSystem.getState() != TypeSystemState.STARTED)
    {
      GosuInitHelper.initGosu();
    }

    final File perfactionsFile = getPerfActionsFile();
    // Any earlier output file is removed before scanning; the result of delete is ignored, so a
    // missing file is fine.
    perfactionsFile.delete();

    _perfActionsFileContents = searchForPerfActions();

    final File suitesDirFile = new File(suitesDir);
    final File[] suiteFiles = suitesDirFile.listFiles(new FilenameFilter()
    {
      public boolean accept(File dir, String name)
      {
        return name.endsWith(".suite") ? true : false;
      }
    });

    // listFiles returns null when the path is not a readable directory, and that case becomes a
    // RuntimeException naming the absolute path.
    if (suiteFiles == null)
    {
      throw new RuntimeException("Error finding .suite files in directory " + suitesDirFile.getAbsolutePath());
    }
    // This separator marks where the test-method entries end and the suite file names begin. Suite
    // names keep the order listFiles gives them, which is not sorted.
    _perfActionsFileContents.add("---");
    for (int i = 0; i < suiteFiles.length; i++)
    {
      File suiteFile = suiteFiles[i];
      _perfActionsFileContents.add(suiteFile.getName());
    }

    try
    {
      writeToPerfActionsFile(getPerfActionsFile(), _perfActionsFileContents);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Checks every type name the Gosu class loader knows, keeps the types assignable to
   * AbstractPerfAction, and records each public method whose display name starts with "test" as
   * "TypeName.method()". The result is sorted in natural string order, so entries group by type
   * name.
   */
  public static List<String> searchForPerfActions()
  {
    final List<String> perfActions = new ArrayList<String>(500);
    final GosuClassTypeLoader gosuClassTypeLoader = (GosuClassTypeLoader) TypeSystem.getTypeLoader(GosuClassTypeLoader.class);
    final IType perfActionSuperType = TypeSystem.getByFullName("com.elnovio.testharness.AbstractPerfAction");
    for (CharSequence typeName : gosuClassTypeLoader.getAllTypeNames())
    {
      final IType intrinsicType = TypeSystem.getByFullName(typeName.toString());
      // Any failure while checking a type or reading its methods is printed to stderr, and that
      // type is skipped, so one bad type does not stop the scan.
      try
      {
        if (TypeUtil.isNominallyOrStructurallyAssignable(perfActionSuperType, intrinsicType))
        {
          for (IMethodInfo methodInfo : intrinsicType.getTypeInfo().getMethods())
          {
            if (methodInfo.isPublic() && methodInfo.getDisplayName().startsWith("test"))
            {
              perfActions.add(typeName + "." + methodInfo.getDisplayName() + "()");
            }
          }
        }
      }
      catch (Throwable t)
      {
        System.err.println("Non-fatal error: " + intrinsicType.getName() + " is not a valid type.  Threw " + t.getMessage());
      }
    }
    Collections.sort(perfActions);
    return perfActions;
  }

  private static File getPerfActionsFile()
  {
    return new File(tempFileName);
  }

  private static void writeToPerfActionsFile(File perfactionsFile, List<String> perfActions) throws IOException
  {
    // The writer is flushed and closed in finally, so the file is released even if writing fails.
    final PrintWriter writer = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(perfactionsFile)));
    try
    {
      for (String perfAction : perfActions)
      {
        writer.println(perfAction);
      }
    }
    finally
    {
      writer.flush();
      writer.close();
    }
  }

}
