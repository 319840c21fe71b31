package com.meldevo.m11.debug.util;

import com.meldevo.m11.debug.IDebugModel;
import com.meldevo.m11.debug.IDebugView;

import java.awt.BorderLayout;
import java.awt.TextArea;

import javax.swing.JPanel;

/** StackTraceView - view of model for stack trace */
public class StackTraceView implements IDebugView {

  /* get view model type */
  public String getViewTitle() { return kStackTraceTitle; }

  /* get view (component that can be added to container) */
  public JPanel getView() { return fPanel; }

  /* set view model */
  public void setViewModel(IDebugModel model) {
    // Models of any other type are ignored, so the last stack trace stays on screen.
    if (model instanceof StackTraceDebugModel) {
      StackTraceDebugModel d = (StackTraceDebugModel)model;
      fText.setText(d.getStackTrace());
    }
  }

  /* constructor */
  public StackTraceView() {
    super();
    // The text area sits in the BorderLayout centre, so it fills the whole panel that getView
    // returns.
    fPanel.setLayout(new BorderLayout());
    fPanel.add(fText, BorderLayout.CENTER);
  }

  /* class constants */
    private static final String kStackTraceTitle = "Stack Trace";

   /* instance variables */
  private JPanel fPanel = new JPanel();
  private TextArea fText = new TextArea();

}
/* end StackTraceView */
