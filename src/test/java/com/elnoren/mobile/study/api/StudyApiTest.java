/*
 * Robolectric tests for the study service APIs that NetworkClient builds against LEARN_BASE_URL,
 * answered by a stub backend for study.example. Each call returns LiveData of Resource2 that
 * starts out loading. settle() attaches an observer and polls until the value leaves the loading
 * state. The tests then check success or error, the raw or enveloped data, and what was sent.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.study.account.CheckPhoneResult;
import com.elnoren.mobile.study.bean.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StudyApiTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("study.example");
        Backend.reset();
    }

    /**
     * An always-active observer keeps the LiveData active while the value is polled until it is no
     * longer loading; the observer is never removed.
     */
    private static <T> Resource2<T> settle(LiveData<Resource2<T>> data) {
        data.observeForever(r -> { });
        Wait.until(() -> !data.getValue().isLoading());
        return data.getValue();
    }

    @Test
    public void apkInfoPostsItsFormAndReturnsTheReplyText() {
        Backend.reply("study.example/apis/apk/apkInfos.jspx", "{\"version\":\"5.1\"}");
        ApkInfoApi api = NetworkClient.getInstance().baseUrl(UserRightsApi.LEARN_BASE_URL).create(ApkInfoApi.class);
        // A null second argument is left out of the form, as the missing puid key shows.
        LiveData<Resource2<String>> data = api.getApkInfos("app-1", null);
        // Before settling, the value is already a loading Resource2.
        assertTrue(data.getValue().isLoading());
        Resource2<String> result = settle(data);

        assertTrue(result.isSuccessful());
        // The reply body comes back as raw text, unparsed.
        assertEquals("{\"version\":\"5.1\"}", result.getData());
        Backend.Request request = Backend.requests("/apis/apk/apkInfos.jspx").get(0);
        assertEquals("POST", request.method);
        assertEquals("app-1", request.form.get("apkid"));
        assertFalse(request.form.containsKey("puid"));
    }

    @Test
    public void serverConfigAndUserRightsComeInTheirEnvelope() {
        Backend.reply("study.example/apis/service/config", "{\"result\":1,\"data\":{}}");
        Backend.reply("study.example/apis/service/userRights", "{\"result\":0,\"msg\":\"未登录\"}");
        NetworkClient client = NetworkClient.getInstance();
        // Both replies parse into the Data envelope. A result of 0 still yields Data whose msg is
        // the reply's text and whose data is null.
        Resource2<Data<ServerConfig>> config = settle(client.baseUrl(UserRightsApi.LEARN_BASE_URL).create(ServerConfigApi.class).getServerConfig());
        Resource2<Data<CheckPhoneResult>> rights = settle(client.baseUrl(UserRightsApi.LEARN_BASE_URL).create(UserRightsApi.class).getUserRights());

        assertEquals(1, config.getData().getResult());
        assertEquals(0, rights.getData().getResult());
        assertEquals("未登录", rights.getData().getMsg());
        assertNull(rights.getData().getData());
    }

    @Test
    public void aMissingReplyIsAnError() {
        // With no reply stubbed for the config path, the resource settles as an error.
        Resource2<Data<ServerConfig>> config = settle(NetworkClient.getInstance().baseUrl(UserRightsApi.LEARN_BASE_URL)
                .create(ServerConfigApi.class).getServerConfig());
        assertTrue(config.isError());
    }
}
