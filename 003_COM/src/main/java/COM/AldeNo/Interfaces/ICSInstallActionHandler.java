/*
 * Performs named actions for the installer. The installer asks which actions a handler supports,
 * checks an action's parameters, shows its display name and runs it; results go into the
 * variables the installer shares across actions.
 */
package COM.AldeNo.Interfaces;

import java.util.Hashtable;

public interface ICSInstallActionHandler {

    /**
     * @return the names of the actions this handler performs
     */
    public String[] fetchSupportedActions();

    /**
     * @return true if the parameters hold every input the action needs
     */
    public boolean validateParameters(String sAction, Hashtable htParams);

    /**
     * @return a label for the action with these parameters
     */
    public String getActionDisplayName(String sAction, Hashtable htParams);

    /**
     * @return true if the action is to run as soon as it is read rather than in order
     */
    public boolean executeActionImmediately(String sAction, Hashtable htParams);

    /**
     * Runs the action.
     *
     * @param htVariables variables shared across the installer's actions
     * @return true if the action succeeded
     */
    public boolean doAction(String sAction, Hashtable htParams, Hashtable htVariables);
}
