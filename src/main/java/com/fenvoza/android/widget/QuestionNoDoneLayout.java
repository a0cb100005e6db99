/*
 * Builds an answer-sheet grid of question buttons inside this vertical layout, five buttons per
 * horizontal row. Each add method creates one button, colours it by a status code, appends it to
 * the pending row held in linearLayout, and adds that row to this layout when the row is full or
 * the last question is reached. The shared counter flag gives the 1-based position of the next
 * button and wraps to 1 after the last one, so callers must add buttons in question order, exactly
 * questionTotal per grid. Clicks post a Message to AppContext.questionHandler with the question
 * number in arg1 and what set to 2, 3 or 4 depending on the method that built the button.
 */
package com.fenvoza.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.utilty.QuestionUtils;

/**
 * 已做试卷题目顺序Layout
 */
public class QuestionNoDoneLayout extends LinearLayout {
	/**
	 * Status codes passed as backgroundFlag; addNewSmsDetail2paper also accepts 4, which gives the
	 * question_mark colour.
	 */
	public static final int FLAG_NO_DONE = 0;
	public static final int FLAG_DONE = 1;
	public static final int FLAG_DONE_RIGHT = 2; // 答对的题
	public static final int FLAG_DONE_WRONG = 3; // 答错的题

	/**
	 * Question number of the most recently clicked button, parsed from its text or, for paper
	 * buttons, its hint.
	 */
	public int btnText = 0;
	public int btnTextLast = 0;
	/**
	 * Row being filled; it is created without an explicit orientation, so it uses LinearLayout's
	 * default horizontal orientation.
	 */
	LinearLayout linearLayout = new LinearLayout(getContext());

	/**
	 * 1-based position of the next button within the current grid, shared by all four add methods.
	 */
	int flag = 1;

	public QuestionNoDoneLayout(Context context) {
		super(context);
	}

