// Stand-in for the platform's gw.entity.IEdgeLinkPropertyInfo: a link kept in a join (edge) table.
package gw.entity;

public interface IEdgeLinkPropertyInfo extends ILinkPropertyInfo {
}
