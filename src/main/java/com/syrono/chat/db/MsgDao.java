package com.syrono.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrono.chat.entity.Msg;
import com.syrono.chat.entity.User;
import com.syrono.chat.service.MsgManager.MsgType;
import com.syrono.manager.MyApplication;

import java.io.File;
import java.util.LinkedList;

/**
 * Holds message rows, keyed by an autoincrement id and scoped by account_id to the logged-in user.
 * Media files named by a message are removed together with its row.
 */
public class MsgDao {

	public static final String TABLE_NAME = "msg";
	public static final String TABLE_CREATE = "CREATE TABLE [msg] ("
			+ "[account_id] TEXT  NOT NULL,"
			+ "[msg_type] INTEGER  NOT NULL,"
			+ "[post_time] INTEGER  NOT NULL,"
			+ "[from_id] TEXT  NOT NULL,"
			+ "[to_id] TEXT  NOT NULL,"
			+ "[content] TEXT NULL,"
			+ "[url] TEXT  NULL,"
			+ "[media_length] INTEGER DEFAULT 0 NULL,"
			+ "[is_owner] INTEGER  NOT NULL,"
			+ "[sender] TEXT NULL,"
			+ "[key] TEXT  NULL,"
			+ "[send_status] INTEGER  NULL,"
			+ "[read_status] INTEGER  NULL,"
            + "[receive_time] INTEGER  NULL,"
            + "[is_out_time] INTEGER DEFAULT 0 NULL,"
			+ "[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT" + ")";

    /**
     * Removes every message exchanged with friendid under the logged-in account. Rows are loaded
     * first so their file paths survive the row delete. Files are then removed on a background
     * thread, so true comes back before they are gone. Any exception returns false.
     */
    public static boolean deleteAllChat(String friendid) {
        boolean flag = false;
        try {
            Log.e("", "oplain.deleteall.time1=" + System.currentTimeMillis());
            final LinkedList<Msg> msgs = MsgDao.queryAll(friendid);
            Log.e("", "oplain.deleteall.time2=" + System.currentTimeMillis() + "|" + (msgs == null ? 0 : msgs.size()));

            MsgDao.deleteAllSqlite(msgs);
            Log.e("", "oplain.deleteall.time3=" + System.currentTimeMillis() + "|" + (msgs == null ? 0 : msgs.size()));

            new Thread(new Runnable() {

                @Override
                public void run() {
                    MsgDao.deleteAllSdcard(msgs);
                    Log.e("", "oplain.deleteall.time4=" + System.currentTimeMillis());
                }
            }).start();

            flag = true;
        } catch (Exception e) {
        }

        return flag;
    }

	/**
	 * 从sqlite中删除msg，1次
	 * 
	 * @param msgs
	 */
	public static void deleteAllSqlite(LinkedList<Msg> msgs) {
		// This return is required: with no ids, idStr stays empty and substring(0, -1) would
		// throw.
		if (msgs == null || msgs.isEmpty()) {
			return;
		}
		SQLiteHelper sqlite = new SQLiteHelper();
		String idStr = "";
		for (Msg msg : msgs) {
			// Ids are ints, so they go into the SQL text unquoted. For ids 5 and 9 this builds
			// "5,9,", and after the trailing comma is cut the clause becomes id in (5,9).
			idStr += msg.getId() + ",";
		}
		sqlite.getWritableDatabase().delete(TABLE_NAME,
				"id in (" + idStr.substring(0, idStr.length() - 1) + ")", null);
		sqlite.close();
	}

	/**
	 * 从sdcard中删除文件，n次
	 * 
	 * @param msgs
	 */
	public static void deleteAllSdcard(LinkedList<Msg> msgs) {
		// msgs must not be null. An exception from one message ends the loop for the rest.
		for (Msg msg : msgs) {
			deleteSdcard(msg);
		}
	}
	
