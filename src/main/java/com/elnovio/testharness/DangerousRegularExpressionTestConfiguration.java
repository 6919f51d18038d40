package com.elnovio.testharness;

import java.util.Map;
import java.util.Set;

/**
 * Interface to support standard and application-specific configuration settings
 * needed to support regular expression test scanning.
 */
public interface DangerousRegularExpressionTestConfiguration {

  /**
   * 4 * 1024 * 1024 = 4,194,304 bytes, used when no specific limit is configured.
   */
  final static long DEFAULT_MAX_FILE_SIZE = 4 * 1024 * 1024;   // 4 MB

  /**
   * Abstract filesystem path of the root directory.
   * e.g.:
   * On Windows: "C:\\subclient"
   * On Unix/OSX: "/subclient"
   * @return String representing the abstract filesystem path
   */
  String getRootDirectory();

  /**
   * Set of customer exposed directories, normalized to the
   * abstract filesystem path of the currently running OS.
   * e.g.:
   * On Windows: "C:\\subclient\\pl\\trunk\\modules"
   * On Unix/OSx: "file:/subclient/pl/trunk/modules"
   * These folder (and their decendents) should
   * conform to all rules, and consequently have no
   * exemptions.
   * @return Set&lt;String&gt; of top-level directories that need the most stringent scrutiny
   */
  Set<String> getNormalizedCustomerExposedDirectories();

  /**
   * Relative directory paths to directories with specific files exempted
   * from standard top-level directory paths associated to customer exposed
   * code. This set is exclusively for configuration settings needed for the
   * proper configure-build-run of the platform
   * @see #getNormalizedCustomerExposedDirectories
   * @see #getAllLocalTopLevelDirectories
   * @return Set&lt;String&gt; of relative directories with files exempted from standard rules
   */
  Set<String> getCustomerExposedExemptedFiles();

  /**
   * Set of additional local directories (vs "remote" svn commit space) to be
   * scanned. An example for PolicyCenter:
   * "deploy\\properties"
   * Note: these top-level directories mustn't contain customer exposed code.
   * Otherwise they should be added to getNormalizedCustomerExposedDirectories()
   * @return Set&lt;String&gt; of top-level directories that will be configuration classes and extensions
   */
  Set<String> getAllLocalTopLevelDirectories();

  /**
   * Set of directories exempted from application exposed rules. An example might
   * be application-specific folders that are OK to use tainted bean-like constructs,
   * but that users should never see. One example for PolicyCenter might be:
   *  "modules\\test\\policycenter-server"
   * @return Set&lt;String&gt; of exempted directories that needn't conform to standard "application exposure" rules
   */
  Set<String> getAllLocalAppExemptedDirectories();

  /**
   * Set of top-level directories pulled from the remote svn commit space that
   * are not customer exposed and don't contain configuration artifacts.
   * An example for PolicyCenter is:
   * "release\\test", which is where the bulk of unit tests reside
   * @see #getAllLocalTopLevelDirectories
   * @see #getNormalizedCustomerExposedDirectories
   * @return Set&lt;String&gt; of top-level directories associated with "remote" svn commit space
   */
  Set<String> getAllRemoteTopLevelDirectories();


  /**
   * Returns Set&lt;RegularExpressionFilterReason&gt; */
  Set<RegularExpressionFilterReason> getApplicationSpecificExpressions();


  /**
   * Set&lt;String&gt; of fully-qualified file path references to intentionally exempted
   * files or class names containing '.'-separators, like 'gw.blah.Foo'
   * @return Set&lt;String&gt; of explicitly exempted file path references
   */
  Set<String> getSpecificallyExemptedFiles();

  /**
   * Maximum number of file bytes to be searched for a dangerous expression
   * @return long - number of bytes
   */
  long getMaxFileSize();

  /**
   * User-defined policy set for already uncovered critical methods and scan methods
   * contained for transaction issues.
   * @see #getApplicationSpecificExpressions
   * @return {@code Map<Class, String[]>} method names for instrumentation
   */
  Map<Class, String[]> getApplicationSpecificCriticalTestClassesAndMethods();
}
