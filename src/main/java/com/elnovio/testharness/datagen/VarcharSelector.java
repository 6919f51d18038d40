package com.elnovio.testharness.datagen;

import gw.datatype.DataTypes;
import gw.entity.IEntityPropertyInfo;

import java.util.Random;

/**
 * Abstract VarcharSelector class containing the logic fo selecting a length of a random varchar.
 */
public abstract class VarcharSelector implements EntityPropertyInfoSelector {
  private StringLengthSelector _lengthSelector;

  protected VarcharSelector(final Random random) {
    _lengthSelector = new DefaultLengthSelector(random);
  }

  protected VarcharSelector(final StringLengthSelector lengthSelector) {
    _lengthSelector = lengthSelector;
  }

  int getLength(final IEntityPropertyInfo entityPropertyInfo) {
    return _lengthSelector.getLength(entityPropertyInfo);
  }

  private static class DefaultLengthSelector implements StringLengthSelector {
    private int _seed;

    DefaultLengthSelector(final Random random) {
      // The seed is fixed at construction, so one selector always returns the same length for the
      // same column.
      _seed = random.nextInt(Integer.MAX_VALUE);
    }

    public int getLength(final IEntityPropertyInfo entityPropertyInfo) {
      final String seedString = Integer.toString(_seed);
      final Integer length = DataTypes.get(entityPropertyInfo).asConstrainedDataType().getLength(null, null);
      // A column with no declared length gives length 0.
      int columnSize = length != null ? length.intValue() : 0;

      // This is a hedge against giving back a bigger string than the column allows for. size is limited to an
      // arbitrary number that is unlikely to be actually manifested in actual code.
      if (columnSize > 2048) {
        columnSize = 2048;
      }

      // The divisor is at most 1 and usually negative, e.g. seed 12345 gives 1+1-5 = -3, so 255
      // becomes 85.
      int divisor = (1 + (_seed % 2) - seedString.length());
      if (divisor == 0) {
        // A zero divisor would throw, so it is replaced by 1, which returns the full column size.
        divisor = 1;
      }
      int retVal = Math.abs(columnSize / divisor);
      // The result never exceeds the capped column size.
      if (retVal < 0 || retVal > columnSize) {
        retVal = columnSize;
      }

      return retVal;
    }
  }

  /**
   * An interface describing helper classes that can identify the length of a particular
   * varchar column defined for an entity type.
   */
  public interface StringLengthSelector {
    /**
     * Returns an integer that represents the length for a field specified by
     * the entityPropertyInfo parameter.
     *
     * @param entityPropertyInfo The property info that describes the length selected.
     * @return the length
     */
    int getLength(IEntityPropertyInfo entityPropertyInfo);
  }
}
