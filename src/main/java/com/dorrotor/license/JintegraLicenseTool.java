package com.dorrotor.license;

import com.lantelio.jintegra.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

public class JintegraLicenseTool implements LicenseCheck {

	protected JintegraLicenseTool() 	{
		homeDir = System.getProperty(decode(""));
	}
	
	// Function:  execute
	//
	// This function is called by the main function and just exists as a cleaner
	// place to put all of the code so it is easier to deal with.
	protected void execute(String[] args) {
		processArgs(args);
	}

	// Function:  processArgs
	//
	// This function processes the command line arguments.
	private void processArgs(String[] args) 
	{
		boolean displayHelp = false;

		// We have no arguments, tell the user how to use the class.
		if (args.length == 0) 
		{
			System.err.println(decode(""));
			return;
		}
		else 
		{
			if (args[0].equals(decode(""))) 
			{
				displayHelp = true;
			}
		}

		if (displayHelp == true) 
		{
			printVersion();
			
			if (args.length == 2) 
			{
				System.err.println(decode("") + args[1] + decode(""));
				// check to see if the jar file can be found.
				if (hasJarEntry(args[1]) == false) 
				{
					System.err.println(decode("") + args[1] + decode(""));
					System.err.println(decode(""));
					return;
				}
			}
			else 
			{
				// No jar file given, check the default ones.
				System.err.println(decode(""));
				if (hasJarEntry(decode("")) == false) 
				{
					System.err.println(decode(""));
					System.err.println(decode(""));
					return;
				}
				System.err.println(decode(""));
				if (hasJarEntry(decode("")) == false) 
				{
					System.err.println(decode(""));
					System.err.println(decode(""));
					return;
				}
			}

			// Load the licenses and print each one.
			try 
			{
				JintegraLicenseManager lm = new JintegraLicenseManager();

				lm.loadLicense();
				SecureVector licenses;
				licenses = (SecureVector)Container.getValue(decode(""));
				System.err.println();
				System.err.println(decode(""));
				System.err.println(decode(""));
				for (int i = 0; i < licenses.size(this); i++) 
				{
					JintegraProductSpecificLicenseImpl nextLicense = ((JintegraProductSpecificLicenseImpl)licenses.elementAt(this, i));
					printLicense(nextLicense);
					System.err.println(decode(""));
				}
			}
			catch (Exception e) 	{
				System.err.println(decode(""));
				System.err.println(decode(""));
				System.exit(0);
			}
			return;
		}

		boolean removeli = false;
		if (args[0].equals(decode(""))) 
		{
			removeli = true;
		}

		if (removeli == true) 
		{
			System.err.println(decode(""));
			System.err.println(decode(""));
			return;
		}

		if (args[0].equals(decode(""))) 
		{
			System.err.println(decode(""));
			System.err.println(decode(""));
			return;
		}

		boolean createnewjint = false;
		if (args[0].equals(decode(""))) 
		{
			createnewjint = true;
		}

		// Rebuild the jar file with the extra entry added.
		if (createnewjint == true) 
		{
			try 
			{
				printVersion();
				System.err.println(decode(""));

				if (args.length == 2) 
				{
					System.err.println(decode("") + args[1] + decode(""));
					verifyJar(args[1]);
					deleteTempFile();
					System.err.println(decode(""));
					return;
				}
				else 
				{
					System.err.println(decode(""));
					verifyJar(decode(""));
					System.err.println(decode(""));
				}

				verifyJar(decode(""));
				deleteTempFile();
				System.err.println(decode(""));
				return;
			}
			catch (Exception e) 
			{
				System.err.println(decode("") + e.getMessage());
				e.printStackTrace();
				return;
			}
		}

		boolean rebuildjintegra = false;
		if (args[0].equals(decode(""))) 
		{
			rebuildjintegra = true;
		}

		// Rebuild the jar file without the extra entry.
		if (rebuildjintegra == true) 
		{
			try 
			{
				printVersion();
				System.err.println(decode(""));

				if (args.length == 2) 
				{
					System.err.println(decode("") + args[1] + decode(""));
					rebuildJarWithoutEntry(args[1]);
					return;
				}
				else 
				{
					System.err.println(decode(""));
					rebuildJarWithoutEntry(decode(""));
					System.err.println(decode(""));
				}

				rebuildJarWithoutEntry(decode(""));
			}
			catch (Exception e) 
			{
				System.err.println(decode("") + e.getMessage());
				e.printStackTrace();
				return;
			}
		}
		else 
		{
			// This is an unknown option, tell the user.
			System.err.println(decode("") + args[0]);
			System.err.println(decode(""));
		}
	}

