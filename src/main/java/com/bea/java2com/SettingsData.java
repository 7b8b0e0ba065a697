package com.bea.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every field is persisted, because none is transient.
 */
class SettingsData implements Serializable
{
String title;

String outputDirectory;
String typeLibraryName;
Hashtable classNameMap;
Hashtable memberNameMap;
Vector classList;
}
