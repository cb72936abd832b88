package com.syrono.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrono.chat.entity.Msg;
import com.syrono.chat.entity.User;
import com.syrono.chat.service.MsgManager.MsgType;
import com.syrono.manager.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one conversation row per pair of logged-in account and peer user, with a preview of the
 * last message and an unread counter. Each method opens its own helper and closes it before
 * returning.
 */
public class ChatUserListDao {

    public static final String TABLE_NAME = "chat_user";
    public static final String TABLE_CREATE = "CREATE TABLE [chat_user] ("
            + "[account_id] TEXT NOT NULL,"
            + "[user_id] TEXT NOT NULL,"
            + "[last_msg] TEXT  NULL,"
            + "[last_msg_type] INTEGER  NULL,"
            + "[last_msg_time] TEXT  NULL,"
            + "[last_out_time] INTEGER DEFAULT '0' NOT NULL,"
            + "[unread_count] INTEGER DEFAULT '0' NOT NULL" + ");";
    /**
     * This unique index lets replace() and setContent() overwrite the existing row for the same
     * user and account instead of adding a second one.
     */
    public static final String INDEX_CREATE = "CREATE UNIQUE INDEX [IDX_CHAT_USER] "
            + "ON [chat_user]([user_id]  DESC,[account_id]  DESC)";

    /**
     * Inserts or overwrites the conversation row for user, with msg as its preview. With unreadAdd
     * the stored count grows by one, or starts at 1 for a new row. Without it unread_count is not
     * put, so the replaced row takes the column default of 0. Does nothing when no user is logged
     * in.
     */
    public static void replace(User user, Msg msg, boolean unreadAdd) {
        User userMe = MyApplication.getInstance().getLoginUser();
        if (userMe == null) {
            return;
        }
        SQLiteHelper sqlite = new SQLiteHelper();
        // The old count must be read before the replace, because the replace deletes the previous
        // row.
        Cursor c1 = sqlite.getReadableDatabase().rawQuery("select unread_count from chat_user where user_id=? and account_id=?", new String[]{user.getUser_id(), userMe.getUser_id()});

        ContentValues value = new ContentValues();
        value.put("account_id", MyApplication.getInstance().getLoginUser().getUser_id());
        value.put("user_id", user.getUser_id());
        // 1: 图片, 4: 位置, 3: 视频, 2: 音频
        if (msg.getMsgType() == MsgType.MSG_TYPE_PICTURE) {
            value.put("last_msg", "[图片]");
        } else if (msg.getMsgType() == MsgType.MSG_TYPE_LOCATION) {
            value.put("last_msg", "[位置]");
        } else if (msg.getMsgType() == MsgType.MSG_TYPE_VIDEO) {
            value.put("last_msg", "[视频]");
        } else if (msg.getMsgType() == MsgType.MSG_TYPE_VOICE) {
            value.put("last_msg", "[音频]");
        } else {
            // Only types outside 1 to 4 store the message content itself; media types keep a
            // bracketed label as the preview.
            value.put("last_msg", msg.getContent());
        }
        value.put("last_msg_type", msg.getMsgType());
        value.put("last_msg_time", msg.getPostTime());

        // Taken from the user object, not from msg.
        value.put("last_out_time", user.getLastOutTime());

        if (unreadAdd) {
            if (c1.moveToNext()) {
                value.put("unread_count", c1.getCount() > 0 ? c1.getInt(0) + 1 : 1);
            } else {
                value.put("unread_count", 1);
            }
        }

        sqlite.getWritableDatabase().replace(TABLE_NAME, null, value);
        c1.close();
        sqlite.close();
    }

