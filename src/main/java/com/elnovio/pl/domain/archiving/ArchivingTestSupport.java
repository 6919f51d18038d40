/*
 * Manages a per-test archive directory, a subdirectory named archive under the test's results
 * directory, and publishes its path in the static DOCUMENTS_DIR_OVERRIDE field until
 * resetArchiveDirectory clears it. Setup either creates the directory or deletes the files in an
 * existing one. The one file kept is the domain schema file, whose name is built from the
 * importing version numbers.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.testharness.TestingFrameworkUtil;

import gw.api.importing.ImportingUtil;
import gw.api.test.TestClass;
import gw.testharness.InPlaceUpgradeTesting;
import gw.testharness.TestBase;
import gw.testharness.Upgrade;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public final class ArchivingTestSupport {

  /**
   * Holds the path set by the last makeArchiveDirectory call; it is null before any call and after
   * a reset.
   */
  public static String DOCUMENTS_DIR_OVERRIDE = null;

  public static final String ARCHIVE_SUBDIR = "archive";

  private ArchivingTestSupport() {
  }

  public static File getArchiveDirectory( TestBase test ) {
    return new File( test.getTestResultsDir(), ARCHIVE_SUBDIR );
  }

  public static File getArchiveDirectory( TestClass test ) {
    return new File( test.getTestResultsDir(), ARCHIVE_SUBDIR );
  }

  /**
   * Create the archive directory and set the DOCUMENTS_DIR_OVERRIDE static field
   */
  public static void makeArchiveDirectory( TestBase test ) {
    File override = getArchiveDirectory( test );
    // The path is published before the upgrade check, so upgrade tests get the override without
    // any directory being created or cleaned.
    DOCUMENTS_DIR_OVERRIDE = override.getPath();

    // Skip all of this stuff below if it is an upgrade test
    if (!isUpgradeTest(test)) {
        makeArchiveDirectory( override, test );
      }
    }

  /**
   * Create the archive directory and set the DOCUMENTS_DIR_OVERRIDE static field
   */
  public static void makeArchiveDirectory( TestClass test ) {
    File override = getArchiveDirectory( test );
    DOCUMENTS_DIR_OVERRIDE = override.getPath();

    makeArchiveDirectory( override );
    }

  /**
   * An existing directory is emptied unless the test is annotated for in-place upgrade testing; a
   * missing one is created.
   */
  private static void makeArchiveDirectory( File override, TestBase test ) {
    if( override.exists() ) {
      if( !isInPlaceUpgradeTesting( test ) ) {
        cleanArchiveDirectory( Paths.get( DOCUMENTS_DIR_OVERRIDE ) );
      }
    } else {
      override.mkdirs();
    }
  }

  /**
   * Unlike the TestBase variant, this one cleans without checking annotations and then calls
   * mkdirs either way, which just returns false when the directory already exists.
   */
  private static void makeArchiveDirectory( File override ) {
    if( override.exists() ) {
      cleanArchiveDirectory( Paths.get( DOCUMENTS_DIR_OVERRIDE ) );
    }

    override.mkdirs();
  }

  /**
   * Reset the DOCUMENTS_DIR_OVERRIDE static field to null
   */
  public static void resetArchiveDirectory() {
    DOCUMENTS_DIR_OVERRIDE = null;
  }

  private static boolean isUpgradeTest( TestBase test ) { return TestingFrameworkUtil.getAnnotation( test, Upgrade.class ) != null; }
  private static boolean isInPlaceUpgradeTesting( TestBase test ) { return TestingFrameworkUtil.getAnnotation( test, InPlaceUpgradeTesting.class ) != null; }

  /**
   * Delete the files in the archive directory, except the domain schema file
   */
  private static void cleanArchiveDirectory( Path dir ) {
    if (Files.exists(dir)) {
      try {
        // walkFileTree descends into subdirectories as well, and only files are deleted, so the
        // directories themselves remain.
        Files.walkFileTree( dir, new SimpleFileVisitor<Path>() {
          @Override
          public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException {
            if (!isDomainSchema(file)) {
              Files.delete( file );
            }
            return super.visitFile( file, attrs );
          }
        } );
      } catch ( IOException e ) {
        throw new UncheckedIOException( "Failed to clean directory " + dir, e );
      }
    }
  }

  public static boolean isDomainSchema(Path file) {
    return file.getFileName().toString().equals(getDomainSchemaFileName());
  }

  /**
   * With versions 1, 2, 3, 4 and 5 in the order used here, the name is domain-1.2.3.4.5.xsd.
   */
  private static String getDomainSchemaFileName() {
    return "domain-" + ImportingUtil.getPlatformMajorVersion() + "."
        + ImportingUtil.getPlatformMinorVersion()
        + "." + ImportingUtil.getApplicationMajorVersion()
        + "." + ImportingUtil.getApplicationMinorVersion()
        + "." + ImportingUtil.getExtensionVersion()
        + ".xsd";
  }
}
