/*
 * Checks that an OSGi framework configuration matches the classes actually on the JVM classpath.
 * The tests compare packages from the org.osgi.framework.system.packages.extra property, plus
 * those from every ServiceLoader-found OSGiConfigurationProvider, with packages found by scanning
 * classpath jars and directories. Both data sets are built on first use and cached in instance
 * fields, so later tests on the same instance reuse the first parse and scan. API checks run
 * through analyzePublicApi, which walks a class, its superclass and its interfaces, and leaves
 * what to collect to a ClassAnalyzer. Member-level exceptions come from ignore lists loaded once
 * in the constructor.
 */
package com.elnovio.pl.system.service.osgi;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.io.CharStreams;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.server.Version;

import gw.lang.InternalAPI;
import gw.lang.reflect.Modifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.MalformedParameterizedTypeException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Assert;

public class OSGiConfigurationTest {

  /**
   * Key under which the map from OSGiServiceManager.configureFramework holds the export list
   * parsed in getExportedPackagesWithUsesConstraints.
   */
  public static final String FRAMEWORK_SYSTEMPACKAGES_EXTRA = "org.osgi.framework.system.packages.extra";
  /**
   * A word, a dollar sign and digits anywhere in the name, e.g. "Foo$1" or "Outer$Inner$12";
   * isAnonymousClass uses find(), so classes nested inside anonymous ones are skipped as well.
   */
  private static final Pattern anonymousClassPattern = Pattern.compile("\\w+[$]\\d+");
  /**
   * Prefixes, not exact names: isSystemPackage uses startsWith, so "org.osgi.framework" also
   * covers org.osgi.framework.hooks. Packages matching these never count as unexported.
   */
  public static final Set<String> SYSTEM_PACKAGES = new ImmutableSet.Builder<String>()
          .add("java.")
          .add("javax.")
          .add("org.w3c.")
          .add("org.xml.")
          .add("org.osgi.framework")
          .build();
  /**
   * Regular expressions matched against the whole fully qualified class name by String.matches in
   * isIgnoredClass.
   */
  public static final Set<String> IGNORED_CLASSES = new ImmutableSet.Builder<String>()
          .add(".*\\.package-info")
          .build();

  /**
   * Exported packages that may have no class on the scanned classpath; subtracted before stale
   * exports are reported.
   */
  public static final Set<String> EXCLUDED_PACKAGES_NOT_FOUND_IN_JARS = new ImmutableSet.Builder<String>()
          .add("sun.misc")
          .build();

  /**
   * Member signatures exempt from the API checks, in the exact format built by the inIgnoreList
   * overloads, with all whitespace removed.
   */
  private final Set<String> _ignores;

  // Cached after the first invocation.
  private Map<String, Set<String>> _usesByPackageCache = null;
  /**
   * Package name to simple class names, taken from file names without ".class", so nested classes
   * keep their Outer$Inner form. Like the uses map above, it is filled on the first call and not
   * reset afterwards.
   */
  private Multimap<String, String> _classesByPackageCache = null;

  /**
   * Module directory or jar name ending in -test or -test-content. Each full pattern must match
   * the whole lowercased path, so "/w/foo-test/target/classes" is excluded, but its subdirectories
   * would not match on their own.
   */
  private static final String TEST_MODULE_PATTERN = ".*-test(-content)?";
  /**
   * The jar pattern needs a dash and a digit after the module name, e.g. "foo-test-1.0.jar".
   * scanJar tests only the jar's file name, while scanDirectory tests the full directory path.
   */
  private static final Collection<Pattern> TEST_PATH_PATTERNS = ImmutableList.of(
          Pattern.compile(TEST_MODULE_PATTERN + "/target/classes"),
          Pattern.compile(TEST_MODULE_PATTERN + "/build/idea/classes"),
          Pattern.compile(TEST_MODULE_PATTERN + "/build/idea/testclasses"),
          Pattern.compile(TEST_MODULE_PATTERN + "(-\\d+.*)\\.jar")
  );

  /**
   * @param appSpecificIgnoreFile resource name for an application specific file with OSGi configuration exceptions.
   */
  public OSGiConfigurationTest(String appSpecificIgnoreFile) {
    // The application file comes first, then the shared "ignored_members.txt"; the immutable set
    // merges entries that appear in both.
    ImmutableSet.Builder<String> ignores = new ImmutableSet.Builder<String>();
    try {
      ignores.addAll(loadIgnores(appSpecificIgnoreFile));
      ignores.addAll(loadIgnores("ignored_members.txt"));
      _ignores = ignores.build();
    } catch (IOException e) {
      // Wrapped so the constructor need not declare IOException; a failed read makes the instance
      // unusable.
      throw new RuntimeException(e);
    }
  }

