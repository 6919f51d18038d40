/*
 * Produces random Integer values through DatagenUtil, with Integer.MAX_VALUE passed as the bound.
 */
package gw.api.databuilder;

import gw.api.datagen.DatagenUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

public  class RandomIntegerGenerator implements gw.api.databuilder.ValueGenerator {

    public Object create(BuilderContext context) {
      // The bound passed is the largest int value.
      return DatagenUtil.getRandomNumber(Integer.MAX_VALUE);
    }

    public IType getValueType() {
      return JavaTypes.INTEGER();
    }

}
