package com.meldevo.m11.ds.events.internalEvents.shutdown;

import com.meldevo.m11.arch.ObjectId;

  /** ShutdownInProgress the codeOid values for the Group */
public class ShutdownInProgress {

  /* class constants */
  private static final String kUniqueOid = "1";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end ShutdownInProgress */
