// Stand-in for the platform's gw.entity.ILinkPropertyInfo: an entity property that refers to another entity.
package gw.entity;

public interface ILinkPropertyInfo extends IEntityPropertyInfo {
}
