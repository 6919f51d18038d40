// Stand-in for the platform's request to refresh changed types.
package gw.lang.reflect;

public class RefreshRequest {
}
