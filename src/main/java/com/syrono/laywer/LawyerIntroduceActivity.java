/*
 * Shows a lawyer's profile and lets a logged-in user mark the lawyer as a favorite or remove the
 * mark. onCreate only takes the lawyer id from the User extra "lawBean". Each onResume fetches
 * full details on a worker thread through DatasFactory.getLaywerInfo and hands them to handler,
 * which fills the views. The favorite button reads the isFav and favId state that fillDataToViews
 * sets. It starts collectThread or delCollectThread, and their results come back as messages 2 and
 * 3, which update that state and the icon. A server code of 100 on either path opens
 * LoginActivity.
 */
package com.syrono.laywer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.bean.LawBean;
import com.syrono.chat.entity.User;
import com.syrono.util.MBaseActivity;
import com.syrono.register.LoginActivity;
import com.syrono.util.DatasFactory;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.view.RoundAngleImageView;

import java.util.List;

public class LawyerIntroduceActivity extends MBaseActivity implements View.OnClickListener{
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private LinearLayout mBack_linear;//返回
	private ImageView iv_fav;//收藏
	private TextView mFree_advice;//我要咨询
	private TextView lawyer_Name,lawyer_officeName,lawyer_Description,lawyer_Business;//名字，事务所，简介，业务领域
	private RoundAngleImageView lawyer_Icon;//律师图像
	private LinearLayout ll_office;//律师所的容器
	private List<LawBean> lawBeanList;
	
	private LogicProxy lc=new LogicProxy();
	private DatasFactory datasFactory;//工厂
	private TipsFactory tipsFactory;//提示性工具
	/**
	 * Starts as the intent extra and is replaced by the fetched User on each resume. That fetched
	 * object is what "我要咨询" forwards to ZmitSendEmail.
	 */
	private User bean;
	private int lawyerId=0;
	/**
	 * "1" means the lawyer is already a favorite; favId is the id needed to remove that favorite.
	 */
	private String isFav="";
	private String favId="";

