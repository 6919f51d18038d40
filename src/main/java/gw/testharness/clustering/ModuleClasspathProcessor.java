package gw.testharness.clustering;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;

/**
 * Filters a full classpath down to the modules needed by a cluster server.
 */
class ModuleClasspathProcessor {
  // regex used to find the module name in a given path
  private static final String NODE_NAME_REGEX = "(.*?)(\\.jar|\\\\|/)";

  private final String _shortAppName;
  private final String _fullClasspath;
  private final String _commonModuleMiddleName;

  // names of all modules to be included within the servers classpath
  private final List<String> _includedModuleNames;

  /**
   * Module path entries are matched as the short app name, followed by the common middle name, followed by the
   * module name.
   *
   * @param shortAppName             the app name prefix of the module names
   * @param fullClasspath            the full test classpath that contains every module and that is going to get filtered
   * @param commonModuleMiddleName   the common part of the module names between the app name and the module name
   * @param includedModuleNames      only include these modules in the classpath
   */
  ModuleClasspathProcessor(String shortAppName, String fullClasspath, String commonModuleMiddleName, List<String> includedModuleNames) {
    // The middle name goes into the regex unquoted, so regex metacharacters in it act as regex
    // syntax.
    Preconditions.checkNotNull(commonModuleMiddleName);
    _shortAppName = shortAppName;
    _fullClasspath = fullClasspath;
    _commonModuleMiddleName = commonModuleMiddleName;
    _includedModuleNames = includedModuleNames;
  }

  private String getRegexForModuleName() {
    //In PX we might find either "px" or "qx", but it's same project, so "qx" modules should also be included
    String namePrefix = _shortAppName;
    if (_shortAppName.equals("px")) {
      // Matches both "px" and "qx" module prefixes.
      namePrefix = "(?:p|q)x";
    }
    // Example: app "ab", middle "-mod-", path "/lib/ab-mod-core.jar" gives group 1 "core". The
    // name must follow a slash or backslash, and the lazy group stops at the first ".jar" or
    // separator.
    return "(?:\\\\|/)" + namePrefix + _commonModuleMiddleName + "(.*?)(\\.jar|\\\\|/)";
  }

  /**
   * Reads a given full classpath string and filters out (removes) modules from the classpath which are not in the
   * 'includedModuleNames' parameter
   *
   * @return Classpath with only modules listed in "includedModuleNames" included
   */
  public String generateClasspath() {
    String[] paths = _fullClasspath.split(File.pathSeparator);
    Pattern singlePathPattern = Pattern.compile(getRegexForModuleName());
    Map<String, String> moduleMap = new HashMap<>();
    List<String> includedModulePaths = new ArrayList<>();
    List<String> otherPaths = new ArrayList<>();
    Set<String> includedModuleNamesSet = new HashSet<>(_includedModuleNames);
    for (String path : paths) {
      Matcher singlePathMatcher = singlePathPattern.matcher(path);
      // Module paths not in the list are dropped, while paths that match no module are kept.
      if (singlePathMatcher.find()) {
        String moduleName = singlePathMatcher.group(1);
        if (includedModuleNamesSet.contains(moduleName)) {
          // If two paths give the same module name, the later path wins.
          moduleMap.put(moduleName, path);
        }
      } else {
        otherPaths.add(path);
      }
    }
    // Fails if any listed module is missing, and also if the list has duplicates, since the map
    // holds each name only once.
    Assert.assertEquals("Module(s) not found. Maybe you need to change the target module in IntelliJ's run configuration?\nRequired: " + _includedModuleNames + "; found: " + moduleMap.values(),
        _includedModuleNames.size(), moduleMap.size());
    // Listed modules come first in list order, then the other paths in their original order.
    for (String includedModuleName : _includedModuleNames) {
      includedModulePaths.add(moduleMap.get(includedModuleName));
    }
    includedModulePaths.addAll(otherPaths);
    return Joiner.on(File.pathSeparator).join(includedModulePaths);
  }
}
