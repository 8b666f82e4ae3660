/*
 * Single shared factory whose get() creates a new UserMapper on each call and takes no
 * dependencies.
 */
package app.mapper;

import dagger.internal.Factory;

public final class ErrorHandlerFactory implements Factory<UserMapper> {
  private static final ErrorHandlerFactory INSTANCE = new ErrorHandlerFactory();

  public static ErrorHandlerFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public UserMapper get() {
    return new UserMapper();
  }
}
