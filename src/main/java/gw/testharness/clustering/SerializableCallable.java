/*
 * A Callable whose task and result can both be Java-serialized.
 */
package gw.testharness.clustering;

import java.io.Serializable;
import java.util.concurrent.Callable;

public interface SerializableCallable<V extends Serializable> extends Callable<V>, Serializable {
}