	// Function:  printLicense
	//
	// Description:  This function just dumps the license information to stderr.
	private void printLicense(JintegraProductSpecificLicenseImpl nextLicense) {
		System.err.println(decode("") + (nextLicense).productName);
		System.err.println(decode("") + (nextLicense).licenseText);
		System.err.println(decode("") + Version.getVersion());
		System.err.println(decode("") + (nextLicense).productVersion);
		System.err.println(decode("") + (nextLicense).customerName);
		System.err.println(decode("") + (nextLicense).licenseStruct.type);
		if ((nextLicense).licenseStruct.type.equals(decode("")) == true) 
		{
			System.err.println(decode("") + (nextLicense).seatCount + decode(""));
			if (isExpired((nextLicense).licenseStruct.date, (nextLicense).seatCount) == true) 
			{
				System.err.println(decode(""));
			}
		}

		Date d = new Date(Long.parseLong((nextLicense).licenseStruct.date));
		System.err.println(decode("") + DateFormat.getDateInstance(DateFormat.LONG).format(d));
	}
    
	// Function:  printVersion
	//
	// Description:  This function prints out the version of this program on stderr.
	private void printVersion() {
		System.err.println(decode("") + Version.getVersion() + decode(""));
	}

	// Function:  isExpired
	//
	// This function checks whether more than leaseTime days have passed since the given time.
	private boolean isExpired(String time, int leaseTime) {
		try 
		{
			Date thetime = new Date(Long.parseLong(time));
			long diff = (new Date()).getTime() - thetime.getTime();
			diff /= 1000;

			if (diff > (60 * 60 * 24 * leaseTime)) 
			{
				return true;
			}
		}
		catch (NumberFormatException nfe) 
		{
			// The time given just isn't a valid value, assume it has expired.
			return true;
		}
		return false;
	}

	/**
	 * Function: main
	 * 
	 * Arguments: args - The arguments sent to this class by the command line.
	 * 
	 * Description: Entry point; creates the tool and processes the command line arguments.
	 * 
	 */
	public static void main(String[] args) 
	{
		try 
		{
			JintegraLicenseTool jlt = new JintegraLicenseTool();

			jlt.execute(args);
			jlt = null;
		}
		catch (Exception e) 
		{
			System.err.println(decode(""));
			System.err.println(decode("") + e.getMessage());
			e.printStackTrace();
			return;
		}
	}

	// Function:  removeLicenseLine
	//
	// Description:  This function removes the block that starts with the given product's line from a license file,
	//               rewriting the file through a temporary copy.
	private void removeLicenseLine(String productName) throws FileNotFoundException, IOException 
	{
		String jintObjFileDir = JintegraHelpers.findDirectory(decode(""));
		if (null==jintObjFileDir)
		{
		System.err.println(decode(""));
		System.err.println(decode(""));
		System.exit(0);
		}
		String fileContents;
		String validProdLine = decode("") + productName + decode("");

		String jintegraObjFile = jintObjFileDir + JintegraHelpers.fileSeparator + decode("");
		File jobjFile = new File(jintegraObjFile);
		FileInputStream jobjFIS = new FileInputStream(jobjFile);
		BufferedInputStream jobjBIS = new BufferedInputStream(jobjFIS);
		BufferedReader jobjBR = new BufferedReader(new InputStreamReader(jobjBIS));

		// Create a temporary file to rewrite everything to.
		String jintegraObjFileTemp = jintObjFileDir + JintegraHelpers.fileSeparator + decode("");
		File jobjFileTemp = new File(jintegraObjFileTemp);
		boolean tempExists = jobjFileTemp.exists();
		if (tempExists) 
		{
			jobjFileTemp.delete();
		}
		jobjFileTemp.createNewFile();

		FileOutputStream jobjFOS = new FileOutputStream(jobjFileTemp);
		BufferedOutputStream jobjBOS = new BufferedOutputStream(jobjFOS);
		BufferedWriter jobjBW = new BufferedWriter(new OutputStreamWriter(jobjBOS));

		// Copy every line except those from the product's line up to and including the end marker.
		boolean writeLine = true;
		boolean removedProduct = false;
		do 
		{
			fileContents = jobjBR.readLine();
			if (null == fileContents) 
			{
				break;
			}

			if (fileContents.equals(validProdLine) == true)
			{
				// We found the line that starts the block to skip.
				removedProduct = true;
				writeLine = false;
			}

			if (writeLine) 
			{
				fileContents = fileContents + "\n";
				jobjBW.write(fileContents, 0, fileContents.length());
			} 
			else if (fileContents.equals(decode(""))) 
			{
				writeLine = true;
			}
		} while (true);

		// Close the files cleanly.
		jobjBW.flush();
		jobjBR.close();
		jobjBIS.close();
		jobjFIS.close();
		jobjFOS.close();
		jobjBOS.close();
		jobjBW.close();
		jobjBW = null;
		jobjBOS = null;
		jobjFOS = null;
		jobjFIS = null;
		jobjBIS = null;
		jobjBR = null;
		System.gc();

		jobjFile.delete();
		jobjFileTemp.renameTo(jobjFile);

		if (removedProduct == false) 
		{
			System.err.println(decode("") + productName + decode(""));
			System.err.println(decode(""));
			System.exit(0);
		}
		else 
		{
			System.err.println(decode("") + productName + decode(""));
		}
	}

