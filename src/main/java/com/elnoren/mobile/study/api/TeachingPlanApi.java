/*
 * Declares the Retrofit endpoints for courses, classes, teaching plans, PPT folders and files,
 * notices, weights and course management. Paths are relative to the Retrofit base URL. Each @Url
 * method instead takes an address from the caller and differs from its siblings only in the type
 * the body is converted to, such as String, Result, ListData or Course. LiveData methods need a
 * Retrofit instance with a LiveData call adapter and deliver a Resource2. Call methods send
 * nothing until the caller runs execute or enqueue.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.CourseWeightResponse;
import com.elnoren.mobile.fanya.model.CreatePptFolderResponse;
import com.elnoren.mobile.resource.CourseQrCode;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 课程与教学计划接口
 */
public interface TeachingPlanApi {

    /**
     * 获取未结束的课堂直播
     */
    @GET("apis/synclassroom/getUserUnfinishedClassroomLive")
    LiveData<Resource2<String>>getUnfinishedClassroomLive();

    /**
     * Returns the raw body text. fetchTextByUrl does the same, and the Call-based fetchRawByUrl
     * and fetchRawTextByUrl send the same kind of request but leave running it to the caller.
     */
    @GET
    LiveData<Resource2<String>>fetchStringByUrl(@Url String url);

    /**
     * 获取文件夹列表
     */
    @GET("widget/teachingPlan/getFolderList")
    LiveData<Resource2<ClassTaskData>>getFolderList(@Query("courseId") String courseId,
                                                @Query("page") int page,
                                                @Query("pageSize") int pageSize,
                                                @Query("folderId") String folderId
                                                );

    /**
     * Returns the same CreatePptFolderResponse type as createPptFolder; shareType is sent as
     * decimal text, and a null String field is left out of the form.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/updatePPTFolderStatus")
    LiveData<Resource2<CreatePptFolderResponse>>updatePptFolderStatus(@Field("folderId") String folderId,
                                                                 @Field("shareType") int shareType,
                                                                 @Field("parentFolderId") String parentFolderId,
                                                                 @Field("name") String name);

    /**
     * mMaxW, page and pageSize are ints, so they always appear in the query; Retrofit drops a null
     * kw, tag or type from the URL instead of sending it empty.
     */
    @GET("apis/notice/myNotices")
    LiveData<Resource2<String>>getMyNotices(@Query("type") String type,
                                       @Query("mMaxW") int mMaxW,
                                       @Query("kw") String kw,
                                       @Query("tag") String tag,
                                       @Query("page") int page,
                                       @Query("pageSize") int pageSize,
                                       @Query("puid") String puid);

    /**
     * 获取课件列表
     */
    @GET("widget/teachingPlan/getPPTFileList")
    LiveData<Resource2<ClassTaskData>>getPptFileList(@Query("courseId") String courseId,
                                                 @Query("classId") String classId,
                                                 @Query("page") int page,
                                                 @Query("pageSize") int pageSize,
                                                 @Query("parentFolderId") String parentFolderId
                                                 );

    /**
     * A null parentFolderId is left out of the form instead of being sent as an empty value.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPTFolder")
    LiveData<Resource2<CreatePptFolderResponse>>createPptFolder(@Field("courseId") String courseId,
                                                           @Field("name") String name,
                                                           @Field("shareType") int shareType,
                                                           @Field("parentFolderId") String parentFolderId);

    /**
     * analysisWeight is a single string the caller must encode beforehand; flag is sent as its
     * decimal value.
     */
    @FormUrlEncoded
    @POST("scoreAnalysis/phone/setWeights")
    LiveData<Resource2<CourseBaseResponse>>setCourseWeights(@Field("courseId") String courseId,
                                                            @Field("classId") String classId,
                                                            @Field("analysisWeight") String analysisWeight,
                                                            @Field("flag") int flag);


    /**
     * Pages through the plans of one class; page, pageSize and ifPPTList are ints and so are
     * always sent.
     */
    @GET("widget/teachingPlan/getClassroonPlans")
    LiveData<Resource2<ClassTaskData>>getClassroomPlans(@Query("courseId") String courseId,
                                                    @Query("classId") String classId,
                                                    @Query("puid") String puid,
                                                    @Query("page") int page,
                                                    @Query("pageSize") int pageSize,
                                                    @Query("ifPPTList") int ifPPTList);

