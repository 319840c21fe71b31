package com.meldevo.m11.ds.arch.m11component;

import com.meldevo.m11.arch.ObjectId;

  /** Remove the codeOid values for the Group */
public class Remove {

  /* class constants */
  private static final String kUniqueOid = "3";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end Remove */
