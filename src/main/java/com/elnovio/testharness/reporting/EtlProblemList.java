package com.elnovio.testharness.reporting;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.lang.PublishInGosu;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Stores and reports a list of problems found during the verification of an EtlTestCase.
 * {@link #setHeading(String)} is used to set headings for logically-related problems.
 * {@link #addProblem(String)} and {@link #addProblems(Collection)} are used to report problems.
 * toString() formats the problem list in such a way that lists reported under the same heading are treated as
 * if they are a single list of problems.
 * <p/>
 * In fail fast mode (the default when not running tests in a suite) each call to {@link #addProblem(String)} or
 * {@link #addProblems(Collection)} that adds a problem fails the test immediately.
 * <p/>
 * If other test libraries are used to perform verifications, they should be used only when the EtlProblemList is
 * empty, otherwise they may report misleading failures due to the early aborting of test execution caused by
 * fail fast.
 */
@PublishInGosu
public class EtlProblemList {

	private final Map<String, List<String>> _problemsByHeading = Maps.newLinkedHashMap();
	private List<String> _currentProblems = null;
	private boolean _failFast;


	public EtlProblemList() {
		// Fails fast only outside a suite run, so suite runs collect all problems before failing.
		_failFast = !InitTab.isRunningTestsInSuite();
		// Creates a default heading so addProblem works before any setHeading call.
		newHeading("Problems");
	}

	/**
	 * Sets the current heading that will be used for all subsequent addProblem(...) calls. If a heading already exists
	 * problems will be stored away under it.
	 */
	public void setHeading(String heading) {
		// Null headings are rejected here before logging; reusing an existing heading appends to
		// its earlier list, keeping its original position in the output.
		PLLoggerCategory.TEST.info(Preconditions.checkNotNull(heading, "Heading must not be null"));
		if (_problemsByHeading.containsKey(heading)) {
			_currentProblems = _problemsByHeading.get(heading);
		} else {
			newHeading(heading);
		}
	}

	/**
	 * Once this mode is selected the test is failed with the full problem list immediately when a problem is added.
	 */
	public EtlProblemList withFailFast() {
		_failFast = true;
		return this;
	}

	public EtlProblemList withFailSlow() {
		_failFast = false;
		return this;
	}

	/**
	 * Stores away the provided problem under the current heading and immediately fails the test if fail fast mode is
	 * being used.
	 */
	public void addProblem(String problem) {
		// In fail fast mode the assertion error carries every problem recorded so far, not just
		// this one.
		_currentProblems.add(Preconditions.checkNotNull(problem, "Problem description cannot be null"));
		if (_failFast) {
			fail();
		}
	}

	public void addProblems(Collection<String> problems) {
		Preconditions.checkNotNull(problems, "Problem description list cannot be null");
		// An empty collection never fails, even in fail fast mode.
		if (!problems.isEmpty()) {
			_currentProblems.addAll(problems);
			if (_failFast) {
				fail();
			}
		}
	}

	/** Returns true if this problem list is empty. */
	public boolean isEmpty() {
		for (List<String> problems : _problemsByHeading.values()) {
			if (!problems.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Generates a junit assertion error for this problem list if it is not empty. */
	public void assertEmpty() {
		if (!isEmpty()) {
			fail();
		}
	}

	/**
	 * Headings with no problems are omitted; problems are indented by two spaces under their
	 * heading, in insertion order.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (String heading : _problemsByHeading.keySet()){
			List<String> problems = _problemsByHeading.get(heading);
			if (!problems.isEmpty()) {
				builder.append(heading).append("\n");
				for (String problem : problems) {
					builder.append("  ").append(problem).append("\n");
				}
			}
		}
		return builder.toString();
	}

	private void newHeading(String heading) {
		_currentProblems = Lists.newArrayList();
		_problemsByHeading.put(heading, _currentProblems);
	}

	private void fail() {
		Assert.fail(toString());
	}
}