	public QuestionNoDoneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addNewSmsDetail(String message,final Dialog dialog) {
		setOrientation(LinearLayout.VERTICAL);
		final Button btn = new Button(getContext());
		btn.setBackgroundResource(R.drawable.question_button_selected);

		LinearLayout.LayoutParams tvLayoutParams = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLayoutParams.setMargins(8, 8, 8, 8);
		// Buttons in complete rows get weight 1 so five share the row width, while the last
		// partial row uses a fixed width instead; e.g. with 23 questions, 23 - 23 % 5 = 20, so
		// positions 1–20 are weighted and 21–23 are fixed.
		if (flag <= QuestionUtils.questionNoDoneTotal() - QuestionUtils.questionNoDoneTotal() % 5) {
			tvLayoutParams.weight = 1;
		} else {
			// Approximates one fifth of the usable width: on a 1080 px screen, (1080 - 40 - 150) /
			// 5 = 178 px.
			btn.setWidth((AppContext.getInstance().getSCREEN_WIDTH()-10*4-75*2)/5);
		}
		btn.setLayoutParams(tvLayoutParams);
		btn.setText(formatMessage(message));	
		linearLayout.addView(btn);
		// Every fifth button completes a row, so the row is committed and a fresh horizontal row
		// is started.
		if (flag % 5 == 0) {
			addView(linearLayout);
			linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		// The final button commits whatever partial row remains so trailing buttons are shown.
		if (flag == QuestionUtils.questionNoDoneTotal()) {
			addView(linearLayout);
			linearLayout = new LinearLayout(getContext());
		}
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Button text must be a plain integer string; anything else makes parseInt throw.
				btnText = Integer.parseInt((String) btn.getText());

				// Closes the picker dialog before the selected question number is posted.
				dialog.dismiss();
				//发送handle消息
				Message msg = new Message();
				// what = 2 identifies a selection from this dialog grid to the handler.
				msg.what = 2;
				msg.arg1 = btnText;
				AppContext.questionHandler.sendMessage(msg);
				
			}
		});
		// Wrapping back to 1 after the last question lets the next call start a new grid at
		// position 1.
		flag++;
		if (flag == QuestionUtils.questionNoDoneTotal() + 1)
			flag = 1;
	}
	/**
	 * 添加题目按钮（做题）
	 * @param message 题目序号
	 * @param backgroundFlag 背景标志
	 * @param questionTotal 总共的题目
	 */
	public void addNewSmsDetail2(String message,int backgroundFlag, int questionTotal) {
		setOrientation(LinearLayout.VERTICAL);
		final Button btn = new Button(getContext());
		// FLAG_DONE and FLAG_DONE_RIGHT get the same section colour, chosen from AppContext.type,
		// with green for any unrecognised type; every other code, including FLAG_DONE_WRONG, falls
		// to the light red drawable.
		if (backgroundFlag == FLAG_NO_DONE) {
			btn.setBackgroundResource(R.drawable.btn_bg_lightgray);	
			btn.setTextColor(getContext().getResources().getColor(R.color.black));
		} else if (backgroundFlag == FLAG_DONE) {
			if("listening".equals(AppContext.type))
				btn.setBackgroundResource(R.color.question_green);
			else if("reading".equals(AppContext.type))
				btn.setBackgroundResource(R.color.question_orange);
			else if ("writing".equals(AppContext.type)) {
				btn.setBackgroundResource(R.color.question_blue);
			} else {
				btn.setBackgroundResource(R.color.question_green);
			}
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (backgroundFlag == FLAG_DONE_RIGHT) {
			if("listening".equals(AppContext.type))
				btn.setBackgroundResource(R.color.question_green);
			else if("reading".equals(AppContext.type))
				btn.setBackgroundResource(R.color.question_orange);
			else if ("writing".equals(AppContext.type)) {
				btn.setBackgroundResource(R.color.question_blue);
			} else {
				btn.setBackgroundResource(R.color.question_green);
			}
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
		}else {
			btn.setBackgroundResource(R.drawable.btn_bg_lightred);
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
		}
		LinearLayout.LayoutParams tvLayoutParams = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLayoutParams.setMargins(8, 8, 8, 8);
		if (flag <= questionTotal - questionTotal % 5) {
			tvLayoutParams.weight = 1;
		} else {
			// Unlike the dialog variant, only 150 px is subtracted: (1080 - 150) / 5 = 186 px on a
			// 1080 px screen.
			btn.setWidth((AppContext.getInstance().getSCREEN_WIDTH()-75*2)/5);
		}
		btn.setLayoutParams(tvLayoutParams);
		btn.setText(formatMessage(message));
		linearLayout.addView(btn);
		if (flag % 5 == 0) {
			addView(linearLayout);
			linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		if (flag == questionTotal) {
			addView(linearLayout);
			linearLayout = new LinearLayout(getContext());
		}
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnText = Integer.parseInt((String) btn.getText());
				//发送handle消息
				Message msg = new Message();
				// what = 3 marks a jump from the answering grid; no dialog is involved here.
				msg.what = 3;
				msg.arg1 = btnText;
				AppContext.questionHandler.sendMessage(msg);
			}
		});
		flag++;
		if (flag == questionTotal + 1)
			flag = 1;
	}

	/**
	 * Returns its argument unchanged.
	 */
	private String formatMessage(String str) {
		return str;
	}

	/** 添加答题卡左右两边（听力，阅读，写作） */
	public void addNewSmsDetail2ForResult(String message,int backgroundFlag, int questionTotal, Activity activity) {
		setOrientation(LinearLayout.VERTICAL);
		final Button btn = new Button(getContext());
		// Result sheet uses drawables instead of section colours: blue for done, green for right,
		// red for every other code.
		if (backgroundFlag == FLAG_NO_DONE) {
			btn.setBackgroundResource(R.drawable.btn_bg_lightgray);	
			btn.setTextColor(getContext().getResources().getColor(R.color.black));
		} else if (backgroundFlag == FLAG_DONE) {
			btn.setBackgroundResource(R.drawable.btn_bg_lightblue);
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
		}else if (backgroundFlag == FLAG_DONE_RIGHT) { //正确
			btn.setBackgroundResource(R.drawable.btn_bg_lightgreen);
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
		} 
		else {
			btn.setBackgroundResource(R.drawable.btn_bg_lightred);
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
		}
		LinearLayout.LayoutParams tvLayoutParams = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLayoutParams.setMargins(8, 8, 8, 8);
		if (flag <= questionTotal - questionTotal % 5) {
			tvLayoutParams.weight = 1;
		} else {
			btn.setWidth((AppContext.getInstance().getSCREEN_WIDTH()-75*2)/5);
		}
		btn.setLayoutParams(tvLayoutParams);
		btn.setText(formatMessage(message));
		linearLayout.addView(btn);
		if (flag % 5 == 0) {
			addView(linearLayout);
			linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		if (flag == questionTotal) {
			addView(linearLayout);		
			linearLayout = new LinearLayout(getContext());
		}
		// No click listener is attached, so result buttons only display status.
		flag++;
		if (flag == questionTotal + 1)
			flag = 1;
	}
	/**
	 * 添加题目按钮（做题）纸质卷答题卡
	 * @param message 题目序号
	 * @param backgroundFlag 背景标志
	 * @param questionTotal 总共的题目
	 * @param orderflag 按钮显示的文本
	 */
	public void addNewSmsDetail2paper(String message,int backgroundFlag, int questionTotal,String orderflag) {
		setOrientation(LinearLayout.VERTICAL);
		final Button btn = new Button(getContext());
		// Codes other than 0 to 4 match no branch and keep the default Button background.
		if (backgroundFlag == FLAG_NO_DONE) {
			btn.setBackgroundResource(R.drawable.btn_bg_lightgray);	
			btn.setTextColor(getContext().getResources().getColor(R.color.black));
		} else if (backgroundFlag == FLAG_DONE) {
			if("listening".equals(AppContext.type))
				btn.setBackgroundResource(R.color.question_green);
			else if("reading".equals(AppContext.type))
				btn.setBackgroundResource(R.color.question_orange);
			else if ("writing".equals(AppContext.type)) {
				btn.setBackgroundResource(R.color.question_blue);
			} else {
				btn.setBackgroundResource(R.color.question_green);
			}
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (backgroundFlag == FLAG_DONE_RIGHT) {
			if("listening".equals(AppContext.type))
				btn.setBackgroundResource(R.color.question_green);
			else if("reading".equals(AppContext.type))
				btn.setBackgroundResource(R.color.question_orange);
			else if ("writing".equals(AppContext.type)) {
				btn.setBackgroundResource(R.color.question_blue);
			} else {
				btn.setBackgroundResource(R.color.question_green);
			}
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
		}else if (backgroundFlag == FLAG_DONE_WRONG) {
			btn.setBackgroundResource(R.drawable.btn_bg_lightred);
			btn.setTextColor(getContext().getResources().getColor(R.color.white));
		}else if (backgroundFlag == 4) { //标记为疑问的背景色
				btn.setBackgroundResource(R.color.question_mark);
				btn.setTextColor(getContext().getResources().getColor(R.color.white));
		}
		LinearLayout.LayoutParams tvLayoutParams = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLayoutParams.setMargins(8, 8, 8, 8);
		if (flag <= questionTotal - questionTotal % 5) {
			tvLayoutParams.weight = 1;
		} else {
			btn.setWidth((AppContext.getInstance().getSCREEN_WIDTH()-75*2)/5);
		}
		btn.setLayoutParams(tvLayoutParams);
		// The hint carries the question number while the visible text shows orderflag, so the
		// click handler reads the hint, which must be an integer string.
		btn.setHint(formatMessage(message));
		btn.setText(formatMessage(orderflag));
		linearLayout.addView(btn);
		if (flag % 5 == 0) {
			addView(linearLayout);
			linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		if (flag == questionTotal) {
			addView(linearLayout);
			linearLayout = new LinearLayout(getContext());
		}
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnText = Integer.parseInt((String) btn.getHint()); //hint中保存题目序号
				Message msg = new Message();
				// what = 4 marks a jump from the paper-sheet grid.
				msg.what = 4;
				msg.arg1 = btnText;
				AppContext.questionHandler.sendMessage(msg);
			}
		});
		flag++;
		if (flag == questionTotal + 1)
			flag = 1;
	}
}
