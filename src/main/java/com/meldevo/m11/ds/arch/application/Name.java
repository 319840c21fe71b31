package com.meldevo.m11.ds.arch.application;

import com.meldevo.m11.arch.ObjectId;

  /** Name the codeOid values for the Group */
public class Name {

  /* class constants */
  private static final String kUniqueOid = "1";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end Name */
