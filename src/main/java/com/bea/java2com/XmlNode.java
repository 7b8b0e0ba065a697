/*
 * Recursive-descent reader for a small XML subset, all on one PushbackReader that parent and child
 * nodes share. The constructor parses a single element. It skips any leading <?...?> declarations,
 * then reads the tag name and attributes. A self-closing element ends there; otherwise it gathers
 * characters into text and child elements into children until the matching end tag. Lookahead is
 * returned with unread, at most two characters at a time, so the reader's pushback buffer must
 * hold at least two.
 */
package com.bea.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses one element and its children recursively from a shared reader. Only the &lt; entity is
 * recognized; any other entity throws.
 */
class XmlNode
{
String tagName="", text="";
Hashtable attributes=new Hashtable();
Vector children=new Vector();
PushbackReader reader;
char currentChar;
// true when currentChar came from an entity, so an escaped '<' is text and not a tag
boolean fromEntity;

void readChar()
	throws IOException
{
int ic=reader.read();
if (ic==-1) { throw new EOFException(); }
currentChar=(char) ic;
// For input "&lt;" currentChar becomes '<' and fromEntity stays true.
fromEntity=(currentChar=='&');
if (fromEntity)
	{
	readEntity();
	}
}

void readEntity()
	throws IOException
{
String entityName="";
int ic=reader.read();
if (ic==-1) { throw new EOFException(); }
currentChar=(char) ic;
// The entity name runs up to ';', so "&lt;" yields the name "lt".
while (currentChar!=';')
	{
	entityName=entityName+currentChar;
	ic=reader.read();
	if (ic==-1) { throw new EOFException(); }
	currentChar=(char) ic;
	}
if (entityName.equals("lt")) { currentChar='<'; }
	else
	{
	throw new RuntimeException(Messages.translate(Messages.UNKNOWN_TH,entityName));
	}
}

XmlNode(PushbackReader reader)
	throws IOException
{
this.reader=reader;
readDeclaration();
readAttributes();
readChar();
if (currentChar=='/')
	{
	expectChar('>');
	return;
	}
reader.unread(currentChar);
expectChar('>');
do
	{
	readChar();
	if (currentChar=='<' && !fromEntity)
		{
		skipWhitespace();
		readChar();
		if (currentChar=='/')
			{
			readEndTag();
			return;
			}
		// The character is pushed back before '<', so the child constructor reads '<' first and
		// then this character; whitespace after '<' has already been dropped.
		reader.unread(currentChar);
		reader.unread('<');
		children.addElement(new XmlNode(reader));
		}
	else
		{
		// Text keeps all whitespace and joins the runs before, between and after children into one
		// string.
		text=text+currentChar;
		}
	}
	while (true);
}

private void readDeclaration()
	throws IOException
{
expectChar('<');
readChar();
if (currentChar=='?')
	{
	// The declaration is skipped through its '>', and the recursive call handles any further
	// declaration or the element itself.
	while (currentChar!='>')
		{
		readChar();
		}
	readDeclaration();
	return;
	}
reader.unread(currentChar);
tagName=readName();
skipWhitespace();
}

private void readAttributes()
	throws IOException
{
skipWhitespace();
readChar();
while ((currentChar!='/') && (currentChar!='>'))
	{
	reader.unread(currentChar);
	String attributeName=readName();
	String attributeValue="";
	expectChar('=');
	expectChar('"');
	readChar();
	while (currentChar!='"')
		{
		attributeValue=attributeValue+currentChar;
		readChar();
		}
	attributes.put(attributeName,attributeValue);
	skipWhitespace();
	readChar();
	}
reader.unread(currentChar);
}

void readEndTag()
	throws IOException
{
String endingTagName=readName();
if (!endingTagName.equals(tagName))
	{
	throw new RuntimeException(Messages.translate(Messages.CLOSE_TAG_NAME_NOT_MATCHED,endingTagName,tagName));
	}
expectChar('>');
}

String readName()
	throws IOException
{
String rc="";
readChar();
while (Character.isLetterOrDigit(currentChar) || (currentChar=='_'))
	{
	rc=rc+currentChar;
	readChar();
	}
if (currentChar==-1) { throw new EOFException(); }
reader.unread(currentChar);
if (rc.length()==0) { throw new RuntimeException(Messages.NAME_EXPECTED); }
return rc;
}

void skipWhitespace()
	throws IOException
{
readChar();
while ((currentChar!=-1) && Character.isWhitespace(currentChar))
	{
	readChar();
	}
reader.unread(currentChar);
}

void expectChar(char expected)
	throws IOException
{
skipWhitespace();
readChar();
if (currentChar!=expected)
	{
	throw new RuntimeException(Messages.translate(Messages.CHAR_EXPECTED,new Character(expected)));
	}
}

}
