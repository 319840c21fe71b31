package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

  /** M11Component the codeOid values for the Group Interface */
public class M11Component {

  /* class constants */
  private static final String kUniqueOid = "6";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end M11Component */
