/*
 * Collects a lawyer's profile (photo, name, firm, website, introduction, business scope and
 * offices) and either submits it as a new join application or, when launched with flag "myInfo",
 * loads the existing profile from the server and submits edits to it. Each text row opens a shared
 * input screen for result and writes the returned text back in onActivityResult. The photo comes
 * either from the camera, followed by a crop, or from the gallery with a crop, and its local file
 * path is kept in srcPath. Offices live in static lists on OfficeInfoClass shared with
 * OfficeManagerActivity, which this screen empties when it starts, on a confirmed discard and on
 * success. Network calls run on plain worker threads that report back only through handler message
 * codes, so all view updates and finishing happen on the main thread.
 */
package com.syrono.laywer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.bean.LawBean;
import com.syrono.bean.OfficeBean;
import com.syrono.bean.OfficeInfoClass;
import com.syrono.util.ImageDownloader;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;
import com.syrono.view.PopWindowTest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the title bar buttons and for every editable row itself; the photo-source
 * popup uses the separate itemsOnClick listener.
 */
public class LaywerJoinActivity extends MBaseActivity implements
		OnClickListener {
	/** 申请 */
	private static final String reqType_JOINLAWYER = "0222";
	/**修改律师信息*/
	private static final String reqType_MYINFO_MODIFI = "0223";
	
	/**lawyer 姓名*/
	private static final int REQUEST_CODE_LAYWERNAME = 1;
	/**lawyer 所在事务所名称*/
	private static final int REQUEST_CODE_COMPANYNAME = 2;
	/**lawyer 事务所网址*/
	private static final int REQUEST_CODE_WEBSITE = 3;
	/**lawyer 简介*/
	private static final int REQUEST_CODE_INTRODUCE = 6;
	/**lawyer 业务范围*/
	private static final int REQUEST_CODE_BUSINESS = 7;
	
	private TextView free_advice,title,tv_lawyer_state;
	private LinearLayout back_linear;
	/**
	 * Photo-source popup, built anew each time the photo row is tapped and dismissed by every
	 * itemsOnClick branch.
	 */
	private PopupWindow menuWindow;
	/**
	 * Dimming overlay shown beneath the popup; it is hidden again when the popup is dismissed or
	 * when any popup choice is made.
	 */
	private LinearLayout frameLayout;
	private RelativeLayout rl_lawyer_icon, rl_lawyer_name, rl_lawyer_company_name,
			rl_lawyer_company_website, rl_lawyer_introduction,
			rl_lawyer_business, rl_lawyer_office;
	private LinearLayout ll_state;
	private TextView tv_lawyer_indroduce_description,
	tv_lawyer_business_description,
	tv_lawyer_name, tv_lawyer_company_name, tv_lawyer_company_website,
	tv_lawyer_office_nums;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView userIcon;
	/**
	 * Local path of the chosen or cropped photo; null or empty means no new photo, which blocks a
	 * join submit but sends an empty icon URL when editing.
	 */
	private String srcPath;
	/** 用于保存拍照图片的文件*/
	private File tempFile;
	/**保存本地图片*/
	private File sdcardTempFile;
	/**
	 * Writes the cropped bitmap into the thumbnail folder that srcPath points to.
	 */
	private ImageDownloader imageUtil;
	/** 用于上个页面传过来的数据 标志*/
	private String flag = "";
	/**
	 * Set by a tap on any editable row or on the photo row; together with isShowBakDialog it
	 * decides whether back asks for confirmation.
	 */
	private boolean isMOdify = false;
	/**
	 * Current text of the row being edited, passed to the input screen as its starting value.
	 */
	private String inputContent = "";
	private LogicProxy lc = new LogicProxy();
	/**
	 * Server's exception_desc, shown by handler message 100.
	 */
	private String failDesc = "";
	/**
	 * Success text; replaced by the server's tips field before message 1 shows it.
	 */
	private String tips = "提示,成功提交";
	/**
	 * Set by a worker thread when a request fails, and read by the handler for messages 0 and
	 * 1000.
	 */
	private WSError mWSError = null;
	private TipsFactory tipsFactory;
	/**
	 * Server id of the loaded lawyer, stored by setDataToViews and sent with a modify request; it
	 * stays 0 in join mode.
	 */
	private int lawId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyerjoin);
		// Must run before initViews, which reads flag to decide whether to load existing data.
		getCodeFormLastPage();
		initTools();
		initViews();
	}

	/**
	 * 获取从上个页面传过来的参数
	 * */
	private void getCodeFormLastPage() {
		// Null when the screen is launched without the extra, which is why every check compares it
		// with null first.
		flag = getIntent().getStringExtra("flag");
	}

	/**初始化工具*/
	private void initTools() {
		tipsFactory = TipsFactory.getInstance();
		imageUtil = new ImageDownloader(LaywerJoinActivity.this);
		
	   imageLoader = ImageLoader.getInstance();
	   // Both of the shared loader's caches are emptied and these options turn caching off, so the
	   // profile photo shown here comes from its URL; the default person drawable is displayed
	   // while loading and on failure.
	   imageLoader.clearMemoryCache();
	   imageLoader.clearDiskCache();
	   options = new DisplayImageOptions.Builder()
		.cacheInMemory(false).cacheOnDisk(false)
		.showImageOnLoading(R.drawable.default_person)
		.showImageOnFail(R.drawable.default_person).build();
	}

	private void initViews() {
		// Empties the static office lists first so entries left over from an earlier visit are not
		// counted here; in edit mode setDataToViews refills them from the server.
		clearList();
		title = (TextView) findViewById(R.id.title);
		back_linear = (LinearLayout) findViewById(R.id.back_linear);
		free_advice = (TextView) findViewById(R.id.free_advice);
		rl_lawyer_icon = (RelativeLayout) findViewById(R.id.rl_lawyer_icon);
		rl_lawyer_name = (RelativeLayout) findViewById(R.id.rl_lawyer_name);
		rl_lawyer_company_name = (RelativeLayout) findViewById(R.id.rl_lawyer_company_name);
		rl_lawyer_company_website = (RelativeLayout) findViewById(R.id.rl_lawyer_company_website);
		rl_lawyer_introduction = (RelativeLayout) findViewById(R.id.rl_lawyer_introduction);
		rl_lawyer_business = (RelativeLayout) findViewById(R.id.rl_lawyer_business);
		rl_lawyer_office = (RelativeLayout) findViewById(R.id.rl_lawyer_office);
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		userIcon = (ImageView) findViewById(R.id.mit_id_userinfo_icon);

		tv_lawyer_name = (TextView) findViewById(R.id.tv_lawyer_name);
		tv_lawyer_state = (TextView) findViewById(R.id.tv_laywer_state);
		tv_lawyer_company_name = (TextView) findViewById(R.id.tv_lawyer_company_name);
		tv_lawyer_company_website = (TextView) findViewById(R.id.tv_lawyer_company_website);
		tv_lawyer_indroduce_description = (TextView) findViewById(R.id.tv_lawyer_indroduce_description);
		tv_lawyer_business_description = (TextView) findViewById(R.id.tv_lawyer_business_description);
		tv_lawyer_office_nums = (TextView) findViewById(R.id.tv_lawyer_office_nums);

		frameLayout = (LinearLayout) findViewById(R.id.zmit_id_change_framelay_above);

		free_advice.setOnClickListener(this);
		back_linear.setOnClickListener(this);
		rl_lawyer_icon.setOnClickListener(this);
		rl_lawyer_name.setOnClickListener(this);
		rl_lawyer_company_name.setOnClickListener(this);
		rl_lawyer_company_website.setOnClickListener(this);
		rl_lawyer_introduction.setOnClickListener(this);
		rl_lawyer_business.setOnClickListener(this);
		rl_lawyer_office.setOnClickListener(this);
		
		// Edit mode: the title changes and the existing profile is fetched on a worker thread;
		// whichever handler message that thread sends dismisses the loading dialog.
		if(flag!=null&&flag.equals("myInfo")){
			title.setText("我的资料");
			//加载数据
			tipsFactory.showLoadingDialog(LaywerJoinActivity.this);
			new Thread(new LoadMyInfoThread()).start();
		}
		
	}
	
	/**加载律师信息*/
	private void setDataToViews(LawBean bean){
		// Runs on the main thread from handler message 2.
		if(bean==null){
			ToastUtil.showShortToast(LaywerJoinActivity.this, "数据加载异常!");
		}
		
		imageLoader.displayImage(bean.getLawIconUrl(), userIcon, options);
		tv_lawyer_name.setText(bean.getLawName());
		tv_lawyer_company_name.setText(bean.getOffice());
		tv_lawyer_company_website.setText(bean.getWebsite());
		tv_lawyer_indroduce_description.setText(bean.getDescription());
		tv_lawyer_business_description.setText(bean.getBusiness());
		// Maps the server's one-letter approval state to display text: Y approved, N not yet
		// reviewed, R rejected, C modified after rejection; any other value shows a blank.
		String state = bean.getApproval_state();
		if(state.equals("Y")){
			state = "已通过审批";
		}else if(state.equals("N")){
			state = "未审批";
		}else if(state.equals("R")){
			state = "未通过审批";
		}else if(state.equals("C")){
			state = "拒绝后修改";
		}else{
			state = "";
		}
		// The state row only becomes visible here, so it appears only in edit mode.
		ll_state.setVisibility(View.VISIBLE);
		tv_lawyer_state.setText(state);
		
		lawId = bean.getLaywerId();
		//加载事务所列表
		OfficeInfoClass.netLawList.addAll(bean.getOfficeInfolist());
		tv_lawyer_office_nums.setText(""+(OfficeInfoClass.addNewOfficeList.size()+OfficeInfoClass.netLawList.size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear:
			// Back asks for confirmation only if the user has touched a row and some required
			// field or the new-office list is still empty; otherwise the screen finishes at once.
			if (isShowBakDialog()&&isMOdify) {
				showBackDialog();
			} else {
				finish();
			}
			break;
		case R.id.free_advice:
			// The loading dialog is shown before validation, so each failure branch below has to
			// dismiss it again.
			tipsFactory.showLoadingDialog(LaywerJoinActivity.this);//显示加载
			if(flag!=null&&flag.equals("myInfo")){
				LawBean bean = toSubmit();
				if(bean!=null){
					// Edit path: connectivity is checked before ModifyThread starts, and a failed
					// check dismisses the dialog and toasts instead.
					if(StaticString.isNetworkConnected(LaywerJoinActivity.this)){
						new Thread(new ModifyThread(bean)).start();
					}else{
						tipsFactory.dismissLoadingDialog();
						ToastUtil.showShortToast(LaywerJoinActivity.this, "网络不给力,请稍后重试!");
					}
				}else{
					tipsFactory.dismissLoadingDialog();
				}
			}else{
				// Join path: when toSubmit returns null it has already toasted the specific
				// missing item, and this branch adds a general prompt to complete the information.
				LawBean bean = toSubmit();
				if (bean != null) {
					new Thread(new JoinLawyerThread(bean)).start();
				}else{
					tipsFactory.dismissLoadingDialog();
					ToastUtil.showShortToast(LaywerJoinActivity.this, "请完善律师信息再提交!");
				}
			}
			break;
		case R.id.rl_lawyer_icon:
			
			isMOdify = true;
			
			
			// The overlay is shown before the popup and hidden by the dismiss listener, so its
			// visibility follows the popup's.
			frameLayout.setVisibility(View.VISIBLE);
			// 实例化PopWindowTest
			menuWindow = new PopWindowTest(LaywerJoinActivity.this,
					itemsOnClick, frameLayout);

			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					frameLayout.setVisibility(View.GONE);
				}
			});
			// 显示窗口
			menuWindow.showAtLocation(
					(View) this.findViewById(R.id.mit_id_change_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.rl_lawyer_name:
			isMOdify = true;
			// Each text row passes its current text and a flag equal to its request code to the
			// shared input screen; the edited text comes back in onActivityResult under that same
			// code.
			inputContent = tv_lawyer_name.getText().toString();
			Intent intent = new Intent(LaywerJoinActivity.this,
					JoinLawyerInputInfoActivity.class);
			intent.putExtra("flag", 1);
			intent.putExtra("input", inputContent);
			startActivityForResult(intent, REQUEST_CODE_LAYWERNAME);
			break;
		case R.id.rl_lawyer_company_name:
			isMOdify = true;
			inputContent = tv_lawyer_company_name.getText().toString();
			Intent intent1 = new Intent(LaywerJoinActivity.this,
					JoinLawyerInputInfoActivity.class);
			intent1.putExtra("flag", 2);
			intent1.putExtra("input", inputContent);
			startActivityForResult(intent1, REQUEST_CODE_COMPANYNAME);
			break;
		case R.id.rl_lawyer_introduction:
			isMOdify = true;
			inputContent = tv_lawyer_indroduce_description.getText().toString();
			Intent intent6 = new Intent(LaywerJoinActivity.this,
					JoinLawyerInputInfoActivity.class);
			intent6.putExtra("flag", 6);
			intent6.putExtra("input", inputContent);
			startActivityForResult(intent6, REQUEST_CODE_INTRODUCE);
			break;
		case R.id.rl_lawyer_business:
			isMOdify = true;
			inputContent = tv_lawyer_business_description.getText().toString();
			Intent intent7 = new Intent(LaywerJoinActivity.this,
					JoinLawyerInputInfoActivity.class);
			intent7.putExtra("flag", 7);
			intent7.putExtra("input", inputContent);
			startActivityForResult(intent7, REQUEST_CODE_BUSINESS);
			break;
		case R.id.rl_lawyer_company_website:
			isMOdify = true;
			inputContent = tv_lawyer_company_website.getText().toString();
			Intent intent3 = new Intent(LaywerJoinActivity.this,
					JoinLawyerInputInfoActivity.class);
			intent3.putExtra("flag", 3);
			intent3.putExtra("input", inputContent);
			startActivityForResult(intent3, REQUEST_CODE_WEBSITE);
			break;
		case R.id.rl_lawyer_office:
			isMOdify = true;
			// Offices are edited in another screen through the static OfficeInfoClass lists;
			// onResume refreshes the count when the user returns.
			Intent intent4 = new Intent(LaywerJoinActivity.this,
					OfficeManagerActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}

	}

	// 显示是否提示返回
	private boolean isShowBakDialog() {
		String name = getViewText(tv_lawyer_name);
		String office = getViewText(tv_lawyer_company_name);
		String website = getViewText(tv_lawyer_company_website);
		String introduce = getViewText(tv_lawyer_indroduce_description);
		String business = getViewText(tv_lawyer_business_description);

		// Returns true if any field is blank or no office has been added locally; with every field
		// filled but zero new offices it still returns true.
		if (name.equals("") || office.equals("") || website.equals("")
				|| introduce.equals("") || business.equals("") 
				|| OfficeInfoClass.addNewOfficeList.size()==0) {
			return true;
		} else {
			return false;
		}
	}

	private void showBackDialog() {
		// Custom confirmation dialog: cancel only closes it, while confirm empties the static
		// office lists before finishing so the discarded offices are not seen on the next visit.
		View view = LayoutInflater.from(LaywerJoinActivity.this).inflate(
				R.layout.addcancel, null);
		((TextView) view.findViewById(R.id.tips_content)).setText("确认放弃已修改的内容吗");
		final Dialog dialog = new Dialog(LaywerJoinActivity.this,
				R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		Button cancle = (Button) view.findViewById(R.id.dialog_cancel);
		Button yes = (Button) view.findViewById(R.id.dialog_ok);
		cancle.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearList();
				LaywerJoinActivity.this.finish();
			}
		});
	}

	// 清空静态库中的list
	private void clearList() {
		// These lists are static and outlive the activity, so they are emptied whenever a session
		// starts, is discarded or succeeds.
		OfficeInfoClass.addNewOfficeList.clear();
		OfficeInfoClass.netLawList.clear();
		OfficeInfoClass.lawBeanList.clear();
		OfficeInfoClass.addNewOfficeList.clear();
		OfficeInfoClass.delLawbeanList.clear();
		OfficeInfoClass.modifyBeanList.clear();
	}

	// 提交信息
	private LawBean toSubmit() {
		// Validates in display order and returns null at the first failure after toasting what is
		// missing, so only one problem is reported per tap; in edit mode an unchanged photo is
		// sent as an empty icon URL, while in join mode a photo is required.
		String name = getViewText(tv_lawyer_name);
		String office = getViewText(tv_lawyer_company_name);
		String website = getViewText(tv_lawyer_company_website);
		String introduce = getViewText(tv_lawyer_indroduce_description);
		String business = getViewText(tv_lawyer_business_description);

		LawBean bean = new LawBean();
		//判断是否修改头像，如果没有修改，传一个空字符串
		if(flag!=null&&flag.equals("myInfo")){
			if(srcPath==null||srcPath.equals("")){
				bean.setLawIconUrl("");
			}else{
				bean.setLawIconUrl(srcPath);
			}
		}else{
			
			if (srcPath == null || srcPath.equals("")) {
				ToastUtil.showShortToast(LaywerJoinActivity.this, "律师图像不能为空!");
				return null;
			} else {
				bean.setLawIconUrl(srcPath);
			}
		}
		
		if (name == null || name.equals("")) {
			ToastUtil.showShortToast(LaywerJoinActivity.this, "请输入姓名!");
			return null;
		} else {
			bean.setLawName(name);
		}
		if (office == null || office.equals("")) {
			ToastUtil.showShortToast(LaywerJoinActivity.this, "请输入事务所名称!");
			return null;
		} else {
			bean.setOffice(office);
		}
		if (website == null || website.equals("")) {
			ToastUtil.showShortToast(LaywerJoinActivity.this, "请输入事务所网址!");
			return null;
		} else {
			bean.setWebsite(website);
		}
		if (introduce == null || introduce.equals("")) {
			ToastUtil.showShortToast(LaywerJoinActivity.this, "请输入简介!");
			return null;
		} else {
			bean.setDescription(introduce);
		}
		if (business == null || business.equals("")) {
			ToastUtil.showShortToast(LaywerJoinActivity.this, "请输入业务范围!");
			return null;
		} else {
			bean.setBusiness(business);
		}

		// The office rule depends on the mode: editing needs at least one office counting both
		// server and new entries and does not set the bean's office list, while joining needs at
		// least one new office and sets addNewOfficeList on the bean.
		if(flag!=null&&flag.equals("myInfo")){
			if((OfficeInfoClass.addNewOfficeList.size()+OfficeInfoClass.netLawList.size())<1){
				ToastUtil.showShortToast(LaywerJoinActivity.this, "至少要有一条办公室信息!");
				return null;
			}
		}else{
			if (OfficeInfoClass.lawBeanList!=null&&OfficeInfoClass.addNewOfficeList.size()>0) {
				// 加载办公室信息
				bean.setOfficeInfolist(OfficeInfoClass.addNewOfficeList);
			} else {
				ToastUtil.showShortToast(LaywerJoinActivity.this, "至少要有一条办公室信息!");
				return null;
			}
		}

		return bean;
	}

	/**
	 * Returns null, with a toast, only when the view is missing; otherwise it returns the view's
	 * text, which may be empty.
	 */
	private String getViewText(TextView tv) {
		String value = null;
		if (tv != null) {
			value = tv.getText().toString();
		} else {
			ToastUtil.showShortToast(LaywerJoinActivity.this, "找不到组件!");
		}
		return value;
	}
	
	@Override
	protected void onResume() {
		// Recomputed on every return to this screen, since OfficeManagerActivity may have changed
		// the static lists.
		tv_lawyer_office_nums.setText(""+(OfficeInfoClass.addNewOfficeList.size()+OfficeInfoClass.netLawList.size()));
		super.onResume();
	}

	/**申请加盟*/
	class JoinLawyerThread implements Runnable {
		/**
		 * Holds the validated bean for the worker thread; sendData posts the outcome to the
		 * handler.
		 */
		private LawBean bean;
		public JoinLawyerThread(LawBean bean) {
			this.bean = bean;
		}
		@Override
		public void run() {
			sendData(bean);
		}

	}
	
	/**修改律师资料*/
	class ModifyThread implements Runnable {
		/**
		 * Holds the validated bean for the worker thread; the modify request also uses lawId from
		 * the loaded profile.
		 */
		private LawBean bean;
		public ModifyThread(LawBean bean) {
			this.bean = bean;
		}
		@Override
		public void run() {
			modifyLawyerInfo(reqType_MYINFO_MODIFI,bean,lawId,"photo");
		}
	}

     /**
      * Runs on a worker thread: result 1 stores the server's tips and leads to message 1; any
      * other result stores exception_desc and sends 100, leaving the screen open for a retry; a
      * WSError leads to message 0, which toasts and finishes.
      */
     private void sendData(LawBean bean){
    	try {
			JSONObject result = lc.requestToJoinLawyer2(reqType_JOINLAWYER, bean, "photo");
			Log.i("LawyerJoinActivity", "--->result:"+result.toString());
			if(result.optInt("result")==1){
				tips = result.optString("tips");
			}else{
				failDesc = result.optString("exception_desc");
				handler.sendEmptyMessage(100);
				return;
			}
			
		} catch (WSError e) {
			mWSError = new WSError(e.getMessage(), 1);
			e.printStackTrace();
		}
    	
     	if(mWSError!=null){
    		 handler.sendEmptyMessage(0);
    	 }else{
    		 handler.sendEmptyMessage(1);
    	 }
     }
     
     /**
      * Maps outcomes to handler messages exactly as sendData does, but for the modify request,
      * which also carries the lawyer id.
      */
     private void modifyLawyerInfo(String reqType,LawBean bean,int lawId,String photo){
    	 
    	try {
			JSONObject result = lc.requestToJoinModifyLawyer(reqType, bean, lawId, photo);
			Log.i("modify", "--->modify:"+result.toString());
			if(result.optInt("result")==1){
				tips = result.optString("tips");
			}else{
				failDesc = result.optString("exception_desc");
				handler.sendEmptyMessage(100);
				return;
			}
		
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 0);
		}
    	
    	 if(mWSError!=null){
    		 handler.sendEmptyMessage(0);
    	 }else{
    		 handler.sendEmptyMessage(1);
    	 }
     }
     
     /**
      * Created on the main thread, so handleMessage runs there; worker threads talk to it only
      * through these codes and the fields they set first (tips, failDesc, mWSError) or the bean in
      * msg.obj.
      */
     public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 0: the request threw; toast the error's tip and leave the screen.
			case 0:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, mWSError.getTip(LaywerJoinActivity.this));
				finish();
				break;
			// 1: success; the static lists are cleared and StaticString.isJoinLawyer is set before
			// finishing.
			case 1:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, tips);
				clearList();
				StaticString.isJoinLawyer = true;
				finish();
				break;
			// 2: profile loaded; the bean arrives in msg.obj.
			case 2:
				tipsFactory.dismissLoadingDialog();
				LawBean bean = (LawBean)msg.obj;
				setDataToViews(bean);
				break;
			// 3: the profile request returned no data, which is reported as not being a registered
			// lawyer.
			case 3:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, "您还不是我们的注册律师!");
				finish();
				break;
			case 5:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, "修改成功");
				finish();
				break;
			case 14:
				tipsFactory.dismissLoadingDialog();
				StaticString.showToast(LaywerJoinActivity.this, "已申请,请勿重复申请");
				finish();
				
				break;
			// 100: the server refused; only a toast is shown, so the user can correct the data and
			// resubmit.
			case 100:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(LaywerJoinActivity.this, failDesc);
				break;
			// 1000: loading failed with an exception; unlike message 0, the screen stays open.
			case 1000:
				//后台提示出现异常
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(LaywerJoinActivity.this, mWSError.getTip(LaywerJoinActivity.this), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	class LoadMyInfoThread implements Runnable{

		@Override
		public void run() {
			loadMyinfo();
		}
	}
	
	/**加载我的资料*/
	private void loadMyinfo(){
		// Fetches the profile on the worker thread and maps the JSON onto a LawBean together with
		// its offices.
		LawBean bean = new LawBean();
		try {
			JSONObject object = lc.requestMyInfo("0224");
			int resultCode = object.getInt("result");
			// A data value that is empty or the text "null" leads to message 3 instead of parsing.
			String dataString = object.getString("data");
			Log.i("MyInfo", "--->myinfo:"+dataString);
			if(dataString==null||dataString.equals("null")||dataString.equals("")){
				handler.sendEmptyMessage(3);
				return;
			}else{
				// data holds a JSON string, so it is parsed a second time to reach the fields.
				JSONObject data = new JSONObject(dataString);
				bean.setOffice(data.getString("office"));
				bean.setLawIconUrl(data.getString("lawyerimgURL"));
				bean.setWebsite(data.getString("website"));
				bean.setLaywerId(data.getInt("lawyer_id"));
				bean.setLawName(data.getString("lawyer_name"));
				bean.setDescription(data.getString("introduction"));
				bean.setBusiness(data.getString("business"));
				bean.setApproval_state(data.getString("approval_state"));
				
				List<OfficeBean> officeBeanList = new ArrayList<OfficeBean>();
				// Each tabs entry becomes an OfficeBean; a missing key throws JSONException and
				// abandons the whole load.
				JSONArray tabs = data.getJSONArray("tabs");
				for(int i=0;i<tabs.length();i++){
					OfficeBean officeBean = new OfficeBean();
					JSONObject tab = tabs.getJSONObject(i);
					officeBean.setCity_cnName(tab.getString("city_cname"));
					officeBean.setCity_EnName(tab.getString("city"));
					officeBean.setCountry_cnName(tab.getString("country_cname"));
					officeBean.setCountry_EnName(tab.getString("country"));
					officeBean.setStreet(tab.getString("street"));
					officeBean.setTelephone(tab.getString("telephone"));
					officeBean.setOfficeId(tab.getInt("tab_id"));
					officeBean.setFax(tab.getString("fax"));
					officeBean.setEmail(tab.getString("email"));
					officeBeanList.add(officeBean);
				}
				bean.setOfficeInfolist(officeBeanList);
				// 加载失败
				if(resultCode!=1){
					failDesc = object.optString("exception_desc");
					handler.sendEmptyMessage(100);
					return;
				}
			}
			
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(),1);
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(),1);
		}
		// The bean is delivered through message 2 only when no error was recorded; otherwise
		// message 1000 shows the error.
		if(mWSError==null){

			Message msg = new Message();
			msg.obj = bean;
			msg.what = 2;
			handler.sendMessage(msg);
		}else{
			handler.sendEmptyMessage(1000);
		}
			
	}
	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mit_id_change_icon_take_photo:
				// The camera output file is named after the current time inside the camera folder
				// of external storage; toTakePhoto reads it, so it is set before either permission
				// branch runs.
				tempFile = new File(Environment.getExternalStorageDirectory()
						+ "/DCIM/Camera", getPhotoFileName());
				
				
				// 相机
				if (ActivityCompat.checkSelfPermission(LaywerJoinActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// 不再弹出系统授权框时，引导用户到设置页授权，否则直接申请
					if (!ActivityCompat.shouldShowRequestPermissionRationale(LaywerJoinActivity.this,
							Manifest.permission.CAMERA)){
						reRequestPermission("您需要授权才能登陆", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri packagerURI = Uri.parse("package:com.talmeria.syrono");
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packagerURI);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						});
					}else{
						// The result arrives in onRequestPermissionsResult, which takes the photo
						// if the permission was granted.
						ActivityCompat.requestPermissions(LaywerJoinActivity.this,
								new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_CAMERA);
					}
				}else {
					toTakePhoto();
				}
				
				// The popup is dismissed in every branch, including while the permission request
				// is still pending.
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				break;
			case R.id.mit_id_change_icon_from_photo:

				// The gallery crop writes its output to this file, which onActivityResult decodes
				// for request 100.
				sdcardTempFile = new File(Environment.getExternalStorageDirectory()
						+ "/talmeria/except_chat/img/thumbnail", "tmp_pic_"
						+ SystemClock.currentThreadTimeMillis() + ".jpg");
				
					pickPhoto();
				
				frameLayout.setVisibility(View.GONE);
				menuWindow.dismiss();
				break;

			case R.id.mit_id_change_icon_cancel:
				menuWindow.dismiss();
				frameLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		}

	};
	/**
	 * Matched in onRequestPermissionsResult; any other code is passed on to the superclass.
	 */
	private static final int MY_PERMISSION_CAMERA = 1;

	// 用户重新授权
	private void reRequestPermission(String message, DialogInterface.OnClickListener okListener) {
		// The positive button runs the caller's listener; the negative button just closes the
		// dialog.
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("授权", okListener)
				.setNegativeButton("取消", null)
				.create()
				.show();
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Names have one-second precision: IMG_, eight date digits, an underscore, six time digits
		// and .jpg, so two captures within the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 点击拍照 调用摄像头
	 */
	protected void toTakePhoto() {
		// The camera writes the full-size photo to tempFile; request 101 then sends it to
		// cropping.
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Log.e("", "uploadimage" + tempFile.toString());
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(cameraintent, 101);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
		// Permission results come through a different callback than activity results, so
		// MY_PERMISSION_CAMERA sharing its value with REQUEST_CODE_LAYWERNAME does not collide.
		if (requestCode == MY_PERMISSION_CAMERA) {
			if(grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED){
				toTakePhoto();
			}else {
				Toast.makeText(this,"未授权，无法拍照",Toast.LENGTH_SHORT).show();
			}
		}else {
			super.onRequestPermissionsResult(requestCode,permission,grantResult);
		}
	}

	/**
	 * 打开本地相册
	 */
	protected void pickPhoto() {
		// Picks from the gallery with a square crop, sends the output to sdcardTempFile and is
		// handled as request 100.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The input screen must return a result code equal to the request code for its text to be
		// accepted; a cancel or a different code leaves the field unchanged.
		if(requestCode==REQUEST_CODE_LAYWERNAME&&resultCode==REQUEST_CODE_LAYWERNAME){
			if(data!=null){
				setText(tv_lawyer_name, data);
			}
		}else if(requestCode==REQUEST_CODE_COMPANYNAME&&resultCode==REQUEST_CODE_COMPANYNAME){
			if(data!=null){
				setText(tv_lawyer_company_name, data);
			}
		}else if(requestCode==REQUEST_CODE_WEBSITE&&resultCode==REQUEST_CODE_WEBSITE){
			if(data!=null){
				setText(tv_lawyer_company_website, data);
			}
		}else if(requestCode==REQUEST_CODE_INTRODUCE&&resultCode==REQUEST_CODE_INTRODUCE){
			if(data!=null){
				setText(tv_lawyer_indroduce_description, data);
			}
		}else if(requestCode==REQUEST_CODE_BUSINESS&&resultCode==REQUEST_CODE_BUSINESS){
			if(data!=null){
				setText(tv_lawyer_business_description, data);
			}
		}

		// 如果是直接从相册获取
		if (requestCode == 100) {
			// 取得相片
			Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
			// decodeFile returns null when the file was not written, for example after a cancelled
			// pick, so the current photo and srcPath stay as they were.
			if (bmp == null) {
				return;
			}
			userIcon.setImageBitmap(bmp);
			srcPath = sdcardTempFile.toString();
			Log.e("", "userimage  " + srcPath.toString());

		}
		// 如果是调用相机拍照时
		else if (requestCode == 101) {
			// 对拍好的照片进行裁剪
				startPhotoZoom(Uri.fromFile(tempFile));
		}

		// 取得裁剪后的图片
		else if (requestCode == 102) {
			// 放弃裁剪时data为空，需做非空判断
			if (data != null) {
				// The cropped bitmap comes back inline in the intent extras and is saved by
				// sentPicToNext.
				sentPicToNext(data);
			}
		}
		// Forwarded to the superclass after the request codes above have been handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用系统截图
	 * 
	 */

	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");

		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 600);
		// With return-data the cropped bitmap is returned in the result intent rather than written
		// to a file, so request 102 reads it from the extras.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 102);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void sentPicToNext(Intent picdata) {
		// Shows the cropped bitmap, writes it to the thumbnail folder under a timestamp name and
		// points srcPath at that file, so the next toSubmit puts this path in the bean.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo != null) {
				// Logs the bitmap's pixel byte count as row bytes times height; for example, 1600
				// row bytes times 600 rows logs 960000.
				Log.i("photo", "--->photoSize:"+photo.getRowBytes()*photo.getHeight());
				userIcon.setImageBitmap(photo);
				String fileName = getPhotoFileNameUser();
				srcPath = Environment.getExternalStorageDirectory()+"/talmeria/except_chat/img/thumbnail/"+fileName;
				imageUtil.writeToSdcardDD(fileName, photo);
				Log.e("", "userimage  " + srcPath.toString() + "  "
						+ fileName.toString());
			}
		}
	}

	/**
	 * Uses the same naming scheme as getPhotoFileName, here for the saved cropped copy.
	 */
	private String getPhotoFileNameUser() {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";

	}
	
	private void setText(TextView tv,Intent data){
		// Reads the edited text from the "context" extra; callers check that data is not null, and
		// its extras must be present.
		tv.setText(data.getExtras().getString("context"));
	}
	
}
