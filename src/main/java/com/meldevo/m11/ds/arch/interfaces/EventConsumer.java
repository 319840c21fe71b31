package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

  /** EventConsumer the codeOid values for the Group Interface */
public class EventConsumer {

  /* class constants */
  private static final String kUniqueOid = "4";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end EventConsumer */