    /**
     * 重置该用户的会话记录，保留未读数
     *
     * @param user
     */
    public static void setContent(User user) {
        // Only the unread count survives. last_msg becomes empty, last_msg_time becomes the
        // current clock and last_out_time becomes 0. last_msg_type is not put, so the replace
        // leaves it NULL. Expects a logged-in user.
        SQLiteHelper sqlite = new SQLiteHelper();
        Cursor c1 = sqlite.getReadableDatabase().rawQuery("select unread_count from chat_user where user_id=? and account_id=?", new String[]{user.getUser_id(), MyApplication.getInstance().getLoginUser().getUser_id()});

        ContentValues value = new ContentValues();
        value.put("account_id", MyApplication.getInstance().getLoginUser().getUser_id());
        value.put("user_id", user.getUser_id());

        value.put("last_msg", "");
        value.put("last_msg_time", System.currentTimeMillis());

        value.put("last_out_time", 0);

        if (c1.moveToNext()) {
            value.put("unread_count", c1.getCount() > 0 ? c1.getInt(0) : 0);
        } else {
            value.put("unread_count", 0);
        }

        sqlite.getWritableDatabase().replace(TABLE_NAME, null, value);
        c1.close();
        sqlite.close();
    }

    /**
     * Fills user in place with the stored conversation fields and returns the same object. On a
     * query error the fields are left as they were. The filter uses only user_id, so with several
     * matching rows the last one read wins.
     */
    public static User queryUser(User user) {
        SQLiteHelper sqlite = new SQLiteHelper();
        String sql = String.format("select a.last_msg, a.last_msg_type, " + "a.last_msg_time,a.unread_count,a.last_out_time " + "from %s a where a.user_id=?", new Object[]{TABLE_NAME});
        Cursor c1 = null;
        try {
            c1 = sqlite.getReadableDatabase().rawQuery(sql, new String[]{user.getUser_id()});
            Log.i("sql :", sql + MyApplication.getInstance().getLoginUser().getUser_id());
            while (c1.moveToNext()) {
                user.setLastMsg(c1.getString(0));
                user.setLastMsgType(c1.getString(1));
                user.setLastMsgTime(c1.getString(2));
                user.setUnreadCount(c1.getString(3));
                user.setLastOutTime(c1.getLong(4));
            }
        } catch (Exception ex) {
            Log.i("失败了", ex.toString());
        } finally {
            if (c1 != null) {
                c1.close();
            }
            sqlite.close();
        }

        return user;
    }

    /**
     * Messages go first: MsgDao.deleteAllChat reads them under the current account, then removes
     * their rows and media files. Returns true once the delete statement runs, even if no row
     * matched.
     */
    public static boolean deleteChat(String userId, String friendid) {
        // 先删除msg
        MsgDao.deleteAllChat(friendid);
        boolean result = false;
        SQLiteHelper sqlite = new SQLiteHelper();
        SQLiteDatabase db = sqlite.getWritableDatabase();
        try {
            String delete_chatUser = String.format("delete from %s where account_id=? and user_id=?", new Object[]{TABLE_NAME});
            db.execSQL(delete_chatUser, new Object[]{userId, friendid});
            result = true;
        } catch (Exception ex) {

            Log.i("删除失败了", ex.toString());
        } finally {
            db.close();
            sqlite.close();
        }

        return result;
    }

    /**
     * Lists the logged-in account's conversations, newest first. The inner join with the user
     * table drops any conversation whose peer has no user row. Errors are logged, and the rows
     * read so far are returned.
     */
    public static List<User> query() {
        List<User> users = new ArrayList<User>();
        SQLiteHelper sqlite = new SQLiteHelper();
        String sql = String.format("select a.user_id, a.last_msg, a.last_msg_type, "
                        + "a.last_msg_time,a.unread_count,b.user_name, b.avatar, b.sex, a.last_out_time from %s a, %s b where a.user_id=b.user_id "

                        + "and a.account_id=? order by a.last_msg_time desc",
                new Object[]{TABLE_NAME, "user"});

        Cursor c1 = null;
        try {
            c1 = sqlite.getReadableDatabase().rawQuery(sql, new String[]{MyApplication.getInstance().getLoginUser().getUser_id()});
            Log.i("sql :", sql + MyApplication.getInstance().getLoginUser().getUser_id());

            while (c1.moveToNext()) {
                User user = new User();
                user.setUser_id(c1.getString(0));
                user.setLastMsg(c1.getString(1));
                user.setLastMsgType(c1.getString(2));
                user.setLastMsgTime(c1.getString(3));
                user.setUnreadCount(c1.getString(4));
                user.setLogin_id(c1.getString(5));
                user.setHead_pic_small_url(c1.getString(6));
                user.setGender(c1.getString(7));
                user.setLastOutTime(c1.getLong(8));

                users.add(user);

            }
        } catch (Exception ex) {
            Log.i("失败了", ex.toString());
        } finally {
            if (c1 != null) {
                c1.close();
            }
            sqlite.close();
        }

        return users;
    }