	// Function:  rewriteLicenseFile
	//
	// Description:  This function collects the product snippets from one license file and merges them into
	//               a second file, which is rewritten through a temporary copy and then replaced.
	private void rewriteLicenseFile() throws FileNotFoundException, IOException 
	{
		String removeProductName = null;
		Vector<ProdSnippetInfo> psVec = new Vector<ProdSnippetInfo>();

		String jintegraFileDir = JintegraHelpers.findDirectory(decode(""));
		if (null==jintegraFileDir)
		{
		System.err.println(decode(""));
		System.err.println(decode(""));
		System.exit(0);
		}
		File jintegraFile = new File(jintegraFileDir + JintegraHelpers.fileSeparator + decode(""));
		if (jintegraFile.exists() == false) 
		{
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.exit(0);
		}
		FileInputStream jintegraFileFIS = new FileInputStream(jintegraFile);
		BufferedInputStream jintegraFileBIS = new BufferedInputStream(jintegraFileFIS);
		BufferedReader jintegraFileBR = new BufferedReader(new InputStreamReader(jintegraFileBIS));

		// A little bit of prep work.
		int lineCount = 1;
		boolean validProdRemoval = true;

		// Keep reading in data from the source file.
		ProdSnippetInfo psi = new ProdSnippetInfo();
		String fileContents;
		do 
		{
			fileContents = jintegraFileBR.readLine();
			if (null == fileContents) 
			{
				break;
			}

			// The third line is kept to validate the target file later.
			if (3 == lineCount) 
			{
				removeProductName = fileContents;
			}

			if (hasPrefix(decode(""), fileContents) == true) 
			{
				psi.firstLine = decode("") + fileContents;
				validProdRemoval = false;
			}
			if (hasPrefix(decode(""), fileContents) == true) 
			{
				psi.secondLine = decode("") + fileContents;
			}
			if (hasPrefix(decode(""), fileContents) == true) 
			{
				psi.thirdLine = decode("") + fileContents;
			}
			if (hasPrefix(decode(""), fileContents) == true) 
			{
				psi.fourthLine = decode("") + fileContents;
			}
			if (fileContents.equals(decode("")) == true) 
			{
				psi.lastLine = decode("") + fileContents;
				psVec.addElement(psi);

				// Create new object to store another product snippet info.
				psi = new ProdSnippetInfo();
			}
			lineCount++;
		} while(true);

		if (validProdRemoval == true) 
		{
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.err.println(decode(""));
			System.exit(0);
		}

		String jintegraFileDirNew = JintegraHelpers.findDirectory(decode(""));
		if (null==jintegraFileDirNew)
		{
		System.err.println(decode(""));
		System.err.println(decode(""));
		System.exit(0);
		}
		File jintegraFileNew = new File(jintegraFileDirNew + JintegraHelpers.fileSeparator + decode(""));
		FileInputStream jintegraFileNewFIS = new FileInputStream(jintegraFileNew);
		BufferedInputStream jintegraFileNewBIS = new BufferedInputStream(jintegraFileNewFIS);
		BufferedReader jintegraFileNewBR = new BufferedReader(new InputStreamReader(jintegraFileNewBIS));

		// Create the temporary file to write to.
		File jintegraFileWriteto = new File(jintegraFileDirNew + JintegraHelpers.fileSeparator + decode(""));
		boolean writetoExists = jintegraFileWriteto.exists();
		if (writetoExists) 
		{
			jintegraFileWriteto.delete();
		}
		jintegraFileWriteto.createNewFile();
		FileOutputStream jintegraFileWritetoFOS = new FileOutputStream(jintegraFileWriteto);
		BufferedOutputStream jintegraFileWritetoBOS = new BufferedOutputStream(jintegraFileWritetoFOS);
		BufferedWriter jintegraFileWritetoBW = new BufferedWriter(new OutputStreamWriter(jintegraFileWritetoBOS));

		lineCount = 1;
		boolean writeLine = true;
		boolean wroteProduct = false;
		do 
		{
			fileContents = jintegraFileNewBR.readLine();
			if (null == fileContents) 
			{
				break;
			}

			// Line 9 must match the third line of the source file.
			if (9 == lineCount) 
			{
				if (fileContents.equals(removeProductName) == false) 
				{
					System.err.println(decode(""));
					System.err.println(decode(""));
					System.err.println(decode(""));
					System.err.println(decode(""));
					System.err.println(decode(""));
					jintegraFileWritetoBW.flush();
					jintegraFileWritetoFOS.close();
					jintegraFileWritetoBOS.close();
					jintegraFileWritetoBW.close();
					jintegraFileWritetoBW = null;
					jintegraFileWritetoBOS = null;
					jintegraFileWritetoFOS = null;

					// Delete the newly created file. We failed to create it.
					System.gc();
					jintegraFileWriteto.delete();
					System.exit(0);
				}
			}

			if (hasPrefix(decode(""), fileContents) == true) 
			{
				// Look for a collected snippet that replaces this block.
				for (int rml = 0; rml < psVec.size(); rml++) 
				{
					ProdSnippetInfo nextRemoveLine = (ProdSnippetInfo)psVec.elementAt(rml);
					if (nextRemoveLine.firstLine.equals(fileContents) == true) 
					{
						// Stop copying the old block and write the snippet instead.
						writeLine = false;
						wroteProduct = true;

						nextRemoveLine.firstLine = nextRemoveLine.firstLine + "\n";
						nextRemoveLine.secondLine = nextRemoveLine.secondLine + "\n";
						nextRemoveLine.thirdLine = nextRemoveLine.thirdLine + "\n";
						nextRemoveLine.fourthLine = nextRemoveLine.fourthLine + "\n";
						nextRemoveLine.lastLine = nextRemoveLine.lastLine + "\n";

						// Write to the file.
						jintegraFileWritetoBW.write(nextRemoveLine.firstLine, 0, nextRemoveLine.firstLine.length());
						jintegraFileWritetoBW.write(nextRemoveLine.secondLine, 0, nextRemoveLine.secondLine.length());
						jintegraFileWritetoBW.write(nextRemoveLine.thirdLine, 0, nextRemoveLine.thirdLine.length());
						jintegraFileWritetoBW.write(nextRemoveLine.fourthLine, 0, nextRemoveLine.fourthLine.length());
						jintegraFileWritetoBW.write(nextRemoveLine.lastLine, 0, nextRemoveLine.lastLine.length());

						nextRemoveLine.written = true;
					}
				}
			}
			if (fileContents.equals(decode(""))) 
			{
				// If no block was replaced yet, write out every snippet not written so far.
				if (wroteProduct == false) 
				{
					for (int i = 0; i < psVec.size(); i++) 
					{
						ProdSnippetInfo snip = (ProdSnippetInfo)psVec.elementAt(i);
						if (snip.written == false) 
						{
							snip.firstLine = snip.firstLine + "\n";
							snip.secondLine = snip.secondLine + "\n";
							snip.thirdLine = snip.thirdLine + "\n";
							snip.fourthLine = snip.fourthLine + "\n";
							snip.lastLine = snip.lastLine + "\n";
							jintegraFileWritetoBW.write(snip.firstLine, 0, snip.firstLine.length());
							jintegraFileWritetoBW.write(snip.secondLine, 0, snip.secondLine.length());
							jintegraFileWritetoBW.write(snip.thirdLine, 0, snip.thirdLine.length());
							jintegraFileWritetoBW.write(snip.fourthLine, 0, snip.fourthLine.length());
							jintegraFileWritetoBW.write(snip.lastLine, 0, snip.lastLine.length());
						}
					}
				}
			}
			if (writeLine == true) 
			{
				fileContents = fileContents + "\n";
				jintegraFileWritetoBW.write(fileContents, 0, fileContents.length());
			}
			else if (fileContents.equals(decode("")) == true) 
			{
				// End of the skipped block; resume copying.
				writeLine = true;
			}
			lineCount++;
		} while(true);

		// Clean up the files, closing them off cleanly.
		jintegraFileWritetoBW.flush();

		// Close the file we were reading from.
		jintegraFileNewBR.close();
		jintegraFileNewBIS.close();
		jintegraFileNewFIS.close();

		// Close the temporary file that will replace it.
		jintegraFileWritetoFOS.close();
		jintegraFileWritetoBOS.close();
		jintegraFileWritetoBW.close();

		// Close the source file.
		jintegraFileBR.close();
		jintegraFileBIS.close();
		jintegraFileFIS.close();

		// Set all of our variables to null then gc and then attempt a delete.
		jintegraFileWritetoBW = null;
		jintegraFileWritetoBOS = null;
		jintegraFileWritetoFOS = null;
		jintegraFileNewBR = null;
		jintegraFileNewBIS = null;
		jintegraFileNewFIS = null;
		jintegraFileBR = null;
		jintegraFileBIS = null;
		jintegraFileFIS = null;
		jintegraFile = null;

		System.gc();

		// Delete the original.
		jintegraFileNew.delete();

		// Rename the new file to the original file name.
		jintegraFileWriteto.renameTo(jintegraFileNew);
	}

