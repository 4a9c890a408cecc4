/*
 * Lombok generates the getter, setter and toString for the single message text.
 */
package com.kt.io.ncs.views.simpleMessage;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SimpleMessage {
  private String message;

}