    /**
     * Returns null when nothing matches or the query fails; otherwise the list is non-empty.
     * userName is wrapped in % for a substring match, and any % or _ inside it also acts as a
     * wildcard.
     */
    public static List<User> queryByUserName(String userName) {
        List<User> users = null;
        SQLiteHelper sqlite = new SQLiteHelper();
        String sql = "select a.user_id, a.last_msg, a.last_msg_type, "
                + "a.last_msg_time,a.unread_count,b.user_name, b.avatar, b.sex, a.last_out_time from chat_user a, user b where a.user_id=b.user_id "
                + "and a.account_id = ? and b.user_name like ? order by a.last_msg_time desc";
        Cursor c1 = null;
        try {
            c1 = sqlite.getReadableDatabase().rawQuery(sql, new String[]{MyApplication.getInstance().getLoginUser().getUser_id(), "%" + userName + "%"});
            Log.i("sql :", sql);
            if (c1.getCount() == 0) // 输入不存在
                return users;
            users = new ArrayList<User>();
            while (c1.moveToNext()) {
                User user = new User();
                user.setUser_id(c1.getString(0));
                user.setLastMsg(c1.getString(1));
                user.setLastMsgType(c1.getString(2));
                user.setLastMsgTime(c1.getString(3));
                user.setUnreadCount(c1.getString(4));
                user.setLogin_id(c1.getString(5));
                user.setHead_pic_small_url(c1.getString(6));
                user.setGender(c1.getString(7));
                user.setLastOutTime(c1.getLong(8));
                users.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
            sqlite.close();
        }
        return users;
    }

    /**
     * 删除已读聊天记录及无未读消息的会话
     * @param loginId
     */
    public static boolean deleteChatDb(String loginId) {
        // Read messages go first. Then the conversations of loginId whose unread count is 0 are
        // removed; conversations with unread messages stay.
        MsgDao.deleteAllChatCache(loginId);
        boolean result = false;
        SQLiteHelper sqlite = new SQLiteHelper();
        SQLiteDatabase db = sqlite.getWritableDatabase();
        try {
            String delete_chatUser = String.format("delete from %s where account_id=? and unread_count=0", new Object[]{TABLE_NAME});
            db.execSQL(delete_chatUser, new Object[]{loginId});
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

    /**
     * True when any account has a conversation row for userId.
     */
    public static boolean isUserExist(String userId) {

        boolean exist = false;

        SQLiteHelper sqlite = new SQLiteHelper();
        Cursor c1 = sqlite.getReadableDatabase().rawQuery("select * from chat_user where user_id=? ", new String[]{userId});

        if (c1.getCount() > 0) {
            exist = true;
        } else {
            exist = false;
        }

        c1.close();
        sqlite.close();

        return exist;
    }

    /**
     * Clears the count on this user's rows under every account, not only the logged-in one.
     */
    public static void updateUnreadCount(String user_id) {

        SQLiteHelper sqlite = new SQLiteHelper();
        SQLiteDatabase db = sqlite.getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put("unread_count", 0);

        db.update(TABLE_NAME, value, "user_id = ?", new String[]{user_id});

        db.close();
    }

    /**
     * Totals the unread counts across the logged-in account's conversations. sum() gives NULL when
     * no row matches, and getInt reads that as 0. With no user logged in, an empty id is bound
     * rather than dereferencing null.
     */
    public static int getUnreadCount() {

        SQLiteHelper sqlite = new SQLiteHelper();
        Cursor c1 = sqlite.getReadableDatabase().rawQuery("select sum(unread_count) from chat_user where account_id=? ", new String[]{MyApplication.getInstance().getLoginUser() == null ? "" : MyApplication.getInstance().getLoginUser().getUser_id()});
        c1.moveToNext();
        int count = c1.getInt(0);
        c1.close();
        sqlite.close();
        return count;
    }

}
