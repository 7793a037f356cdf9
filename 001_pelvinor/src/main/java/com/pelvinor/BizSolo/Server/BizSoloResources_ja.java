/*
 * Japanese bundle of the label keys, chosen by ResourceBundle.getBundle for Japanese locales.
 */
package com.pelvinor.BizSolo.Server;

import java.util.ListResourceBundle;

/**
 * Holds the same key set as the default bundle, so Japanese lookups of these labels resolve in
 * this class.
 */
public class BizSoloResources_ja extends ListResourceBundle {

	/**
	 * ListResourceBundle reads this static array once to build the lookup used by getString.
	 */
	public Object[][] getContents() {
		return contents;
	}
    
    /**
     * Each row is {key, Japanese text}; for example, BOOLEAN_TRUE gives "はい" and SAVE_LABEL gives
     * "保存".
     */
    public static final Object[][] contents = {
    	{"BOOLEAN_TRUE", "はい"},
    	{"BOOLEAN_FALSE", "いいえ"},

    	{"BIZSITE_INSTANCE_NAME_LABEL", "インスタンス名"},
    	{"BIZSITE_PRIORITY_LABEL", "優先度"},
    	{"BIZSITE_NOPRIORITY_DEFINED", "なし"},
    	{"BIZSITE_INSTRUCTION_LABEL", "指示"},
    	{"BIZSITE_NOINSTRUCTIONS_DEFINED", "*** 指示がありません ***"},
    	{"BIZSITE_STARTDATE_LABEL", "開始日"},
    	{"BIZSITE_DUEDATE_LABEL", "期限日"},

    	{"COMPLETE_LABEL", "完了"},
    	{"CREATE_LABEL", "完了"},
        {"RESET_LABEL", "リセット"},
        {"SUBMIT_LABEL", "提出"},
        {"SAVE_LABEL", "保存"},
        {"SKIP_LABEL", "スキップ"},
        {"CREATECOLLABORATION_LABEL", "コラボレーションの作成"},
    	{"VIEWCOLLABORATION_LABEL", "コラボレーションの表示"},
        {"EMAIL_LABEL", "電子メール..."},
        {"CHAT_LABEL", "チャット..."},
        {"NOTES_LABEL", "ノート"},
		{"ASSIGN2ME_LABEL", "自分に割り当て"},
        {"CANCEL_LABEL", "キャンセル"},
        {"REASSIGN_LABEL", "再割り当て"},

        // reassign
        {"NEW_ASSIGNEE_LABEL", "新しい担当者"},

        //priorities
        {"PRIORITY_CRITICAL", "最優先"},
        {"PRIORITY_HIGH", "高い"},
        {"PRIORITY_MEDIUM", "普通"},
        {"PRIORITY_LOW", "低い"},

		// attachment
		{"ATTACHMENT_BUTTON", "ファイル"},
		{"ATTACHMENT_ADD", "追加"},
		{"ATTACHMENT_REMOVE", "削除"},
		{"ATTACHMENT_OPEN", "ファイルを開く"}
    };

}
