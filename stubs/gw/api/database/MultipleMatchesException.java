// Stand-in for the platform's failure of a query that was to find at most one row and found more.
package gw.api.database;

public class MultipleMatchesException extends RuntimeException {
  public MultipleMatchesException(String message) {
    super(message);
  }
}
