/*
 * Hosts the main screen: a sliding side menu holding MenuFragment, and a content area that shows
 * one page fragment at a time. initView runs from onCreate, builds the menu and loads the home
 * page. Each public show method creates its page fragment on first use and keeps it in a field for
 * reuse. It swaps the fragment into the content area only when that fragment is not already
 * visible, then slides the menu closed. Quitting with the back key takes two presses within two
 * seconds, and quitting also stores an isOutLogin flag.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.ui.fragment.HSKHomeFragment;
import com.fenvoza.hsk.app.ui.fragment.MenuFragment;
import com.fenvoza.hsk.app.ui.fragment.MyCollectFragment;
import com.fenvoza.hsk.app.ui.fragment.MyMessageFragment;
import com.fenvoza.hsk.app.ui.fragment.MyOrderFragment;
import com.fenvoza.hsk.app.ui.fragment.MySpecialTrainingFragment;
import com.fenvoza.hsk.app.ui.fragment.MyWrongFragment;
import com.fenvoza.hsk.app.ui.fragment.SelectLevelFragment;
import com.fenvoza.hsk.app.ui.fragment.SettingFragment;

/**
 * 右边页面的Activity 
 *
 */
public class HSKMainActivity extends FragmentActivity{
	
	//菜单
	Fragment menuFragment;
	//默认页面
	Fragment mhsk_HomeFragment;
	//选择等级页面
	Fragment mSelectLevelFragment;
	//我的消息页面
	Fragment mMyMessageFragment;
	// 专项训练页面
	Fragment mMySpecialTrainingFragment;
	// 我做错的题页面
	Fragment mMyWrongFragment;
	// 我的收藏页面
	Fragment mMyCollectFragment;
	// 我的订购页面
	Fragment mMyOrderFragment;
	//设置页面
	Fragment mSettingFragment;
	//菜单模型
	private SlidingMenu menu;
	
	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
	 * always show the hint, because the current time is far more than two seconds past 0.
	 */
	private long exitTime = 0;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newslider_content);			
		initView();
	}
	

	/**
	 * 初始化
	 */
	private void initView() {
		// 菜单模型初始信息
		menuFragment =  new MenuFragment();      
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The fade degree ranges from 0 to 1, so 0.5 fades the menu halfway as it slides.
		menu.setFadeDegree(0.5f);
		// With SLIDING_CONTENT the menu moves only the activity's content view, which is why
		// initView runs after setContentView.
		menu.attachToActivity(this,
				SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.layout_newslider_menu);
		// The menu fragment is committed after setMenu has installed the menu layout.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_menu, menuFragment).commit();
		// Home is loaded last so the content area already shows a page when the activity first
		// appears.
		showHSKHomeFragment();
		
	}
	
	//首页
	public void showHSKHomeFragment(){
		// The fragment is built once and kept, so returning to home reuses the same instance.
		if (mhsk_HomeFragment==null) {
			mhsk_HomeFragment=new HSKHomeFragment();
		}
		if (!mhsk_HomeFragment.isVisible()) {
			// Home is committed with commitAllowingStateLoss, which does not throw if the activity
			// state was already saved; the other show methods use commit, which throws in that
			// case.
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, mhsk_HomeFragment).commitAllowingStateLoss();
		}
		// Skipping the replace when home is already on screen avoids reloading it; in both cases
		// the menu closes with animation.
		menu.showContent(true);
	}
	
	//选择等级界面
	public void showSelectLevelFragment(){
		// Same pattern as the home page: create once, replace only when not visible, then close
		// the menu.
		if (mSelectLevelFragment==null) {
			mSelectLevelFragment=new SelectLevelFragment();
		}
		if (!mSelectLevelFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, mSelectLevelFragment).commit();
		}
		menu.showContent(true);
	}
	//我的消息
	public void showMyMessageFragment(){
		if (mMyMessageFragment==null) {
			mMyMessageFragment=new MyMessageFragment();
		}
		if (!mMyMessageFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, mMyMessageFragment).commit();
		}
		menu.showContent(true);
	}
	
	// 专项训练
	public void showMySpecialTraininFragment() {
		if (mMySpecialTrainingFragment == null) {
			mMySpecialTrainingFragment = new MySpecialTrainingFragment();
		}
		if (!mMySpecialTrainingFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, mMySpecialTrainingFragment)
					.commit();
		}
		menu.showContent(true);
	}

	// 我答错的题
	public void showMyWrongFragment() {
		if (mMyWrongFragment == null) {
			mMyWrongFragment = new MyWrongFragment();
		}
		if (!mMyWrongFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, mMyWrongFragment).commit();
		}
		menu.showContent(true);
	}

	// 我的收藏
	public void showMyCollectFragment() {
		if (mMyCollectFragment == null) {
			mMyCollectFragment = new MyCollectFragment();
		}
		if (!mMyCollectFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, mMyCollectFragment).commit();
		}
		menu.showContent(true);
	}
	// 我的订购
		public void showMyOrderFragment() {
			if (mMyOrderFragment == null) {
				mMyOrderFragment = new MyOrderFragment();
			}
			if (!mMyOrderFragment.isVisible()) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.layout_content, mMyOrderFragment).commit();
			}
			menu.showContent(true);
		}
	
	//设置
	public void showSettingFragment(){
		if (mSettingFragment==null)  {
			mSettingFragment=new SettingFragment();
		}
		if (!mSettingFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, mSettingFragment).commit();
		}
		menu.showContent(true);
	}
	
	/**
	 * Opens the side menu; each show method closes it again.
	 */
	public void showMulu(){
		menu.showMenu();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Returning true tells the system the back press was handled, so the default back action
	    // of finishing the activity does not run on the first press.
	    boolean flag = true;  
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { //判断触发键为back并且是down事件  
	        // Example: a press at 10,000 ms stores exitTime 10,000. A second press at 11,500 ms is
	        // 1,500 apart, not over 2,000, so the app quits. A press at 12,500 ms would be 2,500
	        // apart, so it just shows the hint again and resets exitTime.
	        if ((System.currentTimeMillis() - exitTime) > 2000) //判断二次点击的时间间隔是否大于2秒  
	        {  
	        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_twice_to_finish), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
	            exitTime = System.currentTimeMillis();  
	        } 
	         else {   
	        	// The flag is written before finish and System.exit(0); System.exit ends the whole
	        	// process, not just this activity.
	        	Config.setValue(HSKMainActivity.this, "isOutLogin", true);	        	
	            finish();  
	            System.exit(0);  
	        }  
	    } else {  
	        // Other keys, and back events that are not a down action, get the default handling.
	        flag = super.onKeyDown(keyCode, event);  
	    }  
	    return flag;  
	}  

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page to the analytics library; paired with the onPause call below.
		MobclickAgent.onResume(HSKMainActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(HSKMainActivity.this);
	}

}
