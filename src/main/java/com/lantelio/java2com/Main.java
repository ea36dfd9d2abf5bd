/*
 * Turns a set of Java classes into COM wrapper output: an IDL type library file, a second
 * generated file that lists each wrapped class with its interface id, and the per-class wrappers
 * that ComWrapperWriter generates. The static initializer and main read settings from system
 * properties and an XML settings file, or hand control to one of two dialogs. analyzeClasses
 * builds the shared queue and result table of ComWrapperWriter objects. writeTypeLibrary sorts
 * those wrappers by class name and drives every write pass. All state lives in public static
 * fields, so each run resets the queue, the table and the warning flag before analyzing.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Entry point and driver; its static fields are read and written both here and by
 * ComWrapperWriter, so runs must not overlap.
 */
public class Main {
    private final static String EMPTY = "";
    private final static String helpMessage = Messages.translate(Messages.MAIN_HELP_MESSAGE, Version.getVersion());

    /**
     * Pending work for analyzeClasses, drained first-in first-out; recreated at the start of each
     * analysis.
     */
    public static Vector classesToAnalyze;
    /**
     * Maps each analyzed Class to its ComWrapperWriter; replaced on each analysis, so a later run
     * discards earlier results.
     */
    public static Hashtable classesAnalyzed;
    /**
     * Starts as a freshly generated Uuid; main overwrites it with the settings file value before
     * any output is written.
     */
    public static String typelibUuid = "" + new Uuid() + EMPTY;
    /**
     * Classes handled as structs, filled once by the static initializer; writeTypeLibrary routes
     * them to writeInterfaceFiles instead of the interface id list.
     */
    public static Vector structClasses = new Vector();


    /**
     * True when the named system property is set to any value, empty included; it makes
     * writeTypeLibrary call saveNameMappings on every wrapper.
     */
    public static boolean mapAll = System.getProperty(decodeString("")) != null;


