/*
 * Helpers for the question screens of a paper. They pick the active question table from AppContext
 * by a type string, count total, unanswered and non-example rows, and fill a QuestionNoDoneLayout
 * grid with one numbered cell per question, coloured by its state. They also tick answer
 * CheckBoxes and append right or wrong icons, classify file names by extension, and score stored
 * answers against a local database. All state is static: initQuestionDT stores the chosen table in
 * QuestionDT, and the grid, counting and reset methods call it with AppContext.type first, so they
 * work on the table for the current type.
 */
package com.fenvoza.hsk.app.utilty;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvoza.android.widget.QuestionNoDoneLayout;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.R;

import java.util.HashMap;
import java.util.Timer;

public class QuestionUtils {
/**
 * ANSWER_RIGHT and ANSWER_WRONG are used both as grid cell states and as the flag for
 * rightOrWrongShow; as a grid state ANSWER_WRONG means "not answered", not "answered wrongly".
 */
public static final int ANSWER_RIGHT=1;
public static final int ANSWER_WRONG=0;

public static Timer timer ;
public static String nowPaperID="NULL";
/**
 * Holds a reference to one of the AppContext tables, not a copy, so row changes made through it
 * (for example in setAllStatusNone) change the AppContext table itself.
 */
public static DataTable QuestionDT ;
public static String answerTime;
public static String paperName;


public static String answer_01,answer_02;

public static int second=0, usedTime=0 ;//听力考试时间计时
/** 本次练习中 题目ID -> 用户答案 */
public static HashMap<Integer,String> userAnsConnections=new HashMap<Integer,String>();

	/**
	 * 根据类型选择当前使用的题目表
	 */
	public static DataTable initQuestionDT(String type){
		// Any type other than the three known strings, including null, selects the full paperList.
		if("listening".equals(type))
			QuestionDT=AppContext.paperDtL;
		else if("reading".equals(type))
			QuestionDT=AppContext.paperDtR;
		else if("writing".equals(type))
			QuestionDT=AppContext.paperDtW;
		else
			QuestionDT=AppContext.paperList;
		// The result is both stored in the static field and returned, so callers may use either.
		return QuestionDT;
	}
	/**
	 * 根据类型选择当前使用的错题表
	 */
	public static DataTable initWrongQuestionDT(String type){
		// Unlike initQuestionDT there is no fallback: for any other type QuestionDT keeps whatever
		// table it referenced before and that table is returned.
		if("listening".equals(type))
			QuestionDT=AppContext.paperDtWrongL;
		else if("reading".equals(type))
			QuestionDT=AppContext.paperDtWrongR;
		else if("writing".equals(type))
			QuestionDT=AppContext.paperDtWrongW;
		return QuestionDT;
	}
	
	/** 根据传过来的类型，判断题的总数
	 * @param type 
	 *            ("listening"--听力)(("reading"--阅读))(("writing"--书写))
	 * @return 题的总数
	 */
	public static int getQuestuinsTotal(String type){
		
		int total=0;
		
		// Uses the same type-to-table mapping as initQuestionDT but reads AppContext directly,
		// leaving QuestionDT untouched.
		if("listening".equals(type)){
			total=AppContext.paperDtL.getRowCount();
		}else if("reading".equals(type)){
			total=AppContext.paperDtR.getRowCount();
		}else if("writing".equals(type)){
			total=AppContext.paperDtW.getRowCount();
		}else{
			total=AppContext.paperList.getRowCount();
		}
		
		return total;
	}
	
	/** 根据传过来的类型，判断错题的总数
	 * @param type 
	 *            ("listening"--听力)(("reading"--阅读))(("writing"--书写))
	 * @return 错题的总数
	 */
	public static int getWrongQuestionTotal(String type){
		
		int total=0;
		
		// Any type other than "listening" or "reading" counts the writing wrong-question table.
		if("listening".equals(type)){
			total=AppContext.paperDtWrongL.getRowCount();
		}else if("reading".equals(type)){
			total=AppContext.paperDtWrongR.getRowCount();
		}else{
			total=AppContext.paperDtWrongW.getRowCount();
		}
		
		return total;
	}
	
