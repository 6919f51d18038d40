package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.server.InitTab;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Provides a context for DataGen operations such as user supplied {@code EntityPropertyInfoSelector}s etc.. Instances
 * of DataGenContext may be pushed and popped on to the thread local stack.  The currently active instance in a thread
 * is at the top of the stack associated to that thread.
 *
 */
public class DataGenContext
{
  /**
   * Maps entity type to a map of property to selector.
   */
  private Map _selectorsByPropertyByType;

  /**
   * Maps data type to selector; consulted only when no field-specific selector is found.
   */
  private Map _selectorsByDataType;

  // Always allocate this object even if it will not be used.  Creation of the object is
  // inexpensive, and it saves referencing it in synchronized blocks
  private ThreadLocal _typeToActiveInstance;

  private DefaultDataSelector _defaultSelector;

  private DefaultDataSelector _defaultUTF8Selector;

  // This stack is used to keep track of DataGenContexts
  private static ThreadLocal _contexts;
  // An alternate non-threadsafe stack
  private static Stack _contextStack;

  /**
   * Returned when the active stack is empty; reset() replaces it with a fresh instance.
   */
  private static DataGenContext _defaultContext;

  private ThreadLocal _noMoreSelectors;
  // An alternate non-threadsafe flag
  private boolean _noMoreSelectorBoolean;

  // If true, we use the _noMoreSelectors and _contexts ThreadSafe support.
  // If false, we use _noMoreSelectorBoolean and _contextStack
  private static boolean _useThreadsafeSelectorStack;

  // True if this datagen context is being used for performance data generation
  private boolean _isPerfDataGenContext;
  
  /**
   * The default selectors differ only in that the second one generates UTF-8 text, chosen when
   * multibyte is configured.
   */
  public DataGenContext()
  {
    // Created always, so we don't need to synchronize getters
    _selectorsByPropertyByType = new HashMap();
    _selectorsByDataType = new HashMap();
    _typeToActiveInstance = new ThreadLocal();
    _noMoreSelectors = new ThreadLocal();
    _defaultSelector = new DefaultDataSelector();
    _defaultUTF8Selector = new DefaultDataSelector();
    _defaultUTF8Selector.setUseUtf8( true );
  }

  static
  {
    // Always allocate this stuff even if they're not used. Creation of the objects is inexpensive
    _contexts = new ThreadLocal();
    _contextStack = new Stack();
    _defaultContext = new DataGenContext();
    // Starts in shared, non-thread-local mode until useThreadSafeSelectorStack() is called.
    _useThreadsafeSelectorStack = false;
  }

  /**
   * @return active DataGenContext for this thread.
   */
  public static synchronized DataGenContext getActiveContext()
  {
    Stack context = getThreadLocalContext();
    DataGenContext retVal;

    if( !context.empty() )
    {
      retVal = (DataGenContext) context.peek();
    }
    else
    {
      retVal = _defaultContext;
    }

    return retVal;
  }
  /**
   * Resets the saved context and default context
   */
  public static synchronized void reset()
  {
    // Only the stack seen by the calling thread is cleared; in thread-safe mode other threads'
    // stacks are kept.
    Stack context = getThreadLocalContext();
    context.clear();
    _defaultContext = new DataGenContext();
  }

  /**
   * Pushes the <code>DataGenContext</code> specified by <code>dgc</code> on the stack and invokes
   * <code>block.run()</code>, popping after it returns.
   * @param dgc DataContext to use in the scope of <code>GWRunnable.run()</code>
   * @param block The <code>GWRunnable</code> to run in the scope of <code>dgc</code>.
   */
  public static void runWith( DataGenContext dgc, final GWRunnable block )
  {
    // Each push is matched by the pop in finally, so the stack stays balanced even if the block
    // throws.
    pushContext( dgc );
    try
    {
      block.run();
    }
    catch( Exception e )
    {
      // Checked exceptions from the block are rethrown unchecked, so callers need not declare
      // them.
      ExceptionUtil.throwUnchecked( e );
    }
    finally
    {
      popContext();
    }
  }

