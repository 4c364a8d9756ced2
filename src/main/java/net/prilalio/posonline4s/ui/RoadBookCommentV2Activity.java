/*
 * Shows one road book's comment screen: the book as a list header, a row of avatars of users who
 * liked it, the comments, a like button and a comment box with an emoji panel. Each network call
 * runs on its own worker thread, which stores its result in an activity field and then sends a
 * numeric code to mHandler, where the UI is updated on the main thread. Loading is chained: a
 * comment load (code 200) starts the like-list load, its result (code 2000) starts the status
 * load, and that result (code 20000) sets the like button and counts. A posted comment (code 2200)
 * resets the reply target and asks the list to refresh. Any failure arrives as code 404 with the
 * text in mErrReason.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.RoadBookComment;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.bean.RoadBookNice;
import net.prilalio.posonline4s.bean.RoadBookStatus;
import net.prilalio.posonline4s.common.DimenUtils;
import net.prilalio.posonline4s.common.SoftInputUtils;
import net.prilalio.posonline4s.common.UIHelper;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.CircleImageView;
import net.prilalio.posonline4s.widget.ClipProgressBar;
import net.prilalio.posonline4s.widget.PullToRefreshBase;
import net.prilalio.posonline4s.widget.PullToRefreshListView;

import org.xmlpull.v1.XmlSerializer;

/**
 * @Description 路书评论界面
 */
