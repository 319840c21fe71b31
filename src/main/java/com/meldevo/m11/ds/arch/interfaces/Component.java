package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

  /** Component the codeOid values for the Group Interface */
public class Component {

  /* class constants */
  private static final String kUniqueOid = "1";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end Component */
