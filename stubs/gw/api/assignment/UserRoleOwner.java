// Stand-in for the platform's entity whose users hold roles on it.
package gw.api.assignment;

public interface UserRoleOwner {
}