    // The system property holds a ';' separated list of classes to be treated as structs.
    static {
        // The outer catch stops any unexpected failure from escaping class initialization; a
        // failure there simply ends parsing with whatever classes were already added.
        try {
            String structList = System.getProperty(decodeString(""));
            if (structList != null) {
                String remaining = new String(structList);
                try {
                    int index = remaining.indexOf(';');
                    while (true) {
                        // No separator left, so the remainder is the last name. With "a.B;c.D" the
                        // loop adds a.B, keeps "c.D", then adds it here. A trailing ';' leaves an
                        // empty remainder that is still looked up.
                        if (index == -1) {
                            try {
                                structClasses.addElement(GenNetClassLoader.getClassForName(remaining));
                            } catch (ClassNotFoundException cnfe) {
                                // A missing class is reported and skipped; later names are still
                                // processed.
                                System.err.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, cnfe));
                            }
                            break;
                        }
                        String className = remaining.substring(0, index);
                        try {
                            structClasses.addElement(GenNetClassLoader.getClassForName(className));
                        } catch (ClassNotFoundException cnfe) {
                            System.err.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, cnfe));
                        }
                        // Drop the consumed name and its ';' before searching for the next
                        // separator.
                        remaining = remaining.substring(index + 1);
                        index = remaining.indexOf(';');
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Dispatch by argument count: none opens MainDialog, two or more print help, and exactly one
     * is either the keyword for ClassicMainDialog or a settings file path.
     */
    public static void main(String param[]) throws ClassNotFoundException, IOException {
        if (param.length == 0) {
            MainDialog.main(param);
            return;
        }
        if (param.length != 1) {
            System.out.println(helpMessage);
            return;
        }
        if (param[0].equals(decodeString(""))) {
            ClassicMainDialog.main(param);
            return;
        }
        try {
            File settingsFile = new File(param[0]);
            if (!settingsFile.exists()) {
                System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
                // System.exit does not return normally, so the code below never runs on a missing
                // file.
                System.exit(1);
            }
            String fileName = settingsFile.getPath();
            FileInputStream istream = new FileInputStream(settingsFile);
            // The extension check ignores case; any other file type closes the stream and returns
            // without output or a nonzero exit code.
            boolean isXmlFile = fileName.toLowerCase().endsWith(decodeString(""));
            if (!isXmlFile) {
                istream.close();
                return;
            }
            // A pushback depth of two lets XmlElement peek up to two characters ahead while
            // parsing.
            PushbackReader reader = new PushbackReader(new InputStreamReader(istream), 2);
            XmlElement xml;
            try {
                xml = new XmlElement(reader);
            } finally {
                // The reader, and with it the file stream, is closed even when parsing throws.
                reader.close();
            }
            NameMapping mapping = new NameMapping(xml);
            // An empty source list means nothing to analyze, so the run stops with exit code 1.
            if (mapping.sourceElement.text.length() == 0) {
                System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
                System.exit(1);
            }

            // Appending EMPTY converts the attribute value to a String before it replaces the
            // default uuid.
            typelibUuid = mapping.targetElement.attributes.get(decodeString("")) + EMPTY;

            if (mapping.optionalElement != null) {
                Vector classpathVector = new Vector();
                // The optional element holds a class path separated by the platform path
                // separator; the class loader must be created here, before writeTypeLibrary loads
                // any class by name.
                StringTokenizer tokenizer = new StringTokenizer(mapping.optionalElement.text, File.pathSeparator);

                while (tokenizer.hasMoreTokens()) {
                    classpathVector.add(tokenizer.nextToken());
                }

                String[] classPath = new String[classpathVector.size()];
                classpathVector.toArray(classPath);
                GenNetClassLoader.createClassLoader(classPath);
            }
            // Member name to GUID mappings from the settings are installed before analysis, so
            // generated ids can come from them.
            ComWrapperWriter.setGuidCache(mapping.memberNameMap);

            writeTypeLibrary(mapping.targetElement.attributes.get(decodeString("")) + EMPTY,
                    mapping.sourceElement.text,
                    mapping.targetElement.attributes.get(decodeString("")) + EMPTY,
                    null,
                    mapping.classNameMap);
        } catch (Exception ex) {
            // Any failure is printed with its stack trace and ends the process with code 1;
            // success falls through to exit code 0.
            System.out.println(ex);
            ex.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Fills classesToAnalyze from one of three input forms, then drains it, building a
     * ComWrapperWriter for each class; returns the same table it stores in classesAnalyzed.
     */
    static Hashtable analyzeClasses(String libraryInputString,
                                    TextField statusTF,
                                    String typelibName,
                                    Hashtable classNameMap) throws ClassNotFoundException, IOException {
        Class aClass;
        String fileName;
        int classesToAnalyzeSize;

        // Name mappings are set before any wrapper is constructed, since construction happens in
        // the loop below.
        ComWrapperWriter.setNameMappings(classNameMap);
        classesToAnalyze = new Vector();
        classesAnalyzed = new Hashtable();

        if (libraryInputString.trim().equals(EMPTY)) {
            // No input given: take the matching files of the current directory
            File curDir = new File(EMPTY).getAbsoluteFile();
            String[] content = curDir.list();

            if (content != null) {
                for (int i = 0; i < content.length; i++) {
                    // Only files with the decoded suffix count; the suffix is cut off to give the
                    // class name, so only classes of the default package can match here.
                    if (content[i].endsWith(decodeString(""))) {
                        aClass = GenNetClassLoader.getClassForName(
                                content[i].substring(0, content[i].length() - decodeString("").length()));
                        ComWrapperWriter.queueForAnalysis(aClass);
                    }
                }
            }
        } else {
            // Input ending in the decoded archive suffix is read as a zip; anything else is a
            // delimited list of class names.
            boolean isZip = libraryInputString.trim().endsWith(decodeString(""));
            if (isZip) {
                ZipFile zipFile = new ZipFile(libraryInputString);
                Enumeration entries = zipFile.entries();

                try {
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        if (entry.isDirectory()) {
                            continue;
                        }
                        // Entry paths become dotted names, for example "com/x/A" plus suffix
                        // becomes "com.x.A" once the suffix is removed.
                        fileName = entry.getName().replace('/', '.');
                        if (!fileName.endsWith(decodeString("")))
                            continue;
                        aClass = GenNetClassLoader.getClassForName(
                                fileName.substring(0, fileName.length() - decodeString("").length()));
                        ComWrapperWriter.queueForAnalysis(aClass);
                    }
                } finally {
                    // The archive is closed even if a class lookup throws partway through.
                    zipFile.close();
                }
            } else {
                // Each character of the decoded string acts as a delimiter; empty tokens are
                // skipped by StringTokenizer.
                StringTokenizer tokenizer = new StringTokenizer(libraryInputString, decodeString(""));
                while (tokenizer.hasMoreTokens()) {
                    aClass = GenNetClassLoader.getClassForName(tokenizer.nextToken());
                    ComWrapperWriter.queueForAnalysis(aClass);
                }
            }
        }
        // Analyzing a class may queue further classes
        while (true) {
            classesToAnalyzeSize = classesToAnalyze.size();
            if (classesToAnalyzeSize == 0)
                return classesAnalyzed;
            aClass = (Class) classesToAnalyze.firstElement();
            // Removing from the front keeps processing in queue order; the loop ends only when the
            // queue is empty.
            classesToAnalyze.removeElementAt(0);
            if (statusTF != null) {
                statusTF.setText(Messages.translate(Messages.ANALYZING_CLASS, aClass));
            } else {
                System.out.println(Messages.translate(Messages.ANALYZING_CLASS, aClass));
            }

            try {
                // A class already in the table is replaced, not merged.
                classesAnalyzed.put(aClass, new ComWrapperWriter(aClass, typelibName));
            } catch (ExceptionInInitializerError e) {
                if (statusTF != null) {
                    statusTF.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
                } else {
                    System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
                }
                // The initializer error is shown, then rethrown so the whole run fails rather than
                // continuing without that class.
                throw e;
            }
        }
    }


    static void writeTypeLibrary(String outputDirectory, String libraryInputString, String targetLibraryFileName,
                                 TextField statusTF, Hashtable classNameMap) throws ClassNotFoundException, IOException {
        ComWrapperWriter element;
        ComWrapperWriter wrapper;
        Enumeration enumeration;

        // Cleared before analysis so the final warning reflects only this run.
        ComWrapperWriter.wrappersWillNotCompile = false;

        classesAnalyzed = Main.analyzeClasses(libraryInputString, statusTF, targetLibraryFileName, classNameMap);

        Vector toWriteVector = new Vector();

        Enumeration analyzed = classesAnalyzed.elements();

        // Keep the wrappers sorted by class name
        while (analyzed.hasMoreElements()) {
            // Insertion sort by class name. With table order "b.X", "a.Y", "c.Z": b.X is appended,
            // a.Y compares below b.X and goes to index 0, c.Z is appended, giving a.Y, b.X, c.Z.
            // Equal names go after existing ones, because the test is strictly less than.
            element = (ComWrapperWriter) analyzed.nextElement();
            String name = element.wrappedClass.getName();
            int size = toWriteVector.size();
            boolean inserted = false;
            for (int i = 0; i < size; i++) {
                ComWrapperWriter other = (ComWrapperWriter) toWriteVector.elementAt(i);
                if (name.compareTo(other.wrappedClass.getName()) < 0) {
                    toWriteVector.insertElementAt(element, i);
                    inserted = true;
                    break;
                }
            }
            if (!inserted)
                toWriteVector.addElement(element);
        }

        if (mapAll) {
            enumeration = toWriteVector.elements();
            while (enumeration.hasMoreElements()) {
                wrapper = (ComWrapperWriter) enumeration.nextElement();
                wrapper.saveNameMappings();
            }
        }

        if (statusTF != null) {
            statusTF.setText(Messages.translate(Messages.CREATING_TYPE_LIB, targetLibraryFileName));
        } else {
            System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, targetLibraryFileName));
        }
        String targetLibraryName = targetLibraryFileName;
        // The decoded file suffix is added only when the name lacks it, so a name ending with it
        // is not doubled.
        if (!targetLibraryFileName.endsWith(decodeString("")))
            targetLibraryName += decodeString("");
        File idlFile = new File(outputDirectory, targetLibraryName);
        PrintStream idlStream = new PrintStream(new FileOutputStream(idlFile));

        idlStream.println(EMPTY);
        idlStream.println(decodeString("") + typelibUuid + decodeString(""));
        idlStream.println(decodeString(""));

        String description = targetLibraryFileName + decodeString("") + libraryInputString + decodeString("");
        // Descriptions of 255 characters or more are shortened by trimming the input string. For a
        // 300 character description, delta is 60, and an input of 100 characters keeps its first
        // 40, giving about 240 characters plus the marker. If the input is no longer than delta,
        // the description stays as is.
        if (description.length() >= 255) {
            int delta = description.length() - 240;
            if (libraryInputString.length() - delta > 0) {
                String truncated = libraryInputString.substring(0, libraryInputString.length() - delta) + decodeString("");
                description = targetLibraryFileName + decodeString("") + truncated + decodeString("");
            }
        }
        idlStream.println(decodeString("") + description + decodeString(""));
        idlStream.println(EMPTY);
        idlStream.println(decodeString("") + targetLibraryFileName + decodeString(""));
        idlStream.println(decodeString(""));
        idlStream.println(EMPTY);
        idlStream.println(decodeString(""));

        // Three separate passes in sorted order: all class headers first, then all constants, then
        // all wrapper sources, so each kind is grouped in the IDL output.
        Enumeration keys1 = toWriteVector.elements();
        while (keys1.hasMoreElements()) {
            element = (ComWrapperWriter) keys1.nextElement();
            element.writeClassHeader(idlStream);
        }
        idlStream.println(EMPTY);

        keys1 = toWriteVector.elements();
        while (keys1.hasMoreElements()) {
            wrapper = (ComWrapperWriter) keys1.nextElement();
            wrapper.writeConstants(idlStream);
        }

        keys1 = toWriteVector.elements();
        while (keys1.hasMoreElements()) {
            wrapper = (ComWrapperWriter) keys1.nextElement();
            wrapper.writeWrapperSource(idlStream);
        }

        File interfacesFile = new File(outputDirectory, decodeString(""));
        PrintStream tlbImportStream = new PrintStream(new FileOutputStream(interfacesFile));

        if (ComWrapperWriter.headerComment != "")
            tlbImportStream.println(decodeString("") + ComWrapperWriter.headerComment + EMPTY);
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(EMPTY);
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));

        Enumeration keys2 = toWriteVector.elements();
        while (keys2.hasMoreElements()) {
            element = (ComWrapperWriter) keys2.nextElement();
            // Non-struct classes each get one line naming the class and its formatted interface
            // id.
            if (!structClasses.contains(element.wrappedClass)) {
                tlbImportStream.println(decodeString("")
                        + element.wrappedClass.getName()
                        + decodeString("")
                        + ComWrapperWriter.formatGuid(element.getIid())
                        + decodeString(""));
            }
        }

        if (structClasses.size() > 0) {
            Enumeration enum2 = toWriteVector.elements();
            while (enum2.hasMoreElements()) {
                wrapper = (ComWrapperWriter) enum2.nextElement();
                if (structClasses.contains(wrapper.wrappedClass)) {
                    // Struct classes write to both streams and receive the library uuid, which is
                    // why the IDL stream stays open until after this pass.
                    wrapper.writeInterfaceFiles(tlbImportStream, idlStream, typelibUuid);
                }
            }
        }

        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(EMPTY);
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(EMPTY);
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(EMPTY);
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(decodeString(""));
        tlbImportStream.println(EMPTY);
        tlbImportStream.close();

        idlStream.println(EMPTY);
        // The IDL file is closed only after the struct pass above has finished writing to it.
        idlStream.close();
        enumeration = toWriteVector.elements();
        while (enumeration.hasMoreElements()) {
            wrapper = (ComWrapperWriter) enumeration.nextElement();
            // Per-class generation runs after both shared files are closed and may set
            // wrappersWillNotCompile, which is read just below.
            wrapper.generate(statusTF, outputDirectory);
        }
        String warningString = targetLibraryFileName + decodeString("");
        if (ComWrapperWriter.wrappersWillNotCompile)
            warningString = warningString + decodeString("") + Messages.THERE_WERE_WARNINGS;

        // With a status field the final message goes there instead of standard output.
        if (statusTF != null) {
            statusTF.setText(warningString);
            return;
        }
        System.out.println(warningString);
    }

    /**
     * Reversible character transform: each char is XORed with one of five constants picked by its
     * index modulo 5, so index 5 reuses the constant of index 0. Applying it twice returns the
     * input, and the length never changes.
     */
    private static String decodeString(String str) {
        char buf[] = str.toCharArray();
        for (int i = 0, length = buf.length; i < length; i++) {
            char c = buf[i];
            int number = 0;
            switch (i % 5) {
                case 0:
                    number = 14;
                    break;
                case 1:
                    number = 97;
                    break;
                case 2:
                    number = 126;
                    break;
                case 3:
                    number = 113;
                    break;
                default:
                    number = 80;
                    break;
            }
            buf[i] = (char) (c ^ number);
        }
        return new String(buf);
    }
}
