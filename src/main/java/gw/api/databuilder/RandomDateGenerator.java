/*
 * Produces a random Date that lies between a start date and an end date fixed when the generator
 * is built.
 */
package gw.api.databuilder;

import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.datagen.DatagenUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.Date;

  public class RandomDateGenerator implements ValueGenerator {

	private Date _startDate;
	private Date _endDate;
	
  	public RandomDateGenerator() {
  		// Both bounds are computed once at construction: now, and 100 days after now. A long-lived
  		// instance keeps that original window.
  		this(DateTimeUtil.getNow(), DateTimeUtil.addDays(DateTimeUtil.getNow(), 100, true));
  	}
  	
  	public RandomDateGenerator(Date startDate, Date endDate) {
  		_startDate = startDate;
  		_endDate = endDate;
  	}
  		
    public Object create(BuilderContext context) {
      return DatagenUtil.getRandomDateBetween(_startDate, _endDate);
    }

    public IType getValueType() {
      return JavaTypes.DATE();
    }

}
