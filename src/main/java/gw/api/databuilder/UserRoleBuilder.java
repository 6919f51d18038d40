/*
 * Builds UserRole entities for tests. A role may be given as an existing entity, which is wrapped
 * with wrapBean, or as any value generator.
 */
package gw.api.databuilder;

import entity.Role;
import entity.UserRole;

public class UserRoleBuilder extends DataBuilder<UserRole, UserRoleBuilder> {

  public UserRoleBuilder() {
    super(UserRole.TYPE.get());
  }

  public UserRoleBuilder onRole(Role role) {
    return onRole(wrapBean(role));
  }

  public UserRoleBuilder onRole(ValueGenerator<? extends Role> roleBuilder) {
    set(UserRole.ROLE_PROP.get(), roleBuilder);
    return this;
  }
}
