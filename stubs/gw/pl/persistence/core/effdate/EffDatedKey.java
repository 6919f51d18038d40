// Stand-in for the platform's key of an effective-dated entity: the key of its branch and its fixed id.
package gw.pl.persistence.core.effdate;

public interface EffDatedKey {
}
