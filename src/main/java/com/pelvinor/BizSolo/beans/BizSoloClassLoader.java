package com.pelvinor.BizSolo.beans;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Customized class loader to load user defined classes from specific directories
 * (the repository list) instead of the whole classpath.
 */
 
class BizSoloClassLoader extends ClassLoader
{
  /*
  * hold private repository of classes
  */
  private final Vector privateRepository;

  /**
  * custom class loader to load classes from certain repositories.
  */
  public BizSoloClassLoader(ClassLoader parent, Vector repositoryList)
  {
    super(parent);
    privateRepository = repositoryList;
  }

  /**
  *  loads specified class
  */
  @Override
  public Class findClass(String name) throws ClassNotFoundException
  {
    Class c = null;
    
    //convert class name to equivalent file name i.e. com.pelvinor.BizSolo.Test ==> com/pelvinor/BizSolo/Test.class
    String fileName = name.replace('.', File.separatorChar) + ".class";

    //iterate over the classloader repository
    for (int i = 0; i < privateRepository.size(); i++) {

      //try to look for the file
      File classFile = new File((File) privateRepository.elementAt(i), fileName);
      if (classFile.exists()) {
        //class file found
        int fileLength = 0;
        byte[] byteArray = null;
        InputStream fis = null;
        try {
          fis = new BufferedInputStream(new FileInputStream(classFile));
          fileLength = (int) classFile.length();
          byteArray = new byte[fileLength];
          fis.read(byteArray);
        } catch (IOException ioex) {
          Log.log("I/O Exception while reading stream for class " + fileName, ioex, Log.ERROR);
          throw new ClassNotFoundException(name, ioex);
        } catch (Exception ex) {
          Log.log("Unknown Exception while reading stream for class " + fileName, ex, Log.ERROR);
          throw new ClassNotFoundException(name, ex);
        } finally {
          try {
          	if ( null != fis) fis.close();
          } catch (Exception e) {}
        }

        c = defineClass(name, byteArray, 0, fileLength);
        Log.log("Loaded class <" + name + "> from repository: " + privateRepository.get(i), Log.DEBUG);
        break;
      }
    }
    
    if (c == null) throw new ClassNotFoundException(name);
    return c;
  }

  /**
  * returns the URL of the resource from the last repository that contains it
  */
  @Override
  public URL findResource(String fileName)
  {
    URL url = null;
    File resFile = null;

    //iterate over the classloader repository
    for (int i = 0; i < privateRepository.size(); i++) {

      //try to look for the file
      resFile = new File((File) privateRepository.elementAt(i), fileName);
      try {
        if (resFile.exists()) {
          url = resFile.toURL();
          Log.log("Loaded resource <" + fileName + "> from repository: " + privateRepository.get(i), Log.DEBUG);
        }
      } catch (Exception ex) {
        Log.log(ex.getMessage(), ex, Log.ERROR);
      }
    }
    
    return url;
  }

}
