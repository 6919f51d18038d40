package com.elnovio.testharness;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.QueryProcessorUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverterImpl;
import com.elnovio.pl.system.entity.proxy.BeanMockUtil;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.PermCheckTestUtil;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.DbConfigType;
import com.elnovio.testharness.assertion.AssertionHelperFactory;

import gw.api.database.IQueryBeanResult;
import gw.api.system.server.Runlevel;
import gw.entity.IEntityType;
import gw.lang.GosuShop;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Key;
import gw.pl.util.ScopedThreadLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * This is an overall base class for platform tests.  All unit tests in the platform should extend this class.
 */
public abstract class AbstractPlatformTest extends AbstractTest {

  public AbstractPlatformTest(String name) {
    super(name);
  }

  /**
   * Resets shared platform state before each test class so nothing leaks from an earlier class:
   * dependencies are cleared first, then any running server is brought back down to
   * ELNOVIO_STARTUP, then permission checks and bean mocks are reset.
   */
  protected void setupDependencies() throws Exception {
    super.setupDependencies();
    PLDependencies.clear();
    getTestDependencyEnvironment().clearProductDependencySet();
    shutdownServerIfStarted();
    disablePermissions();
    BeanMockUtil.clearBeanMocks();
    ExternalClassConverterImpl.init();

		// The upgrade handler is registered and its flags are forced to false on every setup, so a
		// test that ran an upgrade cannot leave a later test believing the database is already
		// restored.
		DBUpgradeHandler.register();
		DBUpgradeHandler dbUpgradeHandler = DBUpgradeHandler.getInstance();
		dbUpgradeHandler.setIsAlreadyRestored(false);
		dbUpgradeHandler.setIsRunningUpgradeTest(false);
	}


  /**
   * The static thread-local scope is reset after the parent teardown, so values bound during the
   * class are dropped before the next class starts.
   */
  protected void teardownDependencies() throws Exception {
    super.teardownDependencies();
    ScopedThreadLocal.STATIC_SCOPE.resetScope();
  }

  /**
   * Overrides the inherited behavior with a no-op, so a failing platform test is never disabled by
   * this class.
   */
  protected void disableTestIfTestFails(Throwable t) throws Exception {
    // ignore default behavior, and pass failing tests.
  }

  /**
   * Permission state is reset again on every test method, not only once per class, because a test
   * may change it.
   */
  protected void setUp() throws Exception {
    super.setUp();
    disablePermissions();
  }

  /**
   * Resets the permission test utility and then installs the permission check, in that order, so
   * each test starts from the same permission state.
   */
  private void disablePermissions()
  {
    PermCheckTestUtil.reset();
    PermCheck.set();
  }

  /**
   * If the server is running beyond the ELNOVIO_STARTUP run level, brings it back down to that level.
   */
  protected void shutdownServerIfStarted() throws GWLifecycleException {
    // Only lowers the run level; a server at or below ELNOVIO_STARTUP is left as it is.
    if (InitTab.getInstance().getRunLevel().isLater(Runlevel.ELNOVIO_STARTUP)) {
      InitTab.getInstance().setRunLevel(Runlevel.ELNOVIO_STARTUP);
    }
  }

  /**
   * Fails when the server is still above ELNOVIO_STARTUP after teardown. An InitTab that was
   * never initialized counts as torn down, so no instance is created just for this check.
   */
  protected void assertSuiteTornDown() {
    if (InitTab.isInitialized() && InitTab.getInstance().getRunLevel().isLater(Runlevel.ELNOVIO_STARTUP)) {
      throw new IllegalStateException("Server not shutdown!");
    }
  }

  
  /**
   * Returns true if this test is being executed against an Oracle database, false otherwise.
   * @return if running on Oracle
   */
  protected boolean isRunningOnOracle()
  {
    return isRunningOnDatabase( DbConfigType.oracle );
  }
  
  /**
   * 
   * Returns true if this test is being executed against an H2 database, false otherwise.
   * 
   * @return if running on H2
   */
  protected boolean isRunningOnH2()
  {
    return isRunningOnDatabase( DbConfigType.h2 );
  }
  
  
  /**
   * Returns true if this test is being executed against a SQLServer database, false otherwise.
   * @return if running on SQLServer
   */
  protected boolean isRunningOnSQLServer() {
    return isRunningOnDatabase( DbConfigType.sqlserver );
  }
  
  //************************************************************************
  // Static helper methods
  //************************************************************************
  
  protected static List toList( IQueryBeanResult qp ) {
    return QueryProcessorUtil.getResultsAsList( qp );
  }


