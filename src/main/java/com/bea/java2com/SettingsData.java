/*
 * Serializable bag of settings fields with no methods: strings, two Hashtables and a Vector.
 */
package com.bea.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

class SettingsData implements Serializable
{
String javaClassNames;

String outputDirectory;
String typeLibName;
Hashtable namesMap;
Hashtable uuidMap;
Vector recentItems;
}
