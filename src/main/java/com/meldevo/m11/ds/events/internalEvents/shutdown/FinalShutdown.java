package com.meldevo.m11.ds.events.internalEvents.shutdown;

import com.meldevo.m11.arch.ObjectId;

  /** FinalShutdown the codeOid values for the Group */
public class FinalShutdown {

  /* class constants */
  private static final String kUniqueOid = "2";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end FinalShutdown */
