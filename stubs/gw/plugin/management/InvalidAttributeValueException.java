// Stand-in for the platform's invalid-attribute-value exception.
package gw.plugin.management;

public class InvalidAttributeValueException extends Exception {
}
