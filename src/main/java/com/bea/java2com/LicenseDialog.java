/*
 * AWT license dialog that accepts a company name, a contact email and a 32-character hex code, and
 * saves or loads itself with Java serialization. It accepts the code only when the code equals the
 * hex form of a ByteDigest taken over a string built from the name and email. On success isValid
 * also copies the field text into the three serialized strings and keeps the digest in a transient
 * verifier. writeLicenseSource calls isValid and then prints Java getter source built from those
 * results. buildUi creates the frame once and registers the listeners.
 */
package com.bea.java2com;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.io.Serializable;

class LicenseDialog implements Serializable, ActionListener, TextListener
{
/**
 * Only these three strings are non-transient, so a saved license file holds just them; they change
 * only when isValid succeeds or a file loads.
 */
String licensee="", email="", licenseCode="";

public void textValueChanged(TextEvent e)
{
saveButton.setEnabled(isValid());
}

boolean isValid()
{
// The UI fields are transient, so on a deserialized object they stay null until buildUi recreates
// them from the stored strings.
buildUi();
String newLicensee=licenseeField.getText().trim();
String newEmail=emailField.getText().trim();
String newLicenseCode=licenseCodeField.getText().trim();
if (newLicensee.length()==0) { return false; }
if (newEmail.length()==0) { return false; }
if (newLicenseCode.length()!=32) { return false; }
// The literal ends with six spaces, and the five assignments below overwrite the last five, so one
// space stays before the fixed suffix.
byte tmp[]=("1 YesItsTrivialToHack Company:'"+newLicensee+"' Email:'"+newEmail+"'      ").getBytes();
// overwrite the trailing padding with a fixed suffix
tmp[tmp.length-5]=120;
tmp[tmp.length-4]=101;
tmp[tmp.length-3]=110;
tmp[tmp.length-2]=117;
tmp[tmp.length-1]=33;
ByteDigest dig1=new ByteDigest();
dig1.init();
dig1.update(tmp,tmp.length);
tmp=dig1.digest();

// the license code is the hex form of the 16 digest bytes
for (int ii=0; ii<16; ii++)
	{
	// Each pair of hex digits is parsed as 0..255 and narrowed to a signed byte, so "ff" gives 255
	// and then -1, which matches a digest byte of -1; a non-hex character makes Integer.valueOf
	// throw NumberFormatException.
	if (tmp[ii]!=Integer.valueOf(newLicenseCode.substring(ii*2,ii*2+2),16).byteValue())
		{ return false; }
	}
// A failed check never reaches here, so the last accepted license stays stored.
licensee=newLicensee;
email=newEmail;
licenseCode=newLicenseCode;
licenseVerifier=tmp;
return true;
}

transient Frame frame;
transient TextField licenseeField, emailField, licenseCodeField;
transient byte licenseVerifier[];

public void actionPerformed(ActionEvent e)
{
if (e.getSource()==closeButton)
	{
	frame.setVisible(false);
	return;
	}

if (e.getSource()==saveButton)
	{
	FileDialog fileDialog=new FileDialog(frame,Messages.SAVE_LICENSE_DIALOG_TITLE,FileDialog.SAVE);
	fileDialog.setDirectory(lastDirectory);
	fileDialog.setFile(lastFileName);
	fileDialog.show();
	if (fileDialog.getFile()==null) { return; }
	lastDirectory=fileDialog.getDirectory();
	lastFileName=fileDialog.getFile();
	try
		{
		File curFile=new File(fileDialog.getDirectory(),fileDialog.getFile());
		ObjectOutputStream oos=new ObjectOutputStream(new FileOutputStream(curFile));
		// Save is enabled only after isValid has accepted the fields, so this writes the values
		// from that successful check.
		oos.writeObject(this);
		oos.close();
		}
	catch (IOException err) {}
	return;
	}

if (e.getSource()==loadButton)
	{
	FileDialog fileDialog=new FileDialog(frame,Messages.LOAD_LICENSE_DIALOG_TITLE,FileDialog.LOAD);
	fileDialog.setDirectory(lastDirectory);
	fileDialog.setFile(lastFileName);
	fileDialog.show();
	if (fileDialog.getFile()==null) { return; }
	lastDirectory=fileDialog.getDirectory();
	lastFileName=fileDialog.getFile();
	try
		{
		File curFile=new File(lastDirectory,lastFileName);
		ObjectInputStream ois=openLicenseStream(curFile);
		LicenseDialog newObject=(LicenseDialog) ois.readObject();
		ois.close();
		// Loaded values are copied as stored, without passing through isValid; a rejected class or
		// a failed cast throws before this point and leaves the dialog unchanged.
		licensee=newObject.licensee;
		email=newObject.email;
		licenseCode=newObject.licenseCode;
		licenseeField.setText(licensee);
		emailField.setText(newObject.email);
		licenseCodeField.setText(newObject.licenseCode);
		}
	catch (Exception err) {}
	return;
	}
}

private static ObjectInputStream openLicenseStream(File file)
	throws IOException
{
return new ObjectInputStream(new FileInputStream(file))
	{
	// Runs for each class descriptor in the stream and rejects any name other than LicenseDialog
	// before super.resolveClass loads it.
	protected Class resolveClass(ObjectStreamClass desc)
		throws IOException, ClassNotFoundException
		{
		if (!desc.getName().equals(LicenseDialog.class.getName()))
			{ throw new InvalidClassException(desc.getName()); }
		return super.resolveClass(desc);
		}
	};
}

void writeLicenseSource(PrintStream ps,String idName)
	throws IOException
{
try
	{
	if (!isValid())
		{
		ps.println("  public String getLicensee() { return \"\"; }");
		ps.println("  public byte[] getLicenseVerifier() { byte[] lv = null; return lv; }");
		ps.println("  public byte[] getLicense() { byte[] l = null; return l; }");
		return;
		}
	ps.println("  public String getLicensee() { return \""+licensee+"\"; }");
	ByteArrayOutputStream baos=new ByteArrayOutputStream();
	// The first byte is overwritten with 0x7, and the digest also covers the 16 verifier bytes, so
	// the result depends on licensee, idName and the license code.
	byte tmp[]=("ex"+licensee+"scessi"+idName+"on").getBytes();
	tmp[0]=0x7;
	ByteDigest dig1=new ByteDigest();
	dig1.init();
	dig1.update(tmp,tmp.length);
	dig1.update(licenseVerifier,16);
	tmp=dig1.digest();

	ps.print("  public byte[] getLicense() { byte[] l = { ");
	for (int ii=0; ii<tmp.length; ii++)
		{
		// Each byte prints as a signed decimal followed by a comma, as in "{ -1, 16,  }", and Java
		// array initializers accept the trailing comma.
		ps.print(tmp[ii]+", ");
		}
	ps.println(" }; return l; }");

	ps.print("  public byte[] getLicenseVerifier() { byte[] lv = { ");
	for (int ii=0; ii<licenseVerifier.length; ii++)
		{
		ps.print(licenseVerifier[ii]+", ");
		}
	ps.println(" }; return lv; }");
	}
catch (Exception err)
	{
	err.printStackTrace();
	}
}

void buildUi()
{
// A non-null loadButton shows the UI already exists, so repeated calls build no second frame and
// add no duplicate listeners.
if (loadButton!=null) { return; }
loadButton=new Button(Messages.LOAD);
saveButton=new Button(Messages.SAVE);
closeButton=new Button(Messages.CLOSE);
frame=new Frame(Messages.LICENSE_INFORMATION);
emailField=new TextField(email,40);
licenseeField=new TextField(licensee,40);
licenseCodeField=new TextField(licenseCode,40);
GridBagLayout gridBagLayout=new GridBagLayout();
GridBagConstraints cc=new GridBagConstraints();  
cc.fill=GridBagConstraints.BOTH;  
cc.gridwidth=GridBagConstraints.REMAINDER;
cc.weightx=1.0;
frame.setLayout(gridBagLayout);
frame.add(new Label(Messages.COMPANY));
frame.add(licenseeField);
gridBagLayout.setConstraints(licenseeField,cc);
frame.add(new Label(Messages.CONTACT_EMAIL));
frame.add(emailField);
gridBagLayout.setConstraints(emailField,cc);
frame.add(new Label(Messages.LICENSE_CODE));
frame.add(licenseCodeField);
gridBagLayout.setConstraints(licenseCodeField,cc);
Panel myPanel=new Panel();
// Panel's default FlowLayout ignores these strings and places the buttons in the order they are
// added.
myPanel.add(loadButton,"WEST");
myPanel.add(saveButton,"CENTER");
myPanel.add(closeButton,"EAST");
frame.add(myPanel);
gridBagLayout.setConstraints(myPanel,cc);
frame.pack();
loadButton.addActionListener(this);
saveButton.addActionListener(this);
closeButton.addActionListener(this);
emailField.addTextListener(this);
licenseeField.addTextListener(this);
licenseCodeField.addTextListener(this);
}

transient String lastDirectory, lastFileName;
transient Button loadButton, saveButton, closeButton;

void showDialog()
{
buildUi();
saveButton.setEnabled(isValid());
frame.setVisible(true);
}

}
