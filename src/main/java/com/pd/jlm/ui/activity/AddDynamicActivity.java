/*
 * Lets the user write a short post of text, optionally with a picture, a voice clip or a video,
 * tagged with the current address, and sends it through the app engine's protocol sender. Text and
 * picture posts go out from the right title button. A voice clip goes out when the hold-to-record
 * button is released, and a video goes out as soon as the camera app returns. mFilePath is shared
 * state: the last of photo capture, gallery pick, audio recording or video recording sets it, and
 * that path is what gets sent and later renamed or deleted. Address results and protocol replies
 * both arrive as Messages on mHandler, so their UI updates happen in one place.
 */
package com.pd.jlm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pd.jlm.R;
import com.pd.jlm.common.FileManager;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.util.BaiduLocation;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.ui.widget.AddDynamicPopupWindow;
import com.pd.jlm.util.D5FileUtil;
import com.pd.jlm.util.ImageUtil;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 发表说说
 * @ClassName: AddDynamicActivity
 */
public class AddDynamicActivity extends  BaseActivity{
	private EditText etContent;
	private ImageView ivKeyBoard;
	private LinearLayout llAudio;
	private RelativeLayout rlShowImage;
	private RelativeLayout root;
	private ImageView ivShowImage;
	private ImageView btnYY;
	private TextView tvYyText;
	private TextView tvAddressContent;
	private TextView tvTextNum;
	/**
	 * Set from the location result that reaches mHandler; only its address string is used.
	 */
	private BDLocation	mLocation;
	private RelativeLayout rlAddress;
	private String mFilePath;  //文件路径
	private MediaRecorder mRecorder;
	private String loc;//地址
	private File videoFile;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private int RESULT_LOAD_IMAGE = 1002;
	private int RESULT_REQ_VIDEO = 1003;
	private int RESULT_TAKE_IMAGE = 1004;
	/**
	 * Post type codes passed as the first argument of addFamilyMessage; a text-only post uses 0
	 * instead.
	 */
	private int DYNAMIC_TYPE_IMAGE = 2000;
	private int DYNAMIC_TYPE_AUDIO = 2001; 
	private int DYNAMIC_TYPE_VIDEO = 2002;
	public final static int DYNAMIC_TYPE_ALL = 8;//所有说说
	/**
	 * Wall-clock milliseconds around a press of the record button, used to derive the clip length
	 * in whole seconds.
	 */
	private long recorderStartTime,recorderEndTime;
	/**
	 * Passed as EXTRA_DURATION_LIMIT, which the camera app reads as seconds.
	 */
	private final static int RECORD_VIDEO_LIMIT = 12; // 12s
	/**
	 * isKey is true while the keyboard mode is active and false while the audio panel shows.
	 * isPhoto is true once a picture has loaded into the preview, and it decides whether the send
	 * button posts an image or plain text.
	 */
	private boolean isKey,isPhoto;
	
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_dynamic);
		super.onCreate(savedInstanceState);
		this.setTitleBarText(getString(R.string.write_dynamic));
		// The result comes back to mHandler as WHAT_LOCATION_OK. mHandler is a field initializer,
		// so it already exists when this runs.
		BaiduLocation baiduLocation = new BaiduLocation();
		baiduLocation.getLocation(mHandler);
		isKey = true;
		isPhoto = false;
		etContent = (EditText)this.findViewById(R.id.etContent);
		ivKeyBoard = (ImageView)this.findViewById(R.id.ivKeyBoard);
		llAudio = (LinearLayout)this.findViewById(R.id.llAudio);
		rlShowImage = (RelativeLayout)this.findViewById(R.id.rlShowImage);
		root = (RelativeLayout)this.findViewById(R.id.root);
		ivShowImage = (ImageView)this.findViewById(R.id.ivShowImage);
		btnYY = (ImageView)this.findViewById(R.id.ivBtnYy);
		// Recording starts on finger down and is sent on finger up, so a voice post needs no send
		// button.
		this.btnYY.setOnTouchListener(itemOnTouch);
		tvYyText = (TextView)this.findViewById(R.id.tvYyText);
		tvAddressContent = (TextView)this.findViewById(R.id.tvAddressContent);
		rlAddress = (RelativeLayout)this.findViewById(R.id.rlAddress);
		tvTextNum = (TextView)this.findViewById(R.id.tvTextNum);
		etContent.addTextChangedListener(mTextWatcher);
	}
	
	/**
	 * Dispatches clicks by view id for the title buttons, the address remover and the media
	 * buttons.
	 */
	public void onItemClick(View v){
		switch(v.getId()){
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnRight:
			String content = etContent.getText().toString();
			loc = tvAddressContent.getText().toString();
			// While no location has arrived, the label still shows the get_address placeholder, so
			// that text counts as no address.
			if(loc.equalsIgnoreCase(AppEngine.getInstance().getContext().getResources().getString(R.string.get_address))){
				loc = "";
			}	
			// A picture post is sent even with empty text, but a text-only post needs some
			// content.
			if(isPhoto){
				AppEngine.getInstance().getProtocolSendUtil().addFamilyMessage(DYNAMIC_TYPE_IMAGE, content, mFilePath, loc,0);
			}else {
				if(content.isEmpty()){
					Utils.showToast(this, this.getResources().getString(R.string.no_data));
					return;
				}
				// Type 0 with an empty path sends text only.
				AppEngine.getInstance().getProtocolSendUtil().addFamilyMessage(0, content, "",loc,0);
			}
			 
			this.hideInputView();
			//启动进度条
			showLoadingDialog(this,R.string.send_ing);
			break;
		// Clearing the label makes later sends use an empty address.
		case R.id.ivAddressCacle:
			rlAddress.setVisibility(View.GONE);
			tvAddressContent.setText("");
			break;
		case R.id.ivKeyBoard:
			// Switches between the keyboard and the voice panel. Either way the image preview is
			// cleared and isPhoto is reset below, so an earlier picture is not sent.
			if(isKey){
				ivKeyBoard.setImageResource(R.drawable.btn_key);
				isKey = false;
				//显示语音
				Utils.hideSoftKey(AddDynamicActivity.this, v);
				llAudio.setVisibility(View.VISIBLE);
				rlShowImage.setVisibility(View.GONE);
				ivShowImage.setImageBitmap(null);
			}else{
				ivKeyBoard.setImageResource(R.drawable.btn_yy);
				isKey = true;
				//显示键盘
				Utils.showSoftKeyBoard(this.etContent);
				llAudio.setVisibility(View.GONE);
				rlShowImage.setVisibility(View.GONE);
				ivShowImage.setImageBitmap(null);
			}
			isPhoto = false;
			break;
		case R.id.ivImages:
			// A fresh popup is built on each click, and itemOnClick dismisses it.
			mAddDynamicPopupWindow = new AddDynamicPopupWindow(this, itemOnClick);
			mAddDynamicPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
			hideInputView();
			ivKeyBoard.setImageResource(R.drawable.btn_yy);
			isKey = true;
			llAudio.setVisibility(View.GONE);
			// The preview area shows before any picture is chosen. isPhoto changes only once a
			// picture actually loads.
			rlShowImage.setVisibility(View.VISIBLE);
			break;
		// A video is not sent by the send button. It goes out from onActivityResult once recording
		// returns.
		case R.id.ivVideo:
			isKey = true;
			llAudio.setVisibility(View.GONE);
			rlShowImage.setVisibility(View.GONE);
			ivShowImage.setImageBitmap(null);
			openVideoRecord();
			isPhoto = false;
			break;
		default:break;
	}
	}
	
	private AddDynamicPopupWindow mAddDynamicPopupWindow;
	//隐藏键盘
	private void hideInputView(){
		Utils.hideSoftKey(AddDynamicActivity.this, etContent);
		root.invalidate();
	}
	
	  /**
	   * Live character counter. temp holds the text length from before each edit.
	   */
	  TextWatcher mTextWatcher = new TextWatcher () {  
	        private int temp;  
	  
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {
	           temp = s.length();

	        }  
	  
	        @Override  
	        public void onTextChanged(CharSequence s, int start, int before,  
	                int count) {
	        	// For example, 12 characters show as "12/140".
	        	tvTextNum.setText(s.length()+"/140");
	        }  
	  
	        @Override  
	        public void afterTextChanged(Editable s) {
	            if(temp > 140){
	            	Utils.showToast(AddDynamicActivity.this, R.string.send_succ);
	            }
	        }  
	    };  
	   
	
	 /**
	  * Handles the two choices of the picture popup: take a photo or pick one from the gallery.
	  */
	 private View.OnClickListener itemOnClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			    //取消popwindow
			    mAddDynamicPopupWindow.dismiss();
			    switch(v.getId()) {
			        //拍照
			    	case R.id.btnTakePic:
			    		Intent intent;
			    		 try {
						        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						        // The camera app writes the full-size photo to this fixed file,
						        // replacing any earlier one. The RESULT_TAKE_IMAGE branch reads it
						        // back from mFilePath rather than from the returned intent.
						        mFilePath = FileManager.getD5HomePath()+"take_photo.jpg";
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
				                startActivityForResult(intent, RESULT_TAKE_IMAGE);
						    } catch (Exception e){
						    	
						    }
				    	break;
					//从相册中选择
			    	case R.id.btnSelectPic:
						try{
							// The gallery returns a content URI, which onActivityResult turns into
							// a file path.
							Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
							startActivityForResult(i, RESULT_LOAD_IMAGE); 
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
				    default:break;
				    
			    }     

			}
	    };
	    
	    /**
	     * Only RESULT_OK is handled; a cancelled pick, photo or video leaves all state as it was.
	     */
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode == RESULT_OK){
				if(requestCode == RESULT_LOAD_IMAGE && null != data){
					Uri selectedImage = data.getData();
		            String[] filePathColumn = { MediaStore.Images.Media.DATA };
		            // Asks the media provider for its DATA column, the file-system path of the
		            // picked image.
		            Cursor cursor = getContentResolver().query(selectedImage,
		                    filePathColumn, null, null, null);
		            // An empty cursor or one without the column gives no path, which the type
		            // check below refuses.
		            boolean found = cursor.moveToFirst();

		            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		            String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		            cursor.close();
		            // A missing path becomes "", which fails the type check and shows the type
		            // error.
		            String picPathTemp = picturePath == null ? "" : picturePath.toLowerCase();
		            // The type test is a substring match on the lower-cased path; for example
		            // "/DCIM/IMG_1.JPG" becomes "/dcim/img_1.jpg", which contains "jpg".
		            if(picPathTemp.contains("png")||picPathTemp.contains("jpg")||picPathTemp.contains("jpeg")){
		            	if(!TextUtils.isEmpty(picturePath)){
		            		   String fileName = Utils.getNameByPath(picturePath);
		            		   File sdCard = Environment.getExternalStorageDirectory(); 
		            		   // The upload copy is written under D5Home with the picked file's
		            		   // own name, so the gallery file is left as it is and mFilePath
		            		   // points at the copy.
		            		   mFilePath = sdCard.getPath()+"/D5Home/"+fileName; //文件路径
		            		   // A decode at 200 feeds the preview, and a separate decode at 1080
		            		   // is compressed into mFilePath for upload.
		            		   Bitmap bm = ImageUtil.tryGetBitmap(picturePath, 200, -1);
		            			if(null != bm){
		            				ivShowImage.setImageBitmap(bm);
		            				isPhoto = true;
		            				Bitmap bmUpload = ImageUtil.tryGetBitmap(picturePath, 1080, -1);
		            				ImageUtil.compressImage(bmUpload, 1080L, mFilePath, 200); 
		            			}
		            	}
		            }else{
		            	Utils.showToast(this, R.string.dynamic_select_pic_type_error);
		            }

				}else if(requestCode == RESULT_REQ_VIDEO){
					// Sends the video at once, with the current text and address, using the path
					// set by openVideoRecord.
					String content = etContent.getText().toString();
					loc = tvAddressContent.getText().toString();
					if(loc.equalsIgnoreCase(AppEngine.getInstance().getContext().getResources().getString(R.string.get_address))){
						loc = "";
					}	
					AppEngine.getInstance().getProtocolSendUtil().addFamilyMessage(DYNAMIC_TYPE_VIDEO, content, mFilePath, loc,0);
					showLoadingDialog(this,R.string.send_ing);
					this.hideInputView();
				}else if(requestCode == RESULT_TAKE_IMAGE){
					// Reads the photo the camera wrote to mFilePath; the compressed upload copy
					// then overwrites that same file.
					Bitmap bitmap = ImageUtil.tryGetBitmap(mFilePath, 200, -1);
					if(null != bitmap){
						isPhoto = true;
						ivShowImage.setImageBitmap(bitmap);
						Bitmap bmUpload = ImageUtil.tryGetBitmap(mFilePath, 1080, -1);
	    				ImageUtil.compressImage(bmUpload, 1080L, mFilePath, 200); 
					}
				}
			}
	    }  
	    
