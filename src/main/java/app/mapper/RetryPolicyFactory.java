/*
 * Stateless factory kept as one shared instance; get() allocates a new UserPermissionsMapper on
 * each call with no dependencies.
 */
package app.mapper;

import dagger.internal.Factory;

public final class RetryPolicyFactory implements Factory<UserPermissionsMapper> {
  private static final RetryPolicyFactory INSTANCE = new RetryPolicyFactory();

  public static RetryPolicyFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public UserPermissionsMapper get() {
    return new UserPermissionsMapper();
  }
}
