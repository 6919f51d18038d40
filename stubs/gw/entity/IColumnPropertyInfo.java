// Stand-in for the platform's gw.entity.IColumnPropertyInfo: an entity property stored in a column.
package gw.entity;

public interface IColumnPropertyInfo extends IEntityPropertyInfo {
}
