/*
 * Shared stateless factory that returns a newly built SubscriptionMapper from every get() call,
 * with no inputs.
 */
package app.mapper;

import dagger.internal.Factory;

public final class DeviceInfoFactory implements Factory<SubscriptionMapper> {
  private static final DeviceInfoFactory INSTANCE = new DeviceInfoFactory();

  public static DeviceInfoFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public SubscriptionMapper get() {
    return new SubscriptionMapper();
  }
}
