/*
 * Loads images by URL for list screens. Each loadDrawable overload first checks an in-memory map
 * of soft references and returns the bitmap if it is still alive. Otherwise it queues a background
 * task and returns null. The task calls loadImageFromUrl, which reuses a copy in the app cache
 * directory or downloads one there, decodes it with a sample size chosen from the file size,
 * stores the result in the map and posts it to a Handler. That Handler calls the ImageCallback on
 * the thread that made the request.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;

import com.privilin.posonline4s.baidu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步图片加载
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";
	/**
	 * Static one-shot switch shared by all loaders: when true, the next decode leaves inSampleSize
	 * unset (full size) and clears the flag, so it affects exactly one image.
	 */
	public static boolean isCompress = false;
	
	// 软引用的Bitmap对象,当内存不足的情况下才会回收
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * The queue is unbounded, and ThreadPoolExecutor only adds threads past its core size when the
	 * queue refuses a task, so downloads run one at a time on a single worker.
	 */
	private BlockingQueue queue = new LinkedBlockingQueue();

	//线程池
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 50, 180, TimeUnit.SECONDS,queue);
	
	// 清空软引用
	public void clear(){
		// Drops only the in-memory references; files already saved in the cache directory stay and
		// are reused by later loads.
		if(imageCache != null){
			imageCache.clear();
		}
	}

	/**
	 * 获取drawable
	 * 
	 * @param imageUrl
	 *            图片的url
	 * @param imageCallback
	 *            回调接口
	 * @return 返回内存中缓存的图片,可能为空
	 */
	public Bitmap loadDrawable(final Context context,final String imageUrl, final BaseAdapter adapter,final ImageCallback imageCallback) {
		// 如果缓存过就直接从缓存中取出，否则开启线程从网络中取
		if (imageCache.containsKey(imageUrl)) {
			// If the garbage collector has reclaimed the bitmap, get returns null and the code
			// falls through to a fresh load that replaces this entry.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// 通过handler更新UI 
		final Handler handler = new Handler() {
			// A Handler built without a Looper binds to the calling thread, so loadDrawable must
			// be called from a Looper thread; message.obj may be null when decoding failed.
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj,
						imageUrl);
				// Refreshing the adapter makes rows ask for the image again, and this time they
				// hit the cache.
				adapter.notifyDataSetChanged();
			}
		};
		// 加载图片
		
		executor.execute(new Runnable() {
					// Runs on the pool thread; a null result is cached too, and since its
					// reference yields null, the next request for that URL queues another load.
					public void run() {
						Bitmap bitmap = loadImageFromUrl(context,imageUrl);
						imageCache.put(imageUrl, new SoftReference<Bitmap>(
								bitmap));
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				});
		// Null means the image is pending and will arrive through the callback.
		return null;
	}
	
	/**
	 * 获取drawable,不通知adapter刷新
	 * 
	 * @param imageUrl
	 *            图片的url
	 * @param imageCallback
	 *            回调接口
	 * @return 返回内存中缓存的图片,可能为空
	 */
	public Bitmap loadDrawable(final Context context,final String imageUrl, final ImageCallback imageCallback) {
		// 如果缓存过就直接从缓存中取出，否则开启线程从网络中取
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// 通过handler更新UI 
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				// Same path as the overload above, but without an adapter refresh, so the callback
				// must update the view itself.
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		// 加载图片
		
		executor.execute(new Runnable() {
					public void run() {
						Bitmap bitmap = loadImageFromUrl(context, imageUrl);
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				});
		return null;
	}

	/**
	 * 加载图片- 本地、网络
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap loadImageFromUrl(Context context,String url) {
		if(url==null)
			return null;
		String fileName = "";
		if(url != null && url.length() != 0){
			// Builds the cache file name from the end of the URL: for one ending in
			// "/pics/12345678/a.png", the cut starts 8 characters before the last slash, giving
			// "12345678/a.png", saved as "12345678_a.png".
			fileName = url.substring(url.lastIndexOf("/")-8).replace("/", "_");
		}
		File file = new File(context.getCacheDir(), fileName);
		// 文件不存在
		if (!file.exists() && !file.isDirectory()) {
			try {
				// 保存至缓存目录
				FileOutputStream fos = new FileOutputStream(file);
				InputStream is = new URL(url).openStream();
				int data = is.read();
				while (data != -1) {
					fos.write(data);
					data = is.read();
				}
				fos.close();
				is.close();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				if (isCompress) {
					isCompress = false;
				} else {
					// Sample size is chosen by file size: a 60000-byte file is at least 51200 and
					// under 307200, so inSampleSize is 4 and each dimension is decoded at a
					// quarter. BitmapFactory rounds 6 and 10 down to 4 and 8.
					if (file.length() < 20480) {      // 0-20k
						opts.inSampleSize = 1;
					} else if (file.length() < 51200) { // 20-50k
						opts.inSampleSize = 2;
					} else if (file.length() < 307200) { // 50-300k
						opts.inSampleSize = 4;
					} else if (file.length() < 819200) { // 300-800k
						opts.inSampleSize = 6;
					} else if (file.length() < 1048576) { // 0.8-1M
						opts.inSampleSize = 8;
					} else {
						opts.inSampleSize = 10;
					}
				}
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				Bitmap bt = BitmapFactory.decodeFile(file.getPath(), opts);
				return bt;
			} catch (IOException e) {
				// The partial file is deleted so the next call retries rather than decoding a
				// truncated copy; the bundled placeholder is returned and then cached under the
				// URL like a real image.
				file.delete();
				Log.e(TAG, e.toString() + "\u56fe\u7247\u4e0b\u8f7d\u53ca\u4fdd\u5b58\u65f6\u51fa\u73b0\u5f02\u5e38\uff01");
				Resources resources = context.getResources();
				Drawable drawable = resources.getDrawable(R.drawable.loading_bg);
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap bt = bd.getBitmap();
				return bt;
			}
		}else{
			// Cached-file path: the same one-shot flag and size thresholds apply as in the
			// download branch.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (isCompress) {
				isCompress = false;
			} else {
				if (file.length() < 20480) {      // 0-20k
					opts.inSampleSize = 1;
				} else if (file.length() < 51200) { // 20-50k
					opts.inSampleSize = 2;
				} else if (file.length() < 307200) { // 50-300k
					opts.inSampleSize = 4;
				} else if (file.length() < 819200) { // 300-800k
					opts.inSampleSize = 6;
				} else if (file.length() < 1048576) { // 0.8-1M
					opts.inSampleSize = 8;
				} else {
					opts.inSampleSize = 10;
				}
			}
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			Bitmap bt = BitmapFactory.decodeFile(file.getPath(), opts);
			return bt;
		}
	}

	// 定义接口
	public interface ImageCallback {
		/**
		 * Receives the decoded bitmap, which may be null or the placeholder, together with its
		 * URL, so the receiver can check the URL still matches the view.
		 */
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