  public void testClasspathIncludesEquinoxCoreOnly() throws IOException {
    String[] classpath = System.getProperty("java.class.path").split(File.pathSeparator);
    Iterable<String> jarNames = Iterables.transform(
            Arrays.asList(classpath),
            path -> {
              // Splits on both separators so Windows and Unix entries reduce to the last segment,
              // e.g. "C:\lib\x.jar" or "/lib/x.jar" both give "x.jar".
              String split = Iterables.getLast(Splitter.on('\\').split(path));
              return Iterables.getLast(Splitter.on('/').split(split));
            }
    );
    Set<String> osgiJars = Sets.newLinkedHashSet();
    for (String jarName : jarNames) {
      // Substring tests on the last path segment, so directory entries with these words count as
      // well as jars.
      if (jarName.contains("osgi")
              || jarName.contains("eclipse")
              || jarName.contains("equinox")
              || jarName.contains("felix")) {
        osgiJars.add(jarName);
      }
    }

    // The Equinox core JAR itself is allowed on the classpath
    Set<String> jarsToIgnore = ImmutableSet.of("org.eclipse.osgi-3.13.300.jar");
    // Exact file-name comparison: a framework core jar whose file name differs from this one is
    // still reported.
    osgiJars.removeAll(jarsToIgnore);

    if (!osgiJars.isEmpty()) {
      throw new AssertionError("OSGi related JARs " + osgiJars + " are in the classpath. "
              + "Only Equinox core must be in the classpath. "
              + "All other OSGi JARs must be loaded as bundles inside OSGi container. "
              + "Update this test if you change the list of OSGi dependencies");
    }
  }

  public void testPlAndAppPackagesAreMergedIntoSystemExtraPackages(String exampleAppPackage) throws IOException {
    Set<String> exportedPackages = getExportedPackages();
    Assert.assertTrue("PL packages must be in the list.", exportedPackages.contains("gw.pl.currency"));
    // The application code appears only in the failure message; the check itself is membership of
    // the given package.
    Assert.assertTrue(Version.getAppCode().toUpperCase() + " packages must be in the list.", exportedPackages.contains(exampleAppPackage));
  }

  public void testAllGwPackagesAreExported() throws Exception {
    testAllGwPackagesAreExported( new HashSet<>() );
  }

  /**
   * Two checks in order: public gw.* packages on the classpath must be exported, and exported
   * packages must exist on the classpath. The first failure stops the test.
   */
  public void testAllGwPackagesAreExported( Set<String> excluded ) throws Exception {
    Set<String> allPackages = getAllPackagesFromClasspath().keySet();
    Set<String> exportedPackages = getExportedPackages();

    // Public here means starting with "gw." but not "gw.internal.", e.g. gw.pl.currency counts
    // while gw.internal.x does not.
    Set<String> gwPublicPackages = Sets.newHashSet(
            allPackages.stream()
                    .filter( packageName -> (packageName.startsWith("gw.") && !packageName.startsWith("gw.internal.")))
                    .collect(Collectors.toList())
    );
    // Sorted difference: classpath packages minus exported minus caller exclusions.
    List<String> notExportedPackages = diff(gwPublicPackages, exportedPackages, excluded);

    StringBuilder notExportedPackagesError = new StringBuilder();
    if (!notExportedPackages.isEmpty()) {
      notExportedPackagesError
          .append("The following gw.* packages are not exported:\n ")
          .append(Joiner.on(",\\\n  ").join(notExportedPackages))
          .append("\n");
    }
    System.out.println(notExportedPackagesError.toString());
    // Fails with the list built above; the same text is also printed so it appears in the output
    // even on success paths.
    junit.framework.Assert.assertEquals(
        "There are " + notExportedPackages.size() + " not exported gw.* packages." +
            " Add these packages to " + PLConfigResourceKeys.PLATFORM_OSGI_FRAMEWORK_PROPERTIES.getName() +
            " or " + PLConfigResourceKeys.OSGI_FRAMEWORK_PROPERTIES.getName() + " \n" +
            "Details:\n" + notExportedPackagesError.toString(),
        0, notExportedPackages.size());

    // Reverse direction: exported entries for which no class was found, minus the fixed
    // exclusions.
    List<String> nonExistingExportedPackages = diff(exportedPackages, allPackages, EXCLUDED_PACKAGES_NOT_FOUND_IN_JARS);

    // Provider exports are dropped again here by whole-string comparison, so only provider entries
    // given as bare package names are removed.
    for (OSGiConfigurationProvider configurationProvider : ServiceLoader.load(OSGiConfigurationProvider.class)) {
      nonExistingExportedPackages.removeAll(configurationProvider.getPackageExports());
    }

    //if one of the exports starts with javax.* we can remove it.
    Iterables.removeIf(nonExistingExportedPackages,
        javaPackage -> javaPackage.startsWith("javax."));

    StringBuilder nonExistingExportedPackagesErrors = new StringBuilder();
    if (!nonExistingExportedPackages.isEmpty()) {
      nonExistingExportedPackagesErrors
          .append("The following gw.* packages are exported but not found in the Jars:\n ")
          .append(Joiner.on(",\\\n").join(nonExistingExportedPackages))
          .append("\n");
    }
    System.out.println(nonExistingExportedPackagesErrors.toString());
    junit.framework.Assert.assertEquals(
        "There are " + nonExistingExportedPackages.size() +
            " non-existing exported packages. Remove these packages:\n" +
            nonExistingExportedPackagesErrors.toString() +
            " from " + PLConfigResourceKeys.PLATFORM_OSGI_FRAMEWORK_PROPERTIES.getName() +
            " or " + PLConfigResourceKeys.OSGI_FRAMEWORK_PROPERTIES.getName(),
        0, nonExistingExportedPackages.size());
  }

