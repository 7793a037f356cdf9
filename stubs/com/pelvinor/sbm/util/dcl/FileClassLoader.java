// Stand-in for the BPM platform's dynamic class loader: loads classes from class folders and jar/zip files.
package com.pelvinor.sbm.util.dcl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class FileClassLoader extends URLClassLoader {

    /** A loader over the given class folders, asking the parent first. */
    public FileClassLoader(ClassLoader parent, String[] basePaths) {
        super(new URL[0], parent);
        if (basePaths != null)
            for (String path : basePaths)
                add(path);
    }

    /** Adds jar or zip files to the places searched. */
    public void loadJarFiles(String[] jarPaths) {
        if (jarPaths != null)
            for (String path : jarPaths)
                add(path);
    }

    @Override
    public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        return super.loadClass(name, resolve);
    }

    private void add(String path) {
        if (path == null)
            return;
        try {
            addURL(new File(path).toURI().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid class path entry: " + path, e);
        }
    }
}
