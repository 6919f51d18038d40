// Stand-in for the platform's result of a query, with rows of type R from entities of type T.
package gw.api.database;

public interface IQueryResult<R, T> extends Iterable<R> {
}
