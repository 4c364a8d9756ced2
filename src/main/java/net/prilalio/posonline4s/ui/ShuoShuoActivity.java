/*
 * Lets the user write a short travel post with text, photos and points of interest, either as a
 * new post or, when the "modify" flag is set, as an edit of an existing travel entry. Photos come
 * from the camera, an album picker or a viewer and return through onActivityResult or onNewIntent.
 * They are kept in three parallel lists: file paths, album-selection paths and grid thumbnails,
 * and the thumbnail list may end with an add-button tile. Publishing is a chain of handler
 * messages: 6868 shows a progress dialog and starts CollectDataInfo, which builds an XML string.
 * Then 7878 starts SendToServer, which posts that string and answers with 200 or 404. Worker
 * threads report back by posting messages to mHandler, which runs on the main thread.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.prilalio.posonline4s.adapter.CommonAdapter;
import net.prilalio.posonline4s.adapter.ViewHolder;
import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.POIInfo;
import net.prilalio.posonline4s.bean.TravelShuoShuo;
import net.prilalio.posonline4s.bean.TravelWithShuoShuo;
import net.prilalio.posonline4s.common.BitmapUtils;
import net.prilalio.posonline4s.common.DimenUtils;
import net.prilalio.posonline4s.common.ImageUtils;
import net.prilalio.posonline4s.common.ImeUtils;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.FixedListView;
import net.prilalio.posonline4s.widget.RoundImageView;

import org.xmlpull.v1.XmlSerializer;

/**
 * Handles clicks for the popup menu entries and the add-POI text; both are registered in
 * initViews.
 */
