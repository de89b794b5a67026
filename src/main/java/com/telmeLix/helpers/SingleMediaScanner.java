package com.telmeLix.helpers;

import android.content.Context;

import java.io.File;

public class SingleMediaScanner {

	public SingleMediaScanner(Context context, File file) {
	}
}