  /**
   * Pushes the given context onto the saved context stack. You must match this call
   * with a <code>popContext</code>.
   *
   * @param dgc - DataContext to push onto the stack
   */
  public static synchronized void pushContext( DataGenContext dgc )
  {
    getThreadLocalContext().push( dgc );
  }

  /**
   * Pops a context from the saved context stack.
   */
  public static synchronized void popContext()
  {
    Stack context = getThreadLocalContext();
    // Popping an empty stack is a no-op instead of an error.
    if( !context.empty() )
    {
      context.pop();
    }
  }

  public boolean isDataGenContextForPerf()
  {
    return _isPerfDataGenContext;
  }
  /**
   * Mark this context as one to be used for special "Perf" datagen handling
   */
  public void markContextForPerfDataGen()
  {
    _isPerfDataGenContext = true;
  }

  /**
   * UnMark this context as one to be used for special "Perf" datagen handling
   */
  public void unmarkContextForPerfDataGen()
  {
    _isPerfDataGenContext = false;
  }

  /**
   * Sets the active item of the specified {@code IEntityType}
   * @param type of active entity
   * @param activeItem referred to
   */
  public void setActiveItem( IEntityType type, Object activeItem )
  {
    // Active items are kept per thread, so each thread sees only the items it set.
    Map map = getThreadLocalTypeToActiveInstanceMap();
    map.put( type, activeItem );
  }

  /**
   * @param type of entity being fetched
   * @return the active item for the entity {@code IEntityType}
   */
  public Object getActiveItem( IEntityType type )
  {
    Map map = getThreadLocalTypeToActiveInstanceMap();
    return map.get( type );
  }

  /**
   * Removes all active items
   */
  public void clearActiveItems()
  {
    Map map = getThreadLocalTypeToActiveInstanceMap();
    map.clear();
  }

  /**
   * Returns the field-specific selector for the field, or null if there isn't one
   */
  private EntityPropertyInfoSelector getSelector( IEntityType type, IEntityPropertyInfo entityPropertyInfo )
  {
    EntityPropertyInfoSelector selector;
    Map selectorsByProperty = (Map) _selectorsByPropertyByType.get( type );
    if( selectorsByProperty != null )
    {
      // A missing entry yields null, which callers treat as no field selector.
      selector = (EntityPropertyInfoSelector) selectorsByProperty.get( entityPropertyInfo );
    }
    else
    {
      selector = null;
    }

    return selector;
  }

  /**
   * Returns the data-type specific selector for this data type, or null
   */
  private EntityPropertyInfoSelector getSelector( IDataType dataType )
  {
    return (EntityPropertyInfoSelector) _selectorsByDataType.get( dataType );
  }

  /**
   * This is the main functionality of DataGenContext.  It selects a value to be assigned to
   * a field that is part of a generated entity instance, based a series of heuristics.
   *
   * @param bean - Instance to generate data for
   * @param entityPropertyInfo of the property being set
   * @return the Object with which the field can be initialized
   */
  public Object getFieldValue( Bean bean, IEntityPropertyInfo entityPropertyInfo )
  {
    // Unless tests are running, noMoreSelectors() must have been called before generating data
    if( !noMoreSelectorsCalled() && !InitTab.isRunningTests() )
    {
      throw new IllegalStateException( "Please invoke noMoreSelectors() " +
                                       "before using this DataGenContext." );
    }

    // Let's assume, at the beginning, that we won't find a data selector
    EntityPropertyInfoSelector ds = null;

    // First, check in the data model for a field-specific selector. If there is one defined
    // on the specific entity subtype instance, the latter is used, otherwise data selector of supertypes
    // are tried (up to the root entity).
    IEntityType currentType = bean.getIntrinsicType();
    // The walk goes from the bean's own type up through its supertypes and stops at the first type
    // with a selector for this property.
    while( currentType != null && ds == null )
    {
      ds = getSelector( currentType, entityPropertyInfo );
      currentType = (IEntityType) currentType.getSupertype_Entity();
    }

    // If we couldn't find a field-specific selector, try the data type of the field
    if( ds == null )
    {
      // If a field has no data type, the data-type lookup is skipped and the default selector is
      // used.
      IDataType dt = DataTypes.get( entityPropertyInfo );
      if( dt != null )
      {
        ds = getSelector( dt );
      }
    }

    Object value;
    if( ds == null )
    {
      // Didn't find one -- use the default
      ds = getDefaultSelector();
      value = ds.getValue( bean, entityPropertyInfo );
    }
    else
    {
      // Custom selectors are locked on their class, so all instances of one selector class run one
      // at a time across threads; the default selector is not locked.
      synchronized( ds.getClass() )
      {
        value = ds.getValue( bean, entityPropertyInfo );
      }
    }

    return value;
  }

