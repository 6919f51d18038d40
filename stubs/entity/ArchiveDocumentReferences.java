// Stand-in for the platform's generated entity ArchiveDocumentReferences.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface ArchiveDocumentReferences {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("ArchiveDocumentReferences");
  StandInEntityType.Prop ROOTPUBLICID_PROP = new StandInEntityType.Prop("ArchiveDocumentReferences", "RootPublicID");
}
