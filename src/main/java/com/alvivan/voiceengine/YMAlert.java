/*
 * Shows a confirmation dialog and reports the user's choice to native code through event 79.
 * showRecordAlert may be called from any thread; it posts the work to a singleton Handler tied to
 * the main looper, so the dialog is always built on the UI thread. The result is 0 for OK, -206
 * for cancel or dismissal, and -2 when no dialog can be shown.
 */
package com.alvivan.voiceengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alvivan.voiceengine.mgr.AlviVanManager;

public class YMAlert extends Handler{
	private static final YMAlert instance = new YMAlert();

	private YMAlert()
	{
		// Tying the handler to the main looper makes every posted Runnable run on the UI thread,
		// which dialogs require.
		super(Looper.getMainLooper());
	}

	public static YMAlert getInstance()
	{
		return instance;
	}


	// Reports the result to native code as event 79 with the given status code
	private void showRecordAlertDialog(Context ctx, final String title, final String message, final String okBtnText , final String cancelBtnText)
	{
		if(ctx == null)
		{
			// The fallback context still has to be an Activity for the dialog to show.
			ctx = AlviVanManager.getContext();
		}

		// A null cancelBtnText is allowed, but a null title, message or OK text skips the dialog.
		if(ctx instanceof Activity && null != title && null != message && null != okBtnText)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(message).setTitle(title);
				builder.setPositiveButton(okBtnText, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//确定按钮事件
						Log.d("RecordAlert", "ok");
						NativeEngine.SendCbEvent(79, 0, "", "");
					}
				});
			// The cancel button is added only for non-empty text; the back key or a touch outside
			// reports -206 as the cancel button does.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					NativeEngine.SendCbEvent(79, -206, "", "");
				}
			});
			if(cancelBtnText!=null && !cancelBtnText.isEmpty())
			{
				builder.setNegativeButton(cancelBtnText , new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						//取消按钮事件
						Log.d("RecordAlert", "Cancel");
						NativeEngine.SendCbEvent(79, -206, "", "");
					}
				});
			}
			AlertDialog dlg = builder.create();
			dlg.show();

		}
		else
		{
			NativeEngine.SendCbEvent(79, -2, "", "");
		}
	}



	static void showRecordAlert(final Context ctx,  final String title, final String message, final String okBtnText , final String cancelBtnText)
	{
		// Returns at once; the dialog and its callback come later on the main thread.
		YMAlert.getInstance().post(new Runnable() {
			@Override
			public void run() {
				YMAlert.getInstance().showRecordAlertDialog(ctx, title, message, okBtnText, cancelBtnText);
			}
		});
	}

}
