// Stand-in for the platform's NoteTopicType typelist; its codes are the TC_ constants.
package typekey;

import com.elnovio.commons.entity.type2.StandInTypeKey;
import com.elnovio.commons.entity.type2.StandInTypeList;

import java.util.function.Supplier;

public final class NoteTopicType extends StandInTypeKey<NoteTopicType> {
  public static final Supplier<StandInTypeList<NoteTopicType>> TYPE = StandInTypeList.ref(NoteTopicType.class);
  public static final NoteTopicType TC_GENERAL = new NoteTopicType("general");

  private NoteTopicType(String code) {
    super(code);
  }
}
