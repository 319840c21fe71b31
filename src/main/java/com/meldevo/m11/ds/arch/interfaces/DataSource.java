package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

  /** DataSource the codeOid values for the Group Interface */
public class DataSource {

  /* class constants */
  private static final String kUniqueOid = "3";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end DataSource */