	/**
	 * 学习中列表解析，根据testList中的isanswer属性，对题目进行着色
	 * 不包括题型后面返回的""
	 * @param context 上下文context
	 */
	public static void questionExplicitList(Activity context){
		// Must run first so that QuestionDT matches AppContext.type before the rows are read.
		initQuestionDT(AppContext.type);
		QuestionNoDoneLayout sdl =(QuestionNoDoneLayout)context.findViewById(R.id.question_list_scrollview_detail_layout);
		sdl.removeAllViews();//移除所有子View,防止多次添加view对象	
		ImageButton rightBtn = (ImageButton) context.findViewById(R.id.funcation);// 右侧按钮
		rightBtn.setVisibility(View.VISIBLE);
		// The cell label is the 1-based row position, so row 0 shows "1"; the last argument is the
		// row count of the whole table.
		for (int i = 0; i < QuestionDT.getRowCount(); i++) {
			String isanswer=QuestionDT.getDataRow(i).getString("IsAnswer");
			String answer=QuestionDT.getDataRow(i).getString("Answer");
			String option=QuestionDT.getDataRow(i).getString("Options");
			String useranswer=QuestionDT.getDataRow(i).getString("UserAnswer");
			String optionanswer=QuestionDT.getDataRow(i).getString("OptionAnswer");
			
			// Cell states passed to the layout: ANSWER_RIGHT (1) correct, FLAG_DONE_WRONG (3) answered wrongly,
			// ANSWER_WRONG (0) not answered.
			if("Y".equals(isanswer)){
				// An empty Options value, or the literal text "null", marks a fill-in question
				// checked against Answer; otherwise the question is checked against OptionAnswer.
				if("null".equals(option)||"".equals(option)){
					if(answer.contains("/")){
						// An Answer containing "/" holds two accepted forms split at the first
						// slash and trimmed. For Answer "ab / cd", user answer "cd" matches the
						// second half; the user answer itself is not trimmed, so " cd" would not
						// match.
						if(useranswer.equals(answer.substring(0, answer.indexOf("/")).trim())||useranswer.equals(answer.substring(answer.indexOf("/")+1, answer.length()).trim()))
							sdl.addNewSmsDetail2(""+(i+1), QuestionUtils.ANSWER_RIGHT, QuestionUtils.getQuestuinsTotal(AppContext.type));// 正确的状态
						else 
							sdl.addNewSmsDetail2(""+(i+1), QuestionNoDoneLayout.FLAG_DONE_WRONG, QuestionUtils.getQuestuinsTotal(AppContext.type));// 错误的状态
					}else{
						if(answer.equals(useranswer))
							sdl.addNewSmsDetail2(""+(i+1), QuestionUtils.ANSWER_RIGHT, QuestionUtils.getQuestuinsTotal(AppContext.type));// 正确的状态
						else 
							sdl.addNewSmsDetail2(""+(i+1), QuestionNoDoneLayout.FLAG_DONE_WRONG, QuestionUtils.getQuestuinsTotal(AppContext.type));// 错误的状态
					}
				}else{
					// Choice questions need an exact string match, so the order of letters in a
					// multi-letter answer matters.
					if(optionanswer.equals(useranswer))
						sdl.addNewSmsDetail2(""+(i+1), QuestionUtils.ANSWER_RIGHT, QuestionUtils.getQuestuinsTotal(AppContext.type));
					else 
						sdl.addNewSmsDetail2(""+(i+1), QuestionNoDoneLayout.FLAG_DONE_WRONG, QuestionUtils.getQuestuinsTotal(AppContext.type));// 错误的状态
				}
			}else{
				// Rows whose IsAnswer is not exactly "Y", including null, get the not-answered
				// state.
				sdl.addNewSmsDetail2(""+(i+1), QuestionUtils.ANSWER_WRONG, QuestionUtils.getQuestuinsTotal(AppContext.type));
			}
		}
	}
	
	
	/**
	 * 考试检测列表解析，根据testList中的isanswer属性，对题目进行着色
	 * 不包括题型后面返回的""
	 * @param context 上下文context
	 */
	public static void questionNoDoneExplicitList(Activity context){
		// Only unanswered rows get a cell, but each keeps its original 1-based position as its
		// label, so the labels can skip numbers.
		initQuestionDT(AppContext.type);
		QuestionNoDoneLayout sdl =(QuestionNoDoneLayout)context.findViewById(R.id.question_list_scrollview_detail_layout);
		sdl.removeAllViews();//移除所有子View,防止多次添加view对象	
		ImageButton rightBtn = (ImageButton) context.findViewById(R.id.funcation);// 右侧按钮
		rightBtn.setVisibility(View.GONE);
		for (int i = 0; i < QuestionDT.getRowCount(); i++) {
			if(!QuestionDT.getDataRow(i).getString("IsAnswer").equals("Y")){
				// questionNoDoneTotal rescans the whole table on every call, so this loop costs
				// one full scan per unanswered row.
				sdl.addNewSmsDetail2(""+(i+1), QuestionUtils.ANSWER_WRONG,QuestionUtils.questionNoDoneTotal());// 未答的状态
			}
		}
	}
	
