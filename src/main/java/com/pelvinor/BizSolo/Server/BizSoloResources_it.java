/*
 * Supplies the Italian-locale text for the BizSolo resource bundle as fixed key/value rows;
 * ResourceBundle.getBundle picks this class for an Italian locale when the base name matches, and
 * keys absent here are looked up in the parent bundle chain.
 */
package com.pelvinor.BizSolo.Server;

import java.util.ListResourceBundle;

  public class BizSoloResources_it extends ListResourceBundle {
  
  
  
  
  
  /**
   * ListResourceBundle calls this once, on first lookup, and caches the rows in its own map, so
   * changing the array afterwards does not affect an already loaded bundle.
   */
  public Object[][] getContents() {
    return contents;  
  }

  /**
   * Each row must be a non-null String key followed by a non-null value, or loading throws; if a
   * key repeats, the later row wins.
   */
  private static final Object[][] contents = {
        //booleans
        {"BOOLEAN_TRUE", "Si"},
        {"BOOLEAN_FALSE", "No"},
        //LABELS
        {"BIZSITE_INSTANCE_NAME_LABEL", "Nome Istanza"},
        {"BIZSITE_PRIORITY_LABEL",      "Priorita'"},
        {"BIZSITE_NOPRIORITY_DEFINED",      "Nessuno"},
        {"BIZSITE_INSTRUCTION_LABEL",   "Istruzioni"},
        {"BIZSITE_NOINSTRUCTIONS_DEFINED",   "*** Nessuna Istruzione ***"},
        {"BIZSITE_STARTDATE_LABEL",     "Data Inizio"},
        {"BIZSITE_DUEDATE_LABEL",       "Data di Scadenza"},
        //BUTTONS
        {"COMPLETE_LABEL",              "Completa"},
        {"CREATE_LABEL",                "Crea"},
        {"RESET_LABEL",                 "Reset"},
        {"SUBMIT_LABEL",                "Invia"},
        {"SAVE_LABEL",                  "Salva"},
        {"SKIP_LABEL",                  "Salta"},
        //MENU OPTIONS
        {"CREATECOLLABORATION_LABEL",   "Crea Collaborazione"},
        {"VIEWCOLLABORATION_LABEL",     "Visualizza Collaboration"},
        {"EMAIL_LABEL",                 "Email"},
        {"CHAT_LABEL",                  "Chat..."},
        {"NOTES_LABEL",                 "Note"},
        {"ASSIGN2ME_LABEL",             "Assegna a me"},
        {"CANCEL_LABEL",                "Annulla"},
        {"REASSIGN_LABEL",              "Riassegna"},
        {"NEW_ASSIGNEE_LABEL",          "New assignee"},
        //PRIORITY
        {"PRIORITY_CRITICAL",           "Critico"},
        {"PRIORITY_HIGH",               "Alto"},
        {"PRIORITY_MEDIUM",             "Medio"},
        {"PRIORITY_LOW",                "Basso"},
        //ATTACHMENTS
        {"ATTACHMENT_BUTTON",           "File(s)"},
        {"ATTACHMENT_ADD",              "Aggiungi"},
        {"ATTACHMENT_REMOVE",           "Rimuovi"},
        {"ATTACHMENT_OPEN",             "Apri"},

  };
}
