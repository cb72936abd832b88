/*
 * Feeds a list of boards into a list view, drawing group boards and child boards with different
 * ViewFactory rows. Tapping a group row opens BoardSectionListNew, and tapping a child row opens
 * that board's article list. A child row's favorite button adds or removes the board from
 * favorites on a new thread, through FavoriteRunnable or DeleteFavoriteRunnable. Each runnable
 * stores the server reply in the shared resultBundle field and then posts a message to handler.
 * The handler reads that field to show a toast and update the button. A touch listener clears
 * isClick on a drag, so the click that follows is ignored.
 */
package com.syrono.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.bean.BoardBean;
import com.syrono.more.BoardArticleListIndexActivity;
import com.syrono.more.BoardSectionListNew;
import com.syrono.register.LoginActivity;
import com.syrono.register.ZmitUserInfo;
import com.syrono.util.DatasFactory;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.ViewFactory;

import java.util.List;

public class BoardListAdapter extends BaseAdapter {
	/**
	 * Rows with groupFlag 1 use type 0 and all others type 1; both must stay below TYPE_COUNT for
	 * view recycling to work.
	 */
	private static final int GROUP_BOARD_TYPE = 0;
	private static final int CHILD_BOARD_TYPE = 1;
	private static final int TYPE_COUNT = 2;

	private Context context;

	private List<BoardBean> datas;

	private ViewFactory viewFactory;
	private DatasFactory datasFactory;
	/**
	 * Set only through the three-argument constructor; when true, the favorite button on child
	 * rows is hidden.
	 */
	private boolean searchFlag = false;
	/**
	 * Written on a worker thread by either runnable and read by handler once the message arrives;
	 * every request shares this one field.
	 */
	private Bundle resultBundle = null;
	public TipsFactory tipsFactory;
	/**
	 * The no-argument Handler constructor binds it to the thread that built the adapter. In each
	 * message, what picks add (0) or remove (1), arg2 holds the row position, and obj holds the
	 * button to update.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tipsFactory.dismissLoadingDialog();
			// resultCode must be an integer string; a failed request leaves none and counts as 0.
			int result = Integer.valueOf(resultBundle.getString("resultCode", "0"));
			final BoardBean boardBean = datas.get(msg.arg2);
			ImageView favBtn = (ImageView) msg.obj;
			switch (msg.what) {
			case 0: // 收藏
				// A resultCode of 1 means success. The bean's favorite state is not set here but
				// reloaded through the host activity, which must be a BoardSectionListNew or the
				// cast throws.
				if (result == 1) {
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "收藏成功！",
							Toast.LENGTH_SHORT).show();
					favBtn.setImageResource(R.drawable.zmit_favorite);
					// 重新刷新数据，需要重新读取收藏夹，重新设置favId
					((BoardSectionListNew) context).refreshData();

				} else {
					Toast.makeText(
							context,
							boardBean.getBoardNameCh()
									+ resultBundle.getString("resultDesc"),
							Toast.LENGTH_SHORT).show();
					// A failed add whose reply still carries a favId is treated as the board
					// already being a favorite. The button and bean take that id, so the next tap
					// sends a removal.
					if (resultBundle.containsKey("favId")) {
						String favId = resultBundle.getString("favId");
						favBtn.setImageResource(R.drawable.zmit_favorite);
						boardBean.setFav(true);
						boardBean.setFav_id(favId);
					}
				}
				break;
			case 1:
				if (result == 1) {
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "取消收藏成功！",
							Toast.LENGTH_SHORT).show();
					favBtn.setImageResource(R.drawable.zmit_cabcel_favorite);
					// 重新刷新数据
					((BoardSectionListNew) context).refreshData();

				} else {

					// A failed removal leaves the button and bean as they were.
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "取消收藏失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Cleared by the touch listener when a touch ends more than 10 px right of or below where it
	 * started. It is set back to true after every row click.
	 */
	private boolean isClick = true;

	public BoardListAdapter(Context context, List<BoardBean> datas) {
		super();
		this.context = context;
		this.datas = datas;
		this.viewFactory = ViewFactory.getInstance();
		this.datasFactory = DatasFactory.getInstance();
		this.tipsFactory = TipsFactory.getInstance();
	}

	public BoardListAdapter(Context context, List<BoardBean> datas,
			boolean searchFlag) {
		super();
		this.context = context;
		this.datas = datas;
		this.searchFlag = searchFlag;
		this.viewFactory = ViewFactory.getInstance();
		this.datasFactory = DatasFactory.getInstance();
		this.tipsFactory = TipsFactory.getInstance();
	}

