package gw.testharness.clustering;

import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;

import gw.api.system.server.Runlevel;

import java.io.Serializable;

/**
 * An object which can be used to customize the Gosu environment used for each node of the cluster. This interface is
 * required to work with Java serialization because objects of implementing classes are sent from the test
 * side to the nodes of the cluster.
 */
public interface IClusterConfigurator extends Serializable {

  /**
   * Replace the definitions of previously loaded components with modified ones.
   */
  default void replaceComponents() {
  }

  /**
   * Provides access to the MutableSystemConfigurationImpl instance which governs the cluster test
   * @param config the MutableSystemConfigurationImpl instance which governs the cluster test
   */
  default void modifyConfiguration(MutableSystemConfigurationImpl config){
  }

  /**
   * Runlevel each node is brought to; defaults to MULTIUSER unless overridden.
   */
  default Runlevel getTargetRunlevel() {
    return Runlevel.MULTIUSER;
  }

}
