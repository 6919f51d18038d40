// Stand-in for the platform's column of a query's select list.
package gw.api.database;

public interface IQuerySelectColumn {
}
