// Stand-in for the platform's property holding a monetary amount.
package gw.entity;

public interface IMonetaryAmountPropertyInfo extends IEntityPropertyInfo {
}
