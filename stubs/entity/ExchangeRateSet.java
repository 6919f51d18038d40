// Stand-in for the platform's generated entity ExchangeRateSet.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.Date;
import java.util.function.Supplier;

public interface ExchangeRateSet extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ExchangeRateSet");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("ExchangeRateSet", "Name");
  StandInEntityType.Prop DESCRIPTION_PROP = new StandInEntityType.Prop("ExchangeRateSet", "Description");
  StandInEntityType.Prop EFFECTIVEDATE_PROP = new StandInEntityType.Prop("ExchangeRateSet", "EffectiveDate");
  StandInEntityType.Prop EXPIREDATE_PROP = new StandInEntityType.Prop("ExchangeRateSet", "ExpireDate");
  StandInEntityType.Prop MARKETRATES_PROP = new StandInEntityType.Prop("ExchangeRateSet", "MarketRates");
  StandInEntityType.Prop EXCHANGERATES_PROP = new StandInEntityType.Prop("ExchangeRateSet", "ExchangeRates");

  String getName();

  String getDescription();

  Date getEffectiveDate();

  Date getExpireDate();

  Boolean getMarketRates();

  ExchangeRate[] getExchangeRates();
}
