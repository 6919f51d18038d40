// Stand-in for the platform's row of a query that selects columns.
package gw.api.database;

public interface QueryRow {
}
