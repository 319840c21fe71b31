package com.meldevo.m11.ds.events.internalEvents.application;

import com.meldevo.m11.arch.ObjectId;

  /** AllComponentsStarted the codeOid values for the Group */
public class AllComponentsStarted {

  /* class constants */
  private static final String kUniqueOid = "1";

  /* public interface */
  public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}

 /** end AllComponentsStarted */
