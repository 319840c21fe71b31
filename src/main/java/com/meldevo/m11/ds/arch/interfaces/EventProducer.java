package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

  /** EventProducer the codeOid values for the Group Interface */
public class EventProducer {

  /* class constants */
  private static final String kUniqueOid = "5";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end EventProducer */
