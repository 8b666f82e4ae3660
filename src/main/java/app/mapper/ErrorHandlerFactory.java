package app.mapper;

import di.InstanceFactory;

public final class ErrorHandlerFactory implements InstanceFactory<UserMapper> {
  /**
   * Stateless, so one shared factory suffices; every get() returns a new UserMapper.
   */
  private static final ErrorHandlerFactory INSTANCE = new ErrorHandlerFactory();

  public static ErrorHandlerFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public UserMapper get() {
    return new UserMapper();
  }
}
