/*
 * Downloads images by file id on a shared thread pool and shows them in an ImageView when they
 * arrive. download tags the view with the id, and a pool thread posts the request into a temporary
 * file. It renames that file onto the cache file only when the response is "0", then decodes it.
 * The main-thread handler sets the bitmap only if the view's tag still holds the same id. The pool
 * is static, so all instances share it and later threads values are ignored.
 */
package com.calrefen.pinhuo.utils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.calrefen.pinhuo.R;
import com.calrefen.pinhuo.request.DownloadFile;
import com.calrefen.pinhuo.request.ImageServlet;

/**
 * 按服务器文件编号（fileid）下载图片：后台下载到缓存文件，成功后显示到 ImageView
 */
public class ImageDownloaderId {

	/** 所有下载共用的线程池，大小取第一次创建时的 threads */
	private static ExecutorService pool;

	private Handler handler;

	/** threads：同时下载的线程数 */
	public ImageDownloaderId(Context context, int threads) {
		// Posting through the main looper makes setImageBitmap run on the UI thread.
		handler = new Handler(context.getMainLooper());
		// Locking on the class keeps two instances built at once from each creating a pool.
		synchronized (ImageDownloaderId.class) {
			if (pool == null) {
				pool = Executors.newFixedThreadPool(threads);
			}
		}
	}

	/** 把 fileid 的图片下载到 file，成功后（imageView 仍在等这张图时）显示 */
	public void download(final File file, final String fileid, final ImageView imageView) {
		// 列表里的 ImageView 会被复用，只显示它最后一次要的图
		imageView.setTag(R.id.tag0, fileid);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = ImageServlet.getParams(ImageServlet.ACTION_DOWNLOAD);
				params.add(new BasicNameValuePair("fileid", fileid));
				// 先写临时文件再改名，别处不会读到下了一半的缓存
				File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
				DownloadFile downloadfile = new DownloadFile("https://www.freight-service.example"
						+ ImageServlet.SUFFIXINTERFACE_IMAGE, params, tmp);
				downloadfile.Post();
				// Decoded at full size since no view is passed. Any other response, or a failed
				// rename, gives null and nothing is shown.
				final Bitmap bm = downloadfile.getReponse().equals("0") && tmp.renameTo(file)
						? CommonUtils.getDrawable(file.getAbsolutePath(), null) : null;
				// After a successful rename tmp no longer exists; otherwise this removes the
				// partial download.
				tmp.delete();
				if (bm != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The view may have been reused for another id while the download ran.
							if (fileid.equals(imageView.getTag(R.id.tag0))) {
								imageView.setImageBitmap(bm);
							}
						}
					});
				}
			}
		});
	}
}
