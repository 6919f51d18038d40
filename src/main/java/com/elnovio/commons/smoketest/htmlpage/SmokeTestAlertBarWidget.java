/*
 * Alert bar widget whose clickable target is its label child rather than the widget element
 * itself.
 */
package com.elnovio.commons.smoketest.htmlpage;

import java.util.Optional;

import org.jsoup.nodes.Element;

public class SmokeTestAlertBarWidget extends SmokeTestSimpleActionWidget {
    public SmokeTestAlertBarWidget(Element element) {
        super(element);
    }

    @Override
    public Optional<Element> findClickable() {
        // Looks for a descendant with id "<widget id>-label", such as "Alert-label" for id
        // "Alert". Without data-gw-click there is nothing to click.
        Element alertLabel = getElement().select("#" + getElement().id() + "-label").first();
        return (alertLabel != null && alertLabel.hasAttr("data-gw-click")) ? Optional.of(alertLabel) : Optional.empty();
    }
}
