/*
 * Builds and runs the main Swing window that gathers a class selection, an output directory and a
 * type library name, then passes them to Main.writeTypeLibrary. The constructor builds a class
 * tree panel, the directory and name rows, the buttons and the menus, then calls
 * loadSettings(true) to read settings from settingsDirectory/settingsFileName without reporting
 * failures. actionPerformed handles every button and menu event by comparing the event source.
 * Saving fills a Settings object and writes it as text through writeSettingsFile. Loading reads
 * either that text form through applySettings or a serialized Settings object. Both paths read and
 * replace shared state: nameMappings, the GUID cache held by ComWrapperWriter, and the static
 * Main.typelibUuid.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Version;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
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
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class MainDialog extends JFrame
	implements ActionListener, WindowListener, ItemListener
{
	/**
	 * saveSettings replaces this on every save, and writeSettingsFile reads only from it, so a
	 * settings object must be built before any write.
	 */
	Settings settings = new Settings();
	/**
	 * Together with settingsFileName, this names the file that loadSettings and writeSettingsFile
	 * open; the save and load choosers update both after an approved choice.
	 */
	String settingsDirectory = "";
	String settingsFileName = decodeString("");
	JTextField typeLibraryNameField;
	JTextField outputDirectoryField;
	/**
	 * Starts as the same Hashtable object as the static defaultMappings, so changes made through
	 * it before a load also change the defaults; a load replaces the reference.
	 */
	Hashtable nameMappings = defaultMappings;
	/**
	 * Holds the GUID attribute table from the last load, which is also handed to
	 * ComWrapperWriter.setGuidCache.
	 */
	Hashtable extraSettings = new Hashtable();
	Vector pathEntries = new Vector();
	TextField statusField;
	JButton outputBrowseButton = new JButton(decodeString(""));
	JButton generateButton = new JButton(Messages.GENERATE);
	JButton quitButton = new JButton(decodeString(""));
	JButton addClasspathButton = new JButton(decodeString(""));
	JMenuItem aboutItem = new JMenuItem(Messages.ABOUT);
	JMenuItem exitMenuItem = new JMenuItem(decodeString(""));
	JMenuItem saveSettingsItem = new JMenuItem(Messages.SAVE_SETTINGS);
	JMenuItem loadSettingsItem = new JMenuItem(Messages.LOAD_SETTINGS);
	JMenuItem namesItem = new JMenuItem(Messages.NAMES);
	JCheckBoxMenuItem optionItem;
	/**
	 * Starts disabled and becomes enabled after a successful text write or a text load; exit and
	 * window closing save silently only when it is both enabled and selected.
	 */
	JCheckBoxMenuItem saveOnExitItem;
	ClassTreeViewPanel classTreePanel = null;
	/**
	 * Starting directory for the add-classpath chooser; it is updated after every chooser run,
	 * whether approved or cancelled.
	 */
	String lastDirectory = "";

    /**
     * Sets the look and feel, builds the window, titles it with the version, centres it and shows
     * it; centring comes after construction because the constructor sets the frame size.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(decodeString(""));
        }
        catch (Exception ex)
        {
            // Proceed with the default look and feel.
        }

        MainDialog dialog = new MainDialog();
        dialog.setTitle(Messages.translate(Messages.MAIN_DIALOG_TITLE, Version.getVersion()));

		dialog.centerOnScreen();

        dialog.setVisible(true);
    }

	/**
	 * Depends on the size already being set, since it reads getBounds; for example, a 500x400
	 * frame on a 1920x1080 screen is placed at (710, 340).
	 */
	private void centerOnScreen()
	{
		Dimension screen;
		screen = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle bounds = getBounds();
		setLocation((screen.width - bounds.width)/2, (screen.height - bounds.height)/2);
	}


	/**
	 * Static, so it is shared by every MainDialog; each constructor puts its entries into this
	 * same table again.
	 */
	private static Hashtable defaultMappings = new Hashtable();

    /**
     * Builds configPanel (class tree, classpath button, output directory row, IDL name row),
     * stacks it above the button panel and the status field, builds the menus, then loads default
     * settings. loadSettings has to run last because it writes into the fields and the class tree
     * created here.
     */
    public MainDialog()
    {
		// Add default mappings
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), "");
		defaultMappings.put(decodeString(""), decodeString(""));
		defaultMappings.put(decodeString(""), decodeString(""));
		defaultMappings.put(decodeString(""), decodeString(""));
		defaultMappings.put(decodeString(""), decodeString(""));
		defaultMappings.put(decodeString(""), decodeString(""));
		defaultMappings.put(decodeString(""), decodeString(""));

        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(decodeString(""))));

		// Set-up the dialog layout and controls
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel configPanel = new JPanel(new GridBagLayout());
		configPanel.setBorder(
			new CompoundBorder(
				BorderFactory.createTitledBorder(decodeString("")),
				new EmptyBorder(2, 5, 3, 4)));


		// Add a class tree view
		classTreePanel = new ClassTreeViewPanel();

		// The tree spans three columns and takes both weights, so it absorbs any growth of the
		// window.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 3;
		configPanel.add(classTreePanel,gbc);

		// Take a jar path from a class resource URL; fall back to a path built from a system property.
		String defaultDir = null;
		try {
			URL classUrl = Object.class.getResource("");
			// If the resource is missing, classUrl is null and getFile throws; if the file part
			// has no '!', indexOf returns -1 and substring throws. In either case control moves to
			// the catch below.
			String jarNamePart = classUrl.getFile();

			// The jar path runs from a fixed offset up to the '!' separator.
			defaultDir = jarNamePart.substring(6, jarNamePart.indexOf('!'));
		} catch (Exception e)
		{
			try
			{
				// This is the fallback path; if it also fails, defaultDir stays null and no jar
				// entry is added to the tree.
				File file = new File(System.getProperty(decodeString("")) + decodeString(""));
				defaultDir = file.getAbsolutePath();
			} catch (Exception e2)
			{
				e2.printStackTrace();
				defaultDir = null;
			}
		}
		if(defaultDir != null)
		{
			classTreePanel.addJar(defaultDir,defaultDir + decodeString(""));
		}

		// From here on defaultDir holds the working directory, which also seeds the output
		// directory field below.
		defaultDir = new File("").getAbsolutePath();
		classTreePanel.addPath(defaultDir,defaultDir + decodeString(""));

		Container classpathButtons = new JPanel(new GridBagLayout());

		addClasspathButton.addActionListener(this);
		// The button sits in row 0, and the glue in row 2 takes the spare height, so the button
		// stays at the top of the column.
		classpathButtons.add(addClasspathButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, 0));
		classpathButtons.add(Box.createVerticalGlue(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Column 3 lies to the right of the tree's three columns; zero weights keep it at its
		// preferred width.
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.gridwidth = 1;
		configPanel.add(classpathButtons,gbc);

		// Add a type library name and output directory
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// The top inset of 10 separates the directory row from the tree; the field, the button and
		// the next row reset the insets.
		gbc.insets = new Insets(10, 0, 1, 0);
		configPanel.add(new Label(Messages.OUTPUT_DIRECTORY),gbc);
		outputDirectoryField = new JTextField(defaultDir, 48);
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.CENTER;
		configPanel.add(outputDirectoryField,gbc);

		outputBrowseButton.addActionListener(this);
		gbc.gridx = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 2, 0, 0);
		configPanel.add(outputBrowseButton,gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(0, 0, 0, 0);
		configPanel.add(new Label(Messages.NAME_OF_GENERATED_IDL_FILE), gbc);
		// With horizontal fill over two columns, the column count of 5 only sets the preferred
		// width; the layout stretches the field.
		typeLibraryNameField = new JTextField(5);
		typeLibraryNameField.setText(decodeString(""));
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		configPanel.add(typeLibraryNameField,gbc);

		// Add a quit and generate button
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		// FlowLayout.RIGHT right-aligns the buttons in the order they are added: Quit, then
		// Generate.
		Container buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Quit button
		quitButton.addActionListener(this);
		buttonConstraints.gridx = 0;
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
		buttonConstraints.gridwidth = 1;
		buttonPanel.add(quitButton);

		// Generate button
		generateButton.addActionListener(this);
		buttonConstraints.gridx = 1;
		buttonPanel.add(generateButton);

		// Place the panels in the frame
		buttonConstraints.gridx = 0;
		buttonConstraints.gridy = 1;
		buttonConstraints.weighty = 1.0;
		buttonConstraints.weightx = 1.0;
		buttonConstraints.fill = GridBagConstraints.BOTH;
		buttonConstraints.insets = new Insets(1, 1, 1, 1);
		getContentPane().add(configPanel,buttonConstraints);

		buttonConstraints.gridx = 0;
		buttonConstraints.gridy = 2;
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
		buttonConstraints.anchor = GridBagConstraints.SOUTH;
		buttonConstraints.weighty = 0.0;
		buttonConstraints.weightx = 0.0;
		getContentPane().add(buttonPanel,buttonConstraints);

		// Status field
		statusField = new TextField("",20);
		statusField.setEditable(false);
		buttonConstraints.gridx = 0;
		buttonConstraints.gridy = 3;
		buttonConstraints.insets = new Insets(0, 0, 0, 0);
		buttonConstraints.anchor = GridBagConstraints.SOUTH;
		getContentPane().add(statusField, buttonConstraints);

		// Set up the menu bar
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu(decodeString(""));
		JMenu optionMenu = new JMenu(decodeString(""));
		JMenu helpMenu = new JMenu(decodeString(""));
		menuBar.add(fileMenu);
		menuBar.add(optionMenu);
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);

		fileMenu.add(saveSettingsItem);
		fileMenu.add(loadSettingsItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);
		exitMenuItem.addActionListener(this);
		saveSettingsItem.addActionListener(this);
		loadSettingsItem.addActionListener(this);

		// Its changes reach itemStateChanged, which copies its state into
		// ComWrapperWriter.debugOutput.
		optionItem = new JCheckBoxMenuItem(decodeString(""));
		optionItem.addItemListener(this);
		optionMenu.add(optionItem);

		// This item shares the same listener; itemStateChanged reads only optionItem, so toggling
		// this item just re-copies that state.
		saveOnExitItem = new JCheckBoxMenuItem(decodeString(""));
		saveOnExitItem.addItemListener(this);
		saveOnExitItem.setEnabled(false);
		optionMenu.add(saveOnExitItem);

		optionMenu.add(namesItem);
		namesItem.addActionListener(this);

		helpMenu.add(aboutItem);
		aboutItem.addActionListener(this);

		setSize(500,400);
		addWindowListener(this);

		// Now call loadSettings to load the default settings.
		loadSettings(true);
    }


    /**
     * Checks the event source against each control in turn; every branch after the exit branches
     * returns as soon as it matches.
     */
    public void actionPerformed(ActionEvent event)
    {
		if (event.getSource() == generateButton)
		{
			if(validateInput())
			{
				try
				{
					// Rebuilds the class loader from the tree's current classpath before each
					// generation run.
					GenNetClassLoader.createClassLoader(classTreePanel.getSaneClasspath());
					// Everything from the first dot is dropped: "Foo.idl" becomes "Foo" and
					// "a.b.c" becomes "a". This copy is not trimmed, unlike the one checked in
					// validateInput.
					String tlbName = typeLibraryNameField.getText();
					if(tlbName.indexOf('.') != -1)
						tlbName = tlbName.substring(0, tlbName.indexOf('.'));

					Main.writeTypeLibrary(outputDirectoryField.getText(), classTreePanel.getSelectedClassesCommaSeparatedList(),
						tlbName, statusField,nameMappings);
				}
				catch(Exception ex)
				{
					// Any exception from generation is shown in the status field through its
					// toString text.
					statusField.setText(ex+"");
				}

			}
		}

		// Quit exits at once, without the save-on-exit check that the Exit item and window closing
		// perform.
		if (event.getSource() == quitButton)
		{
			System.exit(0);
		}
		if (event.getSource() == exitMenuItem)
		{
			if( saveOnExitItem.isEnabled() && saveOnExitItem.isSelected())
				saveSettings(false);

			System.exit(0);
		}

		if (event.getSource() == outputBrowseButton)
		{
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(Messages.OUTPUT_DIRECTORY_DIALOG_TITLE);
			// The chooser starts at whatever path is currently typed in the output field.
			fileChooser.setCurrentDirectory(new File(outputDirectoryField.getText()));
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if(fileChooser.showDialog(this, decodeString("")) == JFileChooser.APPROVE_OPTION)
			{
				outputDirectoryField.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
			return;
		}

		if (event.getSource() == saveSettingsItem)
		{
			saveSettingsWithDialog();
			return;
		}
		if (event.getSource() == loadSettingsItem)
		{
			loadSettingsWithDialog();
			return;
		}
		if (event.getSource() == namesItem)
		{
			// The names dialog analyzes classes, so the loader is rebuilt from the current
			// classpath here as well.
			GenNetClassLoader.createClassLoader(classTreePanel.getSaneClasspath());

			showNamesDialog();
			return;
		}


		if (event.getSource() == addClasspathButton)
		{
			JFileChooser fileChooser = new JFileChooser(new File(lastDirectory).getAbsolutePath());
			fileChooser.setFileFilter(new SettingsFileFilter(decodeString(""), decodeString("")));
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

			if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				String newFile = fileChooser.getSelectedFile().getAbsolutePath();
				String ext;
				// The extension is the last four characters, so "/tmp/a.xyz" gives ".xyz"; paths
				// shorter than four characters get an empty extension, which falls to addPath.
				int len = newFile.length();
				if(len >= 4)
					ext = newFile.substring(len-4, len);
				else
					ext = "";

				// Choose how to add the entry by its extension
				if(ext.equalsIgnoreCase(decodeString("")))
				{
					classTreePanel.addJar(newFile,newFile);
					if(GenNetClassLoader.mode != 0) {
						classTreePanel.addPath(newFile,newFile);
					}
				}
				else
				{
					classTreePanel.addPath(newFile,newFile);
				}
			}
			lastDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
			return;
		}
		if (event.getSource() == aboutItem)
		{
			showAbout();
			return;
		}
    }

    /**
     * Analyzes the selected classes into a table and opens ClassPropertyDialog with it and the
     * current nameMappings reference; a failure prints its stack trace and puts the exception text
     * in the status field.
     */
    private void showNamesDialog() {
		try
		{
			Hashtable classTable =
				Main.analyzeClasses(classTreePanel.getSelectedClassesCommaSeparatedList(), statusField, "", new Hashtable());
			ClassPropertyDialog dialog =
				new ClassPropertyDialog(this, classTable, nameMappings);
			dialog.setVisible(true);
			statusField.setText("");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			statusField.setText(ex+"");
		}
	}

    private void showAbout() {
		AboutDialog dialog = new AboutDialog(this);
		dialog.setVisible(true);
	}

    private void saveSettingsWithDialog() {
		saveSettings(true);
	}

    /**
     * Interactive saves run class analysis first and ignore any Throwable from it. Every call then
     * builds a fresh Settings from the window. An interactive save writes only if the chooser is
     * approved; a non-interactive save writes straight to settingsDirectory/settingsFileName.
     */
    private void saveSettings(boolean interactive) {

		if( interactive)
			try {
				Main.analyzeClasses(classTreePanel.getSelectedClassesCommaSeparatedList(), statusField, "", new Hashtable());
			}
			catch (Throwable t) {
				// Ignored
			};

		settings = new Settings();
		settings.classNames = classTreePanel.getSelectedClassesCommaSeparatedList();
		settings.idlFileName = typeLibraryNameField.getText();
		settings.outputDirectory = outputDirectoryField.getText();
		settings.typeMappings = nameMappings;
		// The GUID cache table gets the type library UUID under a fixed key; loading a serialized
		// file reads the UUID back from that key, while the text writer skips this String value
		// and writes the UUID on its own line.
		settings.attributes = ComWrapperWriter.getGuidCache();
		settings.attributes.put("", Main.typelibUuid);
		if (interactive)
		{
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(Messages.SAVE_SETTINGS_DIALOG_TITLE);
			fileChooser.setCurrentDirectory(new File(settingsDirectory));
			fileChooser.setSelectedFile(new File(settingsFileName));
			fileChooser.setFileFilter(new SettingsFileFilter(decodeString(""), decodeString("")));
			if(fileChooser.showDialog(this, decodeString("")) == JFileChooser.APPROVE_OPTION)
			{
				// The chosen directory and name become the defaults for later saves, loads and
				// save-on-exit.
				settingsDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
				settingsFileName = fileChooser.getSelectedFile().getName();
				writeSettingsFile();
				if (GenNetClassLoader.mode != 0)
					writeSettingsFile();
			}
		}
		else
		{
			writeSettingsFile();
		}
	}

	/**
	 * Writes the settings object as text lines: a header, the class names, the IDL name with the
	 * UUID and output directory, the save-on-exit flag, each name mapping, each String[] GUID
	 * entry and the classpath. Mappings and GUID entries appear in Hashtable enumeration order,
	 * which is unsorted. On success it enables save-on-exit; an IOException only updates the
	 * status field.
	 */
	private void writeSettingsFile()
	{
		try
		{
			File file = new File(settingsDirectory, settingsFileName);
			FileOutputStream fileOut = new FileOutputStream(file);
			PrintWriter writer = new PrintWriter(fileOut);
			writer.println(decodeString(""));

			writer.println(decodeString(""));
			writer.println(decodeString("") + settings.classNames + decodeString(""));

			writer.println(decodeString("") + settings.idlFileName + decodeString("")
				+ Main.typelibUuid
				+ decodeString("") + settings.outputDirectory + decodeString(""));

			writer.println(decodeString("")
				+ (saveOnExitItem.isEnabled() && (saveOnExitItem.isSelected()))
				+ decodeString(""));

			// Name mappings
			writer.println(decodeString(""));
			// A null table is replaced by an empty one, so the loop writes no mapping lines; the
			// replacement is also stored back into settings.
			if(settings.typeMappings == null)
				settings.typeMappings = new Hashtable();
			Enumeration keys = settings.typeMappings.keys();
			while(keys.hasMoreElements())
			{
				String typeName = keys.nextElement()+"";
				String nsName = settings.typeMappings.get(typeName)+"";
				// Replace the first character with a fixed prefix
				if(typeName.startsWith(""))
					typeName = decodeString("") + typeName.substring(1);

				writer.println(decodeString("") + typeName
					+ decodeString("") + nsName + decodeString(""));
			}
			writer.println(decodeString(""));

			// GUID cache
			writer.println(decodeString(""));
			if(settings.attributes == null)
				settings.attributes = new Hashtable();
			keys = settings.attributes.keys();
			while(keys.hasMoreElements())
			{
				String key = keys.nextElement()+"";
				Object obj = settings.attributes.get(key);
				// The unconditional break makes this loop act as an if: each String[] value writes
				// one line from its first three elements, and values of any other type, such as a
				// String, are skipped.
				while(obj instanceof String[])
				{
					String[] guidInfo = (String[])obj;
					writer.println(decodeString("") + key + decodeString("") + guidInfo[0] + decodeString("") + guidInfo[1] + decodeString("") + guidInfo[2] + decodeString(""));
					break;
				}
			}
			writer.println(decodeString(""));

			// Saves the classpath that the tree reports, which a text load restores through the
			// optional element in applySettings.
			writer.println(decodeString("")
				+ classTreePanel.getSaneClasspathString()
				+ decodeString(""));

			writer.println(decodeString(""));
			writer.close();
			fileOut.close();
			// Shows the canonical path, so relative or dotted directory names appear resolved.
			statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, file.getCanonicalPath()));
			saveOnExitItem.setEnabled(true);
		}
		catch(IOException ex)
		{
			statusField.setText(ex+"");
		}
	}

	/**
	 * Loads only when the chooser is approved, after recording the chosen directory and name; a
	 * non-default load shows any error in the status field.
	 */
	void loadSettingsWithDialog()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Messages.LOAD_SETTINGS_DIALOG_TITLE);
		fileChooser.setCurrentDirectory(new File(settingsDirectory));
		fileChooser.setSelectedFile(new File(settingsFileName));
		fileChooser.setFileFilter(new SettingsFileFilter(decodeString(""), decodeString("")));
		if(fileChooser.showDialog(this, decodeString("")) == JFileChooser.APPROVE_OPTION)
		{
			settingsDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
			settingsFileName = fileChooser.getSelectedFile().getName();
			loadSettings(false);
		}
	}

	/**
	 * Copies a parsed text settings file into the window through NameMapping, in this order:
	 * classpath, selected classes, IDL name, output directory and UUID, then the class and member
	 * maps. An attribute lookup that yields null becomes the text "null", because of the + ""
	 * conversion.
	 */
	private void applySettings(XmlElement xml)
	{
		NameMapping map = new NameMapping(xml);

		// The classpath element is optional; when it is absent, the current tree classpath is
		// kept.
		if(map.optionalElement != null) {
			classTreePanel.setClasspath(map.optionalElement.text);
		}

		classTreePanel.setClassesSelected(map.sourceElement.text);

		typeLibraryNameField.setText(map.targetElement.attributes.get(decodeString("")) + "");

		outputDirectoryField.setText(map.targetElement.attributes.get(decodeString("")) + "");

		Main.typelibUuid = map.targetElement.attributes.get(decodeString("")) + "";

		nameMappings = map.classNameMap;

		extraSettings = map.memberNameMap;

		// The member map is installed as the GUID cache used by ComWrapperWriter.
		ComWrapperWriter.setGuidCache(extraSettings);
		saveOnExitItem.setEnabled(true);
		// Save-on-exit is selected only when the classes element text equals a fixed string; it is
		// always enabled after a text load.
		saveOnExitItem.setSelected(
			map.classesElement.text.equals(decodeString(""))
		);

	}


    /**
     * Files whose lower-cased name ends with a fixed suffix are parsed as text; all others are
     * read as a serialized Settings object. Any exception returns early without the loaded
     * message. At startup (defaultLoad true) the error text is suppressed, so a missing default
     * file shows nothing.
     */
    void loadSettings(boolean defaultLoad)
	{
		Settings theSettings = new Settings();
		String absolutePath = "";
		FileInputStream fileIn = null;
		try
		{
			File file = new File(settingsDirectory, settingsFileName);

			absolutePath = file.getPath();
			fileIn = new FileInputStream(file);

			boolean textLoaded = false;
			if (absolutePath.toLowerCase().endsWith(decodeString("")))
			{
				/* parse as a text document */
				PushbackReader reader = new PushbackReader(new InputStreamReader(fileIn), 2);
				XmlElement xml = new XmlElement(reader);
				reader.close();

				applySettings(xml);
				textLoaded = true;
			}
			// Reached only when the suffix test failed, so a text file is never also read as a
			// serialized object.
			if (!textLoaded)
			{
				/* load as object */
				ObjectInputStream in = new ObjectInputStream(fileIn);
				theSettings = (Settings)in.readObject();
				in.close();

				classTreePanel.setClassesSelected(theSettings.classNames);
				typeLibraryNameField.setText(theSettings.idlFileName);
				outputDirectoryField.setText(theSettings.outputDirectory);
				// A serialized load replaces the name mappings and attributes outright; a null
				// typeMappings is tolerated later because writeSettingsFile substitutes an empty
				// table.
				nameMappings = theSettings.typeMappings;
				extraSettings = theSettings.attributes;
				pathEntries = theSettings.classList;
				if (theSettings.attributes != null) {
					ComWrapperWriter.setGuidCache(theSettings.attributes);
					// Reads the UUID from the same key that saveSettings used to store it; a
					// missing entry leaves Main.typelibUuid unchanged.
					Object obj = theSettings.attributes.get("");
					if (obj != null)
						Main.typelibUuid = (String)obj;
				}

				fileIn.close();
			}
		}
		catch(Exception ex)
		{
			if(!defaultLoad)
				statusField.setText(ex+"");
			return;
		}
		finally
		{
			if (fileIn != null)
				try
				{
					fileIn.close();
				}
				catch(IOException ex)
				{
				}
		}

		// Display a message letting the user know the settings were loaded.
		statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, absolutePath));
	}


    public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * Applies the same save-on-exit rule as the Exit menu item before ending the process.
	 */
	public void windowClosing(WindowEvent e)
	{
		if( saveOnExitItem.isEnabled() && saveOnExitItem.isSelected())
			saveSettings(false);

		System.exit(0);
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

    /**
     * Checks that classes are selected and that the type library name
     * is given and has no whitespace.
     */
    private boolean validateInput()
    {
		String selectedClasses = classTreePanel.getSelectedClassesCommaSeparatedList();

		String tlbName = typeLibraryNameField.getText().trim();
		// The dot cut comes before the checks, so a name of just ".idl" becomes empty and fails
		// the name check, and "my lib" fails the whitespace check; classes are checked first.
		if(tlbName.indexOf('.') != -1)
			tlbName = tlbName.substring(0, tlbName.indexOf('.'));

		if(selectedClasses.length() == 0)
		{
			statusField.setText(decodeString(""));
			return false;
		}
		if(tlbName.trim().length() == 0)
		{
			statusField.setText(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
			return false;
		}

		if(tlbName.indexOf(' ') != -1 || tlbName.indexOf('\t') != -1)
		{
			statusField.setText(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
			return false;
		}
		return true;
    }

	/**
	 * Fires for both check items; whichever one changed, it copies optionItem's state into
	 * ComWrapperWriter.debugOutput and sets flagTrue.
	 */
	public void itemStateChanged(ItemEvent event) {

		ComWrapperWriter.debugOutput = optionItem.getState();
		ComWrapperWriter.flagTrue = true;
	}

	/**
	 * Returns a string of the same length in which each character is XORed with one of five fixed
	 * keys, chosen by index modulo 5 so the keys repeat every five characters; applying it twice
	 * restores the input.
	 */
	private static String decodeString(String encryptedName)
	{
		char[] name = encryptedName.toCharArray();

		for (int i = 0, l = name.length; i < l; i++) {
			char k = 0;

			switch (i % 5) {
				case 0: k =         +120; break;
				case 1: k =            +4; break;
				case 2: k =           +12; break;
				case 3: k =         +90; break;
				default: k =         +73; break;
			}

			name[i] = (char) (name[i] ^ k);
		}

		return new String(name);
	}
}
