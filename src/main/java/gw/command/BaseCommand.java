/*
 * Base for commands that read named, typed arguments and the variables of a page location, and
 * that run work inside a new transaction bundle. Each argument getter scans the shared _arguments
 * list with a small predicate class and converts the first match with an Argument conversion
 * method. getVariableOfType looks up a variable on the top location by its declared type and reads
 * its value through that location. runWithNewBundle wraps a caller's function in BundleRunner and
 * BlockRunnableProxy so Transaction.runWithNewBundle can call it with the bundle, then hands back
 * whatever the function returned.
 */
package gw.command;

import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.symbol.VariableElement;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.IFunction1;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

public class BaseCommand implements gw.lang.reflect.gs.IGosuClassObject {

	// Adapts a Gosu block to Transaction.BlockRunnable.
	public static class BlockRunnableProxy implements gw.transaction.Transaction.BlockRunnable, gw.lang.reflect.gs.IGosuClassObject {
		/**
		 * The wrapped block; run passes the bundle to it as its only argument.
		 */
		final gw.lang.function.IBlock _block;

		static final String BLOCK_RUNNABLE_NAME = "gw.transaction.Transaction.BlockRunnable";

		static {
			// Runs the bootstrap when this nested class is loaded, before any instance is built.
			Bootstrap.init();
		}

		public BlockRunnableProxy(final gw.lang.function.IBlock block) {
			_block = block;
		}

		@Override
		public String toString() {
			return _block.toString();
		}

		@Override
		public void run(gw.pl.persistence.core.Bundle bundle) {
			_block.invokeWithArgs(bundle);
		}

		public gw.lang.reflect.IType getIntrinsicType() {
			return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
		}
	}


	/**
	 * Location that getVariableOfType reads both the variable list and the property values from.
	 */
	Location<LocationConfig> _location;
	public Location<LocationConfig> getTopLocation() {
		return _location;
	}
	
	public void setTopLocation(Location<LocationConfig> location) {
		_location = location;
	}
	
	/**
	 * Starts empty; setArguments swaps in the caller's list itself and getArguments returns that
	 * same list, so changes made through either are seen by every getter.
	 */
	List<Argument<Object>> _arguments = new ArrayList<Argument<Object>>();

	static {
		Bootstrap.init();
	}
	
	public List<Argument<Object>> getArguments() {
		return _arguments;
	}
	
	public void setArguments(List<Argument<Object>> arguments){
		_arguments = arguments;
	}

  /**
   * Returns the string form of the first argument whose name matches. The predicate matches when
   * both names are the same reference or are equal non-null strings, so a null name picks the
   * first argument whose name is null. The name sits in a one-element array so the local predicate
   * class can hold it.
   */
  public String getArgument(String name) {
    class NameMatchForArgument extends gw.lang.function.Function1 {
      private final String[] argName;
      public NameMatchForArgument(final String[] argNameHolder) {
        this.argName = argNameHolder;
      }
      @Override
      public final Object invoke(final Object arg0) {
        final gw.command.Argument arg = ((Argument<java.lang.Object>) arg0);
        return (((arg == null) ? ((java.lang.String) null) : arg.getName()) == this.argName[0]) || (((arg == null) ? ((java.lang.String) null) : arg.getName()) != null && this.argName[0] != null
 && ((arg == null) ? ((java.lang.String) null) : arg.getName()).equals(this.argName[0]));
      }
    }
    return ((Argument) gw.lang.enhancements.CoreIterableEnhancement.firstWhere(_arguments, new NameMatchForArgument(new String[] {name}))).asString();
  }

