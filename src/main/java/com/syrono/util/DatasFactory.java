/*
 * Turns JSON replies from the forum, news, club, favourite, lawyer and consultation requests of a
 * LogicProxy into beans, Bundles or plain result codes for the rest of the app. Each public method
 * makes one proxy request, reads fields by key and copies them into new objects, so no method
 * depends on another having been called first. Failures are caught inside each method, which then
 * returns an empty or partly filled list, a Bundle that may lack keys, the code "0" or null. All
 * methods share the one LogicProxy held by the instance that getInstance creates on first use.
 */
package com.syrono.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syrono.bean.ArticleBean;
import com.syrono.bean.BoardBean;
import com.syrono.bean.JinghuaBean;
import com.syrono.bean.LawBean;
import com.syrono.bean.NewsBean;
import com.syrono.bean.PostBean;
import com.syrono.bean.TalkBean;
import com.syrono.chat.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatasFactory {
	/**
	 * Every request in this class goes through this one proxy, so all methods of the shared
	 * instance also share it.
	 */
	private LogicProxy lc = new LogicProxy();
	private String TAG = "DatasFactory";
	/**
	 * Stays null until the first getInstance call; from then on the same object is returned to
	 * every caller.
	 */
	private static DatasFactory datasFactory = null;

	/**
	 * Creates the instance lazily on the first call and hands back that same instance on each
	 * later call.
	 */
	public static DatasFactory getInstance() {
		if (datasFactory == null) {
			datasFactory = new DatasFactory();
		}
		return datasFactory;
	}


	/**
	 * 获取新闻主题帖内容， 解析数据
	 * 
	 * @return
	 */
	public List<NewsBean> loadNewsContent(int boardId, int groupId, String favType) {
		// The list is returned even when parsing stops part way, so the caller gets the beans
		// built before the failure, or none at all.
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();
		try {
			// favType is parsed here. A non-numeric value throws NumberFormatException, which the
			// general catch below swallows, and the method then returns an empty list. The request
			// always asks for start position 1 and page size 20.
			JSONObject result = lc.requestGroupArticle(boardId, groupId, 1,
					20, Integer.parseInt(favType));
			Log.e("ccccc", "--->loadNewsContent:"+result.toString());
			// oArticle holds thread-level values (author, reply count, favourite state, board
			// names, source, post time). These are read once and copied into every NewsBean built
			// below.
			JSONObject oArticle = result.getJSONObject("oArticle");
			String author = oArticle.getString("author");
			String replyNum = oArticle.getString("replyNum");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String BoardsName = oArticle.getString("BoardsName");
			String BoardsEngName = oArticle.getString("BoardsEngName");
			String source = oArticle.getString("source");
			String posttime = oArticle.getString("postTime");
			String dataString = result.getString("data");
			// The "data" field is read as text and then parsed as a JSON array. Each element of
			// that array becomes one NewsBean.
			JSONArray contentJsonArray = new JSONArray(dataString);
			for (int i = 0; i < contentJsonArray.length(); i++) {
				NewsBean newsBean = new NewsBean();
				// Each element must be a JSON object that has content, read_num and title. A
				// missing key throws JSONException, which ends the loop and leaves only the beans
				// added so far.
				JSONObject jsonObject = (JSONObject) contentJsonArray.get(i);
				String content = jsonObject.getString("content");
				String read_num = jsonObject.getString("read_num");
				String title = jsonObject.getString("title");
				newsBean.setAuthor(author);
				newsBean.setContent(content);
				newsBean.setTime(posttime);
				newsBean.setReadNum(read_num);
				newsBean.setTitle(title);
				newsBean.setReplyNum(replyNum);
				newsBean.setBoardName(BoardsName);
				newsBean.setSource(source);
				newsBean.setFavId(favId);
				newsBean.setIsfav(isfav);
				newsBean.setBoardsEngName(BoardsEngName);
				newsBeans.add(newsBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return newsBeans;
	}

	/**
	 * 获取版面相关设置 返回单一版面对象
	 * 
	 * @param boardName
	 *            版名
	 * @return
	 */
	public BoardBean getBoardDetail(String boardName) {
		// The bean is created before the request, so the caller always receives a BoardBean. After
		// a failure it holds only the fields set before the exception.
		BoardBean board = new BoardBean();
		try {
			JSONObject jsonObject = lc.queryBoardDetail(boardName);
			JSONObject dataJsonObject = jsonObject.getJSONObject("data");
			Log.e("getBoardDetail-data", dataJsonObject.toString());
			String cnName = dataJsonObject.getString("cnName");
			String enName = dataJsonObject.getString("enName");
			// getInt also accepts numeric strings. A value that is not a number throws
			// JSONException, and the rest of the board stays unset.
			int boardtotalarticle = dataJsonObject.getInt("boardtotalarticle");
			int currentNum = dataJsonObject.getInt("currentNum");
			int maxNum = dataJsonObject.getInt("maxNum");
			int boardSub = dataJsonObject.getInt("boardSub");
			String boardDES = dataJsonObject.getString("boardDES");
			String boardIMG = dataJsonObject.getString("boardIMG");
			String fav = dataJsonObject.getString("fav");
			String fav_id = dataJsonObject.getString("fav_id");
			// 版主
			JSONArray boardBMList = new JSONArray(dataJsonObject
					.getString("boardBM"));
			// 将版主封装成集合
			List<String> boardBMs = new ArrayList<String>();
			for (int j = 0; j < boardBMList.length(); j++) {
				// Each moderator entry is cast straight to String, so this code relies on boardBM
				// being an array of JSON strings.
				String boardBM = (String) boardBMList.get(j);
				boardBMs.add(boardBM);
			}
			board.setBoardNameCh(cnName);
			board.setBoardNameEn(enName);
			board.setBoardImgUrl(boardIMG);
			board.setThemeNum(boardSub);
			board.setArticleNum(boardtotalarticle);
			// The online figure is kept as one display string. For example, currentNum 12 and
			// maxNum 300 give "12/300".
			board.setOnLineMaxNum(currentNum + "/" + maxNum);
			board.setBoardDesc(boardDES);
			// Only the exact string "1" marks the board as a favourite. "0", "true" or an empty
			// value all give false.
			if (fav.equals("1")) {
				board.setFav(true);
			} else {
				board.setFav(false);
			}
			board.setFav_id(fav_id);
			// The first listed name becomes the moderator. The second becomes vice webmaster only
			// when the list has exactly two names. With three or more names only the full list
			// below is kept, and with none neither field is set.
			if(boardBMList.length()>=1){
				board.setModerators(boardBMs.get(0));
			}
			if(boardBMList.length()==2){
				board.setViceWebmaster(boardBMs.get(1));
			}
			board.setBoardBMs(boardBMs);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return board;
	}

	/**
	 * 收藏内容
	 * 
	 * @param favType
	 * @param boardid
	 * @param articleid
	 * @param favTitle
	 * @param favDesc
	 * @return resultCode(请求状态码), resultDesc(失败时返回的描述信息), favId(收藏的ID).
	 */
	public Bundle favorite(String favType, String boardid, String articleid,
			String favTitle, String favDesc) {
		// The Bundle can carry resultCode, resultDesc and favId. Callers must check which keys are
		// present, because a failed request or a parse error returns it empty or partly filled.
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = lc.favorite(favType, boardid, articleid,
					favTitle, favDesc);
			Log.i("collect", "--->jsonObject:" + jsonObject.toString());
			// resultCode is stored before the branches run, so it is present whenever the reply
			// has "result", even if a later key is missing.
			String resultCode = jsonObject.getString("result");
			Log.e("favorite", jsonObject.toString());
			bundle.putString("resultCode", resultCode);
			String resultDesc;
			// Code "14" carries both a description and an existing favourite id; both branches
			// read the id from "favId".
			if (resultCode.equals("14")) {
				resultDesc = jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
				String favId = jsonObject.getString("favId");
				bundle.putString("favId", favId);
			} else if (!resultCode.equals("1")) {
				resultDesc = jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
			} else {
				// Code "1" is success. Only the new favourite id is stored, and resultDesc is left
				// absent.
				String favId = jsonObject.getString("favId");
				bundle.putString("favId", favId);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * 取消收藏的新闻
	 * @param reqType
	 * @param favId
	 * @return
	 */
	public String deleteFavorite(String reqType, String favId) {
		// Stays "0" unless the reply is parsed. A caller can therefore tell a failed call from any
		// code the server sends.
		String result = "0";
		try {

			JSONObject jsonObject = lc.delFavorite(reqType, favId);
			Log.i("delete", "--->delete:" + jsonObject.toString());
			// Returns "0" when the request or parsing fails, so callers can still parse it as a
			// number.
			result = jsonObject.getString("result");

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 获得论坛版块主体信息
	 * 
	 * @param boardId
	 * @param startPos
	 * @param pagesize
	 * @return
	 */
	public List<ArticleBean> loadBoardArticleList(int boardId, int startPos,
			int pagesize) {
		// The caller receives an empty list on failure, or the articles parsed before an error
		// stopped the loop.
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			// startPos and pagesize are passed straight through to the proxy. The trailing
			// argument is always 1 for board listings.
			JSONObject result = lc.requestArticleListByBoard(boardId,
					startPos, pagesize, 1);
			Log.i("Boardresult", "--->result:" + result.toString());
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String title = jsonObject.getString("title");
				String author = jsonObject.getString("author");
				String postTime = jsonObject.getString("postTime");
				// replyNum, readnum and the three ids must be numeric. A non-numeric value throws
				// JSONException and ends the listing at that entry.
				int replyNum = jsonObject.getInt("replyNum");
				int readnum = jsonObject.getInt("readnum");
				String stick = jsonObject.getString("stick");
				String headimgURL = jsonObject.getString("headimgURL");
				int boardID = jsonObject.getInt("boardID");
				int groupID = jsonObject.getInt("groupID");
				int articleID = jsonObject.getInt("articleID");
				String BoardsName = jsonObject.getString("BoardsName");
				String flagtype = jsonObject.getString("flagtype");
				String attflag = jsonObject.getString("attflag");
				// Ids arrive as JSON numbers but are stored as strings. For example, articleID
				// 4821 becomes "4821".
				articleBean.setArticleId(String.valueOf(articleID));
				articleBean.setBoardId(String.valueOf(boardID));
				articleBean.setGroupId(String.valueOf(groupID));
				articleBean.setWriterImg(headimgURL);
				// Reply and read counts are joined for display. For example, 5 replies and 120
				// reads give "5/120".
				articleBean.setReplyAndReading(replyNum + "/" + readnum);
				articleBean.setPostTime(postTime);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setBoardName(BoardsName);
				articleBean.setFlagtype(flagtype);
				articleBean.setAttflag(attflag);
				// Only "1" marks a post as sticky. Every other value, "0" included, leaves it
				// unstuck.
				if (stick.equals("1")) {
					articleBean.setSticked(true);
				} else {
					articleBean.setSticked(false);
				}
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}

	/**
	 * 根据版面英文名获取版面下所有精华
	 * 
	 * @param boardName
	 *            (英文名)
	 * @param boardFilePath
	 *            文件路径，上级目录
	 * @return
	 */
	public List<JinghuaBean> loadJinghuaList(String boardName,
			String boardFilePath) {
		List<JinghuaBean> jinghuaBeans = new ArrayList<JinghuaBean>();
		try {
			// The first argument is a fixed code sent with every request of this kind.
			// boardFilePath selects the directory whose entries are listed.
			JSONObject result = lc.requestJinghua("100010", boardName,
					boardFilePath);
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JinghuaBean jinghuaBean = new JinghuaBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String essenceFileTitle = jsonObject
						.getString("essenceFileTitle");
				// All four fields are read from every entry before the flag filter runs. An entry
				// missing one of them stops the loop, even when that entry would not have been
				// kept.
				int essenceFileTime = jsonObject.getInt("essenceFileTime");
				String essenceFlag = jsonObject.getString("essenceFlag");
				String essenceFilePath = jsonObject
						.getString("essenceFilePath");
				// Flag "1" entries also carry essencePath and boardID, so only they read those two
				// keys. Other entries leave both unset on the bean.
				if (essenceFlag.equals("1")) {
					jinghuaBean.setEssencePath(jsonObject
							.getString("essencePath"));
					jinghuaBean.setBoardID(jsonObject.getString("boardID"));
				}
				jinghuaBean.setFlag(essenceFlag);
				// The numeric file time is kept as its decimal string. For example, 1375 becomes
				// "1375".
				jinghuaBean.setTime(String.valueOf(essenceFileTime));
				jinghuaBean.setName(essenceFileTitle);
				jinghuaBean.setBoardFilePath(essenceFilePath);
				// Only entries flagged "1" or "2" reach the result. An entry flagged "3", for
				// example, is parsed and then dropped.
				if (essenceFlag.equals("1") || essenceFlag.equals("2")) {
					jinghuaBeans.add(jinghuaBean);
				}
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jinghuaBeans;
	}

	/**
	 * 删除信息
	 * 
	 * @param boardId
	 * @param reId
	 * @param title
	 * @param content
	 * @return
	 */
	public Bundle deletePost(int boardId, int reId, String title,
			String content) {
		// The Bundle holds only resultCode, and only when the reply was parsed. After a failure it
		// is empty.
		Bundle b = new Bundle();
		try {
			// The fourth and sixth arguments are always empty strings here. Only board, reply id,
			// title and content vary.
			JSONObject resultJsonObject = lc.deleteArticleByArticleId(boardId,
					reId, title, "", content, "");
			String resultCode = resultJsonObject.getString("result");
			b.putString("resultCode", resultCode);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 删除院会内容
	 * 
	 * @param clubName
	 * @param reId
	 * @param title
	 * @param content
	 * @return
	 */
	public Bundle deleteClubArticle(String clubName, String reId, String title,
			String content) {
		Bundle b = new Bundle();
		try {
			// This mirrors deletePost, but the club is identified by name and the reply id is a
			// string. The same two arguments are sent empty.
			JSONObject resultJsonObject = lc.deleteClubArticleByArticleId(
					clubName, reId, title, "", content, "");
			String resultCode = resultJsonObject.getString("result");
			b.putString("resultCode", resultCode);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 按帖子类型、部分返回帖子内容信息、回复数、阅读数等，用于论坛帖子详细内容展示
	 * 
	 * @param boardId
	 * @param groupId
	 * @param startPos
	 * @param pagesize
	 * @return
	 */
	public List<PostBean> loadPostContent(int boardId, int groupId, int startPos,
			int pagesize) {
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			// The trailing argument 1 selects this listing type. loadNewsReply calls the same
			// proxy method with 3 instead.
			JSONObject result = lc.requestGroupArticle(boardId, groupId, startPos,
					pagesize, 1);
			Log.i("content", "--->content:" + result.toString());
			String dataString = result.getString("data");
			JSONObject oArticle = result.getJSONObject("oArticle");
			PostBean postBean;
			// Board id, favourite state, board names, title and the two counts come from oArticle.
			// They are read once and shared by every post in the page.
			int boardID = oArticle.getInt("boardID");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String boardsName = oArticle.getString("BoardsName");
			String BoardsEngName = oArticle.getString("BoardsEngName");
			String title = oArticle.getString("title");
			String replyNum = oArticle.getString("replyNum");
			String read_num = oArticle.getString("read_num");
			// A JSON null read with getString arrives as the text "null", so it is replaced with
			// "0". For example, replyNum "null" with read_num "37" shows as "0/37".
			if (replyNum.equals("null") || replyNum == null) {
				replyNum = "0";
			}
			if (read_num.equals("null") || read_num == null) {
				read_num = "0";
			}
			JSONArray content = new JSONArray(dataString);
			for (int i = 0; i < content.length(); i++) {
				postBean = new PostBean();
				JSONObject jsonObject = (JSONObject) content.get(i);
				// Per-post fields use opt methods. A missing key becomes "" or 0 instead of
				// aborting the loop, unlike the thread-level getString calls above.
				String textString = jsonObject.optString("content");
				String posttime = jsonObject.optString("posttime");
				String ownerNickName = jsonObject.optString("ownerNickName");
				String author = jsonObject.optString("author");
				String headimgURL = jsonObject.optString("headimgURL");
				int groupID = jsonObject.optInt("groupId");
				int articleId = jsonObject.optInt("articleId");

				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				// Every post in the page is given the thread title from oArticle, not a title of
				// its own.
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setArticleId(articleId);
				postBean.setIsfav(isfav);
				postBean.setFavId(favId);
				postBean.setBoardsName(boardsName);
				postBean.setReplyAndReadNum(replyNum + "/" + read_num);
				postBean.setBoardId(boardID);
				postBean.setBoardsNameEn(BoardsEngName);
				postBeans.add(postBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;
	}

	/**
	 * 按帖子article_id返回单条主题帖子
	 * 
	 * @param boardId
	 * @param articleId
	 * @return
	 */
	public List<PostBean> loadSinglePostContent(String boardId, String articleId) {
		// The result has at most one element. It is empty when the request or any required field
		// fails.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject result = lc.requestSingleNomalArticle(boardId, articleId);
			JSONObject jsonObject = result.getJSONObject("article");
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");
			String posttime = jsonObject.getString("postTime");
			String ownerNickName = jsonObject.getString("ownerNickName");
			String author = jsonObject.getString("author");
			String headimgURL = jsonObject.getString("headimgURL");
			String title = jsonObject.getString("title");
			int groupID = jsonObject.getInt("groupId");
			int boardID = jsonObject.getInt("boardID");
			String BoardsName = jsonObject.getString("BoardsName");

			postBean.setContent(textString);
			postBean.setHeadImg(headimgURL);
			postBean.setPoster(author);
			postBean.setTime(posttime);
			postBean.setNickName(ownerNickName);
			postBean.setTitle(title);
			postBean.setGroupId(groupID);
			postBean.setBoardId(boardID);
			// articleId is parsed from the argument rather than from the reply. A non-numeric id
			// throws NumberFormatException, which the general catch swallows, giving an empty
			// list.
			postBean.setArticleId(Integer.valueOf(articleId));
			postBean.setBoardsName(BoardsName);
			Log.e("msg", "setReplyAndReadNum ---->"+postBean.getReplyAndReadNum()+"");
			postBeans.add(postBean);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;
	}

	/**
	 * 查看该精华区下的主题
	 * 
	 * @param boardName
	 * @param boardFilePath
	 * @param essencePath
	 * @param essenceFileTitle
	 * @return
	 */
	public List<PostBean> loadJinghuaPostContent(String boardName,
			String boardFilePath, String essencePath, String essenceFileTitle) {
		// The fixed first argument matches the one sent by loadJinghuaList. The path and title
		// identify the file to read.
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject result = lc.requestJinghuaPostContent("100010",
					boardName, boardFilePath, essencePath, essenceFileTitle);
			JSONObject jsonObject = result.getJSONObject("data");
			// Only the content is filled in. The list holds this single bean, or nothing on
			// failure.
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");

			postBean.setContent(textString);
			postBeans.add(postBean);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;

	}

	/**
	 * 获取院会帖子的详细内容
	 * 
	 * @param clubName
	 * @param groupId
	 * @param articleId
	 * @param startPos
	 * @param pagesize
	 * @return
	 */
	public List<PostBean> loadClubArticleContent(String clubName,
			String groupId, String articleId, int startPos, int pagesize) {
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			// The first argument is always an empty string. The trailing 1 matches the listing
			// type used in loadPostContent.
			JSONObject result = lc.requestArticleReplyByClub("", clubName,
					groupId, articleId, startPos, pagesize, 1);
			JSONObject oArticle = result.getJSONObject("oArticle");
			String BoardsName = oArticle.getString("BoardsName");
			String BoardsEngName = oArticle.getString("BoardsEngName");
			int boardID = oArticle.getInt("boardID");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String replyNum = oArticle.getString("replyNum");
			// Unlike loadPostContent, a "null" count is not replaced here. A JSON null count
			// therefore shows literally, for example "null/12".
			String read_num = oArticle.getString("read_num");
			String dataString = result.getString("data");
			JSONArray content = new JSONArray(dataString);
			PostBean postBean;
			for (int i = 0; i < content.length(); i++) {
				postBean = new PostBean();
				JSONObject jsonObject = (JSONObject) content.get(i);
				// Every field uses getString or getInt. One missing key ends the loop and returns
				// the posts built up to that point.
				String textString = jsonObject.getString("content");
				String posttime = jsonObject.getString("posttime");
				String ownerNickName = jsonObject.getString("ownerNickName");
				String author = jsonObject.getString("author");
				String headimgURL = jsonObject.getString("headimgURL");
				String title = jsonObject.getString("title");
				int groupID = jsonObject.getInt("groupId");
				int articleID = jsonObject.getInt("articleId");

				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setArticleId(articleID);
				postBean.setIsfav(isfav);
				postBean.setFavId(favId);
				postBean.setBoardsName(BoardsName);
				postBean.setReplyAndReadNum(replyNum + "/" + read_num);
				postBean.setBoardsNameEn(BoardsEngName);
				postBean.setBoardId(boardID);
				Log.e("msg", "setReplyAndReadNum ---->"+postBean.getReplyAndReadNum()+"");
				postBeans.add(postBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;
	}

	/**
	 * 加载院会单一帖子的信息
	 * 
	 * @param clubName
	 * @param articleId
	 * @return
	 */
	public List<PostBean> loadSingleClubArticleContent(String clubName,
			String articleId) {
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject result = lc.requestSingleClubArticle(clubName, articleId);
			JSONObject jsonObject = result.getJSONObject("article");
			PostBean postBean = new PostBean();

			String textString = jsonObject.getString("content");
			String posttime = jsonObject.getString("postTime");
			// The single club article names its nickname field "nickName", while the club reply
			// list above reads "ownerNickName".
			String ownerNickName = jsonObject.getString("nickName");
			String author = jsonObject.getString("author");
			String headimgURL = jsonObject.getString("headimgURL");
			String title = jsonObject.getString("title");
			int groupID = jsonObject.getInt("groupId");
			int boardID = jsonObject.getInt("boardID");
			String BoardsName = jsonObject.getString("BoardsName");
			String BoardsEngName = jsonObject.getString("BoardsEngName");

			postBean.setContent(textString);
			postBean.setHeadImg(headimgURL);
			postBean.setPoster(author);
			postBean.setTime(posttime);
			postBean.setNickName(ownerNickName);
			postBean.setTitle(title);
			postBean.setGroupId(groupID);
			postBean.setBoardId(boardID);
			// As in loadSinglePostContent, a non-numeric articleId makes the method return an
			// empty list.
			postBean.setArticleId(Integer.valueOf(articleId));
			postBean.setBoardsName(BoardsName);
			postBean.setBoardsNameEn(BoardsEngName);
			postBeans.add(postBean);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;
	}

	/**
	 * 获取新闻帖子的回复内容
	 * 
	 * @param boardId
	 * @param groupId
	 * @param startPos
	 * @param pagesize
	 * @return
	 */
	public List<NewsBean> loadNewsReply(int boardId, int groupId, int startPos,
			int pagesize) {
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();
		try {
			// Type 3 asks for news replies. The first array element is the topic itself and is
			// skipped below.
			JSONObject result = lc.requestGroupArticle(boardId, groupId, startPos,
					pagesize, 3);
			JSONObject oArticle = result.getJSONObject("oArticle");
			String BoardsName = oArticle.getString("BoardsName");
			String dataString = result.getString("data");
			JSONArray contentJsonArray = new JSONArray(dataString);
			// 从第二条开始，跳过主题帖本身
			for (int i = 1; i < contentJsonArray.length(); i++) {
				NewsBean newsBean = new NewsBean();
				JSONObject jsonObject = (JSONObject) contentJsonArray.get(i);
				String content = jsonObject.getString("content");
				String posttime = jsonObject.getString("posttime");
				String read_num = jsonObject.getString("read_num");
				String title = jsonObject.getString("title");
				String replyNum = jsonObject.getString("replyNum");
				String headimgURL = jsonObject.getString("headimgURL");
				String author = jsonObject.getString("author");
				newsBean.setContent(content);
				newsBean.setTime(posttime);
				newsBean.setReadNum(read_num);
				newsBean.setTitle(title);
				newsBean.setReplyNum(replyNum);
				newsBean.setImg(headimgURL);
				newsBean.setAuthor(author);
				newsBean.setBoardName(BoardsName);
				newsBeans.add(newsBean);

			}
		} catch (WSError e) {

			e.printStackTrace();
		} catch (Exception e) {

		}
		return newsBeans;
	}

	/**
	 * 取消收藏的新闻
	 * 
	 * @param reqType
	 * @param favId
	 * @return
	 */
	public Bundle deleteFavoriteNew(String reqType, String favId) {
		// The Bundle carries resultCode and, on any code other than "1", resultDesc from
		// exception_desc. It uses the same keys as favorite but never carries favId.
		Bundle bundle = new Bundle();
		try {

			JSONObject jsonObject = lc.delFavorite(reqType, favId);
			String resultCode = jsonObject.getString("result");
			bundle.putString("resultCode", resultCode);
			String resultDesc;
			if (!resultCode.equals("1")) {
				resultDesc = jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
			}

		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;

	}

	/**
	 * 获取相同热点新闻
	 * 
	 * @param boardId
	 * @return
	 */
	public List<NewsBean> loadSameHotNews(String boardId) {
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();

		try {
			JSONObject result = lc.requestSameHotNews(boardId);
			Log.i("DatasFactory", "loadSamehotNews:" + result.toString());
			// The board id is read once from the top level of the reply and set on every related
			// item.
			String boardID = result.getString("boardId");
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				NewsBean newsBean = new NewsBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String posttime = jsonObject.getString("posttime");
				String title = jsonObject.getString("title");
				String groupId = jsonObject.getString("groupId");
				// This reply spells the article key as "article_id", while the other readers here
				// use "articleId".
				String article_id = jsonObject.getString("article_id");
				newsBean.setTime(posttime);
				newsBean.setTitle(title);
				newsBean.setGroupId(groupId);
				newsBean.setArticleId(article_id);
				newsBean.setBoardId(boardID);
				newsBeans.add(newsBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

		return newsBeans;
	}

	/**
	 *
	 * 对新闻的回复
	 * 
	 * @param boardId
	 * @param reId
	 * @param title
	 * @param content
	 * @return
	 */
	public Bundle sendNewsComments(int boardId, int reId, String title,
			String content) {
		Bundle bundle = new Bundle();
		try {
			// Title and content vary, and the fourth and sixth arguments are sent as empty
			// strings.
			JSONObject resultJsonObject = lc.postArticlesBoardId(boardId, reId,
					title, "", content, "");
			String resultCode = resultJsonObject.getString("result");
			bundle.putString("resultCode", resultCode);
			String resultDesc;
			if (!resultCode.equals("1")) {
				// Failures here describe themselves in "faildesc" rather than "exception_desc". A
				// non-"1" code without that key throws JSONException, which leaves the Bundle with
				// resultCode only.
				resultDesc = resultJsonObject.getString("faildesc");
				bundle.putString("resultDesc", resultDesc);

			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * 获取律师信息
	 * 
	 * @param context
	 * @param lawyerId
	 * @return
	 */
	public User getLaywerInfo(Context context, int lawyerId) {
		try {
			JSONObject result = lc.requestLawyerInfo(lawyerId);
			Log.i("lawyerInfo", "---<lawyerInfo:" + result);
			try {
				// result, exception_desc, exception_no and data are all required before the code
				// is checked. A missing one ends in JSONException and a null return.
				int resultCode = result.getInt("result");
				String exception_desc = result.getString("exception_desc");
				int exception_no = result.getInt("exception_no");
				String dataString = result.getString("data");
				if (resultCode != 1) {
					// The WSError is thrown so that it is caught by the outer handler. A
					// non-success code therefore ends with the method returning null.
					throw new WSError(exception_desc, 5);
				} else {
					User user = new User();
					// An empty data string takes the same null-returning path. A JSON null arrives
					// as "null", passes this check and then fails in getJSONObject, so it also
					// ends in null.
					if (dataString == null || dataString.equals("")) {
						throw new WSError("暂无数据", 2);
					} else {
						JSONObject obj = result.getJSONObject("data");
						user.setOffice(obj.getString("office"));
						user.setFavId(obj.getInt("favId"));
						user.setIsFav(obj.getInt("isFav"));
						user.setLawIconUrl(obj.getString("img"));
						user.setIdentity_flag(obj.getString("identity_flag"));
						// lawyer_id is optional and defaults to 0. Every other field is required,
						// and a missing one makes the method return null.
						user.setLaywerId(obj.optInt("lawyer_id"));
						user.setLawName(obj.getString("lawyer_name"));
						user.setBusiness(obj.getString("business"));
						user.setDescription(obj.getString("introduction"));
						user.setUser_id(obj.getString("creator"));
						List<LawBean> list = new ArrayList<LawBean>();
						JSONArray tabs = obj.getJSONArray("tabs");
						// Each entry in tabs becomes one LawBean with its address and contact
						// fields, kept in array order.
						for (int i = 0; i < tabs.length(); i++) {
							JSONObject jsonObject = tabs.getJSONObject(i);
							LawBean bean = new LawBean();
							bean.setCity_cnName(jsonObject.getString("city_cname"));
							bean.setTelephone(jsonObject.getString("telephone"));
							bean.setCountry_cNname(jsonObject
									.getString("country_cname"));
							bean.setTabId(jsonObject.getInt("tab_id"));
							bean.setStreet(jsonObject.getString("street"));
							bean.setCity(jsonObject.getString("city"));
							bean.setCountry(jsonObject.getString("country"));
							bean.setFax(jsonObject.getString("fax"));
							bean.setEmail(jsonObject.getString("email"));
							list.add(bean);
						}
						user.setLawBeanList(list);
					}
					// A User is returned only when the code is 1 and data parsed fully. Every
					// other path falls through to null.
					return user;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				User user = new User();
			}
		} catch (WSError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 收藏 律师
	 * 
	 * @param lawyer_id
	 * @return
	 */
	public Bundle favLawyer(int lawyer_id) {
		Bundle bundle = new Bundle();
		try {
			// The second argument is a fixed code sent with every lawyer favourite request.
			JSONObject result = lc.favLawyer(lawyer_id, "15");
			Log.i("favLawyer", "--->favLawyer:" + result.toString());
			String resultCode = result.getString("result");
			bundle.putString("resultCode", resultCode);
			// As in favorite(), code "14" reads the id from "favId".
			if (resultCode.equals("14")) {
				bundle.putString("resultDesc", result.getString("exception_desc"));
				bundle.putString("favId", result.getString("favId"));
			} else if (!resultCode.equals("1")) {
				bundle.putString("resultDesc", result.getString("exception_desc"));
			} else {
				bundle.putString("favId", result.getString("favId"));
			}

		} catch (WSError e) {
			e.printStackTrace();
			// Unlike favorite, a request failure here still gives the caller a reason, taken from
			// the error message. resultCode stays absent in that case.
			bundle.putString("resultDesc", e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * 删除收藏的律师
	 * 
	 * @param fav_id
	 * @return 请求结果码
	 */
	public String delFavLawyer(String fav_id) {
		// Stays "0" unless the reply is read, so a failed request is reported as "0".
		String resultCode = "0";
		try {
			JSONObject result = lc.delFavLawyer(fav_id);
			resultCode = result.getString("result");
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 咨询的清单
	 * 
	 * @param question_type
	 * @param page
	 * @param num
	 * @param sort
	 * @return
	 */
	public List<TalkBean> askQuestionList(int question_type, int page, int num,
			int sort) {
		List<TalkBean> list = new ArrayList<TalkBean>();
		try {
			JSONObject result = lc.requestAskQuestionList(question_type, page,
					num, sort);
			// "result" must be present and numeric. Otherwise JSONException is thrown and the
			// method returns an empty list.
			int resultCode = result.getInt("result");
			Log.i("state", "--->result:"+result.toString());
			String dataString = result.getString("data");
			// An empty data field, or a JSON null (read as the text "null"), means there are no
			// questions, and the method returns the empty list at once.
			if(dataString == null || dataString.equals("") || dataString.equals("null"))
				return list;
			JSONArray array = new JSONArray(dataString);
			for(int i = 0;i < array.length();i ++){
				JSONObject obj = array.getJSONObject(i);
				TalkBean bean = new TalkBean();
				bean.setContent(obj.getString("content"));
				// state and author_name are optional and default to 0 and "". The timestamp key is
				// spelled "postime".
				bean.setState(obj.optInt("state"));
				bean.setTime(obj.getString("postime"));
				bean.setAuthor(obj.getString("author"));
				bean.setReplyNum(obj.getInt("reply_num"));
				bean.setConsultId(obj.getInt("consult_id"));
				bean.setCity(obj.getString("city"));
				bean.setName(obj.optString("author_name"));
				list.add(bean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
       // The list is empty on failure, or holds the questions parsed before an error stopped the
       // loop.
       return list;
	}
}
