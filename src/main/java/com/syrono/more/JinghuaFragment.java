/*
 * Browses a board's directory tree of collected entries, one level at a time. Each load runs on a
 * new background thread, which fills datas from DatasFactory for the current boardFilePath and
 * posts message 0. The handler then updates the list, the back bar and the depth-to-path record.
 * Tapping a directory row goes one level deeper, the back bar goes one level up by looking up the
 * path recorded for that depth, and tapping a file row opens JinghuaContentActivity. The board's
 * name and id come from the host activity's intent extras.
 */
package com.syrono.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.adapter.JinghuaAdapter;
import com.syrono.bean.JinghuaBean;
import com.syrono.util.DatasFactory;
import com.syrono.view.PullListView;

import java.util.List;

public class JinghuaFragment extends Fragment implements
        AdapterView.OnItemClickListener, PullListView.OnRefreshListener {

    /**
     * Extras of the host activity's intent; they supply boardNameEn for each load and the board
     * fields forwarded to the content screen.
     */
    private Bundle bundle;

    private PullListView list;
    private TextView back;
    private LinearLayout backLayout;
    private List<JinghuaBean> datas = null;
    private JinghuaAdapter adapter = null;
    private Thread getJinghuaThread = null;
    private String boardFilePath = "";
    /**
     * Current nesting level, 0 at the top; the back bar is shown only when it is above 0.
     */
    private int pathdepth = 0;
    /**
     * Maps each depth to the path last loaded at it, so going back can restore the parent level's
     * path.
     */
    private SparseArray<String> boardFilePaths;

    private DatasFactory datasFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getActivity().getIntent().getExtras();
        datasFactory = DatasFactory.getInstance();
        boardFilePaths = new SparseArray<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zmit_fragment_jinghua, null);
        back = (TextView) v.findViewById(R.id.tv_back);
        backLayout = (LinearLayout) v.findViewById(R.id.ll_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: at depth 1 showing path X, this sets depth 0, takes the path stored for
                // depth 0 after the first load, and reloads that level.
                pathdepth--;
                boardFilePath = boardFilePaths.get(pathdepth);
                refreshThread();

            }
        });
        list = (PullListView) v.findViewById(R.id.lv_list);
        list.setOnRefreshListener(this);
        list.setOnItemClickListener(this);
        refreshThread();
        return v;
    }

    /**
     * Each call starts a fresh thread, and its result comes back through handler message 0.
     */
    private void refreshThread() {
        getJinghuaThread = new Thread(new getJinghuaRunnable());
        getJinghuaThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // List rows are offset by one from datas, so row 1 reads datas.get(0).
        JinghuaBean jinghuaBean = datas.get(position - 1);
        // The flag is parsed as an integer; any value other than 1, 2 and 3 does nothing.
        switch (Integer.valueOf(jinghuaBean.getFlag())) {
            case 1:
                Intent intent = new Intent(getActivity(), JinghuaContentActivity.class);
                Bundle extras = new Bundle();
                extras.putString("title", jinghuaBean.getName());
                extras.putString("essencePath", jinghuaBean.getEssencePath());
                extras.putString("essenceFileTitle", jinghuaBean
                        .getName());
                extras.putString("boardFilePath",
                        jinghuaBean.getBoardFilePath());
                extras.putString("boardNameEn",
                        bundle.getString("boardNameEn"));
                extras.putString("boardName", bundle.getString("boardName"));
                extras.putInt("boardID", bundle.getInt("boardID"));
                intent.putExtras(extras);
                startActivity(intent);
                break;
            case 2:
                // Depth goes up before the load, so the handler records the new path under the new
                // level.
                pathdepth++;
                boardFilePath = jinghuaBean
                        .getBoardFilePath();
                refreshThread();
                break;

            case 3:
                Toast.makeText(getActivity(), "此目录没有文件!", Toast.LENGTH_LONG)
                        .show();
                break;

        }

    }

    @Override
    public void onRefresh() {
        refreshThread();

    }

    /**
     * Built with the no-argument constructor, so messages are handled on the thread that created
     * the fragment, where the view calls below are made.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    list.onRefreshComplete();
                    // An empty result adds the list's end footer.
                    if (datas.size() == 0) {
                        list.addEndFoot();
                    }
                    if (pathdepth == 0) {
                        backLayout.setVisibility(View.GONE);
                    } else {
                        backLayout.setVisibility(View.VISIBLE);
                    }
                    if (adapter == null) {
                        adapter = new JinghuaAdapter(getActivity(), datas);
                        list.setAdapter(adapter);
                    } else {
                        adapter.refreshData(datas);
                    }
                    // The path is recorded only once its load has finished; the back bar later
                    // reads it from here.
                    boardFilePaths.put(pathdepth, boardFilePath);
                    break;
            }
        }

    };


    class getJinghuaRunnable implements Runnable {

        @Override
        public void run() {
            // Reads boardFilePath when the thread runs, so it uses the path set just before
            // refreshThread was called.
            datas = datasFactory.loadJinghuaList(bundle.getString("boardNameEn"), boardFilePath);
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }

    }

}
