/*
 * Edits one office record: the fields are filled from the bean, the city comes back from
 * AllCityActivity, and save checks the required fields, copies the text into the bean and records
 * it in OfficeInfoClass's shared static lists before closing.
 */
package com.syrono.laywer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.OfficeBean;
import com.syrono.bean.OfficeInfoClass;
import com.syrono.util.MBaseActivity;
import com.syrono.util.ToastUtil;

import java.util.List;

/**
 * 添加/修改办公室. A new office goes into OfficeInfoClass.addNewOfficeList. With flag "modify" and
 * bean, the office is replaced where it is listed: a new one by its tag, one from the server by
 * officeId, which also goes into modifyBeanList for the next submit.
 */
public class AddofficeInfoActivity extends MBaseActivity implements View.OnClickListener {
	private OfficeBean bean;
	private boolean modify;
	private TextView tvArea;
	private EditText etAddress, etTel, etFax, etEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addoffice_info);
		modify = "modify".equals(getIntent().getStringExtra("flag"));
		// In modify mode the caller must pass bean; a new office starts from an empty OfficeBean.
		bean = modify ? (OfficeBean) getIntent().getSerializableExtra("bean") : new OfficeBean();
		((TextView) findViewById(R.id.title)).setText(modify ? "修改办公室" : "添加办公室");
		tvArea = (TextView) findViewById(R.id.tv_area);
		etAddress = (EditText) findViewById(R.id.et_address);
		etTel = (EditText) findViewById(R.id.et_tel);
		etFax = (EditText) findViewById(R.id.et_fax);
		etEmail = (EditText) findViewById(R.id.et_email);
		tvArea.setText(bean.getCity_cnName());
		etAddress.setText(bean.getStreet());
		etTel.setText(bean.getTelephone());
		etFax.setText(bean.getFax());
		etEmail.setText(bean.getEmail());
		findViewById(R.id.back_linear).setOnClickListener(this);
		findViewById(R.id.free_advice).setOnClickListener(this);
		findViewById(R.id.ll_choice_area).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_choice_area:
			// Request code 1 is the only request this screen makes, which is why onActivityResult
			// does not check it.
			startActivityForResult(new Intent(this, AllCityActivity.class).putExtra("office", true), 1);
			break;
		case R.id.free_advice:
			save();
			break;
		default:
			// The default branch covers back_linear and closes without saving.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// The array order is set by AllCityActivity's office mode: city cn, city en, province
			// cn, province en, stored here in the country fields.
			String[] city = data.getStringArrayExtra("city");
			bean.setCity_cnName(city[0]);
			bean.setCity_EnName(city[1]);
			bean.setCountry_cnName(city[2]);
			bean.setCountry_EnName(city[3]);
			tvArea.setText(city[0]);
		}
	}

	private void save() {
		// The checks stop at the first gap: city, then address, then telephone; fax and email may
		// be empty.
		if (TextUtils.isEmpty(bean.getCity_cnName())) {
			ToastUtil.showShortToast(this, "请选择城市!");
		} else if (etAddress.length() == 0) {
			ToastUtil.showShortToast(this, "请输入地址!");
		} else if (etTel.length() == 0) {
			ToastUtil.showShortToast(this, "请输入电话!");
		} else {
			bean.setStreet(etAddress.getText().toString());
			bean.setTelephone(etTel.getText().toString());
			bean.setFax(etFax.getText().toString());
			bean.setEmail(etEmail.getText().toString());
			if (!modify) {
				OfficeInfoClass.addNewOfficeList.add(bean);
			} else if (bean.isLocal()) {
				replace(OfficeInfoClass.addNewOfficeList);
			} else if (replace(OfficeInfoClass.netLawList) && !replace(OfficeInfoClass.modifyBeanList)) {
				OfficeInfoClass.modifyBeanList.add(bean);
			}
			finish();
		}
	}

	/** Puts bean in place of the same office in list; false when list has none. */
	private boolean replace(List<OfficeBean> list) {
		for (int i = 0; i < list.size(); i++) {
			OfficeBean office = list.get(i);
			// New offices are matched by tag and server offices by officeId; the first match wins.
			if (bean.isLocal() ? TextUtils.equals(bean.getTag(), office.getTag())
					: bean.getOfficeId() == office.getOfficeId()) {
				list.set(i, bean);
				return true;
			}
		}
		return false;
	}
}
