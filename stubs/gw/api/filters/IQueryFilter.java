// Stand-in for the platform's filter on a query result.
package gw.api.filters;

public interface IQueryFilter {
}
