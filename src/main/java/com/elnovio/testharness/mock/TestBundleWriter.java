/*
 * Bundle writer for tests that checks bundle beans for validation before IDs are generated and, by
 * default, passes the changed beans to an in-memory recording writer. The constructor gives the
 * base writer a mock key generator and an internal-fields callback built with false. The
 * overridden pre-ID-generation hook runs the base preparation and then validation. The default
 * changed-beans writer keeps the last ChangedBeans it received and copies inserts, updates and
 * removals into the entity source when that source is an EntitySourceMock.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.bundle.BundleWriter;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.ChangedBeansWriter;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.bundle.validation.BundleBeanValidator;
import com.elnovio.pl.system.bundle.validation.BundleBeanValidatorImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinder;
import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinderImpl;
import com.elnovio.pl.system.database.DBInternalFieldsCallback;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;

import entity.KeyableBean;

import java.util.Iterator;
import java.util.List;

public class TestBundleWriter extends BundleWriter {

  private BundleBeanValidator _bundleBeanValidator = new BundleBeanValidatorImpl();
  /**
   * Built once per writer instance from the validation trigger graph that DatabaseDependencies
   * returns at construction time.
   */
  private RootValidatableBeansFinder _validatableBeansFinder = new RootValidatableBeansFinderImpl(DatabaseDependencies.getValidationTriggerGraph());


  public TestBundleWriter(ChangedBeansWriter writer) {
    super(writer, new KeyGeneratorMock(), new DBInternalFieldsCallback(false));
  }

  public TestBundleWriter() {
    // With no argument, the writer records into the private TestChangedBeansWriter below.
    this(new TestChangedBeansWriter());
  }

  /**
   * Runs only when a finder exists and the bundle's commit options ask for validation; the root
   * beans found in the bundle are then validated with that same validation option.
   */
  private void validateBeans(EntityBundleImpl bundle) {
    if (_validatableBeansFinder != null) {
      if (BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().shouldValidate(bundle.getCommitOptions().getValidationOption())) {
        List beansToValidate = _validatableBeansFinder.findRootBeansToValidate(bundle);
        _bundleBeanValidator.validateBeans(beansToValidate, bundle.getCommitOptions().getValidationOption());
      }
    }
  }

  protected void prepareBundleForWritePreIDGeneration(EntityBundleImpl bundle) {
    super.prepareBundleForWritePreIDGeneration(bundle);
    // Validation follows the base preparation, so it sees the prepared bundle before any new IDs
    // are assigned.
    validateBeans(bundle);
  }

  protected void prepareBundleForWritePostIDGeneration(EntityBundleImpl bundle, Rekey[] newKeys) {
    super.prepareBundleForWritePostIDGeneration(bundle, newKeys);
  }

  private static class TestChangedBeansWriter implements ChangedBeansWriter {

    /**
     * Null until the first write; each later write replaces it.
     */
    private ChangedBeans _changedBeans;

    public TestChangedBeansWriter() {}

    public ChangedBeans getChangedBeans() {
      return _changedBeans;
    }

    public void writeChangedBeans(ChangedBeans changes) {
      _changedBeans = changes;

      EntitySource entitySource = PLDependencies.getCommonDependencies().getEntitySource();
      // Copying into the entity source happens only for an EntitySourceMock; any other source just
      // gets the changes recorded here.
      if (entitySource != null && entitySource instanceof EntitySourceMock) {

        EntitySourceMock esMock = (EntitySourceMock) entitySource;

        // Inserts are applied first, then updates, then removals; each element is cast to
        // KeyableBean, so any other type throws ClassCastException.
        Iterator insertedIterator = changes.getInsertedBeans().iterator();
        while (insertedIterator.hasNext()) {
          KeyableBean keyableBean = (KeyableBean) insertedIterator.next();
           esMock.addBean(keyableBean);
        }

        Iterator updatedIterator = changes.getUpdatedBeans().iterator();
        while (updatedIterator.hasNext()) {
          KeyableBean keyableBean = (KeyableBean) updatedIterator.next();
           esMock.updateBean(keyableBean);
        }

        Iterator removedIterator = changes.getRemovedBeans().iterator();
        while (removedIterator.hasNext()) {
          KeyableBean keyableBean = (KeyableBean) removedIterator.next();
           esMock.removeBean(keyableBean);
        }
      }
    }
  }
}
