// Stand-in for the platform's Editable delegate: an entity with create and update stamps.
package entity;

import java.util.Date;

public interface Editable extends KeyableBean {
  Date getCreateTime();
}