  /**
   * Same lookup as getArgument, converting the matched argument with asBigDecimal.
   */
  public BigDecimal getArgumentAsBigDecimal(String name) {
    class NameMatchForBigDecimalArgument extends gw.lang.function.Function1 {
      private final String[] argName;
      public NameMatchForBigDecimalArgument(final String[] argNameHolder) {
        this.argName = argNameHolder;
      }
      @Override
      public final Object invoke(final Object arg0) {
        final gw.command.Argument arg = ((Argument<java.lang.Object>) arg0);
        return (((arg == null) ? ((java.lang.String) null) : arg.getName()) == this.argName[0]) || (((arg == null) ? ((java.lang.String) null) : arg.getName()) != null && this.argName[0] != null
 && ((arg == null) ? ((java.lang.String) null) : arg.getName()).equals(this.argName[0]));
      }
    }
    return ((Argument) gw.lang.enhancements.CoreIterableEnhancement.firstWhere(_arguments, new NameMatchForBigDecimalArgument(new String[] {name}))).asBigDecimal();
  }

  public Date getArgumentAsDate(String name) {
    class NameMatchForDateArgument extends gw.lang.function.Function1 {
      private final String[] argName;
      public NameMatchForDateArgument(final String[] argNameHolder) {
        this.argName = argNameHolder;
      }
      @Override
      public final Object invoke(final Object arg0) {
        final gw.command.Argument arg = ((Argument<java.lang.Object>) arg0);
        return (((arg == null) ? ((java.lang.String) null) : arg.getName()) == this.argName[0]) || (((arg == null) ? ((java.lang.String) null) : arg.getName()) != null && this.argName[0] != null
 && ((arg == null) ? ((java.lang.String) null) : arg.getName()).equals(this.argName[0]));
      }
    }
    Date date = ((Argument) gw.lang.enhancements.CoreIterableEnhancement.firstWhere(_arguments, new NameMatchForDateArgument(new String[] {name}))).asDate();
    // When the matched argument yields no date, the current date is returned instead, so a blank
    // date argument reads as today.
    return date == null ? gw.util.GWBaseDateCoreEnhancement.getCurrentDate() : date;
  }

  public int getArgumentAsInt(String name) {
    class NameMatchForIntArgument extends gw.lang.function.Function1 {
      private final String[] argName;
      public NameMatchForIntArgument(final String[] argNameHolder) {
        this.argName = argNameHolder;
      }
      @Override
      public final Object invoke(final Object arg0) {
        final gw.command.Argument arg = ((Argument<java.lang.Object>) arg0);
        return (((arg == null) ? ((java.lang.String) null) : arg.getName()) == this.argName[0]) || (((arg == null) ? ((java.lang.String) null) : arg.getName()) != null && this.argName[0] != null
 && ((arg == null) ? ((java.lang.String) null) : arg.getName()).equals(this.argName[0]));
      }
    }
    Integer value = ((Argument) gw.lang.enhancements.CoreIterableEnhancement.firstWhere(_arguments, new NameMatchForIntArgument(new String[] {name}))).asInt();
    // A null value becomes 0, so an argument holding no number reads as 0.
    return value == null ? 0 : value.intValue();
  }

  // Unlike the other getters, matches the argument name ignoring case.
  public String getArgumentAsString(String name) {
    class IgnoreCaseNameMatch extends gw.lang.function.Function1 {
      private final String[] argName;
      public IgnoreCaseNameMatch(final String[] argNameHolder) {
        this.argName = argNameHolder;
      }
      @Override
      public final Object invoke(final Object arg0) {
        final gw.command.Argument arg = ((Argument<java.lang.Object>) arg0);
        // For example, a requested name of "Count" matches an argument named "count".
        return (((arg == null) ? ((java.lang.String) null) : arg.getName()).equalsIgnoreCase(this.argName[0]));
      }
    }
    return ((Argument) gw.lang.enhancements.CoreIterableEnhancement.firstWhere(_arguments, new IgnoreCaseNameMatch(new String[] {name}))).asString();
  }

  protected void displayMessage(String infoMessage) {
    gw.api.util.LocationUtil.addRequestScopedInfoMessage(infoMessage);
  }

