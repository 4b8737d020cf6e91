/*
 * Shows a paged list of subject resources fetched over HTTP and returns the ones the user picks to
 * the caller. loadPage requests page 0, fills the shared resources list, then builds the adapter
 * and attaches the click and scroll listeners. When scrolling stops on the last row, the scroll
 * listener advances pageIndex and calls loadMorePages, which appends to the same list and
 * refreshes the adapter. Taps toggle entries in selectedItems, a map the adapter also reads.
 * Submit serializes the picks as a JSON array into the result intent, and onDestroy cancels the
 * latest request.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.SubjectResourceAdapter;
import com.selnevio.recordereditor.entity.SubjectResource;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Route(path = "/recordereditor/activity/SubjectResourceActivity")
public class SubjectResourceActivity extends BaseActivity {
    /**
     * Tag for every Log call in this activity.
     */
    private String logTag = "SubjectResourceActivity";
    private SharedPreferences sharedPreferences;
    /**
     * Holds only the most recent request, because each load overwrites it; onDestroy cancels only
     * that one.
     */
    private Callback.Cancelable requestHandle;
    private List<SubjectResource> resources = new ArrayList<>();
    /**
     * Next page to request. It starts at 0 for the first load. -1 means no more pages: any empty,
     * unsuccessful or incomplete response sets it, and loadMorePages then does nothing. A request
     * error leaves the page to be requested again.
     */
    int pageIndex=0;
    /**
     * Set by onScroll to the first visible row position whenever it changes during a touch scroll
     * or fling.
     */
    private  int lastFirstVisibleItem=0;
    /**
     * True during a fling or touch scroll and false once idle, so onScroll only records positions
     * while the list is moving.
     */
    private boolean isScrolling=false;
    /**
     * Set just before a load-more request and cleared in its onFinished, so an idle stop at the
     * bottom while a request is pending starts no second request.
     */
    private boolean isLoadingMore=false;
    /**
     * Picked items keyed by resource id, so each resource is held at most once; the adapter gets
     * this same map to show each row's pick.
     */
    private Map<String,VoiceNoteItem> selectedItems = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_rs_select_layout);

        // Loads page 0 with 10 rows into the list view, matching the initial pageIndex of 0.
        loadPage(0,10,R.id.subject_res_listview_all,resources);

        findViewById(R.id.subject_select_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the picks and finishes without calling setResult, so the caller gets
                // Android's default RESULT_CANCELED.
                selectedItems.clear();
                finish();
            }
        });

        findViewById(R.id.subject_select_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回已经选择好的资源

                Iterator<String> existedIds = selectedItems.keySet().iterator();
                List<VoiceNoteItem> newItems = new ArrayList<>();
                while(existedIds.hasNext()){
                    String id = existedIds.next();
                    Log.i(logTag,"rrrr:"+selectedItems.get(id).getFileName());
                    newItems.add(selectedItems.get(id));
                }
                // Reuses the launching intent as the result, so the caller gets back its own
                // extras plus the picks.
                Intent intent=getIntent();          //完成以后跳转至监听页面处理相关事件等
                Bundle mbundle=new Bundle();               //实例化bundle
                // fastjson writes the list as a JSON array string under key "1101"; an empty
                // selection gives "[]".
                String resourceJSONString = JSONArray.toJSONString(newItems);
                mbundle.putString("1101",resourceJSONString);
                intent.putExtras(mbundle);
                setResult(RESULT_OK,intent);
                selectedItems.clear();
                finish();
            }
        });
    }
    /**
     @param page 页码 0代表第一页
     @param pagesize 每页显示条数
     @param listViewId 列表ID
     @param resultList 每页数据

     */
    private void loadPage(final int page, final int pagesize, final int listViewId, final List<SubjectResource> resultList){
        // GET request with empty content and field values; page number and size are sent as
        // strings, with the same parameters loadMorePages uses.
        RequestParams httpRequest = new RequestParams("http://notes-api.example/newnote/search2");
        httpRequest.addParameter("indexnames","gsd_baidutiku");
        httpRequest.addParameter("content","");
        httpRequest.addParameter("field","");
        httpRequest.addParameter("pagenum",String.valueOf(page));
        httpRequest.addParameter("pagesize",String.valueOf(pagesize));

        Log.i(logTag, httpRequest.toString());
        requestHandle = com.selnevio.core.xutils.x.http().get(httpRequest, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            // Needs a non-empty body with "statu" true and a "gsd_baidutiku" object under "data";
            // each entry of its "documentcontent" array becomes one SubjectResource appended to
            // resultList.
            public void handleResponse(String jsonStr) {
                if (!ObjectUtils.isEmpty(jsonStr)) {
                    Log.i(logTag, jsonStr);
                    JSONObject jsonObject = JSON.parseObject(jsonStr);
                    boolean statu = jsonObject.getBoolean("statu");
                    if(statu) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject subjectObj = data.getJSONObject("gsd_baidutiku");
                        if(subjectObj!=null) {
                            JSONArray processStatusList = subjectObj.getJSONArray("documentcontent");
                            // With pagesize 10 and ten entries returned, resultList grows from 0
                            // to 10 rows.
                            for (int i = 0; i < processStatusList.size(); i++) {
                                JSONObject status = processStatusList.getJSONObject(i);
                                String title = status.getString("basic_title");
                                SubjectResource rs = new SubjectResource(status.getString("documentId"),title
                                        ,status.getString("basic_keyword"), status.getString("basic_contributor")
                                        ,status.getString("basic_category_no"));
                                resultList.add(rs);
                            }
                            // The adapter and both listeners are created only after page 0
                            // succeeds; if it fails, the list view never gets an adapter and no
                            // further pages load.
                            final SubjectResourceAdapter adapter = new SubjectResourceAdapter(SubjectResourceActivity.this, R.layout.subject_resource_item, resultList, selectedItems);
                            final ListView listView = (ListView) findViewById(listViewId);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                                    // The position is valid because the adapter shows exactly
                                    // resultList.
                                    SubjectResource subjectResource = resultList.get(position);
                                    VoiceNoteItem item = SubjectResource.subjectToMakeItem(subjectResource);
                                    View emptySelIV = view.findViewById(R.id.radioButton);
                                    View selectedIV = view.findViewById(R.id.radioButton1);
                                    // Toggles the pick and swaps the two radio images of the
                                    // tapped row view; the adapter shows each row's pick as it
                                    // binds it.
                                    if(selectedItems.containsKey(item.getResId())){
                                        Log.i(logTag,"resource remove:"+subjectResource.getBasicTitle());
                                        selectedItems.remove(item.getResId());
                                        emptySelIV.setVisibility(View.VISIBLE);
                                        selectedIV.setVisibility(View.GONE);
                                    }else{
                                        Log.i(logTag,"resource save:"+subjectResource.getBasicTitle());
                                        selectedItems.put(item.getResId(),item);
                                        selectedIV.setVisibility(View.VISIBLE);
                                        emptySelIV.setVisibility(View.GONE);
                                    }

                                }
                            });
                            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                                    switch (scrollState) {
                                        case SCROLL_STATE_IDLE:
                                            isScrolling = false;
                                            // Fires only when the last visible row is the last
                                            // item. For example, with 10 rows, the last visible
                                            // position 9 equals the count minus 1, so the next
                                            // page loads.
                                            if(listView.getLastVisiblePosition()==listView.getCount()-1) {
                                                // pageIndex is advanced before the call, so with
                                                // pageIndex 0 the request is for page 1.
                                                if(-1==pageIndex||isLoadingMore){
                                                    break;
                                                }else {
                                                    pageIndex++;
                                                }
                                                loadMorePages(pageIndex, pagesize, resultList,adapter);
                                            }
                                            break;
                                        case SCROLL_STATE_FLING:
                                            isScrolling = true;
                                            break;
                                        case SCROLL_STATE_TOUCH_SCROLL:
                                            isScrolling = true;
                                            break;
                                    }
                                }
                                @Override
                                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    //滑动中记录第一个可见项的位置
                                    if(isScrolling&&(firstVisibleItem<lastFirstVisibleItem||firstVisibleItem>lastFirstVisibleItem)){
                                        lastFirstVisibleItem = firstVisibleItem;
                                    }
                                }
                            });
                            // The adapter is set after the listeners, so the first rows already
                            // respond to taps and scrolls.
                            listView.setAdapter(adapter);
                        }else{
                            // A successful response without the "gsd_baidutiku" object also ends
                            // paging.
                            pageIndex=-1;
                        }
                    }else{
                        pageIndex=-1;
                        Log.i(logTag,"获取题库资源失败！");
                    }
                }else{
                    pageIndex=-1;
                    // An empty body ends paging and tells the user there is no data.
                    Toast.makeText(SubjectResourceActivity.this, getString(R.string.subject_data_is_null), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A network error on the first page shows a toast and leaves pageIndex at 0.
                Log.e(logTag, throwable.toString());
                Toast.makeText(SubjectResourceActivity.this, getString(R.string.exception_network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    private void loadMorePages(final int page, final int pagesize, final List<SubjectResource> resultList, final SubjectResourceAdapter adapter){

        // Guards against the -1 "no more pages" marker if the caller passes it through.
        if(page==-1){
            return;
        }
        // Cleared in onFinished, not on success alone, so an error does not leave loading blocked.
        isLoadingMore=true;
        RequestParams httpRequest = new RequestParams("http://notes-api.example/newnote/search2");
        httpRequest.addParameter("indexnames","gsd_baidutiku");
        httpRequest.addParameter("content","");
        httpRequest.addParameter("field","");
        httpRequest.addParameter("pagenum",String.valueOf(page));
        httpRequest.addParameter("pagesize",String.valueOf(pagesize));

        Log.i(logTag, httpRequest.toString());
        requestHandle = com.selnevio.core.xutils.x.http().get(httpRequest, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String jsonStr) {
                if (!ObjectUtils.isEmpty(jsonStr)) {
                    Log.i(logTag, jsonStr);
                    JSONObject jsonObject = JSON.parseObject(jsonStr);
                    boolean statu = jsonObject.getBoolean("statu");
                    if(statu) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject subjectObj = data.getJSONObject("gsd_baidutiku");
                        if(subjectObj!=null) {
                            JSONArray processStatusList = subjectObj.getJSONArray("documentcontent");
                            for (int i = 0; i < processStatusList.size(); i++) {
                                JSONObject status = processStatusList.getJSONObject(i);
                                String title = status.getString("basic_title");
                                SubjectResource rs = new SubjectResource(status.getString("documentId"),title
                                        ,status.getString("basic_keyword"), status.getString("basic_contributor")
                                        ,status.getString("basic_category_no"));
                                // Appends to the same list the adapter holds, so
                                // notifyDataSetChanged below is enough to show the new rows.
                                resultList.add(rs);
                            }
                            adapter.notifyDataSetChanged();

                        }else{
                            pageIndex=-1;
                            // A response without the object sets the end marker and shows the
                            // subject_data_is_all message.
                            Toast.makeText(SubjectResourceActivity.this, getString(R.string.subject_data_is_all), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Log.i(logTag,"获取题库资源失败！");
                        pageIndex=-1;
                        }
                }else{
                    pageIndex=-1;
                    Toast.makeText(SubjectResourceActivity.this, getString(R.string.subject_data_is_null), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e(logTag, throwable.toString());
                // Undoes the scroll listener's increment. For example, if pageIndex moved from 2
                // to 3 and page 3 fails, it goes back to 2, and the next stop at the bottom
                // requests 3 again.
                pageIndex=page-1;
            }

            @Override
            public void onFinished() {
                // Runs once the request ends, after success or error, so the next stop at the
                // bottom can load.
                isLoadingMore=false;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the last pending request so its callbacks do not run against a finished
        // activity.
        if(requestHandle!=null){
            requestHandle.cancel();
        }
        super.onDestroy();
    }

}