    /**
     * The fixed fields are written first, then each entry of params. A key that repeats a fixed
     * name is sent twice rather than replacing it, and a null value in params makes Retrofit throw
     * before sending.
     */
    @FormUrlEncoded
    @POST("apis/active/common/saveActiveByBatch")
    LiveData<Resource2<CourseBaseResponse>>saveActivesByBatch(@Field("activeIds") String activeIds,
                                                         @Field("courseId") String courseId,
                                                         @Field("classId") String classId,
                                                         @Field("isPPTLibrary") int isPPTLibrary,
                                                         @FieldMap HashMap<String,String> params);

    /**
     * A GET that carries enc alongside the copy arguments; enc is taken as given from the caller.
     */
    @GET("course/coursecopysingle")
    LiveData<Resource2<CourseBaseResponse>>copyCourseSingle(@Query("newCourseId") String newCourseId,
                                                           @Query("userId") String userId,
                                                           @Query("stringDataIds") String stringDataIds,
                                                           @Query("enc") String enc,
                                                           @Query("copyType") String copyType
                                                           );

    /**
     * Posts to the same path as createPptResult but also sends isUpdate and parentFolderId, and
     * parses the reply into CourseBaseResponse.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPT")
    LiveData<Resource2<CourseBaseResponse>>createPPT(@Field("courseId")String courseId,
                                                     @Field("classId") String classId,
                                                     @Field("pptData") String pptData,
                                                     @Field("fid") String fid,
                                                     @Field("isUpdate") String isUpdate,
                                                        @Field("parentFolderId") String parentFolderId);

    /**
     * Posts a caller-built form to any URL and parses the reply into Result; a null map value
     * makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<Result>>postUrlForm(@Url String url, @FieldMap Map<String, String>params);

    /**
     * All course fields come from params, so the caller must supply every key the server reads.
     */
    @FormUrlEncoded
    @POST("phone/coursecontroller/create")
    LiveData<Resource2<Result>>createCourse(@FieldMap Map<String,String> params);


    /**
     * Returns the raw reply through a Call of String; removeTeacherById posts to a sibling path
     * keyed by teacherId and parses into CourseBaseResponse.
     */
    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher")
    Call<String>removeAssistant(@Query("courseId") String courseId,
                                @Query("userId") String userId);

    /**
     * type is sent as decimal text, and infoData as the caller's pre-built string.
     */
    @FormUrlEncoded
    @POST("apis/vclass/createVClass")
    Call<String>createVClass(@Field("puid") String puid,
                             @Field("uuid") String uuid,
                             @Field("type") int type,
                             @Field("title") String title,
                             @Field("infoData") String infoData);

    /**
     * Same endpoint as forwardSwiftCourseData, but without the swiftcourse field.
     */
    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String>forwardData(@Field("courseId") String courseId,
                            @Field("rootId") String rootId,
                            @Field("dataStr") String dataStr);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/addClsMultiMember")
    Call<String>addClassMembers(@Field("classId") String classId,
                                @Field("courseId") String courseId,
                                @Field("memberType") String memberType,
                                @Field("memberInfo") String memberInfo);

    /**
     * The boolean goes into the form as the text true or false.
     */
    @FormUrlEncoded
    @POST("phone/data/forwardData")
    Call<String>forwardSwiftCourseData(@Field("courseId") String courseId,
                                       @Field("rootId") String rootId,
                                       @Field("dataStr") String dataStr,
                                       @Field("swiftcourse")boolean swiftcourse);

    /**
     * Read counterpart of setCourseWeights. Both values are sent by name, so their order in the
     * signature does not matter on the wire.
     */
    @GET("scoreAnalysis/phone/getweights")
    LiveData<Resource2<CourseWeightResponse>>getCourseWeights(@Query("classId")String classId,
                                                              @Query("courseId")String courseId);


