/*
 * Produces random alphabetic strings that contain one newline, and the total length is fixed at
 * construction.
 */
package gw.api.databuilder;

import gw.api.datagen.DatagenUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

public  class RandomStringWithNewlineGenerator implements ValueGenerator {

    private int _length;

  	public RandomStringWithNewlineGenerator(int length) {
  		// Values below 3 are rejected so that _length - 3 in create stays at least zero.
  		if (length < 3) {
  			throw new IllegalArgumentException("This generator works only when length is 3 or more");
  		}
  			
  		_length = length;
  	}
  	
    public Object create(BuilderContext context) {
      // For length 10, split comes from getRandomNumber(1, 7). The result is split letters, a
      // newline, and 10 - split - 1 letters, which is 10 characters in total.
      int split = DatagenUtil.getRandomNumber(1, _length-3);
      return DatagenUtil.getRandomAlphaString(split) + "\n" + DatagenUtil.getRandomAlphaString(_length-split-1);
    }

    public IType getValueType() {
      return JavaTypes.STRING();
    }

}
