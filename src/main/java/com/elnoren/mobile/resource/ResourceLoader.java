/*
 * Keeps one process-wide cache of the signed-in user's resource tree, stored in shared preferences
 * under a key per user id and replaced by the server's list on each refresh. Network calls run on
 * a single background executor or on new threads. Their results are posted back through the
 * main-thread handler before the tree is changed, saved and listeners told. getInstance(Context)
 * must run before anything that reads preferences, since it sets the context and loads the cache.
 * The updating counter lets whenLoaded wait for list replies still out.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.dao.ResourceOrderDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The user's resources (folders and what they hold), kept on the device per user and brought up
 * to date from the server; listeners hear of each change. Also adds resources to the user's
 * collection and takes them out again.
 */
public class ResourceLoader {

    /**
     * Created lazily under the class lock; getInstance() on its own leaves context null and loads
     * nothing.
     */
    private static ResourceLoader instance;

    /**
     * Application context taken on the first getInstance(Context) call and never replaced
     * afterwards.
     */
    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so refreshes and moves reach the server one at a time, in the order they
     * were asked.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<ResourceChangeListener> listeners = new ArrayList<>();
    private final Gson gson = new Gson();
    /**
     * Top level of the tree; each folder holds its children in getSubResource, which may be null
     * at any depth.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * User id whose cache is in resources; save writes under it, and a refresh reply is kept only
     * if it still matches.
     */
    private String loadedUid;
    /**
     * Set once a cache has been read for loadedUid; a change of signed-in user makes ensureLoaded
     * read again.
     */
    private boolean loaded;
    /** Lists asked of the server that have not come yet. */
    private int updating;

    public static synchronized ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public static synchronized ResourceLoader getInstance(Context context) {
        ResourceLoader loader = getInstance();
        if (loader.context == null) {
            loader.context = context.getApplicationContext();
        }
        // Runs on every call, but reads the cache and starts a refresh only the first time or
        // after the signed-in user has changed.
        loader.ensureLoaded();
        return loader;
    }

