/*
 * Runs the AWT window that collects Java class names, a generated IDL file name and an output
 * directory, and passes them to Main.writeTypeLibrary when Generate is pressed. One listener
 * method dispatches every button press to helper methods that analyze classes, edit name mappings,
 * edit the class list or show the About box. Settings are saved as a text file by
 * writeSettingsFile and loaded by loadSettingsFile, either from that text format or from a
 * serialized Settings object. settingsDirectory and settingsFileName tie the load and save paths
 * together, and the constructor loads the settings silently at startup. typeMappings, attributes,
 * Main.typelibUuid and the ComWrapperWriter GUID cache are the state that loads replace and saves
 * read.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Log;
import com.lantelio.jintegra.Version;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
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

/**
 * The main Java2Com dialog box.
 */
public class ClassicMainDialog extends Frame implements ActionListener, WindowListener, ItemListener {
    /**
     * Snapshot that saveSettings rebuilds on each save and that writeSettingsFile reads;
     * loadSettingsFile reads into a separate local Settings instead.
     */
    Settings settings = new Settings();
    /**
     * Joined with settingsFileName into a File on every load and save; both are replaced only when
     * the user confirms a file dialog.
     */
    String settingsDirectory = "";
    String settingsFileName = decrypt("");
    
    TextField classNamesField;
    TextField idlFileNameField;
    TextField outputDirectoryField;
    /**
     * Starts as the shared static default table, so any edits made before a settings load land in
     * that static table; a load replaces this reference with the loaded table.
     */
    Hashtable typeMappings = defaultMappings; 
    /**
     * Replaced whole on each load and then handed to ComWrapperWriter as its GUID cache.
     */
    Hashtable attributes = new Hashtable(); // member attributes
    /**
     * Assigned only from a serialized Settings file; the text format leaves it unchanged.
     */
    Vector classList = new Vector();
    Checkbox dumpAnalysisBox;
    Checkbox autoSaveBox;
    TextField statusField;
    Button browseButton = new Button(decrypt(""));
    Button generateButton = new Button(Messages.GENERATE);
    Button aboutButton =  new Button(Messages.ABOUT);
    Button closeButton = new Button(Messages.CLOSE);
    Button saveSettingsButton = new Button(Messages.SAVE_SETTINGS);
    Button loadSettingsButton = new Button(Messages.LOAD_SETTINGS);
    Button namesButton = new Button(Messages.NAMES);
    Button editClassesButton = new Button(decrypt("")); 
    
    /**
     * Static and refilled by every constructor call; put overwrites entries with equal keys, so
     * constructing a second dialog does not grow the table.
     */
    private static Hashtable defaultMappings = new Hashtable();

	/**
	 * Java2Com's entry point, creates a main dialog and then displays it.
	 */
    public static void main(String args[]) {
        // The constructor builds the whole layout and loads saved settings before the title is set
        // and the frame is shown.
        ClassicMainDialog dialog = new ClassicMainDialog();
        
        dialog.setTitle(
            Messages.translate(
                Messages.MAIN_DIALOG_TITLE,
                Version.getVersion()));
        dialog.setVisible(true);
    }
    
