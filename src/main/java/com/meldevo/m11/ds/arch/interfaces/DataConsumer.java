package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

  /** DataConsumer the codeOid values for the Group Interface */
public class DataConsumer {

  /* class constants */
  private static final String kUniqueOid = "2";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end DataConsumer */
