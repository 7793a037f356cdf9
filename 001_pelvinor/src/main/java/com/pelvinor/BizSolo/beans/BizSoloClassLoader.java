/*
 * Loads classes and resources from a list of local directories for the standard ClassLoader
 * lookup, which calls these methods only after the parent loader fails. findClass turns a dotted
 * class name into a relative .class path, searches the directories in order and defines the first
 * match. findResource checks every directory and returns a file URL for the last one that holds
 * the name.
 */
package com.pelvinor.BizSolo.beans;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

class BizSoloClassLoader extends ClassLoader
{
    /**
     * Every element is cast to File and used as a root directory. The vector is kept by reference
     * rather than copied.
     */
    private Vector privateRepository;
    
    public BizSoloClassLoader(ClassLoader parent, Vector privateRepository)
    {
        super(parent);
        this.privateRepository = privateRepository;
    }
    
    public Class findClass(String name) throws ClassNotFoundException
    {
        byte[] classBytes = null;
        int bytesRead = 0;
        Class result = null;
        
        // For example, a.b.C becomes a/b/C.class on a system whose separator is '/'.
        final String systemName = name.replace('.', File.separatorChar) + ".class";
        
        int sz = privateRepository.size();
        for(int i = 0; i < sz; i++)
        {
            File file = new File((File)privateRepository.elementAt(i), systemName);
            if (file.exists()) 
            {
                InputStream is = null;
                try 
                {
                    is = new BufferedInputStream(new FileInputStream(file));
                    // The buffer is sized from the file length, so bytesRead is that length and
                    // not the count returned by read.
                    bytesRead = (int)file.length();
                    classBytes = new byte[bytesRead];
                    is.read(classBytes);
                }
                catch (IOException iox)
                {
                    Log.log("I/O Exception while reading stream for class " + systemName, iox, 4);
                    // A read failure ends the search with an exception instead of moving on to
                    // later directories.
                    throw new ClassNotFoundException(name, iox);
                }
                catch (Exception ex)
                {
                    Log.log("Unknown Exception while reading stream for class " + systemName, ex, 4);
                    throw new ClassNotFoundException(name, ex);
                }
                finally
                {
                    try
                    {
                        if (null != is)
                            is.close();
                    }
                    catch (Exception ex1) {}
                }

                // The earliest directory in the list wins, because the loop stops after the first
                // define.
                result = defineClass(name, classBytes, 0, bytesRead);
                Log.log("Loaded class <" + name + "> from repository: " + 
                    privateRepository.get(i), 1);
                break;
            }
        }
        
        // No directory had the class file.
        if (result == null)
            throw new ClassNotFoundException(name);
        return result;
    }   
    
    public URL findResource(String name)
    {
        URL url = null;
        
        File file;
        
        int sz = privateRepository.size();
        for(int i = 0; i < sz; i++)
        {
            file = new File((File)privateRepository.elementAt(i), name);
        
            try
            {
                // The loop does not stop here, so a later directory's match replaces an earlier
                // one. The result is null if no directory matches.
                if (file.exists())
                {
                    url = file.toURL();
                    Log.log("Loaded resource <" + name + "> from repository: " + 
                        privateRepository.get(i), 1);
                }
            }
            catch (Exception ex2)
            {
                // An error for one directory is logged and the scan goes on.
                Log.log(ex2.getMessage(), ex2, 4);
            }
        }

       return url;
    } 
}
