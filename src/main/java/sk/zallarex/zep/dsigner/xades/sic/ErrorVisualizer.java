/*
 * Shows an error in place of a normal visualizer: the message, plus the stack trace if one is
 * given, in a read-only scrolling text area, with signing turned off.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class ErrorVisualizer extends AbstractVisualizer {
  
  private static final long serialVersionUID = 6869577778109414195L;

  public ErrorVisualizer() {
    this(null, null);
  }

  public ErrorVisualizer(String errorMessage) {
    this(errorMessage, null);
  }

  public ErrorVisualizer(String errorMessage, Throwable t) {
    setSigningAllowed(false);
    this.setLayout(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane();
    this.add(scrollPane, BorderLayout.CENTER);
    JTextArea textArea = new JTextArea(errorMessage);
    textArea.setEditable(false);
    scrollPane.setViewportView(textArea);
    // The trace is appended after a blank line only when a throwable is given; the caret is then
    // reset to 0 so the view opens at the top.
    if (t != null) {
      textArea.setText(textArea.getText() + "\n\n" + DSignerUtils.getStackTrace(t));
    }
    textArea.setCaretPosition(0);
  }
}
