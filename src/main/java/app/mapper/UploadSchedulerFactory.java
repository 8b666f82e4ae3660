package app.mapper;

import di.InstanceFactory;

public final class UploadSchedulerFactory implements InstanceFactory<UserProfileMapper> {
  /**
   * Stateless, so one shared factory suffices; every get() returns a new UserProfileMapper.
   */
  private static final UploadSchedulerFactory INSTANCE = new UploadSchedulerFactory();

  public static UploadSchedulerFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public UserProfileMapper get() {
    return new UserProfileMapper();
  }
}
