/*
 * Launches an application server as a separate JVM for cluster tests and blocks until its console
 * output shows that it is ready or that it failed. start builds the java command line, spawns the
 * process with stderr merged into stdout, and starts a reader thread that logs each line and
 * checks it against the startup and failure criteria. The reader thread and the caller meet
 * through an Exchanger: null means the server started, and a line of output means it failed. stop
 * destroys the process and ends the reader thread, and a JVM shutdown hook also runs it.
 */
package gw.testharness.clustering;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.commons.jetty.GWServerJettyServerMain;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.util.BuildProperties;

import gw.api.system.server.Runlevel;
import gw.pl.util.FileUtil;
import gw.pl.util.PlatformUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

class StartedServer implements ServerInstance {

  /**
   * Entry point of the child JVM, which buildParams always puts last on the command line.
   */
  private static final String MAIN_CLASS = GWServerJettyServerMain.class.getName();

  private final String _appName;

  private final String _mode;
  private final int _port;
  private final int _maxMemoryMb;
  private final int _serverStartupTimeout;
  private final int _debugPort;

  private final String _commonModuleMiddleName;

  /**
   * Null when no modules were given, otherwise an immutable copy; it narrows the classpath only
   * when non-empty.
   */
  private final List<String> _includedModules;

  /**
   * Line suffixes that must each be seen once; the reader thread removes each one as it matches,
   * so an empty set means the server has started.
   */
  private final Set<String> _startupCriteriaToMet;

  /**
   * Line suffixes that mark a failed startup; the first matching line becomes the error that
   * waitStartup throws.
   */
  private final Set<String> _failureCriteria;

  /**
   * Hand-off between the reader thread and waitStartup: the reader offers null on success or the
   * failing line on failure.
   */
  private final Exchanger<String> startedExchanger = new Exchanger<>();

  private Process _process;

  /**
   * stop treats a live reader thread as the sign that a server is running.
   */
  private Thread _outputStreamReader;

  StartedServer(String appName, int port, String mode, int maxMemoryMb, int serverStartupTimeout, int debugPort, String commonModuleMiddleName, String... includedModules) {
    _appName = appName;
    _port = port;
    _mode = mode;
    _maxMemoryMb = maxMemoryMb;
    _serverStartupTimeout = serverStartupTimeout;
    // genStartupCriteria embeds _port, so _port must be assigned before this call.
    _startupCriteriaToMet = genStartupCriteria();
    _failureCriteria = genFailureCriteria();
    _debugPort = debugPort;
    _commonModuleMiddleName = commonModuleMiddleName;
    _includedModules = includedModules == null ? null : ImmutableList.copyOf(includedModules);
  }

  /**
   * Returns the full argv for the child JVM; any exception, such as an I/O failure writing the
   * wrapper, is rethrown as a RuntimeException.
   */
  private String[] buildParams(File rootDir, String commonModuleMiddleName, List<String> includedModules) {
    try {
      String currentClasspath = System.getProperty("java.class.path");
      String gosuClasspathProperty = null;
      if (includedModules != null && includedModules.size() > 0) {
        ModuleClasspathProcessor classpathProc = new ModuleClasspathProcessor(_appName, currentClasspath, commonModuleMiddleName, includedModules);
        currentClasspath = classpathProc.generateClasspath();
      }

      // Long classpaths on Windows are passed through a manifest-only wrapper jar.
      if (PlatformUtil.isWindows() && currentClasspath.length() > 30000) {
        // For example, appName "cc" gives app-cc/cc-run/build/run under the root dir.
        File wrapperJarDir = new File(rootDir, "app-" + _appName + "/" + _appName + "-run/build/run");
        if (!wrapperJarDir.exists() && !wrapperJarDir.mkdirs()) {
          throw new IOException("Unable to create run folder " + wrapperJarDir);
        }

        // A manifest Class-Path takes space-separated URLs, so each ';'-separated entry becomes a
        // file URI; for example "C:\a.jar;C:\b.jar" becomes "file:/C:/a.jar file:/C:/b.jar".
        String uriBasedClasspath = Lists.newArrayList(currentClasspath.split(";")).stream()
                .map(entry -> new File(entry).toURI())
                .reduce(new StringBuilder(), (sb, uri) -> sb.append(uri).append(" "), (sb1, sb2) -> sb1.append(" ").append(sb2)).toString()
                .trim();

        File wrapperJarFile;
        File gosuClasspathFile;

        // Reuses an earlier .jar/.txt pair built for the same classpath, so repeated runs do not
        // create a new jar each time; null means none matched.
        String uniqueName = findUsableWrapper(wrapperJarDir, currentClasspath, uriBasedClasspath);
        if (uniqueName == null) {
          // Dashless random hex that names both the .jar and the .txt of the pair.
          uniqueName = UUID.randomUUID().toString().replace("-", "");

          wrapperJarFile = new File(wrapperJarDir, uniqueName + ".jar");
          Manifest manifest = new Manifest();
          manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
          manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, uriBasedClasspath);
          // Closing the stream writes the manifest; the jar needs no entries.
          try (JarOutputStream wrapperJarOut = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(wrapperJarFile)), manifest)) {
            // Just create, nothing to write.
          }

          gosuClasspathFile = new File(wrapperJarDir, uniqueName + ".txt");
          // The .txt holds the raw classpath, which findUsableWrapper compares against on later
          // runs.
          FileUtil.write(gosuClasspathFile, currentClasspath);
        } else {
          wrapperJarFile = new File(wrapperJarDir, uniqueName + ".jar");
          gosuClasspathFile = new File(wrapperJarDir, uniqueName + ".txt");
        }

