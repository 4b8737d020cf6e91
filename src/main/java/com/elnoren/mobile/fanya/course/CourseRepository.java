/*
 * Fetches one course together with its classes, and sends a class update, delivering each result
 * through LiveData owned by one shared instance. fetchCourse builds a query URL from the course id
 * and the signed-in user's puid. The ResponseParser turns the body into a Course, and the callback
 * posts it into courseLiveData. fetchCourseBaseResponse follows the same path but maps the whole
 * body to CourseBaseResponse. Each method returns the same LiveData object on every call, so later
 * results replace earlier ones.
 */
package com.elnoren.mobile.fanya.course;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.converter.ResponseParser;
import com.elnoren.mobile.ApiConstants;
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

public class CourseRepository {

    private static CourseRepository instance;

    /**
     * Package-private, so classes in this package can reach it without going through fetchCourse.
     */
    MediatorLiveData<Course> courseLiveData = new MediatorLiveData<>();

    private MediatorLiveData<CourseBaseResponse> baseResponseLiveData = new MediatorLiveData<>();

    public static CourseRepository getInstance() {
        if (instance == null) {
            synchronized (CourseRepository.class) {
                if (instance == null) {
                    instance = new CourseRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The fields list in the URL chooses which course and class fields the server returns, and
     * parseCourse reads only some of them, so a new model field has to be added both to that list
     * and to the parser.
     */
    public LiveData<Course> fetchCourse(String courseId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = String.format("https://course-api.example/gas/course?id=%s&userid=%s&fields=id,role,name,bbsid,imageurl,chatid,teacherfactor,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(1)&view=json", courseId, puid);
        NetworkClient.getInstance()
                .withParser(new ResponseParser<Course>() {
                    @Override
                    public Course parse(ResponseBody responseBody) throws IOException {
                        return parseCourse(responseBody.string());
                    }
                })
                .baseUrl(ApiConstants.BASE_URL)
                .create(TeachingPlanApi.class)
                .fetchCourseRawByUrl(url)
                .enqueue(new Callback<Course>() {
                    @Override
                    public void onResponse(Call<Course> call, Response<Course> response) {
                        Course course = response.body();
                        courseLiveData.postValue(course);
                    }

                    @Override
                    public void onFailure(Call<Course> call, Throwable t) {
                        // A failed request posts null, the same as a response without a body.
                        courseLiveData.postValue(null);
                    }
                });
        return courseLiveData;
    }

    /**
     * Returns null for empty input, a missing or empty data array, or malformed JSON; otherwise
     * only the first element of data is used. A missing string field comes back empty from
     * optString, and a missing role becomes 0 from optInt.
     */
    private Course parseCourse(String jsonData) {
        if (StringUtils3.isEmpty(jsonData)) {
            return null;
        }
        Course course = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                JSONObject data = (JSONObject) dataArray.get(0);
                course = new Course();
                course.id = data.optString("id");
                course.role = data.optInt("role");
                course.bbsid = data.optString("bbsid");
                course.name = data.optString("name");
                course.imageurl = data.optString("imageurl");
                course.teacherfactor = data.optString("teacherfactor");
                // clazzList stays unset when the clazz object is absent. When it is present, its
                // data string is parsed by Gson as a list, and a null result becomes an empty list
                // so callers can iterate it.
                JSONObject classJsonObj = data.optJSONObject("clazz");
                if (classJsonObj != null) {
                    List<Clazz> clazzList = JsonHelper.getInstance().fromJson(classJsonObj.optString("data"),
                            new TypeToken<List<Clazz>>() {
                            }.getType());
                    if (clazzList == null) {
                        clazzList = new ArrayList<>();
                    }
                    course.clazzList = new ArrayList<>();
                    course.clazzList.addAll(clazzList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Sends updateClassFiled with the course id, department ids and cpi. The raw body maps
     * straight to CourseBaseResponse, and null is posted when the request fails or the response
     * has no body. This LiveData is separate from the one in CourseManageRepository.
     */
    public LiveData<CourseBaseResponse> fetchCourseBaseResponse(String courseId,String deptIds,String cpi) {
        NetworkClient.getInstance()
                .withParser(new ResponseParser<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse parse(ResponseBody responseBody) throws IOException {
                        return JsonHelper.getInstance().fromJson(responseBody.string(), CourseBaseResponse.class);
                    }
                })
                .baseUrl(ApiConstants.BASE_URL)
                .create(TeachingPlanApi.class)
                .updateClassFiled(courseId, deptIds, cpi)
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