	/**
	 * 从sdcard中删除文件，1次
	 * 
	 * @param msg
	 */
	public static void deleteSdcard(final Msg msg) {

        // Only types 1, 3 and 2 have files; any other type leaves storage untouched. The path
        // getters for the matched type must return non-null values, since new File(null) throws
        // NullPointerException.
        Log.e("", "oplain.deleteall.time5=" + msg.getMsgType() + "|" + msg.getPicBigPath() + "|" + msg.getPicThumbPath() + "|" + msg.getVideoPath() + "|" + msg.getVideoThumbPath() + "|" + msg.getAudioPath());

        // 图片
        if (msg.getMsgType() == MsgType.MSG_TYPE_PICTURE) {
			File file_big = new File(msg.getPicBigPath());
			if (file_big.exists()) {
				file_big.delete();
			}

			File file_thumb = new File(msg.getPicThumbPath());
			if (file_thumb.exists()) {
				file_thumb.delete();
			}

		}

		// 视频
		if (msg.getMsgType() == MsgType.MSG_TYPE_VIDEO) {
			File file_big = new File(msg.getVideoPath());
			if (file_big.exists()) {
				file_big.delete();
			}

			File file_thumb = new File(msg.getVideoThumbPath());
			if (file_thumb.exists()) {
				file_thumb.delete();
			}

		}

		// 音频
		if (msg.getMsgType() == MsgType.MSG_TYPE_VOICE) {
			File file_big = new File(msg.getAudioPath());
			if (file_big.exists()) {
				file_big.delete();
			}
		}
	}

	/**
	 * 删除指定一条记录
	 * 
	 * @param msg
	 */
	public static void delete(final Msg msg) {

        SQLiteHelper sqlite = new SQLiteHelper();

        // The row is removed synchronously and the files follow on a separate thread, so msg must
        // still carry its paths after the row is gone.
        sqlite.getWritableDatabase().delete(TABLE_NAME, "id=?", new String[]{"" + msg.getId()});

        sqlite.close();

        new Thread(new Runnable() {

            @Override
            public void run() {
                MsgDao.deleteSdcard(msg);
            }
        }).start();
    }
	
	/**
	 * 清除已读聊天记录
	 * @param userId
	 * @return
	 */
	public static boolean deleteAllChatCache(String userId) {
		boolean result = false;
		SQLiteHelper sqlite = new SQLiteHelper();
		SQLiteDatabase db = sqlite.getWritableDatabase();
		try {
			// Unread messages of this account are kept, as are all messages of other accounts.
			String delete_chatUser = String.format("delete from %s where account_id=? and read_status=1", new Object[]{TABLE_NAME});
			db.execSQL(delete_chatUser, new Object[]{userId});
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("deleteChatCache", "error");
		} finally {
			db.close();
			sqlite.close();
		}

		return result;
	}
	
	public static void insert(Msg msg) {
        User userMe = MyApplication.getInstance().getLoginUser();
        if (userMe == null) {
            return;
        }
        ContentValues value = new ContentValues();
        // Rows belong to the logged-in account; with nobody logged in, the message is dropped.
        value.put("account_id", userMe.getUser_id());

        value.put("msg_type", msg.getMsgType());
        value.put("post_time", msg.getPostTime());
        value.put("from_id", msg.getFrom());
        value.put("to_id", msg.getTo());

        value.put("content", msg.getContent());
        value.put("url", msg.getUrl());
        value.put("media_length", msg.getMediaLength());
        value.put("is_owner", msg.getIsOwner() ? 1 : 0);
        value.put("sender", msg.getSender());
        value.put("key", msg.getKey());
        value.put("send_status", msg.getSendStatus());
        value.put("read_status", msg.getReadStatus() ? 1 : 0);
        // Uses the local clock at storage time, separate from post_time. id is left to
        // AUTOINCREMENT.
        value.put("receive_time", System.currentTimeMillis());
        value.put("is_out_time", msg.isOutTime());
        SQLiteHelper sqlite = new SQLiteHelper();
        sqlite.getWritableDatabase().insert(TABLE_NAME, null, value);
        sqlite.close();
    }
	
	public static void update(Msg msg, int sendStatus) {
		SQLiteHelper sqlite = new SQLiteHelper();
		ContentValues value = new ContentValues();
		value.put("send_status", sendStatus);
		// The message is matched by sender, receiver, account and post time rather than by id, so
		// every row sharing all four gets the new status. Expects a logged-in user.
		sqlite.getWritableDatabase().update(
				TABLE_NAME,
				value,
				"from_id=? and to_id=? and account_id=? and post_time=?",
				new String[] { msg.getFrom(), msg.getTo(),
						MyApplication.getInstance().getLoginUser().getUser_id(),
						msg.getPostTime() + "" });
		sqlite.close();
	}
	
