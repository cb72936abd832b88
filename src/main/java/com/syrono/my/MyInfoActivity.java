/*
 * Shows a profile record fetched through LogicProxy and refreshes it each time the screen resumes.
 * onCreate binds the views and builds the image options, then onResume calls loadMyinfo, which
 * runs the request on a new thread, copies the fields of the response's "data" object into
 * activity fields and posts message 1 on success or 0 on failure. The main-thread handler then
 * either fills the views from those fields or shows a toast. The worker thread and the handler
 * share the string fields and mWSError.
 */
package com.syrono.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.WSError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 */
public class MyInfoActivity extends MBaseActivity{
	
	private TextView title;
	private TextView free_advice;
	private ImageView mit_id_userinfo_icon;
	private TextView tv_lawyer_name;
	private TextView tv_lawyer_company_name;
	private TextView tv_lawyer_location;
	private TextView tv_lawyer_company_location;
	private TextView tv_lawyer_tele;
	private TextView tv_lawyer_indroduce_description;
	private TextView tv_lawyer_business_description;
	
	
	/**
	 * Performs the network request; its failures arrive as WSError.
	 */
	private LogicProxy lc = new LogicProxy();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Reset at the start of every load; a non-null value after the request makes the worker post
	 * message 0 instead of 1.
	 */
	private WSError mWSError = null;//错误判断
	/**
	 * The fields from here to introduction are written by the worker thread and read only by the
	 * handler's case 1.
	 */
	private String office;
    private String street;
    private String lawyer_id;
    private String lawyer_name;
    private String business;
    private String country ;
    private String city ;
    private String lawyerimgURL;//头像
    private String country_cname;   //国家
    private String city_cname;//城市
    private String telephone;
    private String introduction;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_lawyer_join);
    	
    	// Must run before onResume, because loading ends in the handler, which writes to these
    	// views and uses the loader and options.
    	initViews();
    	initTools();
    }
    
    //初始化view
    private void initViews() {
    	
    	title = (TextView) findViewById(R.id.title);
    	title.setText("我的资料");
    	free_advice = (TextView) findViewById(R.id.free_advice);
    	mit_id_userinfo_icon = (ImageView)findViewById(R.id.mit_id_userinfo_icon);
    	tv_lawyer_name = (TextView)findViewById(R.id.tv_lawyer_name);
    	tv_lawyer_company_name = (TextView)findViewById(R.id.tv_lawyer_company_name);
    	tv_lawyer_location = (TextView)findViewById(R.id.tv_lawyer_location);
    	tv_lawyer_company_location = (TextView)findViewById(R.id.tv_lawyer_company_location);
    	tv_lawyer_tele = (TextView)findViewById(R.id.tv_lawyer_tele);
    	tv_lawyer_indroduce_description = (TextView)findViewById(R.id.tv_lawyer_indroduce_description);
    	tv_lawyer_business_description = (TextView)findViewById(R.id.tv_lawyer_business_description);
    	
	}

	//初始化
    private void initTools() {
    	imageLoader = ImageLoader.getInstance();
		// Caches decoded images in memory and shows the launcher icon both while the avatar loads
		// and when it fails.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.build();
	}
    
    //请求个人信息
    private void loadMyinfo(){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Cleared so that an error from an earlier resume does not turn this load into a
				// failure.
				mWSError = null;
				try {
					// The request is always made with the same fixed argument.
					JSONObject mObject = lc.requestMyInfo("0224");
					Log.i("MyInfo", "-=->myinfo:"+mObject);
					// A null response sets no fields and no error, so message 1 is still sent and
					// the views show whatever values the fields already hold, null on a first
					// load.
					if (mObject != null) {
						// Any missing key throws JSONException, which becomes WSError code 1.
						// Fields assigned before the missing key keep their new values.
						JSONObject data = mObject.getJSONObject("data");
						office = data.getString("office");
						street = data.getString("street");
						lawyer_id = data.getString("lawyer_id");
						lawyer_name = data.getString("lawyer_name");
						business = data.getString("business");
						city = data.getString("city");
						country = data.getString("country");
						lawyerimgURL = data.getString("lawyerimgURL");
						city_cname = data.getString("city_cname");
						telephone = data.getString("telephone");
						country_cname = data.getString("country_cname");
						introduction = data.getString("introduction");
					}
				} catch (WSError e) {
					mWSError = e;
				} catch (JSONException e) {
					mWSError = new WSError(e.getMessage(), 1);
				}
				if (mWSError == null) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
    }
    
    /**
     * Built with no Looper argument during construction, so it runs on the activity's main thread,
     * where setting views is allowed.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				imageLoader.displayImage(lawyerimgURL, mit_id_userinfo_icon,
						options);
				tv_lawyer_name.setText(lawyer_name);
				tv_lawyer_company_name.setText(office);
				// Joins country and city with a bare comma, for example "A" and "B" give "A,B".
				tv_lawyer_location.setText(country_cname+","+city_cname);
				tv_lawyer_company_location.setText(street);
				tv_lawyer_tele.setText(telephone);
				tv_lawyer_indroduce_description.setText(introduction);
				tv_lawyer_business_description.setText(business);
				
				break;

			case 0:
				// Only a generic message is shown; the details in mWSError are not displayed.
				StaticString.showToast(MyInfoActivity.this, "error");
				break;
			}
		}

	};
    
    
    
    @Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate, so returning to this screen
		// fetches the record again.
		loadMyinfo();
	}
    
    
}
