package com.meldevo.m11.ds.arch.m11component;

import com.meldevo.m11.arch.ObjectId;

  /** Add the codeOid values for the Group */
public class Add {

  /* class constants */
  private static final String kUniqueOid = "1";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end Add */
