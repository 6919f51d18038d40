// Stand-in for the platform's set of production services of the platform layer: the stand-ins of the services the
// server runs with.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.domain.community.impl.GroupFinderImpl;
import com.elnovio.pl.domain.community.impl.UserFinderImpl;
import com.elnovio.pl.domain.currency.ExchangeRatesCacheImpl;
import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculatorImpl;
import com.elnovio.pl.system.bundle.validation.ValidatableBeanSorterDefaultImpl;
import com.elnovio.pl.system.cache2.GlobalCacheImpl;
import com.elnovio.pl.system.calendar.impl.BusinessCalendarImpl;
import com.elnovio.pl.system.database.DBClock;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.integration.messaging.DestinationManagerImpl;
import com.elnovio.pl.system.locale.LanguagesImpl;
import com.elnovio.pl.system.query.CoreFinderImpl;
import com.elnovio.pl.system.security.PermissionCacheImpl;
import com.elnovio.pl.system.security.impl.SuperUserIdentifierImpl;
import com.elnovio.pl.system.service.context.ServiceTokenManagerImpl;
import com.elnovio.pl.system.validation.ValidationManagerImpl;
import com.elnovio.pl.system.workqueue.DistributedWorkerManagerImpl;

public class ProductionPLDependencySet {
  public static void setDependencies() {
    CommonDependenciesImpl.init();
    UserFinderImpl.init();
    ServiceTokenManagerImpl.init();
    SuperUserIdentifierImpl.init();
    DBClock.init();
    QueryHelperImpl.init();
    CoreFinderImpl.init();
    GlobalCacheImpl.init();
    com.elnovio.pl.system.database.sequence.SequenceGeneratorImpl.init();
    LanguagesImpl.init();
    MetadataChecksumCalculatorImpl.init();
    ValidatableBeanSorterDefaultImpl.init();
    ValidationManagerImpl.init();
    PermissionCacheImpl.init();
    GroupFinderImpl.init();
    BusinessCalendarImpl.init();
    ExchangeRatesCacheImpl.init();
    DestinationManagerImpl.init();
    DistributedWorkerManagerImpl.init();
    com.elnovio.pl.domain.archiving.impl.ArchiveReferenceTrackerImpl.init();
    com.elnovio.pl.system.batchprocessing.BatchProcessManagerImpl.init();
    com.elnovio.pl.system.exim.XMLImporterImpl.init();
  }
}
