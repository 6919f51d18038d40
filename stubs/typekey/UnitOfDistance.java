// Stand-in for the platform's UnitOfDistance typelist.
package typekey;

/**
 * Unlike platform typekeys, these constants carry no code.
 */
public enum UnitOfDistance {
  TC_MILE, TC_KILOMETER
}
