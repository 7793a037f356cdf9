/*
 * Default label table for BizSolo pages: each row pairs a lookup key with its text, and
 * getContents hands the array to ListResourceBundle. Java's resource bundle lookup falls back to
 * this class when no locale-specific class in the same family, such as BizSoloResources_fr,
 * supplies a key. Its keys and English texts match BizSoloResources_en.
 */
package com.pelvinor.BizSolo.Server;

import java.util.ListResourceBundle;

public class BizSoloResources extends ListResourceBundle {
    @Override
    public Object[][] getContents() {
        // Returns the static array itself. ListResourceBundle builds its key lookup from it, so
        // every row must hold a String key and one value.
        return contents;
    }

    /**
     * <code>contents	</code> - contents array
     */
    private static final Object[][] contents =

    {
        { "BOOLEAN_TRUE", "Yes" }, { "BOOLEAN_FALSE", "No" }, { "BIZSITE_INSTANCE_NAME_LABEL", "Instance Name" },
        { "BIZSITE_PRIORITY_LABEL", "Priority" }, { "BIZSITE_NOPRIORITY_DEFINED", "None" },
        { "BIZSITE_INSTRUCTION_LABEL", "Instruction" },
        { "BIZSITE_NOINSTRUCTIONS_DEFINED", "*** No instructions ***" },
        { "BIZSITE_STARTDATE_LABEL", "Start Date" }, { "BIZSITE_DUEDATE_LABEL", "Due Date" },

        { "COMPLETE_LABEL", "Complete" }, { "CREATE_LABEL", "Create" }, { "RESET_LABEL", "Reset" },
        { "SUBMIT_LABEL", "Submit" }, { "SAVE_LABEL", "Save" }, { "SKIP_LABEL", "Skip" },
        { "CREATECOLLABORATION_LABEL", "Create Collaboration" }, { "VIEWCOLLABORATION_LABEL", "View Collaboration" },
        { "EMAIL_LABEL", "Email" }, { "CHAT_LABEL", "Chat..." }, { "NOTES_LABEL", "Notes" },
        { "ASSIGN2ME_LABEL", "Assign to me" },
        { "CANCEL_LABEL", "Cancel" }, { "REASSIGN_LABEL", "Reassign" }, { "NEW_ASSIGNEE_LABEL", "New assignee" },
        { "PRIORITY_CRITICAL", "Critical" }, { "PRIORITY_HIGH", "High" }, { "PRIORITY_MEDIUM", "Medium" },
        { "PRIORITY_LOW", "Low" },
        { "ATTACHMENT_BUTTON", "File(s)" }, { "ATTACHMENT_ADD", "Add" }, { "ATTACHMENT_REMOVE", "Remove" },
        { "ATTACHMENT_OPEN", "Open" },
    };

}
