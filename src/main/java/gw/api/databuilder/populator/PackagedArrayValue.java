/*
 * A packaged value that can grow by adding elements one at a time.
 */
package gw.api.databuilder.populator;

public interface PackagedArrayValue extends PackagedValue {
  void addElement(Object element);
}