	public static LinkedList<Msg> query(String user_id, int index, int size) {
		SQLiteHelper sqlite = new SQLiteHelper();
		// The limit string is offset,count over id desc. For example, index 20 and size 20 select
		// the 21st to 40th newest messages.
		Cursor c1 = sqlite.getReadableDatabase().query(false, TABLE_NAME, null,
				"account_id=? and (from_id = ? or to_id = ?)",
				new String[] { MyApplication.getInstance().getLoginUser().getUser_id(), user_id, user_id }, null,
				null, "id desc",
				String.format("%d,%d", new Object[] { index, size }));
		LinkedList<Msg> msgs = new LinkedList<Msg>();
		// Parking after the last row lets moveToPrevious walk from the oldest selected row to the
		// newest, so the list comes out in ascending id order.
		c1.moveToPosition(c1.getCount());
		while (c1.moveToPrevious()) {
			Msg msg = new Msg();
			msg.setMsgType(c1.getInt(c1.getColumnIndex("msg_type")));

			msg.setPostTime(c1.getLong(c1.getColumnIndex("post_time")));
			msg.setFrom(c1.getString(c1.getColumnIndex("from_id")));
			msg.setTo(c1.getString(c1.getColumnIndex("to_id")));

			msg.setContent(c1.getString(c1.getColumnIndex("content")));
			msg.setUrl(c1.getString(c1.getColumnIndex("url")));
			msg.setMediaLength(c1.getInt(c1.getColumnIndex("media_length")));
			msg.setIsOwner(c1.getInt(c1.getColumnIndex("is_owner")) == 1 ? true
					: false);
			msg.setSender(c1.getString(c1.getColumnIndex("sender")));
			msg.setKey(c1.getString(c1.getColumnIndex("key")));
			msg.setSendStatus(c1.getInt(c1.getColumnIndex("send_status")));
			msg.setReadStatus(c1.getInt(c1.getColumnIndex("read_status")) == 1 ? true
					: false);
			msg.setReceiveTime(c1.getLong(c1.getColumnIndex("receive_time")));
            msg.setOutTime(c1.getInt(c1.getColumnIndex("is_out_time")));
			msg.setId(c1.getInt(c1.getColumnIndex("id")));

			msgs.add(msg);
		}
		c1.close();
		sqlite.close();
		return msgs;
	}

	/**
	 * Returns all messages with user_id under the logged-in account, oldest first. Never null;
	 * empty when there are none.
	 */
	public static LinkedList<Msg> queryAll(String user_id) {
		SQLiteHelper sqlite = new SQLiteHelper();
		Cursor c1 = sqlite.getReadableDatabase().query(false, TABLE_NAME, null,
				"account_id=? and (from_id = ? or to_id = ?)",
				new String[] { MyApplication.getInstance().getLoginUser().getUser_id(), user_id, user_id }, null,
				null, "id desc",
				null);
		LinkedList<Msg> msgs = new LinkedList<Msg>();
        c1.moveToPosition(c1.getCount());
        while (c1.moveToPrevious()) {
			Msg msg = new Msg();
			msg.setMsgType(c1.getInt(c1.getColumnIndex("msg_type")));

			msg.setPostTime(c1.getLong(c1.getColumnIndex("post_time")));
			msg.setFrom(c1.getString(c1.getColumnIndex("from_id")));
			msg.setTo(c1.getString(c1.getColumnIndex("to_id")));

			msg.setContent(c1.getString(c1.getColumnIndex("content")));
			msg.setUrl(c1.getString(c1.getColumnIndex("url")));
            msg.setMediaLength(c1.getInt(c1.getColumnIndex("media_length")));
            msg.setIsOwner(c1.getInt(c1.getColumnIndex("is_owner")) == 1 ? true : false);
            msg.setSender(c1.getString(c1.getColumnIndex("sender")));
            msg.setKey(c1.getString(c1.getColumnIndex("key")));
            msg.setSendStatus(c1.getInt(c1.getColumnIndex("send_status")));
            msg.setReadStatus(c1.getInt(c1.getColumnIndex("read_status")) == 1 ? true : false);
            msg.setReceiveTime(c1.getLong(c1.getColumnIndex("receive_time")));
            msg.setOutTime(c1.getInt(c1.getColumnIndex("is_out_time")));
            msg.setId(c1.getInt(c1.getColumnIndex("id")));

			msgs.add(msg);
		}
		c1.close();
		sqlite.close();
		return msgs;
	}
}
