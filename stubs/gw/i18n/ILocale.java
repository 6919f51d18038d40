// Stand-in for the platform's locale of a user or document.
package gw.i18n;

public interface ILocale {
  String getCode();
}
