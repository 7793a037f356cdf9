/*
 * Chinese bundle of the label keys, chosen by ResourceBundle.getBundle for Chinese locales.
 */
package com.pelvinor.BizSolo.Server;

import java.util.ListResourceBundle;

/**
 * Covers the same keys as the default bundle, so no lookup of these labels falls back to it.
 */
public class BizSoloResources_zh extends ListResourceBundle {

	/**
	 * Returns the static array that ListResourceBundle turns into its key lookup.
	 */
	public Object[][] getContents() {
		return contents;
	}
    
    /**
     * Rows pair a key with its text; for example, BOOLEAN_TRUE gives "是" and SUBMIT_LABEL gives
     * "提交". Some rows keep English text, such as PRIORITY_HIGH giving "High".
     */
    public static final Object[][] contents = {
    	{"BOOLEAN_TRUE", "是"},
    	{"BOOLEAN_FALSE", "否"},

    	{"BIZSITE_INSTANCE_NAME_LABEL", "Instance Name"},
    	{"BIZSITE_PRIORITY_LABEL", "优先权"},
    	{"BIZSITE_NOPRIORITY_DEFINED", "没有"},
    	{"BIZSITE_INSTRUCTION_LABEL", "指示"},
    	{"BIZSITE_NOINSTRUCTIONS_DEFINED", "*** 没有指令 ***"},
    	{"BIZSITE_STARTDATE_LABEL", "开始日期"},
    	{"BIZSITE_DUEDATE_LABEL", "截止日期"},

    	{"COMPLETE_LABEL", "完成"},
    	{"CREATE_LABEL", "完成"},
    	{"RESET_LABEL", "Reset"},
        {"SUBMIT_LABEL", "提交"},
        {"SAVE_LABEL", "保存"},
        {"SKIP_LABEL", "跳过"},
        {"CREATECOLLABORATION_LABEL", "コラボレーションの作成"},
    	{"VIEWCOLLABORATION_LABEL", "コラボレーションの表示"},
        {"EMAIL_LABEL", "電子メール..."},
        {"CHAT_LABEL", "チャット..."},
        {"NOTES_LABEL", "ノート"},
        {"ASSIGN2ME_LABEL", "Assign to me"},
        {"CANCEL_LABEL", "Cancel"},
        {"REASSIGN_LABEL", "再分配"},

        // reassign
        {"NEW_ASSIGNEE_LABEL", "新的被指派者"},

        //priorities
        {"PRIORITY_CRITICAL", "Critical"},
        {"PRIORITY_HIGH", "High"},
        {"PRIORITY_MEDIUM", "Medium"},
        {"PRIORITY_LOW", "Low"},

		// attachment
		{"ATTACHMENT_BUTTON", "File(s)"},
		{"ATTACHMENT_ADD", "Add"},
		{"ATTACHMENT_REMOVE", "Remove"},
		{"ATTACHMENT_OPEN", "Open"}
    };

}
