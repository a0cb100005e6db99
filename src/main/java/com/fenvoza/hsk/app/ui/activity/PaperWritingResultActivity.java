/*
 * Shows which writing questions of the current practice were answered, and lets the user share the
 * app or open the detailed result screen. On creation the views are bound and the number grid is
 * built from the question table for AppContext.type. In night mode the bottom bar is darkened. The
 * share button opens a Umeng share board, and its callback sends a web card to the chosen
 * platform. Umeng analytics are told about pause and resume, and the share SDK receives activity
 * results and is released when the activity is destroyed.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.fenvoza.android.widget.QuestionNoDoneLayout;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.utilty.QuestionUtils;

public class PaperWritingResultActivity extends Activity implements
		android.view.View.OnClickListener {
	private FrameLayout mBottomFrameLayout;
	private ImageButton mBack;
	private Button mDetail;
	private ImageButton mFunction;
	private ProgressDialog progressDialog;
	private UMImage localImage;
	 /**
	  * Target link, title and description of the web card built when a platform is picked on the
	  * share board; sharetitle is only set when the share button is pressed.
	  */
	 String url = "http://share.example/hsk/appClient.zhtml";
     String sharetitle;
     String description ="权威丰富的题库";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paperwriting_result);
		initView();
		initData();
	}
	
	private void initData() {
		if (Config.getBooleanValue(getApplicationContext(), "NightMode")) {
			this.mBottomFrameLayout.setBackgroundColor(getResources().getColor(R.color.night));
		}
	}

	/**
	 * The progress dialog is created here so the share listener can close it; Result() runs before
	 * the click listeners are attached.
	 */
	private void initView() {
		 progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(getText(R.string.plase_later));
	        progressDialog.setCanceledOnTouchOutside(false);
		mBottomFrameLayout = (FrameLayout) this.findViewById(R.id.paperwriting_result_bottom);
		mBack = (ImageButton) this.findViewById(R.id.writingresultback);
		mFunction = (ImageButton) this.findViewById(R.id.writingresultfuncation);
		mDetail = (Button)findViewById(R.id.questionwriting_detail);
		Result();
		mBack.setOnClickListener(this);
		mFunction.setOnClickListener(this);
		mDetail.setOnClickListener(this);
		
	}

	/**
	 * Clears the grid and then adds one cell per question, so calling it again does not duplicate
	 * cells. Row i of the table becomes cell label i + 1 (row 0 gives "1"). A row whose "IsAnswer"
	 * is "Y" gets FLAG_DONE_RIGHT, and any other value gets FLAG_NO_DONE; answers are not checked
	 * for correctness. The table needs a row for every index below the writing total, and a null
	 * "IsAnswer" throws a NullPointerException.
	 */
	public void Result() {
		QuestionNoDoneLayout sdl = (QuestionNoDoneLayout) findViewById(R.id.questionwriting_result_scrollview_detail_layout);
		sdl.removeAllViews();
		int total = QuestionUtils.getQuestuinsTotal("writing");
		DataTable questionDataTable = QuestionUtils.initQuestionDT(AppContext.type);
		for (int i = 0; i < total; i++) {
			if(!questionDataTable.getDataRow(i).getString("IsAnswer").equals("Y")){
				sdl.addNewSmsDetail2ForResult(i + 1+"", QuestionNoDoneLayout.FLAG_NO_DONE, total, this);
			}else{
				sdl.addNewSmsDetail2ForResult(i + 1+"", QuestionNoDoneLayout.FLAG_DONE_RIGHT, total, this);
			}
		}
	}

	@SuppressLint("InlinedApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.writingresultback:
			finish();
			break;
		case R.id.writingresultfuncation://分享功能
			Log.i("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT+"");
			  // On API 23 and above, runtime permissions are requested with code 123, but the
			  // share board opens right after the request without waiting for the user's answer.
			  if (Build.VERSION.SDK_INT >= 23) {
	              String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CALL_PHONE,Manifest.permission.READ_LOGS,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,Manifest.permission.SYSTEM_ALERT_WINDOW,Manifest.permission.GET_ACCOUNTS,Manifest.permission.WRITE_APN_SETTINGS};
	              ActivityCompat.requestPermissions(PaperWritingResultActivity.this, mPermissionList, 123);
	          }
			// The thumbnail and title are set before the board opens because the board callback
			// reads these fields later, when a platform is tapped.
			localImage = new UMImage(PaperWritingResultActivity.this, R.drawable.icon);
			sharetitle ="Easy HSK 书写训练 ！";
				new ShareAction(PaperWritingResultActivity.this).setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN_CIRCLE,
				             SHARE_MEDIA.WEIXIN_FAVORITE,SHARE_MEDIA.SINA)
				    .setShareboardclickCallback(new ShareBoardlistener() {
				        @Override
				        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				           	// A second ShareAction sends the card to the tapped platform, and it
				           	// uses the same listener as the board.
				           	UMWeb web = new UMWeb(url);
						web.setTitle(sharetitle);//标题
						web.setThumb(localImage);  //缩略图
						web.setDescription(description);//描述
						new ShareAction(PaperWritingResultActivity.this).setPlatform(share_media)
								.withMedia(web)
								.setCallback(umShareListener)
								.share();
				        }
				    }).setCallback(umShareListener).open();
			break;
		case R.id.questionwriting_detail:
			// Clears the wrong-only flag before the detail screen opens. finish() only schedules
			// this activity to close, so startActivity still runs, and the result screen does not
			// stay on the back stack.
			AppContext.isWrong = false;
		    finish();//回退栈
		    Intent intent = new Intent(PaperWritingResultActivity.this,QusetionResultDetailActivity.class);
		    startActivity(intent);
		    finish();
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Closes the progress dialog on success, error or cancel; the start of a share does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        	SocializeUtils.safeCloseDialog(progressDialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        	SocializeUtils.safeCloseDialog(progressDialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        	SocializeUtils.safeCloseDialog(progressDialog);
        }

    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

	
	
}
