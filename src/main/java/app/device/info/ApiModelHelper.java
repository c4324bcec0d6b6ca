/*
 * Thin static wrappers that each make a single newer-platform call or field write. They read a
 * dialog's back-invoked dispatcher, create a job work item or a shortcut builder, and set a
 * configuration's color mode or a window's display-cutout mode.
 */
package app.device.info;

import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.view.WindowManager;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentDialog;

/**
 * A helper class to do modern Android system calls in a backwards-compatible way.
 */
public final class ApiModelHelper {

	public static OnBackInvokedDispatcher getBackInvokedDispatcher(ComponentDialog dialog) {
		return dialog.getOnBackInvokedDispatcher();
	}

	public static JobWorkItem newJobWorkItem(final Intent intent) {
		return new JobWorkItem(intent);
	}

	public static ShortcutInfo.Builder newShortcutInfoBuilder(Context context, String shortcutId) {
		return new ShortcutInfo.Builder(context, shortcutId);
	}

	/**
	 * Writes straight into the caller's Configuration, so the change shows in that same object and
	 * nothing is returned.
	 */
	public static void setColorMode(Configuration config, int mode) {
		config.colorMode = mode;
	}

	public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int layoutInDisplayCutoutMode) {
		params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
	}

	/**
	 * Does nothing.
	 */
	public static void noOp() {
	}
}
