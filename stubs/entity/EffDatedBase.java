// Stand-in for the platform's base of effective-dated entities and their branches.
package entity;

public interface EffDatedBase {
}
