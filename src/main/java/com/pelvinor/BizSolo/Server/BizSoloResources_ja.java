/*
 * Supplies the Japanese-locale text for the BizSolo resource bundle as fixed key/value rows, using
 * the same keys as the other locale classes here so ResourceBundle.getBundle can swap them by
 * locale without code changes.
 */
package com.pelvinor.BizSolo.Server;

import java.util.ListResourceBundle;

/**
 * Resolved for locales whose language is Japanese; a key missing here falls back to the parent
 * bundle chain rather than failing at once.
 */
public class BizSoloResources_ja extends ListResourceBundle {

    /**
     * Returns the static array itself; ListResourceBundle reads it once into its own lookup map on
     * first use.
     */
    public Object[][] getContents() {
      return contents;
    }

    /**
     * Non-ASCII values are written as Unicode escape sequences, which the compiler turns into
     * ordinary characters before parsing, so the source file stays ASCII and its encoding does not
     * matter; the asterisks and dots are literal text kept around the escaped words.
     */
    private static final Object[][] contents = {
		    //booleans
		    {"BOOLEAN_TRUE", "\u306f\u3044"},
		    {"BOOLEAN_FALSE", "\u3044\u3044\u3048"},
		    //LABELS
		    {"BIZSITE_INSTANCE_NAME_LABEL", "\u30a4\u30f3\u30b9\u30bf\u30f3\u30b9\u540d"},
		    {"BIZSITE_PRIORITY_LABEL",      "\u512a\u5148\u5ea6"},
		    {"BIZSITE_NOPRIORITY_DEFINED",      "\u306a\u3057"},
		    {"BIZSITE_INSTRUCTION_LABEL",   "\u6307\u793a"},
		    {"BIZSITE_NOINSTRUCTIONS_DEFINED",   "*** \u6307\u793a\u304c\u3042\u308a\u307e\u305b\u3093 ***"},
		    {"BIZSITE_STARTDATE_LABEL",     "\u958b\u59cb\u65e5"},
		    {"BIZSITE_DUEDATE_LABEL",       "\u671f\u9650\u65e5"},
		    //BUTTONS
		    {"COMPLETE_LABEL",              "\u5b8c\u4e86"},
		    {"CREATE_LABEL",                "\u5b8c\u4e86"},
		    {"RESET_LABEL",                 "\u30ea\u30bb\u30c3\u30c8"},
		    {"SUBMIT_LABEL",                "\u63d0\u51fa"},
		    {"SAVE_LABEL",                  "\u4fdd\u5b58"},
		    {"SKIP_LABEL",                  "\u30b9\u30ad\u30c3\u30d7"},
		    //MENU OPTIONS
		    {"CREATECOLLABORATION_LABEL",   "\u30b3\u30e9\u30dc\u30ec\u30fc\u30b7\u30e7\u30f3\u306e\u4f5c\u6210"},
		    {"VIEWCOLLABORATION_LABEL",     "\u30b3\u30e9\u30dc\u30ec\u30fc\u30b7\u30e7\u30f3\u306e\u8868\u793a"},
		    {"EMAIL_LABEL",                 "\u96fb\u5b50\u30e1\u30fc\u30eb..."},
		    {"CHAT_LABEL",                  "\u30c1\u30e3\u30c3\u30c8..."},
		    {"NOTES_LABEL",                 "\u30ce\u30fc\u30c8"},
		    {"ASSIGN2ME_LABEL",             "\u81ea\u5206\u306b\u5272\u308a\u5f53\u3066"},
		    {"CANCEL_LABEL",                "\u30ad\u30e3\u30f3\u30bb\u30eb"},
		    {"REASSIGN_LABEL",              "\u518d\u5272\u308a\u5f53\u3066"},
		    {"NEW_ASSIGNEE_LABEL",          "\u65b0\u3057\u3044\u62c5\u5f53\u8005"},
		    //PRIORITY
		    {"PRIORITY_CRITICAL",           "\u6700\u512a\u5148"},
		    {"PRIORITY_HIGH",               "\u9ad8\u3044"},
		    {"PRIORITY_MEDIUM",             "\u666e\u901a"},
		    {"PRIORITY_LOW",                "\u4f4e\u3044"},
		    //ATTACHMENTS
		    {"ATTACHMENT_BUTTON",           "\u30d5\u30a1\u30a4\u30eb"},
		    {"ATTACHMENT_ADD",              "\u8ffd\u52a0"},
		    {"ATTACHMENT_REMOVE",           "\u524a\u9664"},
		    {"ATTACHMENT_OPEN",             "\u30d5\u30a1\u30a4\u30eb\u3092\u958b\u304f"},

    };
}