  /**
   * startRow is passed straight through to QueryProcessorUtil.
   */
  protected static List toList( IQueryBeanResult qp, int startRow ) {
    return QueryProcessorUtil.getResultsAsList( qp, startRow );
  }

  protected static Object[] toArray( IQueryBeanResult qp, IEntityType arrayComponentType ) {
    return QueryProcessorUtil.getResultsAsArray( qp, arrayComponentType );
  }
  
  
  //************************************************************************
  // private methods
  //************************************************************************
  private static DbConfigType DBTYPE = null;
  /**
   * getDbType fills the cache first, so DBTYPE is not null when it is compared.
   */
  private boolean isRunningOnDatabase( DbConfigType type )
  {
    getDbType();
    return DBTYPE.equals( type );
  }

  /**
   * Lazily reads the database type from the configuration on the first call and reuses it after
   * that. The check-then-set is not synchronized.
   */
  protected DbConfigType getDbType(){
    if (DBTYPE == null) {
      DBTYPE = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDbtype();
    }
    return DBTYPE;
  }

  //************************************************************************
  // Protected methods
  // Assertion methods
  //************************************************************************


  /**
   * Fails if the query processor's results do not contain all the expected keys
   * (but it will succeed if it contains others too).  The
   * return value from this method is a key set for the actual results (for re-using
   * if the caller needs it for any reason).
   *
   * @param expectedKeys keys which must be in the query processor results
   * @param results
   * @return Set of the actual keys
   */
  protected Set<Key> assertQueryProcessorContains(Key[] expectedKeys, IQueryBeanResult results) {
    Set<Key> actualKeysSet = extractKeys(results);
    assertCollectionContains(expectedKeys, actualKeysSet);
    return actualKeysSet;
  }

  /**
   * Fails if the query processor's results contain any of the notExpectedKeys, but it
   * will succeed if the results do not contain some or even none of them.  The
   * return value from this method is a key set for the actual results (for re-using
   * if the caller needs it for any reason).
   *
   * @param notExpectedKeys keys which must NOT be in the query processor results
   * @return Set of the actual keys
   */
  protected Set<Key> assertQueryProcessorDoesNotContain(Key[] notExpectedKeys,
                                                        IQueryBeanResult results) {
    Set<Key> actualKeysSet = extractKeys(results);
    assertCollectionDoesNotContain(notExpectedKeys, actualKeysSet);
    return actualKeysSet;
  }

  /**
   * The results go into a set, so duplicate IDs count once and order is lost. Use the list-based
   * equals assertion when order or multiplicity matters.
   */
  private Set<Key> extractKeys(IQueryBeanResult results) {
    Set<Key> actualKeysSet = new HashSet<Key>();
    for (java.util.Iterator<Keyable> itr = results.iterator(); itr.hasNext();) {
      actualKeysSet.add(itr.next().getID());
    }
    return actualKeysSet;
  }

  /**
   * Fails if the given list of keys is not the exact set and order as the given list
   * of expected keys.
   *
   * @param expectedKeys list of expectedKeys
   * @param results
   * @return List of the actual keys
   */
  protected List<Key> assertQueryProcessorEquals(Key[] expectedKeys, IQueryBeanResult results) {
    // The IDs are kept in iteration order, duplicates included, so the comparison checks both
    // order and count.
    List<Key> actualKeyList = new ArrayList<Key>();
    for (java.util.Iterator<Keyable> itr = results.iterator(); itr.hasNext();) {
      actualKeyList.add(itr.next().getID());
    }
    assertCollectionEquals(expectedKeys, actualKeyList);
    return actualKeyList;
  }



  /**
   * Parses the given Gosu script as an expression, or as a program if it is not a valid expression,
   * and evaluates it.  If it's neither a valid expression nor a valid program, then an exception is thrown.
   *
   * @param script the script to parse
   * @return the result of evaluating the script
   * @throws gw.lang.parser.exceptions.ParseResultsException
   *          if there is a problem parsing the Gosu (generally indicating that it is invalid)
   */
  protected static Object evalGosu(java.lang.String script) throws ParseResultsException {
    // With an empty argument array the symbol table holds no variables.
    return evalGosu(script, ArrayUtils.EMPTY_OBJECT_ARRAY);
  }

  /**
   * Parses the given Gosu script as an expression, or as a program if it is not a valid expression,
   * and evaluates it.  If it's neither a valid expression nor a valid program, then an exception is thrown.
   * <p/>
   * This provides a way to pass in one simple variable into the expression beforehand
   *
   * @param script    the script to parse
   * @param name1     a name of a variable to use
   * @param val1      a Java value of that variable
   * @return the result of evaluating the script
   * @throws gw.lang.parser.exceptions.ParseResultsException
   *          if there is a problem parsing the Gosu (generally indicating that it is invalid)
   */