    /**
     * topsign is sent as decimal text; a null parentFolderId is left out of the form.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/fileSetTop")
    LiveData<Resource2<CourseBaseResponse>> setFileTop(@Field("courseId") String courseId,
                                                       @Field("activeId") String activeId,
                                                       @Field("topsign") int topsign,
                                                       @Field("parentFolderId") String parentFolderId
                                                        );



    /**
     * Takes the same pptData text that createPPT and checkPptInfo accept.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/getPPTSameNameCount")
    LiveData<Resource2<CourseBaseResponse>> getPPTSameNameCount(@Field("courseId") String courseId,
                                                                @Field("pptData") String pptData,
                                                                @Field("parentFolderId") String parentFolderId);


    @GET
    Call<ResponseBody>downloadByUrl(@Url String url);



    /**
     * A plain Call of String; any null id is left out of the form.
     */
    @FormUrlEncoded
    @POST("widget/CWareDataController/overFeedback")
    Call<String> submitOverFeedback(@Field("courseId") String courseId,
                                    @Field("classId") String classId,
                                    @Field("activeId") String activeId,
                                    @Field("chatid") String chatid);



    /**
     * Each map entry becomes one form field; batchDeleteCourses and batchReorderCourses take the
     * same shape.
     */
    @FormUrlEncoded
    @POST("mycourse/batchMove")
    Call<String> batchMoveCourses(@FieldMap Map<String, String> data);

    /**
     * cPlanIds is one string, so the caller must join several ids before calling.
     */
    @FormUrlEncoded
    @POST("widget/CWareDataController/deleteCPlansById")
    LiveData<Resource2<CourseBaseResponse>>deleteCPlansById(@Field("cPlanIds") String cPlanIds);

    /**
     * Both values are single strings built by the caller.
     */
    @FormUrlEncoded
    @POST("widget/pptSource/copyPPTSource")
    LiveData<Resource2<CourseBaseResponse>>copyPptSource(@Field("dcourseId") String dcourseId,
                                                      @Field("pptIds") String pptIds);

    /**
     * resourceArray is sent as one text field, so the caller serializes the array first.
     */
    @FormUrlEncoded
    @POST("apis/active/resource/newResourceActive")
    LiveData<Resource2<Result>>newResourceActive(@Field("courseId") String courseId,
                                                @Field("classId") String classId,
                                                @Field("resourceArray") String resourceArray);

    /**
     * sortmax and sortmin are strings here, not ints, so the caller formats them.
     */
    @FormUrlEncoded
    @POST("widget/CWareDataController/sortCPlans")
    LiveData<Resource2<CourseBaseResponse>>sortCPlans(@Field("sortmax") String sortmax,
                                                       @Field("sortmin") String sortmin,
                                                        @Field("cPlanids") String cPlanids,
                                                        @Field("parentFolderId") String parentFolderId);

    @FormUrlEncoded
    @POST("mycourse/batchDelete")
    Call<String> batchDeleteCourses(@FieldMap Map<String, String> data);


    @GET
    LiveData<Resource2<String>> fetchTextByUrl(@Url String url);


    /**
     * The field names courseid and data are sent exactly as written here, in lower case.
     */
    @FormUrlEncoded
    @POST("phone/data/addztchapter")
    LiveData<Resource2<String>> addChapter(@Field("courseid") String courseid,
                                            @Field("data") String data);

    @FormUrlEncoded
    @POST("widget/teachingPlan/movePPTFiles")
    LiveData<Resource2<CourseBaseResponse>> movePptFiles(@Field("activeIds") String activeIds,
                                                       @Field("fromFileId") String fromFileId,
                                                       @Field("toFileId") String toFileId,
                                                         @Field("courseId") String courseId);
    /**
     * Like removeTeacherById, this Call is converted into CourseBaseResponse rather than a raw
     * string; isfiled is passed as a string.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/updateClassFiled")
    Call<CourseBaseResponse> updateClassFiled(@Field("courseId") String courseId,
                                              @Field("classId") String classId,
                                              @Field("isfiled") String isfiled);


    @FormUrlEncoded
    @POST("mycourse/batchReOrder")
    Call<String> batchReorderCourses(@FieldMap Map<String, String> params);

    /**
     * Parses the reply into ListData rather than returning raw text.
     */
    @GET
    LiveData<Resource2<ListData>> fetchListByUrl(@Url String url);

