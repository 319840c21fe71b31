/*
 * Builds a plain-text report of constructor arguments, one CRLF-ended entry per argument, for a
 * debug view to show. Each constructor passes its arguments to parameterReport in order, numbered
 * from zero. parameterReport appends to a shared buffer, and getReport returns that buffer as
 * text.
 */
package com.meldevo.m11.debug.util;

import com.meldevo.m11.debug.IDebugModel;

import java.io.Serializable;

  /** ParameterDebugModel - show parameter info for debug object */

public class ParameterDebugModel implements IDebugModel, Serializable {

  /* get the view to display this model */
  public String getViewClassName() { return kViewClassName; }

  public String getReport() { return theReportBuffer.toString(); }

  /* constructors*/
  public ParameterDebugModel(Object parameter) {
    super();
    parameterReport(parameter, 0);
  }
  public ParameterDebugModel(Object parameter1, Object parameter2) {
    super();
    parameterReport(parameter1, 0);
    parameterReport(parameter2, 1);
   }
  public ParameterDebugModel(Object parameter1, Object parameter2, Object parameter3) {
    super();
    parameterReport(parameter1, 0);
    parameterReport(parameter2, 1);
    parameterReport(parameter3, 2);
  }
  public ParameterDebugModel(Object[] parameters) {
    super();
    // A null array gives an empty report, but null elements still get their own entry.
    if (parameters != null) {
      for(int i = 0; i < parameters.length; i++) parameterReport(parameters[i], i);
    }
  }

  private void parameterReport(Object parameter, int num) {
    theReportBuffer.append("Param#"+num);
    // For example, Integer 5 at index 0 yields Param#0[java.lang.Integer] 5 followed by CRLF.
    theReportBuffer.append("[" + (parameter == null ? "null" : parameter.getClass().getName()) + "]");
    theReportBuffer.append(" " + String.valueOf(parameter));
    theReportBuffer.append("\r\n");
  }

  /* class constants */
  private static final String kViewClassName = "com.meldevo.m11.debug.util.ParameterView";

  /* instance variables */
  private StringBuffer theReportBuffer = new StringBuffer();
}


/* end ParameterDebugModel */