  protected static Object evalGosu(java.lang.String script,
                                 java.lang.String name1,
                                 Object val1) throws ParseResultsException {
    // The name and value are packed into the pair layout that the array overload expects.
    return evalGosu(script, new Object[]{name1, val1});
  }

  /**
   * Parses the given Gosu script as an expression, or as a program if it is not a valid expression,
   * and evaluates it.  If it's neither a valid expression nor a valid program, then an exception is thrown.
   * <p/>
   * This provides a way to pass in two simple variables into the expression beforehand
   *
   * @param script    the script to parse
   * @param name1     a name of a variable to use
   * @param val1      a Java value of that variable
   * @param name2     another name of a variable to use
   * @param val2      another Java value of that variable
   * @return the result of evaluating the script
   * @throws gw.lang.parser.exceptions.ParseResultsException
   *          if there is a problem parsing the Gosu (generally indicating that it is invalid)
   */

  protected static Object evalGosu(java.lang.String script,
                                 java.lang.String name1,
                                 Object val1,
                                 java.lang.String name2,
                                 Object val2) throws ParseResultsException {
    return evalGosu(script, new Object[]{name1, val1, name2, val2});
  }

  /**
   * Parses the given Gosu script as an expression, or as a program if it is not a valid expression,
   * and evaluates it.  If it's neither a valid expression nor a valid program, then an exception is thrown.
   * <p/>
   * This provides a way to pass in three simple variables into the expression beforehand
   *
   * @param script    the script to parse
   * @param name1     a name of a variable to use
   * @param val1      a Java value of that variable
   * @param name2     another name of a variable to use
   * @param val2      another Java value of that variable
   * @param name3     another name of a variable to use
   * @param val3      another Java value of that variable
   * @return the result of evaluating the script
   * @throws gw.lang.parser.exceptions.ParseResultsException
   *          if there is a problem parsing the Gosu (generally indicating that it is invalid)
   */

  protected static Object evalGosu(java.lang.String script,
                                 java.lang.String name1,
                                 Object val1,
                                 java.lang.String name2,
                                 Object val2,
                                 java.lang.String name3,
                                 Object val3) throws ParseResultsException {
    return evalGosu(script, new Object[]{name1, val1, name2, val2, name3, val3});
  }

  /**
   * Parses the given Gosu script as an expression, or as a program if it is not a valid expression,
   * and evaluates it.  If it's neither a valid expression nor a valid program, then an exception is thrown.
   * <p/>
   * This provides a way to pass in four simple variables into the expression beforehand
   *
   * @param script    the script to parse
   * @param name1     a name of a variable to use
   * @param val1      a Java value of that variable
   * @param name2     another name of a variable to use
   * @param val2      another Java value of that variable
   * @param name3     another name of a variable to use
   * @param val3      another Java value of that variable
   * @param name4     another name of a variable to use
   * @param val4      another Java value of that variable
   * @return the result of evaluating the script
   * @throws gw.lang.parser.exceptions.ParseResultsException
   *          if there is a problem parsing the Gosu (generally indicating that it is invalid)
   */

  protected static Object evalGosu(java.lang.String script,
                                 java.lang.String name1,
                                 Object val1,
                                 java.lang.String name2,
                                 Object val2,
                                 java.lang.String name3,
                                 Object val3,
                                 java.lang.String name4,
                                 Object val4) throws ParseResultsException {
    return evalGosu(script, new Object[]{name1, val1, name2, val2, name3, val3, name4, val4});
  }

  /**
   * Parses the given Gosu script as an expression, or as a program if it is not a valid expression,
   * and evaluates it.  If it's neither a valid expression nor a valid program, then an exception is thrown.
   * <p/>
   * This provides a way to pass in five simple variables into the expression beforehand
   *
   * @param script    the script to parse
   * @param name1     a name of a variable to use
   * @param val1      a Java value of that variable
   * @param name2     another name of a variable to use
   * @param val2      another Java value of that variable
   * @param name3     another name of a variable to use
   * @param val3      another Java value of that variable
   * @param name4     another name of a variable to use
   * @param val4      another Java value of that variable
   * @param name5     another name of a variable to use
   * @param val5      another Java value of that variable
   * @return the result of evaluating the script
   * @throws gw.lang.parser.exceptions.ParseResultsException
   *          if there is a problem parsing the Gosu (generally indicating that it is invalid)
   */

