package com.elnovio.pl.performance.props;

import com.google.common.base.Preconditions;

import gw.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A simple value object that is stored by the DatagenPropHolder.  A prop consists of a name and a value.
 * @see com.elnovio.pl.performance.props.DatagenPropHolder
 *
 */

public class Prop <T extends Serializable> implements Serializable {

  static final long serialVersionUID = 2L;
  protected final String _name;
  protected T _value;      //this is not final as it is replaced when a stored prop is deserialized

  public Prop(String name, T value)
  {
    // This runs before the fields are set. Subclass overrides of validatePropValue run from here
    // too, so they must not read their own fields.
    validatePropName(name);
    validatePropValue(value);
    _name = name;
    _value = value;
    // Registering from the constructor means any new Prop replaces a held prop of the same name.
    DatagenPropHolder.addProp(this);
  }

  public void validatePropValue(T value) {
    Preconditions.checkArgument(value != null, "Value cannot be null");
  }

  public void validatePropName(String name) {
    Preconditions.checkArgument(name != null, "Name cannot be null");
  }

  public String getName() {
    return _name;
  }

  public T getValue() {
    return _value;
  }

  public String toString() {
    return _name + " : " + this.getValue().toString();
  }

  // returns the string representation of the object after it has been Base64 encoded
  public String serializedForRelevantTypeBase64()
  {
    try {
      ByteArrayOutputStream ostream = new ByteArrayOutputStream();
      ObjectOutputStream oostream = new ObjectOutputStream(ostream);
      // The whole prop, name included, is Java-serialized. Stored strings only decode while the
      // class shape and serialVersionUID stay compatible; otherwise loading falls back to
      // defaults.
      oostream.writeObject(this);
      oostream.flush();
      return Base64Util.encode(ostream.toByteArray());
    }
    catch (IOException e) {
      throw new RuntimeException("Could not serialize " + this.toString(), e);
    }
  }

  // deserializes the prop from the property string and adds it to the prop holder
  public static <T extends Serializable> Prop<T> fromSerializedBase64String(String serializedObject) {
    try {
      ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(Base64Util.decode(serializedObject)));
      // The cast is unchecked: T is not verified at runtime.
      Prop<T> prop = (Prop<T>) inputStream.readObject();

      // in case the property already exists in the prop holder because of a previous analysis of property file, we want to clobber its value
      Prop<T> storedProp = (Prop<T>) DatagenPropHolder.getPropertyByName(prop.getName());
      if (storedProp != null) {
        // The registered instance is kept and given the new value, so code already holding it sees
        // the stored value. That instance is returned instead of the decoded one.
        storedProp._value = prop._value;
        return storedProp;
      }
      else {
        DatagenPropHolder.addProp(prop);
        return prop;
      }
    }
    catch (IOException e) {
      throw new RuntimeException("Could not deserialize: " + serializedObject, e);
    }
    catch (ClassNotFoundException e) {
      throw new RuntimeException("Could not deserialize " + serializedObject, e);
    }
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Prop)) return false;

    Prop prop = (Prop) o;

    if (_name != null ? !_name.equals(prop._name) : prop._name != null) return false;
    // _value is assumed non-null. Array-valued props compare arrays by identity, not by contents.
    if (!_value.equals(prop._value)) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = (_name != null ? _name.hashCode() : 0);
    result = 31 * result + (_value != null ? _value.hashCode() : 0);
    return result;
  }
}
