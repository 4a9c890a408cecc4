/*
 * Carries a list of user ID strings and a record count; Lombok generates the accessors and
 * toString.
 */
package com.kt.io.ncs.views.cifs.acls;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Acls {
  private ArrayList<String> userIds;
  private int records;  
  
}