	/**
	 * Message 0 means the lookup failed and closes the screen, 1 carries the fetched User, 2
	 * carries the favorite Bundle, and 3 carries the removal code in arg1. Every case dismisses
	 * the loading dialog.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://异常
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LawyerIntroduceActivity.this, "律师不存在或未通过审核!");
				finish();
				break;
			case 1://获取律师信息完成
				tipsFactory.dismissLoadingDialog();
				fillDataToViews((User)msg.obj);
				break;
			case 2://收藏
				tipsFactory.dismissLoadingDialog();
				Bundle favResult=(Bundle)msg.obj;
				// The Bundle uses the keys "resultCode", "favId" and "resultDesc". "1" stores the
				// new favId so the next tap can remove it, "100" sends the user to log in, and any
				// other code shows resultDesc.
				if("1".equals(favResult.getString("resultCode"))){//收藏成功
					isFav="1";
					favId=favResult.getString("favId");
					iv_fav.setBackgroundResource(R.drawable.fav_yes);
					ToastUtil.showShortToast(LawyerIntroduceActivity.this, "收藏成功");
				}else if ("100".equals(favResult.getString("resultCode"))) {
					Intent intent = new Intent(LawyerIntroduceActivity.this,LoginActivity.class);
					intent.putExtra("postcontent", 12345);
					startActivity(intent);
				}else{
					Toast.makeText(LawyerIntroduceActivity.this, favResult.getString("resultDesc"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3://删除收藏
				tipsFactory.dismissLoadingDialog();
				// arg1 is the parsed result of delFavLawyer: 1 clears the flag, 100 asks for
				// login, and anything else reports failure.
				if(msg.arg1==1){//成功
					isFav="0";
					iv_fav.setBackgroundResource(R.drawable.fav_no);
					ToastUtil.showShortToast(LawyerIntroduceActivity.this, "取消收藏成功");
				}else if(msg.arg1==100){//未登录
					Intent intent = new Intent(LawyerIntroduceActivity.this,LoginActivity.class);
					intent.putExtra("postcontent", 12345);
					startActivity(intent);
				}else{					
					Toast.makeText(LawyerIntroduceActivity.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyer_info);
		// Only the id is taken from the extra here; the displayed data is loaded in onResume.
		bean=(User) getIntent().getSerializableExtra("lawBean");
		lawyerId=bean.getLaywerId();
		initView();
	}
	
	/**
	 * 加载view
	 */
	private void initView () {
		// These helpers are set up here because onResume, which runs after onCreate, already uses
		// tipsFactory and datasFactory.
		tipsFactory=TipsFactory.getInstance();
		datasFactory = DatasFactory.getInstance();		
		mImageLoader=ImageLoader.getInstance();
		// The default person image is shown while the photo loads and if it fails to load.
		options=new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default_person)
		.showImageOnLoading(R.drawable.default_person).build();	
		mBack_linear=(LinearLayout) findViewById(R.id.back_linear);	
		iv_fav=(ImageView) findViewById(R.id.iv_fav_laywer);
		mFree_advice = (TextView)findViewById(R.id.free_advice);		
		lawyer_Icon=(RoundAngleImageView) findViewById(R.id.img_lawery_icon);
		lawyer_Name=(TextView) findViewById(R.id.tv_lawyer_name);
		lawyer_officeName=(TextView) findViewById(R.id.tv_officename);
		lawyer_Description=(TextView) findViewById(R.id.tv_lawyer_description);
		lawyer_Business=(TextView) findViewById(R.id.tv_lawyer_business);
		ll_office=(LinearLayout) findViewById(R.id.ll_office);
		iv_fav.setOnClickListener(this);
		mBack_linear.setOnClickListener(this);
		mFree_advice.setOnClickListener(this);
	}

	/**
	 * 将数据填充到界面
	 */
	private void fillDataToViews(User lawyerInfo) {
		lawyer_Name.setText(lawyerInfo.getLawName());
		lawyer_officeName.setText(lawyerInfo.getOffice());
		String description = lawyerInfo.getDescription();
		String business=lawyerInfo.getBusiness();
		// Missing or empty text is shown as "无" rather than as a blank field.
		if(description==null || description.equals("")){
			lawyer_Description.setText("无");
		}else{
			lawyer_Description.setText(spaceInflater(lawyerInfo.getDescription()));
		}
		if(business==null || business.equals("")){
			lawyer_Business.setText("无");
		}else{
			lawyer_Business.setText(spaceInflater(lawyerInfo.getBusiness()));
		}

		//律师所
		ll_office.removeAllViews();
		lawBeanList = lawyerInfo.getLawBeanList();
		if(lawBeanList!=null && lawBeanList.size()>0){//有律师所
			for (int i = 0; i < lawBeanList.size(); i++) {  
				// One row per office is added, showing its city, street, phone, fax and email.
				View view=getLayoutInflater().inflate(R.layout.lawyerinfo_office, null);
				TextView tv_city=(TextView) view.findViewById(R.id.tv_city);
				TextView tv_address=(TextView) view.findViewById(R.id.tv_address);
				TextView tv_tel=(TextView) view.findViewById(R.id.tv_tel);
				TextView tv_fax=(TextView) view.findViewById(R.id.tv_fax);
				TextView tv_email=(TextView) view.findViewById(R.id.tv_email);
				tv_city.setText(lawBeanList.get(i).getCity_cnName());
				tv_address.setText(lawBeanList.get(i).getStreet());
				tv_tel.setText(lawBeanList.get(i).getTelephone());
				tv_fax.setText(lawBeanList.get(i).getFax());
				tv_email.setText(lawBeanList.get(i).getEmail());
				ll_office.addView(view);
			}
		}else{//没有律师所
			// With a null or empty office list, a single "no office" layout is shown instead.
			View view=getLayoutInflater().inflate(R.layout.no_office,null);
			ll_office.addView(view);
		}

		// With no icon URL the view keeps whatever image the layout gives it.
		if(lawyerInfo.getLawIconUrl()!=null && !lawyerInfo.getLawIconUrl().equals("")){
			mImageLoader.displayImage(lawyerInfo.getLawIconUrl(), lawyer_Icon, options);
		}

		// The favorite state is turned into strings so it can be compared with "1" and passed to
		// delCollectThread.
		isFav=String.valueOf(lawyerInfo.getIsFav());
		favId=String.valueOf(lawyerInfo.getFavId());
		if(isFav.equals("1")){//已收藏
			iv_fav.setBackgroundResource(R.drawable.fav_yes);
		}else{//未收藏
			iv_fav.setBackgroundResource(R.drawable.fav_no);
		}
	}

	@Override
	protected void onResume() {
		// Reloading on every resume refreshes the profile and favorite state whenever the screen
		// comes back to the front.
		tipsFactory.showLoadingDialog(LawyerIntroduceActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {				
				//获取律师信息
				bean=datasFactory.getLaywerInfo(LawyerIntroduceActivity.this,lawyerId);
				if(bean!=null){
					Message msg=new Message();
					msg.what=1;
					msg.obj=bean;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(0);
				}	
			}
		}).start();	
		super.onResume();
	}

	/**
	 * 处理换行
	 */
	private String spaceInflater(String str){
		// Removes literal "<br />" tokens without adding anything in their place, so "a<br />b"
		// becomes "ab".
		str=str.replace("<br />", "");
		return str;
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear:
			finish();
			break;
		case R.id.free_advice://我要咨询
			// Not logged in: the consult request opens LoginActivity instead.
			if(StaticString.isLogin){
				Intent intent = new Intent(LawyerIntroduceActivity.this, ZmitSendEmail.class);
				intent.putExtra("lawBean", bean);
				startActivity(intent);
			}else{
				Intent intent = new Intent(LawyerIntroduceActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_fav_laywer://收藏/取消收藏
			if(StaticString.isLogin){
				tipsFactory.showLoadingDialog(LawyerIntroduceActivity.this);	
				// The current isFav decides which call runs: "1" removes by favId, anything else
				// adds by lawyerId.
				if(isFav.equals("1")){//需执行取消收藏
					new Thread(new delCollectThread(favId)).start();
				}else{//需执行收藏
					new Thread(new collectThread(lawyerId)).start();
				}
			}else{
				startActivity(new Intent(LawyerIntroduceActivity.this,LoginActivity.class));
			}			
			break;
		}
	}	

	/**
	 * 线程收藏律师并获取收藏id
	 */
	class collectThread implements Runnable{  
		private int lawyerId;
		public collectThread(int lawyerId){
			this.lawyerId=lawyerId;
		}
		@Override
		public void run() {
			// Runs on a worker thread; the Bundle goes to handler case 2 unchanged.
			Bundle favResult=datasFactory.favLawyer(lawyerId);
			Message msg=new Message();
			msg.what=2;
			msg.obj=favResult;
			handler.sendMessage(msg);
		}		
	}
	
	/**
	 * 线程取消收藏
	 */
	class delCollectThread implements Runnable{  
		private String favId="";
		public delCollectThread(String favId){
			this.favId=favId;
		}
		@Override
		public void run() {
			String result=datasFactory.delFavLawyer(favId);
			Message msg=new Message();
			msg.what=3;
			// The returned string is parsed to an int so that handler case 3 can switch on arg1.
			msg.arg1=Integer.parseInt(result);
			handler.sendMessage(msg);			
		}		
	}	
}
