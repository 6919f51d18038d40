// Stand-in for the platform's marker interface of script annotation classes.
package gw.lang;

public interface IAnnotation {
}