        // The child's -classpath becomes just the wrapper jar path.
        currentClasspath = wrapperJarFile.getAbsolutePath();
        gosuClasspathProperty = "-Dgw.classpath.file=" + gosuClasspathFile.getAbsolutePath();
      }

      // Runs the child on the same Java installation as this JVM.
      String javaExecutable = System.getProperty("java.home") + "/bin/java";
      List<String> params = Lists.newArrayList(
              javaExecutable,
              "-server",
              "-ea",
              "-Dgw.server.mode=" + _mode,
              "-Dgw.enable.node.controller.servlet=true",
              "-Xmx" + _maxMemoryMb + "m",
              "-classpath", currentClasspath,
              "-Dserver.runlevel=" + Runlevel.ELNOVIO_STARTUP.ordinal(),
              "-Dserver.running.tests=true",
              "-Dserver.running.upgrade.test=true",
              "-Dgw.port=" + Integer.toString(_port),
              "-Dgw.devroot.dir=" + rootDir.getAbsolutePath()
      );

      if (gosuClasspathProperty != null) {
        params.add(gosuClasspathProperty);
      }
      addCommandLineParametersFromSysProps(params);
      if (_debugPort > 0) {
        // With suspend=y the child waits for a debugger to attach before it runs, and that wait
        // counts against the startup timeout.
        params.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=" + Integer.toString(_debugPort));
      }

      // Must stay last, because anything after the main class is passed to the program rather than
      // to the JVM.
      params.add(MAIN_CLASS);

      return params.toArray(new String[params.size()]);
    } catch (Exception e) {
      throw new RuntimeException("buildParams() failed", e);
    }
  }

  /**
   * Forwards selected properties of this JVM as -D options; for example, with app "cc", gw.cc.x=1
   * is passed as -Dgw.cc.x=1, and add.param:foo=bar becomes -Dfoo=bar.
   */
  private void addCommandLineParametersFromSysProps(List<String> params) {
    final String gwAppPrefix = "gw." + _appName + ".";
    final String additionalParamsPrefix = "add.param:";
    for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
      final String key = (String) entry.getKey();
      if (key.startsWith(gwAppPrefix) || key.equals(PLConfigResourceKeys.DATABASE_CONFIG_XML.getOverridingSysPropName()) || key.startsWith("junit.") || key.equals("gw.webapp.dir")) {
        params.add("-D" + key + "=" + entry.getValue());
      } else if (key.startsWith(additionalParamsPrefix)) {
        String keyToAdd = key.substring(additionalParamsPrefix.length());
        // A bare "add.param:" key is logged and still added, as "-D=value".
        if (keyToAdd.isEmpty()) {
          ClusterTest.log("Adding an empty (!) key to system properties. Almost certainly a mistake.");
        }
        params.add("-D" + keyToAdd + "=" + entry.getValue());
      }
    }
  }

  /**
   * Scans the .txt files in the directory and returns the base name of the first one whose trimmed
   * text equals the classpath and whose same-named .jar has the matching URI Class-Path.
   */
  private static String findUsableWrapper(File wrapperDir, String expectedClasspath, String expectedUriClasspath) throws IOException {
    File[] candidates = wrapperDir.listFiles(file -> FileUtil.isFile(file) && file.getName().endsWith(".txt"));

    for (File candidate : candidates) {
      String candidateClasspath = FileUtil.readFile(candidate);
      if (expectedClasspath.trim().equals(candidateClasspath.trim())) {
        String candidateBaseName = FileUtil.getNameWithoutExt(candidate);

        if (matchWrapperJar(new File(wrapperDir, candidateBaseName + ".jar"), expectedUriClasspath)) {
          return candidateBaseName;
        }
      }
    }

    return null;
  }

  /**
   * Returns false when the jar is missing or has no Class-Path attribute; both sides are trimmed
   * before comparing.
   */
  private static boolean matchWrapperJar(File candidateJar, String expectedClasspath) throws IOException {
    if (!candidateJar.exists()) {
      return false;
    }

    try (JarInputStream jarIn = new JarInputStream(new BufferedInputStream(new FileInputStream(candidateJar)))) {
      Manifest manifest = jarIn.getManifest();
      String jarClassPath = (String) manifest.getMainAttributes().get(Attributes.Name.CLASS_PATH);
      return jarClassPath != null && expectedClasspath.trim().equals(jarClassPath.trim());
    }
  }

  @Override
  public void start() {
    ClusterTest.log("Starting server on port " + _port + "...");

    // The root dir serves both as the child's working directory and as gw.devroot.dir.
    final File rootDir = BuildProperties.getRootDir();
    final String[] params = buildParams(rootDir, _commonModuleMiddleName, _includedModules);
    try {
      ClusterTest.log("Working directory: " + rootDir.getAbsolutePath());
      ClusterTest.log("Starting a new process: " + Joiner.on(" ").join(params));
      // Merging stderr lets a single reader see failure messages that the child writes to either
      // stream.
      _process = new ProcessBuilder(params)
          .directory(rootDir)
          .redirectErrorStream(true).start();

      // The reader thread must start before waitStartup, because the exchange needs it on the
      // other side; the hook is added before the wait so that the child is destroyed if this JVM
      // exits during startup.
      captureProcessOutput();
      addShutdownHook();
      waitStartup();
    } catch (Exception e) {
      // Cleans up a partly started process; it returns at once if the reader thread never started.
      stop();
      throw new RuntimeException("Cannot start java process", e);
    }
    ClusterTest.log("Server started.");
  }

  private void waitStartup() throws InterruptedException, TimeoutException {
    ClusterTest.log("Waiting till server starts on port " + _port + "...");
    // Timeout is in minutes; if no criterion line arrives in time, for example because the process
    // exits first, exchange throws TimeoutException.
    final String error = startedExchanger.exchange(null, _serverStartupTimeout, TimeUnit.MINUTES);
    if (error != null) {
      throw new RuntimeException("Server " + _port + " encountered  an error during startup: " + error);
    }
  }

  private void addShutdownHook() {
    // Each start registers one more hook; once the reader thread is dead, stop returns
    // immediately.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      @Override
      public void run() {
        StartedServer.this.stop();
      }
    });
  }

  private void captureProcessOutput() {
    final Runnable runnable = () -> {
      // Ensures at most one exchange per process; later lines are only logged.
      boolean started = false;
      try {
        final Scanner scanner = new Scanner(_process.getInputStream());
        // Ends when the child's output closes or the thread is interrupted.
        while (!Thread.currentThread().isInterrupted() && scanner.hasNextLine()) {
          final String line = scanner.nextLine();
          ClusterTest.log("## Server on port=" + _port + ": " + line);
          if (!started) {
            if (areStartupCriteriaMet(line)) {
              // Blocks until waitStartup takes the value.
              startedExchanger.exchange(null);
              started = true;
            } else if (isAnyFailureCriterionMet(line)) {
              startedExchanger.exchange(line);
              started = true;
            }
          }
        }
      } catch (InterruptedException ignored) {
      }
    };

    _outputStreamReader = new Thread(runnable);
    _outputStreamReader.start();
  }


  @Override
  public void stop() {
    // Repeated calls, or calls after the reader thread has ended, return without acting.
    if (_outputStreamReader == null || !_outputStreamReader.isAlive()) {
      return;
    }

    ClusterTest.log("Stopping server on port " + _port + "...");

    try {
      // Destroying the process closes its output so hasNextLine returns; the interrupt covers a
      // reader blocked in exchange; the join waits at most 5 seconds.
      _process.destroy();
      _outputStreamReader.interrupt();
      _outputStreamReader.join(5000);
    } catch (InterruptedException ignored) {
    }

    if (_outputStreamReader.isAlive()) {
      ClusterTest.log("WARNING: The output stream reader thread did not terminate.");
    }
    ClusterTest.log("Server on port " + _port + " stopped.");
  }

  @Override
  public void kill() {
    ClusterTest.log("Killing server on port " + _port + "...");
    // Same effect as stop.
    stop();
  }

  @Override
  public int getPort() {
    return _port;
  }

  private Set<String> genFailureCriteria() {
    Set<String> set = new HashSet<>();
    set.add("Address already in use: bind");
    return set;
  }

  private Set<String> genStartupCriteria() {
    Set<String> set = new HashSet<>();
    set.add("{HTTP/1.1, (http/1.1)}{0.0.0.0:" + _port + "}");
    set.add("ready *****");
    return set;
  }

  private boolean isAnyFailureCriterionMet(String line) {
    for (String criterion : _failureCriteria) {
      if (line.endsWith(criterion)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes at most one criterion per line; for example, a connector line leaves one criterion
   * (false), then a later "ready" line empties the set (true).
   */
  private boolean areStartupCriteriaMet(String line) {
    for (String criterion : _startupCriteriaToMet) {
      if (line.endsWith(criterion)) {
        _startupCriteriaToMet.remove(criterion);
        break;
      }
    }
    return _startupCriteriaToMet.isEmpty();
  }
}
