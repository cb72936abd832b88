/*
 * Covers the thread screens end to end. This includes loading posts page by page, recording the
 * thread as recently viewed, and favouring and unfavouring. It also covers posting a new thread
 * with a picture chosen through the Gallery content provider, quoting a reply, and the author
 * editing and deleting it. The share popup, the back key and the gallery adapter's cell reuse are
 * checked too. thread() builds the intent the board list sends for one thread of board 1, reading
 * that row from the backend. pickPicture is shared with ErrorPathTest. It writes the PNG that
 * Gallery.picture points to before registering the provider, so the provider's queries see that
 * file.
 */
package com.syrono.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.syrono.adapter.ImageGalleryAdapter;
import com.syrono.bean.ImageBean;
import com.syrono.model.dao.DBManagerRecently;
import com.syrono.register.LoginActivity;
import com.syrono.util.ImageShow;
import com.syrono.util.LogicProxy;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest extends ForumTestBase {

	/** The thread "技术移民打分怎么算" of board 1, as its list row opens it. */
	static Intent thread() throws Exception {
		// Row index 1 of the board's "data" array is the thread used by these tests. Its groupID
		// is passed as both groupId and articleId.
		JSONObject row = new LogicProxy().requestArticleListByBoard(1, 1, 50, 1).getJSONArray("data").getJSONObject(1);
		String id = row.getString("groupID");
		return new Intent().putExtra("boardId", "1").putExtra("groupId", id).putExtra("articleId", id)
				.putExtra("title", row.getString("title")).putExtra("boardName", "移民综合").putExtra("flag", 1);
	}

	static ListView posts(Activity a) {
		return (ListView) a.findViewById(R.id.lv_list);
	}

	/** The post row's shown text, without poster and time. */
	static String body(ListView list, int position) {
		// texts() adds a "\n" after every TextView, so an empty first line in the body holder
		// shows as a leading "\n" in the expected strings.
		return texts(row(list, position).findViewById(R.id.ll_post_content));
	}

	@Test
	public void threadFloorsLoadMoreRecentlyAndFavourite() throws Exception {
		login("zhangsan");
		Intent intent = thread();
		// The thread already has 2 posts, so 21 more make 23. The first page shows 20 rows and the
		// end-of-list load brings the other 3.
		for (int i = 1; i <= 21; i++) {
			new LogicProxy().postArticlesBoardId(1, Integer.parseInt(intent.getStringExtra("groupId")), "Re: 打分", "",
					"第" + i + "条", "");
		}
		PostContentActivity post = start(PostContentActivity.class, intent);
		final ListView list = posts(post);
		waitFor(() -> count(list) == 20);
		// This uses the raw adapter position 1, not row(), so it reaches the header row that shows
		// the title, "22/1" and the board name.
		assertEquals("技术移民打分怎么算\n22/1\n移民综合\n", texts(list.getAdapter().getView(1, null, list)));
		assertEquals("楼主", ((TextView) row(list, 0).findViewById(R.id.tv_floor)).getText());
		assertEquals("2楼", ((TextView) row(list, 1).findViewById(R.id.tv_floor)).getText());
		assertEquals("\n请教语言成绩的分数。\n", body(list, 0));
		// Opening the thread stores it in DBManagerRecently; the first entry returned by
		// queryRecently(1, 0) must carry its title.
		assertEquals("技术移民打分怎么算", DBManagerRecently.getInstance(post).queryRecently(1, 0).get(0).title);

		post.onScrollEnd(); // the list scrolled to its "加载更多" footer
		waitFor(() -> count(list) == 23);
		// Row 22 is the last of the 23, so it holds the 21st reply.
		assertEquals("\n第21条\n", body(list, 22));

		// The same button toggles: the first click favours the thread and the second removes the
		// favourite, each with its own toast.
		post.findViewById(R.id.iv_fav).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		post.findViewById(R.id.iv_fav).performClick();
		waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The gallery app: one picture, its file path in the _data column. */
	public static class Gallery extends ContentProvider {
		/**
		 * The field is static because Robolectric creates the provider instance itself.
		 * pickPicture must set it before the provider is queried, or query fails on a null file.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has a single "_data" row holding the file path, whatever the URI,
			// projection or selection asked for.
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { picture.getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// This serves callers that open the picked URI as a stream instead of reading its
			// path.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void newThreadWithPictureShownAndOpened() throws Exception {
		// A controller is kept so the board can be paused and resumed around the returned result,
		// as happens when the user comes back from the posting screen.
		ActivityController<BoardArticleListIndexActivity> screen = Robolectric
				.buildActivity(BoardArticleListIndexActivity.class, BoardTest.board(1, "移民综合", "Immigration")).setup();
		BoardArticleListIndexActivity board = screen.get();
		// While logged out, the post button sends the user to LoginActivity. After login() the
		// second click opens PostingActivity.
		board.findViewById(R.id.btn_post).performClick();
		next(board, LoginActivity.class);
		login("zhangsan");
		board.findViewById(R.id.btn_post).performClick();
		// The request is peeked before next() consumes it, so its intent can be used for
		// receiveResult below.
		ShadowActivity.IntentForResult asked = shadowOf(board).peekNextStartedActivityForResult();
		PostingActivity posting = next(board, PostingActivity.class);
		((EditText) posting.findViewById(R.id.et_title)).setText("新人报到");
		((EditText) posting.findViewById(R.id.et_content)).setText("大家好");

		pickPicture(posting);
		// With one picture chosen, the tip says four more can be picked.
		assertEquals("你还有4张图片可以选择！", ((TextView) posting.findViewById(R.id.tv_img_tip)).getText());

		posting.findViewById(R.id.btn_post).performClick();
		waitFor(() -> "发表成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful post finishes with result code 1, which is the code handed back to the
		// board below.
		assertEquals(1, shadowOf(posting).getResultCode());
		// Pause, deliver the result, then resume mirrors returning from the posting screen. The
		// board then reloads, and its first tab list must show 3 rows with the new thread at row
		// 1.
		screen.pause();
		shadowOf(board).receiveResult(asked.intent, 1, null);
		screen.resume();

		final ListView articles = BoardTest.list(board, 0);
		waitFor(() -> count(articles) == 3 && texts(row(articles, 1)).startsWith("新人报到\n"));
		row(articles, 1).performClick();
		PostContentActivity post = next(board, PostContentActivity.class);
		final ListView list = posts(post);
		waitFor(() -> count(list) == 1);
		assertEquals("\n大家好\n", body(list, 0));
		// The picture is the first ImageView found anywhere inside the post body.
		ImageView picture = find((ViewGroup) row(list, 0).findViewById(R.id.ll_post_content));
		picture.performClick();
		Intent show = shadowOf(post).getNextStartedActivity();
		assertEquals(ImageShow.class.getName(), show.getComponent().getClassName());
		// The full-size screen gets the uploaded file's URL on the local backend: any port, a
		// numeric prefix, then the file name me.png written by pickPicture.
		assertTrue(show.getStringExtra("imagename").matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+_me\\.png"));
		start(ImageShow.class, show);
	}

	/** Picks a 1x1 picture from the gallery app in the posting screen. */
	static void pickPicture(PostingActivity posting) throws Exception {
		// The file name me.png is what later appears at the end of the uploaded picture's URL.
		Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
			// A 1x1 red bitmap compressed to PNG is the smallest valid picture for the upload.
			android.graphics.Bitmap.createBitmap(new int[] { Color.RED }, 1, 1, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Thread.sleep(400); // the screen takes its keyboard 300 ms after opening
		// Running what the main looper has due lets the delayed keyboard step happen before the
		// photo popup is opened.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The photo button opens a popup whose pic row starts the system pick intent for a result.
		posting.findViewById(R.id.photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pic)
				.performClick();
		Intent pick = shadowOf(posting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning RESULT_OK with the Gallery URI makes the posting screen read the picture
		// through the provider.
		shadowOf(posting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
	}

	/**
	 * Depth-first search in child order: a nested group is searched fully before its later
	 * siblings. The result is null when no ImageView exists.
	 */
	static ImageView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			ImageView found = v instanceof ImageView ? (ImageView) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void replyQuotesThenAuthorEditsAndDeletes() throws Exception {
		login("lisi");
		PostContentActivity post = start(PostContentActivity.class, thread());
		final ListView list = posts(post);
		waitFor(() -> count(list) == 2);

		// Row 1 is the second post, by wanglvshi; replying to it prefills the content with a quote
		// of that post.
		row(list, 1).findViewById(R.id.btn_reply).performClick();
		PostingActivity reply = next(post, PostingActivity.class);
		EditText text = (EditText) reply.findViewById(R.id.et_content);
		assertEquals("\n\n【在  wanglvshi(王律师)的大作中提到：】\n：语言最高可得136分。\n", text.getText().toString());
		// The thanks is put in front of the quote, so the quote stays the post's last lines.
		text.setText("谢谢" + text.getText());
		reply.findViewById(R.id.btn_post).performClick();
		waitFor(() -> "发表成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shadowOf(reply).getResultCode());
		// The reply finished with result code 0. Calling onActivityResult directly with that code
		// triggers the reload that brings the list to 3 rows.
		post.onActivityResult(0, 0, null);
		waitFor(() -> count(list) == 3);
		View mine = row(list, 2);
		assertEquals("\n谢谢\n\n【在  wanglvshi(王律师)的大作中提到：】\n：语言最高可得136分。\n", body(list, 2));
		ViewGroup lines = (ViewGroup) mine.findViewById(R.id.ll_post_content);
		// The quote's last line must be drawn in grey.
		assertEquals(Color.GRAY, ((TextView) lines.getChildAt(lines.getChildCount() - 1)).getCurrentTextColor());
		// The edit and delete bar shows only on the logged-in user's own post, here row 2 and not
		// row 1.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_bottom).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_bottom).getVisibility());

		mine.findViewById(R.id.btn_modify).performClick();
		PostingActivity edit = next(post, PostingActivity.class);
		// Editing a reply hides the title field and edits only the content.
		assertEquals(View.GONE, edit.findViewById(R.id.et_title).getVisibility());
		((EditText) edit.findViewById(R.id.et_content)).setText("多谢指点");
		edit.findViewById(R.id.btn_post).performClick();
		waitFor(() -> edit.isFinishing());
		// The edit screen's result intent, delivered with code 1, updates row 2 in place. The body
		// is asserted right away, without waiting for a reload.
		post.onActivityResult(0, 1, shadowOf(edit).getResultIntent());
		assertEquals("\n多谢指点\n", body(list, 2));

		// Delete asks for confirmation; after the positive button and the success toast, the list
		// drops from 3 rows to 2.
		row(list, 2).findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, count(list));
	}

	@Test
	public void shareAnswersNotAvailable() throws Exception {
		PostContentActivity post = start(PostContentActivity.class, thread());
		waitFor(() -> count(posts(post)) == 2);
		// The share popup's QQ option answers only with a please-wait toast. Cancel must close the
		// popup.
		post.findViewById(R.id.iv_share).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.iv_share_qq).performClick();
		assertEquals("正在分享中，请等待..", ShadowToast.getTextOfLatestToast());
		pop.findViewById(R.id.btn_cancel).performClick();
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void onlyTheBackKeyClosesThePost() throws Exception {
		PostContentActivity post = start(PostContentActivity.class, thread());
		waitFor(() -> count(posts(post)) == 2);
		// A volume key must leave the screen open, while the back key finishes it.
		post.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(post.isFinishing());
		post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(post.isFinishing());
	}

	@Test
	public void galleryReusesTheAddCellForAPicture() {
		List<ImageBean> images = new ArrayList<ImageBean>();
		ImageGalleryAdapter gallery = new ImageGalleryAdapter(RuntimeEnvironment.getApplication(), images);
		// With an empty list, position 0 is the add cell. That view is then passed back as
		// convertView once a picture exists, and the rebound cell must hold an ImageView in
		// iv_img.
		View add = gallery.getView(0, null, null);
		ImageBean picture = new ImageBean();
		picture.setImgBitmap(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
		images.add(picture);
		gallery.refreshDatas(images);
		assertTrue(gallery.getView(0, add, null).findViewById(R.id.iv_img) instanceof ImageView);
	}
}
