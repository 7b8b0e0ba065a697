/*
 * Runs a modal dialog that edits a table mapping Java classes and members to COM names. The caller
 * supplies classMembers, which maps Class objects to WrapperGenerators whose methods and fields
 * fill the member choice, and nameMap, which is cleared and refilled only when Close is pressed.
 * Each mapping is shown as a string key->"comName". A key without a space gets a "*." prefix
 * marking it as a member name for any class. Class keys are Class.toString text and member keys
 * are Method or Field toString text, both of which contain spaces. Close parses the strings back,
 * stripping the prefix and quotes.
 */
package com.bea.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class NameMapDialog extends Dialog implements
    ItemListener, ActionListener, TextListener {

  /**
   * Parallel to memberChoice: methods first, then fields, at matching indices; null while "*" is
   * selected.
   */
  private Vector members;
  private Hashtable classMembers;
  private Hashtable nameMap;
  private Choice classChoice = new Choice();
  private Choice memberChoice = new Choice();
  private TextField memberNameField = new TextField();
  Panel memberPanel = new Panel();
  private TextField comNameField = new TextField();
  private List mappingList = new List(15);
  private Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);
  private Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
  private Button removeButton = new Button(Messages.REMOVE_SELECTED);
  private Button closeButton = new Button(Messages.CLOSE);
  private Button cancelButton = new Button(Messages.CANCEL);


  NameMapDialog(Frame par, Hashtable cm, Hashtable nm) {
    super(par, true);

    setTitle(Messages.NAMES_DIALOG_TITLE);

    classMembers = cm;
    nameMap = nm;

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);

    Panel p;

    add(p = new Panel(new BorderLayout()));
    p.add(new Label(Messages.JAVA_CLASS_INTERFACE), "West");
    p.add(classChoice, "Center");
    gbl.setConstraints(p, gbc);

    add(p = new Panel(new BorderLayout()));
    p.add(new Label(Messages.MEMBER), "West");
    // CardLayout swaps the member editor between a free-text field, used for "*", and a choice of
    // the selected class's members.
    memberPanel.setLayout(new CardLayout());
    memberPanel.add("text", memberNameField);
    memberPanel.add("list", memberChoice);
    p.add(memberPanel, "Center");
    gbl.setConstraints(p, gbc);

    add(p = new Panel(new BorderLayout()));
    p.add(new Label(Messages.COM_NAME), "West");
    p.add(comNameField, "Center");
    gbl.setConstraints(p, gbc);

    Label label;
    add(p = new Panel(new FlowLayout()));
    p.add(addClassButton);
    p.add(addMemberButton);
    gbl.setConstraints(p, gbc);

    add(label = new Label(Messages.EXISTING_NAME_CHANGES));
    gbl.setConstraints(label, gbc);
    add(mappingList);
    gbl.setConstraints(mappingList, gbc);

    add(p = new Panel(new FlowLayout()));
    p.add(removeButton);
    p.add(closeButton);
    p.add(cancelButton);
    gbl.setConstraints(p, gbc);

    // "*" goes in first, so names that start with a letter sort after it.
    classChoice.add("*");
    for (Enumeration e = classMembers.keys(); e.hasMoreElements();) {
      insertSortedClass(((Class) e.nextElement()).getName());
    }

    for (Enumeration e = nm.keys(); e.hasMoreElements();) {
      String key = e.nextElement() + "";
      String compatibleKey = key;
      // A key without a space is a bare member name, so it is shown as "*.name" to match entries
      // added under "*".
      if (key.indexOf(" ") == -1)
	compatibleKey = "*." + compatibleKey;
      insertSortedMapping(compatibleKey + "->" + 
	  '\"' + nm.get(key) + '\"');
    }

    classChoice.addItemListener(this);
    memberChoice.addItemListener(this);
    mappingList.addItemListener(this);
    addClassButton.addActionListener(this);
    addMemberButton.addActionListener(this);
    removeButton.addActionListener(this);
    closeButton.addActionListener(this);
    cancelButton.addActionListener(this);
    comNameField.addTextListener(this);
    memberNameField.addTextListener(this);

    addClassButton.setEnabled(false);
    addMemberButton.setEnabled(false);
    removeButton.setEnabled(false);

    pack();
  }

  public void textValueChanged(TextEvent e) {
    boolean comNameOk = isValidComName();

    // Under "*", only a member mapping is possible, and it needs a typed member name. For a real
    // class, a member mapping also needs at least one listed member.
    if (classChoice.getSelectedItem().equals("*")) {
      addClassButton.setEnabled(false);
      addMemberButton.setEnabled(isValidMemberName() && comNameOk);
    } else {
      addClassButton.setEnabled(comNameOk);
      // a class with no public members has none to map
      addMemberButton.setEnabled(comNameOk && memberChoice.getItemCount() > 0);
    }

  }

  private boolean isValidMemberName() {
    // Requires non-empty text made only of Java identifier-part characters, so "size" passes, "get
    // size" fails, and "2x" passes.
    char[] name = memberNameField.getText().trim().toCharArray();
    boolean ok = name.length != 0;
    for (int i = 0; i < name.length; i++) {
      if (!Character.isJavaIdentifierPart(name[i])) {
	ok = false;
	break;
      }
    }
    return ok;
  }

  /**
   * Unlike the member check, empty text counts as valid here.
   */
  private boolean isValidComName() {
    char[] name = comNameField.getText().trim().toCharArray();
    boolean ok = true;
    for (int i = 0; i < name.length; i++) {
      if (!Character.isJavaIdentifierPart(name[i])) {
	ok = false;
	break;
      }
    }
    return ok;
  }

  /**
   * Same linear sorted insert as insertSortedMapping, but with no return value.
   */
  void insertSortedClass(String g) {
    int len = classChoice.getItemCount();
    for (int i = 0; i < len; i++) {
      if (g.compareTo(classChoice.getItem(i)) < 0) {
	classChoice.insert(g, i);
	return;
      }
    }
    classChoice.add(g);
  }

  // put name on the list, alpha-sorted. Return its index in the list.
  int insertSortedMapping(String g) {
    int len = mappingList.getItemCount();
    for (int i = 0; i < len; i++) {
      if (g.compareTo(mappingList.getItem(i)) < 0) {
	mappingList.addItem(g, i);
	return i;
      }
    }
    mappingList.add(g);
    return mappingList.getItemCount() - 1;
  }

  public void actionPerformed(ActionEvent e) {
    
    if (e.getSource() == closeButton) {

      nameMap.clear();

      String s[] = mappingList.getItems();
      for (int i = 0; i < s.length; i++) {
	// Parses each entry; e.g. *.size->"Count" gives left "*.size", then "size"; right skips "->"
	// plus the opening quote and drops the closing one, leaving "Count".
	String left = s[i].substring(0, s[i].indexOf("->")), right;
	if (left.startsWith("*.")) left = left.substring(2);
	right = s[i].substring(s[i].indexOf("->") + 3);
	right = right.substring(0, right.length() - 1);
	nameMap.put(left, right);
      }
      dispose();

    } else if (e.getSource() == cancelButton) {
      dispose();

    } else if (e.getSource() == addClassButton) {

      String clazz = classChoice.getSelectedItem(), clName;
      try {
	// Class.toString yields "class x.Y" or "interface x.Y", the same form the loaded keys use; "*"
	// throws and ends the action.
	clName = Class.forName(clazz) + "";
      } catch (ClassNotFoundException cnfe) {
	return;
      }

      // scan the mapping list: is there something for this class?
      // if yes, remove it.
      String[] ss = mappingList.getItems();
      for (int i = 0; i < ss.length; i++) {
	// Replaces an existing mapping for this class, removing only the first match.
	if (ss[i].startsWith(clName + "->")) {
	  mappingList.remove(i);
	  break;
	}
      }

      // add new one
      int selected = insertSortedMapping(clName + "->" +
	  '\"' + comNameField.getText().trim() + '\"');
      mappingList.select(selected);
      removeButton.setEnabled(true);

    } else if (e.getSource() == addMemberButton) {

      String name, clazz = classChoice.getSelectedItem();

      // Under "*", the typed name gets the "*." prefix. Otherwise the member's toString is the
      // key, looked up by index because members and memberChoice are filled in the same order.
      if (clazz.equals("*")) {
	name = "*." + memberNameField.getText().trim();
      } else
	name = members.elementAt(memberChoice.getSelectedIndex()) + "";

      String compare = name + "->";

      // scan the mapping list: is there something for this member?
      // if yes, remove it.
      String[] ss = mappingList.getItems();
      for (int i = 0; i < ss.length; i++) {
	if (ss[i].startsWith(compare)) {
	  mappingList.remove(i);
	  break;
	}
      }

      // add new one
      int selected = insertSortedMapping(compare + '\"' + 
	  comNameField.getText().trim() + '\"');
      mappingList.select(selected);
      removeButton.setEnabled(true);

    } else if (e.getSource() == removeButton) {

      int selected = mappingList.getSelectedIndex();

      // Same reselection rule as in ClassListDialog: keep the slot, or clamp to the last item, or
      // disable Remove when empty.
      mappingList.remove(selected);
      if (selected >= mappingList.getItemCount())
	selected = mappingList.getItemCount() - 1;

      if (selected >= 0) {
	mappingList.select(selected);
      } else
	removeButton.setEnabled(false);

    }
  }

  public void itemStateChanged(ItemEvent e) {
    // a new class refills the member list; a selected mapping enables
    // the REMOVE button.
    if (e.getSource() == classChoice) {
      // A new class invalidates the old member list and any COM name typed for it.
      comNameField.setText("");
      memberChoice.removeAll();
      members = null;
      String clazz = classChoice.getSelectedItem();

      if (clazz.equals("*")) {
	((CardLayout)memberPanel.getLayout()).show(memberPanel, "text");
	addClassButton.setEnabled(false);
	return;
      } else {
	addClassButton.setEnabled(true);
      }

      ((CardLayout)memberPanel.getLayout()).show(memberPanel, "list");
      try {
	WrapperGenerator gen = 
	  (WrapperGenerator) classMembers.get(Class.forName(clazz));

	Vector methods = gen.getMethods();

	members = new Vector();

	for (Enumeration e1 = methods.elements(); e1.hasMoreElements();) {
	  Method m = (Method) e1.nextElement();
	  // Method.toString gives e.g. "public int a.B.m(java.lang.String) throws E"; keeping from "("
	  // to the first ")" leaves "(java.lang.String)", so the choice shows "m(java.lang.String)".
	  String ms = m + "";
	  ms = ms.substring(ms.indexOf("("));
	  ms = ms.substring(0, ms.indexOf(")") + 1);
	  memberChoice.add(m.getName() + ms);
	  members.addElement(m);
	}

	// Fields are appended after methods, so members indices keep tracking memberChoice indices.
	for (Enumeration e1 = gen.getFields().elements(); 
	    e1.hasMoreElements();) {

	  Field f = (Field) e1.nextElement();
	  memberChoice.add(f.getName());
	  members.addElement(f);
	}

      } catch (ClassNotFoundException cnfe) {

      }
    } else if (e.getSource() == memberChoice) {
      // Picking another member clears the COM name typed for the previous one.
      comNameField.setText("");
    } else if (e.getSource() == mappingList) {
      removeButton.setEnabled(true);
    }
  }
}
