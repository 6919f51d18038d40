/*
 * Carries out harness requests inside the server. These read and set the system runlevel by string
 * name, snapshot and reset the database, and evaluate Gosu source. They also run performance data
 * generation and timing fixtures, load a per-application setup class found by name, shift stored
 * dates, and drive workflows through WorkflowTestHelper. The class has no fields, so each call
 * stands alone. Depending on the method, failures become SOAPException, RemoteException or
 * RuntimeException, often after the stack trace is printed.
 */
package com.elnovio.testharness;

import com.elnovio.pl.domain.assignment.GroupAssignmentFixture;
import com.elnovio.pl.domain.contact.impl.AddressBookAdapterProvider;
import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.workflow.engine.WorkflowTestHelper;
import com.elnovio.testharness.db.DBResetTool;

import entity.ContactSearchCriteria;

import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;
import gw.api.webservice.systemTools.SystemRunlevel;
import gw.api.webservice.systemTools.SystemToolsImpl;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IProgram;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import gw.testharness.DatabaseTestUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Date;

import typekey.Contact;
import typekey.ContactMatchResultType;

public class TestHarnessImpl implements ITestHarnessAPI  {
  public String getRunlevel() throws SOAPException  {
    SystemRunlevel level = new SystemToolsImpl().getRunlevel();

    // Maps each of the four known runlevels to its GW_ string; any other level yields null.
    if (level.equals(SystemRunlevel.MAINTENANCE)) {
      return "GW_MAINTENANCE";
    }
    else if (level.equals(SystemRunlevel.DAEMONS)) {
      return "GW_DAEMONS";
    }
    else if (level.equals(SystemRunlevel.MULTIUSER)) {
      return "GW_MULTIUSER";
    }
    else if (level.equals(SystemRunlevel.STARTING)) {
      return "GW_STARTING";
    }

    return null;
  }

  public void setRunlevel(String level) throws SOAPException  {
    // Accepts the same four names that getRunlevel returns. Any other name matches no case and
    // changes nothing, and a null name throws NullPointerException from the string switch.
    switch (level) {
    case "GW_MAINTENANCE": {
        new SystemToolsImpl().setRunlevel(SystemRunlevel.MAINTENANCE);
      }
      break;
    case "GW_DAEMONS": {
        new SystemToolsImpl().setRunlevel(SystemRunlevel.DAEMONS);
      }
      break;
    case "GW_MULTIUSER": {
        new SystemToolsImpl().setRunlevel(SystemRunlevel.MULTIUSER);
      }
      break;
    case "GW_STARTING": {
        new SystemToolsImpl().setRunlevel(SystemRunlevel.STARTING);
      }
      break;
    }
  }

  /**
   * Only the original's message and stack frames are copied onto the new SOAPServerException; the
   * original is not set as its cause.
   */
  private SOAPException convertToSOAPException(Throwable ex) {
    ex.printStackTrace();
    StringWriter writer = new StringWriter();
    ex.printStackTrace( new PrintWriter( writer, true));

    SOAPException se = new SOAPServerException(ex.getMessage() );

    se.setStackTrace(ex.getStackTrace());
    return se;
  }

  public void snapshotDatabase() throws SOAPException
  {
    try
    {
      DBResetTool.getDBResetTool().saveDatabaseToShadowTables();
    }
    catch (Exception dbre)
    {
      throw convertToSOAPException(dbre);
    }
  }

  public void resetDatabase() throws SOAPException
  {
    try
    {
      DatabaseTestUtil.resetDatabase();
    }
    catch (Exception dbre)
    {
      throw convertToSOAPException(dbre);
    }
  }

  public Object runGosuProgram(String program) throws RemoteException
  {
    // A fresh symbol table on each call means no symbols carry over between programs.
    ISymbolTable symbolTable = new StandardSymbolTable();
    IGosuParser parser = GosuParserFactory.createParser( symbolTable, ScriptabilityModifiers.SCRIPTABLE );
    parser.setScript( program );
    try {
      IProgram pr = parser.parseProgram( null );
      // Parse errors become RemoteException below, while runtime exceptions thrown during
      // evaluation propagate unchanged.
      return pr.evaluate();
    } catch( ParseResultsException e ) {
      throw new RemoteException( "ex", e );
    }
  }

  public void doPerfDataGen() throws SOAPException
  {
    // Garbage is collected both before generation and again in the finally block after it.
    System.gc();
    CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
    // The current token is saved so the finally block can restore it whether generation succeeds
    // or fails.
    ServiceToken oldToken = commonDependencies.getServiceToken();
    try
    {
      // Set up an authenticated token for PerfDataGenTest
      ServiceToken authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken( PLDependencies.getSuperUserIdentifier().getSystemServicesUserId() );
      commonDependencies.setServiceToken( authenticatedToken );
      try
      {
        PerfResourceFactory perfResourceFactory = PerfResourceFactory.createPerfResourceFactory();
        IGenPerfDataTest genPerfDataTest = perfResourceFactory.createGenPerfDataTest("TestHarness");
        genPerfDataTest.dataGenForPerfActionTest();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // Any failure, checked or not, leaves as RuntimeException rather than the declared
        // SOAPException.
        throw new RuntimeException( e );
      }
    }
    finally
    {
      commonDependencies.setServiceToken( oldToken );
      System.gc();
    }
  }

