/*
 * Randomly picks perf test values from lists read out of resource files. Raw lines are read once
 * per class and file name into a static cache. Each instance then turns them into typed values in
 * loadData, usually through loadList, and keeps that list lazily in _data. getTypedValue, which
 * both getPerfValue and getValue return, draws a random index with the injected Random from a
 * prefix of the list whose length comes from the DB size and pool factor.
 */
package com.elnovio.testharness.datagen.perf;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.elnovio.commons.performance.gmeter.AbstractPerfRepository;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.testharness.datagen.EntityPropertyInfoSelector;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.ClassUtil;
import gw.pl.persistence.core.Bean;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;
import gw.util.concurrent.LockingLazyVar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

/**
 * Randomly selects from a list loaded from a resource file. The format of the file is a list of <em>value</em> values, one per line.
 * File contents are cached per class and file name, so all data of a file is kept in memory.
 */
public abstract class ResourceFileSelector<T> extends AbstractPerfRepository
    implements EntityPropertyInfoSelector, TypedValueSelector<T> {

  /**
   * Every subclass shares this cache, and on a miss the loader reads the whole file through
   * readResourceContents. No size or expiry limit is set, so a loaded list stays in memory.
   */
  private static final LoadingCache<ResourceId, List<String>> FILE_MAP = CacheBuilder.newBuilder().build(
          CacheLoader.from(new Function<ResourceId, List<String>>() {
              @Nullable
              @Override
              public List<String> apply(@Nullable ResourceId id) {
                  return readResourceContents(id);
              }
          }));

    private final Random _randomizer;

    /**
     * Defers loadData to the first getList call instead of running it in the constructor, where
     * fields of the subclass would not yet be set.
     */
    private LockingLazyVar<List<T>> _data = new LockingLazyVar<List<T>>() {
    @Override
    protected List<T> init() {
      return ResourceFileSelector.this.loadDataInner();
    }

  };

  public ResourceFileSelector(int dbSize, int loadHostNumber, int numLoadHosts) {
      this(dbSize, loadHostNumber, numLoadHosts, GlobalRandomSource.GW_RANDOM);
  }

    public ResourceFileSelector(int dbSize, int loadHostNumber, int numLoadHosts, Random generator) {
    super(dbSize, loadHostNumber, numLoadHosts);
    _randomizer = generator;
  }

  @Override
  public Object getPerfValue() {
    return getTypedValue();
  }

  /**
   * The pool is the DB size scaled by the pool factor and rounded; for example, 10 * 0.25 = 2.5
   * rounds to 3.
   */
  protected int numElementsToUse() {
    // Lowest value is 0
    return (int) Math.round(getDBSize() * getPoolSizeFactor());
  }

  @Override
  public Object getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo) {
    return getTypedValue();
  }

  @Override
  public T getTypedValue() {
    List<T> selectFrom = getList();
    // An empty list fails here with a clear message instead of reaching nextInt with a bound of
    // zero.
    if (selectFrom.isEmpty()) {
      throw new IllegalArgumentException("list to select from is empty. - " + this);
    } else {
      int numElementsToUse = Math.max(numElementsToUse(), 1); // never drop below one
      // The bound is the pool size capped at the list length. A pool of 3 over 100 lines only
      // returns entries 0 to 2, and a pool of 500 over 100 lines draws from all 100.
      return selectFrom.get(getRandom().nextInt(Math.min(numElementsToUse, selectFrom.size())));
    }
  }


    /**
   * This can be a heavy operation!
   */
  protected List<String> loadList(String fileName) {
      // Uses the runtime subclass, so the file is looked up in that subclass's package and cached
      // apart from a same-named file of another class.
      return loadList(getClass(), fileName);
  }

  public static List<String> loadListFromDefaultLocation(String fileName) {
      return loadList(ResourceFileSelector.class, fileName);
  }

  private static List<String> loadList(Class clazz, String fileName) {
     return FILE_MAP.getUnchecked(new ResourceId(clazz, fileName));
  }

  public static InputStream getResourceFileStream(Class clazz, String fileName) {
      // Turns the package into a slash path; for example, package com.a.b and x.txt give
      // com/a/b/x.txt.
      String dir = ClassUtil.getPackage(clazz).replace('.', '/');
      return FileUtil.getFileStream(clazz, dir + '/' + fileName);
  }

  protected List<T> getList() {
    return _data.get();
  }

  protected abstract List<T> loadData();

    /**
     * Keeps every line, blank ones included, in an immutable list, so all callers can share one
     * cached list without risk of change.
     */
    private static List<String> readResourceContents(ResourceId id) {
        Class clazz = id.getResourceClass();
        String fileName = id.getFileName();

        PLLoggerCategory.DATAGEN.info("ResourceFileSelector loading: " + fileName + " for class: " + clazz.toString());
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        InputStream is = null;
        Reader isr = null;
        BufferedReader reader = null;
        try {
            is = getResourceFileStream(clazz, fileName);
            isr = StreamUtil.getInputStreamReader(is);
            reader = new BufferedReader(isr);
            String line;

            while ((line = reader.readLine()) != null) {
                builder.add(line);
            }
            return builder.build();
        } catch (IOException ioe) {
            // IOException is checked, so it is rethrown unchecked to pass out of the cache loader
            // function.
            throw new IllegalStateException("IOException loading resource: " + fileName + " for class: " + clazz.toString(), ioe);
        } finally {
            try {
                // A failure to close is only logged, so it cannot replace the list being returned
                // or the load error.
                StreamUtil.close(reader, isr, is);
            } catch (IOException ex) {
                PLLoggerCategory.DATAGEN.info("ResourceFileSelector IOException closing: " + fileName + " for class: " + clazz.toString(), ex);
            }
        }
    }

    private List<T> loadDataInner() {
        PLLoggerCategory.DATAGEN.debug("ResourceFileSelector: " + this.getClass().getName() + " load data.");
        return loadData();
    }

    public Random getRandom() {
        return _randomizer;
    }

    /**
     * This is the cache key; equals and hashCode cover both fields, so repeated loads of one file
     * for one class hit a single entry.
     */
    private static class ResourceId {
        private final Class _class;
        private final String _fileName;

        private ResourceId(Class aClass, String fileName) {
            _class = Preconditions.checkNotNull(aClass, "class cannot be null");
            _fileName = Preconditions.checkNotNull(fileName, "fileName cannot be null");
        }

        public Class getResourceClass() {
            return _class;
        }

        public String getFileName() {
            return _fileName;
        }

        @Override
        public boolean equals(Object that) {
            return this == that ||
                    (that != null && this.getClass() == that.getClass() &&
                            _class.equals(((ResourceId) that)._class) &&
                            _fileName.equals(((ResourceId) that)._fileName));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(_class, _fileName);
        }
    }
}
