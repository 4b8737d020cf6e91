/*
 * Lists local files of one category (music, images or video from the media store, or documents
 * from a document scanner) so the user can pick several and send them to an upload screen.
 * onCreate reads the caller's extras, builds the toolbar and list, then asks for storage
 * permission; only a grant starts a loader, whose loading callback fills a Result that is copied
 * into allFiles, the list shown by the adapter. Ticking rows goes through the adapter's selection
 * listener into selectedFiles, which drives the toolbar's confirm label. The confirm action passes
 * the selection and the caller's folder extras to UploadListActivity, and that screen's OK result
 * is relayed back to this activity's caller.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.DocumentScanner;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryDocumentsListActivity extends BaseActivity {

	public static final String MUSIC_TYPE = "music";
	public static final String VIDEO_TYPE = "video";
	public static final String IMAGE_TYPE = "image";
	public static final String DOCUMENT_TYPE = "document";
	
	private static final int REQUEST_UPLOAD = 34968;
	private static final int LOADER_ID = 34969;
	private CToolbar toolbar;
	private SwipeRecyclerView fileList;
	private View loadingView;
	private ImageView loadingImage;
	
	private DocumentAdapter adapter;
	private int mode;
	private String folderId;
	private String shareId;
	private String rootPath=Environment.getExternalStorageDirectory().toString()+File.separator;
	private List<ImportFileInfo> allFiles=new ArrayList<ImportFileInfo>();
	private List<ImportFileInfo> selectedFiles=new ArrayList<ImportFileInfo>();
	private List<ImportFileInfo> documentFiles=new ArrayList<ImportFileInfo>();

	
	/**
	 * This default holds only when the intent has no extras at all; when extras exist, the
	 * "documentType" extra replaces it.
	 */
	private String documentType=MUSIC_TYPE;// music, video, image or document
	private int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_document_list);
		Bundle b = getIntent().getExtras();
		if(b != null){
			documentType = b.getString("documentType");
			mode = b.getInt("mode",0);
			folderId = b.getString("folderId");
			shareId = b.getString("shareId");
			yunPanType = b.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
		}
		initViews();
		requestStoragePermission();
	}

	private void requestStoragePermission() {
		new RxPermissions(this)
				.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(permission -> {
					onStoragePermissionResult(permission);
				});
	}
	
	/**
	 * Both denial branches behave alike: the message is shown and the activity closes, so nothing
	 * is loaded without the permission.
	 */
	private void onStoragePermissionResult(Permission permission) throws Exception {
		if (permission.granted) {
			startLoading();
		} else if (permission.shouldShowRequestPermissionRationale) {
			MessageBox.show(this, R.string.public_permission_external_storage_failed);
			finish();
		} else {
			MessageBox.show(this, R.string.public_permission_external_storage_failed);
			finish();
		}
	}
	
	private void initViews() {
		toolbar=(CToolbar) findViewById(R.id.title_bar);
		toolbar.setOnActionClickListener(toolbarActionListener);

		loadingView=findViewById(R.id.category_loading);
		loadingImage= (ImageView) loadingView.findViewById(R.id.iv_loading);
		Glide.with(this)
				.asGif()
				.load(Integer.valueOf(R.drawable.cloud_category_gif_loading))
				.into(loadingImage);
		
		if(StringUtils3.isEqual(documentType, MUSIC_TYPE)){
			toolbar.getTitleView().setText(getString(R.string.document_type_music));
		}else if(StringUtils3.isEqual(documentType, IMAGE_TYPE)){
			toolbar.getTitleView().setText(getString(R.string.document_type_image));
		}else if(StringUtils3.isEqual(documentType, VIDEO_TYPE)){
			toolbar.getTitleView().setText(getString(R.string.document_type_video));
		}else if(StringUtils3.isEqual(documentType, DOCUMENT_TYPE)){
			toolbar.getTitleView().setText(getString(R.string.cloud_category_document));
		}	
		
		fileList=(SwipeRecyclerView) findViewById(R.id.rv_file);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		fileList.setLayoutManager(layoutManager);
		fileList.setOnItemClickListener(itemClickListener);
		// The adapter is given allFiles, and showResult refills that same list in place before
		// notifying, so the field must not be reassigned to a new list.
		adapter = new DocumentAdapter(this, allFiles,documentType);
		adapter.setSelectionListener(selectionListener);
		fileList.setAdapter(adapter);
		// Runs once here so the confirm action starts out visible, reading just "OK" in gray
		// before any selection.
		updateSelectionState();
	}
	
	private void updateSelectionState() {
		toolbar.getRightAction().setVisibility(View.VISIBLE);
		if (selectedFiles.isEmpty()) {
			toolbar.getRightAction().setText(getString(R.string.ok));
			toolbar.getRightAction().setTextColor(getResources().getColor(R.color.normal_gray));
		} else {
			// With three files selected the label reads the ok string followed by "(3)", and turns
			// blue.
			toolbar.getRightAction().setText(getString(R.string.ok)+"("+selectedFiles.size()+")");
			toolbar.getRightAction().setTextColor(getResources().getColor(R.color.blue_0099ff));
		}
	}

	private void startLoading() {
		loadingView.setVisibility(View.VISIBLE);
		// initLoader hands back an existing loader with the same id, so the old one is destroyed
		// first to force a fresh load with new callbacks.
		getSupportLoaderManager().destroyLoader(LOADER_ID);
		getSupportLoaderManager().initLoader(LOADER_ID, null, new FileLoaderCallbacks());
	}
	
	private void openUploadPage(){
		Intent intent=new Intent(this, UploadListActivity.class);
		// Copies the selection into an ArrayList, which is Serializable, so the bundle gets a
		// snapshot of the list as it is now.
		ArrayList<ImportFileInfo> selectedFiles2 = new ArrayList<>();
		selectedFiles2.addAll(selectedFiles);
		Bundle bundle=new Bundle();
		bundle.putSerializable("selectFile", selectedFiles2);
		bundle.putInt("yunPanType", yunPanType);
		bundle.putInt("mode", mode);
		bundle.putString("folderId", folderId);
		bundle.putString("shareId", shareId);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result carrying data closes this screen and forwards that data to the caller;
		// a cancel leaves the user here with the selection kept.
		if(requestCode==REQUEST_UPLOAD&&resultCode==RESULT_OK&&data!=null){
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	private DocumentAdapter.SelectionListener selectionListener = new DocumentAdapter.SelectionListener() {
		
		@Override
		public void onSelectionChanged(ImportFileInfo item, boolean selected) {
			if(selected){
				selectedFiles.add(item);
			}else{
				// remove matches by equals and drops only the first equal entry.
				selectedFiles.remove(item);
			}
			updateSelectionState();
		}
		
		@Override
		public boolean isSelected(ImportFileInfo item) {
			if(selectedFiles.contains(item)){
				return true;
			}
			return false;
		}
	};
	
	private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {

		@Override
		public void onActionClick(View action) {
			if (action == toolbar.getLeftAction()) {
				onBackPressed();
			} else if (action == toolbar.getRightAction()) {
				// With nothing selected the confirm action does nothing, matching its gray label.
				if(selectedFiles.isEmpty()){
					return;
				}else {
					openUploadPage();
				}
			}
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(View view, int position) {
			// Only the row's checkbox is toggled here; selectedFiles changes through
			// selectionListener, which this handler does not call.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
			checkBox.setChecked(!checkBox.isChecked());
		}
	};
	
	/**
	 * The raw LoaderCallbacks type hands data back as Object, hence the cast to Result in
	 * onLoadFinished.
	 */
	private class FileLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// args is null here, since startLoading passes none to initLoader.
			DataLoader loader = new DataLoader(CategoryDocumentsListActivity.this, args);
			loader.setOnLoadingListener(new BackgroundLoadListener());
			return loader;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleLoadFinished(loader, (Result) data);
		}

		@Override
		public void onLoaderReset(Loader loader) {

		}
		
		public void handleLoadFinished(Loader<Result> loader, Result result) {
			// The loader is destroyed once its result arrives, so it is handled a single time;
			// startLoading builds a new one on each call.
			getSupportLoaderManager().destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			showResult(result);
		}

	}
	
	private void showResult(Result result){
		// Status 1 marks success; any other status leaves allFiles and the list as they were, with
		// the spinner already hidden.
		if(result.getStatus()==1){
			List files=(List) result.getData();
			allFiles.clear();
			allFiles.addAll(files);
			adapter.notifyDataSetChanged();
		}
	}
	
	private class BackgroundLoadListener implements DataLoader.OnLoadingListener {

		@Override
		public void onLoadingInBackground(DataLoader loader, Result result) {
			loadFilesInBackground(result);
		}
	}

	private void loadFilesInBackground(Result result) {
		List <ImportFileInfo> filesInfo = new ArrayList<>();
		ContentResolver contentResolver=getContentResolver();
    	Uri url=null;
    	// Documents skip the media store: the scanner's list is copied into documentFiles and
    	// returned at once as a success.
    	if(StringUtils3.isEqual(documentType, DOCUMENT_TYPE)){
			documentFiles.clear();
			List<ImportFileInfo> localFiles = DocumentScanner.getInstance(CategoryDocumentsListActivity.this).getDocuments();
			documentFiles.addAll(localFiles);
			result.setStatus(1);
			result.setData(documentFiles);
			return;
		}else if(StringUtils3.isEqual(documentType, MUSIC_TYPE)){
			url = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		} else if (StringUtils3.isEqual(documentType, IMAGE_TYPE)) {
			url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (StringUtils3.isEqual(documentType, VIDEO_TYPE)) {
			url=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
    	// A null projection returns every column; only the DATA column, the file path, is read
    	// from each row.
    	Cursor cursor=contentResolver.query(url, null, null, null, null);
    	try {
    		// If the query returns a null cursor, this throws, the catch absorbs it, and the
    		// result reports status 0, so the current list is left as it was.
    		while(cursor.moveToNext()){
    			String filePath=cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
    			ImportFileInfo importFileInfo = new ImportFileInfo(filePath);
				// Each media row gets type 0 before being added.
				importFileInfo.setType(0);
    			filesInfo.add(importFileInfo);

			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			return;
		}finally{
			// Closed in finally so the cursor is released whether the loop ends normally or
			// throws.
			if(cursor!=null){
				cursor.close();
			}
		}
		// An empty cursor still counts as success with an empty list, so showResult clears what
		// was shown.
		result.setStatus(1);
		result.setData(filesInfo);
	}

}
