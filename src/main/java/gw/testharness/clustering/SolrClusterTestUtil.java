/*
 * Supplies a cluster configurator that, on each node, replaces a registered plugin's
 * implementation with a Gosu class while keeping the plugin's parameters. MTPluginConfigurator
 * carries only three names as strings, so it can be serialized and sent to the nodes.
 * modifyConfiguration then looks up the existing plugin definition by name, copies its parameters,
 * loads the interface through the thread's context class loader and registers a new Gosu plugin
 * definition.
 */
package gw.testharness.clustering;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.integration.plugins.PluginDefGosu;
import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;

import java.util.HashMap;
import java.util.Map;

public class SolrClusterTestUtil
{
  public static class MTPluginConfigurator implements IClusterConfigurator
  {
    private String _pluginName;
    private String _pluginInterfaceName;
    private String _pluginImplClassName;

    public MTPluginConfigurator( String pluginName, String pluginInterfaceName, String pluginImplClassName )
    {
      _pluginName = pluginName;
      _pluginInterfaceName = pluginInterfaceName;
      _pluginImplClassName = pluginImplClassName;
    }

    /**
     * Nothing is replaced here; the plugin change happens only in modifyConfiguration.
     */
    @Override
    public void replaceComponents() {
    }

    @Override
    public void modifyConfiguration( MutableSystemConfigurationImpl config )
    {
      try
      {
        PluginConfig pluginConfig = PLDependencies.getPluginConfig();
        PluginDef oldSolrMTPluginDef = pluginConfig.getPluginDef( _pluginName );
        // A copy, so the new definition does not share its parameter map with the old one.
        Map<String, String> pluginParams = new HashMap<>( oldSolrMTPluginDef.getParams() );

        ClassLoader ccl = Thread.currentThread().getContextClassLoader();
        // The interface is resolved by name at call time, on the node, so only its name has to be
        // serialized.
        Class solrMTPluginInterface = ccl.loadClass( _pluginInterfaceName );
        PluginDefGosu delayedSolrMTPluginDef = PluginDefGosu.newGosuPluginDef( solrMTPluginInterface, _pluginImplClassName, pluginParams );
        pluginConfig.addPluginDef( delayedSolrMTPluginDef );
      }
      catch( Exception ex )
      {
        // Any failure, such as a class that cannot be loaded, is rethrown unchecked and ends the
        // configuration step.
        throw new RuntimeException( ex );
      }
    }
  }
}