/**
 * 实时音频控件的监听事件
 */
	private View.OnTouchListener  itemOnTouch = new View.OnTouchListener(){
		
		// Returns false, so the touch is not consumed here.
		public boolean onTouch(View v, MotionEvent event){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				tvYyText.setText(AddDynamicActivity.this.getString(R.string.dynamic_touch_yy_send));
				toRecorder();
				recorderStartTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopRecorder();
				recorderEndTime = System.currentTimeMillis();
				// Integer division drops the fraction: 1900 ms gives 1 and is sent, while 800 ms
				// gives 0 and only shows the too-short toast.
				int time = (int)((recorderEndTime-recorderStartTime) / 1000);
			    tvYyText.setText(time+"\"");
			    // Zeroed so the next press starts from a clean measurement.
			    recorderEndTime = 0;
			    recorderStartTime = 0;
			    String content=etContent.getText().toString();
				loc = tvAddressContent.getText().toString();
				if(loc.equalsIgnoreCase(AppEngine.getInstance().getContext().getResources().getString(R.string.get_address))){
					loc = "";
				}	
				if(time > 0)
				{
				  // The clip length in seconds goes in the last argument.
				  AppEngine.getInstance().getProtocolSendUtil().addFamilyMessage(DYNAMIC_TYPE_AUDIO, content, mFilePath, loc,time);
				  showLoadingDialog(AddDynamicActivity.this,R.string.send_ing);
				}
				else
				{
				  Utils.showToast(AddDynamicActivity.this, AddDynamicActivity.this.getString(R.string.dynamic_touch_no_time));
				  tvYyText.setText(AddDynamicActivity.this.getString(R.string.dynamic_touch_yy));
				}
			    break;
			}
			return false;
		};
		
	};
	
	/**
	 * Posts the reply to mHandler with the action as what and the JSON as obj, so the UI work runs
	 * on the handler's thread.
	 */
	@Override
	public void onProtocolMsg(int action, JSONObject param) {
		mHandler.sendMessage(mHandler.obtainMessage(action, param));
	}
	
	@SuppressLint("HandlerLeak")
	private  Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
			int action = msg.what;
			if(msg.what == BaiduLocation.WHAT_LOCATION_OK)
			{
				mLocation = (BDLocation)msg.obj;
				loc = mLocation.getAddrStr();
				// Only a non-empty address replaces the placeholder label.
				if(!loc.isEmpty()){
					tvAddressContent.setText(loc);
				}
			}else{
				JSONObject param = (JSONObject)msg.obj;
				switch(action) {
					//发送一条信息
					case Protocol.add_family_message:
							// The loading dialog is removed before the status is checked, so it
							// closes on both success and failure.
							AddDynamicActivity.this.removeLoadingdialog();
							String strStatus = param.getString("status");
							// On success the activity finishes, but the rest of this block still
							// runs. The local file at mFilePath is renamed to each server-given
							// name (audio, image or video) that is not empty.
							if(strStatus.equals(Protocol.PROTOCOL_OK)){
								Utils.showToast(AddDynamicActivity.this, R.string.send_succ);
								AddDynamicActivity.this.finish();
								String img_name = param.getString("img_name");
								String vdo_name = param.getString("vdo_name");
								String ado_name = param.getString("ado_name");
								if(!TextUtils.isEmpty(ado_name)){
  					    			D5FileUtil.renameFile(Utils.getNameByPath(mFilePath), ado_name);
  					    		}
								if(!TextUtils.isEmpty(img_name)){
  					    			D5FileUtil.renameFile(Utils.getNameByPath(mFilePath), img_name);
  					    		}
  					    		if(!TextUtils.isEmpty(vdo_name)){
  					    			D5FileUtil.renameFile(Utils.getNameByPath(mFilePath), vdo_name);
  					    		}
							}else{
								// On failure the local media file is deleted, and the status code
								// is turned into a message by RecodeUtil.
								D5FileUtil.deleteFile(mFilePath);
								Utils.showToast(AddDynamicActivity.this ,
  							    		   RecodeUtil.getStringByCode(AddDynamicActivity.this,Integer.parseInt(param.getString("status")),
  							    				   param.getString("phone_model")));
							}
					break;
				}
			
			} 
			return;
		}
		catch (Exception e) {
			return;
		}
	 }
};
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session matches the time the page is visible.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/*
	 * 录制视频
	 * */
	private void openVideoRecord(){
		// Recording needs external storage; without it only a toast is shown and no camera app is
		// started.
		if (!Utils.isSDCardEnable()) {
			Utils.showToast(this, getString(R.string.sd_card_fail));
	    	return;
	    }
		mFilePath = Environment.getExternalStorageDirectory().getPath();
		// Fixed path. Any old file is deleted so the camera app writes a fresh one.
		mFilePath += "/D5Home//video.mp4";
		File temp = new File(mFilePath);
		if(temp.exists()){
			temp.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, RECORD_VIDEO_LIMIT);
		videoFile = new File(mFilePath);
		try{
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
		    startActivityForResult(intent, RESULT_REQ_VIDEO);
		}catch (Exception e) {
			e.printStackTrace();
		}
 }


	
