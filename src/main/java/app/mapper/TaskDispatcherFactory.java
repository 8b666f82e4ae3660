/*
 * One factory instance serves every caller, and each get() call constructs a separate
 * CoverageFolderMapper that takes no arguments.
 */
package app.mapper;

import dagger.internal.Factory;

public final class TaskDispatcherFactory implements Factory<CoverageFolderMapper> {
  private static final TaskDispatcherFactory INSTANCE = new TaskDispatcherFactory();

  public static TaskDispatcherFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public CoverageFolderMapper get() {
    return new CoverageFolderMapper();
  }
}
