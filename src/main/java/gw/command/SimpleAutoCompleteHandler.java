/*
 * Autocomplete handler that suggests those entries of a fixed string array, set in the
 * constructor, which start with the typed prefix. It never waits for a keypress and never reports
 * more results, so each call returns the full matching set at once.
 */
package gw.command;

import gw.api.contact.AutocompleteResult;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;

import manifold.internal.runtime.Bootstrap;

public class SimpleAutoCompleteHandler extends gw.api.contact.AbstractAutoCompleteHandler implements gw.lang.reflect.gs.IGosuClassObject{

	
	String[] _valueRange;

	static {
		Bootstrap.init();
	}
	
	public SimpleAutoCompleteHandler(String[] values) { 
		super();
		this._valueRange = values;
	}


	@Override
	public boolean waitForKeypress() {
		return false;
	}

	@Override
	public boolean moreResultsExist() {
		return false;
	}

	private IType autocompleteResultType() {
		return TypeSystem.getByFullName("gw.api.contact.AutocompleteResult", "_default_");
	}
	
	@Override
	public AutocompleteResult[] getSuggestions(String prefix, int maxResults, Object[] contextVars) {
	  ArrayList<AutocompleteResult> results = new ArrayList<AutocompleteResult>();
    // A null array yields an empty suggestion array.
    if (_valueRange != null) {
      for (String string : _valueRange){
        // Case-sensitive prefix test; for example, values {"alpha","beta","alps"} with prefix "al"
        // give alpha and alps, and an empty prefix matches every entry.
        if (string.startsWith(prefix)){
          results.add(new AutocompleteResult(string,string,true));
        }
      }
    }
    return (AutocompleteResult[]) CoreIterableEnhancement.toTypedArray(results, new LazyTypeResolver(this::autocompleteResultType));
	}

   public gw.lang.reflect.IType getIntrinsicType() {
    return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
  }
}
