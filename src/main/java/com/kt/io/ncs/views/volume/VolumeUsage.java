/*
 * Holds a named volume's size, available and used amounts as long values.
 */
package com.kt.io.ncs.views.volume;

import lombok.Setter;

/**
 * Lombok supplies only the setters; the getters below are written by hand.
 */
@Setter
public class VolumeUsage {
  private String name;
  private long size;
  private long available;
  private long used;
  
  public String getName() {
    return name;
  }
  public long getSize() {
    return size;
  }
  public long getAvailable() {
    return available;
  }
  public long getUsed() {
    return used;
  }
  
}
