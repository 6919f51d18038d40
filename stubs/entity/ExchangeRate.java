// Stand-in for the platform's generated entity ExchangeRate.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.math.BigDecimal;
import java.util.function.Supplier;

import typekey.Currency;

public interface ExchangeRate extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ExchangeRate");
  StandInEntityType.Prop BASECURRENCY_PROP = new StandInEntityType.Prop("ExchangeRate", "BaseCurrency");
  StandInEntityType.Prop PRICECURRENCY_PROP = new StandInEntityType.Prop("ExchangeRate", "PriceCurrency");
  StandInEntityType.Prop EXCHANGERATESET_PROP = new StandInEntityType.Prop("ExchangeRate", "ExchangeRateSet");

  Currency getBaseCurrency();

  Currency getPriceCurrency();

  ExchangeRateSet getExchangeRateSet();

  BigDecimal getRate();

  void setRate(BigDecimal value);
}
