package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

  /** DynamicEventConsumer the codeOid values for the Group Interface */
public class DynamicEventConsumer {

  /* class constants */
  private static final String kUniqueOid = "8";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end DynamicEventConsumer */
