package com.telmeLix.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.telmeLix.R;
import com.telmeLix.helpers.AndroidFileIO;
import com.telmeLix.helpers.FileIO;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Shares the finished picture: it is written to ".share.jpg" in the app's folder and sent with
 * ACTION_SEND and the app's share text, to one app or through a chooser.
 */
public class ShareManager {

	/** Request codes of the share, answered in the activity's onActivityResult. */
	public static final int REQUEST_SHARE_APP = 8000, REQUEST_SHARE_CHOOSER = 100;
	/**
	 * One hidden file in the app's folder, overwritten by every share.
	 */
	private static final String SHARE_FILE = ".share.jpg";

	private static ShareManager ourInstance;
	private Activity activity;
	private Bitmap bitmap;
	private String link, message, title;
	/** Set while a share is out, so a second tap sends nothing until the activity comes back. */
	private boolean sharing;

	/**
	 * Lazy, unsynchronized creation; call only from the main thread.
	 */
	public static ShareManager getInstance() {
		if (ourInstance == null) {
			ourInstance = new ShareManager();
		}
		return ourInstance;
	}

	/**
	 * What the next share sends and from which activity. A failure goes to the activity when it is
	 * an IShareTaskStatus.
	 */
	public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.link = link;
		this.message = message;
		this.title = title;
	}

	/**
	 * Sends the picture to the first of the given apps that is installed, or through a chooser when
	 * no app is named. When none of them is installed or the picture cannot be written, the reason
	 * is shown and reported, and nothing is sent.
	 */
	public void shareViaSocialNetworks(String... packages) {
		// Set only once an intent goes out and cleared only by onResume; an activity that never
		// calls onResume gets no further shares.
		if (sharing)
			return;
		String target = null;
		for (String name : packages) {
			if (isInstalled(name)) {
				target = name;
				break;
			}
		}
		// No packages means the chooser; packages named but none installed is a failure.
		if (packages.length > 0 && target == null) {
			fail(activity.getString(R.string.share_app_missing));
			return;
		}

		FileIO files = new AndroidFileIO(activity);
		try {
			OutputStream out = files.writeFile(SHARE_FILE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			fail(activity.getString(R.string.share_write_failed));
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Message and link are joined by one space: "Look" and "x" give "Look x"; a null part
		// shows as "null".
		intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(files.returnFile(SHARE_FILE)));
		// Set only here, after the file is written, so a failure above leaves the next tap free to
		// try again.
		sharing = true;
		if (target != null) {
			intent.setPackage(target);
			activity.startActivityForResult(intent, REQUEST_SHARE_APP);
		} else {
			activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_SHARE_CHOOSER);
		}
	}

	/** Back from the share: the next tap shares again. */
	public void onResume() {
		sharing = false;
	}

	private boolean isInstalled(String packageName) {
		try {
			// A package that is not found counts as not installed; flags 0 asks for nothing extra.
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void fail(String reason) {
		Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
		if (activity instanceof IShareTaskStatus)
			((IShareTaskStatus) activity).onShareTaskFinished(false, reason);
	}

	/**
	 * Told when a share ends without sending anything; share is false and failReason says why.
	 */
	public interface IShareTaskStatus {
		void onShareTaskFinished(boolean share, String failReason);
	}
}
