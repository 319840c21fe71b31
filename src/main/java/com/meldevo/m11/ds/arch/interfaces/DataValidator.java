package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

  /** DataValidator the codeOid values for the Group Interface */
public class DataValidator {

  /* class constants */
  private static final String kUniqueOid = "7";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end DataValidator */
