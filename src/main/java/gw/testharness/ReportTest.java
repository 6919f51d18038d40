package gw.testharness;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.testharness.taghandlers.ReportTestTagHandler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Date;

/**
 * Marks a test that depends on report data.  Makes sure that all beans are committed to the database before each @Test
 * method is run.  This is set at the class level.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@UseHandlerFactory(ProductExtendableTagHandlerFactory.class)
public @interface ReportTest {

  /**
   * Utility classes for the ReportTest.
   */
  static public final class Util {
    private Util() {}

    /**
     * Converts a date to a literal understood by the DB for the purposes of a WHERE clause.
     */
    static public String formatDateLiteral(Date d) {
      // Trimming to the day means only the date part reaches the literal.
      d = DateTimeUtil.trimToDay(d);
      return PLDataTypes.datetime().asPersistentDataType().toSqlLiteral(d);
    }

    /**
     * Makes sure all necessary DB updates are performed and beans are committed prior to each test method being called.
     * Call this from your tests inside an @beforeMethod so the data is ready.
     */
    static public void beforeMethod() throws Exception {
      // Must be called before each test method so report data is committed first.
      ReportTestTagHandler.beforeMethod();
    }
  }

}
