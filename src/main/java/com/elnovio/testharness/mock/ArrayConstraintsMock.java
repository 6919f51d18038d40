/*
 * Subclass of ArrayConstraints whose constraints come from a list that tests can set, and that
 * list is the same for every entity name.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.metadata.arrayconstraint.ArrayConstraints;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public  class ArrayConstraintsMock extends ArrayConstraints {
    
    //Fields
    List _constraints = Collections.EMPTY_LIST;
    
    //Methods
    public Iterator getArrayConstraints(String entityName) {
        // The entity name is ignored. The default empty list yields an empty iterator, while a
        // null list set through setConstraints would throw NullPointerException here.
        return _constraints.iterator();
    }
    
    //Properties
    public List getConstraints() {
        return _constraints;
    }

    public void setConstraints(List constraints) {
        _constraints = constraints;
    }
    
}
