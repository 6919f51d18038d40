// Stand-in for the platform's cache of a session's search criteria.
package com.elnovio.pl.web.search;

public class SearchCache {
}
