/*
 * A value holding one of two results, with tag() reporting which one. Each case returns null for
 * the other side. A stored value may itself be null, so check tag() rather than testing for null.
 */
package com.solvalio.layout;

public interface Either<L, R> {
  /**
   * The only values tag() returns from Left and Right.
   */
  public static final int LEFT = 1;
  public static final int RIGHT = 2;
  public L left();
  public R right();
  public int tag();

  public static class Left<T, U> implements Either<T, U> {
    private T value;
    public Left(T value) {
      this.value = value;
    }

    @Override
    public T left() {
      return this.value;
    }

    @Override
    public U right() {
      return null;
    }

    @Override
    public int tag() {
      return LEFT;
    }
  }

  public static class Right<T, U> implements Either<T, U> {
    private U value;
    public Right(U value) {
      this.value = value;
    }

    @Override
    public T left() {
      return null;
    }

    @Override
    public U right() {
      return this.value;
    }

    @Override
    public int tag() {
      return RIGHT;
    }
  }
}
