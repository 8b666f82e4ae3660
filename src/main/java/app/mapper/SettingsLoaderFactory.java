/*
 * Single shared factory holding no state; each get() call constructs and returns a new OtpMapper.
 */
package app.mapper;

import dagger.internal.Factory;

public final class SettingsLoaderFactory implements Factory<OtpMapper> {
  private static final SettingsLoaderFactory INSTANCE = new SettingsLoaderFactory();

  public static SettingsLoaderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public OtpMapper get() {
    return new OtpMapper();
  }
}
