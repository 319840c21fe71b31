package com.meldevo.m11.ds.arch.application;

import com.meldevo.m11.arch.ObjectId;

  /** Debug the codeOid values for the Group */
public class Debug {

  /* class constants */
  private static final String kUniqueOid = "3";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end Debug */