  private EntityPropertyInfoSelector getDefaultSelector()
  {
    return MultibyteConfig.isMultibyte() ? _defaultUTF8Selector : _defaultSelector;
  }
  
  /**
   * Sets an {@code IDataType} selector for the specified {@code IEntityType}
   * @param type of the entity on which to associate the {@code IDataType}
   * @param property for which a selector is to be configured
   * @param selector that is to be used for setting values of the parameterized {@code property}
   */
  public void setDataSelectorForField( IEntityType type, IPropertyInfo property, EntityPropertyInfoSelector selector )
  {
    // Make sure the user doesn't register that after the datagen process has started.
    if( noMoreSelectorsCalled() )
    {
      throw new IllegalStateException( "Cannot set data selector after noMoreSelectors() has been called" );
    }

    Map selectorsByProperty = (Map) _selectorsByPropertyByType.get( type );

    // The inner map for an entity type is created the first time a selector is registered for that
    // type.
    if( selectorsByProperty == null )
    {
      selectorsByProperty = new HashMap();
      _selectorsByPropertyByType.put( type, selectorsByProperty );
    }

    selectorsByProperty.put( property, selector );
  }

  /**
   * Specify a data selector for a given field of a given Bean. If this selector is present,
   * it will be used, in preference to the data-type specific one requested for that field,
   * to set the field value, granted the field is part of the entity type.  If that selector
   * is also absent, or if the field is not part of that entity, the default selector will
   * be used.
   * @param type - Class of entity instances to set
   * @param propertyName of field whose value to set.
   * @param selector - Selector to use to set the values.
   */
  public void setDataSelectorForField( IEntityType type, String propertyName, EntityPropertyInfoSelector selector )
  {
    IQueryablePropertyInfo propertyInfo = type.getTypeInfo_Entity().getProperty( propertyName );
    // The name must resolve to a property of the type; an unknown name throws instead of being
    // ignored.
    if( propertyInfo == null )
    {
      throw new IllegalArgumentException( "Field " + propertyName + " is not part of class " + type.toString() );
    }
    else
    {
      setDataSelectorForField( type, propertyInfo, selector );
    }
  }

  /**
   * Specify a data selector for the given data type. If this selector is present,
   * it will be used in preference to the default selector to initialize any value of that data type.
   * @param dataType - Datatype for which operation is requested.
   * @param selector of values for the dataType
   */
  public void setDataSelectorForDataType( IDataType dataType, EntityPropertyInfoSelector selector )
  {
    // Make sure the user doesn't register that after the datagen process has started.
    if( noMoreSelectorsCalled() )
    {
      throw new IllegalStateException( "Cannot set data selector after noMoreSelectors() has been called" );
    }
    _selectorsByDataType.put( dataType, selector );
  }

  /**
   * Remove the data selector specified for the property
   * @param type - Class of entity instances to set
   * @param property assigned dataSelector to be removed
   */
  public void clearDataSelectorForField( IEntityType type, IPropertyInfo property )
  {
    // Removing an unregistered field is a no-op; the registration lock is not checked here.
    Map selectorsByProperty = (Map) _selectorsByPropertyByType.get( type );

    if( selectorsByProperty != null )
    {
      selectorsByProperty.remove( property );
    }
  }

