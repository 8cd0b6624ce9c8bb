/*
 * Shows the SDK's dialogs and toasts over a host activity, with texts looked up by name through
 * ValvobexResources. The initializing dialog waits on a user observer registered with
 * ValvobexController and only then asks for the user data.
 */
package com.valvobex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexUserObserver;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

public class ValvobexDisplayUtils {

	/**
	 * Shows the initializing dialog until the first Valvobex data arrives, then closes it and runs
	 * the completion handler. A dialog the user cancels runs nothing.
	 */
	public static void displayInitializingDialog(final Activity anActivity, final Runnable aCompletionHandler) {
		final ProgressDialog dialog = ProgressDialog.show(anActivity, null,
				anActivity.getString(ValvobexResources.getResourceId("string/valvobex_text_initializing")), true, true);
		ValvobexController.addUserObserver(new ValvobexUserObserver() {

			@Override
			public void onUserChanged(boolean fromServer) {
				// Changes that come before the first data keep the observer waiting.
				if (!ValvobexPreferences.instance.everGotValvobexData)
					return;
				// The observer removes itself first, so the completion handler runs at most once
				// even if more changes follow.
				ValvobexController.removeUserObserver(this);
				// A dialog the user cancelled is no longer showing, so the handler is skipped.
				if (dialog.isShowing()) {
					dialog.dismiss();
					anActivity.runOnUiThread(aCompletionHandler);
				}
			}

			@Override
			public void onResetStarted() {
			}
		});
		// The request goes out after the observer is added, so an early answer is not missed.
		ValvobexController.instance.getUserData(false);
	}

	public static void displayInternalErrorToast(Activity anActivity) {
		Toast.makeText(anActivity, ValvobexResources.getResourceId("string/valvobex_text_internal_error"), Toast.LENGTH_LONG).show();
	}

	public static void displayYesNoDialog(Activity anActivity, String aTitle, String aMessage, String aYes, String aNo,
			DialogInterface.OnClickListener aListener) {
		new AlertDialog.Builder(anActivity).setTitle(aTitle).setMessage(aMessage).setPositiveButton(aYes, aListener)
				.setNegativeButton(aNo, aListener).show();
	}
}
