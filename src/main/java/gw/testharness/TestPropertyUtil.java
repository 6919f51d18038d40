/*
 * Carries test property values between test and server as request parameters. marshal serializes a
 * value, checks that it reads back, encodes it as Base64 and then URL-encodes it, and adds it as a
 * POST parameter whose name has the SERIALIZED prefix. The receiving side uses the prefix to spot
 * such parameters, strips it with unmarshalParameterName and rebuilds the object with
 * unmarshalParameterValue.
 */
package gw.testharness;

import com.elnovio.testharness.AbstractTest;

import org.apache.cactus.WebRequest;
import gw.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class TestPropertyUtil {
  public static final String SERIALIZED = "SERIALIZED";

  /**
   * A null value is skipped, so it never overwrites a property already set on the test.
   */
  public static void set(AbstractTest test, String key, Object value) {
    if (value != null) {
      test.setTestProperty(key, value);
    }
  }

  /**
   * Returns the same encoded string that was added to the request.
   */
  public static String marshal(WebRequest request, String parameterName, Object parameterValue) {
    String serializedValue = serialize(parameterValue);
    request.addParameter(mangleSerializedName(parameterName), serializedValue, "POST");
    return serializedValue;
  }

  /**
   * A name without the prefix passes its value through as the plain string.
   */
  public static Object unmarshalParameterValue(String parameterName, String parameterValue) {
    if (isSerializedParameter(parameterName)) {
      return deserialize(parameterValue);
    }
    return parameterValue;
  }

  public static String unmarshalParameterName(String parameterName) {
    return unmangleSerializedName(parameterName);
  }

  public static boolean isParameter(String parameterName) {
    return isSerializedParameter(parameterName);
  }

  /**
   * The prefix check is case-sensitive.
   */
  public static boolean isSerializedParameter(String parameterName) {
    return (parameterName.startsWith(SERIALIZED));
  }

  public static String mangleSerializedName(String name) {
    return (SERIALIZED + name);
  }

  /**
   * Assumes the prefix is present and drops its first ten characters whatever they are, so
   * "SERIALIZEDfoo" gives "foo". A name shorter than ten characters throws
   * StringIndexOutOfBoundsException.
   */
  public static String unmangleSerializedName(String name) {
    return (name.substring(SERIALIZED.length()));
  }

  public static String serialize(Object propertyValue) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(baos);
      oos.writeObject(propertyValue);
      oos.close();
      baos.flush();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // read the value back to make sure it can be deserialized
    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
    ObjectInputStream ois;
    try {
      ois = new ObjectInputStream(bais);
      ois.readObject();
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
    try {
      // Base64 output can hold '+', '/' and '=', so it is URL-encoded to survive as a form
      // parameter. deserialize undoes the two steps in reverse order.
      return (URLEncoder.encode(Base64Util.encode(baos.toByteArray()), "US-ASCII"));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  public static Object deserialize(String serializedObject) {
    ByteArrayInputStream bais = null;
    ObjectInputStream ois;
    try {
      bais = new ByteArrayInputStream(Base64Util.decode(URLDecoder.decode(serializedObject, "US-ASCII")));
      ois = null;
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    try {
      ois = new ObjectInputStream(bais);
      return (ois.readObject());
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

}
