/*
 * Runs a modal dialog that edits a list of class and interface names held in a StringBuffer shared
 * with the caller. The constructor splits the buffer into names and shows them in an
 * alphabetically sorted list. A name typed into the field can be added only while Class.forName
 * can load it, and a selected entry can be removed. OK rewrites the buffer from the list, while
 * Cancel closes without touching it.
 */
package com.bea.java2com;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class ClassListDialog extends Dialog implements
    ItemListener, ActionListener, TextListener {

  /**
   * Holds the tokens parsed from the buffer; it is read only while the constructor fills the list.
   */
  private Vector pendingNames = new Vector();
  private TextField nameField = new TextField();
  private List classList = new List(15);
  private Button removeButton = new Button(Messages.REMOVE);
  private Button addButton = new Button(Messages.ADD);
  private Button okButton = new Button(Messages.OK);
  private Button cancelButton = new Button(Messages.CANCEL);
  /**
   * Caller's buffer; it is written only when OK is pressed.
   */
  StringBuffer result;

  ClassListDialog(Frame par, StringBuffer buf) {
    super(par, true);

    result = buf;
    setTitle(Messages.CLASS_DIALOG_TITLE);

    // Splits on space, tab, CR, LF, comma and semicolon with delimiters dropped, so "A,, B;C"
    // yields the three names A, B and C.
    for (StringTokenizer st = new StringTokenizer(
	buf + "", " \t\n\r,;", false); st.hasMoreTokens();)
    {
      pendingNames.addElement(st.nextToken());
    }

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    // REMAINDER puts each component on its own full-width row, stacking the dialog vertically.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);

    Label label;

    add(label = new Label(Messages.NEW_NAME));
    gbl.setConstraints(label, gbc);
    add(nameField);
    gbl.setConstraints(nameField, gbc);
    add(label = new Label(Messages.EXISTING_CLASSES_INTERFACES));
    gbl.setConstraints(label, gbc);
    add(classList);
    gbl.setConstraints(classList, gbc);

    Panel controlPanel;
    add(controlPanel = new Panel(new FlowLayout()));
    controlPanel.add(addButton);
    controlPanel.add(removeButton);
    controlPanel.add(okButton);
    controlPanel.add(cancelButton);
    gbl.setConstraints(controlPanel, gbc);

    // Duplicate names from the buffer collapse here, because insertSorted returns the existing
    // index instead of adding again.
    for (Enumeration e = pendingNames.elements(); e.hasMoreElements();)
    {
      insertSorted(e.nextElement() + "");
    }

    classList.addItemListener(this);
    addButton.addActionListener(this);
    removeButton.addActionListener(this);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    nameField.addTextListener(this);

    addButton.setEnabled(false);
    removeButton.setEnabled(false);

    pack();
  }

  public void textValueChanged(TextEvent e) {

    // Any exception from Class.forName, such as an unknown name, leaves Add disabled, and blank
    // text disables it too.
    String s = nameField.getText().trim();
    if (s.length() != 0) {
      try {
	Class.forName(s);
	// no exception - OK!
	addButton.setEnabled(true);
	return;
      } catch (Exception ee) {
      }
    }
    addButton.setEnabled(false);
  }

  // put name on the list, alpha-sorted. Return its index in the list.
  int insertSorted(String name) {
    int len = classList.getItemCount();
    for (int i = 0; i < len; i++) {
      String item = classList.getItem(i);

      if (name.equals(item)) return i;

      if (name.compareTo(item) < 0) {
	classList.addItem(name, i);
	return i;
      }
    }
    // Reached when the list is empty or the name sorts after every item.
    classList.add(name);
    return classList.getItemCount() - 1;
  }

  public void itemStateChanged(ItemEvent e) {
    // whatever item got selected on the list, we enable REMOVE button.
    if (e.getSource() == classList)
      removeButton.setEnabled(true);
  }


  public void actionPerformed(ActionEvent e) {
    
    if (e.getSource() == okButton) {
      // Items are written in list order, each followed by a space, so ["A", "B"] leaves "A B " in
      // the buffer.
      result.setLength(0);
      for (int i = 0, len = classList.getItemCount(); i < len; i++) {
	result.append(classList.getItem(i) + " ");
      }
      dispose();
    } else if (e.getSource() == cancelButton) {
      dispose();
    } else if (e.getSource() == addButton) {
      insertSorted(nameField.getText().trim());
    }
    // A separate if rather than else-if; it still sees only Remove events, since the branches
    // above test other sources.
    if (e.getSource() == removeButton) {
      int selected = classList.getSelectedIndex();

      classList.remove(selected);
      // Keeps a selection after removal: the item that slid into the same slot, or the new last
      // one; e.g. removing index 2 of 3 selects index 1, and an emptied list disables Remove.
      if (selected >= classList.getItemCount())
	selected = classList.getItemCount() - 1;

      if (selected >= 0) {
	classList.select(selected);
      } else
	removeButton.setEnabled(false);
    }
  }
}