  /**
   * Finds the first variable on the top location whose declared type equals type, reads that
   * variable's value by name from the location, and coerces it to the type typeResolver yields.
   * Example: with variables a of type String and b of type Integer and type Integer, it reads b.
   */
  protected Object getVariableOfType(final gw.lang.reflect.LazyTypeResolver typeResolver, final gw.lang.reflect.IType type) {
    Location<LocationConfig> topLocation = this.getTopLocation();
    Collection variables = topLocation == null ? (Collection) null : topLocation.getVariables();
    // The raw variable collection becomes a list typed as VariableElement over
    // VariableElementConfig, the type variableElementType resolves lazily.
    List variableList = CoreIterableEnhancement.toList(variables, new LazyTypeResolver(() -> variableElementType(typeResolver)));
    VariableElement element = (VariableElement) CoreIterableEnhancement.firstWhere(variableList, new TypeMatchForVariable(new gw.lang.reflect.IType[] {type}, typeResolver));
    String variableName = element == null ? (String) null : element.getName();
    return TypeAsTransformer.coerceValue(this.getTopLocation().getPropertyValue(variableName), (gw.lang.reflect.IType) typeResolver.get(), TypeVariableCoercer.instance());
  }

  /**
   * Resolves the parameterized variable element type by full name in the default module.
   */
  private gw.lang.reflect.IType variableElementType(final gw.lang.reflect.LazyTypeResolver typeResolver) {
    return TypeSystem.getByFullName("com.elnovio.pl.web.symbol.VariableElement", "_default_").getParameterizedType(TypeSystem.getByFullName("com.elnovio.pl.web.symbol.VariableElementConfig", "_default_"));
  }

  protected <T> T runWithNewBundle(gw.lang.function.IFunction1<T, gw.pl.persistence.core.Bundle> runner) {
    // One-element holder: the block returns nothing through Transaction, so BundleRunner writes
    // the runner's result into result[0], which is read after the transaction call returns.
    final T[] result = ((T[]) new Object[] {null});

    // Transaction calls BlockRunnableProxy.run with the new bundle, which invokes BundleRunner,
    // which calls runner with that same bundle.
    gw.transaction.Transaction.runWithNewBundle(new BlockRunnableProxy(new BundleRunner(result, new IFunction1[] {runner})));

    // Still null if the runner was never invoked.
    return result[0];
  }

  /**
   * Reports the Gosu runtime type of this object.
   */
  public gw.lang.reflect.IType getIntrinsicType() {
    return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
  }

  /**
   * Calls runner[0] with the bundle it receives and stores the return value in result[0]; both
   * arrays are shared with runWithNewBundle.
   */
  public class BundleRunner extends gw.lang.function.Procedure1 {
    private final Object[] result;
    private final IFunction1[] runner;
    public BundleRunner(final Object[] resultHolder, final IFunction1[] runnerHolder) {
      this.result = resultHolder;
      this.runner = runnerHolder;
    }
    @Override
    public final void invoke(final Object arg0) {
      final gw.pl.persistence.core.Bundle arg = ((gw.pl.persistence.core.Bundle) arg0);
      this.result[0] = (Object)this.runner[0].invoke(arg);
    }
  }
  /**
   * Matches a VariableElement whose getType() is the same reference as, or equals,
   * variableType[0]; two null types also match.
   */
  public class TypeMatchForVariable extends gw.lang.function.Function1 {
    private final gw.lang.reflect.IType[] variableType;
    final gw.lang.reflect.LazyTypeResolver resolver;
    public TypeMatchForVariable(final gw.lang.reflect.IType[] typeHolder, final gw.lang.reflect.LazyTypeResolver typeResolver) {
      this.variableType = typeHolder;
      this.resolver=typeResolver;
    }
    @Override
    public final Object invoke(final Object arg0) {
      final com.elnovio.pl.web.symbol.VariableElement arg = ((com.elnovio.pl.web.symbol.VariableElement) arg0);
      return (((arg == null) ? ((gw.lang.reflect.IType) null) : arg.getType()) == this.variableType[0]) || (((arg == null) ? ((gw.lang.reflect.IType) null) : arg.getType()) != null && this.variableType[0] != null
 && ((arg == null) ? ((gw.lang.reflect.IType) null) : arg.getType()).equals(this.variableType[0]));
    }
  }
}
