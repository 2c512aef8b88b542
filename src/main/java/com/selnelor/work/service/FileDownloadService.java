/*
 * Downloads one file at a time from a URL to a local path, showing progress in a custom
 * notification and optionally opening the package installer when done. onStartCommand starts a
 * DownloadThread unless isDownloading is already set; the thread does the HTTP transfer into a
 * ".tmp" file and posts status messages to FileDownloadHandler on the main looper. The handler
 * updates notification 20100, clears isDownloading on success or failure, and relays a status to
 * every IDownloadCallback in the static list. Bound clients use DownloaderBinder to reach the
 * service or ask whether a download is running.
 */
package com.selnelor.work.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.selnelor.eeapp.R;
import com.selnelor.work.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileDownloadService extends Service {

	public static final int CMD_DOWNLOAD = 100;
	public static final String KEY_CMD = "cmd";
	public static final String KEY_URL = "url";
	public static final String KEY_PATH = "path";
	public static final String KEY_FILE_NAME = "name";
	public static final String KEY_MODE = "mode";

	/**
	 * Скачано
	 */
	public static final int DOWNLOAD_SUCCESS = 1000;

	/**
	 * Флешка не вставлена
	 */
	public static final int NO_SDCARD = 1001;
	/**
	 * Недостаточно свободного участка на флешке
	 */
	public static final int LOW_MEMERY_SDCARD = 1002;

	public static final int URL_ERROR = 1009;
	// информация о приложении содержит ошибы
	public static final int APP_INFO_ERROR = 1012;
	/**
	 * Провал скачивания
	 */
	public static final int DOWNLOAD_FAILURE = 1013;
	/**
	 * Скачивается
	 */
	public static final int DOWNLOADING = 1014;
	
	public static final int DOWNLOAD_START = 1015;
	/**
	 * Ошибка сети
	 */
	public static final int NET_ERROR = 1010;
	/**
	 * Static so callers can register before the service exists; the copy-on-write list lets
	 * callback() iterate while others add or remove. onDestroy empties it.
	 */
	private static CopyOnWriteArrayList<IDownloadCallback> mCallbacks = new CopyOnWriteArrayList<IDownloadCallback>();

	private static final String TAG = FileDownloadService.class.getSimpleName();

	/**
	 * Тайм аут соединения: 10000 мс
	 */
	private final int CONNECT_TIME_OUT = 10000;
	/**
	 * Тайм аут чтения: 20000 мс
	 */
	private final int READ_TIME_OUT = 20000;
	/**
	 * Размер буфера
	 */
	private final int BUFFER_SIZE = 4 * 1024;

	/**
	 * статус скачивается
	 */
	private final int CURRENT_SIZE = DOWNLOAD_START;

	private NotificationManagerCompat mV4NotificationManager;
	private NotificationCompat.Builder mNotificationBuilder;
	private Notification mNotification;

	private Handler mHandler;
	private DownloadThread mDownloadThread;
	/**
	 * When false, progress and completion are not drawn in the notification and the installer is
	 * not opened; callbacks still fire.
	 */
	private boolean showNotify = true;

	/**
	 * Read and written only on the main thread, in onStartCommand and in the handler, so no
	 * locking is used.
	 */
	private boolean isDownloading = false;

	private IBinder mBinder = new DownloaderBinder();

	public FileDownloadService() {
	}

	public interface IDownloadCallback {
		void onDownlaodStatus(int cmd);
	}

	public static void addCallback(IDownloadCallback callback) {
		mCallbacks.add(callback);
	}

	public static void removeCallback(IDownloadCallback callback) {
		mCallbacks.remove(callback);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new FileDownloadHandler(getMainLooper());
		mV4NotificationManager = NotificationManagerCompat.from(this);
		createNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int cmd = intent.getIntExtra(KEY_CMD, -1);
			if (CMD_DOWNLOAD == cmd) {
				String url = intent.getStringExtra(KEY_URL);
				String path = intent.getStringExtra(KEY_PATH);
				String fileName = intent.getStringExtra(KEY_FILE_NAME);

				// KEY_MODE defaults to true, so notification updates and install are on unless the
				// caller turns them off.
				showNotify = intent.getBooleanExtra(KEY_MODE, true);
				if (TextUtils.isEmpty(fileName)) {
					// Without a name extra the last segment of the path is used, e.g.
					// "/sdcard/app/x.apk" gives "x.apk".
					fileName = getFileName(path);
				}

				Log.d("FileDownloadService", "url = " + url + ", path=" + path
						+ ", name=" + fileName);
				// Ticker and title text are changed on every request, but the url and path are
				// only used when no download is already running.
				mNotificationBuilder.setTicker(String.format(
						getString(R.string.updating), fileName));
				mNotification.contentView.setTextViewText(R.id.download_title_text, String.format(getString(R.string.update_title), fileName));
				
				if (!isDownloading) {
					isDownloading = true;
					callback(DOWNLOAD_START);
					mDownloadThread = new DownloadThread(url, path);
					mDownloadThread.start();
				}
				
			}
		}
		return START_STICKY;
	}

	/**
	 * Получить названеи файла
	 * 
	 * @param filePath
	 * @return Название файла без пути
	 */
	private String getFileName(String filePath) {
		return new File(filePath).getName();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mCallbacks.clear();
	}

	/**
	 * Имплементация IBinder
	 */
	public class DownloaderBinder extends Binder {
		public FileDownloadService getService() {
			return FileDownloadService.this;
		}
		
		public boolean isDownloading() {
			return isDownloading;
		}
	}

	/**
	 * Runs on the main thread, from onStartCommand and from the handler, and calls each registered
	 * callback in turn.
	 */
	private void callback(int status) {
		for (IDownloadCallback callback : mCallbacks) {
			callback.onDownlaodStatus(status);
		}
	}

	class FileDownloadHandler extends Handler {

		public FileDownloadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "======handleMessage======" + msg.what);
			switch (msg.what) {
			// Progress messages reuse the DOWNLOAD_START value 1015 as their what code; clients
			// are told DOWNLOADING.
			case CURRENT_SIZE:
				if (showNotify) {
					update(msg.arg1, msg.arg2, false, (String) msg.obj);
				}
				callback(DOWNLOADING);
				break;
			case NO_SDCARD:
			case URL_ERROR:
			case DOWNLOAD_FAILURE:
			case LOW_MEMERY_SDCARD:
			case APP_INFO_ERROR:
				// Each error code reaches clients as DOWNLOAD_FAILURE; the notification is
				// cancelled but the service is not stopped.
				isDownloading = false;
				mV4NotificationManager.cancel(20100);
				callback(DOWNLOAD_FAILURE);
				break;
			case DOWNLOAD_SUCCESS:
				if (showNotify) {
					update(msg.arg1, msg.arg2, true, (String) msg.obj);
					// msg.obj holds the final file path, which has already been renamed from the
					// temp file by the thread.
					install((String) msg.obj);
				}
				isDownloading = false;
				callback(DOWNLOAD_SUCCESS);
				FileDownloadService.this.stopSelf();
				break;
			}
		}

	}

	class DownloadThread extends Thread {
		private String mUrl;
		private String mFilePath;
		private Message msg;

		public DownloadThread(String url, String path) {
			this.mUrl = url;
			this.mFilePath = path;
		}

		@Override
		public void run() {
			// Without external storage nothing is fetched and the handler reports failure.
			if (!Tools.existSDCard()) {
				mHandler.sendEmptyMessage(NO_SDCARD);
				return;
			}

			HttpURLConnection conn = null;
			OutputStream os = null;
			File file = null;
			try {
				URL url = new URL(mUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				conn.setReadTimeout(READ_TIME_OUT);
				// getContentLength returns -1 when the length is unknown; such responses and empty
				// ones fail, because the size is needed for the free-space check and to confirm
				// completion.
				int fileSize = conn.getContentLength();
				if (fileSize <= 0) {
					// error: file length is unknown or zero
					mHandler.sendEmptyMessage(DOWNLOAD_FAILURE);
					return;
				}
				if (fileSize > Tools.getSDcardFreeSize()) {
					// error: sdcard has no enough space
					mHandler.sendEmptyMessage(LOW_MEMERY_SDCARD);
					return;
				}
				// Data goes to path + ".tmp" and is renamed only after the full length arrives, so
				// the final path never holds a partial file.
				file = new File(mFilePath + ".tmp");
				File parent = file.getParentFile();
				if (!parent.exists()) {
					if (!parent.mkdirs()) {
						mHandler.sendEmptyMessage(DOWNLOAD_FAILURE);
						return;
					}
				}
				if (!file.exists()) {
					if (!file.createNewFile()) {
						mHandler.sendEmptyMessage(DOWNLOAD_FAILURE);
					}
				}

				os = new FileOutputStream(file);
				// читать данные
				int currentSize = 0;
				int temCurrentSize = 0;
				int readSize = 0;
				byte[] buffer = new byte[BUFFER_SIZE];
				while (true) {

					readSize = conn.getInputStream().read(buffer);
					if (-1 == readSize) {
						os.flush();
						break;
					}
					os.write(buffer, 0, readSize);
					currentSize += readSize;
					// A report is sent only when progress passes the last reported value by more
					// than 5 points: with fileSize 1,000,000 and 61,440 bytes read, progress is 6
					// and is sent; the next report comes at 12.
					int progress = (int) (((float) currentSize / fileSize) * 100);
					if (progress - 5 > temCurrentSize) {
						temCurrentSize = progress;
						// arg1 carries the percent, arg2 the total size and obj the target path.
						msg = mHandler.obtainMessage(CURRENT_SIZE,
								temCurrentSize, fileSize);
						msg.obj = mFilePath;
						mHandler.sendMessage(msg);
					}
				}
				// A byte count that differs from the content length, such as a stream that ended
				// early, deletes the temp file and reports failure.
				if (currentSize == fileSize) {
					// скачивание успешно
					temCurrentSize = 100;
					file.renameTo(new File(mFilePath));
					msg = mHandler.obtainMessage(DOWNLOAD_SUCCESS, mFilePath);
					msg.arg1 = temCurrentSize;
					msg.arg2 = fileSize;
					mHandler.sendMessage(msg);
				} else {
					file.delete();
					mHandler.sendEmptyMessage(DOWNLOAD_FAILURE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAILURE);
			} finally {
				// The stream is closed and the connection dropped on every exit from the try,
				// including the early returns.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}

	}

	/**
	 * Writes the percent and bar position into the shared RemoteViews with the bar maximum fixed
	 * at 100, rebuilds the notification and posts it under id 20100. On finish it also sets the
	 * success title and attaches a PendingIntent that opens the APK in the installer, and marks
	 * the notification auto-cancel.
	 */
	private void update(int progress, int max, boolean isFinish, String path) {
		RemoteViews remoteViews = mNotification.contentView;
		remoteViews.setTextViewText(R.id.download_progress_text, progress + "%");
		remoteViews.setProgressBar(R.id.download_progress_bar, 100, progress,
				false);
		if (isFinish) {
			mNotificationBuilder.setAutoCancel(true);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			remoteViews.setTextViewText(R.id.download_title_text, getString(R.string.update_success));
			// установка app
			intent.setDataAndType(Uri.fromFile(new File(path)),
					"application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent
					.getActivity(this,
 1000, intent,
							PendingIntent.FLAG_CANCEL_CURRENT);

			mNotificationBuilder.setContentIntent(contentIntent);
			mNotification = mNotificationBuilder.build();
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			mNotification = mNotificationBuilder.build();
		}
		mNotificationBuilder.setContent(remoteViews);
		mV4NotificationManager.notify(20100, mNotification);
	}

	/**
	 * Установка
	 * 
	 * @param file
	 *            файл установщика
	 */
	private void install(String file) {
		// The file Uri with the package-archive MIME type asks the system installer to open the
		// APK; NEW_TASK is required because a Service has no activity task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(file)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void createNotification() {
		long when = System.currentTimeMillis();
		mNotificationBuilder = new NotificationCompat.Builder(this);
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.file_download_notification);
		remoteViews.setProgressBar(R.id.download_progress_bar, 100,
				0, true);

		mNotificationBuilder.setWhen(when);
		mNotificationBuilder.setVibrate(null);
		mNotificationBuilder.setContent(remoteViews);
		mNotificationBuilder.setAutoCancel(false);
		mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
				getResources(), R.drawable.ic_launcher));
		mNotificationBuilder.setSmallIcon(R.drawable.ic_notification);

		// Below API 11 an empty service PendingIntent is attached as the content intent.
		boolean front = Build.VERSION.SDK_INT < 11;
		if (front) {
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getService(this, 1000,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationBuilder.setContentIntent(contentIntent);
		}
		mNotification = mNotificationBuilder.build();
		// Only this first built notification carries the ongoing flag; update replaces
		// mNotification with fresh builds from the builder.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
	}

}
