/*
 * One shared instance of this stateless factory; every get() call builds and returns a new
 * UserProfileMapper with no arguments.
 */
package app.mapper;

import dagger.internal.Factory;

public final class UploadSchedulerFactory implements Factory<UserProfileMapper> {
  private static final UploadSchedulerFactory INSTANCE = new UploadSchedulerFactory();

  public static UploadSchedulerFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public UserProfileMapper get() {
    return new UserProfileMapper();
  }
}
