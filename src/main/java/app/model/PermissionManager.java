/*
 * Loads user and branch permission lists through two background tasks into name-to-flag maps,
 * shared through one lazily created instance. Each task's callback fills its map and bumps a
 * counter, and the registered listener is told once both have reported, whether they succeeded or
 * not. hasPermission grants a name only when both maps mark it true, so setListener should come
 * before reload starts the tasks.
 */
package app.model;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

import app.client.ApiTasks.AccountListListener;
import app.client.ApiTasks.AccountListTask;
import app.client.ApiTasks.CardListListener;
import app.client.ApiTasks.CardListTask;
import app.client.Logger;
import app.common.AppSession;

public class PermissionManager implements AccountListListener, CardListListener {

    public static interface PermissionListener{
        void onPermissionsLoaded();
    }

    public static final String TAG = "l";
    private static PermissionManager instance;
    private HashMap<String, Boolean> branchPermissions;
    private CardListTask branchTask;
    /**
     * Counts callbacks received since the last reload; the listener fires when it reaches exactly
     * 2.
     */
    private int loadedCount;
    private PermissionListener listener;
    private HashMap<String, Boolean> userPermissions;
    private AccountListTask userTask;

    private PermissionManager(){
        initialize();
    }

    public static PermissionManager getInstance(){
        if(instance == null)
            instance = new PermissionManager();

        return instance;
    }

    // both the user and the branch permissions have to be loaded
    private void notifyIfLoaded(){
        // A failed load still counts, so the listener fires even when a map stayed empty.
        loadedCount++;
        if(loadedCount == 2 && listener != null)
            listener.onPermissionsLoaded();
    }

    @Override
    public void onAccountListLoaded(ApiResult result, List<PermissionItem> permissions) {
        if(!result.isSuccess())
            Logger.logError("Loading user permission failed");
        else
            for(PermissionItem userPermission : permissions){
                // A repeated name overwrites the earlier flag.
                userPermissions.put(userPermission.getName(), userPermission.getValue());
            }

        notifyIfLoaded();
    }

    @Override
    public void onCardsLoaded(List<PermissionItem> permissions) {

        // Here a null list marks failure, while the user side reports failure through its result
        // object.
        if(permissions!=null)
            for(PermissionItem branchPermission : permissions){
                branchPermissions.put(branchPermission.getName(), branchPermission.getValue());
            }
        else
            Logger.errorWithTag(TAG, "Loading Branch Permission Failed");

        notifyIfLoaded();
    }

    @Override
    public void onAccountListLoading() {
    }

    @Override
    public void onCardsLoading() {
    }

    public boolean hasPermission(String permissionName){
        try{
            // A name missing from either map yields null, whose unboxing throws; the catch turns
            // that into false.
            return branchPermissions.get(permissionName) && userPermissions.get(permissionName);
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An AsyncTask can run only once, so only PENDING tasks are started; when both have already
     * FINISHED, no callback will come, so the listener is called directly.
     */
    public void reload(){
        loadedCount = 0;

        if(userTask != null && userTask.getStatus() == AsyncTask.Status.PENDING)
            userTask.execute();

        if(branchTask != null && branchTask.getStatus() == AsyncTask.Status.PENDING)
            branchTask.execute();

        if(userTask.getStatus() == AsyncTask.Status.FINISHED &&
                branchTask.getStatus() == AsyncTask.Status.FINISHED)
            listener.onPermissionsLoaded();
    }

    /**
     * Creates new tasks and empty maps, so calling it before reload allows a fresh load; the user
     * task is bound to the session's client id at the moment of this call.
     */
    public void initialize(){
        userTask = new AccountListTask(this, (int) AppSession.getClientId());
        branchTask = new CardListTask(this);
        branchPermissions = new HashMap<>();
        userPermissions = new HashMap<>();
    }

    /**
     * Reports only that the map exists, which holds from construction on.
     */
    public boolean isBranchLoaded(){
        return branchPermissions != null;
    }

    public boolean isUserLoaded(){
        return userPermissions != null;
    }

    public void setListener(PermissionListener pl){
        this.listener = pl;
    }
}