    /**
     * Sends activeId and pptData and parses the reply into CourseBaseResponse.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/checkPPTInfo")
    LiveData<Resource2<CourseBaseResponse>> checkPptInfo(@Field("activeId") String activeId,
                                                     @Field("pptData") String pptData);


    /**
     * Posts to the same path as createPPT without isUpdate or parentFolderId, and parses the reply
     * into Result instead.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPT")
    LiveData<Resource2<Result>> createPptResult(@Field("courseId") String courseId,
                                                 @Field("classId") String classId,
                                                 @Field("pptData") String pptData,
                                                 @Field("fid") String fid);


    /**
     * A null value in data makes Retrofit throw before the request is sent; renameCatalog behaves
     * the same.
     */
    @FormUrlEncoded
    @POST("mycourse/createCataLog")
    Call<String> createCatalog(@FieldMap Map<String, String> data);

    @GET
    LiveData<Resource2<Result>> fetchResultByUrl(@Url String url);


    /**
     * Updates an existing PPT by activeId, while createPPT makes one from courseId and classId.
     */
    @FormUrlEncoded
    @POST("widget/teachingPlan/updatePPT")
    LiveData<Resource2<CourseBaseResponse>> updatePPT
    (
            @Field("activeId") String activeId,
            @Field("pptData") String pptData
    );


    @FormUrlEncoded
    @POST("mycourse/cataLogReName")
    Call<String> renameCatalog(@FieldMap Map<String, String> data);

    @GET
    LiveData<Resource2<Result>> fetchAckByUrl(@Url String url);

    /**
     * Every map entry becomes a form field, and the reply is parsed into Result.
     */
    @FormUrlEncoded
    @POST("phone/coursecontroller/updateCourseCover_client?")
    LiveData<Resource2<Result>> updateCourseCover(@FieldMap Map<String, String> data);

    @GET("teachingClassPhoneManage/phone/deleteAssistantOrTeacher2")
    Call<CourseBaseResponse>removeTeacherById(@Query("courseId") String courseId,
                                        @Query("teacherId") String teacherId);

    /**
     * Like the Call of String fetchers that follow it, this sends a GET to the given URL and
     * returns the body as text; only the names tell them apart.
     */
    @GET
    Call<String> fetchRawByUrl(@Url String url);


    @GET
    Call<String> fetchSyncByUrl(@Url String url);

    @GET
    Call<String> fetchCheckByUrl(@Url String url);

    @GET
    Call<String> fetchSettingByUrl(@Url String url);

    @GET
    Call<String> fetchSignByUrl(@Url String url);

    @GET
    Call<String> fetchStatusByUrl(@Url String url);

    /**
     * The Result-typed fetchers here share one shape: a GET to the given URL with the body
     * converted into Result.
     */
    @GET
    LiveData<Resource2<Result>> fetchCountByUrl(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchInfoByUrl(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchDetailByUrl(@Url String url);

    /**
     * Converts the reply into a list of CourseAuthority; fetchAuthorityListByUrl does the same
     * through a Call.
     */
    @GET
    LiveData<Resource2<List<CourseAuthority>>> fetchAuthoritiesByUrl(@Url String url);


    /**
     * Uses the fully qualified Course type, which is the same class that fetchCourseRawByUrl
     * returns through a Call.
     */
    @GET
    LiveData<Resource2<com.elnoren.fanya.common.model.Course>> fetchCourseByUrl(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchOperationByUrl(@Url String url);


    @GET
    Call<String> fetchRawTextByUrl(@Url String url);

    @GET
    LiveData<Resource2<Result>> fetchPermissionByUrl(@Url String url);


    /**
     * The body is converted into a List of CourseManageItem, so the reply must be in a list form
     * the converter accepts.
     */
    @GET("teachingClassPhoneManage/phone/getTeacher")
    Call<List<CourseManageItem>> getTeachers(@Query("courseId") String courseId);

    @GET
    Call<List<CourseAuthority>> fetchAuthorityListByUrl(@Url String url);

    @GET
    Call<Course> fetchCourseRawByUrl(@Url String url);

    /**
     * Converts the reply into CourseQrCode.
     */
    @GET
    Call<CourseQrCode> fetchQrCodeByUrl(@Url String url);

}
