/*
 * Shows a list of authors and a grid of videos from the selected author's RSS feed, and opens the
 * player for a video or resumes the last one. onCreate builds the author list from "list.json" and
 * starts MissRssTask on the saved feed address, falling back to the "address" field of
 * "firstload.json". MissRssTask parses the feed with SAX off the main thread, fills the grid
 * adapter and keeps the feed in rssFeed. Tapping an author saves its position and address in the
 * "continuePlay" preferences and reloads the grid. Tapping a video cuts an id out of its link and
 * opens PlayerActivity with three quality links.
 */
package com.zentera.lol.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.zentera.lol.Constants;
import com.zentera.lol.R;
import com.zentera.lol.adapter.AuthorListAdapterViewHolder;
import com.zentera.lol.adapter.GridViewAdapter;
import com.zentera.lol.parserss.ParseRssHandler;
import com.zentera.lol.parserss.entity.AuthorInfo;
import com.zentera.lol.parserss.entity.RssFeed;
import com.zentera.lol.parserss.entity.RssItem;
import com.zentera.lol.play.PlayerActivity;
import com.zentera.lol.utils.JsonUtil;
import com.zentera.lol.utils.SimpleHttpClient;
import com.zentera.lol.utils.Util;
import com.wukongtv.wkupdate.lib.WKUpdate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MainActivity extends Activity {

	/**
	 * Milliseconds within which a second back press closes the activity.
	 */
	private static final int BACK_PRESSED_INTERVAL = 2500;

	private SharedPreferences sharedPreferences;
	ListView mAuthorList;
	private GridView mGvList;
	Button goOnPlay;
	AuthorListAdapterViewHolder adapterAuther;
	GridViewAdapter adapter;
	ArrayList<AuthorInfo> ai;
	private SharedPreferences.Editor editor;

	private long currentBackPressedTime = 0;
	private boolean mBufferingShowing;
	private ImageView mBufferingSpin;
	private ImageView mAnimationImg;
	/**
	 * The running feed download; it is set to null after a feed loads successfully so a later
	 * author tap does not cancel a finished task.
	 */
	AsyncTask<String, Integer, RssFeed> missRssTask;
	DisplayImageOptions options;
	boolean isOldUser;
	RssFeed rssFeed;
	String realLoadUrl;
	ArrayList<String> codeUrls;
	ArrayList<String> playableUrls;
	String lowUrl, midUrl, highUrl;
	int lowUrlCode, midUrlCode, highUrlCode;
	String playableUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("continuePlay", Context.MODE_PRIVATE);
		String chnName = Util.getMetaData(this, "UMENG_CHANNEL");
		isOldUser = sharedPreferences.getBoolean(Constants.IS_FIRST_LAUNCH, Constants.IS_FIRST_LAUNCH_DEFAULT);
		// The update check is skipped when the channel metadata is empty or equals either of the
		// two excluded channel values.
		if (!TextUtils.isEmpty(chnName)&& !chnName.equals("damai") && !chnName.equals("tcl")) {
			WKUpdate.update(this, getUpdateUrl(), new WKUpdate.UpdateListener() {
				@Override
				public void onUpdateComplete(boolean arg0) {

				}
			});
		}
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.main_activity);
		initUI();

		boolean isNetConnected = isOpenNetWork(); // 判断是否联网
		if (isNetConnected) {
			String url = JsonUtil.getJson(MainActivity.this, "firstload.json");
			try {
				realLoadUrl = new JSONObject(url).getString("address");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A previously tapped author's saved address wins over the first-load address, so the
			// app reopens on the last author the user picked.
			missRssTask = new MissRssTask().execute(sharedPreferences.getString("ADDRESS", realLoadUrl)); // 执行获取视频列表的线程
		} else {
			Toast.makeText(this, getString(R.string.intetnet_disconnect_text), Toast.LENGTH_SHORT).show();
		}
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.gv_default_bg).showImageForEmptyUri(R.drawable.gv_default_bg).showImageOnFail(R.drawable.gv_default_bg)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

		goOnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "continue_button_clicked");
				// The saved "url" and "time" are passed to the player as a one-item list and a
				// start position; a missing time starts playback at 0.
				String replayUrl = sharedPreferences.getString("url", null);
				ArrayList<String> realList = new ArrayList<String>();
				realList.add(replayUrl);
				int replayTime = sharedPreferences.getInt("time", 0);
				if (replayUrl != null) {
					Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
					intent.putExtra(PlayerActivity.PLAY_URI, realList);
					intent.putExtra(PlayerActivity.PLAYING_POSITION, replayTime);
					startActivity(intent);
				} else {
					Toast.makeText(MainActivity.this, "Please watch a video first.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 获取作者列表
		String jsonData = JsonUtil.getJson(this, "list.json");
		ai = parseJson(jsonData);
		adapterAuther = new AuthorListAdapterViewHolder(this, ai);
		// Restoring the saved position lets the adapter redraw the highlight on the last tapped
		// author after a restart.
		adapterAuther.mCurrentPostion = sharedPreferences.getInt("ITEM_POSITION", 0); // 获取item位置实现重绘
		// parseJson returns null on malformed JSON, in which case the list gets no adapter and an
		// error toast is shown.
		if (ai != null) {
			mAuthorList.setAdapter(adapterAuther);
		} else {
			Toast.makeText(MainActivity.this, getString(R.string.fail_to_get_rss), Toast.LENGTH_SHORT).show();
		}

		adapter = new GridViewAdapter(this, options);
		mGvList.setAdapter(adapter); // 设置GridView的Adapter

		mAuthorList.setOnItemClickListener(new OnItemClick());
		mGvList.setOnItemClickListener(new OnItemClick());
	}

	private String getUpdateUrl() {
		String packageName = getApplicationContext().getPackageName();
		String usertype = "";
		if (isOldUser) {
			usertype = "old";
		} else
			usertype = "new";
		// For example, when isOldUser is true the query ends with "&usertype=old", after the
		// package name, the version code and the channel.
		return String.format("http://config.update-service.example/gamefunupdate/%s.json" + "?ver=%d" + "&channel=%s" + "&usertype=%s", packageName, WKUpdate.getVersionCode(this),
				WKUpdate.getMetaData(this, "UMENG_CHANNEL"), usertype);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public boolean isOpenNetWork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the method returns false rather than asking the platform about
		// availability.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String replayUrl = sharedPreferences.getString("url", null);
		// The resume button is only shown once a replay url has been saved.
		if (replayUrl != null) {
			goOnPlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending feed result from reaching views of a destroyed activity,
		// since AsyncTask skips onPostExecute for a cancelled task.
		if (missRssTask != null) {
			missRssTask.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		// The first press always shows the toast because currentBackPressedTime starts at 0; a
		// second press within 2500 ms finishes, a later one shows the toast again and restarts the
		// window.
		if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
			currentBackPressedTime = System.currentTimeMillis();
			Toast.makeText(MainActivity.this, getString(R.string.exit_click_oncemore), Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}

	private void showBufferingAnimation(boolean show) {
		// Calls that repeat the current state do nothing, so a hide before any show is ignored and
		// the animation is never restarted twice.
		if (show != mBufferingShowing) {
			if (show) {
				mAnimationImg.setVisibility(View.VISIBLE);
				mBufferingSpin.setVisibility(View.VISIBLE);
				mGvList.setVisibility(View.GONE);
				// Spins the image around its own centre, once every 2000 ms, until cleared.
				RotateAnimation ani = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				ani.setRepeatCount(Animation.INFINITE);
				ani.setDuration(2000);
				mBufferingSpin.clearAnimation();
				mBufferingSpin.startAnimation(ani);
			} else {
				mBufferingSpin.clearAnimation();
				mAnimationImg.setVisibility(View.GONE);
				mBufferingSpin.setVisibility(View.GONE);
				mGvList.setVisibility(View.VISIBLE);
				// Focus moves to the grid so key navigation lands on the newly loaded videos.
				mGvList.requestFocus();
			}
			mBufferingShowing = show;
		}
	}

	public ArrayList<AuthorInfo> parseJson(String response) {
		ArrayList<AuthorInfo> list = null;
		// Any entry missing "name" or "address" makes the whole result null, not a partial list;
		// an empty array yields an empty list.
		try {
			JSONArray json = new JSONArray(response);
			list = new ArrayList<AuthorInfo>();
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsnObj = json.getJSONObject(i);
				AuthorInfo info = new AuthorInfo();
				info.name = jsnObj.getString("name");
				info.address = jsnObj.getString("address");
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	// 拼接带时间戳的m3u8播放地址
	public String getRealM3u8Url(String url, String type) {
		String m3u8url_a = "http://v.youku.com/player/getRealM3U8/vid/";
		String m3u8url_b = "/type/";
		String m3u8url_c = "/ts/";
		String m3u8url_d = "/useKeyframe/0/video.m3u8";
		Date date = new Date();
		long time = date.getTime();
		// A 13-digit millisecond count keeps its first 10 digits, which is the time in whole
		// seconds.
		String timestamp = ("" + time).substring(0, 10);
		String m3u8url = m3u8url_a + url + m3u8url_b + type + m3u8url_c + timestamp + m3u8url_d;
		return m3u8url;
	}

	public static String getM3u8Url(String url, String type) {
		String m3u8url_a = "http://v.youku.com/player/getM3U8/vid/";
		String m3u8url = m3u8url_a + url + "/type/" + type + "/video.m3u8";
		return m3u8url;
	}

	/**
	 * @param id
	 *            youku_id
	 * @return 返回ArrayList<String>：三种码率的播放链接
	 */
	public ArrayList<String> getM3u8Urls(String id) {
		// 超清：hd2
		// 高清：mp4
		// 标清：flv
		String wkurl = "http://v.youku.com/player/getM3U8/vid/%s/type/%s/video.m3u8";// 未处理的url播放链接
		// For an id X, the mid link is ".../vid/X/type/mp4/video.m3u8"; the three links are also
		// kept in lowUrl, midUrl and highUrl.
		ArrayList<String> qualityUrls = new ArrayList<String>();
		lowUrl = String.format(wkurl, id, "flv");// 低码率url
		midUrl = String.format(wkurl, id, "mp4");// mid码率url
		highUrl = String.format(wkurl, id, "hd2");// 高码率url

		qualityUrls.add(midUrl);// 中码率放在数组最前面
		qualityUrls.add(lowUrl);
		qualityUrls.add(highUrl);
		Log.v("DEVLOG", midUrl);
		return qualityUrls;
	}

	/**
	 * Checks each link's HTTP status in the background and builds a list of the same length as its
	 * input.
	 */
	private class GetRespCode extends AsyncTask<ArrayList<String>, Integer, ArrayList<String>> {
		protected ArrayList<String> doInBackground(ArrayList<String>... urls) {
			codeUrls = new ArrayList<String>();
			for (int i = 0; i < urls[0].size(); i++) {
				int code = SimpleHttpClient.getRespCode(urls[0].get(i));
				Log.v("DEVLOG-CODE", code + "~~~");
				// 服务器返回200，将链接加到数组里，否则添加该列表中第一个url
				if (code == 200) {
					codeUrls.add(urls[0].get(i));
				} else {
					// A link not answering 200 is replaced by the first link, so for [mid, low,
					// high] with low failing the result is [mid, mid, high].
					codeUrls.add(urls[0].get(0));
				}
			}
			return codeUrls;
		}

		protected void onPostExecute(ArrayList<String> result) {
		}
	}

	private void initUI() {
		mAuthorList = (ListView) findViewById(R.id.author_list);
		mGvList = (GridView) findViewById(R.id.gv_videoList);// 加载视频列表控件
		goOnPlay = (Button) findViewById(R.id.go_on_play);
		mBufferingSpin = (ImageView) findViewById(R.id.buffering_spin_main);
		mAnimationImg = (ImageView) findViewById(R.id.anim_1);
	}

	public class MissRssTask extends AsyncTask<String, Integer, RssFeed> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner hides the grid while the feed loads; onPostExecute hides it again on
			// both success and failure.
			showBufferingAnimation(true);
		}

		@Override
		protected RssFeed doInBackground(String... params) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness is turned on before the parser is created, as the factory
				// applies it only to parsers made afterwards.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// 禁止解析外部实体
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
				ParseRssHandler deHandler = new ParseRssHandler(MainActivity.this);
				reader.setContentHandler(deHandler);
				// The try-with-resources block closes the response stream even when parsing
				// throws.
				try (InputStream respon = SimpleHttpClient.getStream(params[0])) {
					reader.parse(new InputSource(respon));
				}
				return deHandler.getRssFeed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(RssFeed result) {
			super.onPostExecute(result);
			showBufferingAnimation(false);
			if (result != null) {
				// The shown feed is also kept in rssFeed because the grid click handler reads
				// titles and links from it by position; a cancelled task never gets here.
				rssFeed = result;
				adapter.setXMLList(result.getAllItem());
				missRssTask = null;
			} else {
				Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.txt_result_is_null), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("NewApi")
	public class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.author_list:// 作者列表点击回调
				// The tapped position is committed so onCreate can restore the highlight next
				// launch.
				editor = sharedPreferences.edit();
				editor.putInt("ITEM_POSITION", position);
				editor.commit();
				AuthorListAdapterViewHolder.ViewHolder holder = (AuthorListAdapterViewHolder.ViewHolder) view.getTag();
				// Only the rows currently on screen have views to reset; rows off screen rely on
				// mCurrentPostion when the adapter redraws them.
				for (int i = 0; i < mAuthorList.getChildCount(); i++) {
					AuthorListAdapterViewHolder.ViewHolder vHolder = (AuthorListAdapterViewHolder.ViewHolder) mAuthorList.getChildAt(i).getTag();
					if (vHolder != null) {
						vHolder.tvTitle.setBackgroundResource(Resources.ID_NULL);
					}
				}
				holder.tvTitle.setBackgroundResource(R.drawable.author_item_select);
				adapterAuther.mCurrentPostion = position;
				AuthorInfo info = (AuthorInfo) adapterAuther.getItem(position);
				// Cancelling the previous fetch keeps an older author's feed from replacing the
				// grid after the new one.
				if (missRssTask != null) {
					missRssTask.cancel(true);
				}
				if (isOpenNetWork()) {
					missRssTask = new MissRssTask().execute(info.address);
					editor = sharedPreferences.edit();
					// Saving the address makes the next launch load this author's feed.
					editor.putString("ADDRESS", info.address);
					editor.commit();
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.intetnet_disconnect_text), Toast.LENGTH_SHORT).show();
				}
				HashMap<String, String> map = new HashMap<String, String>();
				// The author's name is reported with the "author_id" analytics event.
				map.put("AuthorId", info.name);
				MobclickAgent.onEvent(MainActivity.this, "author_id", map);

				if (missRssTask != null) {
					missRssTask.cancel(true);
				}
				if (isOpenNetWork()) {
					missRssTask = new MissRssTask().execute(info.address);
					editor = sharedPreferences.edit();
					editor.putString("ADDRESS", info.address);
					editor.commit();
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.intetnet_disconnect_text), Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.gv_videoList:// 视频列表点击回调
				// The position indexes rssFeed's items, the same list that onPostExecute gave the
				// grid adapter.
				String rssLinkUrl = rssFeed.getAllItem().get(position).getLink();
				String videoId = null;
				// Links shorter than 44 characters or without "/id_" are rejected before the id is
				// cut out, so such a link shows the error toast and opens no player.
				if (rssLinkUrl.length() >= 44 && rssLinkUrl.contains("/id_")) {
					// The id starts right after "/id_" and is 13 characters long; if "/id_" sits
					// at index 20, start is 24 and end is 37.
					int start = rssLinkUrl.indexOf("/id_") + 4;
					int end = start+13;
					try {
						// A link with fewer than 13 characters after "/id_" makes substring throw,
						// which shows the error toast and leaves the switch.
						videoId = rssLinkUrl.substring(start, end);
					} catch (Exception e1) {
						Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.txt_get_url_error), Toast.LENGTH_SHORT).show();
						break;
					}
					playableUrls = getM3u8Urls(videoId);
					// The status check runs in the background while the player is started straight
					// away with the unchecked list.
					new GetRespCode().execute(new ArrayList[] { playableUrls });

				} else {
					Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.txt_get_url_error), Toast.LENGTH_SHORT).show();
					break;
				}
				if (isOpenNetWork()) {
					Intent it = new Intent(MainActivity.this, PlayerActivity.class);
					// The player gets the three quality links with the mid-quality link first.
					it.putExtra(PlayerActivity.PLAY_URI, playableUrls);
					startActivity(it);
					Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.txt_switch_quality), Toast.LENGTH_LONG).show();
					HashMap<String, String> map2 = new HashMap<String, String>();
					// The video's title is reported as "VideoId" with the analytics event.
					map2.put("VideoId", rssFeed.getAllItem().get(position).getTitle());
					MobclickAgent.onEvent(MainActivity.this, "video_id01", map2);
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.intetnet_disconnect_text), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Runs on the main thread, so message handlers here can update views directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A parsed-feed message only hides the spinner; the grid is filled elsewhere.
			case Constants.MISS_RSS_PARSED:
				showBufferingAnimation(false);
				break;
			// An empty-result message hides the spinner and tells the user nothing was returned.
			case Constants.NO_RESULT_RETURN:
				showBufferingAnimation(false);
				Toast.makeText(MainActivity.this, getString(R.string.no_resutl_return), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
