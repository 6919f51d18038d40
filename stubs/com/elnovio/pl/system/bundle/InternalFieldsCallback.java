// Stand-in for the platform's callback that fills an entity's create and update stamps.
package com.elnovio.pl.system.bundle;

public abstract class InternalFieldsCallback {
}