  /**
   * Fails when a public or protected member of a class in an exported package mentions a type
   * whose package is neither a system package nor exported.
   */
  public void testExportedPackagesAreSelfContained() throws Exception {
    Multimap<String, String> packagesToClasses = getAllPackagesFromClasspath();

    final Set<String> exportedPackages = getExportedPackages();
    // Insertion-ordered so the report follows scan order; it also serves as analyzePublicApi's
    // per-class memo, so each class is analyzed once across all packages.
    Map<Class, List<Member>> errorsByClass = Maps.newLinkedHashMap();

    for (String javaPackage : exportedPackages) {
      for (Class clazz : getAllClasses(javaPackage, packagesToClasses)) {
        analyzePublicApi(clazz, errorsByClass, new ClassAnalyzer<List<Member>>() {
          @Override
          public List<Member> createResultObject() {
            return Lists.newArrayList();
          }

          @Override
          public List<Member> mergeResults(List<Member> result, List<Member> resultFromClass, Class<?> clazz) {
            // Appends supertype findings, so an offending inherited member is also listed under
            // every subclass that reaches it.
            result.addAll(resultFromClass);
            return result;
          }

          @Override
          public void analyzeMethod(Method method, List<Member> results) {
            try {
              // Generic types are checked so type arguments count too: a method returning
              // List<Hidden> fails if Hidden's package is not exported.
              if (!typesInExportedPackages(exportedPackages, method.getGenericReturnType()) ||
                      !typesInExportedPackages(exportedPackages, method.getGenericParameterTypes()) ||
                      !typesInExportedPackages(exportedPackages, method.getGenericExceptionTypes())) {
                results.add(method);
              }
            } catch (MalformedParameterizedTypeException e) {
              // When generic signatures cannot be resolved, only raw classes are checked, so type
              // arguments are not inspected in this branch.
              System.out.printf("WARNING: Could not obtain generic type information for method %s. Falling back to raw type information.%n", method);
              if (!typesInExportedPackages(exportedPackages, method.getReturnType()) ||
                      !typesInExportedPackages(exportedPackages, method.getParameterTypes()) ||
                      !typesInExportedPackages(exportedPackages, method.getExceptionTypes())) {
                results.add(method);
              }
            }
          }

          @Override
          public void analyzeConstructor(Constructor ctor, List<Member> results) {
            try {
              if (!typesInExportedPackages(exportedPackages, ctor.getGenericParameterTypes()) ||
                      !typesInExportedPackages(exportedPackages, ctor.getGenericExceptionTypes())) {
                results.add(ctor);
              }
            } catch (MalformedParameterizedTypeException e) {
              System.out.printf("WARNING: Could not obtain generic type information for constructor %s. Falling back to raw type information.%n", ctor);
              if (!typesInExportedPackages(exportedPackages, ctor.getParameterTypes()) ||
                      !typesInExportedPackages(exportedPackages, ctor.getExceptionTypes())) {
                results.add(ctor);
              }
            }
          }

          @Override
          public void analyzeField(Field field, List<Member> results) {
            // Field checks use the generic type alone, with no raw-type fallback branch.
            if (!typesInExportedPackages(exportedPackages, field.getGenericType())) {
              results.add(field);
            }
          }
        });
      }
    }

    // The memo also holds superclasses and interfaces reached by recursion, so this count can
    // exceed the number of classes in exported packages.
    System.out.println("Analyzed " + errorsByClass.size() + " classes in " + exportedPackages.size() + " packages");
    int errorClassesCnt = 0;
    for (Map.Entry<Class, List<Member>> entry : errorsByClass.entrySet()) {
      Class clazz = entry.getKey();
      // Only classes in exported packages are reported; supertypes from elsewhere were analyzed
      // only to feed their findings into subclasses.
      if (!entry.getValue().isEmpty() && exportedPackages.contains(clazz.getPackage().getName()) ) {
        System.out.println("Class " + clazz + " has the following members which expose private classes:");
        errorClassesCnt++;
        for (Member member : entry.getValue()) {
          System.out.println("  " + member);
        }
      }
    }
    junit.framework.Assert.assertEquals("There are " + errorClassesCnt +
            " classes in exported packages which expose private classes in its public API." +
            " See the logs for more details.", 0, errorClassesCnt);
  }

