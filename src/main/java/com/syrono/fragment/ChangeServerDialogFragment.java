/*
 * Shows a cancelable dialog whose rows switch the app's backends at runtime by writing the shared
 * static host fields in StaticString and JiaoYouApi, then dismissing itself. onCreate reads the
 * screen width. onCreateView inflates the layout and makes this fragment the click listener of
 * every row. onResume then sizes and centers the window from that width. onClick switches on the
 * tapped view's id: web-server rows set three StaticString URLs together, while chat rows go
 * through setChatServer. Nothing here stores the choice, so it lasts only as long as those static
 * fields keep their values.
 */
package com.syrono.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.util.StaticString;

public class ChangeServerDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Display width in pixels, read in onCreate and used by onResume to size the dialog; onCreate
     * runs before onResume, so it is set by then.
     */
    private int mScreenWidth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be requested before the dialog gets its content view, which DialogFragment sets
        // only after onCreateView returns; without it the dialog shows a title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root's layout width and height are not applied to the
        // window; onResume sets the size instead.
        View view = inflater.inflate(R.layout.dialog_change_server, null);
        // All rows share this fragment as listener and onClick tells them apart by view id, so a
        // new row needs both a listener here and a case there.
        TextView tiansi207 = (TextView) view.findViewById(R.id.tv_207);
        tiansi207.setOnClickListener(this);
        TextView aliyun = (TextView) view.findViewById(R.id.tv_223);
        aliyun.setOnClickListener(this);
        TextView hailong231 = (TextView) view.findViewById(R.id.tv_231);
        hailong231.setOnClickListener(this);
        TextView dingpeng233 = (TextView) view.findViewById(R.id.tv_233);
        dingpeng233.setOnClickListener(this);
        TextView liyang229 = (TextView) view.findViewById(R.id.tv_229);
        liyang229.setOnClickListener(this);

        TextView inland = (TextView) view.findViewById(R.id.tv_inland);
        inland.setOnClickListener(this);
        TextView foreign = (TextView) view.findViewById(R.id.tv_foreign);
        foreign.setOnClickListener(this);

        TextView changeChatServer = (TextView) view.findViewById(R.id.tv_chat_server);
        changeChatServer.setOnClickListener(this);

        TextView changeChatServerAli = (TextView) view.findViewById(R.id.tv_chat_server_ali);
        changeChatServerAli.setOnClickListener(this);
        TextView changeChatServer207 = (TextView) view.findViewById(R.id.tv_chat_server_207);
        changeChatServer207.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取屏幕宽度
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        // Back press or a touch outside the dialog dismisses it without changing any server.
        setCancelable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();

        // 获得对话框当前的参数值
        WindowManager.LayoutParams params = window.getAttributes();
        // 宽度
        params.width = mScreenWidth * 4 / 5;
        // 高度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        window.setLayout(params.width, params.height);

        window.setGravity(Gravity.CENTER);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_207:
                Log.e("dialog", "切换服务器");
                // Each web-server row writes the base, forum and review URLs as a set so that all
                // three name the same host; only the first two rows also log.
                StaticString.BASE_URL = "http://203.0.113.1";
                StaticString.BBS_HOST = "http://203.0.113.1/iphone_new/service_new.php";
                StaticString.DIANPING_HOST = "http://203.0.113.1/dianping/user/interface_client.html";
                dismiss();
                break;
            case R.id.tv_223:
                Log.e("dialog", "切换服务器");
                StaticString.BASE_URL = "http://203.0.113.2";
                StaticString.BBS_HOST = "http://203.0.113.2/iphone_new/service_new.php";
                StaticString.DIANPING_HOST = "http://203.0.113.2/dianping/user/interface_client.html";
                dismiss();
                break;
            case R.id.tv_231:
                StaticString.BASE_URL = "http://192.168.1.231";
                StaticString.BBS_HOST = "http://192.168.1.231/iphone_new/service_new.php";
                StaticString.DIANPING_HOST = "http://192.168.1.231/dianping/user/interface_client.html";
                dismiss();
                break;
            case R.id.tv_233:
                StaticString.BASE_URL = "http://192.168.1.233";
                StaticString.BBS_HOST = "http://192.168.1.233/iphone_new/service_new.php";
                StaticString.DIANPING_HOST = "http://192.168.1.233/dianping/user/interface_client.html";
                dismiss();
                break;
            case R.id.tv_229:
                StaticString.BASE_URL = "http://192.168.1.229";
                StaticString.BBS_HOST = "http://192.168.1.229/iphone_new/service_new.php";
                StaticString.DIANPING_HOST = "http://192.168.1.229/dianping/user/interface_client.html";
                dismiss();
                break;
            // inland writes the same three URLs as the tv_233 row, and foreign the same as the
            // tv_229 row.
            case R.id.tv_inland:
                StaticString.BASE_URL = "http://192.168.1.233";
                StaticString.BBS_HOST = "http://192.168.1.233/iphone_new/service_new.php";
                StaticString.DIANPING_HOST = "http://192.168.1.233/dianping/user/interface_client.html";
                dismiss();
                break;
            case R.id.tv_foreign:
                StaticString.BASE_URL = "http://192.168.1.229";
                StaticString.BBS_HOST = "http://192.168.1.229/iphone_new/service_new.php";
                StaticString.DIANPING_HOST = "http://192.168.1.229/dianping/user/interface_client.html";
                dismiss();
                break;
            case R.id.tv_chat_server:
                // Takes only the host part of the current BASE_URL, so picking a web server first
                // and then this row points chat at that same host.
                setChatServer(Uri.parse(StaticString.BASE_URL).getHost());
                break;
            case R.id.tv_chat_server_ali:
                setChatServer("203.0.113.2");
                break;
            case R.id.tv_chat_server_207:
                setChatServer("192.168.1.207");
                break;
            default:
                break;
        }
    }

    /** Points the MQTT chat connection at the given host. */
    private void setChatServer(String domain) {
        JiaoYouApi.CHAT_DOMAIN = domain;
        JiaoYouApi.CHAT_URL = "tcp://" + domain + ":1883";
        dismiss();
    }
}
