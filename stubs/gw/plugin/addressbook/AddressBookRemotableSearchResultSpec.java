// Stand-in for the platform's paging and sorting of an address book search.
package gw.plugin.addressbook;

public class AddressBookRemotableSearchResultSpec {
  private int _startRow;
  private int _maxResults;

  public int getStartRow() {
    return _startRow;
  }

  public void setStartRow(int startRow) {
    _startRow = startRow;
  }

  public int getMaxResults() {
    return _maxResults;
  }

  public void setMaxResults(int maxResults) {
    _maxResults = maxResults;
  }
}
