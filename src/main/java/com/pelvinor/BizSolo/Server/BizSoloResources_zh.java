/*
 * Supplies the Chinese-locale text for the BizSolo resource bundle as fixed key/value rows under
 * the same key set as the Italian and Japanese classes beside it.
 */
package com.pelvinor.BizSolo.Server;

import java.util.ListResourceBundle;

  /**
   * Chosen by ResourceBundle.getBundle for a Chinese locale; regional variants such as zh_CN also
   * land here unless a more specific class exists.
   */
  public class BizSoloResources_zh extends ListResourceBundle {

    /**
     * ListResourceBundle calls this lazily and builds its lookup map from the returned rows on the
     * first getString or getObject.
     */
    public Object[][] getContents() {
      return contents;
    }

    /**
     * Values mix Unicode escape sequences with plain ASCII text; both compile to ordinary String
     * constants, and every row needs a non-null key and value or bundle loading throws
     * NullPointerException.
     */
    private static final Object[][] contents = {
		    //booleans
		    {"BOOLEAN_TRUE", "\u662f"},
		    {"BOOLEAN_FALSE", "\u5426"},
		    //LABELS
		    {"BIZSITE_INSTANCE_NAME_LABEL", "Instance Name"},
		    {"BIZSITE_PRIORITY_LABEL",      "\u4f18\u5148\u6743"},
		    {"BIZSITE_NOPRIORITY_DEFINED",     "\u6ca1\u6709"},
		    {"BIZSITE_INSTRUCTION_LABEL",   "\u6307\u793a"},
		    {"BIZSITE_NOINSTRUCTIONS_DEFINED",   "*** \u6ca1\u6709\u6307\u4ee4 ***"},
		    {"BIZSITE_STARTDATE_LABEL",     "\u5f00\u59cb\u65e5\u671f"},
		    {"BIZSITE_DUEDATE_LABEL",       "\u622a\u6b62\u65e5\u671f"},
		    //BUTTONS
		    {"COMPLETE_LABEL",              "\u5b8c\u6210"},
		    {"CREATE_LABEL",                "\u5b8c\u6210"},
		    {"RESET_LABEL",                 "Reset"},
		    {"SUBMIT_LABEL",                "\u63d0\u4ea4"},
		    {"SAVE_LABEL",                  "\u4fdd\u5b58"},
		    {"SKIP_LABEL",                  "\u8df3\u8fc7"},
		    //MENU OPTIONS
		    {"CREATECOLLABORATION_LABEL",   "\u30b3\u30e9\u30dc\u30ec\u30fc\u30b7\u30e7\u30f3\u306e\u4f5c\u6210"},
		    {"VIEWCOLLABORATION_LABEL",     "\u30b3\u30e9\u30dc\u30ec\u30fc\u30b7\u30e7\u30f3\u306e\u8868\u793a"},
		    {"EMAIL_LABEL",                 "\u96fb\u5b50\u30e1\u30fc\u30eb..."},
		    {"CHAT_LABEL",                  "\u30c1\u30e3\u30c3\u30c8..."},
		    {"NOTES_LABEL",                 "\u30ce\u30fc\u30c8"},
		    {"ASSIGN2ME_LABEL",             "Assign to me"},
		    {"CANCEL_LABEL",                "Cancel"},
		    {"REASSIGN_LABEL",              "\u518d\u5206\u914d"},
		    {"NEW_ASSIGNEE_LABEL",          "\u65b0\u7684\u88ab\u6307\u6d3e\u8005"},
		    //PRIORITY
		    {"PRIORITY_CRITICAL",           "Critical"},
		    {"PRIORITY_HIGH",               "High"},
		    {"PRIORITY_MEDIUM",             "Medium"},
		    {"PRIORITY_LOW",                "Low"},
		    //ATTACHMENTS
		    {"ATTACHMENT_BUTTON",           "File(s)"},
		    {"ATTACHMENT_ADD",              "Add"},
		    {"ATTACHMENT_REMOVE",           "Remove"},
		    {"ATTACHMENT_OPEN",             "Open"},
  };
}