  protected static Object evalGosu(java.lang.String script,
                                 java.lang.String name1,
                                 Object val1,
                                 java.lang.String name2,
                                 Object val2,
                                 java.lang.String name3,
                                 Object val3,
                                 java.lang.String name4,
                                 Object val4,
                                 java.lang.String name5,
                                 Object val5) throws ParseResultsException {
    return evalGosu(script, new Object[]{name1, val1, name2, val2, name3, val3, name4, val4, name5, val5});
  }

  /**
   * Parses the given Gosu script as an expression, or as a program if it is not a valid expression,
   * and evaluates it.  If it's neither a valid expression nor a valid program, then an exception is thrown.
   * <p/>
   * This provides a way to pass any number of simple variables into the expression beforehand
   *
   * @param script the script to parse
   * @param args   an array containing pairs:  Name, value, Name, value, etc. in order to create a symbol table
   *               giving certain variables certain values.  This is the mechanism to pass in beans which
   *               are non-trivial.
   * @return the result of evaluating the script
   * @throws gw.lang.parser.exceptions.ParseResultsException
   *          if there is a problem parsing the Gosu (generally indicating that it is invalid)
   */
  protected static Object evalGosu(java.lang.String script, Object[] args)
      throws ParseResultsException {
    // Each evaluation gets a new symbol table, so variables never carry over between calls.
    ISymbolTable table = new StandardSymbolTable(true);

    // The array must hold name/value pairs, for example {"a", 1, "b", "x"} gives two symbols. This
    // is checked only when assertions are enabled; otherwise an odd length fails at args[i + 1].
    assert args.length % 2 == 0 : "You must pass in an array of matchign name/value pairs";
    for (int i = 0;
         i < args.length;
         i += 2) {
      String name = (String) args[i];
      Object arg = args[i + 1];
      // A null value is rejected because its Gosu type is taken from the runtime object. Pass a
      // prepared symbol table to bind a null.
      assert arg != null : "Argument " + name + " is null, so we cannot determine the type for it.  If you wish to actually pass a null value in, construct an ISybmolTable with the null value properly typed and pass it in directly";
      // Each symbol's type comes from the runtime class of its value, so a subclass instance is
      // typed as that subclass, not as a declared supertype.
      table.putSymbol(GosuShop.createSymbol(name, TypeSystem.getFromObject(arg), arg));
    }
    return evalGosu(script, table);
  }

  /**
   * Parses the given Gosu script as an expression, or as a program if it is not a valid expression,
   * and evaluates it.  If it's neither a valid expression nor a valid program, then an exception is thrown.
   *
   * @param script     the script to parse
   * @param symbolTable a Fully formed Symbol Table to use when parsing the code.
   * @return the result of evaluating the script
   * @throws gw.lang.parser.exceptions.ParseResultsException
   *          if there is a problem parsing the Gosu (generally indicating that it is invalid)
   */
  protected static Object evalGosu(String script, ISymbolTable symbolTable)
      throws ParseResultsException {
    // The parse result is evaluated at once. Use compileExpression to reuse it without evaluating.
    IExpression exp = compileExpression(script, symbolTable);
    return exp.evaluate();
  }

  /**
   * Similar to evalGosu, but returns the expression that was compiled, rather than evaluating it
   * @param script     a for the expression to compile
   * @param symbolTable a Fully formed Symbol Table to use when parsing the code.
   * @return the resulting expression
   * @throws ParseResultsException
   */
  protected static IExpression compileExpression(String script, ISymbolTable symbolTable)
      throws ParseResultsException {
    // The same parser is tried first as an expression and then, on failure, as a program. A script
    // that fails both ways reports only the program-parse error.
    IGosuParser parser = GosuParserFactory.createParser(script, symbolTable, ScriptabilityModifiers.SCRIPTABLE);
    Object o;
    try {
      o = parser.parseExp(null);
    } catch (ParseResultsException pe1) {
      // not an expression; try parsing it as a program
      try {
        o = parser.parseProgram(null);
      } catch (ParseResultsException pe2) {
        throw pe2;
      }
    }
    // The result is cast to IExpression, so a parsed program must itself be an IExpression or this
    // throws ClassCastException.
    return (IExpression) o;
  }


 //**************************************************************************
 //** FLUENT HELPER METHODS
 //**************************************************************************

  private AssertionHelperFactory assertionFactory$ = new AssertionHelperFactory();

  @Override
  public AssertionHelperFactory assertThat() {
    return assertionFactory$;
  }
}
