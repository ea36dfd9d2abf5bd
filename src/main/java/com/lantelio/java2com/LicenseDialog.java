/*
 * Keeps a company name, contact email and 32-character hex license code in an AWT window, and
 * checks the code against a checksum of the other two fields. The window is built lazily, and each
 * text edit re-runs the check to enable or disable Save. Save serializes the object, and Load
 * reads it back through a stream that accepts only this class. writeLicense prints checksum lines
 * that mix in the digest saved by the last successful check.
 */
package com.lantelio.java2com;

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
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

class LicenseDialog implements Serializable, ActionListener, TextListener {
  /**
   * Only these three non-transient fields are serialized. They change only when isValid succeeds
   * or a license file is loaded.
   */
  String company = "";
  String email = "";
  String licenseCode = "";
  transient String directory;
  transient String fileName;
  transient Button loadButton;
  transient Button saveButton;
  transient Button closeButton;
  transient Frame frame;
  transient TextField emailField;
  transient TextField companyField;
  transient TextField codeField;
  /**
   * This is set only by a successful isValid, and writeLicense reads it after that check.
   */
  transient byte[] digest;

  public void textValueChanged(TextEvent e) {
    saveButton.setEnabled(isValid());
  }

  /**
   * buildUi is called first so the text fields exist even if the window was never shown. Values
   * are trimmed, so surrounding spaces never affect the checksum.
   */
  boolean isValid() {
    buildUi();
    String comapnyS = companyField.getText().trim();
    String emailS = emailField.getText().trim();
    String codeS = codeField.getText().trim();
    if (comapnyS.length() == 0 || emailS.length() == 0 || codeS.length() != 2*16) {
      return false;
    } else {
      StringBuffer sb = new StringBuffer();
      sb.append(xorString(""));
      sb.append(comapnyS);
      sb.append(xorString(""));
      sb.append(emailS);
      sb.append(xorString(""));
      // getBytes uses the platform default charset, so non-ASCII company or email text may hash
      // differently on another platform.
      byte[] bs = sb.toString().getBytes();
      // the last five bytes are overwritten with a fixed tail
      bs[bs.length - 5] = 120;
      bs[bs.length - 4] = 101;
      bs[bs.length - 3] = 110;
      bs[bs.length - 2] = 117;
      bs[bs.length - 1] = 33;
      ChecksumEngine md = new ChecksumEngine();
      md.init();
      md.update(bs, bs.length);
      // The loop below reads indexes 0 to 15 of this result.
      byte[] checksum = md.finish();
      // the code is 16 hex byte pairs that must match the checksum
      for (int i = 0; i < 16; i++) {
        // Each two-char pair is parsed as base 16 and narrowed to a signed byte, so "ff" gives
        // 255, then -1, which matches a checksum byte of 0xFF.
        byte d = Integer.valueOf(codeS.substring(i * 2, i * 2 + 2), 16).byteValue();
        if (checksum[i] != d)
          return false;
      }
      // These fields are updated only when every byte matches, so a failed check keeps the last
      // good values.
      company = comapnyS;
      email = emailS;
      licenseCode = codeS;
      digest = checksum;
      return true;
    }
  }