	/**
	 * Only the reference is stored, and the redraw follows at once.
	 */
	public void refreshDatas(List<BoardBean> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return datas.get(position).getGroupFlag() == 1 ? GROUP_BOARD_TYPE
				: CHILD_BOARD_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		final BoardBean boardBean = datas.get(position);
		switch (type) {
		case GROUP_BOARD_TYPE:
			convertView = viewFactory.getGroupBoardView(context, convertView,
					boardBean);
			break;
		case CHILD_BOARD_TYPE:
			convertView = viewFactory.getBoardView(context, convertView,
					boardBean);
			final ImageView favoriteBtn = (ImageView) convertView
					.findViewById(R.id.btn_favorite);
			if (searchFlag) {
				favoriteBtn.setVisibility(View.GONE);
			}
			favoriteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a login, the tap opens LoginActivity with a postcontent extra of
					// 12345 and sends no request.
					if (!StaticString.isLogin) {
						Intent i = new Intent(context, LoginActivity.class);
						i.putExtra("postcontent", 12345);
						context.startActivity(i);
					} else {
						// The loading dialog stays up until handler receives the worker's message
						// and dismisses it.
						tipsFactory.showLoadingDialog(context);
						// The bean's isFav picks the request. An add sends the board id as text,
						// with the Chinese name as both title and description. A removal sends the
						// stored fav_id.
						if (!boardBean.isFav()) {
							// 收藏
							new Thread(new FavoriteRunnable(String.valueOf(boardBean
									.getBoardID()), position, favoriteBtn,
									boardBean.getBoardNameCh(), boardBean
											.getBoardNameCh())).start();
						} else {
							// 取消收藏
							new Thread(new DeleteFavoriteRunnable(boardBean
									.getFav_id(), position, favoriteBtn))
									.start();
						}
					}
				}
			});

			break;

		default:
			break;
		}

		// The row click tests groupFlag == 1 again instead of using the view type; both give the
		// same split.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClick) {

				} else {
					if (boardBean.getGroupFlag() == 1) {
						Intent i = new Intent(context,
								BoardSectionListNew.class);
						i.putExtra("boardId", boardBean.getBoardID());
						i.putExtra("sectionId", boardBean.getSectionId());
						i.putExtra("nextTitle", boardBean.getBoardNameCh());
						context.startActivity(i);
					} else {
						Intent i = new Intent(context,
								BoardArticleListIndexActivity.class);
						i.putExtra("boardID", boardBean.getBoardID());
						i.putExtra("boardName", boardBean.getBoardNameCh());
						i.putExtra("boardNameEn", boardBean.getBoardNameEn());
						Log.e("BoardListAdapter", boardBean.getBoardID() + "  "
								+ boardBean.getBoardNameCh() + "  "
								+ boardBean.getBoardNameEn()

						);
						context.startActivity(i);
					}
				}
				// Reset after every click, so a drag swallows only the one tap that ended it.
				isClick = true;
			}
		});
		// downX and downY belong to this listener instance and hold the start of the current touch
		// until ACTION_UP.
		convertView.setOnTouchListener(new OnTouchListener() {
			float downX;
			float downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					// Only positive deltas count. A drag 15 px to the right gives endX 15 and
					// clears isClick, while 15 px to the left gives -15 and leaves it set.
					float endX = event.getX() - downX;
					float endY = event.getY() - downY;

					if (endX > 10 || endY > 10) {
						isClick = false;
					}
					break;
				default:
					break;
				}
				// Returning false lets the view's own touch handling go on, so the click still
				// fires after ACTION_UP and the row listener sees the updated isClick.
				return false;
			}
		});
		return convertView;
	}

	/**
	 * Opens ZmitUserInfo for a user name, but does nothing for null, empty, or either of the two
	 * words used for no user.
	 */
	private void goPerson(String username) {
		if (username != null && !"".equals(username) && !"无".equals(username)
				&& !"暂无".equals(username)) {

			Intent person = new Intent();
			person.putExtra("userName", username);
			person.putExtra("userIconUrl", "");
			person.putExtra("num_userid", "x");
			person.setClass(context, ZmitUserInfo.class);
			context.startActivity(person);
		}
	}

	/**
	 * 收藏请求
	 */
	public class FavoriteRunnable implements Runnable {
		String boardid;
		int position;
		ImageView favoriteBtn;
		String favTitle;
		String favDesc;

		public FavoriteRunnable(String boardid, int position,
				ImageView favoriteBtn, String favTitle, String favDesc) {
			super();
			this.boardid = boardid;
			this.position = position;
			this.favoriteBtn = favoriteBtn;
			this.favTitle = favTitle;
			this.favDesc = favDesc;
		}

		@Override
		public void run() {
			// Runs on the worker thread. The reply is stored before the message is sent, so
			// handler sees it when it runs.
			resultBundle = datasFactory.favorite("7", boardid, "", favTitle,
					favDesc);
			Message msg = new Message();
			// what 0 sends the reply to the add branch; arg2 and obj let the handler find the row
			// and its button.
			msg.what = 0;
			msg.arg2 = position;
			msg.obj = favoriteBtn;
			handler.sendMessage(msg); // 向Handler发送消息,更新UI
		}
	}

	/**
	 * 取消收藏
	 */
	public class DeleteFavoriteRunnable implements Runnable {

		String favId;
		int position;
		ImageView favoriteBtn;

		public DeleteFavoriteRunnable(String favId, int position,
				ImageView favoriteBtn) {
			super();
			this.favId = favId;
			this.position = position;
			this.favoriteBtn = favoriteBtn;
		}

		@Override
		public void run() {
			// A removal sends code 1005 with the favorite id, and what 1 sends the reply to the
			// removal branch of handler.
			resultBundle = datasFactory.deleteFavoriteNew("1005", favId);
			Message msg = new Message();
			msg.what = 1;
			msg.arg2 = position;
			msg.obj = favoriteBtn;
			handler.sendMessage(msg); // 向Handler发送消息,更新UI
		}
	}

}
