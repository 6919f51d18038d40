/*
 * Holds the settings of one performance job (target server, app names, result folders, loop,
 * duration, ramp-up and load figures) together with its list of per-test configurations, and
 * writes itself back out as XML. An instance is either built by ConfigParser from a file or
 * string, or filled in by the chained with* methods, each of which returns the same instance. Each
 * child attached through addChild gets a back-reference to this job, and the looping calls are
 * passed on to every child in list order. toXml finds this class's declared public getters by
 * reflection and writes their non-null values as attributes of an opening tag, then the children's
 * XML, then the closing tag.
 */
package com.elnovio.commons.performance.gmeter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.system.smoketest.ISmokeTestPerfJobConfiguration;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ParentNode;

import gw.lang.reflect.ClassUtil;
import gw.testharness.perf.AppServerAddress;
import gw.util.StreamUtil;
import gw.xml.parser2.BaseAbstractNode;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class PerfJobConfigurationImpl extends BaseAbstractNode implements ParentNode, ISmokeTestPerfJobConfiguration, Serializable
{
  private String _testName;
  private String _serverProtocol;
  private String _serverHostName;
  private int    _serverPort;
  /**
   * Read from and written to the XML only through its string form; withAllTargetServers stores an
   * immutable copy, while setAllTargetServersAsString keeps whatever AppServerAddress.parse
   * returns.
   */
  private List<AppServerAddress> _allTargetServers;
  private String _shortAppName;
  private String _fullAppName;
  private String _targetWebapp;
  private String _resultDir;
  private String _tempResultDir;
  private int    _testLoopCount;
  private int    _testDurationSeconds;
  private int    _rampUp;
  private int    _dbSize;
  private int    _dbSupportedUsers;
  private int    _numLoadHosts;
  /**
   * Created in the constructor and never reassigned, so addChild, the looping calls, toXml, equals
   * and hashCode never meet a null list; it is empty until children are added.
   */
  private List<PerfTestConfigurationImpl> _testConfigurations;
  private boolean _isLoadJob;
  private boolean _saveOutput;

  public PerfJobConfigurationImpl()
  {
    _testConfigurations = new LinkedList<PerfTestConfigurationImpl>();
  }

  /**
   * Parse the provided config
   *
   * @param perfTestConfigurationFile  the configuration file to parse
   * @return the parsed job configuration
   */
  public static PerfJobConfigurationImpl parsePerfTestConfiguration( final File perfTestConfigurationFile )
  {
    final ConfigParser parser = new ConfigParser();
    // The parser is given this class's package, and its root result is cast to this type, so a
    // document whose root maps to another class fails here with a ClassCastException.
    return (PerfJobConfigurationImpl) parser.parse( perfTestConfigurationFile, null,
        ClassUtil.getPackage( PerfJobConfigurationImpl.class ), null );
  }

  /**
   * Same as the file variant but reads from an in-memory string; fileName is only passed along to
   * the parser and is not used to open anything.
   */
  protected static PerfJobConfigurationImpl parsePerfTestConfiguration( final String perfTestConfigurationString, final String fileName )
  {
    InputStream xmlStream = StreamUtil.getStringInputStream( perfTestConfigurationString );
    final ConfigParser parser = new ConfigParser();
    return (PerfJobConfigurationImpl) parser.parse( xmlStream, null,
        ClassUtil.getPackage( PerfJobConfigurationImpl.class ), fileName, null );
  }

  public void addChild(final Object obj)
  {
    // Any child that is not a PerfTestConfigurationImpl fails this cast before it is stored; each
    // accepted child is appended in arrival order and then pointed back at this job.
    final PerfTestConfigurationImpl testConfiguration = (PerfTestConfigurationImpl)obj;
    _testConfigurations.add( testConfiguration );
    testConfiguration.setJobConfiguration( this );
  }

  public String getPerfTestName()
  {
    return _testName;
  }

  public String getServerProtocol()
  {
    return _serverProtocol;
  }

  public String getServerHostName()
  {
    return _serverHostName;
  }

  public int getServerPort()
  {
    return _serverPort;
  }

  /**
   * Returns the stored list itself, which is immutable when it was set through
   * withAllTargetServers.
   */
  public List<AppServerAddress> getAllTargetServers()
  {
    return _allTargetServers;
  }

  public String getShortAppName()
  {
    return _shortAppName;
  }

  public String getFullAppName()
  {
    return _fullAppName;
  }

  public String getTargetWebapp()
  {
    return _targetWebapp;
  }

  /**
   * Concatenated full target path, e.g. "http://apphost.example/webapp"
   * @return  The full path used to access the app being tested
   */
  public String getServerTarget()
  {
    return _serverProtocol + "://" + _serverHostName + (canOmitPort() ? "" : ":" + _serverPort) + "/" + _targetWebapp;
  }

  /**
   * The scheme test ignores case, so "HTTP" with port 80 also omits the port; any other pairing
   * keeps it, and a null protocol never matches.
   */
  private boolean canOmitPort()
  {
    return "http".equalsIgnoreCase(_serverProtocol) && _serverPort == 80
      || "https".equalsIgnoreCase(_serverProtocol) && _serverPort == 443;
  }

  public String getResultDir()
  {
    return _resultDir;
  }

  public String getTempResultDir()
  {
    return _tempResultDir;
  }

  public int getTestLoopCount()
  {
    return _testLoopCount;
  }

  public int getTestDurationSeconds()
  {
    return _testDurationSeconds;
  }

  public int getRampUp()
  {
    return _rampUp;
  }

  public int getDbSize()
  {
    return _dbSize;
  }

  public int getDbSupportedUsers()
  {
    return _dbSupportedUsers;
  }

  public int getNumLoadHosts()
  {
    return _numLoadHosts;
  }

  public void setSaveOutput(boolean saveOutput)
  {
    _saveOutput = saveOutput;
  }

  public boolean getSaveOutput()
  {
    return _saveOutput;
  }

  /**
   * Returns the live list, so changes made by a caller are seen by toXml, equals and hashCode.
   */
  public List<PerfTestConfigurationImpl> getTestConfigurations()
  {
    return _testConfigurations;
  }

  public void setPerfTestName( final String testName )
  {
    _testName = testName;
  }

  public void setServerProtocol( final String serverProtocol )
  {
    _serverProtocol = serverProtocol;
  }

  public void setServerHostName( final String serverHostName )
  {
    _serverHostName = serverHostName;
  }

  public void setServerPort( final int serverPort )
  {
    _serverPort = serverPort;
  }

  public void setShortAppName( final String shortAppName )
  {
    _shortAppName = shortAppName;
  }

  public void setFullAppName( final String fullAppName )
  {
    _fullAppName = fullAppName;
  }

  public void setTargetWebapp( final String targetWebapp )
  {
    _targetWebapp = targetWebapp;
  }

  public void setResultDir( final String resultDir )
  {
    _resultDir = resultDir;
  }

  public void setTempResultDir(final String tempResultDir)
  {
    _tempResultDir = tempResultDir;
  }

  public void setTestLoopCount( final int testLoopCount )
  {
    _testLoopCount = testLoopCount;
  }

  public void setTestDurationSeconds( final int testDurationSeconds )
  {
    _testDurationSeconds = testDurationSeconds;
  }

  public void setRampUp( final int rampUp )
  {
    _rampUp = rampUp;
  }

  public void setDbSize(final int dbSize)
  {
    _dbSize = dbSize;
  }
  public void setNumLoadHosts(final int numLoadHosts)
  {
    _numLoadHosts = numLoadHosts;
  }

  public void setDbSupportedUsers(final int dbSupportedUsers) {
    _dbSupportedUsers = dbSupportedUsers;
  }

  public boolean getIsLoadJob()
  {
    return _isLoadJob;
  }

  public void setIsLoadJob( final boolean isLoadJob )
  {
    _isLoadJob = isLoadJob;
  }

  /**
   * This string form is what toXml writes, because getAllTargetServers is on its skip list; a null
   * list is written as no attribute at all.
   */
  public String getAllTargetServersAsString() {
    return _allTargetServers != null ? AppServerAddress.toString(_allTargetServers ) : null;
  }

  public void setAllTargetServersAsString(final String value) {
    _allTargetServers = value != null ? AppServerAddress.parse(value) : null;
  }

  public PerfJobConfigurationImpl withShortAppName(String shortAppName) {
    _shortAppName = shortAppName;
    return this;
  }

  public PerfJobConfigurationImpl withFullAppName(String fullAppName) {
    _fullAppName = fullAppName;
    return this;
  }

  public PerfJobConfigurationImpl withTestName(String testName) {
    _testName = testName;
    return this;
  }

  public PerfJobConfigurationImpl withServerProtocol(String serverProtocol) {
    _serverProtocol = serverProtocol;
    return this;
  }

  public PerfJobConfigurationImpl withServerHostName(String serverHostName) {
    _serverHostName = serverHostName;
    return this;
  }

  public PerfJobConfigurationImpl withServerHostPort( final int serverPort )
  {
    _serverPort = serverPort;
    return this;
  }

  public PerfJobConfigurationImpl withTargetWebApp(String targetWebapp) {
    _targetWebapp = targetWebapp;
    return this;
  }
  /**
   * ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not reach this
   * job, and it rejects null elements with a NullPointerException.
   */
  public PerfJobConfigurationImpl withAllTargetServers(List<AppServerAddress> allTargetServers) {
    _allTargetServers = allTargetServers != null ? ImmutableList.copyOf(allTargetServers) : null;
    return this;
  }

  public PerfJobConfigurationImpl withResultDir(String resultDir) {
    _resultDir = resultDir;
    return this;
  }

  public PerfJobConfigurationImpl withTempResultDir(String tempResultDir)
  {
    _tempResultDir = tempResultDir;
    return this;
  }

  public PerfJobConfigurationImpl withTestLoopCount(int testLoopCount) {
    _testLoopCount = testLoopCount;
    return this;
  }

  public PerfJobConfigurationImpl withTestDurationSeconds(int testDurationSeconds) {
    _testDurationSeconds = testDurationSeconds;
    return this;
  }

  public PerfJobConfigurationImpl withRampUp(int rampUp) {
    _rampUp = rampUp;
    return this;
  }

  public PerfJobConfigurationImpl withDBSize(int dbSize) {
    _dbSize = dbSize;
    return this;
  }
  public PerfJobConfigurationImpl withDBSupportedUsers(final int dbSupportedUsers) {
    _dbSupportedUsers = dbSupportedUsers;
    return this;
  }

  public PerfJobConfigurationImpl withNumLoadHosts(int numLoadHosts) {
    _numLoadHosts = numLoadHosts;
    return this;
  }

  public PerfJobConfigurationImpl withLoadJob(boolean isLoadJob) {
    _isLoadJob = isLoadJob;
    return this;
  }

  public PerfJobConfigurationImpl withSaveOutput(final boolean saveOutput) {
    _saveOutput = saveOutput;
    return this;
  }

  /**
   * Passes the call on to every child in list order; with no children it does nothing.
   */
  public void activateLooping()
  {
    for ( PerfTestConfigurationImpl testConfiguration : _testConfigurations )
    {
      testConfiguration.activateLooping();
    }
  }

  public void stopLooping()
  {
    for ( PerfTestConfigurationImpl testConfiguration : _testConfigurations )
    {
      testConfiguration.stopLooping();
    }
  }

  public String toXml() {
    StringBuilder strbuf = new StringBuilder(  );
    toXml(strbuf);
    return strbuf.toString();
  }

  /**
   * Appends this job configuration and its test configurations as XML.
   * @param strbuf the buffer to append to
   */
  protected void toXml(final StringBuilder strbuf)
  {
    try {
      // Uses the runtime class, so a subclass instance writes the subclass's name as the tag and
      // only the getters that subclass declares itself.
      Class clazz = this.getClass();
      generateTagWithAttributes( clazz, strbuf, this );
      for (PerfTestConfigurationImpl perfTestConfiguration : _testConfigurations) {
        perfTestConfiguration.toXml(strbuf);
      }
      generateCloseTag( clazz, strbuf );
    }
    catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e) {
      // Both reflection failures are rethrown unchecked, so toXml callers need not handle checked
      // exceptions.
      throw new RuntimeException(e);
    }
  }


  protected static void generateTagWithAttributes( final Class classname, final StringBuilder strbuf, final Object context )
      throws IllegalAccessException, InvocationTargetException {
    strbuf.append( "<" ).append( ClassUtil.getNameNoPackage( classname ) ).append( " " );
    // getDeclaredMethods returns methods in no fixed order, so the order of the attributes in the
    // output is not guaranteed.
    Method[] methods = classname.getDeclaredMethods();
    for (Method method : methods) {
      final String methodName = method.getName();

      //only get public getters
      if (!methodName.startsWith("get")) continue;
      if (Modifier.isStatic( method.getModifiers() )) continue;
      // Only public instance methods starting with "get" count; a public getter that takes
      // parameters would make invoke throw IllegalArgumentException.
      if (!Modifier.isPublic(method.getModifiers())) continue;

      // Don't want to include these in the output
      if (ImmutableSet.of("getServerTarget", "getTestConfigurations", "getAllTargetServers").contains(methodName)) continue;

      // Primitive getters box to non-null values, so every int and boolean field is always
      // written; String fields are written only when set.
      final Object value = method.invoke(context);
      if (value != null)
      {
        // The attribute name is the getter name without "get", e.g. getRampUp becomes RampUp="30"
        // and getIsLoadJob becomes IsLoadJob="true"; values are appended with their toString
        // output as they are.
        strbuf.append( methodName.substring("get".length())).append("=\"").append( value ).append("\" ");
      }
    }
    // Children are appended after this line, so they appear nested between this tag and the one
    // written by generateCloseTag.
    strbuf.append( ">\n" );
  }

  protected static void generateCloseTag( final Class classname, final StringBuilder strbuf )
  {
    strbuf.append( "</" ).append( ClassUtil.getNameNoPackage( classname ) ).append(">\n");
  }

  public boolean equals(final Object o) {
    if (this == o) return true;
    // Because exact classes are compared, an instance of a subclass never equals an instance of
    // this class.
    if (o == null || getClass() != o.getClass()) return false;

    PerfJobConfigurationImpl that = (PerfJobConfigurationImpl) o;

    if (_dbSize != that._dbSize) return false;
    if (_saveOutput != that._saveOutput) return false;
    if (_isLoadJob != that._isLoadJob) return false;
    if (_numLoadHosts != that._numLoadHosts) return false;
    if (_rampUp != that._rampUp) return false;
    if (_serverPort != that._serverPort) return false;
    if (_testDurationSeconds != that._testDurationSeconds) return false;
    if (_testLoopCount != that._testLoopCount) return false;
    // Null string fields compare equal to null. Protocol, target webapp, temp result dir and db
    // supported users are not compared.
    if (!Objects.equals(_fullAppName, that._fullAppName)) return false;
    if (!Objects.equals(_resultDir, that._resultDir)) return false;
    if (!Objects.equals(_serverHostName, that._serverHostName)) return false;
    if (!Objects.equals(_shortAppName, that._shortAppName)) return false;
    if (!_testConfigurations.equals(that._testConfigurations)) return false;
    if (!Objects.equals(_testName, that._testName)) return false;
    if (!Objects.equals(_allTargetServers, that._allTargetServers)) return false;
    return true;
  }

  public int hashCode() {
    int result;
    // Uses the same fields as equals, so equal objects hash alike; a null string field hashes as 0.
    result = Objects.hashCode(_testName);
    result = 29 * result + Objects.hashCode(_serverHostName);
    // The int fields are added in directly, and each step multiplies the running total by 29; an
    // int overflow simply wraps around.
    result = 29 * result + _serverPort;
    result = 29 * result + Objects.hashCode(_shortAppName);
    result = 29 * result + Objects.hashCode(_fullAppName);
    result = 29 * result + Objects.hashCode(_resultDir);
    result = 29 * result + _testLoopCount;
    result = 29 * result + _testDurationSeconds;
    result = 29 * result + _rampUp;
    result = 29 * result + _dbSize;
    result = 29 * result + _numLoadHosts;
    result = 29 * result + _testConfigurations.hashCode();
    result = 29 * result + (_isLoadJob ? 1 : 0);
    result = 29 * result + (_saveOutput ? 1 : 0);
    result = 29 * result + Objects.hashCode(_allTargetServers);
    return result;
  }

}