public class RoadBookCommentV2Activity extends BaseActivity implements
		View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private String mUserAndPwd;
	private String mUserToken, mIsbn, mAuthor;
	private String mUserId;
	private RoadBookList.RoadBook mBookData;
	private LoadCommentTask loadCommentTask; // 获取路书评论
	private LoadRoadBookUserState loadRoadBookUserState; //获取路书状态信息（点赞、评论数量）
	private GetNiceListTask getNiceListTask;	// 获取点赞列表
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private EmojiconEditText dest_comm_edit; // 发表评论的编辑框
	private Button dest_comm_submit; // 提交评论按钮
	private CommentAdapter commentAdapter; // 评论适配器
	/**
	 * mCommentList backs the adapter and is changed only on the main thread; mtmpCommentList holds
	 * the latest page fetched by LoadCommentTask until code 200 merges it in, or null when that
	 * page had no "List".
	 */
	private ArrayList<RoadBookComment> mCommentList, mtmpCommentList; // 评论列表，临时评论列表
	private ArrayList<RoadBookNice> mNiceList;	// 点赞列表
	private Context mContext;
	private InputMethodManager imm;
	private SimpleDateFormat sdf, mDateFormat;
	private PostCommentTask postCommentTask;
	private PostRoadbookUserstate postRoadbookUserstate; // 点赞，取消点赞
	private String loginedUserName;
	/**
	 * mReqPage is the last page that loaded with Result 1, since LoadCommentTask writes it only on
	 * success; mReqRecords is the page size, set to 10 in initData.
	 */
	private int mReqPage, mReqRecords;
	/**
	 * isPullUp makes code 200 append the fetched page (scroll load) instead of replacing the list
	 * (pull-down); mIsFirst lets only the load started by onCreate show the "正在加载..." dialog.
	 */
	private boolean isPullUp = false, mIsFirst = true;

	private View mBookDataView;	//路书数据，作为ListView的首行
	private View mNiceView;		//点赞列表

	private TextView mNiceCountView;	//赞的数量文本框
	private TextView mCommentCountView;	//评论的数量文本框

	private ImageLoader mImageLoader;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions mDisplayImageOptions; // 图片显示配置
	private DisplayImageOptions mAvatarOption; // 头像显示配置
	private ClipProgressBar mBookLoadPorgress;
	private ImageView mBookFrontCover; // 标准配图
	/**
	 * While fields are initialised avatarCnt is still 0, so niceReqRecords starts at 1; initData
	 * recomputes it from the screen width before any like list is requested.
	 */
	private int niceReqPage = 1,		// 点赞列表信息
			niceReqRecords = this.avatarCnt + 1; // 比可显示的头像数多请求一个
	/**
	 * Pixel sizes for the liker avatar row, all filled in by initData from the screen width.
	 */
	private int screenWidth, avatarSize, paddingLeftRight, avatarMargin, avatarCnt;

	private LinearLayout mLikePersonsView;		//显示点赞人头像的列表

	private String mErrReason;	//错误信息
	/**
	 * Set to true by LoadCommentTask whenever the response contains a "List" key, and read by
	 * onPullUpToRefresh to decide whether to move to the next page.
	 */
	private boolean mHasMoreData = false; //是否还有更多数据
	private String mPostAction;		//对路书的动作（点赞、取消赞）

	//环信表情键盘相关
	private ImageView mEmojiBtn;
	private FrameLayout mEmojiFrameLayout;
	/**
	 * Target of the next comment, written into the "toname" and "toid" tags by dataToXMl; tapping
	 * a comment row sets it, and initData and code 2200 reset the id to "0" and the name to "".
	 */
	private String mReplyToUserName = "", mReplyToUserId = ""; // 回复的useId,userName

	/**
	 * Created on the main thread without a Looper argument, so worker threads use it to run UI
	 * work there; each case handles one code sent by a worker.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// One dialog reference shared by all cases: a new show replaces it, and each later case
		// dismisses whichever dialog was shown last.
		ProgressDialog progressDialog;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在加载...",
						false, true);
				break;
			// Sent by PostCommentTask: the dialog has no text and can't be cancelled, so the user
			// can't act while the comment is being posted.
			case 10:
				progressDialog = ProgressDialog.show(mContext, "", "", false,
						true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				break;
			// Comments loaded. If no dialog was showing, the load came from a pull or scroll, so
			// that gesture's indicator is ended instead.
			case 200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				
				// A null page leaves the current list as it is; otherwise pull-down replaces the
				// list and scroll-up appends.
				if (mtmpCommentList != null) {
					if (!isPullUp) {
						mCommentList.clear();
					}
					mCommentList.addAll(mtmpCommentList);
					commentAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.setHasMoreData(mHasMoreData);

				//加载点赞列表
				getNiceListTask = new GetNiceListTask(mUserToken, mIsbn, niceReqPage, niceReqRecords);
				getNiceListTask.start();
				break;
			// Like list loaded: draw the avatars, then ask for the like and comment status.
			case 2000:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				loadNiceListOnUi();

				//获取路书状态信息
				loadRoadBookUserState = new LoadRoadBookUserState(mUserId, mIsbn);
				loadRoadBookUserState.start();
				break;
			// Status loaded: isnice == 1 marks the book as already liked, which stops the like
			// button from posting again; the counts shown are the server's totals.
			case 20000:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				//点赞和评论信息
				if(mRoadBookStatus.getIsnice() == 1){	//已经赞了
					mLikeBtn.setImageResource(R.drawable.icon_like_red_40);
					isNiced = true;
				}else{
					mLikeBtn.setImageResource(R.drawable.icon_like_red_line_40);
				}
				mNiceCountView.setText("赞 "+mRoadBookStatus.getNice());
				mCommentCountView.setText("评论 "+mRoadBookStatus.getComment());
				break;
			// Like posted with Result 1: fill the heart and clear the pending flag set by the
			// button's click listener.
			case 200000:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(mPostAction.equals(ACTION_NICE)){
					mLikeBtn.setImageResource(R.drawable.icon_like_red_40);
					isNiceProcessing = false;
					isNiced = true;
				}
				break;
			// Comment posted: close the keyboard and emoji panel, empty the box, drop the reply
			// target and ask the list for a pull-down refresh after 300 ms so the list is reloaded
			// from page 1.
			case 2200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				SoftInputUtils.hideSoftInput(mContext);
				mEmojiFrameLayout.setVisibility(View.GONE);
				dest_comm_edit.setText("");
				dest_comm_edit.setHint(getString(R.string.dest_comment_tips));
				mReplyToUserName = "";
				mReplyToUserId = "0";
				mPullRefreshListView.doPullRefreshing(true, 300L);
				break;
			// Failure from any worker: close the dialog or end the pull indicator, then show the
			// text the worker left in mErrReason.
			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				UIHelper.ToastMessage(mContext, mErrReason);
				break;
			default:
				break;
			}
		}

	};


	// //环信表情键盘相关
	// =======START
	/**
	 * 点击表情时的回调 (non-Javadoc)
	 * 
	 * @see com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Puts the tapped emoji into the comment box.
		EmojiconsFragment.input(dest_comm_edit, emojicon);
	}

	/**
	 * 点击表情图标上的删除按钮时的回调 (non-Javadoc)
	 * 
	 * @see com.rockerhieu.emojicon.EmojiconsFragment.
	 *      OnEmojiconBackspaceClickedListener
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Deletes backward in the comment box when the panel's backspace is tapped.
		EmojiconsFragment.backspace(dest_comm_edit);
	}

	/**
	 * Puts a fresh EmojiconsFragment into the R.id.emojicons container; the activity receives its
	 * clicks through the two listener methods above.
	 */
	private void setEmojiconFragment() {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
				.commit();
	}

	// ============END

	private RoadBookStatus mRoadBookStatus;	//当前路书的状态信息
	/**
	 * Once true, the like button ignores clicks; it is set by code 20000 when the server reports a
	 * like, or by code 200000 after a successful post.
	 */
	private boolean isNiced = false;	//是否已经点赞过
	/**
	 * Stays true from the click until code 200000, so repeated taps don't start more posts while
	 * one is running.
	 */
	private boolean isNiceProcessing = false;	//正在点赞
	/**
	 * Action sent to postRoadbookUserState and checked by code 200000 before it updates the
	 * button.
	 */
	private final String ACTION_NICE = "nice";
	private ImageView mLikeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initViews, because the views read mBookData, mCommentList and
		// the avatar sizes that it sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roadbook_comment_v2);
		initData(savedInstanceState);
		initViews();

		// The first load is started here; clearing mIsFirst afterwards keeps later refreshes from
		// showing the loading dialog.
		if(mIsFirst){
			loadCommentTask = new LoadCommentTask(mUserToken, mIsFirst, mIsbn,	mReqPage, mReqRecords);
			loadCommentTask.start();
			mIsFirst = false;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void initData(Bundle savedInstanceState) {

		mContext = this;
		mLayoutInflater = getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();

		// 取得屏幕宽度
		WindowManager wm = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;

		// 头像布局属性
		avatarSize = DimenUtils.dip2px(mContext, 40) + DimenUtils.dip2px(mContext, 21) / 4;
		paddingLeftRight = DimenUtils.dip2px(mContext, 15);
		int cnt = (screenWidth - paddingLeftRight)/avatarSize;
		avatarCnt =  (cnt - 1);
		avatarMargin = (screenWidth - paddingLeftRight - avatarCnt * avatarSize)/(avatarCnt - 1);
		// Asking for one liker more than can be shown lets loadNiceListOnUi tell whether more
		// likers exist than fit in the row.
		niceReqRecords = avatarCnt + 1;

		mAvatarOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.avatar_placeholder)
		.showImageForEmptyUri(R.drawable.avatar_placeholder)
		.showImageOnFail(R.drawable.avatar_placeholder)
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)	 // 设置下载的图片是否缓存在SD卡中
		.resetViewBeforeLoading(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// 时间格式
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

		/*
		 * 隐藏键盘
		 */
		SoftInputUtils.hideSoftInput(mContext);
		mCommentList = new ArrayList<RoadBookComment>();
		mReqPage = 1;
		mReqRecords = 10;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// After re-creation the saved state is used, with the same keys that onSaveInstanceState
		// writes; otherwise the user comes from UserPref and the book from the intent extras
		// "isbn", "author" and "bookData".
		if (savedInstanceState != null) {
			mUserToken = savedInstanceState.getString("userToken", "");
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserId = savedInstanceState.getString("mUserId", "");
			mIsbn = savedInstanceState.getString("mIsbn", "");
			mAuthor = savedInstanceState.getString("mAuthor", "");
			mBookData = (RoadBookList.RoadBook) savedInstanceState
					.getSerializable("mBookData");
		} else {
			mUserToken = UserPref.getInstance().getUserToken();
			mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
			mUserId = UserPref.getInstance().getUserID();
			Intent fromIntent = this.getIntent();
			mIsbn = fromIntent.getStringExtra("isbn");
			mAuthor = fromIntent.getStringExtra("author");
			mBookData = (RoadBookList.RoadBook) fromIntent
					.getSerializableExtra("bookData");
		}

		// Takes the first "&"-separated part of the stored pair and keeps the text after its first
		// "="; for example "a=b&c=d" gives "b". It is sent as "fromname" in posted comments.
		loginedUserName = mUserAndPwd.split("&")[0].split("=")[1];
		mReplyToUserName = "";
		mReplyToUserId = "0";

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the user, token and book across re-creation so initData can restore them without
		// the intent.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("userToken", mUserToken);
		outState.putString("mUserId", mUserId);
		outState.putString("mAuthor", mAuthor);
		outState.putString("mIsbn", mIsbn);
		outState.putSerializable("mBookData", mBookData);
		super.onSaveInstanceState(outState);
	}


	private void initViews() {

		// 设置ActionBar
		setupActionBar();

		// Views are bound before any listener is set, because the listeners use mEmojiFrameLayout,
		// mEmojiBtn and dest_comm_edit.
		dest_comm_edit = (EmojiconEditText) findViewById(R.id.dest_comm_edit);
		dest_comm_submit = (Button) findViewById(R.id.dest_comm_submit);
		mEmojiFrameLayout = (FrameLayout) findViewById(R.id.emojicons);
		mLikeBtn = (ImageView) findViewById(R.id.btn_like);
		mEmojiBtn = (ImageView) findViewById(R.id.btn_emoji);

		// 表情键盘
		setEmojiconFragment();
		// Switches between the emoji panel and the soft keyboard, so only one of them is shown;
		// the icon shows what the next tap will bring up.
		mEmojiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mEmojiFrameLayout.getVisibility() == View.GONE){
					mEmojiBtn.setImageResource(R.drawable.icon_keyboard_blue_40);
					//隐藏输入键盘，显示表情键盘
					SoftInputUtils.hideSoftInput(mContext);
					mEmojiFrameLayout.setVisibility(View.VISIBLE);
				}else{
					mEmojiBtn.setImageResource(R.drawable.icon_smile_blue_40);
					mEmojiFrameLayout.setVisibility(View.GONE);
					SoftInputUtils.showSoftInput(mContext);
				}
			}
		});
		// Tapping the text box closes the emoji panel; returning false lets the box still take
		// focus and open the keyboard.
		dest_comm_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
					case MotionEvent.ACTION_UP:
						if(mEmojiFrameLayout.getVisibility() == View.VISIBLE){
							mEmojiFrameLayout.setVisibility(View.GONE);
							mEmojiBtn.setImageResource(R.drawable.icon_smile_blue_40);
						}
						break;
				}
				return false;
			}
		});

		// 点赞（喜欢）按钮事件
		mLikeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts a like only when none is recorded and none is pending.
				if(!isNiced && !isNiceProcessing){
					mPostAction = ACTION_NICE;
					postRoadbookUserstate = new PostRoadbookUserstate(mUserId, mIsbn, mPostAction);
					postRoadbookUserstate.start();
					isNiceProcessing = true;
				}
			}
		});

		// 初始化评论列表
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment_list);
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);	//禁用底部上拉
		mPullRefreshListView.setScrollLoadEnabled(true); // 滚动到底自动加载，可以认为是无限加载
		// Both callbacks start a LoadCommentTask, and code 200 merges its result according to
		// isPullUp.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always reloads from page 1 and then replaces the list.
						if (mReqPage != 1) {
							mReqPage = 1;
						}
						isPullUp = false;
						loadCommentTask = new LoadCommentTask(mUserToken,
								mIsFirst, mIsbn, mReqPage, mReqRecords);
						loadCommentTask.start();

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Scroll loading asks for the next page only while mHasMoreData is set;
						// otherwise it asks for the current page again. Example: at page 2 with
						// more data, page 3 is requested, and mReqPage becomes 3 only if that
						// request succeeds.
						int nextPage = mReqPage;
						if (mHasMoreData) {
							nextPage = mReqPage + 1;
						}
						isPullUp = true;
						loadCommentTask = new LoadCommentTask(mUserToken, mIsFirst, mIsbn, nextPage, mReqRecords);
						loadCommentTask.start();
					}
				});

		mListView = mPullRefreshListView.getRefreshableView();
		//去除默认的分割线
		mListView.setDivider(null);

		// 路书数据
		mBookDataView = mLayoutInflater.inflate(R.layout.list_item_roadbook, null);
		mBookFrontCover = (ImageView) mBookDataView.findViewById(R.id.iv_roadbook_cover);
		mBookLoadPorgress = (ClipProgressBar) mBookDataView
				.findViewById(R.id.rdb_cover_progress);
		mBookDataView.findViewById(R.id.iv_rdb_ispublish).setVisibility(View.GONE); // 隐藏“未审核”标题

		// 路书封面图片初始化
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_holder_style2)
				.showImageForEmptyUri(R.drawable.roadbook_default_cover) // 图片地址为空时
				.showImageOnFail(R.drawable.roadbook_default_cover)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// The header is filled only when book data arrived; without it the card keeps its layout
		// defaults.
		if (mBookData != null) {
			ImageLoader.getInstance().displayImage(mBookData.getFrontcover(),
					mBookFrontCover, mDisplayImageOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
							mBookLoadPorgress.setProgress(0);
							mBookLoadPorgress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {
							mBookLoadPorgress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap loadedImage) {
							mBookLoadPorgress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Progress as a percentage; for example 512 of 2048 bytes gives 25.
							mBookLoadPorgress
									.setProgress(Math
											.round(100.0f * current / total));
						}
					});

			((TextView) mBookDataView.findViewById(R.id.tv_rdb_title)).setText(mBookData.getTitle());
			((TextView) mBookDataView.findViewById(R.id.tv_rdb_writer))
					.setText(mBookData.getAuthor());
			((TextView) mBookDataView.findViewById(R.id.tv_rdb_time))
					.setText(new SimpleDateFormat("yyyy-MM-dd")
							.format(mBookData.getCreatedate()));
			((TextView) mBookDataView.findViewById(R.id.tv_rdb_read_times))
					.setText(new StringBuilder().append(mBookData.getViewCount())
							.toString());
			((TextView) mBookDataView.findViewById(R.id.tv_rdb_comment_times))
					.setText(new StringBuilder().append(mBookData.getCommentCount())
							.toString());
			((TextView) mBookDataView.findViewById(R.id.tv_rdb_nice_times))
					.setText(new StringBuilder().append(mBookData.getNiceCount())
							.toString());
		}

		// Both header rows are added before setAdapter, an order that older ListView versions
		// require.
		mListView.addHeaderView(mBookDataView);

		//点赞和评论按钮的显示区域
		mNiceView = mLayoutInflater.inflate(R.layout.layout_roadbook_comment_header, null);
		mNiceCountView = (TextView) mNiceView.findViewById(R.id.text_like);
		mLikePersonsView = (LinearLayout) mNiceView.findViewById(R.id.like_persons);
		mCommentCountView = (TextView) mNiceView.findViewById(R.id.text_comment);

		mListView.addHeaderView(mNiceView);
		// The adapter shares mCommentList itself, so code 200 changes that list and only needs
		// notifyDataSetChanged.
		commentAdapter = new CommentAdapter(mCommentList);
		mListView.setAdapter(commentAdapter);

		dest_comm_submit.setOnClickListener(this);
	}


	/**
	 * 设置ActionBar
	 */
	private void setupActionBar() {

		// Replaces the action bar with a custom layout showing the book title; it reads mBookData
		// without a null check, so initData must have set it.
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_comment_layout, null);

		((TextView)v.findViewById(R.id.ab_title)).setText(mBookData.getTitle());

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);

	}

	/*
	 * xml <?xml version="1.0" encoding="utf-8"?> <comment> <token></token>
	 * <isbn></isbn> <fromname></fromname> <fromid></fromid> <fromip></fromip>
	 * <mobile></mobile> <toname></toname> <toid></toid> <content></content>
	 * <time></time> </comment>
	 */

	public String dataToXMl() {

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "comment");

			serializer.startTag(null, "token");
			serializer.text(mUserToken);
			serializer.endTag(null, "token");

			serializer.startTag(null, "isbn");
			serializer.text(mIsbn);
			serializer.endTag(null, "isbn");

			serializer.startTag(null, "fromname");
			serializer.text(loginedUserName);
			serializer.endTag(null, "fromname");

			serializer.startTag(null, "fromid");
			serializer.text(mUserId);
			serializer.endTag(null, "fromid");

			serializer.startTag(null, "fromip");
			serializer.text("");
			serializer.endTag(null, "fromip");

			serializer.startTag(null, "mobile");
			serializer.text("");
			serializer.endTag(null, "mobile");

			serializer.startTag(null, "toname");
			serializer.text(mReplyToUserName);
			serializer.endTag(null, "toname");

			serializer.startTag(null, "toid");
			serializer.text(mReplyToUserId);
			serializer.endTag(null, "toid");

			serializer.startTag(null, "content");
			serializer.text(dest_comm_edit.getText().toString());
			serializer.endTag(null, "content");

			serializer.startTag(null, "time");
			serializer.text(sdf.format(new Date()));
			serializer.endTag(null, "time");

			serializer.endTag(null, "comment");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writer.toString();
	}


	/**
	 * Loads one page of comments for a book on a worker thread and reports the result with code
	 * 200 or 404.
	 */
	private class LoadCommentTask extends Thread {

		private String userToken;
		private int reqPage, reqRecords;
		private String isbn;

		public LoadCommentTask(String userToken, boolean isFirst, String isbn, int reqPage, int reqRecords) {
			this.userToken = userToken;
			this.isbn = isbn;
			this.reqPage = reqPage;
			this.reqRecords = reqRecords;
		}

		@Override
		public void run() {
			// The thread reads the activity's mIsFirst, not the constructor's isFirst, to decide
			// whether code 0 shows the loading dialog.
			Looper.prepare();
			if(mIsFirst){
				mHandler.sendEmptyMessage(0);
			}

			Bundle bundle = ObjectList.getRoadbookCommentList(userToken, isbn, reqPage, reqRecords);

			if (bundle == null) {
				mErrReason = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
				return;
			} else {
				int result = bundle.getInt("Result", 0);

				// Result 1 counts as success; any other value, including a missing Result (default
				// 0), goes to the error path with the server's "Reason".
				if (result == 1) {
					mReqPage = reqPage;
					// A page counts as having more data whenever a "List" key is present; a page
					// without one sets mtmpCommentList to null, so code 200 leaves the list
					// unchanged.
					if(bundle.containsKey("List")){
						mHasMoreData = true;
						mtmpCommentList = (ArrayList<RoadBookComment>) bundle.getSerializable("List");
					}else{
						mHasMoreData = false;
						mtmpCommentList = null;
					}

					mHandler.sendEmptyMessage(200);
				} else {
					mErrReason = bundle.getString("Reason",
							bundle.getString("Reason"));
					mHandler.sendEmptyMessage(404);
				}
			}
		}
	}

	/**
	 * Posts the comment box as XML on a worker thread, with code 10 (blocking dialog) before the
	 * call and 2200 or 404 after it.
	 */
	private class PostCommentTask extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			mHandler.sendEmptyMessage(10);
			String xmlData = dataToXMl();
			Bundle bundle = ObjectList.postComment(xmlData);

			if (bundle == null) {
				mErrReason = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
				return;
			} else {
				int result = bundle.getInt("Result", 0);

				if (result == 1) {
					mHandler.sendEmptyMessage(2200);
				} else {
					mErrReason = bundle.getString("Reason",
							bundle.getString("Reason"));
					mHandler.sendEmptyMessage(404);
				}
			}

		}

	}

	/**
	 * Ends whichever pull or scroll indicator is active and stamps the refresh label with the
	 * current time in MM-dd HH:mm.
	 */
	private void refreshComplete() {
		if (mPullRefreshListView != null) {
			// 设置上次成功刷新的时间
			String text = formatDateTime(System.currentTimeMillis());
			mPullRefreshListView.setLastUpdatedLabel(text);
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
		}
	}

	/**
	 * List adapter over the shared comment list; each row shows the sender's avatar, name,
	 * relative time and text, and tapping it sets the reply target.
	 */
	private class CommentAdapter extends BaseAdapter {

		private ArrayList<RoadBookComment> mData;

		public CommentAdapter(ArrayList<RoadBookComment> data) {

			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {

			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Positions serve as ids because the rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: the sub-views are looked up once per new row and kept in a
			// ViewHolder in the row's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_roadbook_comment_v2, null);
				holder = new ViewHolder();

				holder.rl_roadbook_comment_item_area = (RelativeLayout) convertView
						.findViewById(R.id.rl_roadbook_comment_item_area); // 该条目所有区域
				// 其中定义了点击事件，点击后会用于回复
				holder.user_avatar = (CircleImageView) convertView
						.findViewById(R.id.user_avatar); // 头像
				holder.username = (TextView) convertView
						.findViewById(R.id.user_name); // 用户名
				holder.createTime = (TextView) convertView
						.findViewById(R.id.time); // 时间
				holder.comment = (EmojiconTextView) convertView
						.findViewById(R.id.comment); // 内容

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RoadBookComment itemData = mData.get(position);
			String username = itemData.getFromname();

			holder.username.setText(username);
			// The server's time string becomes a relative label through getPefectTimeStr.
			holder.createTime.setText(getPefectTimeStr(itemData.getTime()));
			GlobalLog.D("Toid="+itemData.getToid()+",Content="+itemData.getContent());
			// A non-empty toid renders as a reply. Name and content are HTML-escaped so user text
			// is shown literally inside the markup that Html.fromHtml parses. An empty toname
			// shows the content as plain text.
			if (itemData.getToid().length()>0 && !itemData.getToname().equals("")){
				holder.comment.setText(Html.fromHtml(itemData.getToname().equals("")?"":"回复 <font color='#2fb3f8'>@"+TextUtils.htmlEncode(itemData.getToname())+"</font>: "+TextUtils.htmlEncode(itemData.getContent())));
			}else{
				holder.comment.setText(itemData.getContent());
			}

			// The avatar options reset the view before loading, so a recycled row doesn't keep
			// showing the previous sender's avatar while the new one loads.
			mImageLoader.displayImage(itemData.getFromavatar(), holder.user_avatar, mAvatarOption);

			// 项目区域触发对其的评论（回复）事件
			holder.rl_roadbook_comment_item_area.setTag(itemData);	//将当前评论作为tag设置到相应组建，方便处理
			holder.rl_roadbook_comment_item_area.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reply target is the comment's sender; dataToXMl sends it with the next
					// post until code 2200 clears it.
					RoadBookComment selectedItemData = (RoadBookComment) v.getTag();
					mReplyToUserName = selectedItemData.getFromname();
					mReplyToUserId = selectedItemData.getFromid();
					dest_comm_edit.setHint("回复 " + selectedItemData.getFromname() + ": ");
					dest_comm_edit.requestFocus(); // 获取焦点

					// 弹出键盘
					SoftInputUtils.showSoftInput(mContext);
					mEmojiBtn.setImageResource(R.drawable.icon_smile_blue_40);
					mEmojiFrameLayout.setVisibility(View.GONE);

				}
			});

			return convertView;
		}

		private class ViewHolder{
			RelativeLayout rl_roadbook_comment_item_area;
			CircleImageView user_avatar;
			TextView username;
			TextView createTime;
			EmojiconTextView comment;
		}
	}


	////////////////////
	//////子线程们//////
	////////////////////


	/**
	 * 加载点赞列表
	 */
	private class GetNiceListTask extends Thread{

		private String userAndPwd;
		private String isbn;
		private int reqPage;
		private int reqRecords;

		private GetNiceListTask(String userAndPwd, String isbn, int reqPage, int reqRecords){
			this.userAndPwd = userAndPwd;
			this.isbn = isbn;
			this.reqPage = reqPage;
			this.reqRecords = reqRecords;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.getNiceList(userAndPwd, isbn, reqPage, reqRecords);
			if(bundle == null){
				mErrReason = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			}else{
				// A missing Result reads as 0 and takes the error path.
				int result = bundle.getInt("Result");

				if (result == 1) {
					mNiceList = (ArrayList<RoadBookNice>) bundle.getSerializable("List");
					mHandler.sendEmptyMessage(2000);
				}else{
					mErrReason = bundle.getString("Reason", bundle.getString("Reason"));
					mHandler.sendEmptyMessage(404);
				}
			}

		}
	}


	/**
	 * 加载点赞列表UI
	 */
	protected void loadNiceListOnUi() {

		/*
		 * 
		 * layout_avatar_view 叠加
		 * 第一个数据添加第一个Avatar,之后都添加layout_avatar_view
		 */

		if (mNiceList != null) {
			int size = mNiceList.size();
			//其它像头像的布局参数，显示两侧，不用左右边距
			LinearLayout.LayoutParams layoutParamsF = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsF.setMargins(avatarMargin, 0, 0, 0);
			layoutParamsF.gravity = Gravity.CENTER;

			//第一个像头像的布局参数
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.gravity = Gravity.CENTER;

			// 显示
			mNiceCountView.setText("赞 " +size);

			// Both branches clear the row first, so a reload never leaves old avatars in it.
			if (size == 0) {
				mLikePersonsView.removeAllViews();
			} else {
				mLikePersonsView.removeAllViews();	//清空
				Log.d("mNiceList.size()", new StringBuilder().append(mNiceList.size()).toString());
				Log.d("avatarCnt", new StringBuilder().append(avatarCnt).toString());
				if (mNiceList.size() > avatarCnt) {
					// Example: avatarCnt 6 and 7 likers returned gives 5 avatars plus the "more"
					// icon, 6 views in all.
					int tmpCnt = avatarCnt - 1;
					for (int i = 0; i < tmpCnt; i++) {
						View v =  mLayoutInflater.inflate(R.layout.layout_avatar_view, null);
						CircleImageView avatarView = (CircleImageView)v.findViewById(R.id.user_avatar);

						RoadBookNice bookNice = mNiceList.get(i);
						mImageLoader.displayImage(bookNice.getFromavatar(), avatarView, mAvatarOption);
						// The liker id is kept in the view's tag and shown in a toast when the
						// avatar is tapped.
						avatarView.setTag(bookNice.getFromid());
						avatarView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String userId = (String) v.getTag();
								Toast.makeText(mContext,userId,Toast.LENGTH_SHORT).show();
							}
						});
						if(i==0){
							mLikePersonsView.addView(v, layoutParams);
						}else{
							mLikePersonsView.addView(v, layoutParamsF);
						}

					}
					View vMore = mLayoutInflater.inflate(R.layout.layout_avatar_view, null);	//显示更多头像或者图标事件
					CircleImageView avatarView = (CircleImageView)vMore.findViewById(R.id.user_avatar);
					avatarView.setImageResource(R.drawable.avatar_more);
					// The "more" icon opens the full liker list for this book, passing the isbn as
					// "mIsbn".
					avatarView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, RoadBookLikeListActivity.class);
							intent.putExtra("mIsbn", mIsbn);
							startActivity(intent);
						}
					});
					mLikePersonsView.addView(vMore, layoutParamsF);//加入更多
				} else if (mNiceList.size() <= avatarCnt) {
					for (int i = 0; i < mNiceList.size(); i++) {
						View v =  mLayoutInflater.inflate(R.layout.layout_avatar_view, null);
						CircleImageView avatarView = (CircleImageView)v.findViewById(R.id.user_avatar);

						RoadBookNice bookNice = mNiceList.get(i);
						mImageLoader.displayImage(bookNice.getFromavatar(), avatarView, mAvatarOption);
						avatarView.setTag(bookNice.getFromid());
						avatarView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String userId = (String) v.getTag();
								Toast.makeText(mContext,userId,Toast.LENGTH_SHORT).show();
							}
						});
						if(i==0){
							mLikePersonsView.addView(v, layoutParams);
						}else{
							mLikePersonsView.addView(v, layoutParamsF);
						}

					}
				}
			}
		}
	}


	/**
	 * 获取路书状态信息(点赞数量、评论数量、是否点赞过)
	 */
	private class LoadRoadBookUserState extends Thread{

		private String userId, isbn;

		public LoadRoadBookUserState(String userId, String isbn){
			this.userId = userId;
			this.isbn = isbn;
		}

		@Override
		public void run() {

			Bundle bundle = ObjectList.getRoadbookUserState(userId, isbn);

			if(bundle == null){
				mErrReason = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			}else{
				// This call reports success with the "RequestSuccess" flag and returns the status
				// under "Entity", unlike the Result-based calls above.
				boolean requestSuccess = bundle.getBoolean("RequestSuccess", false);
				if(requestSuccess){
					mRoadBookStatus = (RoadBookStatus) bundle.getSerializable("Entity");
					mHandler.sendEmptyMessage(20000);
				}else{
					mErrReason = bundle.getString("Reason", "网络不给力啊!");
					mHandler.sendEmptyMessage(404);
				}
			}
		}
	}


	/**
	 * 用户对路书的状态信息
	 * 点赞、取消点赞后更新状态
	 */
	private class PostRoadbookUserstate extends Thread{

		private String mUserId;
		private String mIsbn;
		private String mAction;

		public PostRoadbookUserstate(String userId, String isbn, String action){
			this.mUserId = userId;
			this.mIsbn = isbn;
			this.mAction = action;
		}

		@Override
		public void run() {

			Bundle bundle = ObjectList.postRoadbookUserState(mUserId, mIsbn, mAction);

			if(bundle == null){
				mErrReason = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			}else{
				int result = bundle.getInt("Result", 0);
				if(result == 1){
					// A successful like is answered with 200000, which updates the like button.
					mHandler.sendEmptyMessage(200000);
				}else{
					mErrReason = bundle.getString("Reason", "网络不给力啊!");
					mHandler.sendEmptyMessage(404);
				}
			}
		}
	}


	/**
	 * Formats a timestamp as MM-dd HH:mm; 0 gives an empty string.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}


	/**
	 * Turns a server time string into a relative label. A "T" becomes a space and everything from
	 * the first "+" is dropped before parsing as yyyy-MM-dd HH:mm:ss local time. Ages of 365 days
	 * or more show yyyy.MM.dd HH:mm, one day or more MM.dd HH:mm, one hour or more HH:mm, one
	 * minute or more "N分钟前", and less than a minute "刚刚". A time that fails to parse or lies in
	 * the future gives an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPefectTimeStr(final String time) {

		String szTime = time;

		if (time.contains("T")) {
			szTime = time.replace("T", " ");
		}

		// The check runs on the original string, but the cut uses szTime; replacing "T" with a
		// space keeps the length, so the "+" is at the same index in both.
		if (time.contains("+")) {
			szTime = szTime.substring(0, szTime.indexOf("+"));
		}

		Date nowDate = null;
		Date daTime = null;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			daTime = sdf.parse(szTime);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		nowDate = new Date();
		// 转换成时间戳进行计算
		String pefectTime = "";
		if (daTime != null && nowDate.after(daTime)) {

			// Example: a difference of 90 minutes gives hourOff 1, so only the clock time is
			// shown; 45 minutes gives "45分钟前"; 30 seconds gives minuOff 0 and "刚刚".
			long delTa = nowDate.getTime() - daTime.getTime(); // 时间差（毫秒）
			long YearOff = delTa / (365L * 24 * 60 * 60 * 1000);
			long daoff = delTa / (24 * 60 * 60 * 1000);
			long hourOff = delTa / (60 * 60 * 1000);
			long minuOff = delTa / (60 * 1000);
			if (YearOff / 1 >= 1) {
				pefectTime = new SimpleDateFormat("yyyy.MM.dd HH:mm")
						.format(daTime);
			} else if (daoff / 1 >= 1) {

				pefectTime = new SimpleDateFormat("MM.dd HH:mm")
						.format(daTime);
			} else if (hourOff / 1 >= 1) {

				pefectTime = new SimpleDateFormat("HH:mm").format(daTime);
			} else {
				if (minuOff == 0) {
					pefectTime = "刚刚";
				} else {
					pefectTime = minuOff + "分钟前";
				}
			}

		}

		return pefectTime;
	}

	/**
	 * Closes the screen with a slide-down exit animation.
	 */
	private void exit(){
		finish();
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ab_menu_left_btn:
				exit();
				break;

			// An empty box only shows a toast; anything else, including whitespace alone, is
			// posted.
			case R.id.dest_comm_submit:
				if (dest_comm_edit.getText().toString().equals("")) {
					Toast.makeText(mContext, "亲，您还没填评论内容呢", Toast.LENGTH_SHORT).show();
					return;
				}

				postCommentTask = new PostCommentTask();
				postCommentTask.start();
				break;
		}
	}


	/**
	 * A touch that no child view consumes closes both the keyboard and the emoji panel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			SoftInputUtils.hideSoftInput(mContext);
			mEmojiFrameLayout.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Pauses and resumes the analytics agent's session together with the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}
}