/**
 * 录制音频
 */
	private void toRecorder(){
		if (!Utils.isSDCardEnable()) {
			Utils.showToast(this, getString(R.string.sd_card_fail));
	    	return;
	    }
		mFilePath = Environment.getExternalStorageDirectory().getPath();
		// API 10 and above record AAC into a .aac file, and older levels record AMR-NB into a .amr
		// file. Both use the THREE_GPP container.
		if (Build.VERSION.SDK_INT >= 10) {
			mFilePath += "/D5Home//audio.aac";
		}else {
			mFilePath += "/D5Home//audio.amr";
		}
		mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare, then start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFilePath);
        if (Build.VERSION.SDK_INT >= 10) {
        	mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }else {
        	mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        try {
        	// prepare must come before start on a MediaRecorder. If it fails, the recorder is
        	// freed and nothing is recorded.
        	mRecorder.prepare();
        } catch (IOException e) {
        	mRecorder.release();
        	mRecorder = null;
        	Utils.showToast(this, getString(R.string.sd_card_fail));
        	return;
		};
        mRecorder.start();
	}
	
	/**
	 * 停止录音
	 */
	private void stopRecorder(){
		// 未开始录音（如无SD卡）时无需释放
		if (mRecorder == null) {
			return;
		}
		// stop throws when too little was recorded, for example on a very short tap. The exception
		// is caught so that release below still runs.
		try {
			mRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Releasing frees the microphone, and setting the field to null lets the next stop call
		// return early.
		mRecorder.release();
        mRecorder = null;
	};
	
	     /**
	     * 让输入框获取焦点并显示软键盘
	     */
	    private Handler softkeyHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            Context pContext = etContent.getContext();
	            // The view must have focus before showSoftInput, since the input method only
	            // attaches to the focused view.
	            etContent.requestFocus();
	            InputMethodManager imm = (InputMethodManager)pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.showSoftInput(etContent, 0);
	        }
	    };
	    
	
}
