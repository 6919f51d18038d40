// Stand-in for the platform's gw.entity.ITypekeyPropertyInfo: an entity column that holds a typekey.
package gw.entity;

public interface ITypekeyPropertyInfo extends IColumnPropertyInfo {
}
