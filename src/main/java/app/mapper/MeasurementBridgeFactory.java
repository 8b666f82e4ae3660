/*
 * Single stateless factory instance; every get() call returns a newly allocated UserProfileMapper2
 * that needs no dependencies.
 */
package app.mapper;

import dagger.internal.Factory;

public final class MeasurementBridgeFactory implements Factory<UserProfileMapper2> {
  private static final MeasurementBridgeFactory INSTANCE = new MeasurementBridgeFactory();

  public static MeasurementBridgeFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public UserProfileMapper2 get() {
    return new UserProfileMapper2();
  }
}
