/*
 * French bundle of the label keys, chosen by ResourceBundle.getBundle for French locales.
 */
package com.pelvinor.BizSolo.Server;

import java.util.ListResourceBundle;

/**
 * Defines every key found in the default bundle, so a French lookup does not need to fall back to
 * its parent for these labels.
 */
public class BizSoloResources_fr extends ListResourceBundle {

	/**
	 * Returns the static array, which ListResourceBundle reads to build its key lookup.
	 */
	public Object[][] getContents() {
		return contents;
	}

    /**
     * Each row pairs a key with its French text; for example, PRIORITY_HIGH gives "Élevée" and
     * BOOLEAN_TRUE gives "Oui". Accented characters are held directly in Java string literals.
     */
    public static final Object[][] contents = {
    	{"BOOLEAN_TRUE", "Oui"},
    	{"BOOLEAN_FALSE", "Non"},

    	{"BIZSITE_INSTANCE_NAME_LABEL", "Nom de l'instance"},
    	{"BIZSITE_PRIORITY_LABEL", "Priorité"},
    	{"BIZSITE_NOPRIORITY_DEFINED", "Aucune"},
    	{"BIZSITE_INSTRUCTION_LABEL", "Instruction"},
    	{"BIZSITE_NOINSTRUCTIONS_DEFINED", "*** Aucune instruction ***"},
    	{"BIZSITE_STARTDATE_LABEL", "Date de début"},
    	{"BIZSITE_DUEDATE_LABEL", "Date d'échéance"},

    	{"COMPLETE_LABEL", "Accomplir"},
    	{"CREATE_LABEL", "Créer"},
    	{"RESET_LABEL", "Réinitialiser"},
    	{"SUBMIT_LABEL", "Soumettre"},
    	{"SAVE_LABEL", "Enregistrer"},
    	{"SKIP_LABEL", "Sauter"},
    	{"CREATECOLLABORATION_LABEL", "Créer une collaboration"},
    	{"VIEWCOLLABORATION_LABEL", "Afficher une collaboration"},
    	{"EMAIL_LABEL", "Courriel..."},
    	{"CHAT_LABEL", "Clavardage..."},
    	{"NOTES_LABEL", "Notes"},
		{"ASSIGN2ME_LABEL", "M'attribuer la tâche"},
    	{"CANCEL_LABEL", "Annuler"},
    	{"REASSIGN_LABEL", "Réaffecter"},

    	// reassign
    	{"NEW_ASSIGNEE_LABEL", "Nouvel exécutant"},

    	//priorities
    	{"PRIORITY_CRITICAL", "Critique"},
    	{"PRIORITY_HIGH", "Élevée"},
    	{"PRIORITY_MEDIUM", "Moyenne"},
    	{"PRIORITY_LOW", "Faible"},

		// attachment
		{"ATTACHMENT_BUTTON", "Fichier(s)"},
		{"ATTACHMENT_ADD", "Ajouter"},
		{"ATTACHMENT_REMOVE", "Supprimer"},
		{"ATTACHMENT_OPEN", "Ouvrir"}

    };
}
