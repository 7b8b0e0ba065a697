/*
 * Runs the main window of a tool that takes Java class names, a type-library name and an output
 * directory and passes them to Main.generateTypeLibrary. Progress and errors appear in a read-only
 * status field. Every button click goes through actionPerformed, which dispatches to helpers for
 * the class list, name mapping, the about box and settings. saveSettings snapshots the fields,
 * namesMap and the WrapperGenerator UUID cache, then writes them as XML. loadSettings reads either
 * XML or a filtered serialized SettingsData back into the fields, namesMap and that cache. The
 * constructor builds the layout and then quietly loads ./java2com.xml.
 */
package com.bea.java2com;

import com.bea.jcom.Log;
import com.bea.jcom.Version;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* Main dialog window.
 */
public class MainDialog extends Frame
    implements ActionListener, WindowListener, ItemListener {
  /**
   * Rebuilt by every saveSettings call before writing. loadSettings reads into its own local
   * SettingsData, so loading leaves this field as the last save made it.
   */
  SettingsData settings = new SettingsData();
  /**
   * Together with settingsFileName, this names the file used by every save and load. Both change
   * only when the user confirms a file dialog, so the unprompted save on exit reuses the last
   * chosen file, initially ./java2com.xml.
   */
  String settingsDir = ".";
  String settingsFileName = "java2com.xml";

  /* User interface components. */
  TextField classNameField;
  TextField typeLibNameField;
  TextField outputDirField;
  /**
   * Starts as the very same table object as the static reservedNames, not a copy. applySettings
   * and the serialized load replace it with a different table.
   */
  Hashtable namesMap = reservedNames;
  /**
   * Filled only by loading; saving takes its UUID table from WrapperGenerator.getUuidCache
   * instead.
   */
  Hashtable uuidMap = new Hashtable();
  Vector recentItems = new Vector();
  Checkbox dumpAnalysisBox;
  Checkbox saveOnExitBox;
  TextField statusField;
  Button browseOutputButton = new Button("...");
  Button generateButton = new Button(Messages.GENERATE);
  Button aboutButton = new Button(Messages.ABOUT);
  Button closeButton = new Button(Messages.CLOSE);
  Button saveButton = new Button(Messages.SAVE_SETTINGS);
  Button loadButton = new Button(Messages.LOAD_SETTINGS);
  Button namesButton = new Button(Messages.NAMES);
  Button browseClassesButton = new Button("...");

  /* Reserved names and their replacements. */
  private static Hashtable reservedNames = new Hashtable();
  {
    // The block holding these puts is an instance initializer, so it runs again on each
    // construction, before the constructor body. Classes and members here map to an empty string,
    // unlike the renames below, which map to a zz_ prefixed name.
    reservedNames.put("class java.lang.Class", "");
    reservedNames.put("class java.lang.ClassLoader", "");
    reservedNames.put("class java.lang.Compiler", "");
    reservedNames.put("class java.lang.Process", "");
    reservedNames.put("class java.lang.Runtime", "");
    reservedNames.put("class java.lang.SecurityManager", "");
    reservedNames.put("class java.lang.StringBuffer", "");
    reservedNames.put("class java.lang.System", "");
    reservedNames.put("class java.lang.Thread", "");
    reservedNames.put("class java.lang.ThreadGroup", "");
    reservedNames.put("equals", "");
    reservedNames.put("getClass", "");
    reservedNames.put("hashCode", "");
    reservedNames.put("notify", "");
    reservedNames.put("notifyAll", "");
    reservedNames.put("toString", "");
    reservedNames.put("wait", "");
    reservedNames.put("wait", "");
    reservedNames.put("wait", "");
    reservedNames.put("<clinit>", "");

    // renamed to avoid clashes with C keywords and macros
    reservedNames.put("union", "zz_union");
    reservedNames.put("delete", "zz_delete");
    reservedNames.put("const", "zz_const");
    reservedNames.put("goto", "zz_goto");
    reservedNames.put("TRUE", "zz_TRUE");
    reservedNames.put("FALSE", "zz_FALSE");
  }

  /* Entry point. */
  public static void main(String[] args) {
    MainDialog frame = new MainDialog();
    // The title is a message format filled in with the string returned by Version.getVersion.
    frame.setTitle(Messages.translate(Messages.MAIN_DIALOG_TITLE, Version.getVersion()));
    frame.setVisible(true);
  }

  /* Construct a new dialog. */
  public MainDialog() {
    super();
    // Main.verbose is captured before the window is built and settings are loaded. It is written
    // back at the end when Log.enabled is set.
    boolean verbose = Main.verbose;

    // lay out the controls

    GridBagLayout gbag = new GridBagLayout();
    GridBagConstraints gc = new GridBagConstraints();

    // One constraints object serves every row because GridBagLayout.setConstraints stores a copy.
    // REMAINDER with fill BOTH and weightx 1.0 makes each panel take a full row that stretches
    // with the window width.
    gc.fill = GridBagConstraints.BOTH;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 1.0;

    Container dialogPanel = new Panel(gbag);

    // controls panel for class names

    Container classNamePanel =
        new Panel(new BorderLayout());

    Component promptLabel =
        new Label(Messages.JAVA_CLASSES_AND_INTERFACES);
    classNamePanel.add(promptLabel, BorderLayout.WEST);

    classNameField = new TextField(10);
    classNamePanel.add(classNameField);
    classNamePanel.add(browseClassesButton, BorderLayout.EAST);
    browseClassesButton.addActionListener(this);

    gbag.setConstraints(classNamePanel, gc);
    dialogPanel.add(classNamePanel);

    // controls panel for the IDL file name

    Container typeLibPanel = new Panel(new BorderLayout());

    Component typeLibLabel =
        new Label(Messages.NAME_OF_GENERATED_IDL_FILE);
    typeLibPanel.add(typeLibLabel, BorderLayout.WEST);

    typeLibNameField = new TextField(5);
    typeLibPanel.add(typeLibNameField);

    gbag.setConstraints(typeLibPanel, gc);
    dialogPanel.add(typeLibPanel);

    // controls panel for the output directory

    Container outputDirPanel =
        new Panel(new BorderLayout());

    Component outputDirLabel =
        new Label(Messages.OUTPUT_DIRECTORY);
    outputDirPanel.add(outputDirLabel, BorderLayout.WEST);

    outputDirField = new TextField(".", 48);
    outputDirPanel.add(outputDirField);
    outputDirPanel.add(browseOutputButton, BorderLayout.EAST);
    browseOutputButton.addActionListener(this);

    gbag.setConstraints(outputDirPanel, gc);
    dialogPanel.add(outputDirPanel);

    // controls panel for analysis dump, save on exit

    Container debugPanel = new Panel(new BorderLayout());

    dumpAnalysisBox = new Checkbox(Messages.DUMP_ANALYSIS);
    debugPanel.add(dumpAnalysisBox, BorderLayout.WEST);
    dumpAnalysisBox.addItemListener(this);

    saveOnExitBox = new Checkbox(Messages.AUTO_SAVE_SETTINGS_ON_EXIT);
    debugPanel.add(saveOnExitBox);
    saveOnExitBox.addItemListener(this);
    // Stays disabled until a settings file has been written successfully or an XML settings file
    // applied. Both close paths auto-save only while the box is enabled and checked.
    saveOnExitBox.setEnabled(false);

    gbag.setConstraints(debugPanel, gc);
    dialogPanel.add(debugPanel);

    // controls panel for action buttons

    Container actionButtonPanel = new Panel();

    generateButton.addActionListener(this);
    actionButtonPanel.add(generateButton);

    aboutButton.addActionListener(this);
    actionButtonPanel.add(aboutButton);

    closeButton.addActionListener(this);
    actionButtonPanel.add(closeButton);

    actionButtonPanel.add(saveButton);
    saveButton.addActionListener(this);

    loadButton.addActionListener(this);
    actionButtonPanel.add(loadButton);

    actionButtonPanel.add(namesButton);
    namesButton.addActionListener(this);

    // controls panel for status prompt

    GridBagLayout gbag2 = new GridBagLayout();
    Container statusPanel = new Panel(gbag2);

    gbag2.setConstraints(actionButtonPanel, gc);
    statusPanel.add(actionButtonPanel);

    Container statusPanel2 = new Panel(new GridLayout(1,1));

    // A read-only status line, also handed to Main so that generation and analysis can report into
    // it.
    statusField = new TextField("", 20);
    statusField.setEditable(false);
    statusPanel2.add(statusField);

    gbag2.setConstraints(statusPanel2, gc);
    statusPanel.add(statusPanel2);

    // top level layout

    GridBagLayout gbag3 = new GridBagLayout();
    setLayout(gbag3);
    gbag3.setConstraints(dialogPanel, gc);
    gbag3.setConstraints(statusPanel, gc);
    add(dialogPanel);
    add(statusPanel);
    // pack sizes the frame from the preferred sizes of its components before any settings text is
    // filled in.
    pack();
    addWindowListener(this);

    // A quiet load at start-up: if ./java2com.xml is missing or cannot be read, nothing is shown
    // in the status field.
    loadSettings(true);

    if (Log.enabled) {
      Main.verbose = verbose;
    }
  }

  /* Listen to user initiated events. */
  public void actionPerformed(ActionEvent e) {
    // Each branch compares the event source with one button, and every button is a distinct
    // object, so at most one branch acts per event.
    if (e.getSource() == generateButton) {
      // generate IDL and DLL from user input

      if (!validateInput()) {
        // validateInput has already put the reason in the status field.
        return;
      }

      try {
        // The raw, untrimmed field text is passed along with namesMap. Any exception is shown in
        // the status field and printed rather than leaving the listener.
        Main.generateTypeLibrary(outputDirField.getText(),
            classNameField.getText(),
            typeLibNameField.getText(),
            statusField,
            namesMap);
      } catch (Exception ex) {
        statusField.setText(ex + "");
        ex.printStackTrace();
      }
    }

    if (e.getSource() == closeButton) {
      // exit the program

      if (saveOnExitBox.isEnabled() && saveOnExitBox.getState()) {
        // The unprompted save writes to the current settingsDir and settingsFileName without
        // analyzing the classes first.
        saveSettings(false);
      }
      System.exit(0);
    }

    if (e.getSource() == browseOutputButton) {
      // browse for folder

      FileDialog fc = new FileDialog(this, Messages.OUTPUT_DIRECTORY_DIALOG_TITLE, FileDialog.SAVE);
      fc.setDirectory(outputDirField.getText());
      // A placeholder file name lets a SAVE dialog be used to choose a folder; only getDirectory
      // is kept, and nothing when the dialog was cancelled.
      fc.setFile("this.directory");
      // show blocks until the user closes the dialog; getFile returns null when it was cancelled.
      fc.show();
      if (fc.getFile() != null) {
        outputDirField.setText(fc.getDirectory()); // overrides file name
      }
    } else if (e.getSource() == saveButton) {
      saveSettingsAction();
    } else if (e.getSource() == loadButton) {
      loadSettingsAction();
    } else if (e.getSource() == namesButton) {
      showNamesMapping();
    } else if (e.getSource() == browseClassesButton) {
      editClassList();
    } else if (e.getSource() == aboutButton) {
      showAbout();
    }
  }

  /* Show the name mapping dialog. */
  private void showNamesMapping() {
    try {
      // possibly long running operation entered on event dispatch thread
      Hashtable classes = Main.analyzeClasses(classNameField.getText(), statusField, "", new Hashtable());
      // NameMapDialog receives the live namesMap table rather than a copy. The status is cleared
      // only when both the analysis and this call finish without throwing.
      new NameMapDialog(this, classes, namesMap).setVisible(true);
      statusField.setText("");
    } catch (Exception ex) {
      statusField.setText(ex + "");
    }
  }

  /* Edit the list of classes. */
  private void editClassList() {
    try {
      StringBuffer buf = new StringBuffer(classNameField.getText());
      // The dialog gets a buffer seeded with the current list. After setVisible returns, the field
      // is set from whatever the buffer then holds.
      new ClassListDialog(this, buf).setVisible(true);
      classNameField.setText(buf + "");
      statusField.setText("");
    } catch (Exception ex) {
      ex.printStackTrace();
      statusField.setText(ex + "");
    }
  }

  /* Show the about dialog. */
  private void showAbout() {
    new AboutDialog(this).setVisible(true);
  }

  /* Prompt for the file name and location of the settings file. */
  private void saveSettingsAction() {
    saveSettings(true);
  }

  /* Save settings to a standard place or prompt */
  private void saveSettings(boolean promptUser) {
    if (promptUser) {
      // analyze the classes first; failures are ignored
      try {
        Main.analyzeClasses(classNameField.getText(), statusField, "", new Hashtable());
      }
      catch (Throwable e) {
      }
    }

    // A fresh SettingsData is built on every save from the current field text, the current
    // namesMap and the UUID cache.
    settings = new SettingsData();
    settings.javaClassNames = classNameField.getText();
    settings.typeLibName = typeLibNameField.getText();
    settings.outputDirectory = outputDirField.getText();
    settings.namesMap = namesMap;
    settings.uuidMap = WrapperGenerator.getUuidCache();
    // The empty-string key carries the type-library UUID, which the serialized loader reads back
    // with get(""). The XML writer skips this entry because its value is not a String[]; it writes
    // the UUID as a typeLib attribute instead.
    settings.uuidMap.put("", Main.typelibUuid);

    if (promptUser) {
      // ask user for the file to write

      FileDialog fc = new FileDialog(this, Messages.SAVE_SETTINGS_DIALOG_TITLE, FileDialog.SAVE);
      fc.setDirectory(settingsDir);
      fc.setFile(settingsFileName);
      fc.show();
      String file = fc.getFile();
      // Cancelling leaves settingsDir and settingsFileName unchanged and writes nothing.
      if (file == null) {
        // cancelled
        return;
      }

      settingsDir = fc.getDirectory();
      settingsFileName = fc.getFile();

      writeSettingsFile();

      if (Main.verbose) {
        writeSettingsFile();
      }
    } else {
      writeSettingsFile();
    }
  }

  /* Save settings to a file. */
  private void writeSettingsFile() {

    try {

      // Record them in XML which is "nicer" for a file. Overwrite same name.

      File f = new File(settingsDir, settingsFileName);
      FileOutputStream out = new FileOutputStream(f);
      PrintWriter pw = new PrintWriter(out);

      // The five child elements are written in a fixed order: class names, typeLib,
      // saveSettingsOnExit, namesMap, namesToUuidsMap. applySettings depends on this order because
      // it reads them back by position 0 to 4.
      pw.println("<?xml version=\"1.0\" standalone=\"yes\"?>");
      pw.println("<java2comSettings version=\"1.0\">");

      pw.println("  <javaClassNames>" + settings.javaClassNames + "</javaClassNames>");
      pw.println("  <typeLib " +
          "name=\"" + settings.typeLibName + "\" " +
          "uuid = \"" + Main.typelibUuid + "\" " +
          "outputDirectory = \"" + settings.outputDirectory + "\"" +
          "/>");
      pw.println("  <saveSettingsOnExit>" +
          (saveOnExitBox.isEnabled() && saveOnExitBox.getState()) +
          "</saveSettingsOnExit>");

      pw.println("  <namesMap>");
      // A null map, which a serialized load can leave behind, is written as an empty namesMap
      // element.
      if (settings.namesMap == null) {
        settings.namesMap = new Hashtable();
      }

      for (Enumeration k = settings.namesMap.keys(); k.hasMoreElements(); ) {
        String key = k.nextElement() + "",
            val = settings.namesMap.get(key) + "";

        // Only a leading '<' is escaped, e.g. "<clinit>" is written as "&lt;clinit>".
        if (key.startsWith("<")) {
          key = "&lt;" + key.substring(1);
        }

        pw.println("  <map from=\"" + key + "\" to = \"" + val + "\"/>");
      }

      pw.println("  </namesMap>");

      pw.println("  <namesToUuidsMap>");
      if (settings.uuidMap == null) {
        settings.uuidMap = new Hashtable();
      }

      for (Enumeration k = settings.uuidMap.keys(); k.hasMoreElements(); ) {
        String key = k.nextElement() + "";

        Object val = settings.uuidMap.get(key);
        // Only String[] values are written, using their first three elements as clsid, iid and
        // dispid in that order; values of any other type are skipped.
        if (val instanceof String[]) {
          String[] three = (String[]) val;

          pw.println("  <mapUuid from=\"" + key + "\" " +
              "clsid = \"" + three[0] + "\" " +
              "iid = \"" + three[1] + "\" " +
              "dispid = \"" + three[2] + "\" " +
              "/>");
        }
      }

      pw.println("  </namesToUuidsMap>");

      pw.println("</java2comSettings>");
      pw.close();
      out.close();

      statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, f.getCanonicalPath()));
      // Reached only after a complete write, so auto-save on exit becomes available once a
      // settings file has been written.
      saveOnExitBox.setEnabled(true);
    } catch (IOException ex) {
      statusField.setText(ex + "");
    }
  }

  /* Load settings from a file to restore prior session. */
  void loadSettingsAction() {
    // ask user for the file to read
    FileDialog fc = new FileDialog(this, Messages.LOAD_SETTINGS_DIALOG_TITLE, FileDialog.LOAD);
    fc.setDirectory(settingsDir);
    fc.setFile(settingsFileName);
    fc.show();
    String file = fc.getFile();
    if (file == null) {
      // cancelled
      return;
    }

    // The chosen location is remembered before loading, so it stays current even if the load then
    // fails.
    settingsDir = fc.getDirectory();
    settingsFileName = fc.getFile();

    loadSettings(false);
  }

  /* Apply the XML-based settings.
   */
  private void applySettings(XmlNode top) {

    // Children are taken by position, in the same order that writeSettingsFile writes them.
    XmlNode clzes = (XmlNode) top.children.elementAt(0);

    XmlNode tlb = (XmlNode) top.children.elementAt(1);

    XmlNode auto = (XmlNode) top.children.elementAt(2);

    XmlNode m = (XmlNode) top.children.elementAt(3);

    XmlNode n2u = (XmlNode) top.children.elementAt(4);

    classNameField.setText(clzes.text);	// java names

    // Attribute values go through + "", so an attribute for which get returns null becomes the
    // text null. For example, a typeLib element without outputDirectory puts null in the output
    // directory field.
    typeLibNameField.setText(tlb.attributes.get("name") + "");
    outputDirField.setText(tlb.attributes.get("outputDirectory") + "");
    Main.typelibUuid = tlb.attributes.get("uuid") + "";

    namesMap = new Hashtable();
    for (Enumeration e = m.children.elements(); e.hasMoreElements(); ) {
      XmlNode ent = (XmlNode) e.nextElement();

      // Hashtable rejects null keys and values, so a map element whose from or to yields null
      // throws. The load then ends in the catch block of loadSettings, with namesMap already
      // replaced.
      namesMap.put(ent.attributes.get("from"), ent.attributes.get("to"));
    }


    uuidMap = new Hashtable();
    for (Enumeration e = n2u.children.elements(); e.hasMoreElements(); ) {
      XmlNode ent = (XmlNode) e.nextElement();
      String dispid = ent.attributes.get("from") + "";

      String clsUuid = ent.attributes.get("clsid") + "";
      String dispUuid = ent.attributes.get("iid") + "";
      String versNo = ent.attributes.get("dispid") + "";
      // The order clsid, iid, dispid matches three[0..2] as writeSettingsFile writes them, keyed
      // by the from attribute.
      String[] val = {clsUuid, dispUuid, versNo};

      uuidMap.put(dispid, val);
    }

    // The rebuilt table replaces the UUID cache in WrapperGenerator, which saveSettings reads back
    // later.
    WrapperGenerator.setUuidCache(uuidMap);

    saveOnExitBox.setEnabled(true);
    // Only the exact text true checks the box; any other text leaves it unchecked.
    saveOnExitBox.setState(auto.text.equals("true"));
  }

  /* Load settings from a file to restore prior session.
   * @param quiet suppress exceptions
   */
  void loadSettings(boolean quiet) {
    // This local shadows the settings field, so loading never changes that field.
    SettingsData settings = new SettingsData();

    String f = "";
    FileInputStream F_in = null;

    try {
      File F = new File(settingsDir, settingsFileName);
      f = F.getPath();

      F_in = new FileInputStream(F);

      // The format is chosen by the ending of the path, ignoring case. java2com.XML is parsed as
      // XML, while a name like settings.ser is read as a serialized SettingsData.
      if (f.toLowerCase().endsWith("xml")) {
        // Gives XmlNode a reader with two characters of pushback; closing it also closes F_in.
        PushbackReader inp = new PushbackReader(new InputStreamReader(F_in), 2);
        XmlNode top = new XmlNode(inp);
        inp.close();
        applySettings(top);
      } else {
        ObjectInputStream in = new ObjectInputStream(F_in) {
          protected Class resolveClass(ObjectStreamClass desc)
              throws IOException, ClassNotFoundException {
            // Each class named in the stream is checked before it is resolved. A class that
            // isSettingsClass rejects raises InvalidClassException, which ends the load in the
            // catch below.
            if (!isSettingsClass(desc.getName())) {
              throw new InvalidClassException(desc.getName(), "unexpected class in settings file");
            }
            return super.resolveClass(desc);
          }
        };
        settings = (SettingsData) in.readObject();
        in.close();

        classNameField.setText(settings.javaClassNames);
        typeLibNameField.setText(settings.typeLibName);
        outputDirField.setText(settings.outputDirectory);
        // namesMap and uuidMap take the deserialized tables directly, even when null;
        // writeSettingsFile later substitutes empty tables for null ones.
        namesMap = settings.namesMap;
        uuidMap = settings.uuidMap;
        recentItems = settings.recentItems;

        // The UUID cache is replaced only when the file contains a table. The empty-string entry,
        // if present, restores Main.typelibUuid.
        if (settings.uuidMap != null) {
          WrapperGenerator.setUuidCache(settings.uuidMap);
          Object v = settings.uuidMap.get("");

          if (v != null) {
            Main.typelibUuid = (String) v;
          }
        }

        F_in.close();
      }
    } catch (Exception ex) {
      // On failure, fields already applied keep their new values and the file is closed. The
      // return skips the "loaded" status message.
      try {
        if (F_in != null) F_in.close();
      } catch (IOException ignored) {
      }
      if (!quiet) {
        statusField.setText(ex + "");
      }
      return;
    }

    // Reports the path as built from settingsDir and settingsFileName, not the canonical path that
    // saving reports.
    statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, f));
  }

  /* Whether a class may appear in a serialized settings file. */
  private static boolean isSettingsClass(String name) {
    int i = 0;
    while (i < name.length() && name.charAt(i) == '[') {
      i++;
    }
    if (i > 0) {
      if (i >= name.length() || name.charAt(i) != 'L') {
        return i == name.length() - 1;
      }
      name = name.substring(i + 1, name.length() - 1);
    }
    int dot = name.lastIndexOf('.');
    String pkg = dot < 0 ? "" : name.substring(0, dot);
    // Only these three exact packages pass, so classes in java.util.concurrent and classes with no
    // package are rejected. For example, com.bea.java2com.SettingsData gives pkg com.bea.java2com
    // and is accepted.
    return pkg.equals("com.bea.java2com") || pkg.equals("java.lang") || pkg.equals("java.util");
  }

  /* Handle window events. */
  public void windowOpened(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
    // perform same action as when close button is pressed
    if (saveOnExitBox.isEnabled() && saveOnExitBox.getState()) {
      // Applies the same auto-save rule as the close button before exiting.
      saveSettings(false);
    }

    System.exit(0);
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  /* Validate options entered onscreen. */
  private boolean validateInput() {
    // Checks run in order and stop at the first failure, whose message goes to the status field.
    // They test trimmed copies, while generation gets the raw text.
    String clsList = classNameField.getText().trim();
    String typeLibName = typeLibNameField.getText().trim();

    if (clsList.length() == 0) {
      statusField.setText("Please specify a Java class");
      return false;
    }

    if (typeLibName.trim().length() == 0) {
      statusField.setText(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
      return false;
    }

    // Only spaces and tabs count, checked after trimming. For example, "My Lib" is rejected, while
    // " MyLib " passes.
    if (typeLibName.indexOf(' ') != -1 || typeLibName.indexOf('\t') != -1) {
      statusField.setText(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
      return false;
    }

    return true;
  }

  /* Handle selection and or checkbox events. */
  public void itemStateChanged(ItemEvent e) {
    // Both checkboxes register this listener, so toggling either one copies the dump box state
    // into WrapperGenerator.verbose and sets generateInvokers to true.
    WrapperGenerator.verbose = dumpAnalysisBox.getState();
    WrapperGenerator.generateInvokers = true;
  }

}
