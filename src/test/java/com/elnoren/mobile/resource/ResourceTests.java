/*
 * Shared fixture for the resource tests. setUp must run before the activity under test is built,
 * because it registers the list reply, writes the signed-in account into preferences and clears
 * two singletons, so nothing loaded by an earlier test is reused.
 */
package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.mobile.resource.dao.ResourceOrderDao;
import com.elnoren.study.account.AccountManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import host.Backend;

/**
 * The signed-in user 1001 and a folder f1 (cfid 7) holding a course c1, a class k2 (on top) and an
 * app a3, on the backend stand-in; the loader and order store start afresh.
 */
public final class ResourceTests {

    /**
     * Each content value is itself a JSON string inside the outer JSON, hence the double escaping.
     * f1's subResource holds c1, k2 and a3 with orders 1 to 3, with topsign on k2, while f2 holds
     * nothing.
     */
    public static final String LIST = "{\"result\":1,\"list\":[{\"cataid\":\"100000017\",\"key\":\"f1\","
            + "\"content\":\"{\\\"cfid\\\":7,\\\"folderName\\\":\\\"我的课程\\\"}\",\"order\":1,\"subResource\":["
            + "{\"cataid\":\"100000002\",\"key\":\"c1\",\"content\":\"{\\\"id\\\":\\\"c1\\\",\\\"name\\\":\\\"高等数学\\\"}\",\"order\":1},"
            + "{\"cataid\":\"100000002\",\"key\":\"k2\",\"content\":\"{\\\"id\\\":\\\"k2\\\",\\\"name\\\":\\\"一班\\\",\\\"course\\\":{}}\",\"order\":2,\"topsign\":1},"
            + "{\"cataid\":\"100000001\",\"key\":\"a3\",\"content\":\"{\\\"appid\\\":\\\"1001\\\",\\\"name\\\":\\\"书签\\\"}\",\"order\":3}]},"
            + "{\"cataid\":\"100000017\",\"key\":\"f2\",\"content\":\"{\\\"cfid\\\":8,\\\"folderName\\\":\\\"归档\\\"}\",\"order\":2}]}";

    private ResourceTests() {
    }

    public static void setUp() throws Exception {
        // Both hosts are started here: the resource list lives on home.example, and the class and
        // course calls of other tests use mobilelearn.example.
        Backend.start("home.example", "mobilelearn.example");
        Backend.reset();
        Backend.reply("home.example/apis/resource/list", LIST);
        // commit rather than apply writes the account synchronously, so AccountManager.init on the
        // next line reads user 1001.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        // Nulls the static instance fields by reflection, so the next getInstance builds new
        // objects for this test; renaming either field makes getDeclaredField throw.
        for (Class<?> c : new Class<?>[]{ResourceLoader.class, ResourceOrderDao.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
