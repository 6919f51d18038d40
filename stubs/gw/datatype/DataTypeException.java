// Stand-in for the platform's rejection of a value by a property's data type.
package gw.datatype;

public class DataTypeException extends RuntimeException {
  public DataTypeException(String message) {
    super(message);
  }
}
