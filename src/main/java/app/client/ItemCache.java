/*
 * Keeps a process-wide list of SettingItem that ApiTasks.ItemListTask loads in the background, and
 * looks items up by key. A lookup made before the list arrives starts a load and returns null, so
 * callers must expect null and ask again. The list is stored only on a successful result, so after
 * a failed load the next lookup retries.
 */
package app.client;

import android.os.AsyncTask;

import app.model.ApiResult;
import app.model.SettingItem;

import java.util.List;

public class ItemCache {

    private static ApiTasks.ItemListTask loadTask;
    private static List<SettingItem> items;

    public static SettingItem findItemById(String id) {
        SettingItem foundItem = null;
        if (items == null) {
            fetchItems();
            return null;
        }

        for (SettingItem item : items) {
            if (item.getKey().equals(id)) {
                foundItem = item;
                break;
            }
        }

        return foundItem;
    }

    public static void fetchItems() {
        // A new task starts only when none exists or the previous one has finished, so repeated
        // lookups never run two loads at once.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new ApiTasks.ItemListTask(new FetchCallback());
            loadTask.execute();
        }
    }

    static void setItems(List<SettingItem> items) {
        ItemCache.items = items;
    }

    private static class FetchCallback implements ApiTasks.ItemListListener {

        @Override
        public void onItemsLoaded(ApiResult result, List<SettingItem> items) {
            if (result.isSuccess())
                ItemCache.setItems(items);
            else Logger.logError(result.getMessage());
        }

    }

}
