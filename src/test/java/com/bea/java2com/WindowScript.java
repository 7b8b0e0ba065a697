package com.bea.java2com;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts java2com's window as `Main` does with no arguments, then plays the steps
 * given as arguments on the window showing on top, the way a user would, printing what it reads:
 * type:&lt;field index&gt;:&lt;text&gt;, press:&lt;button label&gt;[#n for the n-th], tick:&lt;checkbox label&gt;,
 * choose:&lt;choice index&gt;:&lt;item&gt;, file:&lt;dir&gt;:&lt;name&gt; (then a click on Save or Open) or
 * file:cancel (a click on Cancel) for the file dialog showing, the one Java draws with
 * -Dsun.awt.disableGtkFileDialogs=true, read:&lt;field index&gt; and labels (the texts of the top window).
 */
public class WindowScript {
  public static void main(String[] steps) throws Exception {
    // Main runs on its own thread so play can drive the window while Main.main is still running;
    // top() waits for the window to show.
    new Thread(() -> {
      try {
        Main.main(new String[0]);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();
    try {
      play(steps);
      System.out.println("script done");
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
    // Ends the JVM even while AWT threads and the window are still up. The exit status is 0 either
    // way, so a failed step shows only as the printed stack trace.
    System.exit(0);
  }

  private static void play(String[] steps) throws Exception {
    for (String step : steps) {
      // The limit of 3 keeps any colons in the last part, so "type:0:a:b" sets the text "a:b". For
      // "file:cancel" there is no s[2], and it is never read.
      String[] s = step.split(":", 3);
      // Looked up afresh for every step. Only "file" steps look at file dialogs; all other steps
      // skip them.
      Window top = top(s[0].equals("file"));
      switch (s[0]) {
      case "type":
        ((TextField) all(top, TextField.class).get(Integer.parseInt(s[1]))).setText(s[2]);
        break;
      case "press":
        Button b = (Button) find(Button.class, s[1]);
        int dialogs = showingDialogs();
        // The listeners run on their own thread. A handler that opens a modal dialog blocks until
        // the dialog closes, and the next steps must be able to reach that dialog.
        Thread press = new Thread(() -> {
          for (ActionListener l : b.getActionListeners()) {
            l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
          }
        });
        press.start();
        // The press is over when its handler returns, or waits in a dialog it opened.
        for (int i = 0; i < 600 && press.isAlive() && showingDialogs() <= dialogs; i++) {
          Thread.sleep(50);
        }
        Thread.sleep(200);
        break;
      case "tick":
        Checkbox c = (Checkbox) find(Checkbox.class, s[1]);
        // setState notifies no listeners, so they are called here by hand. The state change is 1
        // (SELECTED) or 2 (DESELECTED).
        c.setState(!c.getState());
        for (ItemListener l : c.getItemListeners()) {
          l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, c.getState() ? 1 : 2));
        }
        break;
      case "choose":
        Choice ch = (Choice) all(top, Choice.class).get(Integer.parseInt(s[1]));
        // select(String) fires no item event either.
        ch.select(s[2]);
        for (ItemListener l : ch.getItemListeners()) {
          l.itemStateChanged(new ItemEvent(ch, ItemEvent.ITEM_STATE_CHANGED, s[2], ItemEvent.SELECTED));
        }
        break;
      case "file":
        FileDialog fd = (FileDialog) top;
        if (!s[1].equals("cancel")) {
          fd.setDirectory(s[1]);
          fd.setFile(s[2]);
        }
        Thread.sleep(500);
        // Its buttons: Save or Open, Filter, Cancel.
        Point at = all(fd, Button.class).get(s[1].equals("cancel") ? 2 : 0).getLocationOnScreen();
        Robot robot = new Robot();
        // Aims 5 pixels inside the button's top-left corner.
        robot.mouseMove(at.x + 5, at.y + 5);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(1000);
        break;
      case "read":
        System.out.println("read " + ((TextField) all(top, TextField.class).get(Integer.parseInt(s[1]))).getText());
        break;
      case "labels":
        for (Component l : all(top, Label.class)) {
          System.out.println("label " + ((Label) l).getText());
        }
        break;
      default:
        throw new IllegalArgumentException(step);
      }
    }
  }

  /**
   * Lets a press tell when its handler has opened a new dialog.
   */
  private static int showingDialogs() {
    int n = 0;
    for (Window w : Window.getWindows()) {
      if (w instanceof Dialog && w.isShowing()) {
        n++;
      }
    }
    return n;
  }

  /** The window showing on top: a file dialog when asked for, else a dialog, else the frame. */
  private static Window top(boolean fileDialog) throws InterruptedException {
    // Retries for up to 200 × 100 ms = 20 s.
    for (int tries = 0; tries < 200; tries++) {
      Window found = null;
      for (Window w : Window.getWindows()) {
        // Skips hidden windows, file dialogs unless asked for, and windows that are neither a
        // Dialog nor a MainDialog.
        if (!w.isShowing() || (w instanceof FileDialog) != fileDialog
            || !(w instanceof Dialog || w instanceof MainDialog)) {
          continue;
        }
        // A Dialog replaces a non-dialog, so a dialog over the frame wins. Among several dialogs,
        // the first one listed stays.
        if (found == null || (w instanceof Dialog && !(found instanceof Dialog))) {
          found = w;
        }
      }
      // A window that is not a Dialog is taken only if it is a Frame; otherwise the search tries
      // again.
      if (found != null && (fileDialog || found instanceof Dialog || found instanceof Frame)) {
        return found;
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException("no window showing");
  }

  /**
   * Depth first, in component order. The indices in type:, choose: and read: count across nested
   * containers in this order.
   */
  private static List<Component> all(Container c, Class<?> type) {
    List<Component> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        found.add(child);
      }
      if (child instanceof Container) {
        found.addAll(all((Container) child, type));
      }
    }
    return found;
  }

  /** The component in the window on top, waiting for it to show. */
  private static Component find(Class<?> type, String label) throws InterruptedException {
    // Up to 101 tries, about 10 s, before the not-found error is rethrown. The
    // IllegalStateException from top() is not caught.
    for (int tries = 0; ; tries++) {
      try {
        return find(top(false), type, label);
      } catch (IllegalArgumentException notYet) {
        if (tries == 100) {
          throw notYet;
        }
        Thread.sleep(100);
      }
    }
  }

  /** The component with the label, or with "label#n" the n-th one that has it. */
  private static Component find(Container c, Class<?> type, String label) {
    // "OK#2" gives n = 2 and the label "OK". Without "#", the first match is taken.
    int n = label.contains("#") ? Integer.parseInt(label.substring(label.indexOf('#') + 1)) : 1;
    label = label.replaceAll("#.*", "");
    for (Component child : all(c, type)) {
      // Only Buttons and Checkboxes can be found; any other type fails with a ClassCastException.
      String text = child instanceof Button ? ((Button) child).getLabel() : ((Checkbox) child).getLabel();
      if (label.equals(text) && --n == 0) {
        return child;
      }
    }
    throw new IllegalArgumentException(label);
  }
}
