/*
 * Produces random alphabetic strings whose length is fixed when the generator is constructed.
 */
package gw.api.databuilder;

import gw.api.datagen.DatagenUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

public  class RandomStringGenerator implements ValueGenerator {

    private int _length;

  	public RandomStringGenerator(int length) {
  		_length = length;
  	}
  	
    public Object create(BuilderContext context) {
      // Every call asks DatagenUtil for a new random string of the configured length.
      return DatagenUtil.getRandomAlphaString(_length);
    }

    public IType getValueType() {
      return JavaTypes.STRING();
    }

}
