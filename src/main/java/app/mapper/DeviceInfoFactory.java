package app.mapper;

import di.InstanceFactory;

public final class DeviceInfoFactory implements InstanceFactory<SubscriptionMapper> {
  /**
   * Stateless, so one shared factory suffices; every get() returns a new SubscriptionMapper.
   */
  private static final DeviceInfoFactory INSTANCE = new DeviceInfoFactory();

  public static DeviceInfoFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public SubscriptionMapper get() {
    return new SubscriptionMapper();
  }
}
