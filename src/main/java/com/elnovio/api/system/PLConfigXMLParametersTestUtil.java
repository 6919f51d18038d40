/*
 * Test helpers that parse the param elements of a config XML file and report problems as strings.
 * checkHasAllParameters lists keys in a parameter-key map that the XML lacks, minus excluded keys.
 * checkHasCommentsForAllParameters lists params that have no comment. Both re-parse the file
 * through getXmlParamsAndParamsWithoutComment, which returns both name sets in an EnumMap keyed by
 * PARAMLIST. An empty string means nothing was found.
 */
package com.elnovio.api.system;

import com.google.common.base.Joiner;
import com.elnovio.pl.plugin.schema.ParamNode;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.util.CaseInsensitiveSet;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PLConfigXMLParametersTestUtil {

  /**
   * Keys for the two name sets: every param name found in the XML, and the names whose comment is
   * null.
   */
  public static enum PARAMLIST {
    WHOLE_LIST_FROM_XML,
    LIST_WITH_NO_COMMENT
  }

  /**
   * Each missing key is prefixed with a newline, so missing A and B yields "\nA\nB". Only the
   * missing keys are reported; keys that KeyComparison marks for removal are left out.
   */
  public static String checkHasAllParameters(Set<String> excluded, File config_file, Map<String, ParameterKey> param_key_map){

    EnumMap<PARAMLIST, Set<String>> returnFromgetXmlParamsAndParamsWithoutComment = getXmlParamsAndParamsWithoutComment(config_file);
    Set<String> paramsInConfigXML = returnFromgetXmlParamsAndParamsWithoutComment.get(PARAMLIST.WHOLE_LIST_FROM_XML);
    String exceptionMsg = "";

    KeyComparison keyComparison = KeyComparison.compareKeys(excluded, paramsInConfigXML, param_key_map);

    Iterator<String> missingParamsItr = keyComparison.getMissingKeys().iterator();
    if (missingParamsItr.hasNext()){
      while (missingParamsItr.hasNext()){
        exceptionMsg = exceptionMsg + "\n" + missingParamsItr.next();
      }
    }
    return exceptionMsg;
  }

  /**
   * Uses the same newline-prefixed format as checkHasAllParameters, over the names of params
   * without a comment.
   */
  public static String checkHasCommentsForAllParameters(File config_file){

    EnumMap<PARAMLIST, Set<String>> returnFromgetXmlParamsAndParamsWithoutComment = getXmlParamsAndParamsWithoutComment(config_file);
    Set<String> paramsWithoutComment = returnFromgetXmlParamsAndParamsWithoutComment.get(PARAMLIST.LIST_WITH_NO_COMMENT);
    String exceptionMsg = "";
    Iterator<String> paramsWithoutCommentItr = paramsWithoutComment.iterator();
    if (paramsWithoutCommentItr.hasNext()){
      while (paramsWithoutCommentItr.hasNext()){
        exceptionMsg = exceptionMsg + "\n" + paramsWithoutCommentItr.next();
      }
    }
    return exceptionMsg;
  }

  /**
   * The node map tells the parser to turn "param" elements into ParamNode, and only ParamNode
   * children are read. A name appears in both sets when its comment is null, and only null counts
   * as a missing comment.
   */
  private static EnumMap<PARAMLIST, Set<String>> getXmlParamsAndParamsWithoutComment(File config_file){

    Map<String, Class<? extends PLXMLNode>> nodeMap = new HashMap<String, Class<? extends PLXMLNode>>();
    nodeMap.put("param", ParamNode.class);
    PLXMLNode configParamNode = PLXMLParser.parseFile(nodeMap, config_file);
    Set<String> paramsInConfigXML = new CaseInsensitiveSet();
    Set<String> paramsWithoutComment = new CaseInsensitiveSet();
    EnumMap<PARAMLIST, Set<String>> returnParamSets = new EnumMap<PARAMLIST, Set<String>>(PARAMLIST.class);

    List configParamList = configParamNode.getChildList(ParamNode.class);
    for (Object o : configParamList) {
      ParamNode param = (ParamNode) o;
      paramsInConfigXML.add(param.getName());
      if (param.getComment() == null){
        paramsWithoutComment.add(param.getName());
      }
    }

    returnParamSets.put(PARAMLIST.WHOLE_LIST_FROM_XML, paramsInConfigXML);
    returnParamSets.put(PARAMLIST.LIST_WITH_NO_COMMENT, paramsWithoutComment);

    return returnParamSets;
  }
  
  /**
   * Returns a new set on each call, so callers may add to it or remove from it without affecting
   * later calls.
   */
  public static Set<String> getPLKeysProhibitedInBaseConfig() {
    Set<String> excluded = new CaseInsensitiveSet();

    // These elnovio params cannot be set in base config
    excluded.add("AllowUnsupportedDatabaseVersion");
    excluded.add("AllowUnsupportedJDBCDriver");
    excluded.add("WorkflowProvidedStepLocalizationLocales");
    excluded.add("ShardId");
    excluded.add("ValidateGeoDataFileFormat");
    excluded.add("SmokeTestScriptDirs");
    excluded.add("DeprecatedEventGeneration");
    excluded.add("SearchLanguageOverride");
    excluded.add("ClusterProtocolStack");
    excluded.add("ClusterProtocolStackOption1");
    excluded.add("ClusterProtocolStackOption2");
    excluded.add("GlobalCacheSizeMegabytes");
    excluded.add("FinalDocumentsNotEditable");
    excluded.add("DisableSequenceUtil");
    excluded.add("WorkItemCacheStaleDelay");
    excluded.add("TrackBundleWritesForPerf");
    excluded.add("CustomPerCharacterRegex1");
    excluded.add("CustomPerCharacterRegex2");
    excluded.add("ShowAllSqlValuesInLogs");
    excluded.add("ShowAllSqlValuesInProfiler");
    excluded.add("ShowAllSqlSelectValuesInProfiler");
    excluded.add("AdditionalSqlValueDataTypesToAlwaysShow");
    excluded.add(PLConfigParameters.WhiteListDocumentUploadMimeTypes.getName());
   
    return excluded;
  }

  /**
   * excludeKeys holds keys that are present in the XML but excluded, and so should be removed;
   * missingKeys holds keys that should be added.
   */
  private static class KeyComparison {

    Set<String> excludeKeys;
    Set<String> missingKeys;

    KeyComparison(Set<String> excludeKeys,
                  Set<String> missingKeys) {
      this.excludeKeys = excludeKeys;
      this.missingKeys = missingKeys;
    }

    /**
     * True only when there is nothing to remove and nothing to add.
     */
    boolean passes(){
      return excludeKeys.size() == 0 && missingKeys.size() == 0;
    }

    /**
     * Only keys of sourceParams are examined, so XML params absent from the map are never
     * reported. Example: excluded {ShardId}, XML {ShardId, A}, source {ShardId, A, B} gives remove
     * {ShardId} and missing {B}. When the exclusion set is empty, every source key absent from the
     * XML is missing and nothing is marked for removal.
     */
    public static KeyComparison compareKeys(Set<String> excluded, Set<String> paramsInConfigXML, Map<String, ParameterKey> sourceParams){
      Map<String, ParameterKey> missingParams = new TreeMap<String, ParameterKey>();
      Set<String> removeParams = new HashSet<String>();

      for(Map.Entry<String, ParameterKey> paramEntry : sourceParams.entrySet()){
        String paramName = paramEntry.getKey();
        if(excluded.isEmpty()){
          if (!paramsInConfigXML.contains(paramName)) {
            missingParams.put(paramName, paramEntry.getValue());
          }
        }
        else if(paramsInConfigXML.contains(paramName)){
          if(excluded.contains(paramName)) {
            removeParams.add(paramName);
          }
        }
        else if(!excluded.contains(paramName)){
          missingParams.put(paramName, paramEntry.getValue());
        }        
      }      
      // Missing keys come from a TreeMap, so they are in natural String order; the map's
      // ParameterKey values are not used afterwards.
      return new KeyComparison(removeParams, missingParams.keySet());
    }

    /**
     * Describes the keys that should be removed from and added to the config.
     * @return String messages
     */
    @Override
    public String toString(){
      // Example: remove {X} and missing {A, B} gives a line separator, "Remove the following keys:
      // X.", then another separator and "Add the following keys: A,B.".
      if(excludeKeys.size() == 0 && missingKeys.size() == 0){
        return "No Differences.";
      }
      Joiner joiner = Joiner.on(",");
      StringBuilder sb = new StringBuilder();
      if(excludeKeys.size() > 0) {
        sb.append(System.getProperty("line.separator"))
          .append("Remove the following keys: ")
          .append(joiner.join(excludeKeys))
          .append(".");
      }
      if(missingKeys.size() > 0) {
        sb.append(System.getProperty("line.separator"))
          .append("Add the following keys: ")
          .append(joiner.join(missingKeys))
          .append(".");
      }

      return sb.toString();
    }

    /**
     * Returns the TreeMap key-set view as-is, not a copy.
     */
    public Set<String> getMissingKeys() {
      return missingKeys;
    }
  }

}
