/*
 * Shows one office's region, address, phone, fax and email from the "LawBean" OfficeBean extra,
 * and lets the user edit or delete it. The views are filled in onResume. Editing hands the bean to
 * AddofficeInfoActivity with flag "modify" and finishes this screen. Deleting goes through a
 * confirm dialog and then edits the static lists in OfficeInfoClass: local entries are removed
 * from addNewOfficeList by tag, and server entries are removed from netLawList and queued in
 * delLawbeanList.
 */
package com.syrono.laywer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.OfficeBean;
import com.syrono.bean.OfficeInfoClass;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.ToastUtil;

public class OfficeInfoActivity extends MBaseActivity implements View.OnClickListener {
    private OfficeBean bean;
    private LogicProxy lc = new LogicProxy();
    private TextView m_TxtArea, m_TxtAddress, m_TxtTelphone, m_fax, m_email;
    private LinearLayout comm_back;
    private TextView tv_back, comm_title, comm_save, m_BtnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_info);
        getDataFromLastpage();
        initViews();
    }

    private void getDataFromLastpage() {
        // The key "LawBean" must match the extra OfficeManagerActivity puts when a row is tapped.
        bean = (OfficeBean) getIntent().getSerializableExtra("LawBean");
    }

    private void initViews() {
        comm_back = (LinearLayout) findViewById(R.id.back_linear);
        tv_back = (TextView) findViewById(R.id.tv_back);
        comm_title = (TextView) findViewById(R.id.title);
        comm_save = (TextView) findViewById(R.id.free_advice);
        comm_title.setText("办公室信息");
        comm_save.setText("修改");
        tv_back.setText("返回");
        m_TxtArea = (TextView) findViewById(R.id.tv_area);
        m_TxtAddress = (TextView) findViewById(R.id.tv_address);
        m_TxtTelphone = (TextView) findViewById(R.id.tv_tel);
        m_fax = (TextView) findViewById(R.id.tv_fax);
        m_email = (TextView) findViewById(R.id.tv_email);
        m_BtnDelete = (TextView) findViewById(R.id.btn_delete);
        comm_back.setOnClickListener(this);
        comm_save.setOnClickListener(this);
        m_BtnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_linear:
                this.finish();
                this.overridePendingTransition(R.anim.translate_cancle_in,
                        R.anim.translate_cancle_out);
                break;
            case R.id.free_advice:
                toModity();
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilled on every resume from the bean received at creation.
        setViewText();
    }

    private void setViewText() {
        m_TxtArea.setText(bean.getCity_cnName());
        m_TxtAddress.setText(bean.getStreet());
        m_TxtTelphone.setText(bean.getTelephone());
        m_fax.setText(bean.getFax());
        m_email.setText(bean.getEmail());
    }

    /**
     * Finishes this screen after launching the editor, so going back from the editor does not
     * return to this copy.
     */
    private void toModity() {
        Intent intent = new Intent(this, AddofficeInfoActivity.class);
        intent.putExtra("flag", "modify");
        intent.putExtra("bean", bean);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.translatey_in,
                R.anim.scale_in);

    }

    /**
     * 删除确认的弹出框
     */
    private void showDeleteDialog() {
        View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.NOBackGroundDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        setonListener(dialog, view);
        dialog.show();
    }

    private void setonListener(final Dialog dialog, View view) {
        Button mConfirm = (Button) view.findViewById(R.id.btn_confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static lists are changed before the screen closes, so
                // OfficeManagerActivity's onResume sees the removal.
                deleteOffice();
                OfficeInfoActivity.this.finish();
                dialog.dismiss();
            }
        });
        Button mCancel = (Button) view.findViewById(R.id.btn_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除处理，网络存储的删除需要使用到
     */
    private void deleteOffice() {
        // Local entries are matched by tag, which OfficeManagerActivity sets to the tapped row's
        // index. A null tag matches nothing and ends in the not-found toast.
        if (bean.isLocal()) {
            String tag = bean.getTag();
            boolean found = false;
            for (int i = 0; i < OfficeInfoClass.addNewOfficeList.size(); i++) {
                if (tag != null && tag.equals(OfficeInfoClass.addNewOfficeList.get(i).getTag())) {
                    OfficeInfoClass.addNewOfficeList.remove(i);
                    found = true;
                }
            }
            if (!found) {
                ToastUtil.showShortToast(this, "当前信息不存在!");
            }
        } else {
            // Server entries are matched by officeId. For each match the bean goes into
            // delLawbeanList, for the later server-side delete, and leaves netLawList.
            int id = bean.getOfficeId();
            for (int i = 0; i < OfficeInfoClass.netLawList.size(); i++) {
                if (id == OfficeInfoClass.netLawList.get(i).getOfficeId()) {
                    OfficeInfoClass.delLawbeanList.add(bean);
                    OfficeInfoClass.netLawList.remove(i);
                }
            }
        }

    }


}
