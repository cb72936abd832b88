/*
 * Holds each friend's conversation as an in-memory list of messages and keeps MsgDao in step when
 * a message is added or its status changes. Loading pulls pages of 20 messages from the database
 * and puts each new page at the front of the list.
 */
package com.syrono.chat.cache;

import android.util.Log;

import com.syrono.chat.db.MsgDao;
import com.syrono.chat.entity.Msg;
import com.syrono.chat.service.MsgManager;

import java.util.HashMap;
import java.util.LinkedList;

public class MsgCache {
	/**
	 * The map is static and every constructor call replaces it, so a new MsgCache empties the
	 * cache for all instances.
	 */
	public static HashMap<String, LinkedList<Msg>> mMsgCache;

	public MsgCache() {
		mMsgCache = new HashMap<>();
	}

	public void chageMsg(String mmid, String friendId) {
		LinkedList<Msg> msgList = mMsgCache.get(friendId);
		for (Msg m : msgList) {
			Log.i("111", Msg.ParseMsgToStr(m));
			// The id to match is the sender joined with the post time: from "u1" and time "123"
			// give "u1123". Only the first match is marked, in memory and in the database.
			if ((m.getFrom() + m.getPostTime()).equals(mmid)) {
				m.setSendStatus(MsgManager.MsgStatus.MSG_STATUS_NOT_SEND);
				MsgDao.update(m, MsgManager.MsgStatus.MSG_STATUS_NOT_SEND);
				Log.i("msg", "catch  chenggong");
				break;
			}
		}
	}

	public void addMsg(Msg msg, String friendId) {
		LinkedList<Msg> msgList = mMsgCache.get(friendId);
		if (msgList == null) {
			msgList = new LinkedList<Msg>();
			mMsgCache.put(friendId, msgList);
		}
		msgList.add(msg);
		long starttime = System.currentTimeMillis();
		Log.e("dbtime", starttime + "");
		MsgDao.insert(msg);
		long endtime = System.currentTimeMillis();
		Log.e("dbtime", (endtime - starttime) + "");
	}

	public LinkedList<Msg> getMoreMsgCache(String friendId) {
		LinkedList<Msg> msgList = mMsgCache.get(friendId);
		if (msgList == null) {
			// On first use, rows 0 to 19 are loaded. Later calls query from offset size(), so with
			// 20 cached messages the call is query(friendId, 20, 20), and those rows are put in
			// front of the list.
			msgList = MsgDao.query(friendId, 0, 20);
			mMsgCache.put(friendId, msgList);
		} else {
			msgList.addAll(0, MsgDao.query(friendId, msgList.size(), 20));
		}
		return msgList;

	}

	public LinkedList<Msg> getAllMsgCache(String friendId) {
		// Reads straight from the database, without touching or filling the cache.
		return MsgDao.queryAll(friendId);

	}

}
