package com.elnovio.testharness.datagen;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

/**
 * Base class of the data generation helpers
 *
 */

public abstract class AbstractDataGen
{
  private static int _seed = 1;

  /**
   * Initialize the seed with which new {@code java.util.Random} objects will be instantiated
   * @param seedValue - Seed to initialize the pseudo random number generator
   */
  public static void setSeed( int seedValue )
  {
    // A negative seed is stored as its absolute value, so seeds start non-negative.
    _seed = Math.abs( seedValue );
  }

  /**
   * @return The next seed value to test
   */
  public static int nextSeed()
  {
    // Returns the current seed and advances it, so successive calls hand out 1, 2, 3 and so on
    // from the initial seed.
    int retVal = _seed++;
    // When the counter overflows past the largest int it wraps negative; the sequence then
    // restarts at zero.
    if( retVal < 0 )
    {
      _seed = 0;
      retVal = 0;
    }
    return retVal;
  }

  /**
   *
   * @param context to add phone data type {@link EntityPropertyInfoSelector}
   */
  public static void addPhoneDataTypeSelector( DataGenContext context )
  {
    // Each # in the pattern stands for a generated character; the fixed characters are copied as
    // written.
    context.setDataSelectorForDataType( PLDataTypes.phone(), new PatternedStringSelector( "6##-###-#### x####" ) );
  }

  /**
   *
   * @param context to add ssn data type {@link EntityPropertyInfoSelector}
   */
  public static void addSsnDataTypeSelector( DataGenContext context )
  {
    context.setDataSelectorForDataType( PLDataTypes.ssn(), new PatternedStringSelector( "###-##-####" ));
  }

  /**
   *
   * @param context to add claimnumber data type {@link EntityPropertyInfoSelector}
   */
  public static void addClaimNumberDataTypeSelector( DataGenContext context )
  {
    context.setDataSelectorForDataType( PLDataTypes.claimnumber(), new PatternedStringSelector( "###-##-######" ));
  }

  /**
   *
   * @param context to add creditcardnumber data type {@link EntityPropertyInfoSelector}
   */
  public static void addCreditCardNumberDataTypeSelector( DataGenContext context )
  {
    context.setDataSelectorForDataType( PLDataTypes.creditcardnumber(), new PatternedStringSelector( "####-####-####-####" ));
  }

  /**
   * @param context to add dateonly data type {@link EntityPropertyInfoSelector}
   */
  public static void addDateOnlyDataTypeSelector( DataGenContext context )
  {
    // Date-only fields get today's date rather than a random one.
    context.setDataSelectorForDataType( PLDataTypes.dateonly(), new CurrentDateSelector() );
  }

  /**
   * @param context to add duns data type {@link EntityPropertyInfoSelector}
   */
  public static void addDunsDataTypeSelector( DataGenContext context )
  {
    context.setDataSelectorForDataType( PLDataTypes.duns(), new PatternedStringSelector( "##-###-####" ) );
  }

  /**
   * @param context to add employmentclassification data type {@link EntityPropertyInfoSelector}
   */
  public static void addEmploymentClassificationDataTypeSelector( DataGenContext context )
  {
    context.setDataSelectorForDataType( PLDataTypes.employmentclassification(), new PatternedStringSelector( "######" ) );
  }
}