  /**
   * Each button is tested separately. Close only hides the frame, which keeps the fields and built
   * UI for the next show.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == closeButton) {
      frame.setVisible(false);
    }
    if (e.getSource() == saveButton) {
      FileDialog fd = new FileDialog(frame, Messages.SAVE_LICENSE_DIALOG_TITLE,
                                     FileDialog.SAVE);
      fd.setDirectory(directory);
      fd.setFile(fileName);
      fd.show();
      // A null file name means the user cancelled the dialog, and then the remembered directory
      // and file name stay as they were.
      if (fd.getFile() == null) {
        return;
      }
      directory = fd.getDirectory();
      fileName = fd.getFile();
      try {
        File f = new File(fd.getDirectory(), fd.getFile());
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f));
        // Transient fields are skipped, so the file holds only company, email and license code as
        // last stored by isValid or Load. Save is enabled only after isValid succeeds.
        os.writeObject(this);
        os.close();
      } catch (IOException ex) {
      }
    }
    if (e.getSource() == loadButton) {
      FileDialog fd = new FileDialog(frame, Messages.LOAD_LICENSE_DIALOG_TITLE,
                                     FileDialog.LOAD);
      fd.setDirectory(directory);
      fd.setFile(fileName);
      fd.show();
      if (fd.getFile() == null) {
        return;
      }
      directory = fd.getDirectory();
      fileName = fd.getFile();
      try {
        File f = new File(directory, fileName);
        ObjectInputStream is = openLicenseStream(f);
        // Only the three serialized fields are copied and put into the text fields; digest is set
        // when isValid next succeeds. Any failure, including a rejected class, is caught and
        // leaves the current values unchanged.
        LicenseDialog ret = (LicenseDialog)is.readObject();
        is.close();
        company = ret.company;
        email = ret.email;
        licenseCode = ret.licenseCode;
        companyField.setText(company);
        emailField.setText(ret.email);
        codeField.setText(ret.licenseCode);
      } catch (Exception ex) {
      }
    }
  }

  private static ObjectInputStream openLicenseStream(File f) throws IOException {
    return new ObjectInputStream(new FileInputStream(f)) {
      // Every class descriptor in the stream must name LicenseDialog, otherwise reading stops with
      // InvalidClassException.
      protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!LicenseDialog.class.getName().equals(desc.getName())) {
          throw new InvalidClassException(desc.getName(), "unexpected class in license file");
        }
        return super.resolveClass(desc);
      }
    };
  }

  void writeLicense(PrintStream out, String cls) throws IOException {
    try {
      // If the check fails, three fixed lines are printed instead of checksum data. A successful
      // check also refreshes company and digest for the steps below.
      if (!isValid()) {
        out.println(xorString(""));
        out.println(xorString(""));
        out.println(xorString(""));
        return;
      }
      out.println(xorString("") + company + xorString(""));
      ByteArrayOutputStream temp = new ByteArrayOutputStream();
      byte[] bs = new StringBuffer().append(xorString("")).append(company).append(xorString(""))
          .append(cls).append(xorString("")).toString().getBytes();
      // isValid has ensured that company is non-empty, so bs always has a first byte to overwrite.
      bs[0] = 7;
      ChecksumEngine md = new ChecksumEngine();
      md.init();
      md.update(bs, bs.length);
      // Only the first 16 bytes of the digest from the last successful check are hashed after the
      // string bytes.
      md.update(digest, 16);
      byte[] checksum = md.finish();
      out.print(xorString(""));
      for (int i = 0; i < checksum.length; i++) {
        // Bytes print as signed decimals, so 0xF0 prints as -16.
        out.print(checksum[i] + xorString(""));
      }
      out.println(xorString(""));
      out.print(xorString(""));
      for (int i = 0; i < digest.length; i++) {
        out.print(digest[i] + xorString(""));
      }
      out.println(xorString(""));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A non-null loadButton means the UI is already built. After deserialization the transient
   * components are null, so the UI is rebuilt from the restored field values.
   */
  void buildUi() {
    if (loadButton != null) {
      return;
    }

    loadButton = new Button(Messages.LOAD);
    saveButton = new Button(Messages.SAVE);
    closeButton = new Button(Messages.CLOSE);
    frame = new Frame(Messages.LICENSE_INFORMATION);
    emailField = new TextField(email, 40);
    companyField = new TextField(company, 40);
    codeField = new TextField(licenseCode, 40);

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    // REMAINDER ends the row at each text field and at the button panel. The labels get the
    // layout's default constraints and sit to the left.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;

    frame.setLayout(gridbag);
    frame.add(new Label(Messages.COMPANY));
    frame.add(companyField);
    gridbag.setConstraints(companyField, gbc);

    frame.add(new Label(Messages.CONTACT_EMAIL));
    frame.add(emailField);
    gridbag.setConstraints(emailField, gbc);

    frame.add(new Label(Messages.LICENSE_CODE));
    frame.add(codeField);
    gridbag.setConstraints(codeField, gbc);

    Panel buttonPanel = new Panel();
    buttonPanel.add(loadButton, xorString(""));
    buttonPanel.add(saveButton, xorString(""));
    buttonPanel.add(closeButton, xorString(""));
    frame.add(buttonPanel);
    gridbag.setConstraints(buttonPanel, gbc);

    frame.pack();
    // Listeners are added after the text fields are filled, so building the UI fires no validation
    // events.
    loadButton.addActionListener(this);
    saveButton.addActionListener(this);
    closeButton.addActionListener(this);
    emailField.addTextListener(this);
    companyField.addTextListener(this);
    codeField.addTextListener(this);
  }

  void show() {
    buildUi();
    // Save is enabled only when the current field values pass isValid.
    saveButton.setEnabled(isValid());
    frame.setVisible(true);
  }

  /**
   * The same five-key cycling XOR as in ContextLoaderAccess, but with different keys, so a string
   * encoded for one class is not decoded by the other.
   */
  private static String xorString(String str) {
    char[] buf = str.toCharArray();
    for (int i = 0, cnt = buf.length; i < cnt; i++) {
      switch (i % 5) {
      case 0:
        buf[i] ^= 103;
        break;
      case 1:
        buf[i] ^= 14;
        break;
      case 2:
        buf[i] ^= 111;
        break;
      case 3:
        buf[i] ^= 99;
        break;
      case 4:
        buf[i] ^= 98;
        break;
      }
    }
    return new String(buf);
  }

}
