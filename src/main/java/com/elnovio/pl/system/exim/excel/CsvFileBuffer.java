/*
 * Compares and filters CSV lines after stripping their trailing commas, so lines that differ only
 * in empty trailing fields count as equal, and the inherited ignore check sees the stripped text.
 */
package com.elnovio.pl.system.exim.excel;

import com.elnovio.commons.util.FileBuffer;

import org.apache.commons.lang.StringUtils;

public class CsvFileBuffer extends FileBuffer {

	@Override
	protected boolean lineShouldBeIgnored(String line) {
		return super.lineShouldBeIgnored(getSignificantValue(line));
	}

	protected boolean areDifferent(String line1, String line2) {
		return ! getSignificantValue(line1).equals(getSignificantValue(line2));
	}

	private String getSignificantValue(String line) {
		return StringUtils.stripEnd(line, ",");
	}
}
