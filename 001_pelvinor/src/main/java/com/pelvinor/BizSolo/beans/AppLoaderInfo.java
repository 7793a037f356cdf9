package com.pelvinor.BizSolo.beans;

import java.util.Vector;

/**
 * Contains info about an application class loader.
 * 
 */

class AppLoaderInfo {

  /** application name **/
  private String name;

  /** class loader **/
  private ClassLoader loader;

  /**
   * vector of URLs (repositories)
   */
  private Vector repositories;

  public String getName() {
    return name;
  }

  public void setName(String n) {
    name = n;
  }

  public ClassLoader getLoader() {
    return loader;
  }

  public void setLoader(ClassLoader l) {
    loader = l;
  }

  /**
   * Returns the stored Vector itself, so a caller's changes affect later isTheSameAs results.
   */
  public Vector getRepList() {
    return repositories;
  }

  public void setRepList(Vector l) {
    repositories = l;
  }

  /**
   * Compares this class loader info with the specified class loader info, and
   * returns true if they are equal.
   * 
   * @return <code>true</code> if there equal, <code>false</code> otherwise.
   */
  public boolean isTheSameAs(Object other) {

    // See if the object being compared is actually an AppLoaderInfo.
    if ((other == null) || (other instanceof AppLoaderInfo) == false)
      return (false);

    // Equality needs a non-null name and repository list on this side. The loader is never
    // compared, so infos with different loaders can still match.
    AppLoaderInfo that = (AppLoaderInfo) other;

    // The name must exist in this object.
    if (name == null)
      return (false);

    // The repositories must exist in this object.
    if (repositories == null)
      return (false);

    // If this and that object have the same name, and the same repository
    // URL's, then they are equal.
    if (name.equals(that.getName()) && repositories.equals(that.getRepList()))
      return (true);

    // Otherwise they are not equal.
    return (false);
  }

  /**
   * The loader must be set before calling this, since loader.toString() is called unconditionally.
   * A null repository list prints as [DEFAULT].
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ClassLoaderInfo: name=");
    sb.append(name);
    sb.append(", loader object=");
    sb.append(loader.toString());
    sb.append(", repositories=");
    if (repositories != null) {
      sb.append(repositories.toString());
      if (Log.z) {
        sb.append("[DEFAULT]");
      }
    } else {
      sb.append("[DEFAULT]");
    }

    return sb.toString();
  }

}
