package com.bea.java2com;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/* About box. */
class AboutDialog extends Dialog implements ActionListener,
    WindowListener
{
  private Button okButton = new Button(Messages.OK);

  /* Display a modal dialog. */
  AboutDialog(Frame parent) {
    super(parent, true);            // modal

    setTitle(Messages.ABOUT_DIALOG_TITLE);

    Component title = new Label(Messages.ABOUT_PRODUCT_NAME);
    Component pversion =
        new Label(Messages.translate(Messages.ABOUT_TOOL_NAME, Messages.PRODUCT_VERSION));

    Component copyright1 = new Label(Messages.ABOUT_COPYRIGHT_1);
    Component copyright2 = new Label(Messages.ABOUT_COPYRIGHT_2);

    okButton.addActionListener(this);

    setLayout(null);                // enable absolute positioning

    title.setBounds(13, 35, 355, 18);
    pversion.setBounds(13, 53, 355, 18);

    copyright1.setBounds(13, 89, 355, 18);
    copyright2.setBounds(13, 107, 355, 18);

    // With no layout manager, each component keeps exactly these bounds. The OK button is centred
    // because its x of 155 plus half its 60-pixel width gives 185, which is half of the 370-pixel
    // dialog width.
    okButton.setBounds(155, 138, 60, 25);

    add(title);
    add(pversion);
    add(copyright1);
    add(copyright2);
    add(okButton);

    // The size is set by hand because pack has no layout manager to ask. At 180 pixels high, the
    // OK button's bottom edge at 138 + 25 = 163 still fits.
    setSize(370, 180);
    addWindowListener(this);
  }

  /* Listen to user actions. */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      dispose();
    }
  }

  /* Handle window events. */
  public void windowOpened(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
    dispose();                // respond when the X window close box is clicked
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
}