  /**
   * Compares each exported package's declared uses directive with the exported packages its public
   * API actually references.
   */
  public void testUsesConstraintsOfExportedPackages() throws Exception {
    Multimap<String, String> packagesToClasses = getAllPackagesFromClasspath();

    Map<String, Set<String>> usesConstraintsByPackage = getExportedPackagesWithUsesConstraints();

    Map<String, List<String>> packagesWithMissingUsesConstraints = new LinkedHashMap<String, List<String>>();
    Map<String, List<String>> packagesWithRedundantUsesConstraints = new LinkedHashMap<String, List<String>>();

    // Shared across all packages so a class reached from several packages is analyzed once.
    Map<Class, Set<String>> usedPackagesByClass = Maps.newHashMap();
    for (Map.Entry<String, Set<String>> entry : usesConstraintsByPackage.entrySet()) {
      String javaPackage = entry.getKey();
      Set<String> declaredUsesConstraints = entry.getValue();

      // Passing the exported key set restricts actual constraints to exported packages.
      Set<String> actualUsesConstraints = calculateUsesConstraints(javaPackage, getAllClasses(javaPackage, packagesToClasses), usesConstraintsByPackage.keySet(), usedPackagesByClass);

      // Example: package a declares uses b and c while its API references b and d; missing is [d]
      // and redundant is [c].
      List<String> missingUsesConstraints = diff(actualUsesConstraints, declaredUsesConstraints);
      if (!missingUsesConstraints.isEmpty()) {
        packagesWithMissingUsesConstraints.put(javaPackage, missingUsesConstraints);
      }
      List<String> redundantUsesConstraints = diff(declaredUsesConstraints, actualUsesConstraints);
      if (!redundantUsesConstraints.isEmpty()) {
        packagesWithRedundantUsesConstraints.put(javaPackage, redundantUsesConstraints);
      }
    }

    StringBuilder usesConstraintsErrors = new StringBuilder();
    if (!packagesWithMissingUsesConstraints.isEmpty()) {
      usesConstraintsErrors.append("The following packages have missing uses constraints:\n");
      for (Map.Entry<String, List<String>> entry : packagesWithMissingUsesConstraints.entrySet()) {
        String javaPackage = entry.getKey();
        List<String> constraints = entry.getValue();
        // Written in manifest directive form, e.g. a.b;uses:="c.d, e.f", so the line can be pasted
        // into the export list.
        usesConstraintsErrors.append(javaPackage + ";uses:=\"" + Joiner.on(", ").join(constraints) + "\"\n");
      }
      usesConstraintsErrors.append("\n");
      System.out.println(usesConstraintsErrors.toString());
    }

    // Missing constraints are asserted first, so redundant ones are only reported once none are
    // missing.
    junit.framework.Assert.assertEquals("There are " + packagesWithMissingUsesConstraints.size() +
            " packages with missing uses constraints. \n" +
            "Details: \n" + usesConstraintsErrors.toString(), 0, packagesWithMissingUsesConstraints.size());

    StringBuilder packagesWithRedundantUsesConstraintsErrors = new StringBuilder();
    if (!packagesWithRedundantUsesConstraints.isEmpty()) {
      packagesWithRedundantUsesConstraintsErrors.append("The following packages have redundant uses constraints:\n");
      for (Map.Entry<String, List<String>> entry : packagesWithRedundantUsesConstraints.entrySet()) {
        String javaPackage = entry.getKey();
        List<String> constraints = entry.getValue();
        packagesWithRedundantUsesConstraintsErrors.append(javaPackage + ";uses:=\"" + Joiner.on(", \n").join(constraints) + "\"");
      }
    }
    System.out.println(packagesWithRedundantUsesConstraintsErrors.toString());
    junit.framework.Assert.assertEquals("There are " + packagesWithRedundantUsesConstraints.size() +
            " packages with redundant uses constraints. " +
            "Details:\n" + packagesWithRedundantUsesConstraintsErrors.toString(), 0, packagesWithRedundantUsesConstraints.size());
  }

