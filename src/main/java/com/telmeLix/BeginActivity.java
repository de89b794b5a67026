package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The launcher: opens the start screen, handing on an image shared into the app as "path_share".
 */
public class BeginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, NewStartActivity.class);
		Intent received = getIntent();
		// Only an image sent with ACTION_SEND is handed on as "path_share"; any other launch opens
		// the start screen without it.
		if (Intent.ACTION_SEND.equals(received.getAction()) && received.getType() != null
				&& received.getType().startsWith("image/")) {
			Uri image = received.getParcelableExtra(Intent.EXTRA_STREAM);
			if (image != null)
				intent.putExtra("path_share", image.toString());
		}
		startActivity(intent);
		// Finished so that Back from the start screen does not return here.
		finish();
	}
}
