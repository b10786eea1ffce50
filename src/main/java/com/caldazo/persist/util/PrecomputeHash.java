package com.caldazo.persist.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** 
 * The precompute hash utility. 
 *
 **/

public class PrecomputeHash {

    /**
     * Logs the usage of the utility.
     *
     **/

    public static void usage() {
        // Exits the JVM with status -1, so a call from main never returns.
        System.err.println("Invalid command line");
        System.exit(-1);
    }

    /**
     * The main method.
     *
     * @param args the command line argument
     *
     **/

    public static void main(String args[]) {

	// The class name of the persistent.

	String classname;

	// The path for file edition.

	String path = ".";

	// The persistent class.

	Class pclazz = null;

	// The system class loader.

	ClassLoader cloader = null;

	// The file representing the directory where the persistent
	// class is implemented.

	File dir = null;

	// The relative path of the precompute hash file.

	String rpath;

	// The relative path of the persistent class.

	String cpath;

	// The file representing the class file of the persistent.

	File clazz = null;

	// The file representing the precompute hash file.

	File hash = null;

	// The parent directory of the precompute hash file.

	File pdir = null;

	// The output stream used to persist the precompute
	// hash.

	OutputStream stream = null;

	// The object output stream used to persist the precompute
	// hash.

	ObjectOutputStream ostream = null;

	// The precompute hash.

	Object pf = null;

	// Check arguments.

	if (args.length != 1 && args.length != 3) {

	    // Accepted forms are "ClassName" and "-o dir ClassName"; any other argument count exits.
	    PrecomputeHash.usage();
	}

	// The class name is the last argument.

	if (args.length == 1) {

	    classname = args[0];

	} else {

	    // Check that the first argument is the optional -o flag.
	    
	    if (args[0].compareTo("-o") != 0) {

		// With three arguments, the first must be exactly -o.
		PrecomputeHash.usage();
	    }

	    classname = args[2];
	    path = args[1];
	}

	// Without -o, output goes under the current directory.
	dir = new File(path);

        // Check that the directory specified exists.
        
        if (dir.isDirectory() == false) {

            System.err.println(new StringBuffer().append("Cannot find directory ").append(path).toString());

            System.exit(-1);
        }

	// Build the file path for the precompute hash file and the
	// class file.

	rpath = classname.replace('.', File.separatorChar) + ".phash";
	// Example: com.a.B gives com/a/B.phash and com/a/B.class under dir when the separator is '/'.
	// The class file is looked up under dir, not on the class path.
	cpath = classname.replace('.', File.separatorChar) + ".class";

	// Build the files.

	hash = new File(dir, rpath);
	clazz = new File(dir, cpath);

	// Package directories below dir may not exist yet, so they are created before writing.
	pdir = hash.getParentFile();

        // Check that the directory specified exists. If not so
	// then create it.
        
        if (pdir.isDirectory() == false) {

	    pdir.mkdirs();
        }

        // Check that the directory specified exists.
        
        if (pdir.isDirectory() == false) {

            System.err.println(new StringBuffer().append("Cannot create directory ").append(pdir).toString());

            System.exit(-1);
        }

	// If the class file and the precompute hash file exists
	// then check if the hash needs to be calculated again.

	if (clazz.exists() && hash.exists()) {

	    // If the class file has a last modification time less than
	    // the precompute hash file then do nothing otherwise the
	    // precompute hash needs to be computed again.

	    if (clazz.lastModified() < hash.lastModified()) {

		// Only a class file strictly older than the hash counts as up to date; equal timestamps
		// cause recomputation.
		System.out.println(new StringBuffer().append("Hash for ").append(classname).append(" uptodate.").toString());

		System.exit(0);

	    } else {

		// Delete the precompute hash file that needs to
		// be calculated again.

		hash.delete();
	    }
	    
	} else {

	    // If the class file does not exist or the precompute
	    // hash file does not exists then delete it.

	    hash.delete();
	}

	System.out.println(new StringBuffer().append("Precompute hash for ").append(classname).toString());

	// Load the persistent class.
	
	try {
	    
	    // The class itself is loaded from the system class path, independently of dir.
	    cloader = ClassLoader.getSystemClassLoader();
	    
	    pclazz = cloader.loadClass(classname);
	    
	} catch (Exception exception) {
	    
	    System.err.println(new StringBuffer().append("Cannot find ").append(classname).toString());
	    
	    System.exit(-1);
	}
    
	// Calculate the precompute hash.

	pf = BeanPersistentContent.precomputeHash(pclazz);

	// A null result means no hash could be computed for this class.
	if (pf == null) {

	    System.err.println(new StringBuffer().append("Cannot calculate hash for ").append(classname).toString());

	    System.exit(-1);
	}

	// Persist the precompute hash in the path specified.
	
	System.out.println(new StringBuffer().append("Save hash in ").append(hash).toString());

	try {
	    
	    stream = new FileOutputStream(hash);
	    ostream = new ObjectOutputStream(stream);
	    
	    ostream.writeObject(pf);
	    
	} catch (Exception exception) {
	    
	    System.err.println(new StringBuffer().append("Cannot persist hash in ").append(hash).toString());
	    
	    System.exit(-1);
	    
	} finally {
	    
	    // Close the streams.
	    
	    if (ostream != null) {
		// ostream wraps stream, so it is closed first to flush the serialized bytes.
		try {
		    ostream.close();
		} catch (Exception exception) {
		    // Ignore the exception.
		}
	    }
	    
	    if (stream != null) {
		try {
		    stream.close();
		} catch (Exception exception) {
		    // Ignore the exception.
		}
	    }
	}

	// Explicit status 0 on success, as on the up-to-date path.
	System.exit(0);
    }
}
