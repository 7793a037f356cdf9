// Stand-in for the BPM portal's task confirmations: which page action (adapter class) a form ran, and the message
// confirming it to the user.
package com.pelvinor.sbm.bpmportal.task;

import com.pelvinor.sbm.bpmportal.confirmation.model.ConfirmationBean;

import java.text.MessageFormat;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class TaskConfirmationUtil {

    public static final String CREATE_INSTANCE = "createInstance";
    public static final String COMPLETE_TASK = "completeTask";
    public static final String SAVE_TASK = "saveTask";
    public static final String REASSIGN_TASK = "reassignTask";

    private TaskConfirmationUtil() {
    }

    /** The task action run by the page action class, null for a class that is not a task action. */
    public static String getTaskActionForForm(String epClassName) {
        if (epClassName == null)
            return null;
        String simple = epClassName.substring(epClassName.lastIndexOf('.') + 1);
        switch (simple) {
            case "PAKCreatePI":
                return CREATE_INSTANCE;
            case "PAKSetDS":
                return COMPLETE_TASK;
            case "PAKUpdateDS":
                return SAVE_TASK;
            case "PAKReassignWI":
                return REASSIGN_TASK;
            default:
                return null;
        }
    }

    public static boolean isConfirmationAction(String action) {
        return CREATE_INSTANCE.equals(action) || COMPLETE_TASK.equals(action) || SAVE_TASK.equals(action)
                || REASSIGN_TASK.equals(action);
    }

    public static boolean isInstanceCreation(String action) {
        return CREATE_INSTANCE.equals(action);
    }

    /** The confirmation of the action; the arguments name the process instance or the task. */
    public static ConfirmationBean getActivityConfirmation(HttpServletRequest request, String action, String[] args) {
        String pattern;
        if (CREATE_INSTANCE.equals(action))
            pattern = "Process instance {0} has been created.";
        else if (COMPLETE_TASK.equals(action))
            pattern = "Task {0} has been completed.";
        else if (SAVE_TASK.equals(action))
            pattern = "Task {0} has been saved.";
        else if (REASSIGN_TASK.equals(action))
            pattern = "Task {0} has been reassigned.";
        else
            pattern = "{0}";
        Locale locale = request == null ? Locale.getDefault() : request.getLocale();
        Object[] a = args == null ? new Object[0] : args;
        return new ConfirmationBean(action, new MessageFormat(pattern, locale).format(a));
    }
}
