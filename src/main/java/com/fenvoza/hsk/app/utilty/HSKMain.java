/*
 * Static helpers: dealHtml puts a backslash before angle brackets that have no partner, and
 * loginOutDialog builds the logout confirmation dialog. dealHtml records the index of every
 * bracket, compares each one with the next, and inserts backslashes from the end of the string
 * backwards. Confirming logout sets "isOutLogin", resets the menu to position 0, opens
 * LoginActivityV2 and finishes the calling activity.
 */
package com.fenvoza.hsk.app.utilty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.ui.activity.v2.LoginActivityV2;

import java.util.ArrayList;
import java.util.List;

public class HSKMain {
	public static String dealHtml(String fjinfo1) {
		try {
			// When StringUtil.isEmpty reports the input empty, the result is an empty string.
			if (!StringUtil.isEmpty(fjinfo1)) {
				StringBuilder sb = new StringBuilder(fjinfo1);
				Mapx<Integer, String> mapx = new Mapx<Integer, String>();
				// 将html标签所在位置下标存入到mapx:key为下标,value为标签
				for (int i = 0; i < fjinfo1.length(); i++) {
					String es = fjinfo1.substring(i, i + 1);
					System.out.println(es);
					if (">".equals(es)) {
						mapx.put(i, ">");
					}
					if ("<".equals(es)) {
						mapx.put(i, "<");
					}
				}

				// 将这些标签中不成对的标签下标放入到l,然后在这些位置插入"\\",得到新的字符串
				List<Integer> l = new ArrayList<Integer>();
				// The pairing checks compare neighbouring entries of keyArray, so they rely on the
				// keys coming back in ascending index order.
				List<Integer> keys = mapx.keyArray();
				if (keys.size() > 1) {
					for (int i = 0; i < keys.size() - 1; i++) {
						int key1 = keys.get(i);
						int key2 = keys.get(i + 1);
						String k1 = mapx.getString(key1);
						String k2 = mapx.getString(key2);
						// A leading ">" is marked. For two equal neighbours, the first of two "<"
						// is marked, and the second of two ">" is marked.
						if (i == 0 && ">".equals(k1)) {
							l.add(key1);
						}
						if (k1.equals(k2)) {
							if ("<".endsWith(k1)) {
								l.add(key1);
							} else if (">".equals(k1)) {
								l.add(key2);
							}
						}
					}
				} else if (keys.size() == 1) {
					l.add(keys.get(0));
				}
				if (l.size() > 0) {
					// 从后往前插入，前面的插入不会挪动后面的下标
					for (int j = l.size() - 1; j >= 0; j--) {
						sb.insert(l.get(j), "\\");
					}
					fjinfo1 = sb.toString();
				} else {
					return fjinfo1;
				}
			} else {
				fjinfo1 = "";
			}
		} catch (Exception e) {
			// After an exception, the method returns the input as it stood at that point.
			e.printStackTrace();
		}

		return fjinfo1;
	}

	/**
	 * The right button confirms logout and the left one only dismisses the dialog.
	 */
	public static void loginOutDialog(final Activity context, String text) {
		final Dialog saveDialog;

		saveDialog = ActivityUtils.structDialog(context,
				R.layout.dialog_one_word_two_button,
				R.style.alertdialog_style_one, 0, null);

		TextView tv = (TextView) saveDialog
				.findViewById(R.id.one_word_two_button_text);
		Button btnCancel = (Button) saveDialog
				.findViewById(R.id.one_word_two_button_btleft);
		Button btnGoon = (Button) saveDialog
				.findViewById(R.id.one_word_two_button_btright);
		tv.setText(text);
		btnGoon.setText("确定");
		btnCancel.setText("取消");

		btnGoon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDialog.dismiss();
				// 添加重新登陆跳转
				Config.setValue(context, "isOutLogin", true);
				AppContext.getInstance().setMunePosition(0);
				AppContext.mAdapterMenu.setPositionAndNotify();
				context.startActivity(new Intent(context,
						LoginActivityV2.class));
				context.finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDialog.dismiss();
			}
		});
	}
}
