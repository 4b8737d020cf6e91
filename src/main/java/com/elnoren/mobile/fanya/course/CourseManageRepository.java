/*
 * Loads course team data over the network and hands the results to observers through LiveData held
 * by one shared instance. Each public fetch method builds a request through NetworkClient with its
 * own ResponseParser, so the raw body becomes model objects during parsing. The async callback
 * then posts the parsed value, or null on failure, into a MediatorLiveData field. Each fetch
 * method returns the same LiveData object on every call, so repeated calls overwrite one another
 * and observers see only the latest posted value. The JSON helpers catch JSONException and fall
 * back to empty lists.
 */
package com.elnoren.mobile.fanya.course;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.converter.ResponseParser;
import com.elnoren.mobile.ApiConstants;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseManageRepository {

    private static CourseManageRepository instance;

    /**
     * Package-private, unlike the other two fields, so other classes in this package can reach it
     * directly.
     */
    MediatorLiveData<List<CourseManageItem>> manageItemsLiveData = new MediatorLiveData<>();

    private MediatorLiveData<List<CourseAuthority>> authoritiesLiveData = new MediatorLiveData<>();

    private MediatorLiveData<CourseBaseResponse> baseResponseLiveData = new MediatorLiveData<>();

    /**
     * Created lazily on the first call; the null check is repeated inside the lock so a thread
     * that waited on the lock returns the instance another thread already made.
     */
    public static CourseManageRepository getInstance() {
        if (instance == null) {
            synchronized (CourseManageRepository.class) {
                if (instance == null) {
                    instance = new CourseManageRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once with the shared LiveData, and the value arrives later. Retrofit gives a null
     * body for an HTTP error response, so that case posts null just as a network failure does, and
     * observers must treat null as no data.
     */
    public LiveData<List<CourseManageItem>> fetchManageItems(String courseId) {
        NetworkClient.getInstance()
                .withParser(new ResponseParser<List<CourseManageItem>>() {
                    @Override
                    public List<CourseManageItem> parse(ResponseBody responseBody) throws IOException {
                        // The parser runs before onResponse, so the callback already receives the
                        // flattened item list.
                        return parseManageItems(responseBody.string());
                    }
                })
                .baseUrl(ApiConstants.BASE_URL)
                .create(TeachingPlanApi.class)
                .getTeachers(courseId)
                .enqueue(new Callback<List<CourseManageItem>>() {
                    @Override
                    public void onResponse(Call<List<CourseManageItem>> call, Response<List<CourseManageItem>> response) {
                        List<CourseManageItem> items = response.body();
                        // postValue can be called from any thread and delivers on the main thread;
                        // if several posts happen before delivery, only the last reaches
                        // observers.
                        manageItemsLiveData.postValue(items);
                    }

                    @Override
                    public void onFailure(Call<List<CourseManageItem>> call, Throwable t) {
                        manageItemsLiveData.postValue(null);
                    }
                });
        return manageItemsLiveData;
    }

    // Builds: teacher header, teacher rows, assistant header, assistant rows.
    private List<CourseManageItem> parseManageItems(String jsonData) {
        // Missing input, a result other than 1, or malformed JSON each return an empty list.
        List<CourseManageItem> manageItems = new ArrayList<>();
        if (StringUtils3.isEmpty(jsonData)) {
            return manageItems;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int result = jsonObject.optInt("result");
            if (result == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // A missing data object or missing lists are replaced by empty ones, so when
                // result is 1 both title items are added even when there are no people.
                if (dataObj == null) {
                    dataObj = new JSONObject();
                }
                JSONArray teacherArray = dataObj.optJSONArray("teamTeacherList");
                if (teacherArray == null) {
                    teacherArray = new JSONArray();
                }
                CourseManageItem teacherTitleItem = new CourseManageItem();
                // Worked example: two teachers and no assistants give four items in order: a 17922
                // item with empty false, two 17925 items, then a 17923 item with empty true.
                teacherTitleItem.setType(17922);
                if (teacherArray.length() > 0) {
                    teacherTitleItem.setEmpty(false);
                } else {
                    teacherTitleItem.setEmpty(true);
                }
                manageItems.add(teacherTitleItem);
                for (int i = 0; i < teacherArray.length(); i++) {
                    // Each element is turned back into a string and mapped to CourseTeacher
                    // through JsonHelper. Teacher and assistant rows share type 17925 and the same
                    // model class, so only their position after the title items tells them apart.
                    String elementJsonData = teacherArray.get(i).toString();
                    CourseTeacher teacher = JsonHelper.getInstance().fromJson(elementJsonData, CourseTeacher.class);
                    CourseManageItem teacherItem = new CourseManageItem();
                    teacherItem.setType(17925);
                    teacherItem.setCourseTeacher(teacher);
                    manageItems.add(teacherItem);
                }
                JSONArray assistantArray = dataObj.optJSONArray("teamAssistantList");
                if (assistantArray == null) {
                    assistantArray = new JSONArray();
                }
                CourseManageItem assistantTitleItem = new CourseManageItem();
                assistantTitleItem.setType(17923);
                if (assistantArray.length() > 0) {
                    assistantTitleItem.setEmpty(false);
                } else {
                    assistantTitleItem.setEmpty(true);
                }
                manageItems.add(assistantTitleItem);
                for (int i = 0; i < assistantArray.length(); i++) {
                    String elementJsonData = assistantArray.get(i).toString();
                    CourseTeacher assistant = JsonHelper.getInstance().fromJson(elementJsonData, CourseTeacher.class);
                    CourseManageItem assistantItem = new CourseManageItem();
                    assistantItem.setType(17925);
                    assistantItem.setCourseTeacher(assistant);
                    manageItems.add(assistantItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return manageItems;
    }

    /**
     * The puid is read from the current account at call time, so the URL built by FanyaApiUrls is
     * for whichever user is signed in at that moment.
     */
    public LiveData<List<CourseAuthority>> fetchAuthorities(String clazzId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = FanyaApiUrls.getCourseAuthorityUrl(clazzId, puid);
        NetworkClient.getInstance()
                .withParser(new ResponseParser<List<CourseAuthority>>() {
                    @Override
                    public List<CourseAuthority> parse(ResponseBody responseBody) throws IOException {
                        return parseAuthorities(responseBody.string());
                    }
                })
                .baseUrl(ApiConstants.BASE_URL)
                .create(TeachingPlanApi.class)
                .fetchAuthorityListByUrl(url)
                .enqueue(new Callback<List<CourseAuthority>>() {
                    @Override
                    public void onResponse(Call<List<CourseAuthority>> call, Response<List<CourseAuthority>> response) {
                        List<CourseAuthority> items = response.body();
                        authoritiesLiveData.postValue(items);
                    }

                    @Override
                    public void onFailure(Call<List<CourseAuthority>> call, Throwable t) {
                        authoritiesLiveData.postValue(null);
                    }
                });
        return authoritiesLiveData;
    }

    /**
     * Only the top-level data array is read, and it is mapped as a whole to a list of
     * CourseAuthority; if that array is missing or the JSON is malformed, the result is an empty
     * list.
     */
    private List<CourseAuthority> parseAuthorities(String jsonData) {
        List<CourseAuthority> authorities = new ArrayList<>();
        if (StringUtils3.isEmpty(jsonData)) {
            return authorities;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                authorities = JsonHelper.getInstance().fromJson(jsonArray.toString(),
                        new TypeToken<List<CourseAuthority>>() {
                        }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorities;
    }

    /**
     * Issues the removeTeacherById call for the course and chat id and posts its parsed response.
     * The whole body maps straight to CourseBaseResponse and no result field is checked here, so
     * callers inspect the returned object; null means the request failed or had no body.
     */
    public LiveData<CourseBaseResponse> fetchBaseResponse(String courseId, String chatId) {
        NetworkClient.getInstance()
                .withParser(new ResponseParser<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse parse(ResponseBody responseBody) throws IOException {
                        return JsonHelper.getInstance().fromJson(responseBody.string(),
                                CourseBaseResponse.class);
                    }
                })
                .baseUrl(ApiConstants.BASE_URL)
                .create(TeachingPlanApi.class)
                .removeTeacherById(courseId, chatId)
                .enqueue(new Callback<CourseBaseResponse>() {
                    @Override
                    public void onResponse(Call<CourseBaseResponse> call, Response<CourseBaseResponse> response) {
                        CourseBaseResponse base = response.body();
                        baseResponseLiveData.postValue(base);
                    }

                    @Override
                    public void onFailure(Call<CourseBaseResponse> call, Throwable t) {
                        baseResponseLiveData.postValue(null);
                    }
                });
        return baseResponseLiveData;
    }
}
