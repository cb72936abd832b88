/*
 * Lists the user's offices from the static lists in OfficeInfoClass and opens detail or add
 * screens. The adapter is built on lawBeanList and refreshed in onResume from netLawList and
 * addNewOfficeList, so changes made by OfficeInfoActivity and AddofficeInfoActivity appear on
 * return. Tapping a row stores the row index in the bean's tag before passing the bean on, and
 * adding is refused once ten offices exist.
 */
package com.syrono.laywer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.adapter.OfficeInfoAdapter;
import com.syrono.bean.OfficeBean;
import com.syrono.bean.OfficeInfoClass;
import com.syrono.util.MBaseActivity;
import com.syrono.util.ToastUtil;

public class OfficeManagerActivity extends MBaseActivity implements View.OnClickListener {
    private LinearLayout comm_back;
    private Button maddOffice;
    private TextView tv_back, comm_title, comm_save;
    private ListView mPullListView;
    private OfficeInfoAdapter mAdapter;
    /**
     * Null when the starting intent has no "flag" extra. The null checks below cover that case.
     */
    private String flag = "";//标示是否正确修改
    private OfficeBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_manager);
        flag = getIntent().getStringExtra("flag");
        // The "bean" extra is read only when the caller sent flag "afterModity".
        if (flag != null && flag.equals("afterModity")) {
            getDataFromLastPage(flag);
        }
        initView();
    }

    private void getDataFromLastPage(String flag) {
        if (flag != null && flag.equals("afterModity")) {
            bean = (OfficeBean) getIntent().getSerializableExtra("bean");
        }
    }


    private void initView() {
        comm_back = (LinearLayout) findViewById(R.id.back_linear);
        tv_back = (TextView) findViewById(R.id.tv_back);
        comm_title = (TextView) findViewById(R.id.title);
        comm_save = (TextView) findViewById(R.id.free_advice);
        maddOffice = (Button) findViewById(R.id.btn_addOffice);
        mAdapter = new OfficeInfoAdapter(OfficeInfoClass.lawBeanList, this);
        mPullListView = (ListView) findViewById(R.id.pullview);
        mPullListView.setDividerHeight(0);
        mPullListView.setAdapter(mAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(OfficeManagerActivity.this, OfficeInfoActivity.class);
                Log.i("position", "--->position:" + i);
                // The tag becomes the row index as a string (row 2 gives "2"). OfficeInfoActivity
                // compares it with the tags in addNewOfficeList when deleting a local office.
                OfficeBean bean = OfficeInfoClass.lawBeanList.get(i);
                bean.setTag("" + i);
                intent.putExtra("LawBean", bean);
                startActivity(intent);
            }
        });

        tv_back.setText("返回");
        comm_title.setText("管理办公室信息");
        comm_save.setVisibility(View.GONE);
        comm_back.setOnClickListener(this);
        maddOffice.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_linear:
                this.finish();
                break;
            case R.id.btn_addOffice:
                // A size of 9 or less allows another add, so at most 10 offices. At 10 only the
                // toast shows.
                if (OfficeInfoClass.lawBeanList.size() <= 9) {
                    Intent intent = new Intent(OfficeManagerActivity.this, AddofficeInfoActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortToast(OfficeManagerActivity.this, "最多不能超过10个!");
                }


                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so additions and deletions in the static lists are
        // shown.
        mAdapter.reFresh(OfficeInfoClass.netLawList, OfficeInfoClass.addNewOfficeList);
        super.onResume();
    }
}