	private boolean hasPrefix(String substring, String str) 
	{
		if (substring.length() >= str.length()) 
		{
			return false;
		}
		else 
		{
			String temp = str.substring(0, substring.length());
		}

		if (str.substring(0, substring.length()).equals(substring) == true) 
		{
			return true;
		}
		return false;
	}

	// Function:  copyJarEntry
	//
	// Description:  This function extracts an entry from the given jar file into the home directory.
	private void copyJarEntry(String jarName) throws Exception 
	{
		try 
		{
			// Locate the jar file.
			String jintegraJarPathname = JintegraHelpers.findFilePath(jarName);
			if (jintegraJarPathname == null) 
			{
				System.err.println(decode("") + jarName + decode(""));
				System.err.println(decode("") + jarName + decode(""));
				System.err.println(decode(""));
				System.err.println(decode(""));
				System.exit(0);
			}

			File jintegraJarFile = new File(jintegraJarPathname);
			JarFile jarFile = new JarFile(jintegraJarFile);
			JarEntry je = jarFile.getJarEntry(decode(""));
			if (je == null) 
			{
				System.err.println(decode("") + jarName);
				System.err.println(decode(""));
				System.err.println(decode(""));
				System.exit(0);
			}

			File objFile = new File(homeDir + JintegraHelpers.fileSeparator + decode(""));
			FileOutputStream fos = new FileOutputStream(objFile);
			InputStream jdis = jarFile.getInputStream(je);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = jdis.read(buf)) != -1) 
			{
				fos.write(buf, 0, len);
			}

