package com.bea.java2com;

import com.bea.jcom.Uuid;
import com.bea.jcom.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Main {
	private static final String DEFAULT_BIN_PATH = "C:\\jintegra\\bin";

	private final static String helpMessage = Messages.translate(
		Messages.MAIN_HELP_MESSAGE,
		Version.getVersion()
		);

	/**
	 * Vector of Class objects still to be analyzed.
	 */
	public static Vector classesToAnalyze;

	/**
	 * Has form (class, WrapperGenerator)
	 */
	public static Hashtable classesAnalyzed;
	public static String typelibUuid = new Uuid() + "";
	public static Vector structClasses = new Vector();

	public static boolean verbose = false;

	static {
		try {
			// Semicolon-separated list of classes that are passed by value
			String listStr = System.getProperty("JCOM_CLASSES_BY_VALUE");
			// Each name is loaded with Class.forName; names that do not resolve are dropped
			// without a message. The text after the last ';' is also tried, so "a.B;c.D" gives two
			// classes and a trailing ';' leads to a lookup of "".
			if (listStr != null) {
				listStr = new String(listStr);
				try {
					int index = listStr.indexOf(';');
					while (index != -1) {
						String fullClassName = listStr.substring(0, index);
						try {
							Class structClass = Class.forName(fullClassName);
							structClasses.addElement(structClass);
						} catch (ClassNotFoundException cnfe) {
						}
						listStr = listStr.substring(index + 1);
						index = listStr.indexOf(';');
					}
					try {
						Class structClass = Class.forName(listStr);
						structClasses.addElement(structClass);
					} catch (ClassNotFoundException cnfe) {
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public static void main(String[] args) throws java.lang.ClassNotFoundException, java.io.IOException {
		// No arguments opens the dialog; exactly one argument names a settings file for a run
		// without the GUI; any other count prints help.
		if (args.length == 0) {
			MainDialog.main(args);
			return;
		} else if (args.length != 1) {
			System.out.println(helpMessage);
			return;
		}
		try {
			MainDialog dialog = new MainDialog();
			File configFile = new File(args[0]);
			if (!configFile.exists()) {
				System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
				System.exit(0);
			}
			// The dialog is used only to parse the settings file; its fields supply the generation
			// parameters.
			dialog.settingsDir = configFile.getParent();
			dialog.settingsFileName = configFile.getName();
			dialog.loadSettings(true);
			// An empty class name after loading means the settings could not be read, so the run
			// stops.
			if (dialog.classNameField.getText().length() == 0) {
				System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
				System.exit(0);
			}
			generateTypeLibrary(dialog.outputDirField.getText(),
								dialog.classNameField.getText(),
								dialog.typeLibNameField.getText(),
								null,
								dialog.namesMap
								);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
		// Exits with status 0 whether or not generation failed; the exception is only printed.
		System.exit(0);
	}

	/**
	 * @param className Class names separated by commas and spaces, or "*"
	 * to do all Classes in the current directory, or a single .jar file
	 * @param statusField a TextField to which to report status.  If this param
	 * is null, status is printed to standard output.
	 * @param typeLibName passed to each WrapperGenerator
	 */
	static Hashtable analyzeClasses(String className, TextField statusField,
									String typeLibName, Hashtable namesMap) throws java.lang.ClassNotFoundException, java.io.IOException {

		int classesToAnalyzeSize;
		WrapperGenerator.setNameOverrides(namesMap);
		// Both collections are static and replaced on each call, so this method is not reentrant.
		classesToAnalyze = new Vector();
		classesAnalyzed = new Hashtable();

		String fullClassName;
		if (className.trim().equals("*")) {
			// Analyze all Classes in this directory...
			String contents[] = (new java.io.File(".")).list();
			if (contents != null) {
				for (int i = 0; i < contents.length; i++) {
					// Only the current directory is scanned, and each file name is used as the
					// class name, so these classes must be in the default package and on the
					// classpath.
					if (contents[i].endsWith(".class")) {
						fullClassName = contents[i].substring(0, contents[i].length() - ".class".length());
						Class targetClass = Class.forName(fullClassName);
						WrapperGenerator.queueTypeForAnalysis(targetClass);
					}
				}
			}
		} else if (className.trim().endsWith(".jar")) {
			// Analyze all Classes in this .jar file.
			ZipFile zipFile = new ZipFile(className);
			Enumeration e = zipFile.entries();
			for (;;) {
				if (!e.hasMoreElements()) {
					break;
				}
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				fullClassName = entry.getName();
				// Zip entry paths use '/'; turning them into dots gives the binary class name,
				// e.g. "a/b/C.class" becomes "a.b.C".
				fullClassName = fullClassName.replace('/', '.');
				if (fullClassName.endsWith(".class")) {
					fullClassName = fullClassName.substring(0, fullClassName.length() - ".class".length());
					Class targetClass = Class.forName(fullClassName);
					WrapperGenerator.queueTypeForAnalysis(targetClass);
				}
			}
		} else {
			// Analyze the listed classes.  All class names must be fully qualified.
			StringTokenizer st = new StringTokenizer(className, " \t\n\r,;");
			for (;;) {
				if (!st.hasMoreTokens()) {
					break;
				}
				fullClassName = st.nextToken();
				Class targetClass = Class.forName(fullClassName);
				WrapperGenerator.queueTypeForAnalysis(targetClass);
			}
		}
		// Loop ends when the queue is empty; queueTypeForAnalysis and each new WrapperGenerator
		// may append more classes, so the queue grows while it drains until no new types turn up.
		while (true) {
			classesToAnalyzeSize = classesToAnalyze.size();
			if (classesToAnalyzeSize == 0) {
				break;
			}
			// Remove the 1st Class from the to-do list & process it...
			Class currentClass = (Class) classesToAnalyze.elementAt(0);
			classesToAnalyze.removeElementAt(0);
			if (statusField != null) {
				statusField.setText(Messages.translate(Messages.ANALYZING_CLASS, currentClass));
				if (verbose) {
					System.out.println(Messages.translate(Messages.ANALYZING_CLASS, currentClass));
				}
			} else {
				System.out.println(Messages.translate(Messages.ANALYZING_CLASS, currentClass));
			}
			try {
				classesAnalyzed.put(currentClass, new WrapperGenerator(currentClass, typeLibName));
			} catch (ExceptionInInitializerError err) {
				if (statusField != null) {
					statusField.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION,
														   err.getException()));
					if (verbose) {
						System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION,
															  err.getException()));
					}
				} else {
					System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION,
														  err.getException()));
				}
				throw err;
			}
		}
		return classesAnalyzed;
	}

	/**
	 * @param outputDir directory in which the .idl file and IIDInit.java are created
	 * @param classNames Class names separated by commas and spaces, or "*"
	 * to do all Classes in the current directory, or a single .jar file
	 * @param typeLibName used in help string in IDL file
	 * @param statusField a TextField to which to report status.  If this param
	 * is null, status is printed to standard output.
	 */
	static void generateTypeLibrary(String outputDir, String classNames,
									String typeLibName, TextField statusField, Hashtable namesMap) throws java.lang.ClassNotFoundException, java.io.IOException {
		PrintStream idlFile;
		// Reset before analysis, which may set it; it is read at the end to add the warnings note.
		WrapperGenerator.wrappersWillNotCompile = false;
		classesAnalyzed = analyzeClasses(classNames, statusField, typeLibName, namesMap);

		Vector wrappers = new Vector(); // sorted; elements: WrapperGenerator objects

		// Hashtable order is unspecified, so every wrapper is insertion-sorted by fully qualified
		// class name; this keeps the IDL and IIDInit.java output in a stable order between runs.
		Enumeration keys = classesAnalyzed.elements();
		for (;;) {
			if (!keys.hasMoreElements()) {
				break;
			}
			Object wg = keys.nextElement();
			WrapperGenerator newWg = (WrapperGenerator) wg;
			String newCName = newWg.targetClass.getName();

			// Add new WrapperGenerator to sorted Vector "wrappers"...
			boolean added = false;
			int compCName;
			int i;
			int length = wrappers.size();
			for (i = 0; i < length; i++) {
				compCName = newCName.compareTo(((WrapperGenerator) wrappers.elementAt(i)).targetClass.getName());
				// A strict less-than puts a new name after any equal ones already in the list, so
				// ties keep the order in which they were enumerated.
				if (compCName < 0) {
					wrappers.insertElementAt(newWg, i);
					added = true;
					break;
				}
			}
			if (!added) {
				wrappers.addElement(newWg);
			}
		}

		// Create *the* .idl file...
		if (statusField != null) {
			statusField.setText(Messages.translate(Messages.CREATING_TYPE_LIB, typeLibName));
			if (verbose) {
				System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, typeLibName));
			}
		} else {
			System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, typeLibName));
		}

		String idlFileName = typeLibName;
		if (!idlFileName.endsWith(".idl")) {
			idlFileName += ".idl";
		}
		File idlFileObj = new File(outputDir, idlFileName);
		idlFile = new PrintStream(new FileOutputStream(idlFileObj));
		idlFile.println("[");
		// One UUID is created per JVM run in the static initialiser and is reused for the library
		// and for the struct descriptions.
		idlFile.println("    uuid(" + typelibUuid + "),");
		idlFile.println("    version(1.0),");
		String helpString = typeLibName + " generated from " + classNames + " (jCOM)";
		final int MAX_HELP_STRING_LENGTH = 255;
		// The help string is capped at 255 characters; past that the class list is cut, leaving 15
		// spare characters for the "..." suffix. For a 300-character string, needToRemove = 300 -
		// 255 + 15 = 60. A typeLibName too long on its own keeps the whole string.
		boolean abbreviateClassNames = (helpString.length() >= MAX_HELP_STRING_LENGTH);
		if (abbreviateClassNames) {
			int needToRemove = helpString.length() - MAX_HELP_STRING_LENGTH + 15;
			if (classNames.length() - needToRemove > 0) {
				String classNamesSubstring = classNames.substring(0, classNames.length() - needToRemove) + "...";
				helpString = typeLibName + " generated from " + classNamesSubstring + " (jCOM)";
			}
		}
		idlFile.println("    helpstring(\"" + helpString + "\")");

		idlFile.println("]");
		idlFile.println("library " + typeLibName + " {");
		idlFile.println("importlib(\"STDOLE2.TLB\");");
		idlFile.println("");
		idlFile.println("//  Forward declare all types defined in this IDL file");
		// Forward declarations go out for every type before any definition, so definitions and
		// interfaces may refer to one another in any order.
		Enumeration wrapperEnum = wrappers.elements();
		for (;;) {
			if (!wrapperEnum.hasMoreElements()) {
				break;
			}
			Object wrapperObj = wrapperEnum.nextElement();
			WrapperGenerator wrapper = (WrapperGenerator) wrapperObj;
			wrapper.printForwardDeclarations(idlFile);
		}
		idlFile.println("");
		wrapperEnum = wrappers.elements();

		for (;;) {
			if (!wrapperEnum.hasMoreElements()) {
				break;
			}
			Object wrapperObj = wrapperEnum.nextElement();
			WrapperGenerator wrapper = (WrapperGenerator) wrapperObj;
			wrapper.printDefinitions(idlFile);
		}

		wrapperEnum = wrappers.elements();
		for (;;) {
			if (!wrapperEnum.hasMoreElements()) {
				break;
			}
			Object wrapperObj = wrapperEnum.nextElement();
			WrapperGenerator wrapper = (WrapperGenerator) wrapperObj;
			wrapper.printIdlInterface(idlFile);
		}

		// Create IIDInit.java file...
		File iidFileObj = new File(outputDir, "IIDInit.java");
		PrintStream iidFile = new PrintStream(new FileOutputStream(iidFileObj));
		// This compares references, not contents, so an empty package name that is a different
		// String object still prints a package line.
		if (WrapperGenerator.proxyPackage != "") {
			iidFile.println("package " + WrapperGenerator.proxyPackage + ";");
		}
		iidFile.println("public class IIDInit {");
		iidFile.println("  static java.util.Hashtable classesToWrappers;");
		iidFile.println("");
		iidFile.println("  static {");
		iidFile.println("    try {");
		iidFile.println("      classesToWrappers = new java.util.Hashtable();");
		wrapperEnum = wrappers.elements();

		for (;;) {
			if (!wrapperEnum.hasMoreElements()) {
				break;
			}
			Object wrapperObj = wrapperEnum.nextElement();
			WrapperGenerator wrapper = (WrapperGenerator) wrapperObj;
			if (!wrapper.isInterface()) {

				// Don't register Classes being passed BY VALUE.
				boolean isStruct = structClasses.contains(wrapper.targetClass);
				// Classes passed by value get a struct description below instead of a wrapper
				// entry in classesToWrappers.
				if (!isStruct) {
					iidFile.println("      classesToWrappers.put(\"" + wrapper.targetClass.getName() + "\", \"" +
									(WrapperGenerator.proxyPackage == "" ? "" : WrapperGenerator.proxyPackage + ".") +
									WrapperGenerator.uuidToIdentifier(wrapper.getIid()) + "Wrapper\");");
				}
			}
		}

		if (structClasses.size() > 0) {
			// Generate the structs!
			wrapperEnum = wrappers.elements();
			for (;;) {
				if (!wrapperEnum.hasMoreElements()) {
					break;
				}
				Object wrapperObj = wrapperEnum.nextElement();
				WrapperGenerator wrapper = (WrapperGenerator) wrapperObj;
				if (structClasses.contains(wrapper.targetClass)) {
					// Writes to both files, so it must run while the IIDInit static block is still
					// open and before the library's closing brace goes into the IDL file.
					wrapper.printStructDesc(iidFile, idlFile, typelibUuid);
				}
			}
		}

		iidFile.println("    } catch(Throwable t) {");
		iidFile.println("      t.printStackTrace();");
		iidFile.println("    }");
		iidFile.println("  }");
		iidFile.println("");
		iidFile.println("  public static void initClass(Class clazz) {");
		iidFile.println("    try {");
		// A class with no entry looks up "null" and the exception is swallowed; loading the
		// wrapper class is what runs its static registration.
		iidFile.println("      Class.forName(classesToWrappers.get(clazz.getName()) + \"\");");
		iidFile.println("    } catch(Exception e) {}");
		iidFile.println("  }");
		iidFile.println("");
		iidFile.println("  public static void initClasses(Class[] classes) {");
		iidFile.println("    for(int i = 0; i < classes.length; i++) {");
		iidFile.println("      initClass(classes[i]);");
		iidFile.println("    }");
		iidFile.println("  }");
		iidFile.println("}");

		// Closes the library block; nothing more may be written to the IDL file after this line.
		idlFile.println("}");

		// Generate COM wrappers for *all* Classes processed!
		wrapperEnum = wrappers.elements();
		for (;;) {
			if (!wrapperEnum.hasMoreElements()) {
				break;
			}
			Object wrapperObj = wrapperEnum.nextElement();
			WrapperGenerator wrapper = (WrapperGenerator) wrapperObj;
			wrapper.generateWrapper(statusField, outputDir);
		}

		String msg = typeLibName + ".idl and IID*.java wrappers generated.";
		if (WrapperGenerator.wrappersWillNotCompile) {
			msg += "  " + Messages.THERE_WERE_WARNINGS;
		}

		if (statusField != null) {
			statusField.setText(msg);
			if (verbose) {
				System.out.println(msg);
			}
		} else {
			System.out.println(msg);
		}
	}
}
