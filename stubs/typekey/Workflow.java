// Stand-in for the platform's Workflow typelist, the workflow subtypes; the stand-in metadata defines none.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class Workflow extends StandInTypeKey<Workflow> {
  public static final Supplier<StandInTypeList<Workflow>> TYPE = StandInTypeList.ref(Workflow.class);

  private Workflow(String code) {
    super(code);
  }
}
