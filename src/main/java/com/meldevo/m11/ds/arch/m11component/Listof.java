package com.meldevo.m11.ds.arch.m11component;

import com.meldevo.m11.arch.ObjectId;

  /** Listof the codeOid values for the Group */
public class Listof {

  /* class constants */
  private static final String kUniqueOid = "2";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end Listof */