public class ShuoShuoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_publiss_action_finish;
	private ImageView shuoshuo_add_uploadphoto;
	private TextView tv_shuoshuo_add_poi;
	private EditText et_shuoshuo_main_idea;
	private GridView photo_post_select_grid;
	private ScrollView sl_shuoshuo_content_root_view;

	private LayoutInflater inflater;
	private String[] imgUrls;
	private Animation footerApperAnim;
	private Animation footerDisapperAnim;
	private Context mContext;
	private TextView tv_from_camera;
	private TextView tv_from_local_album;
	private TextView tv_select_cancel;
	private View popupView;
	// ================同意图片显示，选取图片等亲求对应的属性================
	private static final int REQUEST_PIC_FROM_CAMREA = 2;
	/**
	 * Each request code tells onActivityResult which screen returned; each code is distinct so the
	 * result branches never overlap.
	 */
	private static final int REQUEST_PIC_FROM_ALBUM = 4;
	private static final int REQUEST_PIC_VIEWER = 6;
	private static final int REQUEST_POI = 8;
	/**
	 * Used when an existing POI row is re-edited; the result replaces the entry at poiPos instead
	 * of appending.
	 */
	private static final int REQUEST_POI_MODIFY = 10;

	/**
	 * Number of photos already chosen, passed to and returned from the album picker and the
	 * viewer.
	 */
	private int alreadySelectedImgCount;
	/**
	 * Absolute path the camera is told to write to. It is kept in the saved state so the result
	 * can still be found if the activity is recreated while the camera is open.
	 */
	private String imgFilePath;
	private PopupWindow popupWindow;
	/**
	 * Grid rows, each with an "ItemImage" bitmap and an "isAddBtn" flag. Photo rows come first, at
	 * the same indexes as imgPaths, and at most one add-button row sits at the end.
	 */
	private ArrayList<HashMap<String, Object>> listItemImage;
	private ArrayList<String> alreadySelectdImgFromAlbumPathList;
	/**
	 * Paths of the photos that will be uploaded, in grid order. This list is what CollectDataInfo
	 * compresses.
	 */
	private ArrayList<String> imgPaths;
	private SimpleAdapter imgAdapter;
	private Bitmap imgBitmap;
	private HashMap<String, Object> imgBitmaps;
	private boolean isFromModify;
	private String poiImgBaseUrl;

	private TouchListener mTouchListener;

	private int travelId;

	private ArrayList<POIInfo> mPoiList;

	private POIInfo mPoiInfo;
	private CommonAdapter<POIInfo> mPoiInfoDataAdapter;
	private FixedListView lv_shuoshuo_added_POIs;
	/**
	 * Index of the POI row opened for re-editing; message 808 writes the edited POI back at this
	 * index.
	 */
	private int poiPos;
	private ArrayList<HashMap<String, Object>> afterCompressImgList;
	/**
	 * XML built by CollectDataInfo and read by SendToServer. The 7878 message only starts the
	 * sender after this field is set.
	 */
	private String xmlData;
	private HashMap<String, Object> dataPackge;
	private CollectDataInfo collectDataInfoThread;
	private SendToServer sendToServerThread;
	private String mUserAndPwd;
	private String mObjectId;
	private TravelWithShuoShuo.Travel travelData;
	private TravelShuoShuo travelShuoShuo;
	private String responseReason;

	private float scale;
	private View popupMenuView;

	/**
	 * Thumbnail edge length in pixels. It is static, so every instance of this activity shares it,
	 * and initData sets it before any thumbnail is made.
	 */
	private static int imgContainer_Width;
	private static int imgContainer_Height;

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		inflater = getLayoutInflater();
		mTouchListener = new TouchListener();
		mPoiList = new ArrayList<POIInfo>();

		// Screen density factor; 1.5 selects a 75 dp thumbnail container here and smaller grid and
		// button sizes in initViews, and any other density uses 64 dp.
		scale = mContext.getResources().getDisplayMetrics().density;
		if (scale == 1.5) {// 240dpi/160 = 1.5
			imgContainer_Width = imgContainer_Height = DimenUtils.dip2px(this,
					75);
		} else if (scale == 2) {
			imgContainer_Width = imgContainer_Height = DimenUtils.dip2px(this,
					64);
		} else {
			imgContainer_Width = imgContainer_Height = DimenUtils.dip2px(this,
					64);
		}
		listItemImage = new ArrayList<HashMap<String, Object>>();
		alreadySelectdImgFromAlbumPathList = new ArrayList<String>();
		imgPaths = new ArrayList<String>();

		footerApperAnim = AnimationUtils.loadAnimation(this,
				R.anim.footer_appear);
		footerDisapperAnim = AnimationUtils.loadAnimation(this,
				R.anim.footer_disappear);

		// A saved state wins over the launching intent, so a recreated screen keeps its
		// credentials, edit mode and pending camera path instead of reading them again.
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			travelId = savedInstanceState.getInt("TravelID", 0);
			isFromModify = savedInstanceState.getBoolean("modify", false);
			poiImgBaseUrl = savedInstanceState.getString("poiImgBaseUrl", "");
			imgFilePath = savedInstanceState.getString("imgFilePath");
			// In edit mode the travel id comes from the travel object's own id string, not from
			// the extra. travelData is checked before travelShuoShuo, and Integer.parseInt throws
			// if that string is not a decimal number.
			if (isFromModify) {
				travelData = (TravelWithShuoShuo.Travel) savedInstanceState
						.getSerializable("travelData");
				travelShuoShuo = (TravelShuoShuo) savedInstanceState.getSerializable("travelShuoShuo");
				if (travelData != null) {
					travelId = Integer.parseInt(travelData.getTravelid());
				} else if (travelShuoShuo != null) {
					travelId = Integer.parseInt(travelShuoShuo.getTravelid());
				}
			}
		} else {
			// On a fresh start the credentials and object id are read from the user preferences;
			// later the publish step splits the credentials into username and password.
			UserPref userPref = UserPref.getInstance();
			mUserAndPwd = userPref.getUserNameAndPassword();
			mObjectId = userPref.getUserObjectid();
			final Intent fromIntent = getIntent();
			travelId = fromIntent.getIntExtra("TravelID", 0);
			isFromModify = fromIntent.getBooleanExtra("modify", false);
			if (isFromModify) {
				travelData = (TravelWithShuoShuo.Travel) fromIntent
						.getSerializableExtra("travelData");
				travelShuoShuo = (TravelShuoShuo) fromIntent.getSerializableExtra("travelShuoShuo");
				if (travelData != null) {
					travelId = Integer.parseInt(travelData.getTravelid());
				} else if (travelShuoShuo != null) {
					travelId = Integer.parseInt(travelShuoShuo.getTravelid());
				}
			}
			poiImgBaseUrl = getIntent().getStringExtra("poiImgBaseUrl");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Everything initData restores is written here under the same keys. Edit mode also stores
		// the travel objects, which must be Serializable.
		outState.putString("mObjectId", mObjectId);
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putInt("TravelID", travelId);
		outState.putBoolean("modify", isFromModify);
		outState.putString("poiImgBaseUrl", poiImgBaseUrl);
		outState.putString("imgFilePath", imgFilePath);
		if (isFromModify) {
			outState.putSerializable("travelData", travelData);
			outState.putSerializable("travelShuoShuo", travelShuoShuo);
		}
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();

		et_shuoshuo_main_idea = (EditText) findViewById(R.id.et_shuoshuo_edittext);
		// Focus goes to the text field, but the window's soft-input mode is set to hidden so the
		// keyboard does not open on launch.
		et_shuoshuo_main_idea.requestFocus();
		hideSoftInput(ShuoShuoActivity.this);
		photo_post_select_grid = (GridView) findViewById(R.id.photo_post_select_grid);
		tv_shuoshuo_add_poi = (TextView) findViewById(R.id.tv_shuoshuo_add_poi);

		popupView = inflater.inflate(
				R.layout.layout_shuoshuo_upload_way_select, null);
		popupMenuView = popupView.findViewById(R.id.ll_shuoshuo_upload_menu);
		// A full-screen popup, so touches anywhere on its dimmed area reach popupView's touch
		// listener.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is needed for a focusable, outside-touchable popup to close on
		// outside touches and the back key on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		tv_from_camera = (TextView) popupView.findViewById(R.id.tv_from_camera);
		tv_from_local_album = (TextView) popupView
				.findViewById(R.id.tv_from_local_album);
		tv_select_cancel = (TextView) popupView
				.findViewById(R.id.tv_select_cancel);

		// The add button is inflated without a parent and is never attached; addButtoReallyDo only
		// draws it into a bitmap for the grid.
		shuoshuo_add_uploadphoto = (ImageView) inflater.inflate(
				R.layout.layout_shuoshuo_upload_img_add_btn, null)
				.findViewById(R.id.shuoshuo_uploadphoto_add_btn);

		if (scale == 1.5) {// 240dpi/160 = 1.5
			photo_post_select_grid.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dip2px(mContext, 68)));
			shuoshuo_add_uploadphoto.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dip2px(mContext, 64),
					DimenUtils.dip2px(mContext, 64)));
		}

		sl_shuoshuo_content_root_view = (ScrollView) findViewById(R.id.sl_shuoshuo_content_root_view);

		String[] from = { "ItemImage" };
		int[] to = { R.id.shuoshuo_selected_photo_thumbnail_item };

		// Photos handed over by the launching screen become the first grid rows; this reads the
		// intent even when the activity is being recreated.
		if (getIntent().getStringArrayListExtra("imgPaths") != null) {
			imgPaths = getIntent().getStringArrayListExtra("imgPaths");
			for (String imgPath : imgPaths) {
				imgBitmap = BitmapUtils.createImageThumbnail(imgPath,
						imgContainer_Width, imgContainer_Height);
				imgBitmaps = new HashMap<String, Object>();
				imgBitmaps.put("ItemImage", imgBitmap);
				imgBitmaps.put("isAddBtn", false);
				listItemImage.add(imgBitmaps);
			}
		}

		// The add tile is offered only while the grid holds fewer than four rows. For example,
		// three photos give four rows with the tile, while four photos give no tile.
		if (listItemImage.size() < 4) {
			addButton();
		}

		imgAdapter = new SimpleAdapter(mContext, listItemImage,
				R.layout.gird_item_shuoshuo_selected_photo, from, to);
		// The binder draws Bitmap values itself, because SimpleAdapter's default binding does not
		// handle Bitmap data. Returning false leaves other values to the default binding.
		imgAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView imageView = (ImageView) view;
					if (scale == 1.5) {
						imageView.setLayoutParams(new AbsListView.LayoutParams(
								DimenUtils.dip2px(mContext, 64), DimenUtils
										.dip2px(mContext, 64)));
					}
					imageView.setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
		photo_post_select_grid.setAdapter(imgAdapter);

		lv_shuoshuo_added_POIs = (FixedListView) findViewById(R.id.ll_shuoshuo_added_POIs);

		lv_shuoshuo_added_POIs
				.setAdapter(mPoiInfoDataAdapter = new CommonAdapter<POIInfo>(
						mContext, mPoiList, R.layout.item_shuoshuo_poi_info) {

					@Override
					public void convert(final ViewHolder holder, final POIInfo item) {
						// The POI type icon URL is built from Network.PATH2 and the POI's tag,
						// which is used as a file name ending in ".png".
						holder.setImageByUrl(R.id.iv_shuoshuo_poi_type_icon,
								Network.PATH2 + "imgs/pois/" + item.getTag()
										+ ".png");
						holder.setText(R.id.tv_shuoshuo_poi_name,
								item.getName());
						holder.setText(R.id.tv_shuoshuo_poi_loc,
								item.getAddress());
						holder.setText(R.id.tv_shuoshuo_poi_comment,
								item.getComment());
						holder.getView(R.id.rl_poi_info_content).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										final Intent reEditIntent = new Intent(
												mContext,
												ShuoShuoAddPOIActivity.class);
										reEditIntent.putExtra("mPoiInfo", item);
										// The position is read when the row is clicked, not when
										// it is bound, so it matches the row's current place in
										// mPoiList.
										poiPos = holder.getPosition();
										startActivityForResult(reEditIntent,
												REQUEST_POI_MODIFY);
									}
								});
					}
				});

		et_shuoshuo_main_idea.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The done button is enabled for any non-empty text; whitespace-only text enables
				// it, although CollectDataInfo trims the text before sending.
				if (et_shuoshuo_main_idea.getText().toString().equals("")) {
					tv_publiss_action_finish.setEnabled(false);
					tv_publiss_action_finish.setTextColor(getResources()
							.getColor(R.color.edittext_btn_txt_disabled_clr));
				} else {
					tv_publiss_action_finish.setEnabled(true);
					tv_publiss_action_finish.setTextColor(getResources()
							.getColor(R.color.white));
				}
			}
		});

		// Touches on the popup background start the menu's exit animation.
		popupView.setOnTouchListener(mTouchListener);

		tv_from_camera.setOnClickListener(this);
		tv_from_local_album.setOnClickListener(this);
		tv_select_cancel.setOnClickListener(this);
		tv_shuoshuo_add_poi.setOnClickListener(this);

		photo_post_select_grid.setOnItemClickListener(new ItemClickListener());

		// When the exit animation ends, message 201 closes the popup, so the menu finishes sliding
		// out before the window goes away.
		footerDisapperAnim
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.sendEmptyMessage(201);
					}
				});
		// A long press asks for confirmation and then removes that POI; the captured pos indexes
		// mPoiList directly.
		lv_shuoshuo_added_POIs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					final int pos, long id) {
				new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("是否删除该POI点？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mPoiList.remove(pos);
								mPoiInfoDataAdapter.notifyDataSetChanged();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				return true;
			}
		});
	}

	private void setupActionBar() {
		// Replaces the action bar content with a custom layout and keeps a reference to its
		// right-hand button as the "done" action, which starts disabled until text is entered.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("写说说");
		tv_publiss_action_finish = (TextView) v
				.findViewById(R.id.ab_menu_right_btn);
		tv_publiss_action_finish.setClickable(true);
		tv_publiss_action_finish.setEnabled(false);
		tv_publiss_action_finish.setTextColor(getResources().getColor(
				R.color.edittext_btn_txt_disabled_clr));
		tv_publiss_action_finish.setText("完成");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * Fills the screen from the travel being edited. The thumbnails themselves already came from
	 * the imgPaths extra in initViews; a non-empty image list on the travel object only copies
	 * those paths into the album-selection list and the count.
	 */
	private void loadDataOnUI() {
		if (travelData != null) {
			et_shuoshuo_main_idea.setText(travelData.getSay());
			if (travelData.getImgs().size() != 0) {
				imgAdapter.notifyDataSetChanged();
				alreadySelectdImgFromAlbumPathList.clear();
				for (String imgPath : imgPaths) {
					alreadySelectdImgFromAlbumPathList.add(imgPath);
				}
				alreadySelectedImgCount = imgPaths.size();
			}
			if (travelData.getPois().size() != 0) {
				// The POIs of the edited travel are appended after any already in mPoiList, then
				// the list view is refreshed.
				mPoiList.addAll(travelData.getPois());
				mPoiInfoDataAdapter.notifyDataSetChanged();
			}
		} else if (travelShuoShuo != null) {
			et_shuoshuo_main_idea.setText(travelShuoShuo.getSay());
			if (travelShuoShuo.getImgs().size() != 0) {
				imgAdapter.notifyDataSetChanged();
				alreadySelectdImgFromAlbumPathList.clear();
				for (String imgPath : imgPaths) {
					alreadySelectdImgFromAlbumPathList.add(imgPath);
				}
				alreadySelectedImgCount = imgPaths.size();
			}
			if (travelShuoShuo.getPois().size() != 0) {
				mPoiList.addAll(travelShuoShuo.getPois());
				mPoiInfoDataAdapter.notifyDataSetChanged();
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Grid rows are the HashMaps from listItemImage, so the isAddBtn flag decides whether
			// the tap opens the source menu or the viewer.
			imgBitmaps = (HashMap<String, Object>) parent
					.getItemAtPosition(pos);
			boolean isAddBtn = (Boolean) imgBitmaps.get("isAddBtn");
			if (isAddBtn) {
				popupWindow.showAtLocation(sl_shuoshuo_content_root_view,
						Gravity.BOTTOM, 0, 0);
				popupMenuView.startAnimation(footerApperAnim);

			} else {
				final Intent viewIntent = new Intent(mContext,
						ShuoShuoPhotoViewerActivity.class);
				viewIntent.putStringArrayListExtra("imgPaths", imgPaths);
				// Because the add tile is always last, a photo's grid position equals its index in
				// imgPaths. For example, tapping the second photo opens the viewer at curPos 1.
				viewIntent.putExtra("curPos", pos);
				startActivityForResult(viewIntent, REQUEST_PIC_VIEWER);
			}
		}
	}

	/**
	 * 将对象解析为xml
	 * 
	 * @param dataPackge
	 */
	@SuppressLint("SimpleDateFormat")
	private String writeXml(HashMap<String, Object> dataPackge) {
		// Writes a root element with username, pwd, objectid, travelid, say, a pois list, an imgs
		// list and createtime, in that order. The serializer escapes the text values. Each map
		// value must be present, because toString on a missing key throws a NullPointerException
		// that these catch blocks do not handle.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "root");

			serializer.startTag(null, "username");
			serializer.text(dataPackge.get("username").toString());
			serializer.endTag(null, "username");

			serializer.startTag(null, "pwd");
			serializer.text(dataPackge.get("pwd").toString());
			serializer.endTag(null, "pwd");

			serializer.startTag(null, "objectid");
			serializer.text(dataPackge.get("objectid").toString());
			serializer.endTag(null, "objectid");

			serializer.startTag(null, "travelid");
			serializer.text(dataPackge.get("travelid").toString());
			serializer.endTag(null, "travelid");

			serializer.startTag(null, "say");
			serializer.text(dataPackge.get("say").toString());
			serializer.endTag(null, "say");

			serializer.startTag(null, "pois");
			// Each POI becomes one poi element. Numeric fields are turned into text by
			// concatenating with an empty string.
			for (POIInfo poidata : (ArrayList<POIInfo>) dataPackge.get("pois")) {
				serializer.startTag(null, "poi");
				serializer.startTag(null, "name");
				serializer.text(poidata.getName());
				serializer.endTag(null, "name");

				serializer.startTag(null, "lng");
				serializer.text(poidata.getLng() + "");
				serializer.endTag(null, "lng");

				serializer.startTag(null, "lat");
				serializer.text(poidata.getLat() + "");
				serializer.endTag(null, "lat");

				serializer.startTag(null, "tag");
				serializer.text(poidata.getTag() + "");
				serializer.endTag(null, "tag");

				serializer.startTag(null, "address");
				serializer.text(poidata.getAddress());
				serializer.endTag(null, "address");

				serializer.startTag(null, "comment");
				serializer.text(poidata.getComment());
				serializer.endTag(null, "comment");
				serializer.endTag(null, "poi");
			}
			serializer.endTag(null, "pois");

			serializer.startTag(null, "imgs");
			// Each image entry contributes its format and Base64 data, exactly as CollectDataInfo
			// put them.
			for (HashMap<String, Object> imgData : (ArrayList<HashMap<String, Object>>) dataPackge
					.get("imgs")) {
				serializer.startTag(null, "img");

				serializer.startTag(null, "format");
				serializer.text(imgData.get("format").toString());
				serializer.endTag(null, "format");

				serializer.startTag(null, "data");
				serializer.text(imgData.get("data").toString());
				serializer.endTag(null, "data");

				serializer.endTag(null, "img");
			}
			serializer.endTag(null, "imgs");

			serializer.startTag(null, "createtime");
			// createtime is the device's current local time in the form yyyy-MM-dd HH:mm:ss, taken
			// when the XML is written and not when the text was typed.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			serializer.text(sdf.format(new Date()));
			serializer.endTag(null, "createtime");

			serializer.endTag(null, "root");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If one of the caught exceptions is thrown, the partly written document is returned
		// instead of an error.
		return writer.toString();
	}

	/**
	 * 将所有Poi信息和说说内容写入到文本文件中
	 * 
	 * @param xmlData
	 */
	public void saveStringToLogFile(String xmlData) {
		// Nothing is written when external storage is not mounted or the XML is null.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED) && xmlData != null) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ getResources().getString(
							com.rockerhieu.emojicon.R.string.app_name) + "/";

			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			// The log file is opened without append, so each publish replaces the previous log.
			String logfilepath = path + "log.txt";
			File logfile = new File(logfilepath);
			try {
				FileOutputStream fos = new FileOutputStream(logfile);
				// 密码不写入日志
				fos.write(xmlData.replaceAll("<pwd>[^<]*</pwd>", "<pwd>***</pwd>").getBytes());
				fos.flush();
				fos.close();
				Toast.makeText(mContext, "文件成功", Toast.LENGTH_SHORT).show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(mContext, e + "文件保存失败", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(mContext, e + "IO异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// ================图片选择部分================
	public void prepareAndTurnToCamrea() {
		// The capture intent is started even when storage is unavailable; the output location is
		// only attached when a file can be created.
		Intent camreaIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 判断存储卡是否可用，存储照片文件
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String imgDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ getString(com.rockerhieu.emojicon.R.string.app_name)
					+ "/camera/";
			File imgDirPathFile = new File(imgDirPath);
			if (!imgDirPathFile.exists()) {
				imgDirPathFile.mkdirs();
			}
			// The name uses Utils.getNow() so that each capture gets its own file. imgFilePath is
			// set before the camera starts so the result handler knows where the photo was
			// written.
			String imgName = "shuoshuo_" + Utils.getNow() + ".jpg";
			File imgFile = new File(imgDirPathFile, imgName);
			imgFilePath = imgFile.getAbsolutePath();
			Uri mOutPutImgFileUri = Uri.fromFile(imgFile);
			camreaIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					mOutPutImgFileUri);
		} else {
			Toast.makeText(mContext, "未检测到SD卡，相机不可用", Toast.LENGTH_SHORT)
					.show();
		}
		startActivityForResult(camreaIntent, REQUEST_PIC_FROM_CAMREA);
	}

	/**
	 * Builds the upload payload off the main thread, because compressing and Base64-encoding every
	 * photo can take a long time.
	 */
	class CollectDataInfo extends Thread {

		@Override
		public void run() {
			// Gives this worker thread a Looper; each thread object runs once, so it is prepared
			// only once.
			Looper.prepare();
			// mUserAndPwd must look like "a=x&b=y". The value after the first "=" becomes the
			// username and the value after the second becomes the password, so "a=x&b=y" gives "x"
			// and "y". Any other shape throws an ArrayIndexOutOfBoundsException on this thread.
			String username = mUserAndPwd.split("&")[0].split("=")[1];
			String pwd = mUserAndPwd.split("&")[1].split("=")[1];

			String say = et_shuoshuo_main_idea.getText().toString().trim();

			dataPackge = new HashMap<String, Object>();
			dataPackge.put("username", username);
			dataPackge.put("pwd", pwd);
			dataPackge.put("objectid", mObjectId);
			dataPackge.put("travelid", travelId);
			dataPackge.put("say", say);
			dataPackge.put("pois", mPoiList);
			// ////////////压缩图片并打包////////////////
			afterCompressImgList = new ArrayList<HashMap<String, Object>>();

			for (String imgPath : imgPaths) {
				HashMap<String, Object> tempData = new HashMap<String, Object>();
				// img2Base64 returns a two-element array: index 0 is the format string and index 1
				// is the encoded data.
				final String[] compressedImgStr = ImageUtils.img2Base64(mContext, imgPath);

				tempData.put("format", compressedImgStr[0]);
				tempData.put("data", compressedImgStr[1]);

				afterCompressImgList.add(tempData);
			}

			dataPackge.put("imgs", afterCompressImgList);
			xmlData = writeXml(dataPackge);

			// The XML field is set before this message, so SendToServer always reads a finished
			// string.
			mHandler.sendEmptyMessage(7878);
		}
	}

	/**
	 * After a successful edit, removes local photo files whose path contains "cache", skipping
	 * missing files and directories.
	 */
	protected void deleteCacheFile() {
		for (String imgPath : imgPaths) {
			if (imgPath.contains("cache")) {
				final File tmpF = new File(imgPath);
				if ((tmpF.exists()) && (!tmpF.isDirectory())) {
					tmpF.getAbsoluteFile().delete(); // 删除改文件
				}
			}
		}
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so every
	 * message below runs there, even when a worker thread sends it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// One dialog is shared between the publish messages: 6868 creates it, and 200 and 404
		// close it.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "",
						"正在提交数据...", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 7878:
				sendToServerThread = new SendToServer(mContext);
				sendToServerThread.start();
				break;
			// Marks both listed screens for refresh through their static isNeedUpdate flags before
			// this screen closes.
			case 200: // 发表成功
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "发表成功...", Toast.LENGTH_SHORT).show();
				RoadBookCreateActivity.isNeedUpdate = true;
				TravelRecordsActivity.isNeedUpdate = true;
				if (isFromModify) {
					deleteCacheFile();
				}
				finish();
				break;
			case 201:
				if (popupWindow.isShowing())
					popupWindow.dismiss();
				break;
			// responseReason was set by SendToServer before it sent this message.
			case 404:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, responseReason, Toast.LENGTH_SHORT)
						.show();
				break;
			case 606: // add poi
				mPoiList.add(mPoiInfo);
				mPoiInfoDataAdapter.notifyDataSetChanged();
				break;
			// Replaces the POI at the index recorded when its row was clicked.
			case 808: // modify poi
				mPoiList.set(poiPos, mPoiInfo);
				mPoiInfoDataAdapter.notifyDataSetChanged();
				break;
			// Shows the progress dialog first, then collects the data on a worker thread; the
			// chain continues with 7878.
			case 6868:
				progressDialog = ProgressDialog.show(mContext, "",
						"正在发表...", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				collectDataInfoThread = new CollectDataInfo();
				collectDataInfoThread.start();
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Intent fromIntent = intent;
		boolean isFromAlbum = fromIntent.getBooleanExtra("isFromAlbum", false);
		boolean isFromPriview = fromIntent
				.getBooleanExtra("isFromPriview", false);
		// When the album picker or preview returns with a new intent, the whole photo set is
		// replaced and every thumbnail is rebuilt from the returned paths.
		if (isFromAlbum || isFromPriview) {
			alreadySelectedImgCount = fromIntent.getIntExtra(
					"alreadySelectedImgCount", 0);
			imgPaths = fromIntent.getStringArrayListExtra("imgPathList");
			listItemImage.clear();
			alreadySelectdImgFromAlbumPathList.clear();
			for (String imgPath : imgPaths) {
				alreadySelectdImgFromAlbumPathList.add(imgPath);

				imgBitmap = BitmapUtils.createImageThumbnail(imgPath,
						imgContainer_Width, imgContainer_Height);
				imgBitmaps = new HashMap<String, Object>();
				imgBitmaps.put("ItemImage", imgBitmap);
				imgBitmaps.put("isAddBtn", false);
				listItemImage.add(imgBitmaps);
			}

			// The rebuilt list has no add tile yet; updateGridView adds one if there are fewer
			// than four photos.
			updateGridView();
		}
	}

	/**
	 * 更新GridView显示。
	 */
	private void updateGridView() {
		if (listItemImage.size() < 4) {
			addButton();
		}
		imgAdapter.notifyDataSetChanged();
	}

	/**
	 * 在GridView中，添加一个添加按钮
	 */
	private void addButton() {
		// Only appends a tile when the list is empty or its last row is not already the add tile,
		// so repeated calls never add a second one.
		int imgSize = listItemImage.size();
		if (imgSize == 0) {
			addButtoReallyDo();
		} else {
			if (!(Boolean) listItemImage.get(imgSize - 1).get("isAddBtn")) {
				addButtoReallyDo();
			}
		}
	}

	private void addButtoReallyDo() {
		// Measures and lays out the detached button at exactly 256 by 256 pixels so it has a size
		// to draw at. The ARGB_8888 bitmap then uses 256 × 256 × 4 = 262,144 bytes.
		shuoshuo_add_uploadphoto.measure(
				View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));

		shuoshuo_add_uploadphoto.layout(0, 0,
				shuoshuo_add_uploadphoto.getMeasuredWidth(),
				shuoshuo_add_uploadphoto.getMeasuredHeight());

		imgBitmap = Bitmap.createBitmap(shuoshuo_add_uploadphoto.getWidth(),
				shuoshuo_add_uploadphoto.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(imgBitmap);
		// Drawing the button into a bitmap lets the add tile travel through the same Bitmap binder
		// as the photo thumbnails.
		shuoshuo_add_uploadphoto.draw(canvas);
		imgBitmaps = new HashMap<String, Object>();
		imgBitmaps.put("ItemImage", imgBitmap);
		imgBitmaps.put("isAddBtn", true);
		listItemImage.add(imgBitmaps);
		shuoshuo_add_uploadphoto.destroyDrawingCache();
	}

	/**
	 * View touch事件管理
	 */
	private class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int id = v.getId();
			if (id != R.id.tv_from_camera || id != R.id.tv_from_local_album) {
				popupMenuView.startAnimation(footerDisapperAnim);
			}

			// Returning false leaves the touch unconsumed, so it still reaches the views inside
			// the popup.
			return false;
		}
	}

	/**
	 * Shows remote images by their "url" value through the shared ImageLoader and options, with a
	 * progress bar for each cell.
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> imgList;

		public ImageAdapter(ArrayList<HashMap<String, Object>> imgList) {
			this.imgList = imgList;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public Object getItem(int position) {
			return imgList.get(position).get("url");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			final ImgViewHolder holder;
			// The holder is stored in the view's tag, so recycled cells reuse their image and
			// progress views instead of looking them up again.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_grid_image, parent,
						false);
				holder = new ImgViewHolder();
				assert view != null;
				holder.imageView = (RoundImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ImgViewHolder) view.getTag();
			}
			final ImgViewHolder holder1 = holder;
			imageLoader.displayImage((String) imgList.get(position).get("url"),
					holder.imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder1.progressBar.setProgress(0);
							holder1.progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							holder1.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder1.progressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
							// Progress is shown as a rounded percentage; for example, 512 bytes of
							// 2048 gives 25.
							holder1.progressBar.setProgress(Math
									.round(100.0f * current / total));
						}
					});

			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The viewer receives every URL in the list plus the tapped position, so it
					// can page through all of them.
					imgUrls = new String[(imgList.size())];
					for (int i = 0; i < imgList.size(); i++) {
						imgUrls[i] = (String) imgList.get(i).get("url");
					}
					final Intent viewerIntent = new Intent(mContext,
							PhotoViewerActivity.class);
					viewerIntent.putExtra("isFromModifyUrl", true);
					viewerIntent.putExtra("imgPathList", imgUrls);
					viewerIntent.putExtra("img_position", position);
					startActivityForResult(viewerIntent, REQUEST_PIC_VIEWER);
				}
			});
			return view;
		}
	}

	static class ImgViewHolder {
		RoundImageView imageView;
		ProgressBar progressBar;
	}

	private class ImgAdapter extends BaseAdapter {

		public ImgAdapter() {
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_PIC_FROM_CAMREA) {
			// The last grid row is removed first because it is the add tile. The new photo is
			// appended and the tile is added back only if there is still room. For example, two
			// photos plus the tile (3 rows) become 2, then 3 with the photo, then 4 with the tile.
			listItemImage.remove(listItemImage.size() - 1);
			imgPaths.add(imgFilePath);
			alreadySelectdImgFromAlbumPathList.add(imgFilePath);
			imgBitmap = BitmapUtils.createImageThumbnail(imgFilePath,
					imgContainer_Width, imgContainer_Height);
			imgBitmaps = new HashMap<String, Object>();
			imgBitmaps.put("ItemImage", imgBitmap);
			imgBitmaps.put("isAddBtn", false);
			listItemImage.add(imgBitmaps);
			updateGridView();
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_PIC_FROM_ALBUM) {
			listItemImage.remove(listItemImage.size() - 1);
			// The picker returns the full selection, so the old rows, paths and selection list are
			// cleared and rebuilt from imgPathList. If the picker sends no count, the count
			// defaults to 4.
			alreadySelectedImgCount = data.getIntExtra(
					"alreadySelectedImgCount", 4);
			ArrayList<String> imgPathList = data
					.getStringArrayListExtra("imgPathList");
			listItemImage.clear();
			imgPaths.clear();
			alreadySelectdImgFromAlbumPathList.clear();
			for (String imgPath : imgPathList) {
				imgPaths.add(imgPath);
				alreadySelectdImgFromAlbumPathList.add(imgPath);
				imgBitmap = BitmapUtils.createImageThumbnail(imgPath,
						imgContainer_Width, imgContainer_Height);
				imgBitmaps = new HashMap<String, Object>();
				imgBitmaps.put("ItemImage", imgBitmap);
				imgBitmaps.put("isAddBtn", false);
				listItemImage.add(imgBitmaps);
			}
			updateGridView();
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_PIC_VIEWER) {
			final ArrayList<Integer> needRemovePos = data
					.getIntegerArrayListExtra("needRemovePos");
			if (needRemovePos != null) {
				alreadySelectedImgCount = data.getIntExtra(
						"alreadySelectedImgCount", 4);
				// Indexes in needRemovePos refer to the list before any removal, and each earlier
				// removal shifts later rows left by one, so removeCnt is subtracted. For example,
				// removing [1, 3] from [a, b, c, d] removes b, then index 2 (d), leaving [a, c].
				// The positions must be in ascending order.
				int removeCnt = 0;
				for (int removePos : needRemovePos) {
					listItemImage.remove(removePos - removeCnt);
					imgPaths.remove(removePos - removeCnt);
					alreadySelectdImgFromAlbumPathList.remove(removePos
							- removeCnt);
					removeCnt += 1;
				}
				// Removing photos may bring the count below four, and updateGridView then restores
				// the add tile.
				updateGridView();
			}
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_POI) {
			mPoiInfo = (POIInfo) data.getSerializableExtra("mPoiInfo");
			mHandler.sendEmptyMessage(606);
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_POI_MODIFY) {
			mPoiInfo = (POIInfo) data.getSerializableExtra("mPoiInfo");
			mHandler.sendEmptyMessage(808);
		}
	}

	/**
	 * Writes the XML log and posts the payload from a background thread; the outcome goes back to
	 * the main thread as message 200 or 404.
	 */
	class SendToServer extends Thread {
		Context mContext;

		SendToServer(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			// Gives this thread a Looper, which Toast.makeText in saveStringToLogFile needs when
			// it runs here.
			Looper.prepare();
			saveStringToLogFile(xmlData);
			Bundle bundle = ObjectList.postShuoshuo(xmlData);
			// A "Result" of 1 means the post was accepted; any other value sends the server's
			// "Reason" text to the handler.
			if (bundle.getInt("Result") == 1) {
				// 成功
				mHandler.sendEmptyMessage(200);

			} else {
				responseReason = bundle.getString("Reason");
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down event is checked. When both ImeUtils checks return true, the tap is
		// consumed and does not reach the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if ((ImeUtils.isShouldHideInput(v, ev))
					&& (ImeUtils.hideInputMethod(this, v))) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// Hides keyboard when the activity starts
	public static void hideSoftInput(Activity activity) {
		// ALWAYS_HIDDEN keeps the soft keyboard closed whenever this window gets focus.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			mHandler.sendEmptyMessage(6868);
			break;
		case R.id.tv_shuoshuo_add_poi:
			// Counts the rows currently in the POI list view and refuses to open the POI screen
			// once there are three.
			if (lv_shuoshuo_added_POIs.getChildCount() >= 3) {
				Toast.makeText(mContext, "一笔行程最多可设置3个兴趣点", Toast.LENGTH_SHORT)
						.show();
			} else {
				final Intent poiIntent = new Intent(mContext,
						ShuoShuoAddPOIActivity.class);
				startActivityForResult(poiIntent, REQUEST_POI);
			}
			break;
		case R.id.tv_from_local_album:

			final Intent albumIntent = new Intent(mContext,
					ShuoShuoPhotoSelectActivity.class);
			// One is subtracted because listItemImage is assumed to end with the add tile at this
			// point. For example, two photos plus the tile give a count of 2.
			alreadySelectedImgCount = listItemImage.size() - 1;
			albumIntent.putExtra("alreadySelectedImgCount",
					alreadySelectedImgCount);
			albumIntent.putStringArrayListExtra("alreadSelectdImgPathList",
					alreadySelectdImgFromAlbumPathList);
			if (isFromModify) {
				albumIntent.putExtra("isFromModify", isFromModify);
			}

			startActivityForResult(albumIntent, REQUEST_PIC_FROM_ALBUM);

			// The picker slides in from the bottom, and the menu popup is closed so it is not
			// visible when the user comes back.
			overridePendingTransition(R.anim.shuoshuo_slide_in_from_bottom, 0);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.tv_from_camera:
			prepareAndTurnToCamrea();
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.tv_select_cancel:
			// Cancel plays the exit animation; the popup itself is closed by message 201 when the
			// animation ends.
			popupMenuView.startAnimation(footerDisapperAnim);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the analytics session; this call is paired with onResume so sessions are timed
		// correctly.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Shared by the image cells: placeholder drawables for loading, empty and failed loads, disk
	 * caching without memory caching, EXIF orientation applied, and RGB_565 decoding at 2 bytes
	 * per pixel instead of 4.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 默认显示
			.showImageOnLoading(R.drawable.img_holder)
			// URI为空显示
			.showImageForEmptyUri(R.drawable.ic_empty)
			// 加载失败显示
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuoshuo);

		// Data must be set up before the views, because initViews uses the inflater, the thumbnail
		// size and the lists that initData creates.
		initData(savedInstanceState); // 初始化数据
		initViews(); // 初始化视图

		// Existing travel content is loaded only after the adapters exist, because loadDataOnUI
		// notifies them.
		if (isFromModify) {
			loadDataOnUI();
		}
	}
}