    /**
     * Reads the current user's cached resources, then asks the server for fresh ones.
     */
    private void ensureLoaded() {
        String uid = AccountManager.getInstance().getUid();
        // If user A is loaded and user B signs in, the ids differ, so B's cache replaces the tree
        // and a new refresh starts; A's reply, if still out, is then dropped by refresh's uid
        // check.
        if (loaded && StringUtils3.isEqual(uid, loadedUid)) {
            return;
        }
        loaded = true;
        loadedUid = uid;
        // No stored value means nothing is cached for this user, as on a first run, so the tree
        // starts empty until the server answers.
        String json = prefs().getString("resources_" + uid, null);
        List<Resource> cached = json == null ? null
                : gson.<List<Resource>>fromJson(json, new TypeToken<List<Resource>>() { }.getType());
        resources = cached == null ? new ArrayList<>() : cached;
        // Always follows a (re)load, so the cached tree shown first is replaced once the server
        // replies.
        refresh(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("resources", Context.MODE_PRIVATE);
    }

    public void addResourceChangeListener(ResourceChangeListener listener) {
        // The same listener added twice is told twice; remove drops only the first matching entry.
        listeners.add(listener);
    }

    public void removeResourceChangeListener(ResourceChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs the task now, or once the list asked of the server has come (on a new install the
     * device has none before).
     */
    public void whenLoaded(final Runnable task) {
        // Zero means no list request is out, so the task runs at once, on the calling thread.
        if (updating == 0) {
            task.run();
            return;
        }
        // The helper stays registered until a notification finds the counter at zero and then
        // removes itself; this is allowed because notifyUpdated iterates over a copy.
        addResourceChangeListener(new ResourceChangeListener() {
            @Override
            public void onUpdateStart() {
            }

            @Override
            public void onUpdated() {
                // onUpdated also fires after deletes, moves and copies, and after each of several
                // overlapping refreshes; checking for zero waits until the last reply is in.
                if (updating == 0) {
                    removeResourceChangeListener(this);
                    task.run();
                }
            }
        });
    }

    /**
     * The resource of that category and key, at the top or inside a folder.
     */
    public Resource getResource(String cataid, String key) {
        return find(resources, cataid, key);
    }

    /**
     * Depth-first: each resource is checked before its children, so when a category and key
     * repeat, the first one in list order wins.
     */
    private Resource find(List<Resource> list, String cataid, String key) {
        if (list == null) {
            return null;
        }
        for (Resource resource : list) {
            if (StringUtils3.isEqual(resource.getCataid(), cataid) && StringUtils3.isEqual(resource.getKey(), key)) {
                return resource;
            }
            Resource found = find(resource.getSubResource(), cataid, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The resources in the folder with that id (all at the top for an id of 0 or less), in their
     * order.
     */
    public void loadResources(Context context, long folderId, ResourceLoadCallback callback) {
        callback.onStart();
        List<Resource> list = folderId <= 0 ? resources : null;
        if (list == null) {
            Resource folder = findFolder(resources, folderId);
            // An unknown folder, or one with no children, gives an empty list rather than null.
            list = folder == null || folder.getSubResource() == null ? new ArrayList<>() : folder.getSubResource();
        }
        Account account = AccountManager.getInstance().getAccount();
        long puid = 0;
        // Any failure here, an unparsable or missing puid among them, leaves puid at 0.
        try {
            puid = Long.parseLong(account.getPuid());
        } catch (Exception ignored) {
        }
        // Called before this method returns, with a new list so the caller can reorder or trim it
        // without touching the tree; the Resource objects inside are still the cached ones.
        callback.onLoaded(puid, new ArrayList<>(list), account);
    }

    private Resource findFolder(List<Resource> list, long cfid) {
        // Only folders are descended into, so a folder nested under a non-folder resource is never
        // found.
        for (Resource resource : list) {
            Object contents = resource.getContents();
            if (contents instanceof FolderInfo) {
                if (((FolderInfo) contents).getCfid() == cfid) {
                    return resource;
                }
                Resource found = resource.getSubResource() == null ? null : findFolder(resource.getSubResource(), cfid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asks the server for the user's resources ({"result":1,"list":[...]}) and keeps them.
     */
    public void refresh(Context context) {
        // Captured now, so a reply that arrives after the user changed is not stored as the new
        // user's tree.
        final String uid = loadedUid;
        // Raised before the request and lowered in the posted result on success and failure alike,
        // so whenLoaded waiters are released either way.
        updating++;
        // Listeners hear the start on the calling thread, before the request is queued.
        for (ResourceChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUpdateStart();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Resource> fresh = null;
                try {
                    JSONObject json = new JSONObject(DataLoader.load(ApiUrls.getResourceListUrl(
                            AccountManager.getInstance().getAccount().getPuid()), null));
                    // Any other result, or any exception above, leaves fresh null so the cached
                    // tree stays as it is.
                    if (json.optInt("result") == 1) {
                        fresh = gson.fromJson(json.optString("list", "[]"), new TypeToken<List<Resource>>() { }.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<Resource> loaded = fresh;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A dropped or failed reply still lowers the counter and notifies, so
                        // waiters and progress indicators can finish.
                        if (loaded != null && StringUtils3.isEqual(uid, loadedUid)) {
                            applyOrders(loaded);
                            resources = loaded;
                            save();
                        }
                        updating--;
                        notifyUpdated();
                    }
                });
            }
        });
    }

    /**
     * Orders stored on the device win over the server's; each list is sorted by its order.
     */
    private void applyOrders(List<Resource> list) {
        // Device orders are read per user id, so each user's ordering stays separate.
        Map<String, Integer> orders = ResourceOrderDao.getInstance(context).getOrders(loadedUid);
        sort(list, orders);
    }

    private void sort(List<Resource> list, Map<String, Integer> orders) {
        if (list == null) {
            return;
        }
        for (Resource resource : list) {
            // Orders are looked up by cataid + "/" + key at every depth; a resource with no stored
            // order keeps the order value the server sent.
            Integer order = orders.get(resource.getCataid() + "/" + resource.getKey());
            if (order != null) {
                resource.setOrder(order);
            }
            // Children are sorted before their own level; each level is then sorted by ascending
            // order value, e.g. orders 3, 1, 2 become 1, 2, 3, and Collections.sort is stable, so
            // equal orders keep the server's sequence.
            sort(resource.getSubResource(), orders);
        }
        Collections.sort(list, new Comparator<Resource>() {
            @Override
            public int compare(Resource o1, Resource o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
    }

    /**
     * Also called from ResourceDeleter after removing items. Writes the whole tree as JSON under
     * the current user's key; apply() queues the write without blocking.
     */
    void save() {
        prefs().edit().putString("resources_" + loadedUid, gson.toJson(resources)).apply();
    }

    void notifyUpdated() {
        // Iterates over a copy, so a listener may add or remove listeners, as whenLoaded's helper
        // does, during the call.
        for (ResourceChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUpdated();
        }
    }

    /**
     * Takes the resources out of whatever folder holds them.
     */
    void removeResources(List<Resource> removed) {
        remove(resources, removed);
    }

    /**
     * Matches by category and key rather than by object, so an item is dropped at whatever depth
     * it sits; the children of a removed folder go with it and are not searched.
     */
    private void remove(List<Resource> list, List<Resource> removed) {
        if (list == null) {
            return;
        }
        // Removing through the iterator keeps the walk valid while items are taken out.
        for (Iterator<Resource> it = list.iterator(); it.hasNext(); ) {
            Resource resource = it.next();
            boolean gone = false;
            for (Resource r : removed) {
                if (StringUtils3.isEqual(r.getCataid(), resource.getCataid()) && StringUtils3.isEqual(r.getKey(), resource.getKey())) {
                    gone = true;
                    break;
                }
            }
            if (gone) {
                it.remove();
            } else {
                remove(resource.getSubResource(), removed);
            }
        }
    }

    /**
     * Moves the resources into the target folder on the server ({"result":1,"msg":...}), then
     * here.
     */
    public void moveResources(Context context, List<Resource> selected, final Resource target,
                              final ResourceOperationListener listener) {
        listener.onOperationStart();
        final List<Resource> moved = new ArrayList<>(selected);
        final Map<String, String> form = new HashMap<>();
        // The target must be a folder; the cast fails for any other kind of resource.
        form.put("cfid", "" + ((FolderInfo) target.getContents()).getCfid());
        form.put("resources", toKeys(moved));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = post(ApiUrls.getMoveResourceUrl(), form);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOperationComplete(result);
                        if (result.getStatus() == 1) {
                            // Each moved item is replaced by the cached instance with the same
                            // keys when one exists, falling back to the caller's object.
                            List<Resource> copies = new ArrayList<>();
                            for (Resource r : moved) {
                                Resource res = getResource(r.getCataid(), r.getKey());
                                copies.add(res == null ? r : res);
                            }
                            // Removed before being added to the target, so items do not appear
                            // twice; if the target is not in the tree, they are only removed
                            // locally.
                            removeResources(copies);
                            // Looked up again by keys, so the items go into the folder instance
                            // inside the tree rather than into target itself.
                            Resource folder = getResource(target.getCataid(), target.getKey());
                            if (folder != null) {
                                if (folder.getSubResource() == null) {
                                    folder.setSubResource(new ArrayList<Resource>());
                                }
                                folder.getSubResource().addAll(copies);
                            }
                            save();
                            notifyUpdated();
                        }
                    }
                });
            }
        });
    }

    /**
     * One item gives e.g. [{"cataid":"c","key":"k"}]; an exception while building stops at the
     * items added so far and returns those.
     */
    static String toKeys(List<Resource> list) {
        JSONArray array = new JSONArray();
        try {
            for (Resource resource : list) {
                array.put(new JSONObject().put("cataid", resource.getCataid()).put("key", resource.getKey()));
            }
        } catch (Exception ignored) {
        }
        return array.toString();
    }

    /**
     * Status 1 with the reply's msg when its result is 1; else 0 with its msg or the error.
     */
    static Result post(String url, Map<String, String> form) {
        Result result = new Result();
        try {
            // Network errors and replies that are not JSON land in the catch, which keeps the
            // exception's message.
            JSONObject json = new JSONObject(DataLoader.load(url, form));
            result.setStatus(json.optInt("result") == 1 ? 1 : 0);
            result.setMessage(json.optString("msg"));
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    public void collect(Context context, Resource resource, LoadListener listener) {
        post(context, ApiUrls.RESOURCE_URL + "apis/collection/add", resource, listener);
    }

    public void uncollect(Context context, Resource resource, LoadListener listener) {
        post(context, ApiUrls.RESOURCE_URL + "apis/collection/remove", resource, listener);
    }

    /**
     * Sends the puid and the resource as JSON. An unreadable reply goes to onFailure; any readable
     * one goes to onSuccess, with success true only for result 1. The cached tree is not changed
     * here.
     */
    private void post(final Context context, final String url, Resource resource, final LoadListener listener) {
        final Map<String, String> form = new HashMap<>();
        form.put("puid", AccountManager.getInstance().getAccount().getPuid());
        form.put("data", JsonHelper.getGson().toJson(resource));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    reply = new JSONObject(DataLoader.load(url, form));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onFailure(context, null, false, null);
                        } else {
                            listener.onSuccess(context, null, result.optInt("result") == 1, result.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Whether the resource of that category and key is already among the user's resources.
     */
    public void checkCollected(Context context, String cataid, String key, LoadCallback callback) {
        // Answers from the cached tree only, before returning and with no server call;
        // getInstance(context) may still start a load. The key is passed before the category.
        callback.onLoaded(key, cataid, getInstance(context).getResource(cataid, key) != null);
    }

    /**
     * Adds a copy of the resource to the user's folder with that cfid on the server
     * ({"result":1,"msg":...}), then here; the callback gets the added resource and the msg.
     */
    public void copyToFolder(final Context context, final Resource source, final long cfid, final ListCallback callback) {
        // onStart runs on the calling thread, before the request.
        callback.onStart();
        final Map<String, String> form = new HashMap<>();
        form.put("ownertype", "0");
        form.put("ownerId", AccountManager.getInstance().getAccount().getPuid());
        form.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
        form.put("cfid", "" + cfid);
        form.put("atTop", "0");
        form.put("data", gson.toJson(Collections.singletonList(source)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    reply = new JSONObject(DataLoader.load(ApiUrls.getAddResourceUrl(), form));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            // A failed or unreadable reply reports netError true and leaves the
                            // tree untouched.
                            callback.onFailed(context, null, true, null);
                            return;
                        }
                        List<Resource> added = new ArrayList<>();
                        if (result.optInt("result") == 1) {
                            // The same source object goes into the tree and into the list handed
                            // to the callback.
                            added.add(source);
                            Resource folder = findFolder(resources, cfid);
                            // A cfid of 0 or less adds at the top level. A positive cfid not found
                            // in the tree is still reported as added, but the local tree is left
                            // unchanged.
                            if (cfid <= 0) {
                                resources.add(source);
                                save();
                                notifyUpdated();
                            } else if (folder != null) {
                                if (folder.getSubResource() == null) {
                                    folder.setSubResource(new ArrayList<Resource>());
                                }
                                folder.getSubResource().add(source);
                                save();
                                notifyUpdated();
                            }
                        }
                        // changed is true only when the server answered result 1.
                        callback.onComplete(context, added, !added.isEmpty(), result.optString("msg"));
                    }
                });
            }
        }).start();
    }

    public interface LoadCallback {
        void onLoaded(String requestKey, String orderCataId, boolean resourceExist);
    }

    public interface ListCallback {
        void onStart();

        void onComplete(Context context, List<Resource> resourceSubList, boolean changed, String message);

        void onFailed(Context context, List<Resource> resourceSubList, boolean netError, String errorMessage);
    }

    public interface LoadListener {
        void onSuccess(Context context, List<Resource> data, boolean success, String message);

        void onCancel();

        void onFailure(Context context, List<Resource> data, boolean success, String message);
    }

    public interface ResourceChangeListener {
        void onUpdateStart();

        void onUpdated();
    }

    public interface ResourceOperationListener {
        void onOperationStart();

        void onOperationComplete(Result result);
    }

    public interface ResourceLoadCallback {
        void onStart();

        void onLoaded(long puid, List<Resource> results, Account account);
    }
}