	/**
	 * 考试检测列表中，未完成选择的听力题目数
	 * @return
	 */
	public static int questionNoDoneListenTotal(){
		int total=0;
		// Counts only rows of paperList, whatever the current type, whose examtype is "listen",
		// whose IsAnswer is exactly "N" and which are not examples; a null IsAnswer is not counted
		// here.
		for(int i=0;i<AppContext.paperList.getRowCount();i++){
			if("listen".equals(AppContext.paperList.getDataRow(i).getString("examtype")) ){
				if("N".equals(AppContext.paperList.getDataRow(i).getString("IsAnswer"))&&!"Y".equals(AppContext.paperList.getDataRow(i).getString("isexample"))){
					total++;
				}
			}
		}
		Log.i("listen+total:",total+"");
		return total;
	}
	/**
	 * 考试检测列表中，未完成选择的阅读题目数
	 * @return
	 */
	public static int questionNoDoneReadTotal(){
		int total=0;
		for(int i=0;i<AppContext.paperList.getRowCount();i++){
			// Same rule as the listening count, but for examtype "read".
			if("read".equals(AppContext.paperList.getDataRow(i).getString("examtype"))){
				if("N".equals(AppContext.paperList.getDataRow(i).getString("IsAnswer"))&&!"Y".equals(AppContext.paperList.getDataRow(i).getString("isexample"))){
					total++;
				}
			}
		}
		Log.i("read+nototal:",total+"");
		return total;
	}
	/**
	 * 考试检测列表中，未完成选择的书写题目数
	 * @return
	 */
	public static int questionNoDoneWriteTotal(){
		int total=0;
		for(int i=0;i<AppContext.paperList.getRowCount();i++){
			// Same rule as the listening count, but for examtype "write".
			if("write".equals(AppContext.paperList.getDataRow(i).getString("examtype")) ){
				if("N".equals(AppContext.paperList.getDataRow(i).getString("IsAnswer")) &&!"Y".equals(AppContext.paperList.getDataRow(i).getString("isexample"))){
					total++;
				}
			}
		}
		Log.i("write+total:",total+"");
		return total;
	}
	
	/**
	 * 考试检测列表中，未完成选择的总题数
	 * @return
	 */
	public static int questionNoDoneTotal(){
		initQuestionDT(AppContext.type);
		int total=0;
		// The loop bound is the row count of the same table initQuestionDT just selected. Any
		// IsAnswer other than "Y" counts as not done, and unlike the per-section counts example
		// rows are included.
		for(int i=0;i<getQuestuinsTotal(AppContext.type);i++){
			if(!QuestionDT.getDataRow(i).getString("IsAnswer").equals("Y")){
				total++;
			}
		}
		return total;
	}
	
