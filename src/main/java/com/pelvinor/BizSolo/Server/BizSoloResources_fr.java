/*
 * French label table using the same keys as BizSoloResources. Java's bundle lookup picks it for
 * French locales and falls back to BizSoloResources for any key it lacks. Accented letters are
 * written as Unicode escapes so the source stays plain ASCII.
 */
package com.pelvinor.BizSolo.Server;

import java.util.ListResourceBundle;

public class BizSoloResources_fr extends ListResourceBundle {
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is a key and its label, and the trailing comma after the last row is legal in a
     * Java array initializer.
     */
    private static final Object[][] contents =

    {
        { "BOOLEAN_TRUE", "Oui" }, { "BOOLEAN_FALSE", "Non" }, { "BIZSITE_INSTANCE_NAME_LABEL", "Nom de l'instance" },
        { "BIZSITE_PRIORITY_LABEL", "Priorit\u00E9" }, { "BIZSITE_NOPRIORITY_DEFINED", "Aucune" },
        { "BIZSITE_INSTRUCTION_LABEL", "Instruction" },
        { "BIZSITE_NOINSTRUCTIONS_DEFINED", "*** Aucune instruction ***" },
        { "BIZSITE_STARTDATE_LABEL", "Date de d\u00E9but" },
        { "BIZSITE_DUEDATE_LABEL", "Date d'\u00E9ch\u00E9ance" },

        { "COMPLETE_LABEL", "Accomplir" }, { "CREATE_LABEL", "Cr\u00E9er" },
        { "RESET_LABEL", "R\u00E9initialiser" }, { "SUBMIT_LABEL", "Soumettre" }, { "SAVE_LABEL", "Enregistrer" },
        { "SKIP_LABEL", "Sauter" }, { "CREATECOLLABORATION_LABEL", "Cr\u00E9er une collaboration" },
        { "VIEWCOLLABORATION_LABEL", "Afficher une collaboration" },
        { "EMAIL_LABEL", "Courriel..." }, { "CHAT_LABEL", "Clavardage..." }, { "NOTES_LABEL", "Notes" },
        { "ASSIGN2ME_LABEL", "M'attribuer la t\u00e2che" },
        { "CANCEL_LABEL", "Annuler" }, { "REASSIGN_LABEL", "R\u00E9affecter" },
        { "NEW_ASSIGNEE_LABEL", "Nouvel ex\u00E9cutant" }, { "PRIORITY_CRITICAL", "Critique" },
        { "PRIORITY_HIGH", "\u00C9lev\u00E9e" }, { "PRIORITY_MEDIUM", "Moyenne" }, { "PRIORITY_LOW", "Faible" },
        { "ATTACHMENT_BUTTON", "Fichier(s)" }, { "ATTACHMENT_ADD", "Ajouter" }, { "ATTACHMENT_REMOVE", "Supprimer" },
        { "ATTACHMENT_OPEN", "Ouvrir" },
    };
}
