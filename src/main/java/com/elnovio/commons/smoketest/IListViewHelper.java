package com.elnovio.commons.smoketest;

/**
 * The list view helper of the older helpers; it pages a list view like {@link IPagingHelper}.
 */
public interface IListViewHelper extends IPagingHelper {
}
