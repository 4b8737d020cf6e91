/*
 * Remembers, per owner, the position of each resource within its catalogue, in a SQLite table
 * whose primary key is owner, catalogue and key, so each triple holds one order. updateOrder
 * upserts a single row and fills in the signed-in user's uid when the resource names no owner.
 * updateOrders runs it over a list inside one transaction. findResource reads one order back as a
 * Resource, and getOrders loads all of an owner's orders into a map keyed "cataid/key".
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The order of each of a user's resources in its folder, as set on the device or by the sort
 * service.
 */
public class ResourceOrderDao extends SQLiteOpenHelper {

    /**
     * One helper is shared by the process and made on the first getInstance call; the private
     * constructor forces that path.
     */
    private static ResourceOrderDao instance;

    private ResourceOrderDao(Context context) {
        super(context.getApplicationContext(), "resource_order.db", null, 1);
    }

    public static synchronized ResourceOrderDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceOrderDao(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what lets CONFLICT_REPLACE in updateOrder overwrite a row
        // instead of adding a duplicate.
        db.execSQL("CREATE TABLE resource_order (owner TEXT, cataid TEXT, res_key TEXT, norder INTEGER,"
                + " PRIMARY KEY (owner, cataid, res_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void updateOrders(List<Resource> resources) {
        SQLiteDatabase db = getWritableDatabase();
        // The whole list is written in one transaction. updateOrder gets the same database from
        // this helper, so its writes join it. If any write throws, endTransaction without
        // setTransactionSuccessful rolls back every row.
        db.beginTransaction();
        try {
            for (Resource resource : resources) {
                updateOrder(resource, resource.getOrder());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the order for the resource (of the signed-in user when it names no owner).
     */
    public boolean updateOrder(Resource resource, int order) {
        // A resource with no owner is filed under the current account's uid, so findResource and
        // getOrders must be asked with that uid to see it.
        String owner = resource.getOwner() != null ? resource.getOwner() : AccountManager.getInstance().getUid();
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("cataid", resource.getCataid());
        values.put("res_key", resource.getKey());
        values.put("norder", order);
        // REPLACE removes the old row with the same owner, catalogue and key and inserts this one.
        // insertWithOnConflict returns -1 on failure, which gives false.
        return getWritableDatabase().insertWithOnConflict("resource_order", null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * The user's stored resource with that catalog id and key (owner, cataid, key, order), or null.
     */
    public Resource findResource(String owner, String cataid, String key) {
        // Only norder is read; the other fields of the returned Resource are copied from the
        // arguments.
        Cursor cursor = getReadableDatabase().query("resource_order", new String[]{"norder"},
                "owner = ? AND cataid = ? AND res_key = ?", new String[]{owner, cataid, key}, null, null, null);
        try {
            // When no row exists for the triple, the result is null, not a default order.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Resource resource = new Resource();
            resource.setOwner(owner);
            resource.setCataid(cataid);
            resource.setKey(key);
            resource.setOrder(cursor.getInt(0));
            return resource;
        } finally {
            cursor.close();
        }
    }

    /**
     * The user's stored orders by "cataid/key".
     */
    public Map<String, Integer> getOrders(String owner) {
        Map<String, Integer> orders = new HashMap<>();
        Cursor cursor = getReadableDatabase().query("resource_order", new String[]{"cataid", "res_key", "norder"},
                "owner = ?", new String[]{owner == null ? "" : owner}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Example: cataid "c1", key "k7" and norder 3 become the entry "c1/k7" -> 3.
                orders.put(cursor.getString(0) + "/" + cursor.getString(1), cursor.getInt(2));
            }
        } finally {
            cursor.close();
        }
        return orders;
    }
}