  private Iterable<? extends String> loadIgnores(String resource) throws IOException {
    // A null resource name means no application-specific file and yields no entries.
    if (resource == null) {
      return ImmutableSet.of();
    }
    Set<String> ignores = new HashSet<String>();
    try (InputStream is = getClass().getResourceAsStream(resource)) {
      String content = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));
      // Splitting on newlines skips blank lines between tokens; the trim below also drops a
      // trailing carriage return.
      StringTokenizer tokenizer = new StringTokenizer(content, "\n");
      while (tokenizer.hasMoreTokens()) {
        String line = tokenizer.nextToken().trim();
        if (!line.startsWith("#") && !line.isEmpty()) {
          // Whitespace is removed entirely, so "a.B.m(int, java.lang.String)" matches the
          // comma-joined signature from inIgnoreList.
          ignores.add(line.replaceAll("\\s", ""));
        }
      }
    }
    return ignores;
  }

  /**
   * Sorted so failure messages have a stable order.
   */
  private List<String> diff(Set<String> set1, Set<String> set2) {
    List<String> diff = Lists.newArrayList(Sets.difference(set1, set2));
    Collections.sort(diff);
    return diff;
  }

  private List<String> diff(Set<String> set1, Set<String> set2, Set<String> exclusions) {
    // Example: set1 {a, b, c}, set2 {b}, exclusions {c} gives [a].
    List<String> diff = Lists.newArrayList(Sets.difference(Sets.difference(set1, set2), exclusions));
    Collections.sort(diff);
    return diff;
  }

  /**
   * Parses the export list into package name to declared uses set. Entries come from the framework
   * property first, then from each provider, in that order.
   */
  private Map<String, Set<String>> getExportedPackagesWithUsesConstraints() throws IOException {
    if (_usesByPackageCache != null) {
      return _usesByPackageCache;
    }
    String usesPartPrefix = "uses:=";
    // Builds a fresh framework configuration; the cache above keeps this from running more than
    // once per instance.
    Map<String, String> config = new OSGiServiceManager().configureFramework();
    List<String> exports = parseSystemPackagesExtra(config.get(FRAMEWORK_SYSTEMPACKAGES_EXTRA));
    for (OSGiConfigurationProvider configurationProvider : ServiceLoader.load(OSGiConfigurationProvider.class)) {
      Collection<String> packages = configurationProvider.getPackageExports();
      exports.addAll(packages);
    }

    _usesByPackageCache = new LinkedHashMap<>();

    for (String export : exports) {
      StringTokenizer attrTokenizer = new StringTokenizer(export, ";");
      // The first semicolon-separated token is the package name; later tokens are attributes or
      // directives.
      String packageName = attrTokenizer.nextToken();
      // Packages without a uses directive map to an empty set.
      String[] usedPackages = new String[0];
      while (attrTokenizer.hasMoreTokens()) {
        // Spaces and quotes are removed before the prefix test. As a result, uses:="x, y" becomes
        // uses:=x,y. Only a token that starts with the "uses:=" directive is matched.
        String token = attrTokenizer.nextToken().trim().replace(" ", "").replace("\"", "");
        if (token.startsWith(usesPartPrefix)) {
          String usedPackagesList = token.substring(usesPartPrefix.length());
          // Example: a.b;version=1;uses:="c.d, e.f" yields tokens "a.b", "version=1" and
          // "uses:=c.d,e.f", giving {c.d, e.f}.
          usedPackages = usedPackagesList.split(",");
          break;
        }
      }
      // A repeated package name replaces the earlier uses set but keeps the first position in the
      // linked map.
      _usesByPackageCache.put(packageName, new HashSet<>(Arrays.asList(usedPackages)));
    }
    return _usesByPackageCache;
  }

  private Set<String> getExportedPackages() throws IOException {
    // Key-set view of the cached map, so its order follows the export list.
    return getExportedPackagesWithUsesConstraints().keySet();
  }

  /**
   * Splits on commas outside double quotes, keeping the quotes: a;uses:="b,c", d gives
   * [a;uses:="b,c", d]. Quotes are toggled only by '"', so an unbalanced quote keeps every later
   * comma.
   */
  private List<String> parseSystemPackagesExtra(String exportString) {
    List<String> exports = Lists.newArrayList();
    StringBuilder currentPackage = new StringBuilder();
    boolean insideQuotedString = false;
    for (char c : exportString.toCharArray()) {
      if (c == '"') {
        insideQuotedString = !insideQuotedString;
        currentPackage.append(c);
      } else if (c == ',') {
        if (insideQuotedString) {
          currentPackage.append(c);
        } else {
          // Two adjacent commas add an empty entry; a trailing comma adds nothing because of the
          // length check below.
          exports.add(currentPackage.toString().trim());
          currentPackage = new StringBuilder();
        }
      } else {
        currentPackage.append(c);
      }
    }
    if (currentPackage.length() > 0) {
      exports.add(currentPackage.toString().trim());
    }
    return exports;
  }

  /**
   * Collects the analyzer's result for a class, including everything merged from its superclass
   * and interfaces. Null, system-package and non-public classes return a fresh empty result that
   * is not memoized.
   */
  private <T> T analyzePublicApi(Class clazz, Map<Class, T> resultsByClass, ClassAnalyzer<T> analyzer) {
    T result = analyzer.createResultObject();
    if (clazz == null || isSystemPackage(clazz.getPackage().getName()) || !isPublicOrProtected(clazz)) {
      return result;
    }
    // Memo hit returns the stored instance; mergeResults adds into the caller's object, so stored
    // results stay unchanged.
    if (resultsByClass.containsKey(clazz)) {
      return resultsByClass.get(clazz);
    }
    // Declared members only; inherited members are covered by the recursion into supertypes below.
    for (Method method : clazz.getDeclaredMethods()) {
      if (!isPublicOrProtected(method) || isPrivateApi(method) || inIgnoreList(method)) {
        continue;
      }
      analyzer.analyzeMethod(method, result);
    }
    for (Constructor ctor : clazz.getDeclaredConstructors()) {
      if (!isPublicOrProtected(ctor) || isPrivateApi(ctor) || inIgnoreList(ctor)) {
        continue;
      }
      analyzer.analyzeConstructor(ctor, result);
    }
    for (Field field : clazz.getDeclaredFields()) {
      if (!isPublicOrProtected(field) || isPrivateApi(field) || inIgnoreList(field)) {
        continue;
      }
      analyzer.analyzeField(field, result);
    }
    Class superclass = clazz.getSuperclass();
    if (superclass != null) {
      // The chain ends at Object, whose java.* package yields an empty result.
      result = analyzer.mergeResults(result, analyzePublicApi(superclass, resultsByClass, analyzer), superclass);
    }
    for (Class<?> iface : clazz.getInterfaces()) {
      result = analyzer.mergeResults(result, analyzePublicApi(iface, resultsByClass, analyzer), iface);
    }
    // Stored after recursion, so the memo holds results that already include supertype findings.
    resultsByClass.put(clazz, result);
    return result;
  }

  /**
   * Returns the exported packages referenced by the public API of every class in javaPackage. The
   * package itself, gw.* and com.elnovio.* packages, entity and typekey are excluded. Per-class
   * results are shared across packages through usedPackagesByClass.
   */
  private Set<String> calculateUsesConstraints(final String javaPackage, List<Class> classes, final Set<String> exportedPackages, Map<Class, Set<String>> usedPackagesByClass) {
    Set<String> usedPackages = Sets.newHashSet();
    for (Class<?> clazz : classes) {
      // Each class's set also contains packages from its supertypes, through the merge above.
      Set<String> packagesUsedByClass = analyzePublicApi(clazz, usedPackagesByClass, new ClassAnalyzer<Set<String>>() {
        @Override
        public Set<String> createResultObject() {
          return Sets.newHashSet();
        }

        @Override
        public Set<String> mergeResults(Set<String> result, Set<String> resultFromClass, Class<?> clazz) {
          result.addAll(resultFromClass);
          return result;
        }

        @Override
        public void analyzeMethod(Method method, Set<String> result) {
          result.addAll(getPackageNamesForTypes(method.getGenericParameterTypes()));
          result.addAll(getPackageNamesForTypes(method.getGenericReturnType()));
          result.addAll(getPackageNamesForTypes(method.getGenericExceptionTypes()));
        }

        @Override
        public void analyzeConstructor(Constructor ctor, Set<String> result) {
          result.addAll(getPackageNamesForTypes(ctor.getGenericParameterTypes()));
          result.addAll(getPackageNamesForTypes(ctor.getGenericExceptionTypes()));
        }

        @Override
        public void analyzeField(Field field, Set<String> result) {
          result.addAll(getPackageNamesForTypes(field.getGenericType()));
        }
      });
      usedPackages.addAll(packagesUsedByClass);
    }

    // Sets.filter returns a live view over usedPackages; callers copy it through diff.
    return Sets.filter(usedPackages, packageName ->
      !packageName.equals(javaPackage) &&
      !packageName.startsWith("gw.") &&
      !packageName.startsWith("com.elnovio.") &&
      !packageName.equals("entity") &&
      !packageName.equals("typekey") &&
      exportedPackages.contains(packageName));
  }

  /**
   * Each top-level type gets its own visited set, so type variables are re-expanded for every
   * parameter.
   */
  private Set<String> getPackageNamesForTypes(Type... types) {
    Set<String> packageNames = new HashSet<String>();
    for (Type type : types) {
      getPackageNamesForType(type, new HashSet<TypeVariable<?>>(), packageNames);
    }
    return packageNames;
  }

  /**
   * Recursively adds the package of every class reachable from a generic type: array components,
   * owner and raw types, type arguments, type-variable bounds and wildcard bounds.
   */
  private void getPackageNamesForType(Type type, Set<TypeVariable<?>> visitedTypeVariables, Set<String> packageNames) {
    if (type instanceof GenericArrayType) {
      GenericArrayType genericArrayType = (GenericArrayType)type;
      getPackageNamesForType(genericArrayType.getGenericComponentType(), visitedTypeVariables, packageNames);
    } else if (type instanceof ParameterizedType) {
      ParameterizedType parameterizedType = (ParameterizedType)type;
      // For a type such as Outer<T>.Inner<U>, the owner Outer<T> is visited too.
      if (parameterizedType.getOwnerType() != null) {
        getPackageNamesForType(parameterizedType.getOwnerType(), visitedTypeVariables, packageNames);
      }
      getPackageNamesForType(parameterizedType.getRawType(), visitedTypeVariables, packageNames);
      for (Type typeArg : parameterizedType.getActualTypeArguments()) {
        getPackageNamesForType(typeArg, visitedTypeVariables, packageNames);
      }
    } else if (type instanceof TypeVariable) {
      TypeVariable<?> typeVariable = (TypeVariable)type;
      // The visited set ends recursion on self-referencing bounds such as T extends Comparable<T>.
      if (visitedTypeVariables.add(typeVariable)) {
        for (Type bound : typeVariable.getBounds()) {
          getPackageNamesForType(bound, visitedTypeVariables, packageNames);
        }
      }
    } else if (type instanceof WildcardType) {
      WildcardType wildcardType = (WildcardType)type;
      // For "? super Bar" the lower bound is Bar and the upper bound is Object; for "? extends
      // Foo" only the upper bound Foo is present.
      for (Type lowerBound : wildcardType.getLowerBounds()) {
        getPackageNamesForType(lowerBound, visitedTypeVariables, packageNames);
      }
      for (Type upperBound : wildcardType.getUpperBounds()) {
        getPackageNamesForType(upperBound, visitedTypeVariables, packageNames);
      }
    } else if (type instanceof Class) {
      Class<?> clazz = (Class)type;
      // Classes without a package, which by the Class.getPackage contract include primitives, void
      // and array classes, add nothing.
      if ( clazz.getPackage() != null ) {
        packageNames.add( clazz.getPackage().getName() );
      }
    } else {
      // Any other Type implementation fails the test instead of being silently skipped.
      throw new AssertionError("Unknown Type: " + type);
    }
  }

  /**
   * True when every referenced package is a system package or exported; an empty type list gives
   * true.
   */
  private boolean typesInExportedPackages(Set<String> exportedPackages, Type... types) {
    for (String packageName :  getPackageNamesForTypes(types)) {
      if (!isSystemPackage(packageName) && !exportedPackages.contains(packageName)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isSystemPackage(String javaPackage) {
    for (String sysPackage : SYSTEM_PACKAGES) {
      if (javaPackage.startsWith(sysPackage)) {
        return true;
      }
    }
    return false;
  }

  private boolean inIgnoreList(Constructor<?> ctor) {
    List<Class<?>> params = Arrays.asList(ctor.getParameterTypes());
    // Parameter types use canonical names, e.g. "a.B(int,java.lang.String[])", while the declaring
    // class uses getName, so nested classes appear as a.Outer$Inner.
    String paramSignature = Joiner.on(",").join(Iterables.transform(params, clazz -> clazz.getCanonicalName()));
    String signature = ctor.getDeclaringClass().getName() + "(" + paramSignature + ")";
    return _ignores.contains(signature);
  }

  private boolean inIgnoreList(Method method) {
    List<Class<?>> params = Arrays.asList(method.getParameterTypes());
    String paramSignature = Joiner.on(",").join(Iterables.transform(params, clazz -> clazz.getCanonicalName()));
    // Example: "a.B.run(int,java.util.List)"; generic arguments do not appear, so all overloads
    // with the same erasure share one entry.
    String signature = method.getDeclaringClass().getName() + "." + method.getName() + "(" + paramSignature + ")";
    return _ignores.contains(signature);
  }

  private boolean inIgnoreList(Field field) {
    // Fields are matched by declaring class and name only, e.g. "a.B.NAME".
    String signature = field.getDeclaringClass().getName() + "." + field.getName();
    return _ignores.contains(signature);
  }

  private boolean isPublicOrProtected(Member member) {
    int modifiers = member.getModifiers();
    return Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers);
  }

  /**
   * For nested classes these modifiers include protected, so protected nested classes are analyzed
   * too.
   */
  private boolean isPublicOrProtected(Class<?> clazz) {
    int modifiers = clazz.getModifiers();
    return Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers);
  }

  private boolean isPrivateApi(AnnotatedElement element) {
    // Members annotated InternalAPI are left out of both API analyses.
    return element.getAnnotation(InternalAPI.class) != null;
  }

  /**
   * Loads every class recorded for a package, in sorted name order, skipping anonymous and ignored
   * classes.
   */
  private List<Class> getAllClasses(String javaPackage, Multimap<String, String> packagesToClasses) throws IOException {
    Collection<String> classes = packagesToClasses.get(javaPackage);
    if (classes == null) {
      return ImmutableList.of();
    }
    List<String> sortedClasses = Lists.newArrayList(classes);
    Collections.sort(sortedClasses);
    List<Class> classObjects = Lists.newLinkedList();
    for (String className : sortedClasses) {
      // The default package is recorded under "", so its classes load by bare name.
      String fqn = javaPackage.isEmpty() ? className : javaPackage + "." + className;
      if (isAnonymousClass(fqn) || isIgnoredClass(fqn)) {
        continue;
      }
      try {
        // ClassLoader.loadClass does not run static initializers; any class that cannot be loaded
        // fails the whole test.
        classObjects.add(getClass().getClassLoader().loadClass(fqn));
      } catch (ClassNotFoundException e) {
        throw new RuntimeException("Cannot load class " + fqn, e);
      }
    }
    return classObjects;
  }

  private boolean isIgnoredClass(String className) {
    for (String classNamePattern : IGNORED_CLASSES) {
      if (className.matches(classNamePattern)) {
        return true;
      }
    }
    return false;
  }

  private boolean isAnonymousClass(String className) {
    return anonymousClassPattern.matcher(className).find();
  }

  private Multimap<String, String> getAllPackagesFromClasspath() throws IOException {
    if ( _classesByPackageCache != null ) {
      return _classesByPackageCache;
    }
    _classesByPackageCache = HashMultimap.create();

    // Scans every classpath entry once; results go straight into the cache field.
    String[] classpath = System.getProperty("java.class.path").split(File.pathSeparator);
    for (String path : classpath) {
      if (isJar(path)) {
        scanJar(path, _classesByPackageCache);
      } else if (!isZip(path)) {
        // The classpath root starts with an empty package, so its subdirectories become top-level
        // packages.
        scanDirectory(new File(path), "", _classesByPackageCache);
      }
    }
    return _classesByPackageCache;
  }

  private void scanDirectory(File dir, String packageName, Multimap<String, String> classes) {
    // Backslashes become slashes and case is lowered so the path patterns work on Windows paths
    // too.
    String path = dir.getAbsolutePath().replace("\\", "/").toLowerCase();
    if ( isExcludedPath(path) ) {
      // Excluded directories are skipped together with everything below them.
      System.out.println("matches");
      return;
    }
    File[] files = dir.listFiles();
    // Classpath entries that do not exist or are not directories have nothing to scan
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        // Example: root/gw/pl/X.class records package gw.pl with class X.
        scanDirectory(file, packageName.isEmpty() ? file.getName() : packageName + "." + file.getName(), classes);
      } else if (isJavaClass(file.getName())) {
        classes.put(packageName, getJavaClassName(file.getName()));
      }
    }
  }

  private void scanJar(String path, Multimap<String, String> classes) throws IOException {
    // Only the jar's file name is tested, so only the jar pattern can match here.
    if ( isExcludedPath(new File(path).getName().toLowerCase()) ) {
      return;
    }

    try (JarFile jarFile = new JarFile(path)){
      // Example: entry "gw/pl/Foo$Bar.class" records package gw.pl with class Foo$Bar. The hash
      // multimap keeps one copy of a name found in several jars.
      Collections.list(jarFile.entries()).stream().filter(OSGiConfigurationTest::isJavaClass).forEach(
              entry -> classes.put(
                      getJavaPackage(entry.getName()),
                      getJavaClassName(entry.getName())
              ));
    }
  }

  private boolean isExcludedPath(String path) {
    return TEST_PATH_PATTERNS.stream().anyMatch(p -> p.matcher(path).matches());
  }

  private String getJavaClassName(String path) {
    // Cuts a fixed six characters, which isJavaClass guarantees is the suffix in any letter case.
    int suffixLength = ".class".length();
    int idx = path.lastIndexOf('/');
    if (idx == -1) {
      return path.substring(0, path.length() - suffixLength);
    }
    return path.substring(idx + 1, path.length() - suffixLength);
  }

  private static String getJavaPackage(String path) {
    int idx = path.lastIndexOf('/');
    // An entry at the jar root belongs to the default package "".
    if (idx == -1) {
      return "";
    }
    return path.substring(0, idx).replace('/', '.');
  }

  private static boolean isJavaClass(JarEntry entry) {
    // Directory entries are excluded even when their name ends in ".class".
    return !entry.isDirectory() && isJavaClass(entry.getName());
  }

  private static boolean isJavaClass(String filename) {
    return filename.toLowerCase().endsWith(".class");
  }

  private static boolean isJar(String path) {
    File jar = new File(path);
    // Only existing regular files count as jars; directories and missing paths return false.
    return jar.isFile() && jar.getName().toLowerCase().endsWith(".jar");
  }

  private static boolean isZip(String path) {
    File possibleZip = new File(path);
    // Same existence test as isJar, for .zip entries that the scan skips.
    return possibleZip.isFile() && possibleZip.getName().toLowerCase().endsWith(".zip");
  }

  /**
   * Strategy used by analyzePublicApi: one createResultObject per class visit, an analyze call for
   * each eligible declared member, then one mergeResults per supertype result.
   */
  public interface ClassAnalyzer<T> {
    T createResultObject();
    /**
     * clazz is the supertype whose result is being merged; both implementations here ignore it.
     */
    T mergeResults(T result, T resultFromClass, Class<?> clazz);
    void analyzeMethod(Method method, T results);
    void analyzeConstructor(Constructor ctor, T results);
    void analyzeField(Field field, T results);
  }
}
