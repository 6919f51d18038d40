/*
 * Holds one SmokeTestPage for subclasses to reach through getPage. A null page is rejected with
 * IllegalArgumentException, so getPage never returns null.
 */
package com.elnovio.commons.smoketest.htmlpage;

/**
 * Responsible for managing access to a smoke test page.
 */
public class AbstractSmokeTestPageHelper {
    private final SmokeTestPage _page;

    public AbstractSmokeTestPageHelper(SmokeTestPage smokeTestPage) {
        if (smokeTestPage == null) {
            throw new IllegalArgumentException("SmokeTestPageHelper must be constructed with a valid SmokeTestPage");
        }
        _page = smokeTestPage;
    }

    protected SmokeTestPage getPage() {
        return _page;
    }
}
