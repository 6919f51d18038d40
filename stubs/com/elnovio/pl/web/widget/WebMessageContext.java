// Stand-in for the platform's holder of the messages shown in a part of a page.
package com.elnovio.pl.web.widget;

public class WebMessageContext {
}
