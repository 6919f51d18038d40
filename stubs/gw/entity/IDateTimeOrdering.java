// Stand-in for the platform's ordering constraint between two date columns of an entity type.
package gw.entity;

public interface IDateTimeOrdering {
  IEntityPropertyInfo getFirstColumn();

  IEntityPropertyInfo getSecondColumn();

  com.elnovio.commons.util.Relop getOperator();
}
