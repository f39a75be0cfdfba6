/*
 * Mutable holder for two int values, set by the constructor and changeable through the setters.
 */
package com.branoro.serviceno.util;

public class IntPair {
  private int first;
  private int second;

  public int getFirst() {
    return first;
  }

  public void setFirst(int first) {
    this.first = first;
  }

  public int getSecond() {
    return second;
  }

  public void setSecond(int second) {
    this.second = second;
  }

  public IntPair(int first, int second) {
    this.first = first;
    this.second = second;
  }
}
