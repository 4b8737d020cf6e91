package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a class's group ("group"; none: the whole class), those whose name holds the
 * keyword. Shown as a screen of its own or inside the class search.
 */
public class ClassManageGroupMemberActivity extends BaseSearchFragment {

    public static ClassManageGroupMemberActivity newInstance(Bundle args) {
        ClassManageGroupMemberActivity fragment = new ClassManageGroupMemberActivity();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<? extends Parcelable> loadItems() throws Exception {
        Clazz clazz = args().getParcelable("class");
        Course course = args().getParcelable("course");
        ClassManageGroup group = args().getParcelable("group");
        long groupId = group == null ? 0 : group.getGroupId();
        String url = FanyaApiUrls.getStudentListUrl(course.id, clazz.id, groupId, 1, 500, 0, "0");
        JsonObject json = new Gson().fromJson(DataLoader.load(url, null), JsonObject.class);
        if (json == null || !json.has("data") || !json.getAsJsonObject("data").has("list")) {
            return new ArrayList<ClassManageStudent>();
        }
        return new Gson().fromJson(json.getAsJsonObject("data").get("list"),
                new TypeToken<List<ClassManageStudent>>() {
                }.getType());
    }

    /**
     * Whether the fragment took the back key; it takes none.
     */
    public boolean onBackPressed() {
        return false;
    }
}
