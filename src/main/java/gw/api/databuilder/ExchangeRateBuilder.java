package gw.api.databuilder;

import entity.ExchangeRate;
import entity.ExchangeRateSet;

import gw.api.databuilder.populator.AbstractBeanPopulator;

import java.math.BigDecimal;

import typekey.Currency;

@SuppressWarnings("UnusedDeclaration")
public class ExchangeRateBuilder extends DataBuilder<ExchangeRate, ExchangeRateBuilder> {

  public ExchangeRateBuilder() {
    super(ExchangeRate.TYPE.get());
  }

  /**
   * A malformed rate string throws NumberFormatException here, before anything is built. "2.00"
   * keeps a scale of 2.
   */
  public ExchangeRateBuilder(String baseCurrency, String priceCurrency, String rate) {
    this();
    withBaseCurrency(Currency.getTypeKey(baseCurrency));
    withPriceCurrency(Currency.getTypeKey(priceCurrency));
    withRate(new BigDecimal(rate));
  }

  public ExchangeRateBuilder withBaseCurrency(Currency currency) {
    set(ExchangeRate.BASECURRENCY_PROP.get(), currency);
    return this;
  }

  public ExchangeRateBuilder withPriceCurrency(Currency currency) {
    set(ExchangeRate.PRICECURRENCY_PROP.get(), currency);
    return this;
  }

  public ExchangeRateBuilder withRate(BigDecimal rate) {
    // Each call adds a populator under a new key, so repeated calls all run. They share the
    // default order and run in call order, so the last rate given is the one left.
    addPopulator(new AbstractBeanPopulator<ExchangeRate>(rate) {
    	@Override
        public void execute(ExchangeRate exchangeRate, Object[] vals) {
        	exchangeRate.setRate((BigDecimal) vals[0]);
        }
    });
    return this;
  }

  /**
   * When calling this method, the ExchangeRate, based on this builder, will be added to the {@link entity.ExchangeRateSet} provided.
   *
   * @param exchangeRateSet The ExchangeRateSet that may hold this exchange rate.
   * @return The builder being manipulated.
   */
  public ExchangeRateBuilder onExchangeRateSet(ExchangeRateSet exchangeRateSet) {
    set(ExchangeRate.EXCHANGERATESET_PROP.get(), exchangeRateSet);
    // Stored as a property value keyed on the property, so this and the builder overload replace
    // each other.
    return this;
  }
  
  /**
   * When calling this method, the ExchangeRate, based on this builder, will be added to an {@link entity.ExchangeRateSet
   * ExchangeRateSet} that the ExchangeRateSetBuilder will create for you.
   * 
   * @param exchangeRateSetBuilder The builder of the ExchangeRateSet that holds this exchange rate.
   * @return The builder being manipulated.
   */
  public ExchangeRateBuilder onExchangeRateSet(ExchangeRateSetBuilder exchangeRateSetBuilder) {
    set(ExchangeRate.EXCHANGERATESET_PROP.get(), exchangeRateSetBuilder);
    return this;
  }
}
