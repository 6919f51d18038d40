/*
 * Concrete builder for SpecialistService entities, bound to the SpecialistService type, with all
 * behavior inherited.
 */
package gw.api.databuilder;

import entity.SpecialistService;

public class SpecialistServiceBuilderBase extends SpecialistServiceBuilderBaseBase<SpecialistService,SpecialistServiceBuilderBase> {
  public SpecialistServiceBuilderBase() {
    super(SpecialistService.TYPE.get());

    }
}