    /**
     * Constructs a new main dialog.
     * This sets up all the GUI stuff and reads the saved settings.
     */
    public ClassicMainDialog() {
        // Fills the default mappings, builds three stacked panels (input rows, button bar, status
        // bar), registers listeners, then loads any saved settings without reporting failures.
        super();

        // These are the defaults
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),"");
        defaultMappings.put(decrypt(""),decrypt(""));
        defaultMappings.put(decrypt(""),decrypt(""));
        defaultMappings.put(decrypt(""),decrypt(""));
        defaultMappings.put(decrypt(""),decrypt(""));
        defaultMappings.put(decrypt(""),decrypt(""));
        defaultMappings.put(decrypt(""),decrypt(""));

        // Create the layout and constraints        
        GridBagLayout gb = new GridBagLayout();
        // One constraints object is reused for every row; REMAINDER makes each component end its
        // row so rows stack vertically, and BOTH fill with weightx 1.0 lets each row stretch
        // across the full width; setConstraints stores a copy, so the reuse is harmless.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;

        // Set up the container holding the main controls
        Container controlArea = new Panel(gb);

        // The name of the Class or Interface
        Container classNameRow = new Panel(new BorderLayout());
        classNameRow.add(
            new Label(Messages.JAVA_CLASSES_AND_INTERFACES),
            decrypt(""));
        // The number is only a preferred column count for pack; BorderLayout stretches the field
        // to fill the center anyway.
        classNamesField = new TextField(10);
        classNameRow.add(classNamesField);
        classNameRow.add(editClassesButton, decrypt(""));
        editClassesButton.addActionListener(this);
        gb.setConstraints(classNameRow, gbc);
        controlArea.add(classNameRow);
        
        // The name of the IDL to generate
        Container idlFileNameRow = new Panel(new BorderLayout());
        idlFileNameRow.add(
            new Label(Messages.NAME_OF_GENERATED_IDL_FILE),
            decrypt(""));
        idlFileNameField = new TextField(5);
        idlFileNameRow.add(idlFileNameField);
        gb.setConstraints(idlFileNameRow, gbc);
        controlArea.add(idlFileNameRow);
        
        // The output directory
        Container outFileRow = new Panel(new BorderLayout());
        outFileRow.add(
            new Label(Messages.OUTPUT_DIRECTORY),
            decrypt(""));
        outputDirectoryField = new TextField("", 48);
        outFileRow.add(outputDirectoryField);
        outFileRow.add(
            browseButton, 
            decrypt(""));
        browseButton.addActionListener(this);
        gb.setConstraints(outFileRow, gbc);
        controlArea.add(outFileRow);

        // The checkboxes
        Container boxesRow = new Panel(new BorderLayout());
        dumpAnalysisBox = new Checkbox(Messages.DUMP_ANALYSIS);
        boxesRow.add(
            dumpAnalysisBox, 
            decrypt(""));
        dumpAnalysisBox.addItemListener(this);
        autoSaveBox = new Checkbox(Messages.AUTO_SAVE_SETTINGS_ON_EXIT);
        boxesRow.add(autoSaveBox);
        autoSaveBox.addItemListener(this);
        // Auto-save stays disabled until a settings file has been written or loaded, because
        // writeSettingsFile and applySettings are what enable it; the close paths save only when
        // it is enabled and checked.
        autoSaveBox.setEnabled(false);
        gb.setConstraints(boxesRow, gbc);
        controlArea.add(boxesRow);

        // Set up the button bar
        Container buttonBar = new Panel();
        generateButton.addActionListener(this);
        buttonBar.add(generateButton);
        aboutButton.addActionListener(this);
        buttonBar.add(aboutButton);
        closeButton.addActionListener(this);
        buttonBar.add(closeButton);
        buttonBar.add(saveSettingsButton);
        saveSettingsButton.addActionListener(this);
        loadSettingsButton.addActionListener(this);
        buttonBar.add(loadSettingsButton);
        buttonBar.add(namesButton);
        namesButton.addActionListener(this);
        
        // Put the buttons and the status bar in their own panel
        GridBagLayout bottomGb = new GridBagLayout();
        Container bottomArea = new Panel(bottomGb);
        bottomGb.setConstraints(buttonBar, gbc);
        bottomArea.add(buttonBar);
        
        // Set up the message-display region
        Container statusBar = new Panel(new GridLayout(1,1));
        statusField = new TextField("", 20);
        // Read-only so the field serves only as the message line for status, errors and paths.
        statusField.setEditable(false);
        statusBar.add(statusField);
        bottomGb.setConstraints(statusBar, gbc);
        bottomArea.add(statusBar);
        
        // Now form the actual dialog
        GridBagLayout mainGb = new GridBagLayout();
        setLayout(mainGb);
        mainGb.setConstraints(controlArea, gbc);
        mainGb.setConstraints(bottomArea, gbc);
        add(controlArea);
        add(bottomArea);
        // Sizes the frame from the preferred sizes of the rows, including the 48-column output
        // directory field.
        pack();

        // Register ourself as a window listener
        addWindowListener(this);

        // Read the settings but don't warn if they're absent
        loadSettingsFile(true);
        
        // This counter is what later lets saveSettings write the file a second time in user mode.
        if (Log.enabled) {
            GenNetClassLoader.loadCount++;
        }
	}

    /**
     * User has clicked a button.
     */
    public void actionPerformed(ActionEvent ae) {
        // Each branch compares the event source with one button; the Generate and Close branches
        // do not return, so later checks still run but cannot match.
        if (ae.getSource() == generateButton) {
            // Validate the input
            if (!validateInput()) {
                // validateInput has already put the reason in the status field.
                return;
            }
            
            // Go generate our output
            try {
                // The raw field texts go through untrimmed; the status field is passed along so
                // the generator can report into it, and typeMappings supplies the current name
                // mappings.
                Main.writeTypeLibrary(
                    outputDirectoryField.getText(),
                    classNamesField.getText(),
                    idlFileNameField.getText(),
                    statusField,
                    typeMappings);
            }
            catch (Exception e) {
	            // Failures appear in the status line as the exception's toString, and the stack
	            // trace goes to the console.
	            statusField.setText(e + "");
                e.printStackTrace();
            }
        }

        if (ae.getSource() == closeButton) {
            // Same rule as windowClosing: save to the current settings location only when
            // auto-save is enabled and checked.
            if (autoSaveBox.isEnabled() &&
                autoSaveBox.getState()) {
                    saveSettings(false);
                }
            System.exit(0);
        }

        if (ae.getSource() == browseButton) {
            FileDialog fd = new FileDialog(this,
                                            Messages.OUTPUT_DIRECTORY_DIALOG_TITLE,
                                            FileDialog.SAVE);

            // A SAVE-mode file dialog is used as a directory picker; only the chosen directory is
            // kept and the file part is thrown away.
            fd.setDirectory(outputDirectoryField.getText());
            fd.setFile(decrypt(""));
            fd.show();

            // getDirectory is null when the dialog is cancelled, so the field keeps its old value.
            if (fd.getDirectory() != null) {
                outputDirectoryField.setText(fd.getDirectory());
            }
	        return;
        }

        if (ae.getSource() == saveSettingsButton) {
            saveSettingsAs();
         	return;
        }

        if (ae.getSource() == loadSettingsButton) {
            loadSettingsFromDialog();
         	return;
        }
        
        if (ae.getSource() == namesButton) {
            selectClasses();
            return;
        }
        
        if (ae.getSource() == editClassesButton) {
            editClassList();
            return;
        }                        

        if (ae.getSource() == aboutButton) {
            showAbout();
            return;
        }                        

    }
    
    /**
     * Analyzes the listed classes with an empty extra table, then shows NameMappingDialog over the
     * resulting class table and the current typeMappings; any analysis failure is reported in the
     * status line and the dialog is not shown.
     */
    private void selectClasses() {
        try {
            Hashtable classTable = Main.analyzeClasses(
                                classNamesField.getText(),
                                statusField,
                                "",
                                new Hashtable()
                                );
            
            NameMappingDialog dialog = new NameMappingDialog(this, classTable, typeMappings);
            
          
            dialog.setVisible(true);
            // Runs only after the dialog closes, clearing any progress text left by the analysis.
            statusField.setText("");
        }
        catch (Exception e) {
            statusField.setText(e + "");
        }
        
            
    }
    
    /**
     * The editor is constructed around a StringBuffer holding the current field text, and the
     * field is set from that buffer after setVisible returns.
     */
    private void editClassList() {
        try {
            StringBuffer nameList = new StringBuffer(classNamesField.getText());
        
            // Create and display the Class List Editor.
            // The new list is stored in the StringBuffer.
            ClassListEditor editor = new ClassListEditor(this, nameList);
            editor.setVisible(true);
            
            // The dialog must be modal for this read to see the edited list, since it happens
            // right after setVisible.
            classNamesField.setText(nameList + "");
            statusField.setText("");
        }
        catch (Exception e) {
            e.printStackTrace();
            statusField.setText(e + "");
        }
    }
  
    
    /**
     * Opens the About dialog, with this frame as its owner.
     */
    private void showAbout() {
        // Show the About dialog
		AboutDialog dialog = new AboutDialog(this);
		dialog.setVisible(true);
    }    
    
    private void saveSettingsAs() {
        saveSettings(true); // user mode, prompt for filename
    }
    
    /**
     * userMode true comes from the Save Settings button and prompts for a location; false comes
     * from the close paths and writes straight to the current settingsDirectory and
     * settingsFileName.
     */
    private void saveSettings(boolean userMode) {
        if (userMode) {
            try {
                // Failures of this analysis are swallowed, so an invalid class list never stops a
                // save.
                Main.analyzeClasses(
                    classNamesField.getText(),
                    statusField,
                    "",
                    new Hashtable()
                    );
            }
            catch (Throwable e) {}
        }
        
        // A fresh Settings is built on every save, so nothing from an earlier snapshot carries
        // over.
        settings = new Settings();
        settings.classNames = classNamesField.getText();
        settings.idlFileName = idlFileNameField.getText();
        settings.outputDirectory = outputDirectoryField.getText();
        settings.typeMappings = typeMappings;
        // attributes is the ComWrapperWriter GUID cache table itself, so the put below also adds
        // the type library UUID under the empty key inside that cache; loadSettingsFile reads it
        // back from that key.
        settings.attributes = ComWrapperWriter.getGuidCache();
        settings.attributes.put("", Main.typelibUuid);
    
        // Prompt the user for settings location first
        if (userMode) {
        	FileDialog fd = new FileDialog(this,
                                        Messages.SAVE_SETTINGS_DIALOG_TITLE,
                                        FileDialog.SAVE);

            fd.setDirectory(settingsDirectory);
            fd.setFile(settingsFileName);
            fd.show();
            
            // getFile is null when the user cancels, and then nothing is written and the stored
            // location is left unchanged.
            if (fd.getFile() == null) {
                return;
            }
            else {
                settingsDirectory = fd.getDirectory();
                settingsFileName = fd.getFile();
                writeSettingsFile();
            	// In user mode the file is written once here, and the method returns when
            	// loadCount is 0; otherwise control falls through and the same file is written
            	// again.
            	if (GenNetClassLoader.loadCount == 0) return;
            }
        }
        
        writeSettingsFile();
    }
    
    /**
     * Writes a line-based text format in order: a two-line prolog, class names, IDL name with
     * typelib UUID and output directory, the auto-save flag, then one line per type mapping and
     * one per String[] attribute entry.
     */
    private void writeSettingsFile() {
        try {
            File settingsFile = new File(settingsDirectory, settingsFileName);
            
            FileOutputStream stream = new FileOutputStream(settingsFile);
            PrintWriter pw = new PrintWriter(stream);
            
            // The XML prolog
            pw.println(decrypt(""));
            pw.println(decrypt(""));

            // The basic information
            pw.println(decrypt("")
                        + settings.classNames
                        + decrypt(""));
            pw.println(decrypt("")
                        + settings.idlFileName
                        + decrypt("") + Main.typelibUuid + decrypt("")
                            + settings.outputDirectory
                            + decrypt(""));
            
            // The auto-save flag
            pw.println(
                decrypt("")
                + (autoSaveBox.isEnabled()
                        && autoSaveBox.getState())
                + decrypt(""));
            pw.println(decrypt(""));

            // The name mappings
            if (settings.typeMappings == null) {
                // A null table is swapped for an empty one so the loop below writes no mapping
                // lines instead of failing.
                settings.typeMappings = new Hashtable();
            }
            Enumeration keys = settings.typeMappings.keys();
            // The loop ends only through the break once the enumeration runs out.
            for (boolean done = false; !done; ) {
                if (!keys.hasMoreElements()) {
                    break;
                }

                String key = keys.nextElement() + "";
                String value = settings.typeMappings.get(key) + "";
                
                if (key.startsWith("")) {
                    key = decrypt("") + key.substring(1);
                }

                pw.println(decrypt("") + key + decrypt("") + value + decrypt(""));
            }
            
            // The individual class attributes
            pw.println(decrypt(""));
            pw.println(decrypt(""));
            if (settings.attributes == null) {
                settings.attributes = new Hashtable();
            }
            keys = settings.attributes.keys();
            for (boolean done = false; !done; ) {
                if (!keys.hasMoreElements()) {
                    break;
                }

                String key = keys.nextElement() + "";
                Object mapping = settings.attributes.get(key);
                
                // Only String[] values are written; each needs at least three elements because
                // indexes 0 to 2 are read, and values of other types, like the UUID string under
                // the empty key, are skipped.
                if (mapping instanceof String[]) {
                    String[] array = (String[]) mapping;
    
                    pw.println(decrypt("") + key + decrypt("") + array[0]
                        + decrypt("") + array[1] + decrypt("") + array[2]
                        + decrypt(""));
                }
            }
            pw.println(decrypt(""));
            pw.println(decrypt(""));

            // Clean up
            pw.close();
            stream.close();

            statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, settingsFile.getCanonicalPath()));
            // A successful write is one of the two places that enable auto-save; the other is
            // applySettings.
            autoSaveBox.setEnabled(true);
        }
        catch (IOException ioe) {
            statusField.setText(ioe + "");
        }
    }
    
    /**
     * On confirm, stores the chosen directory and file name as the current settings location and
     * loads with errors shown; on cancel nothing changes.
     */
    void loadSettingsFromDialog() {
        FileDialog fd = new FileDialog(this,
                                        Messages.LOAD_SETTINGS_DIALOG_TITLE,
                                        FileDialog.LOAD);

        fd.setDirectory(settingsDirectory);                 
        fd.setFile(settingsFileName);
        fd.show();
        
        if (fd.getFile() == null) {
            return;
        }
        else {
            settingsDirectory = fd.getDirectory();
            settingsFileName = fd.getFile();
            loadSettingsFile(false);
        }
    }
    
    /**
     * Wraps the parsed tree in a NameMapping, sets the three fields and the global typelib UUID
     * from the target element's attributes, replaces both tables and the GUID cache, then enables
     * auto-save.
     */
    private void applySettings(XmlElement xml) {
        NameMapping nameMapping = new NameMapping(xml);

        // Basic info
        classNamesField.setText(nameMapping.sourceElement.text);
        // The + "" turns a missing attribute into the text null rather than a null reference.
        idlFileNameField.setText(nameMapping.targetElement.attributes.get(decrypt("")) + "");
        outputDirectoryField.setText(nameMapping.targetElement.attributes.get(decrypt("")) + "");
        Main.typelibUuid = nameMapping.targetElement.attributes.get(decrypt("")) + "";
        
        // Class->Interface name mappings
        typeMappings = nameMapping.classNameMap;
        attributes = nameMapping.memberNameMap;
        ComWrapperWriter.setGuidCache(attributes);
        
        // Enable auto-save
        autoSaveBox.setEnabled(true);
        // Auto-save is checked only when the classes element's text exactly equals the expected
        // marker.
        autoSaveBox.setState(nameMapping.classesElement.text.equals(decrypt("")));
    }
    
    /**
     * The file name suffix picks the format: a matching suffix is parsed as text through
     * XmlElement, and any other file is read as a serialized Settings object; with ignoreErrors
     * true, failures leave the status line untouched.
     */
    void loadSettingsFile(boolean ignoreErrors) {
        Settings loaded = new Settings();
        String fileName = "";
        FileInputStream fis = null;

        try {
            File settingsFile = new File(settingsDirectory, settingsFileName);
            
            fileName = settingsFile.getPath();
            fis = new FileInputStream(settingsFile);
            
            if (fileName.toLowerCase().endsWith(decrypt(""))) {
            	// The pushback buffer of 2 lets XmlElement un-read up to two characters while
            	// scanning.
            	PushbackReader reader = new PushbackReader(new InputStreamReader(fis), 2);
            	XmlElement xml = new XmlElement(reader);
            	reader.close();
            	applySettings(xml);
            	statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, fileName));
            	// This early return still runs the finally block; the status message is set here
            	// because the success message at the end is skipped.
            	return;
            }
            
            // Load the settings
            ObjectInputStream ois = new ObjectInputStream( fis ) {
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!isSettingsClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in settings file");
                    }
                    return super.resolveClass(desc);
                }
            };
            loaded = (Settings) ois.readObject();
            ois.close();
            
            // Basic info
            classNamesField.setText(loaded.classNames);
            idlFileNameField.setText(loaded.idlFileName);
            outputDirectoryField.setText(loaded.outputDirectory);
            
            // Class->Interface name mappings
            typeMappings = loaded.typeMappings;
            attributes = loaded.attributes;
            classList = loaded.classList;
            if (loaded.attributes != null) {
                ComWrapperWriter.setGuidCache(loaded.attributes);
                // The empty key is the same one saveSettings uses to store Main.typelibUuid in the
                // attributes table.
                Object obj = loaded.attributes.get("");
                if (obj != null) {
                 	Main.typelibUuid = (String) obj;
                }
            }
            
            fis.close();
        }
        catch (Exception e) {
            if (!ignoreErrors) {
                statusField.setText(e + "");
            }
            return;
        }
        finally {
            // fis may already be closed on the success paths; closing a FileInputStream again has
            // no effect, and a close failure is ignored.
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {}
            }
        }

        statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, fileName));
    }

    /**
     * Exact name matches against six classes; the two array names use the JVM form such as
     * [Ljava.lang.String;, so arrays of other element types are rejected.
     */
    private static boolean isSettingsClass(String name) {
        return name.equals(Settings.class.getName())
            || name.equals(String.class.getName())
            || name.equals(Hashtable.class.getName())
            || name.equals(Vector.class.getName())
            || name.equals(String[].class.getName())
            || name.equals(Object[].class.getName());
    }

	public void windowOpened(WindowEvent e) {}
    /**
     * Behaves the same as the Close button: save when auto-save is enabled and checked, then end
     * the JVM.
     */
    public void windowClosing(WindowEvent e) {
        if (autoSaveBox.isEnabled() &&
            autoSaveBox.getState()) {
                saveSettings(false);
            }
        System.exit(0);
    }
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}

    // Single routine just to put the validation all in one place
    private boolean validateInput() {
        // Class names must be given
        String classNames = classNamesField.getText().trim();
        String idlFileName = idlFileNameField.getText().trim();
        
        // Checks run in order and only the first failure is reported: empty class names, then an
        // empty IDL name, then whitespace in it; for example "my lib" passes the first two checks
        // and fails on the space.
        if (classNames.length() == 0) {
            statusField.setText(decrypt(""));
            return false;
        }

        if (idlFileName.trim().length() == 0) {
            statusField.setText(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
            return false;
        }

        // Only spaces and tabs are checked; other whitespace inside the name passes.
        if (idlFileName.indexOf(' ') != -1
            || idlFileName.indexOf('\t') != -1) {
            statusField.setText(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
            return false;
        }
        
        // ... and that's all
        return true;
    }

	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent ie) {
		// Registered for both checkboxes, so toggling auto-save also copies the dump checkbox's
		// state into ComWrapperWriter.debugOutput and sets flagTrue.
		ComWrapperWriter.debugOutput = dumpAnalysisBox.getState();
		ComWrapperWriter.flagTrue = true;
	}

    /**
     * XORs each character with one of five fixed key characters chosen by index modulo 5, so the
     * key repeats every five positions; since XOR undoes itself, applying it twice gives back the
     * input; for example, at index 6 the key is \001, so 'a' (0x61) becomes '`' (0x60).
     */
    private static String decrypt(String text) {
        char c[] = text.toCharArray();

        for (int i = 0, j = c.length; i < j; i++) {
            char k;
            switch (i % 5) {
            case 0: // '\0'
                k = '\u0068';
                break;

            case 1: // '\001'
                k = '\001';
                break;

            case 2: // '\002'
                k = 'E';
                break;

            case 3: // '\003'
                k = '\r';
                break;

            default:
                k = 'u';
                break;
            }
            // The compound assignment narrows the int result of XOR back to char, so every result
            // stays a 16-bit char.
            c[i] ^= k;
        }

        return new String(c);
    }
}
