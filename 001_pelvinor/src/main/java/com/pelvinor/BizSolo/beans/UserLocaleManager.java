/*
 * Resolves a user's locale by trying the SBM user's LANGUAGE and COUNTRY attributes first, then
 * the servlet request's locale, then en_US.
 */
package com.pelvinor.BizSolo.beans;

import com.tdiinc.userManager.User;
import com.tdiinc.userManager.UserManager;

import java.util.Locale;

import javax.servlet.ServletRequest;

public class UserLocaleManager
{
  public static Locale getUserLocale(String sbmUserName, ServletRequest req)
  {
    Locale userLocale = getSBMUserLocale(sbmUserName);

    if (userLocale == null)
    {
      userLocale = getBrowserLocale(req);
    }

    if (userLocale == null)
    {
      // Level 3 is Log.WARN.
      Log.log("Unable to get Locale. Using default: en_US", 3);
      userLocale = new Locale("en", "US");
    }
    return userLocale;
  }

  public static Locale getBrowserLocale(ServletRequest req)
  {
    Log.log("Using HttpRequest locale info ... ", 1);

    return req.getLocale();
  }

  public static Locale getSBMUserLocale(String uname)
  {
    if (uname == null)
    {
      return null;
    }

    // An unknown user name returns null so that the caller tries the browser locale next.
    User sbmUser = UserManager.getUser(uname);

    if (sbmUser == null)
    {
      Log.log("User <" + uname + "> is not defined in SBM.", 3);

      return null;
    }

    String userLanguage = sbmUser.getAttribute("LANGUAGE");

    String userCountry = sbmUser.getAttribute("COUNTRY");

    // Without a language the user's attributes are ignored; a missing country alone still yields a
    // language-only locale, such as LANGUAGE fr with no COUNTRY giving fr.
    if (userLanguage == null)
    {
      Log.log("SBM User <" + uname + "> does not define preferred language", 
        1);

      return null;
    }

    return new Locale(userLanguage, userCountry == null ? "" : userCountry);
  }
}
