package com.elnovio.testharness.module;

import com.google.common.collect.Lists;
import com.elnovio.modules.IModulesNodeUtil;
import com.elnovio.modules.Module;
import com.elnovio.modules.ModuleNode;
import com.elnovio.modules.ModulePropertyNode;
import com.elnovio.modules.ModulesNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Modifies the module targets of a build at runtime so that only modules whose
 * category tags match the configured restrictions are included, followed by
 * the configuration module.
 */

public class ModuleTagProcessor implements IModulesNodeUtil {
  
  
  /**
   * Maps each category to the tag a module must carry in that category to be included.
   */
  Map<String, String> _restrictions;


  public ModuleTagProcessor( Map<String, String> restrictions ) {
    // The map is copied, so later changes to the caller's map do not affect which modules are
    // selected.
    _restrictions = new HashMap<String,String> ( restrictions );
  }
  
  /**
   * 
   * Processes all modules in build. Determines if the module should be included
   * based on configuration properties in build.
   * @param node The modules node to process.
   */

  public void execute( ModulesNode node ) {
    
    List<ModuleNode> modulesList = node.getModules();
    Set<ModuleNode> toInsert = new HashSet<ModuleNode>();
    
    // Only modules with at least one INCLUDED category end up here; a module with no matching tags
    // in any category is never added.
    populateModules(modulesList, toInsert);

    String targets = node.getTarget();
    // The existing target list is kept only to recover its last entry, the configuration module.
    List<String> targetList = Lists.newArrayList( targets.split( "," ) );

    List<String> moduleNames = new ArrayList<String> ();

    for ( ModuleNode insertedNode : toInsert )
    {
      moduleNames.add( insertedNode.getName() );
    }
    // With nothing selected the target is left unchanged, so a restriction matching no module does
    // not empty the build.
    if (moduleNames.size() > 0) {
      String localeTargets = StringUtils.join(moduleNames.toArray(), ",");
      // Example: selected modules "a" and "b" with targets "x,y,core-configuration" give
      // "a,b,core-configuration". Set order is not fixed, so "a" and "b" may come in either order.
      node.setTarget(localeTargets + "," + findConfigurationModule(targetList));
    }   
  }
  

  public String findConfigurationModule( List<String> modules ){
	    //The configuration module is expected to be the last target.
	    String lastModule = modules.get(modules.size() - 1);
	    // Checked only when assertions are enabled; otherwise any last target is returned as is.
	    assert(lastModule.endsWith("configuration"));
	    return lastModule;
  }
 
  /**
   * Populates the toInsert list with all modules from input that will be included.
   * @param input the full list of all modules
   * @param toInsert the list of modules to include
   */
  public void populateModules( List<ModuleNode> input, Set<ModuleNode> toInsert ) {

    modules:
    for( ModuleNode module : input ) //iterate through all modules looking for restrictions
    {
      // Categories are visited in hash order, so a module INCLUDED by one category and EXCLUDED by
      // a later one is removed, and an exclusion stops all later categories.
      for( String category : _restrictions.keySet() ) //iterate over all configuration options specified 
      {
        switch ( getState( category, module.getProperties() ) ) //determine the state of this module
        {
        case INCLUDED:
          toInsert.add( module ); //this is the country/language we're looking for
          break;
        case EXCLUDED:
          toInsert.remove(module); //we should exclude this country/language
          // Jumps to the next module, so one excluded category overrides any inclusion from
          // another category.
          continue modules;
        case AGNOSTIC:
          //We should do nothing!
          break;
        }
      }    
    }
  }
  

  public void verifyBuiltModuleList( List<Module> moduleList ) {
    // do nothing
  }
  
  /**
   * Returns whether the module is included, excluded, or agnostic for the given category
   * @param category category to return state for
   * @param moduleProperties the properties of the module
   * @return the state of the module for the category
   */
  public CategoryState getState ( String category, List<ModulePropertyNode> moduleProperties ) {
    // Counts tags in this category that did not match; zero means the module says nothing about
    // the category.
    int numTag = 0; //number of tags seen for this category
    
    for ( ModulePropertyNode moduleProp : moduleProperties ) {
      if ( category.equals( moduleProp.getName() ) ) {
        // StringUtils.split drops empty tokens, so a blank or ",," value yields no tags and is
        // skipped.
        String[] tags = StringUtils.split( moduleProp.getText(), "," );
        if ( tags.length == 0 ){
          continue;
        }

        for ( String tag : tags ) {
          // Compares exactly, with no trimming, so " en" does not match "en".
          if ( tag.equals( _restrictions.get( category ) ) ) {
            return CategoryState.INCLUDED;
            }
          numTag++;
        }
      }
    }
    // A module without the property, or with only empty values, does not affect selection for this
    // category.
    if ( numTag == 0 ){
      return CategoryState.AGNOSTIC;
    }
    return CategoryState.EXCLUDED;
  }
}
