/*
 * Builds GroupRegion beans that link one group to one region; each setter records the value on the
 * builder and returns it, so calls chain.
 */
package gw.api.databuilder;

import entity.Group;
import entity.GroupRegion;
import entity.Region;

public class GroupRegionBuilder extends DataBuilder<GroupRegion, GroupRegionBuilder> {
  public GroupRegionBuilder() {
    super(GroupRegion.TYPE.get());
  }

  public GroupRegionBuilder onRegion(Region region) {
    set(GroupRegion.REGION_PROP.get(), region);
    return this;
  }

  public GroupRegionBuilder onGroup(Group group) {
    set(GroupRegion.GROUP_PROP.get(), group);
    return this;
  }
}