	/**
	 * 检测除示例题外的总题数
	 * @return
	 */
	public static int questionNotExampleTotal(){
		initQuestionDT(AppContext.type);
		int total=0;
		for(int i=0;i<getQuestuinsTotal(AppContext.type);i++){
			// Rows whose isexample is anything but "Y" are counted; the value is read with equals
			// on the row value, so every row must carry isexample.
			if(!QuestionDT.getDataRow(i).getString("isexample").equals("Y")){
				total++;
			}
		}
		return total;
	}
	
	/**
	 * 全局DT内容扫描，设置IsAnswer属性为N
	 * 
	 */
	public static void setAllStatusNone(){
		initQuestionDT(AppContext.type);
		// Resets IsAnswer on every row of the current type's table, which is the shared AppContext
		// table, not a private copy.
		for(int i=0;i<QuestionDT.getRowCount();i++){
			QuestionDT.getDataRow(i).set("IsAnswer", "N");
		}
	}
	
	/**
	 * 非选择题两处设置CheckBox默认为不选
	 * @param args 所有的CheckBox
	 */
	public static void allNoCheck(CheckBox... args){
		for(int i=0;i<args.length;i++){
			args[i].setChecked(false);
		}
	}
	
	
	/**
	 * 根据用户答案和当前答案的对应关系挑选响应的CheckBox并显示是否正确
	 * @param context 上下文activity
	 * @param userAnswer 用户答案
	 * @param currentAnswer 每题的正确答案
	 * @param args 所有的CheckBox
	 */
	public static void receiveDefaultChoose(Activity context,String userAnswer,String currentAnswer,CheckBox... args){
		// A null user answer means nothing was chosen, so every box is cleared and no icon is
		// added.
		if(userAnswer==null){
			allNoCheck(args);
			return;
		}
		// Both branches call answerJudgeShow with the same arguments, so the right/wrong decision
		// is made per character there.
		if(userAnswer.equals(currentAnswer)){
			answerJudgeShow(context,userAnswer, currentAnswer, args);
		}else{
			answerJudgeShow(context,userAnswer, currentAnswer, args);
		}
	}
	