  /**
   * Remove all data selectors both specific to fields or to datatypes, and allow
   * selectors to be registered again.
   */
  public void clearDataSelectors()
  {
    _selectorsByPropertyByType.clear();
    _selectorsByDataType.clear();
    // Reopens registration, so noMoreSelectors() may be called again afterwards.
    allowMoreSelectors();
  }

  /**
   * Allow selectors to be modified.
   */
  private synchronized void allowMoreSelectors()
  {

    // In shared mode the flag is on this instance; in thread-safe mode it is reset only for the
    // calling thread.
    if( !_useThreadsafeSelectorStack )
    {
      _noMoreSelectorBoolean = false;
      return;
    }
    if( null == _noMoreSelectors )
    {
      return;
    }
    _noMoreSelectors.remove();
  }

  /**
   * Disallow selectors to be modified.
   */
  public synchronized void noMoreSelectors()
  {

    // Each mode allows one call until allowMoreSelectors() resets it; a second call throws.
    if( !_useThreadsafeSelectorStack )
    {
      if( _noMoreSelectorBoolean )
      {
        throw new IllegalStateException( "Expected noMoreSelectors() to be called at most once" );
      }
      _noMoreSelectorBoolean = true;
      return;
    }
    if( Boolean.TRUE.equals( _noMoreSelectors.get() ) )
    {
      throw new IllegalStateException( "Expected noMoreSelectors() to be called at most once" );
    }
    _noMoreSelectors.set( Boolean.TRUE );
  }

  /**
   * Change the behavior of the selector stack to be based on ThreadLocal.
   * <br/>
   * By default, the selector stack is non-ThreadLocal.
   */
  public static synchronized void useThreadSafeSelectorStack()
  {
    // Switching modes does not migrate state: contexts pushed or flags set in shared mode are not
    // seen through the thread-local ones.
    _useThreadsafeSelectorStack = true;
  }

  /**
   * @return the calling thread's {@code Map} of active items by {@code IEntityType}
   */
  private Map getThreadLocalTypeToActiveInstanceMap()
  {
    Map map = (Map) _typeToActiveInstance.get();

    // Created lazily per thread, so a first lookup on a new thread finds an empty map.
    if( map == null )
    {
      map = new HashMap();
      _typeToActiveInstance.set( map );
    }
    return map;
  }

  /**
   * @return the context stack in use: the shared one, or the calling thread's one in thread-safe mode
   */
  private static synchronized Stack getThreadLocalContext()
  {

    if( !_useThreadsafeSelectorStack )
    {
      return _contextStack;
    }
    Stack stack = (Stack) _contexts.get();

    if( stack == null )
    {
      stack = new Stack();
      _contexts.set( stack );
    }
    return stack;
  }

  /**
   * @return whether {@link #noMoreSelectors()} has been called
   */
  private synchronized boolean noMoreSelectorsCalled()
  {

    if( !_useThreadsafeSelectorStack )
    {
      return _noMoreSelectorBoolean;
    }
    Boolean noMore = (Boolean) _noMoreSelectors.get();

    if( noMore == null )
    {
      // Stores false for the thread so later lookups find an explicit value.
      noMore = Boolean.FALSE;
      _noMoreSelectors.set( noMore );
    }
    return noMore.booleanValue();
  }

  /**
   * Set a flag to return default values for all fields of generic type instead of generating
   * actual values.
   * @param ignoreDefaultValues - If true, set default values for all fields.
   */
  public void setIgnoreDefaultValues( boolean ignoreDefaultValues )
  {
    // Affects both default selectors.
    _defaultSelector.setIgnoreDefaultValues( ignoreDefaultValues );
    _defaultUTF8Selector.setIgnoreDefaultValues( ignoreDefaultValues );
  }
}
