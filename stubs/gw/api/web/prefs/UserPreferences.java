// Stand-in for the platform's preferences of the signed-in user of the web UI.
package gw.api.web.prefs;

public interface UserPreferences {
}
