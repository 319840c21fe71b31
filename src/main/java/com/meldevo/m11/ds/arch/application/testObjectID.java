package com.meldevo.m11.ds.arch.application;

import com.meldevo.m11.arch.ObjectId;

  /** testObjectID the codeOid values for the Group */
public class testObjectID {

  /* class constants */
  private static final String kUniqueOid = "9";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end testObjectID */
