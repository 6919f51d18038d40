/*
 * Declares typed read-only views of Cucumber's JSON report for Gosu: the report holds features
 * (value), each with scenario elements that carry before hooks, steps and tags, and each step has
 * a result and a match with arguments. Every interface carries a begin$ constant whose initializer
 * calls Bootstrap.init, so initializing any of them starts the runtime. The static from methods
 * parse JSON text, a URL or a file into a plain object for callers to view through these
 * interfaces.
 */
package gw.cucumber;

import gw.lang.enhancements.CoreUrlEnhancement;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.lang.reflect.json.Json;

import java.math.BigInteger;
import java.net.URL;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

public interface CucumberResults extends IGosuClassObject {
  // Initializes the Gosu runtime when the type is loaded.
  boolean begin$ = begin$();

  /**
   * Returns true only so it can serve as a field initializer; the field exists to run
   * Bootstrap.init when the interface is initialized.
   */
  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  interface value extends IGosuClassObject {
    boolean begin$ = begin$();

    static boolean begin$() {
      Bootstrap.init();
      return true;
    }

    interface elements extends IGosuClassObject {
      boolean begin$ = begin$();

      static boolean begin$() {
        Bootstrap.init();
        return true;
      }

      interface before extends IGosuClassObject {
        boolean begin$ = begin$();

        static boolean begin$() {
          Bootstrap.init();
          return true;
        }

        interface result extends IGosuClassObject {
          boolean begin$ = begin$();

          static boolean begin$() {
            Bootstrap.init();
            return true;
          }

          BigInteger getduration();
          String getstatus();
        }
        interface match extends IGosuClassObject {
          boolean begin$ = begin$();

          static boolean begin$() {
            Bootstrap.init();
            return true;
          }

          String getlocation();
        }
        /**
         * result and match are typed as Object, not as the nested result and match interfaces, so
         * callers must view them as those types themselves.
         */
        Object getresult();
        Object getmatch();
      }
      interface steps extends IGosuClassObject {
        boolean begin$ = begin$();

        static boolean begin$() {
          Bootstrap.init();
          return true;
        }

        interface result extends IGosuClassObject {
          boolean begin$ = begin$();

          static boolean begin$() {
            Bootstrap.init();
            return true;
          }

          BigInteger getduration();
          String geterror_message();
          String getstatus();
        }
        interface match extends IGosuClassObject {
          boolean begin$ = begin$();

          static boolean begin$() {
            Bootstrap.init();
            return true;
          }

          String getlocation();
          List<arguments> getarguments();

          interface arguments extends IGosuClassObject {
            boolean begin$ = begin$();

            static boolean begin$() {
              Bootstrap.init();
              return true;
            }

            String getval();
            BigInteger getoffset();
          }
        }
        Object getresult();
        BigInteger getline();
        String getname();
        Object getmatch();
        String getkeyword();
      }
      interface tags extends IGosuClassObject {
        boolean begin$ = begin$();

        static boolean begin$() {
          Bootstrap.init();
          return true;
        }

        BigInteger getline();
        String getname();
      }
      List<before> getbefore();
      BigInteger getline();
      String getname();
      String getdescription();
      String getid();
      String gettype();
      String getkeyword();
      List<steps> getsteps();
      List<tags> gettags();
    }
    BigInteger getline();
    java.util.List<elements> getelements();
    String getname();
    String getdescription();
    String getid();
    String getkeyword();
    String geturi();
  }
  java.util.List<value> getvalue();
  public static Object fromJson(String jsonText) {
    return Json.fromJson(jsonText);
  }
  /**
   * A malformed URL string raises MalformedURLException, which rethrow$ passes on unwrapped.
   */
  public static Object fromJsonUrl(String url) {
    try {
      return CoreUrlEnhancement.getJsonContent(new URL(url));
    } catch(Throwable t) {throw rethrow$(t);}
  }
  /**
   * A null URL gives null rather than an exception.
   */
  public static Object fromJsonUrl(java.net.URL url) {
    return url == null ? null : CoreUrlEnhancement.getJsonContent(url);
  }
  /**
   * Converts the file to a file: URL and reuses the URL overload; any exception, including the
   * NullPointerException from a null file, is rethrown as is.
   */
  public static Object fromJsonFile(java.io.File file) {
    try {
      return fromJsonUrl(file.toURI().toURL());
    } catch (Throwable t) {
      throw rethrow$(t);
    }
  }

  // Rethrows the given throwable unchanged, without declaring checked exceptions.
  @SuppressWarnings("unchecked")
  static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown unchanged; the RuntimeException
    // return type only lets callers write throw rethrow$(t) so the compiler sees the path end.
    throw (T) thrown;
  }
}