			jarFile.close();
			jarFile = null;
			jdis.close();
			jdis = null;
			fos.flush();
			fos.close();
			fos = null;
			buf = null;
			return;
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

	// Function:  deleteTempFiles
	//
	// This function deletes two temporary files if they are present.
	private void deleteTempFiles() 
	{
		String jintegraFileName = JintegraHelpers.findFilePath(decode(""));
		if (jintegraFileName != null) 
		{
			File jintegraFile = new File(jintegraFileName);
			if (jintegraFile.exists()) 
			{
				jintegraFile.delete();
			}
		}

		String dllFileName = JintegraHelpers.findFilePath(decode(""));
		if (dllFileName != null) 
		{
			File dllFile = new File(dllFileName);
			if (dllFile.exists()) 
			{
				dllFile.delete();
			}
		}
	}

	// Function:  deleteTempFile
	//
	// This function deletes the temporary file if it is present.
	private void deleteTempFile() 
	{
		String jintegraFileName = JintegraHelpers.findFilePath(decode(""));
		if (jintegraFileName != null) 
		{
			File jintegraFile = new File(jintegraFileName);
			if (jintegraFile.exists()) 
			{
				jintegraFile.delete();
			}
		}
	}

	private void verifyJar(String filename) throws Exception 
	{
		try 
		{
			// Stop if the jar file already has the entry.
			if (hasJarEntry(filename) == true) 
			{
				System.err.println(decode("") + filename);
				System.err.println(decode(""));
				System.exit(0);
			}

			// The entry is missing, rebuild the jar with it.
			rebuildJarWithFile(filename);
			return;
		}
		catch (ZipException ze) 
		{
			System.err.print(decode("") + filename + decode(""));
			System.err.println(decode(""));
			throw ze;
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

	// Function:  hasJarEntry
	//
	// Description:  This function returns true if the given jar file contains the expected entry.
	private boolean hasJarEntry(String filename) 
	{
		try 
		{
			// Locate the jar file.
			String jintegraJarPathname = JintegraHelpers.findFilePath(filename);
			if (jintegraJarPathname == null) 
			{
				System.err.println(decode("") + filename + decode(""));
				System.err.println(decode("") + filename + decode(""));
				System.exit(0);
			}

			File jintegraJarFile = new File(jintegraJarPathname);
			JarFile jarFile = new JarFile(jintegraJarFile);
			JarEntry je = jarFile.getJarEntry(decode(""));
			if (je != null) 
			{
				// We have the entry.
				return true;
			}
		}
		catch (Exception e) 
		{
			return false;
		}

		return false;
	}

	// Function:  rebuildJarWithFile
	//
	// Description:  This function writes a new copy of the jar file with an extra file added as its first entry.
	private void rebuildJarWithFile(String filename) throws Exception 
	{
		try 
		{
			System.gc();

			String jintegraJarPathname = JintegraHelpers.findFilePath(filename);
			if (jintegraJarPathname == null) 
			{
				System.err.println(decode("") + filename + decode(""));
				System.err.println(decode("") + filename + decode(""));
				System.exit(0);
			}

			File jintegraJarFile = new File(jintegraJarPathname);

			// Use a temporary jar file for the output.
			File outputJintegraJarFile = new File(jintegraJarPathname + decode(""));

			// Locate the file to add.
			String jintegraLoadManPathname = JintegraHelpers.findFilePath(decode(""));
			if (null==jintegraLoadManPathname)
			{
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.exit(0);
			}
			File jintegraLoadManFile = new File(jintegraLoadManPathname);

			// Create the output stream used for rewriting out the jar file.
			JarFile jarFile = new JarFile(jintegraJarFile);
			jarFile.getManifest();
			JarOutputStream jos = new JarOutputStream(new FileOutputStream(outputJintegraJarFile));

			byte[] buf = new byte[1024];
			int len = 0;

			// First write out the file.
			FileInputStream fis = new FileInputStream(jintegraLoadManFile);
			jos.putNextEntry(new JarEntry(decode("")));
			while ((len = fis.read(buf)) != -1) 
			{
				jos.write(buf, 0, len);
			}

			fis.close();
			fis = null;

			// Now copy out the current contents of the jar file.
			for (Enumeration e = jarFile.entries(); e.hasMoreElements(); ) 
			{
				ZipEntry je = (JarEntry)e.nextElement();
				// Skip the one excluded entry.
				if (je.getName().equals(decode("")) == true) 
				{
					continue;
				}
				InputStream jdis = jarFile.getInputStream(je);
				jos.putNextEntry(je);
				while ((len = jdis.read(buf)) != -1) 
				{
					jos.write(buf, 0, len);
				}
			}

			// We finished reading all of the entries from the old file. Make sure to save the output file.
			jos.close();
			jarFile.close();
			jarFile = null;
			jos = null;
			buf = null;
			fis = null;

			// Copy the contents of the temp file over the original jar file.
			copyFileContents(filename);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

	// Function:  copyFileContents
	//
	// Description:  This function copies the temporary jar file over the original jar file and then deletes the temporary file.
	private void copyFileContents(String filename) throws Exception 
	{
		try 
		{
			System.gc();
			String jintegraJarNewName = JintegraHelpers.findFilePath(filename);
			String jintegraJarOldName = JintegraHelpers.findFilePath(filename + decode(""));
			FileInputStream jarInFis = new FileInputStream(jintegraJarOldName);
			FileOutputStream jarOutFos = new FileOutputStream(jintegraJarNewName);

			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = jarInFis.read(buf)) != -1) 
			{
				jarOutFos.write(buf, 0, len);
			}

			jarInFis.close();
			jarInFis = null;

			jarOutFos.close();
			jarOutFos = null;
			buf = null;

			// Delete the temporary file.
			System.gc();
			File jintegraNewFile = new File(jintegraJarOldName);
			jintegraNewFile.delete();
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

	// Function:  rebuildJarWithoutEntry
	//
	// Description:  This function rebuilds the jar file without the one excluded entry.
	private void rebuildJarWithoutEntry(String filename) throws Exception 
	{
		try 
		{
			System.gc();
			String jintegraJarPathname = JintegraHelpers.findFilePath(filename);
			if (jintegraJarPathname == null) 
			{
				System.err.println(decode("") + filename + decode(""));
				System.err.println(decode("") + filename + decode(""));
				System.exit(0);
			}

			File jintegraJarFile = new File(jintegraJarPathname);
			JarFile jarFile = new JarFile(jintegraJarFile);
			// Use a temporary jar file for the output.
			File outputJintegraJarFile = new File(jintegraJarPathname + decode(""));
			jarFile.getManifest();
			JarOutputStream jos = new JarOutputStream(new FileOutputStream(outputJintegraJarFile));
			byte[] buf = new byte[1024];
			int len = 0;

			// Copy out the current contents of the jar file less the excluded entry.
			for (Enumeration e = jarFile.entries(); e.hasMoreElements(); )
			{
				ZipEntry je = (JarEntry)e.nextElement();
				if (je.getName().equals(decode("")) == true) 
				{
					// Skip over this file.
					continue;
				}
				InputStream jdis = jarFile.getInputStream(je);
				jos.putNextEntry(je);
				while ((len = jdis.read(buf)) != -1) 
				{
					jos.write(buf, 0, len);
				}
			}

			// We finished reading all of the entries from the old file. Make sure to save the output file.
			jos.close();
			jarFile.close();
			jarFile = null;
			jos = null;
			buf = null;

			// Copy the contents of the temp file over the original jar file.
			copyFileContents(filename);
			return;
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

	protected String homeDir;

	private static String decode(String s)
	{
    	char[] chars = s.toCharArray();
        char[] key = { '#', 'f', '\031', '6', '\035' };
    	int len = chars.length;
    	for (int i = 0; i < len; i++)
    		chars[i] ^= key[i % 5];
    	return new String(chars);
	}
	
	protected static final String literalA = "";

	protected static final String literalB = "";

	protected static final String literalC = "";

	protected static final String literalD = "";

	protected static final String literalE = "";

	protected static final String literalF = "";

	protected static final String literalG = "";

	protected static final String literalH = "";

	protected static final String literalI = "";

	protected static final String literalJ = "";

	protected static final String literalK = "";

	protected static final String literalL = "";

	protected static final String literalM = "";

	protected static final String literalN = "";

	protected static final String literalO = "";

	protected static final String literalP = "";

	protected static final String literalQ = "";

	protected static final String literalR = "";

	protected static final String literalS = "";

	protected static final String literalT = "";

	protected static final String literalU = "";

	protected static final String literalV = "";

	protected static final String literalW = "";

	protected static final String literalX = "";

	// Holds the lines of one product's block read from the license file.
	class ProdSnippetInfo 
	{
		String firstLine;
		String secondLine;
		String thirdLine;
		String fourthLine;
		String lastLine;

		// Set once this snippet has been written to the output file.
		boolean written;

		public ProdSnippetInfo() 
		{
			firstLine = null;
			secondLine = null;
			thirdLine = null;
			fourthLine = null;
			lastLine = null;
			written = false;
		}
	}
}
