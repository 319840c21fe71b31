package com.meldevo.m11.ds.arch.application;

import com.meldevo.m11.arch.ObjectId;

  /** Terminate the codeOid values for the Group */
public class Terminate {

  /* class constants */
  private static final String kUniqueOid = "2";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end Terminate */
