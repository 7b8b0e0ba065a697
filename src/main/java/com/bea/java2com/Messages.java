/*
 * Holds the user-visible texts as mutable static String fields initialised to English defaults,
 * some with MessageFormat placeholders such as {0}. When the class initializes, it asks
 * Manager.get for a Translate object for this class. If it gets one, reflection replaces each
 * String field with translator.textOf(fieldName, default). Callers read the fields directly, and
 * the translate overloads fill placeholders in through MessageFormat.format. Static initializers
 * run in textual order, so every default is assigned before the translator is fetched and the
 * replacement loop runs. Class objects for this class and for Translate are looked up by name and
 * cached in two static fields.
 */
package com.bea.java2com;

import com.bea.spi.Manager;
import com.bea.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class Messages
{
public static String ABOUT = "About";
public static String ABOUT_COPYRIGHT_1 = "Copyright (C) 1999-2001 Acme Widgets and Globex Systems";
public static String ABOUT_COPYRIGHT_2 = "http://www.vendor.example/";
public static String ABOUT_DIALOG_TITLE = "About java2com";
public static String ABOUT_PRODUCT_NAME = "jCOM[tm]";
public static String ABOUT_TOOL_NAME = "java2com version {0}";
public static String ADD = "Add";
public static String ADD_CLASS_NAME_MAP = "Add this Class Name map";
public static String ADD_MEMBER_NAME_MAP = "Add this Member Name map";
public static String ADDING_TYPE = "Adding {0}";
public static String ANALYZING_CLASS = "Analyzing {0}";
public static String AUTO_SAVE_SETTINGS_ON_EXIT = "Auto-Save settings on Exit";
public static String CANCEL = "Cancel";
public static String CANNOT_FIND_WRAPPER_FOR = "Cannot find wrapper for {0}";
public static String CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE = "Cannot find wrapper for source interface: {0}";
public static String CHAR_EXPECTED = "Expected: {0}";
public static String CLASS_DIALOG_TITLE = "Manage class/interface list";
public static String CLOSE = "Close";
public static String CLOSE_TAG_NAME_NOT_MATCHED = "{0} does not close {1}";
public static String COM_NAME = "COM Name (blank means don't generate)";
public static String COMPANY = "Company:";
public static String CONTACT_EMAIL = "Contact Email:";
public static String CREATING_TYPE_LIB = "Creating {0}.idl";
public static String CREATING_WRAPPER_FOR = "Creating wrapper for {0} ...";
public static String DUMP_ANALYSIS = "Dump Analysis";
public static String EXISTING_CLASSES_INTERFACES = "Existing classes/interfaces";
public static String EXISTING_NAME_CHANGES = "Existing name changes";
public static String GENERATE = "Generate";
public static String GENERATED_WRAPPERS_WILL_NOT_COMPILE = "Warning: generated wrappers will not compile because this method uses a class which has been marked to be ignored in the 'Names...' dialog: {0}";
public static String INTERNAL_ERROR_TRANSLATING = "Unexpected internal error loading translations: ";
public static String JAVA_CLASS_INTERFACE = "Java Class / Interface";
public static String JAVA_CLASSES_AND_INTERFACES = "Java Classes & Interfaces:";
public static String LICENSE_CODE = "License Code:";
public static String LICENSE_INFORMATION = "License Information";
public static String LOAD = "Load ...";
public static String LOAD_LICENSE_DIALOG_TITLE = "Load license from";
public static String LOAD_SETTINGS = "Load settings ...";
public static String LOAD_SETTINGS_DIALOG_TITLE = "Load settings from";
public static String MAIN_DIALOG_TITLE = "jCOM[tm] java2com version {0} Copyright (C) 1999-2001 Acme Widgets and Globex Systems";
public static String MAIN_HELP_MESSAGE = "JAVA2COM version {0} Parameters: <settings file>\n<settings file> is a settings file saved from the GUI dialog";
public static String MEMBER = "Member";
public static String METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD = "Warning: {0} does not confirm to event standard.";
public static String METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC = "Can not use this method - it does not conform to standard event spec";
public static String NAME_EXPECTED = "Expected a name";
public static String NAME_OF_GENERATED_IDL_FILE = "Name of generated IDL File:";
public static String NAMES = "Names ...";
public static String NAMES_DIALOG_TITLE = "Map Java names to COM names";
public static String NEW_NAME = "New Name";
public static String OK = "OK";
public static String OUTPUT_DIRECTORY = "Output Directory:";
public static String OUTPUT_DIRECTORY_DIALOG_TITLE = "Select the output directory";
public static String PRODUCT_VERSION = "1.4.1";
public static String REMOVE = "Remove";
public static String REMOVE_SELECTED = "Remove selected";
public static String SAVE = "Save ...";
public static String SAVE_LICENSE_DIALOG_TITLE = "Save license to";
public static String SAVE_SETTINGS = "Save settings ...";
public static String SAVE_SETTINGS_DIALOG_TITLE = "Save settings to ";
public static String SETTINGS_FILE_NOT_EXIST = "Settings file does not exist";
public static String SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED = "Settings file does not exist or is corrupt";
public static String SETTINGS_LOADED_FROM = "Settings loaded from {0}";
public static String SETTINGS_SAVED_TO = "Settings saved to {0}";
public static String THERE_WERE_WARNINGS = "There were warnings.";
public static String TYPE_LIBRARY_NAME_NOT_SPECIFIED = "Please specify a type library name";
public static String TYPE_LIBRARY_NAME_NO_WHITESPACE = "The type library name must not contain embedded white space";
public static String UNEXPECTED_EXCEPTION = "Unexpected exception: {0}";
public static String UNEXPECTED_EXCEPTION_TEXT = "Unexpected exception:";
public static String UNKNOWN_TH = "Unknown th: {0}";
public static String WAS_GENERATED_BY_COM2JAVA = "Was generated by com2java: {0}";
public static String YES = "Yes";

	/**
	 * This runs after every String field initializer and before the static block below; a returned
	 * object that is not a Translate throws ClassCastException, which makes initialization of
	 * Messages fail.
	 */
	private static	Translate	translator = (Translate)(Manager.get (selfClass () , translateClass () ));
	
	// replace every String field with its translation, keyed by the field name
	static
	{
		// With no translator every field keeps its English default.
		if (translator != null)
		{
			try
			{
				// The array also holds translator, selfClass and translateClass, whose values are
				// not Strings and are skipped; reflection from inside Messages can read the
				// private translator field.
				Field fields[] = selfClass ().getDeclaredFields( );
				for (int ii=0; ii<fields.length; ++ii)
				{
					String fn = fields[ii].getName ();
					// get(null) works because every field of Messages is static.
					Object value = fields[ii].get (null);
					if (value instanceof String)
					{
						String sv = (String)value;
						// For example the field ABOUT is replaced by the result of textOf("ABOUT",
						// "About"), so a translation is keyed by the field name and not by the
						// English text.
						fields[ii].set(null,translator.textOf (fn,sv));
					}
				}
			}
			catch (Exception ex)
			{
				// Any reflection failure makes class initialization of Messages fail.
				throw new RuntimeException (INTERNAL_ERROR_TRANSLATING + ex);
			}
		}
	}

	/**
	 * Formats one argument into {0}; for example translate(ADDING_TYPE, "Foo") gives "Adding Foo".
	 * In a pattern, single quotes quote text and are dropped, so a literal apostrophe must be
	 * written as two.
	 */
	public static String	translate (String format,Object arg0)
	{
		return	MessageFormat.format (format,arg0);
	}
		
	public static String translate (String format,boolean arg0)
	{
		// The boxed value prints as "true" or "false".
		return MessageFormat.format (format,new Boolean (arg0));		
	}

	public static String translate (String format,int arg0)
	{
		// MessageFormat formats a Number with the locale's number format, so 1234 prints as
		// "1,234" in an English locale.
		return MessageFormat.format (format,new Integer (arg0));		
	}

	public static String translate (String format,int arg0,int arg1)
	{
		return MessageFormat.format (format,new Integer (arg0),new Integer (arg1));		
	}

	/**
	 * For example translate(CLOSE_TAG_NAME_NOT_MATCHED, "b", "a") gives "b does not close a".
	 */
	public static String	translate (String format,Object arg0,Object arg1)
	{
		return	MessageFormat.format (format,arg0,arg1);
	}
	
	/**
	 * Element i of args fills placeholder {i}.
	 */
	public static String	translate (String format,Object[] args)
	{
		return	MessageFormat.format (format,args);
	}	
	
	/**
	 * These have no initializer, so the values cached while the translator initializer runs are
	 * not reset; writing "= null" here would clear them, and the next call would look them up
	 * again.
	 */
	static	Class selfClass,translateClass;
	
	/**
	 * When this is called during Messages' own initialization, Class.forName returns the class
	 * already being initialized by the same thread.
	 */
	static	Class	selfClass ()	{ if (selfClass==null)	 selfClass = classForName ("com.bea.java2com.Messages"); return selfClass;}
	static	Class	translateClass (){ if (translateClass == null)	 translateClass = classForName ("com.bea.spi.Translate"); return translateClass;}

	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can be used
	 * in a static field initializer without a try block.
	 */
	static	Class	classForName (String className)
	{
		try
		{
			return Class.forName (className);
		}
		catch (ClassNotFoundException e)
		{
			throw (new NoClassDefFoundError (e.getMessage ()));
		}
	}	

}
