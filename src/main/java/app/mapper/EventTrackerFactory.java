/*
 * Stateless singleton factory; each get() call yields a separate, newly constructed
 * BootstrapMapper with no arguments.
 */
package app.mapper;

import dagger.internal.Factory;

public final class EventTrackerFactory implements Factory<BootstrapMapper> {
  private static final EventTrackerFactory INSTANCE = new EventTrackerFactory();

  public static EventTrackerFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public BootstrapMapper get() {
    return new BootstrapMapper();
  }
}
