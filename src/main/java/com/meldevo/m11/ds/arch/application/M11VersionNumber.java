package com.meldevo.m11.ds.arch.application;

import com.meldevo.m11.arch.ObjectId;

  /** M11VersionNumber the codeOid values for the Group */
public class M11VersionNumber {

  /* class constants */
  private static final String kUniqueOid = "4";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end M11VersionNumber */