  public void testGroupAssignmentPerformance() throws SOAPException {

    try  {
      // Permission checking is set for the fixture and cleared in finally, even when the fixture
      // throws.
      PermCheck.set();

      GroupAssignmentFixture groupAssignmentFixture = new GroupAssignmentFixture();
      groupAssignmentFixture.testPrepareAndSynchStateAddsProperRowsForNewUsersAndDeletsRowsForOldUsers();
    } catch (Throwable t) {
      t.printStackTrace();
      // Any Throwable, Errors included, becomes a SOAPException that carries only its toString
      // text; the full trace is only printed.
      throw( new SOAPException ("failed in testGroupAssignmentPerformance:" + t.toString() ) );
    } finally {
      PermCheck.clear();
    }
  }

  public void testAddressBookPerformance() throws SOAPException {
    try  {
      // Builds criteria in a new bundle for close matches on person contacts, runs one search and
      // discards the result.
      Bundle bundle = new EntityBundleImpl();
      ContactSearchCriteria contactSearchCriteria = (ContactSearchCriteria)bundle.newBeanInstance(ContactSearchCriteria.TYPE.get());
      contactSearchCriteria.setMatchType( ContactMatchResultType.TC_CLOSE_MATCH.get() );
      contactSearchCriteria.setContactSubtype( Contact.TC_PERSON.get() );
      AddressBookAdapterProvider.getAdapter().searchContact( contactSearchCriteria, new AddressBookRemotableSearchResultSpec() );
    } catch (Throwable t) {
      t.printStackTrace();
      throw( new SOAPException ("failed in testAddressBookPerformance:" + t.toString() ) );
    }
  }

  @Override
  public void doProductSpecificDataSetup() throws RemoteException
  {
    try
    {
      // The class name is built from the upper-cased application code: an app code of "xy" gives
      // com.elnovio.testharness.XYProductSpecificSetup.
      Class<?> clazz = Class.forName("com.elnovio.testharness." + Version.getAppCode().toUpperCase() + "ProductSpecificSetup");
      // Needs an accessible no-argument constructor. IllegalAccessException and
      // InstantiationException get their own messages below, and any other exception from setup
      // becomes a generic RemoteException.
      IProductSpecificSetup productSpecificSetup = (IProductSpecificSetup)clazz.newInstance();
      productSpecificSetup.doProductSpecificDataSetup();
    }
    catch (ClassNotFoundException e)
    {
      // Ignore. It just means there is no product specific setup class for this app
    }
    catch (IllegalAccessException e)
    {
      throw new RemoteException("Cannot access constructor.", e);
    }
    catch (InstantiationException e)
    {
      throw new RemoteException("Cannot instantiate object.", e);
    }
    catch (Exception e)
    {
      throw new RemoteException("Exception during setup.", e);
    }
  }

  @Override
  public void advanceSpecifiedDates(String[] beanPaths, int numDays, int maxNumberOfRowsInTransaction) throws RemoteException {
    final IEntityPropertyInfo[] epis = parseBeanPaths(beanPaths);
    // The data model shifts every listed property by numDays, with maxNumberOfRowsInTransaction
    // passed through unchanged.
    DatabaseDependencies.getDatabase().getDataModel().advanceSpecifiedDates(epis, numDays, maxNumberOfRowsInTransaction);
  }

  /**
   * Splits each path at its first dot into an entity name and a property name, and keeps the input
   * order. For example, "Foo.Bar" looks up type entity.Foo and its property Bar, while
   * "Foo.Bar.Baz" asks for property "Bar.Baz". A path with no dot makes indexOf return -1, and
   * substring(0, -1) then throws StringIndexOutOfBoundsException.
   */
  static IEntityPropertyInfo[] parseBeanPaths(String[] beanPaths) {
    final IEntityPropertyInfo[] epis = new IEntityPropertyInfo[beanPaths.length];
    for (int i = 0; i < beanPaths.length; i++) {
      final String beanPath = beanPaths[i];
      final int indexOfDot = beanPath.indexOf('.');
      final String entityTypeName = beanPath.substring(0,indexOfDot);
      final String propertyName = beanPath.substring(indexOfDot+1);
      
      final IEntityType eit = (IEntityType) TypeSystem.getByFullName("entity." + entityTypeName);
      epis[i] = (IEntityPropertyInfo) eit.getTypeInfo_Entity().getProperty(propertyName);
    }
    return epis;
  }

  @Override
  public void flushQPlexor() throws RemoteException {
    PLDependencies.getQPlexor().flush();
  }

  @Override
  public String verifyWorkflowStarted(String workflowType) throws RemoteException
  {
    // Each workflow method builds a new WorkflowTestHelper, so no helper state is kept between
    // calls.
    return new WorkflowTestHelper().verifyStarted (workflowType);
  }

  @Override
  public String verifyWorkflowOnStep(String workflowStep) throws RemoteException
  {
    return new WorkflowTestHelper().verifyOnStep (workflowStep);
  }

  @Override
  public void invokeWorkflowTrigger(String triggerId) throws RemoteException
  {

    new WorkflowTestHelper().invokeTrigger (triggerId);
  }

  @Override
  public String verifyWorkflowTriggerAvailable(String triggerId) throws RemoteException
  {

    return new WorkflowTestHelper().verifyTriggerAvailable(triggerId);
  }

  @Override
  public String verifyWorkflowTriggerUnavailable(String triggerId) throws RemoteException
  {
    return new WorkflowTestHelper().verifyTriggerUnavailable(triggerId);
  }

  @Override
  public void workflowPassTime(String timeDelta) throws RemoteException
  {
    // timeDelta is handed over as an unparsed string, so its accepted format is whatever
    // WorkflowTestHelper.passTime takes.
    new WorkflowTestHelper().passTime(timeDelta);
  }

  @Override
  public void workflowSetTime(Date newTime) throws RemoteException
  {
    new WorkflowTestHelper().setTime(newTime);
  }
}
