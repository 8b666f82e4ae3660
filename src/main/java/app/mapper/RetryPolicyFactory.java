package app.mapper;

import di.InstanceFactory;

public final class RetryPolicyFactory implements InstanceFactory<UserPermissionsMapper> {
  /**
   * Stateless, so one shared factory suffices; every get() returns a new UserPermissionsMapper.
   */
  private static final RetryPolicyFactory INSTANCE = new RetryPolicyFactory();

  public static RetryPolicyFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public UserPermissionsMapper get() {
    return new UserPermissionsMapper();
  }
}
