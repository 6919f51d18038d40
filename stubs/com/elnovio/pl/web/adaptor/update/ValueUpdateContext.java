// Stand-in for the platform's context of updating widget values from a request.
package com.elnovio.pl.web.adaptor.update;

public class ValueUpdateContext {
}
