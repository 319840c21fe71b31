package com.meldevo.m11.debug.util;

import com.meldevo.m11.debug.IDebugModel;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/** StackTraceDebugModel - a stack trace model for debug */
public class StackTraceDebugModel implements IDebugModel, Serializable {

 /* get model type */
 public String getViewClassName() { return kClassName; }

  /* get the stack trace */
  public String getStackTrace() { return fStackTrace; }

  /* set stack trace from exception object */
  public void setException(Exception e) {
    // Each call appends to the same writer, so a second call leaves both traces in fStackTrace.
    e.printStackTrace(fPrinter);
    fStackTrace = fString.toString();
  }

  /* constructor */
  public StackTraceDebugModel(Exception ex) {
    super();
    // The writers must exist before setException runs, because it prints into them.
    fString = new StringWriter();
    fPrinter = new PrintWriter(fString);
    setException(ex);
  }

  /* show as string */
  public String toString() {
    return "Stack Trace";
  }

   /* class constants */
  public static final String kClassName = "com.meldevo.m11.debug.util.StackTraceView";

  /* instance variables */
  private String fStackTrace = null;

  /* volatile variables */
  private transient PrintWriter fPrinter = null;
  /**
   * Only fStackTrace is serialized; both writers are transient and come back null after
   * deserialization.
   */
  private transient StringWriter fString = null;

}
/* end StackTraceDebugModel */
