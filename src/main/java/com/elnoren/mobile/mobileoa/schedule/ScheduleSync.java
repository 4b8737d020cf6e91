package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.os.Handler;

import com.elnoren.core.util.ConvertUtil;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.mobile.study.api.TodoApi;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.mobile.util.PreferenceUtil;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleSync {

	/**
	 * Used both as the client source value sent to the server and as the doType meaning synced
	 * with the server.
	 */
	public static final int DEFAULT_FLAG = 0;

	/**
	 * 上传待办至服务器
	 */
	public static void uploadSchedule(final Context context,final ScheduleInfo data) {

				OkHttpClient okHttpClient = new OkHttpClient();
				FormBody.Builder builder = new FormBody.Builder();
				builder.add("cId", data.getCid() + "");
				String content = new Gson().toJson(data);
				builder.add("content", content);
				builder.add("account", data.getAccount());
				builder.add("isFinished", "0");
				builder.add("clientSource", DEFAULT_FLAG + "");

				// addTodo receives the cid, the JSON of the whole record, isFinished "0", the
				// account and the client source.
				NetworkClient.getInstance()
						.baseUrl("https://todo.app.example/")
						.create(TodoApi.class)
						.addTodo(data.getCid() + "", new Gson().toJson(data), "0",data.getAccount(), DEFAULT_FLAG + "")
						.enqueue(new Callback<String>() {
							@Override
							public void onResponse(Call<String> call, Response<String> response) {
								ScheduleServerResult scheduleData = JsonHelper.getInstance().fromJson(response.body(), ScheduleServerResult.class);
								//上传成功后获取服务器生成的sid
								int sid = scheduleData != null ? ConvertUtil.toInt(scheduleData.getData()) : 0;
								// Only result 1 stores the sid and resets doType to 0; any other
								// result, or a body that cannot be parsed, leaves the local row
								// unchanged.
								if (scheduleData == null || scheduleData.getResult() != 1) { //上传失败
									if (scheduleData != null) {
										scheduleData.getResult();
									}
								} else { //上传成功
									//更新sid
									ScheduleDbHelper.getInstance(context).updateSid(data.getCid(), sid);
									//更新doType
									ScheduleDbHelper.getInstance(context).updateDoType(data.getCid(), DEFAULT_FLAG);
								}
							}

							@Override
							public void onFailure(Call<String> call, Throwable t) {

							}
						});

	}
	
	/**
	 * 从服务器删除待办
	 */
	public static void deleteSchedule(final Context context,final ScheduleInfo data) {
		
		// Returns without any request when there is no record.
		if (data == null) {
			return;
		}
		
		if (data.getSid() == 0) { //从本地库中直接删除
			ScheduleDbHelper.getInstance(context).deleteSchedule(data.getCid());
			return;
		}

		ScheduleActionParm actionParm = new ScheduleActionParm();
		actionParm.setAccount(data.getAccount());
		actionParm.setClientSource(DEFAULT_FLAG);
		List<ServerScheduleData> todos = new ArrayList<ServerScheduleData>();
		ServerScheduleData todo = new ServerScheduleData();
		todo.setId(data.getSid());
		String content = new Gson().toJson(data);
		todo.setContent(content);
		todo.setIsFinished(data.getDonestate());
		todos.add(todo);
		actionParm.setTodos(todos);
		MediaType type = MediaType.parse("text/json; charset=utf-8");
		NetworkClient.getInstance()
				.baseUrl("https://todo.app.example/")
				.create(TodoApi.class)
				.deleteTodo(RequestBody.create(type, new Gson().toJson(actionParm)))
				.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {


							String result = response.body();
							// With an empty body nothing changes locally, so the row keeps the
							// doType 3 that removeSchedule set before calling here.
							if (!StringUtils3.isEmpty(result)) {
								//请求成功
								ScheduleServerResult rs = JsonHelper.getInstance().fromJson(result, ScheduleServerResult.class);
								if (rs == null || rs.result != 1) { //删除失败
									if (rs != null) {
										int code = rs.result;
									}
								} else { //删除成功
									// The local row is removed only after the server confirms the
									// deletion with result 1.
									ScheduleDbHelper.getInstance(context).deleteSchedule(data.getCid());
								}
							}

					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {

					}
				});

	}

	public static void updateSchedule(final Context context,final ScheduleInfo data) {
		final Handler mHandler = new Handler(context.getMainLooper());

			// Builds the same one-entry payload as deleteSchedule, but sends it to editTodo.
			ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
			scheduleActionParm.setAccount(data.getAccount());
			scheduleActionParm.setClientSource(DEFAULT_FLAG);
			List<ServerScheduleData> todos = new ArrayList<ServerScheduleData>();
			ServerScheduleData todo = new ServerScheduleData();
			todo.setId(data.getSid());
			String content = new Gson().toJson(data);
			todo.setContent(content);
			todo.setIsFinished(data.getDonestate());
			todos.add(todo);
			scheduleActionParm.setTodos(todos);
			MediaType type = MediaType.parse("text/json; charset=utf-8");

			NetworkClient.getInstance()
					.baseUrl("https://todo.app.example/")
					.create(TodoApi.class)
					.editTodo(RequestBody.create(type, new Gson().toJson(scheduleActionParm)))
					.enqueue(new Callback<String>() {
						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							// doType goes back to 0 only after an HTTP success with result 1;
							// otherwise the row keeps the 2 set by ScheduleManager.updateSchedule.
							if (response.isSuccessful()) {

								String result = response.body();
								if (!StringUtils3.isEmpty(result)) {
									//请求成功
									ScheduleServerResult rs = JsonHelper.getInstance().fromJson(result, ScheduleServerResult.class);
									if (rs == null || rs.result != 1) { //更新失败
										if (rs != null) {
											int code = rs.result;
										}
									} else { //更新成功
										//更新doType
										ScheduleDbHelper.getInstance(context).updateDoType(data.getCid(), DEFAULT_FLAG);
									}
								}

							}

						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {

						}
					});

	}


	/**
	 * 上传标签至服务器
	 */
	public static void uploadLabel(final Context context,final ScheduleLabelInfo data,LabelCallback callback) {

		// A null label sends nothing and never calls the callback.
		if(data == null)
			return;

		NetworkClient.getInstance()
				.baseUrl("https://todo.app.example/")
				.create(TodoApi.class)
				.addLabel(data.getCid()+"",new Gson().toJson(data),data.getLabelname(),data.getAccount(),DEFAULT_FLAG+"")
				.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						if(response.isSuccessful()){
							ScheduleServerResult rs = JsonHelper.getInstance().fromJson(response.body(), ScheduleServerResult.class);
							if(rs != null && rs.result == 1){//上传成功
								//更新服务器id
								ServerLabelData serverLabelData = JsonHelper.getInstance().fromJson(rs.data,ServerLabelData.class);
								ScheduleDbHelper.getInstance(context).updateLabelSid(data.getCid(),serverLabelData.getId());
								ScheduleDbHelper.getInstance(context).updateLabelDoType(data.getCid(),DEFAULT_FLAG);
								callback.onLabelUploaded(serverLabelData.getId());
							}else{//上传失败
								if (rs != null) {
									int code = rs.result;
								}
							}
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {

					}
				});
	}

	/**
	 * 删除标签/向服务端同步标签
	 */
	public static boolean syncLabelAndTodos(final Context context,final ScheduleLabelInfo data) {
		final Handler mHandler = new Handler(context.getMainLooper());
		// Every to-do carrying this label name for the account is rewritten locally with
		// DEFAULT_FLAG and an empty label before the label is handled, so the to-dos are detached
		// whichever branch runs below.
		final List<ScheduleInfo> scheduleInfos = ScheduleDbHelper.getInstance(context).getSchedulesByLabel(data.getLabelname(), data.getAccount());
		if (!CollectionUtil.isEmpty(scheduleInfos)){
			for (int i = 0; i < scheduleInfos.size(); i++) {
				ScheduleDbHelper.getInstance(context).updateScheduleLabel(scheduleInfos.get(i).getCid(),DEFAULT_FLAG,"");
			}
		}
		int doType = ScheduleDbHelper.getInstance(context).getLabelDoType(data.getCid());

		if ((doType == 1) && (data.getSid() == 0)) { //标签刚创建就被删除了并且没有对应的服务器端sid，不用联网直接从本地数据库中删除
			ScheduleDbHelper.getInstance(context).deleteLabel(data.getCid());
			return true;
		} else { //将标签删除状态同步到服务器
			// Only a label that has a sid and a doType other than 1 is marked 3 as a pending
			// deletion.
			if (((doType != 1) && (data.getSid() != 0))) {
				ScheduleDbHelper.getInstance(context).updateLabelDoType(data.getCid(), 3);
			}
			// When offline, to-dos that were synced (doType 0) are marked modified (2) so their
			// label removal is recorded. The method returns true because there is nothing left to
			// do now.
			if (!Http.isNetworkAvailable(context)) {
				if (!CollectionUtil.isEmpty(scheduleInfos)){
					for (int i = 0; i < scheduleInfos.size(); i++) {
						int b = ScheduleDbHelper.getInstance(context).getDoType(scheduleInfos.get(i).getCid());
						if (b == DEFAULT_FLAG){//只有doType是0的才进行更改
							ScheduleDbHelper.getInstance(context).updateDoType(scheduleInfos.get(i).getCid(),2);
						}
					}
				}
				return true;
			}

				// The online request carries the label sid plus one entry per detached to-do whose
				// doType is 0. Each entry's JSON is rebuilt with label id 0 and an empty label.
				// For example, three to-dos with doTypes 0, 2 and 0 give two entries.
				LabelActionParm labelActionParm = new LabelActionParm();
				labelActionParm.setId(data.getSid());
				labelActionParm.setAccount(data.getAccount());
				labelActionParm.setClientSource(DEFAULT_FLAG);
				List<ServerScheduleData> list = new ArrayList<ServerScheduleData>();
				if (!CollectionUtil.isEmpty(scheduleInfos)){
					for (int i = 0; i < scheduleInfos.size(); i++) {
						ScheduleInfo schedulInfo = scheduleInfos.get(i);
						int index = ScheduleDbHelper.getInstance(context).getDoType(schedulInfo.getCid());
						if (index == DEFAULT_FLAG) {
							ServerScheduleData todo = new ServerScheduleData();
							todo.setId(schedulInfo.getSid());
							schedulInfo.setLableId(0);
							schedulInfo.setLable("");
							String content = new Gson().toJson(schedulInfo);
							todo.setContent(content);
							todo.setClientSource(DEFAULT_FLAG);
							todo.setIsFinished(schedulInfo.getDonestate());
							list.add(todo);
						}
					}
				}
				labelActionParm.setTodos(list);
				MediaType type = MediaType.parse("text/json; charset=utf-8");
				NetworkClient.getInstance()
						.baseUrl("https://todo.app.example/")
						.create(TodoApi.class)
						.deleteLabel(RequestBody.create(type, new Gson().toJson(labelActionParm)))
						.enqueue(new Callback<String>() {
							@Override
							public void onResponse(Call<String> call, Response<String> response) {
								if(response.isSuccessful()){
									ScheduleServerResult rs = JsonHelper.getInstance().fromJson(response.body(), ScheduleServerResult.class);
									if (rs != null && rs.result == 1) { //同步成功
										// The local label row is removed only on result 1.
										ScheduleDbHelper.getInstance(context).deleteLabel(data.getCid());
										if (!CollectionUtil.isEmpty(scheduleInfos)){
											for (int i = 0; i < scheduleInfos.size(); i++) {
												int b = ScheduleDbHelper.getInstance(context).getDoType(scheduleInfos.get(i).getCid());
												if (b == DEFAULT_FLAG){//只有doType是0的才进行更改
													ScheduleDbHelper.getInstance(context).updateDoType(scheduleInfos.get(i).getCid(),DEFAULT_FLAG);
												}
											}
										}
									}else if(rs != null && rs.result == 0){ //同步失败
										if (!CollectionUtil.isEmpty(scheduleInfos)){
											for (int i = 0; i < scheduleInfos.size(); i++) {
												int b = ScheduleDbHelper.getInstance(context).getDoType(scheduleInfos.get(i).getCid());
												if (b == DEFAULT_FLAG){//只有doType是0的才进行更改
													ScheduleDbHelper.getInstance(context).updateDoType(scheduleInfos.get(i).getCid(),2);
												}
											}
										}
									}
								}
							}

							@Override
							public void onFailure(Call<String> call, Throwable t) {
								// A network failure is handled the same way as being offline.
								if (!CollectionUtil.isEmpty(scheduleInfos)){
									for (int i = 0; i < scheduleInfos.size(); i++) {
										int b = ScheduleDbHelper.getInstance(context).getDoType(scheduleInfos.get(i).getCid());
										if (b == DEFAULT_FLAG){//只有doType是0的才进行更改
											ScheduleDbHelper.getInstance(context).updateDoType(scheduleInfos.get(i).getCid(),2);
										}
									}
								}
							}
						});
			// False means the outcome now depends on the pending request; true is returned only
			// when the work finished locally.
			return false;
        }
	}

	public static void pushAllSchedules(final Context context,final String account,final SyncCallback callback) {

		final Handler mHandler = new Handler(context.getMainLooper());
		// When nothing is unsynced, the method returns without a request and without touching the
		// callback.
		final List<ScheduleInfo> list = ScheduleDbHelper.getInstance(context).getUnsyncedSchedules(account);
		if (CollectionUtil.isEmpty(list)) { //本地数据库中没有需要同步到服务器端的记录
            return;
		}

		ScheduleActionParm parm = new ScheduleActionParm();
		parm.setAccount(account);
		parm.setClientSource(DEFAULT_FLAG);
		List<ServerScheduleData> todos = new ArrayList<ServerScheduleData>();
		for (int i = 0; i < list.size(); i++) {
			ServerScheduleData todo = new ServerScheduleData();
			todo.setDoType(list.get(i).getDoType());
			String content = new Gson().toJson(list.get(i));
			todo.setContent(content);
			todo.setcId(list.get(i).getCid());
			// A doType 1 record is sent with id 0, so the server treats it as new; other records
			// send their stored sid. For example, cid 5 with doType 1 goes out with id 0, and cid
			// 6 with doType 2 and sid 40 goes out with id 40.
			todo.setId(list.get(i).getDoType() == 1 ? 0 : list.get(i).getSid());
			todo.setIsFinished(list.get(i).getDonestate());
			todos.add(todo);
		}
		parm.setTodos(todos);
		MediaType type = MediaType.parse("text/json; charset=utf-8");
		NetworkClient.getInstance()
				.baseUrl("https://todo.app.example/")
				.create(TodoApi.class)
				.pushTodos(RequestBody.create(type, new Gson().toJson(parm)))
				.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						if(response.isSuccessful()){
							String result = response.body();
							if (!StringUtils3.isEmpty(result)) {
								//请求成功
								ScheduleServerResult rs = JsonHelper.getInstance().fromJson(result, ScheduleServerResult.class);
								if (rs != null && rs.getResult() == 1) {
									//同步成功，将结果进行解析，更新本地缓存的服务器id
									List<ServerScheduleData> serverScheduleDatas = (List<ServerScheduleData>) JsonHelper.getInstance().fromJson(rs.getData(), new TypeToken<List<ServerScheduleData>>() {
									}.getType());
									// The reply lists cId and id pairs. Each local row is found by
									// its cid, gets the server id as its sid and returns to doType
									// 0.
									for (ServerScheduleData ld : serverScheduleDatas) {
										ScheduleDbHelper.getInstance(context).updateSid(ld.getcId(), ld.getId());
										ScheduleDbHelper.getInstance(context).updateDoType(ld.getcId(), DEFAULT_FLAG);
									}

									//删除本地数据库中的已删除记录
									ScheduleDbHelper.getInstance(context).deleteRemovedSchedules(account);
								} else {
									//同步失败
									if (rs != null) {
										rs.getResult();
									}
								}

							}
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {

					}
				});

	}

	/**
	 * Unlike the server-driven paths, the empty-list case calls onSuccess directly on the caller's
	 * thread.
	 */
	public static void pushAllLabels(final Context context,final String account,final SyncCallback callback) {

		final Handler mHandler = new Handler(context.getMainLooper());

		List<ScheduleLabelInfo> list = ScheduleDbHelper.getInstance(context).getUnsyncedLabels(account);
		if (CollectionUtil.isEmpty(list)) { //本地数据库中没有需要同步到服务器端的记录
			callback.onSuccess();
			return;
		}

		PushLabelActionParm parm = new PushLabelActionParm();
		parm.setAccount(account);
		parm.setClientSource(DEFAULT_FLAG);
		 if (!CollectionUtil.isEmpty(list)) {
			List<ServerLabelData> labels = new ArrayList<ServerLabelData>();
			for (int i = 0; i < list.size(); i++) {
				ServerLabelData label = new ServerLabelData();
				label.setDoType(list.get(i).getDoType());
				label.setcId(list.get(i).getCid());
				// Sent with the same id rule as to-dos, plus the label name, because the reply is
				// matched back by name rather than by cid.
				label.setId(list.get(i).getDoType() == 1 ? 0 : list.get(i).getSid());
				String content = new Gson().toJson(list.get(i));
				label.setContent(content);
				label.setLabelName(list.get(i).getLabelname());
				labels.add(label);
			}
			parm.setLabels(labels);
		 }
		MediaType type = MediaType.parse("text/json; charset=utf-8");
		NetworkClient.getInstance()
				.baseUrl("https://todo.app.example/")
				.create(TodoApi.class)
				.pushLabels(RequestBody.create(type, new Gson().toJson(parm)))
				.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {

						String result = response.body();
						if (StringUtils3.isEmpty(result)) {
							return;
						}
						//请求成功
						ScheduleServerResult rs = JsonHelper.getInstance().fromJson(result, ScheduleServerResult.class);
						if (rs == null || rs.getResult() != 1) { //同步失败
							if (rs != null) {
								rs.getResult();
							}
						} else { //同步成功，将结果进行解析，更新本地缓存的服务器id
							List<ServerLabelData> serverLabelDatas = (List<ServerLabelData>) JsonHelper.getInstance().fromJson(rs.getData(), new TypeToken<List<ServerLabelData>>(){}.getType());
							for(ServerLabelData ld : serverLabelDatas){
								// Each returned label updates the label row with that name for the
								// account, resets its doType to 0, and sets the label id on every
								// to-do using that name.
								ScheduleDbHelper.getInstance(context).updateLabelSidByName(ld.getLabelName(), account, ld.getId());
								ScheduleDbHelper.getInstance(context).updateLabelDoTypeByName(ld.getLabelName(),account,DEFAULT_FLAG);
								//更新所有对应标签的相应待办的lableid
								ScheduleDbHelper.getInstance(context).updateScheduleLabelId(ld.getLabelName(), ld.getId(),account);
							}
							//清除本地数据库中已删除状态的标签信息
                            ScheduleDbHelper.getInstance(context).deleteRemovedLabels(account);
							// onSuccess runs on the main looper, and only after all label rows
							// have been updated.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess();
								}
							});
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {

					}
				});


	}

	public static void pullData(final Context context,final String account,final SyncCallback callback) {

		// The last pull time is stored per account under the key account + "-SchedulePullFlag" and
		// defaults to "0" when none has been saved.
		final String modifyTime = PreferenceUtil.getString(context, account + "-SchedulePullFlag", "0");

		final Handler mHandler = new Handler(context.getMainLooper());

		String path = "https://todo.app.example/interface/synchrodata/pulldata?modifyTime=" + modifyTime + "&account=" + account;
		NetworkClient.getInstance()
				.baseUrl("https://todo.app.example/")
				.create(TodoApi.class)
				.fetchRawByUrl(path)
				.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {

						String result = "";
						if (response.isSuccessful()) {
							result = response.body();
							if (StringUtils3.isEmpty(result)) {
								return;
							}
						} else {
							return;
						}
						//请求成功
						ScheduleServerResult rs = JsonHelper.getInstance().fromJson(result, ScheduleServerResult.class);
						// Only result 0 reports failure to the callback; other non-1 results,
						// empty bodies and HTTP errors end without any callback.
						if (rs == null || rs.getResult() != 1) { //请求失败
							if (rs != null && rs.getResult() == 0) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										callback.onFailure();
									}
								});
							}
						} else { //请求成功
							String data = rs.getData();

							String todos = "", labels = "";
							long pullTime = 0L;
							try {
								JSONObject json = new JSONObject(data);
								if (json.has("todos")) {
									todos = json.getString("todos");
								}
								if (json.has("labels")) {
									labels = json.getString("labels");
								}
								if (json.has("pullTime")) {
									pullTime = json.getLong("pullTime");
								}

								//更新标记
								PreferenceUtil.put(context, account+"-SchedulePullFlag", pullTime+"");
							} catch (Exception e) {

							}


							//todos中，isdeleted = 1的，从本地删除并且取消闹钟，isdeleted = 0的和服务器同步
							List<ServerScheduleData> serverScheduleDatas = (List<ServerScheduleData>) JsonHelper.getInstance().fromJson(todos, new TypeToken<List<ServerScheduleData>>(){}.getType());
							for(ServerScheduleData todo : serverScheduleDatas){
								if(StringUtils3.isEmpty(todo.getContent())){
									continue;
								}
								ScheduleInfo scheduleInfo = new ScheduleInfo();
								// The server's content JSON becomes the local record, and the
								// server id is set as its sid.
								scheduleInfo = JsonHelper.getInstance().fromJson(todo.getContent(), ScheduleInfo.class);
								scheduleInfo.setSid(todo.getId());

								boolean hasInserted = ScheduleDbHelper.getInstance(context).existsBySid(todo.getId());
								ScheduleInfo oldInfo = ScheduleDbHelper.getInstance(context).getBySid(todo.getId());
								if(!hasInserted && todo.getIsDeleted() == 0){ //本地库没有记录，且不是已删除记录
									// saveSchedule inserts the row and arms its alarm but skips
									// the upload because sid is nonzero; doType is then forced to
									// 0.
									ScheduleInfo scheduleData = ScheduleManager.getInstance(context).saveSchedule(context, scheduleInfo);
									//修改doType 为二端已同步
									ScheduleDbHelper.getInstance(context).updateDoType(scheduleData.getCid(),DEFAULT_FLAG);
								}else if(hasInserted && todo.getIsDeleted() == 1){ //本地库已有记录，且是已删除记录，需要根据sid在本地库和数据库中删除本条记录，取消闹钟
									//删除闹钟
									ScheduleManager.getInstance(context).deleteByServerId(context, oldInfo);
								}else if(hasInserted && todo.getIsDeleted() == 0){
									// A server change is applied only when the local row is synced
									// (0) and the server reports an edit (2). A local row with
									// doType 2 keeps its own content, so local edits win.
									if (oldInfo.getDoType() == 0 && todo.getDoType() == 2) { //服务器端做过内容更改，本地未更改，使用服务器的待办内容，并且更新闹钟
										// Copying the local cid makes the database update and the
										// alarm target the existing row.
										scheduleInfo.setCid(oldInfo.getCid());
										ScheduleManager.getInstance(context).updateAlarm(scheduleInfo); //待办是updateSchedule，闹钟是updateAlarm
									}
								}
							}

							//labels中，labels.isdeleted = 1 and labels.labelname exist locally then delete
							//labels.isdeleted = 1 and labels.labelname not exist locally then nothing to do
							//labels.isdeleted = 0 and labels.labelname exist locally then update sid/lid and the todo's lable_id
							//labels.isdeleted = 0 and labels.labelname not exist locally then add the label and update the doType
							List<ServerLabelData> serverLabelDatas = (List<ServerLabelData>) JsonHelper.getInstance().fromJson(labels, new TypeToken<List<ServerLabelData>>(){}.getType());
							for(ServerLabelData ld : serverLabelDatas){
								if(StringUtils3.isEmpty(ld.getContent())){
									continue;
								}
								ScheduleLabelInfo scheduleLabelInfo = new ScheduleLabelInfo();
								scheduleLabelInfo = JsonHelper.getInstance().fromJson(ld.getContent(), ScheduleLabelInfo.class);
								scheduleLabelInfo.setSid(ld.getId());
								boolean hasInserted = ScheduleDbHelper.getInstance(context).labelExists(account,ld.getLabelName());
								ScheduleLabelInfo oldLabel = ScheduleDbHelper.getInstance(context).getLabel(ld.getLabelName(), account);

								if(!hasInserted && ld.getIsDeleted() == 0){ //本地库没有记录，且不是已删除记录
									// The value insertLabel returns is passed to updateLabelDoType
									// to mark the new label as synced.
									int serverId = ScheduleDbHelper.getInstance(context).insertLabel(scheduleLabelInfo);
									//修改doType 为二端已同步
									ScheduleDbHelper.getInstance(context).updateLabelDoType(serverId,DEFAULT_FLAG);
								}else if(hasInserted && ld.getIsDeleted() == 1){ //本地库已有记录，且是已删除记录，需要根据sid在本地库和数据库中删除本条记录
									// A label created locally (doType 1) survives a server-side
									// deletion of the same name.
									if(oldLabel.getDoType() != 1) {
										ScheduleDbHelper.getInstance(context).removeLabel(oldLabel,account);
									}
								}else if(hasInserted && ld.getIsDeleted() == 0){
									// An existing label takes the server id, and so do the label
									// ids of its to-dos.
									ScheduleDbHelper.getInstance(context).updateLabelSidByName(ld.getLabelName(), account, ld.getId());
									ScheduleDbHelper.getInstance(context).updateScheduleLabelId(ld.getLabelName(),ld.getId(),account);
								}
							}

							// onSuccess is posted only after all to-dos and labels from the reply
							// have been applied.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									 callback.onSuccess();
								}
							});
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {

						// A transport failure is reported to the callback on the main looper.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure();
							}
						});
					}
				});

	}
}
