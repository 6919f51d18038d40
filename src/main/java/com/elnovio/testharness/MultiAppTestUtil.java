/*
 * Utilities for tests that drive a second application in another JVM. getRemoteTest wraps a test
 * interface in a dynamic proxy whose handler is a Gosu type created by name, and
 * getRemoteProductMajorVersion maps the test's MultiAppTest annotation to a major version. The
 * rest is a socket handshake: sendMessage opens a connection and writes one string, readInput
 * reads one line. The messages are a ready message "Carbon-2;<port>" and the fixed strings
 * "terminated" and "done"; each construct method must match its parse or verify counterpart.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.testharness.MultiAppTest;
import gw.testharness.TestBase;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.regex.Pattern;

/**
 * MultiAppTestUtil provides utility functions for multi-app tests: proxies
 * for remote tests, lookup of the remote product major version, and the
 * socket handshake messages exchanged with the remote application.
 */
public class MultiAppTestUtil
{
  /**
   * Name of the {@link gw.testharness.MultiAppTest} test that is used
   * for checking that the remote test environment remains alive.
   */
  public static final String KEEP_ALIVE_TEST_NAME = "testKeepAlive";

  private static final String DONE_MESSAGE = "done";
  private static final String REMOTE_APP_TEST_TERMINATED_MESSAGE = "terminated";
  private static final String SEPARATOR = ";";

  public static void waitForTestClassDoneMessage() throws IOException
  {
    // Delegates to the most recently created environment handler, so one must exist before this is
    // called.
    MultiJVMRemoteTestEnvironmentHandlerBase.getLastInstance().waitForTestClassDoneMessage();
  }

  public static <I> I getRemoteTest( String password, Class<I> iface )
  {
    // The handler type is found by name at runtime and built through its (String, Class)
    // constructor; it must implement InvocationHandler or the cast below fails.
    IType type = TypeSystem.getByFullName( "gw.test.pl.multiapp.RemoteTestInvocationHandler" );
    IConstructorInfo constuctor = type.getTypeInfo().getConstructor( new IType[] { JavaTypes.STRING(), JavaTypes.CLASS() } );
    Object handler = constuctor.getConstructor().newInstance( new Object[] { password, iface } );

    return (I) Proxy.newProxyInstance( iface.getClassLoader(),
                                       new Class[] { iface },
                                       (InvocationHandler) handler ) ;
  }

  /**
   * Determine the product major version for the product under test in other JVM: 9 for release names starting
   * with "f", and 10 for release names starting with "g".
   *
   * @throws IllegalStateException if the product major version can't be determined for any reason.
   */
  public static int getRemoteProductMajorVersion( TestBase test )
  {
    IAnnotationInfo multiAppTestAnnotationInfo =
            test.getTestInstanceIntrinsicType().getTypeInfo().getAnnotation( TypeSystem.get( MultiAppTest.class ) );
    if ( multiAppTestAnnotationInfo == null ) {
      throw new IllegalStateException( noRemoteProductMajorVersion( test, "MultiAppTest annotation not present" ) );
    }
    MultiAppTest multiAppTestAnnotation = (MultiAppTest) multiAppTestAnnotationInfo.getInstance();
    String remoteProductReleaseName = multiAppTestAnnotation.remoteProductReleaseName();
    // Only the first letter decides, case-insensitively: "Foo" and "foo" both give 9, "G1" gives
    // 10.
    String remoteProductReleaseNameInLowerCase = remoteProductReleaseName.toLowerCase();
    if ( remoteProductReleaseNameInLowerCase.startsWith( "f" ) ) {
      return 9;
    }
    else if ( remoteProductReleaseNameInLowerCase.startsWith( "g" ) ) {
      return 10;
    }
    else {
      // An empty release name matches neither prefix and ends up here.
      throw new IllegalStateException( noRemoteProductMajorVersion( test, "Unrecognized release name \"" + remoteProductReleaseName + "\"" ) );
    }
  }

  private static String noRemoteProductMajorVersion( TestBase test, String reason ) {
    return "Could not determine remote product major version for test class " + test.getTestInstanceIntrinsicType() + ": " + reason;
  }

  /**
   * Prefixes the ready message so both sides can check they speak the same handshake format.
   */
  public static final String PROTOCOL_ID = "Carbon-2";

  static void sendMessage( String hostname, int port, String message ) throws IOException
  {
    Socket socket = new Socket( hostname, port );
    OutputStream out = socket.getOutputStream();
    // Closing the writer flushes the message; no line terminator is written, so the receiver's
    // readLine returns the text once the stream ends.
    try (Writer writer = StreamUtil.getOutputStreamWriter( out )) {
      writer.write( message );
    }
    PLLoggerCategory.TEST.info( "(MultiApp handshaking) Sent to " +
                                hostname + ":" + port +
                                ": " + message );
  }

  /**
   * Returns the message read.
   */
  static String readInput( Socket socket ) throws IOException
  {
    try( InputStream in = socket.getInputStream() ) {
      try (BufferedReader reader = new BufferedReader( StreamUtil.getInputStreamReader( in ) )) {
        // Only the first line is read; if the peer closes without sending anything, readLine
        // returns null and null is returned.
        String output = reader.readLine();

        PLLoggerCategory.TEST.info( "(MultiApp handshaking) Read " +
                                    output );

        return output;
      }
    }
  }

  interface RemoteAppReadyMessageReceiver {
    void setRemoteAppHandShakePort( int remoteAppHandShakePort );
  }

  /**
   * For port 5000 this yields "Carbon-2;5000".
   */
  static String constructRemoteAppReadyMessage( int remoteAppHandShakePort ) {
    return PROTOCOL_ID + SEPARATOR + Integer.toString( remoteAppHandShakePort );
  }

  static void parseRemoteAppReadyMessage( RemoteAppReadyMessageReceiver receiver, String message )
  {
    String beginning = PROTOCOL_ID + SEPARATOR;
    // The prefix check runs only with assertions enabled; the remainder is parsed as an int, so
    // "Carbon-2;5000" sets port 5000 and a non-numeric tail throws NumberFormatException.
    assert message.startsWith( beginning ) : message;
    receiver.setRemoteAppHandShakePort( Integer.parseInt( message.substring( beginning.length() ) ) );
  }

  static String constructRemoteAppTestTerminatedMessage() {
    return REMOTE_APP_TEST_TERMINATED_MESSAGE;
  }

  static void verifyRemoteAppTestTerminatedMessage( String message ) {
    // Checked only when assertions are enabled; a null message throws NullPointerException here.
    assert message.equals( REMOTE_APP_TEST_TERMINATED_MESSAGE ) : message;
  }

  static String constructTestClassDoneMessage() {
    return DONE_MESSAGE;
  }

  /**
   * Same rule as the terminated check: exact match on "done", checked only with assertions
   * enabled.
   */
  static void verifyTestClassDoneMessage( String message ) {
    assert message.equals( DONE_MESSAGE ) : message;
  }

  private static final Pattern PRODUCT_VERSION_NUMBER_REGEXP = Pattern.compile( "[0-9]+\\.[0-9]+\\.[0-9]+" );
}