	/**
	 * 根据用户答案对选项做√、×的显示
	 * @param context 上下文activity
	 * @param userAnswer 用户答案
	 * @param currentAnswer 每题的正确答案
	 * @param args 所有的CheckBox
	 */
	public static void answerJudgeShow(final Activity context,String userAnswer,String currentAnswer,CheckBox... args){
		// The src attribute built by rightOrWrongShow is a drawable resource id in decimal, so
		// this getter parses it back to an int and loads that drawable at its own size.
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id=Integer.parseInt(source); 	  
		        Drawable d=context.getResources().getDrawable(id); 
		        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
		        return d;  
			}  
        }; 
        // Each character of the user answer is one chosen option. The CheckBox index is the
        // character code minus 89, so every character must map into the args range. An option is
        // shown as right when the correct answer contains that character anywhere.
        for(int i=0;i<userAnswer.length();i++){
        	char ans = userAnswer.charAt(i);
        	// 答案字符减去89得到对应CheckBox的下标
        	args[ans-89].setChecked(true);
        	if(currentAnswer.contains(String.valueOf(ans))){
    			rightOrWrongShow(context,ANSWER_RIGHT,imageGetter,args[ans-89]);
        	}else{
        		rightOrWrongShow(context,ANSWER_WRONG,imageGetter,args[ans-89]);
        	}
		}
	}
	
	/**
	 * 根据结果，用图片对选项做√、×的显示
	 * @param context 上下文activity
	 * @param flag 结果标识位
	 * @param imageGetter 图片获取器
	 * @param cb 要显示结果的CheckBox
	 */
	private static void rightOrWrongShow(Activity context,int flag,Html.ImageGetter imageGetter,CheckBox cb){
		if(flag==ANSWER_RIGHT){
	    	// The icon is appended to the box's current text, so each call adds one more icon
	    	// after whatever text and icons are already there.
	    	cb.setText(Html.fromHtml(cb.getText()+"<img src=\""+R.drawable.test_question_icon_right+"\">",imageGetter,null));
		}else{
			cb.setText(Html.fromHtml(cb.getText()+"<img  src=\""+R.drawable.test_question_icon_wrong_small+"\">", imageGetter, null)) ;  
		}
	}
	/**
	 * 强迫选择的结果集唯一
	 * @param resId 被点击的CheckBox的id
	 * @param args 所有的CheckBox
	 */
	public static void setChooseModeIsSingle(int resId,CheckBox... args){
		// Needs at least six CheckBoxes in args, ordered to match question_checkAns1 to
		// question_checkAns6; any other id leaves every box unchanged.
		switch(resId){
		case R.id.question_checkAns1:
			args[0].setChecked(true);
			args[1].setChecked(false);
			args[2].setChecked(false);
			args[3].setChecked(false);
			args[4].setChecked(false);
			args[5].setChecked(false);
			break;
		case R.id.question_checkAns2:
			args[0].setChecked(false);
			args[1].setChecked(true);
			args[2].setChecked(false);
			args[3].setChecked(false);
			args[4].setChecked(false);
			args[5].setChecked(false);
			break;
		case R.id.question_checkAns3:
			args[0].setChecked(false);
			args[1].setChecked(false);
			args[2].setChecked(true);
			args[3].setChecked(false);
			args[4].setChecked(false);
			args[5].setChecked(false);
			break;
		case R.id.question_checkAns4:
			args[0].setChecked(false);
			args[1].setChecked(false);
			args[2].setChecked(false);
			args[3].setChecked(true);
			args[4].setChecked(false);
			args[5].setChecked(false);
			break;
		case R.id.question_checkAns5:
			args[0].setChecked(false);
			args[1].setChecked(false);
			args[2].setChecked(false);
			args[3].setChecked(false);
			args[4].setChecked(true);
			args[5].setChecked(false);
			break;
		case R.id.question_checkAns6:
			args[0].setChecked(false);
			args[1].setChecked(false);
			args[2].setChecked(false);
			args[3].setChecked(false);
			args[4].setChecked(false);
			args[5].setChecked(true);
			break;
		}
	}
	
	/**
	 * 根据sql的字段fileName(每个标题下通知文件的位置字段)判断字段值是否包含图片文件
	 * @param fileName 字段值
	 * @return boolean true有图片，false没有图片
	 */
	public static boolean containImage(String fileName){
		boolean result=false;
		// Matching is a substring test anywhere in the value, and only all-lowercase or
		// all-uppercase extensions match, so "a.Png" gives false while "x.png?v" gives true.
		if(StringUtil.isEmpty(fileName)){
			//空值不做处理
		}else if(fileName.contains(".jpg")||fileName.contains(".JPG")){
			result=true;
		}else if(fileName.contains(".jpeg")||fileName.contains(".JPEG")){
			result=true;
		}else if(fileName.contains(".png")||fileName.contains(".PNG")){
			result=true;
		}else if(fileName.contains(".bmp")||fileName.contains(".BMP")){
			result=true;
		}else if(fileName.contains(".gif")||fileName.contains(".GIF")){
			result=true;
		}else if(fileName.contains(".tiff")||fileName.contains(".TIFF")){
			result=true;
		}
		return result;
	}
	/**
	 * 根据sql的字段fileName(每个标题下通知文件的位置字段)判断字段值是否包含图片文件
	 * @param fileName 
	 * @param type (题干 四种字段中 两个字段中带有 sup/sub  表示有图片...其他字段除了后缀名不能带sup/sub，不然误判)
	 * @return boolean true有图片，false没有图片
	 */
	public static boolean containImage(String fileName,String type){
		boolean result=false;
		if(StringUtil.isEmpty(fileName)){
			//空值不做处理
		}else if(fileName.contains(".jpg")||fileName.contains(".JPG")){
			result=true;
		}else if(fileName.contains(".jpeg")||fileName.contains(".JPEG")){
			result=true;
		}else if(fileName.contains(".png")||fileName.contains(".PNG")){
			result=true;
		}else if(fileName.contains(".bmp")||fileName.contains(".BMP")){
			result=true;
		}else if(fileName.contains(".gif")||fileName.contains(".GIF")){
			result=true;
		}else if(fileName.contains(".tiff")||fileName.contains(".TIFF")){
			result=true;
		}else if("title".equals(type)&&(fileName.contains("sup")||fileName.contains("SUP"))){
			result=true;
		}else if("title".equals(type)&&(fileName.contains("sub")||fileName.contains("SUB"))){
			result=true;
		}
		return result;
	}
	
	/**
	 * 根据sql的字段fileName(每个标题下通知文件的位置字段)判断字段值是否包含媒体文件
	 * @param fileName 字段值
	 * @return boolean true有媒体文件，false没有媒体文件
	 */
	public static boolean containMedia(String fileName){
		boolean result=false;
		if(StringUtil.isEmpty(fileName)){
			//空值不做处理
		}else if(fileName.contains(".mp3")||fileName.contains(".MP3")){
			result=true;
		}else if(fileName.contains(".wav")||fileName.contains(".WAV")){
			result=true;
		}else if(fileName.contains(".wma")||fileName.contains(".WMA")){
			result=true;
		}else if(fileName.contains(".aac")||fileName.contains(".AAC")){
			result=true;
		}else if(fileName.contains(".ape")||fileName.contains(".APE")){
			result=true;
		}
		return result;
	}
	
	/**
	 * 根据sql的字段fileName(每个标题下通知文件的位置字段)判断字段值是否包含视频文件
	 * @param fileName 字段值
	 * @return boolean true有视频文件，false没有视频文件
	 */
	public static boolean containVideo(String fileName){
		boolean result=false;
		if(StringUtil.isEmpty(fileName)){
			//空值不做处理
		}else if(fileName.contains(".mp4")||fileName.contains(".MP4")){
			result=true;
		}else if(fileName.contains(".rm")||fileName.contains(".RM")){
			result=true;
		}else if(fileName.contains(".rmvb")||fileName.contains(".RMVB")){
			result=true;
		}else if(fileName.contains(".avi")||fileName.contains(".AVI")){
			result=true;
		}else if(fileName.contains(".3gp")||fileName.contains(".3GP")){
			result=true;
		}else if(fileName.contains(".flv")||fileName.contains(".FLV")){
			result=true;
		}else if(fileName.contains(".wmv")||fileName.contains(".WMV")){
			result=true;
		}else if(fileName.contains(".mpeg")||fileName.contains(".MPEG")){
			result=true;
		}else if(fileName.contains(".vob")||fileName.contains("VOB")){
			result=true;
		}
		return result;
	}
	
	/**
	 * 学习模块，点击返回键时提示用户答案尚未全部完成，
	 * 由用户选择取消或继续退出。
	 */
	public static void questionBackDialog(final Activity context ){
		
		// The two button listeners below capture this dialog, so both close it on click.
		final Dialog saveDialog = ActivityUtils.structDialog(context,R.layout.dialog_one_word_two_button, R.style.alertdialog_style_one, 0,null);
		
		TextView tv = (TextView)saveDialog.findViewById(R.id.one_word_two_button_text);
		Button btnGoon = (Button)saveDialog.findViewById(R.id.one_word_two_button_btleft);
		Button btnCancel = (Button)saveDialog.findViewById(R.id.one_word_two_button_btright);
		
		tv.setText("您现在还没有完成答题，是否退出？");
		btnGoon.setText("取消");
		btnCancel.setText("继续退出");
		
		//响应"取消"按钮
		btnGoon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveDialog.dismiss();
			}
		});
		//响应"继续退出"按钮
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finish so it does not stay attached to the
				// finishing activity's window.
				saveDialog.dismiss();
				context.finish();
			}
		});
	}
	
	/**
	 * 学习中列表解析，根据paper表的isanswer属性，对题目进行着色
	 * 不包括题型后面返回的""
	 * @param context 上下文context
	 */
	public static void paperExplicitList(Activity context){
	    initQuestionDT(AppContext.type);
		QuestionNoDoneLayout sdl =(QuestionNoDoneLayout)context.findViewById(R.id.question_list_scrollview_detail_layout);
		sdl.removeAllViews();//移除所有子View,防止多次添加view对象	
		ImageButton rightBtn = (ImageButton) context.findViewById(R.id.funcation);// 右侧按钮
		rightBtn.setVisibility(View.VISIBLE);
		for (int i = 0; i < QuestionDT.getRowCount(); i++) {

			DataRow paperDT = QuestionDT.getDataRow(i);// 获取paperList中第i个问题对象
			String orderflag=paperDT.getString("orderflag");
			// count is the row total of the current type's table, read again for every row.
			int count=getQuestuinsTotal(AppContext.type);
			String isanswer=paperDT.getString("IsAnswer");
			String ismark=paperDT.getString("IsMarked");
			// A marked question is shown with state ANSWER_RIGHT+3, that is 4, and this takes
			// precedence over the answered state, so a marked answered question still shows as
			// marked.
			if("Y".equals(ismark)){
				sdl.addNewSmsDetail2paper(""+(i+1), QuestionUtils.ANSWER_RIGHT+3, count,orderflag);// 标记的状态
			}else if("Y".equals(isanswer)){
				sdl.addNewSmsDetail2paper(""+(i+1), QuestionUtils.ANSWER_RIGHT, count,orderflag);// 已答的状态
			}else{
				sdl.addNewSmsDetail2paper(""+(i+1), QuestionUtils.ANSWER_WRONG, count,orderflag);// 未答的状态
			}
		}
	}

	/**
	 * 得分：本次答案中与该用户本地题库(ZEQuestion)答案相同的题数
	 */
	public static int computeScore(String userName){
		int score=0;
		// Issues one database query per stored answer. An id with no matching ZEQuestion row for
		// this user gives null and scores nothing; with three stored answers of which two equal
		// the database answer exactly, the score is 2, and an empty map scores 0.
		for(Integer qid:userAnsConnections.keySet()){
			String answer=new QueryBuilder("select answer from ZEQuestion where id=? and prop6=?",String.valueOf(qid),userName).executeString();
			if(answer!=null&&answer.equals(userAnsConnections.get(qid))){
				score++;
			}
		}
		return score;
	}

	/**
	 * 从ZEAnswerDetail读取用户在该等级、题型下保存的答案：题目ID -> 答案
	 */
	public static HashMap<Integer,String> getUserAnswerFromLocal(Activity context,String username,String level,String type){
		HashMap<Integer,String> answers=new HashMap<Integer,String>();
		// prop1 and prop2 hold the level and the type passed in.
		DataTable dt=new QueryBuilder("select questionid,answer from ZEAnswerDetail where username=? and prop1=? and prop2=?",username,level,type).executeDataTable();
		// A null result is treated as no rows, giving an empty map. questionid must parse as an
		// integer, and if several rows share one id the last row read wins.
		for(int i=0;dt!=null&&i<dt.getRowCount();i++){
			answers.put(Integer.valueOf(dt.getString(i,"questionid")),dt.getString(i,"answer"));
		}
		return answers;
	}
}
