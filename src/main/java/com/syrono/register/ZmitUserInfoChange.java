/*
 * Lets the user edit their nickname and, optionally, their portrait. onCreate fills both from the
 * "nickName" and "userIcon" extras. Tapping the image opens a gallery picker, and onActivityResult
 * copies the picked picture into head.jpg in the cache directory. Save checks the nickname and
 * runs save on a new thread. handler then closes the dialog and finishes on code 1, opens
 * LoginActivity on code 100, and otherwise shows failDesc.
 */
package com.syrono.register;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;
import com.syrono.view.CircleImageView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 修改自己的昵称和头像
 */
public class ZmitUserInfoChange extends Activity implements View.OnClickListener {

	private CircleImageView2 icon;
	private EditText nickEt;
	/**
	 * This stays null until a picture is copied and returns to null when copying fails. LogicProxy
	 * drops a null file, so saving then sends only the nickname.
	 */
	private File headFile;
	private LoadingData loading;
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_userinfo_change);
		loading = new LoadingData(this);
		((TextView) findViewById(R.id.mit_id_title_change_info)).setText("修改资料");
		TextView save = (TextView) findViewById(R.id.mit_id_title_change_right);
		save.setText("保存");
		save.setOnClickListener(this);
		findViewById(R.id.mit_id_title_change_back).setOnClickListener(this);
		icon = (CircleImageView2) findViewById(R.id.mit_id_userinfo_change_icon);
		icon.setOnClickListener(this);
		nickEt = (EditText) findViewById(R.id.zmit_id_change_nickname);
		nickEt.setText(getIntent().getStringExtra("nickName"));
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("userIcon"), icon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mit_id_title_change_back:
			finish();
			break;
		case R.id.mit_id_userinfo_change_icon: // 从相册选头像
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, 1);
			break;
		case R.id.mit_id_title_change_right: // 保存
			final String nickname = nickEt.getText().toString().trim();
			if (nickname.equals("")) {
				ToastUtil.showShortToast(this, "昵称不能为空");
				return;
			}
			loading.show();
			new Thread() {
				public void run() {
					handler.sendEmptyMessage(save(nickname));
				}
			}.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns without touching headFile, so a picture copied earlier is still
		// the one that gets saved.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Uri uri = data.getData();
		try {
			// The file name is always the same, so a second pick overwrites the first and only the
			// latest picture is uploaded.
			headFile = new File(getCacheDir(), "head.jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(headFile);
			byte[] buf = new byte[8192];
			// The picture is copied in 8192-byte chunks until read returns -1. For example, a
			// 20,000-byte image takes reads of 8192, 8192 and 3616.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			// The preview comes from the picked URI and is set only after the copy succeeded.
			icon.setImageURI(uri);
		} catch (Exception e) {
			headFile = null;
			ToastUtil.showShortToast(this, "读取图片失败");
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// closeLoading runs before any branch, so it runs for every result code.
			StaticString.closeLoading(loading);
			if (msg.what == 1) {
				ToastUtil.showShortToast(ZmitUserInfoChange.this, "修改成功");
				finish();
			} else if (msg.what == 100) {
				startActivity(new Intent(ZmitUserInfoChange.this, LoginActivity.class));
			} else {
				ToastUtil.showShortToast(ZmitUserInfoChange.this, failDesc);
			}
		}
	};

	private int save(String nickname) {
		try {
			JSONObject result = new LogicProxy().changeUserInfo(nickname, headFile);
			failDesc = result.optString("exception_desc");
			if (result.optInt("result") == 1) {
				StaticString.nickname = nickname;
				// Both StaticString image fields get the same headimgURL from the reply, and only
				// on code 1.
				StaticString.user_image_url = StaticString.head_image_url = result.optString("headimgURL");
			}
			return result.optInt("result");
		} catch (WSError e) {
			failDesc = e.getTip(this);
			return 0;
		}
	}
}
