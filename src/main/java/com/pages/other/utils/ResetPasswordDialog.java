/*
 * A password reset dialog that cannot be cancelled, inflated from a layout holding two password
 * fields, an error line and a commit button. Both the confirm field's Done action and the commit
 * button run the same checks. A password that passes locks the inputs and starts ResetPasswordTask
 * on a daemon thread, which calls submitPassword. The router response is posted back to the
 * Activity's UI thread: success shows a toast and dismisses the dialog, while failure unlocks and
 * clears both fields. The context must be an Activity, and the back key is handed to a
 * BackListener when one is set.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import n2018.util.ScreenInfo;

import java.util.HashMap;
import java.util.Map;

public final class ResetPasswordDialog extends BaseDialog
{
	/**
	 * Static cache shared by every instance, filled on the first call to getAcceptedChars.
	 */
	private static char[] acceptedChars = null;
	LinearLayout layout;	
	SecurEditText passwordInput;
	SecurEditText confirmInput;
	TextView	 errorText;
	Button commitButton;
	
	public interface BackListener
	{
		void onBack();
	}
	BackListener backListener = null;
	
	public ResetPasswordDialog(Context context)
	{
		// With cancelable false, neither back nor an outside touch closes the dialog through
		// Dialog's own handling.
		super(context, false);
	}

	@Override
	protected final void buildContent()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		ScreenInfo info = ScreenInfo.get(context);
		// The dialog width is seven tenths of the screen width, passed through ScreenInfo.scale.
		int width = ScreenInfo.scale(info.width / 10f * 7);
		// A throwaway LinearLayout parent lets the root's layout attributes resolve without
		// attaching the view to anything.
		layout = (LinearLayout) inflater.inflate(R.layout.dlg_reset_passowrd, new LinearLayout(context), false);
		// The inner subclass reads this instance's fields, so that outside touches hide the
		// keyboard and back presses reach backListener.
		dialog = new TouchDismissDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		passwordInput = (SecurEditText)layout.findViewById(R.id.edtPassowrd);
		confirmInput = (SecurEditText)layout.findViewById(R.id.edtPassowrdConfirm);
		commitButton = (Button)layout.findViewById(R.id.btnCommit);
		errorText = (TextView)layout.findViewById(R.id.tvError);
		setPrintableAsciiOnly(passwordInput);
		setPrintableAsciiOnly(confirmInput);
		passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		confirmInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		confirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Enter from a hardware keyboard can arrive as IME_ACTION_UNSPECIFIED, so that
				// case also submits.
				if (actionId == EditorInfo.IME_ACTION_DONE ||  actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
				{
					ViewLayoutUtils.hideKeyboardAndClearFocus(layout, passwordInput, confirmInput);
					errorText.setText(null);					
					String password = passwordInput.getText().toString();
					String confirmation = confirmInput.getText().toString();					
					boolean hasError = true;
					// Checks run in order and the first match picks the message: "abcd" is too
					// short, while "abcde" with confirmation "abcdf" is a mismatch.
					if (password.equals("admin") || password.length() < 5 || (!password.equals(confirmation)))
					{
						if (password.equals("admin"))
							errorText.setText(R.string.error_reset_password_admin);
						else if (password.length() < 5)
							errorText.setText(R.string.error_reset_password_invalid);
						else
							errorText.setText(R.string.error_reset_password_not_same);
						// hasError stays true only when all three checks pass, and only then is
						// the request thread started.
						hasError = false;
					}
					if (hasError)
					{
						// The inputs are locked before the thread starts, so a second tap cannot
						// send another request. The failure branch of submitPassword unlocks them.
						setInputsEnabled(false);
						Thread t = new Thread(new ResetPasswordTask(ResetPasswordDialog.this));
						t.setDaemon(true);
						t.start();
					}
				
				}
				// Returning false leaves the action to the editor's default handling.
				return false;
			}			
		});
		commitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewLayoutUtils.hideKeyboardAndClearFocus(layout, passwordInput, confirmInput);
				errorText.setText(null);	
				String password = passwordInput.getText().toString();
				String confirmation = confirmInput.getText().toString();
				boolean hasError = true;
				if (password.equals("admin") || password.length() < 5 || (!password.equals(confirmation)))
				{
					if (password.equals("admin"))
						errorText.setText(R.string.error_reset_password_admin);
					else if (password.length() < 5)
						errorText.setText(R.string.error_reset_password_invalid);
					else
						errorText.setText(R.string.error_reset_password_not_same);
					hasError = false;
				}
				if (hasError)
				{
					setInputsEnabled(false);
					Thread t = new Thread(new ResetPasswordTask(ResetPasswordDialog.this));
					t.setDaemon(true);
					t.start();
				}
			}			
		});
		// A touch anywhere on the panel hides the keyboard. Returning false lets the touch carry
		// on to child views.
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ViewLayoutUtils.hideKeyboardAndClearFocus(layout, passwordInput, confirmInput);
				return false;
			}
		});		
	}

	/**
	 * The outcome is reported through toasts and dismissal, so any listener passed here is
	 * ignored.
	 */
	@Override
	public final void setButtonClickListener(DialogListener listener)
	{
	}
	
	public final void show()
	{
		dialog.show();		
	}
	
	public final void cancel()
	{
		// Dismisses regardless of the cancelable flag.
		dialog.dismiss();
	}
	
	final class TouchDismissDialog extends Dialog
	{
		public TouchDismissDialog(Context context)
		{
			super(context, R.style.Dialog);
		}
		
		final @Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Only touches judged outside the window hide the keyboard. With the dialog not
			// cancelable, the super call does not close it.
			if (isShowing())
				if (shouldCloseOnTouch(this, getContext(), event))
					ViewLayoutUtils.hideKeyboardAndClearFocus(layout, passwordInput, confirmInput);
			return super.onTouchEvent(event);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Back is consumed only when a listener is set. Otherwise it goes to Dialog, which
			// does not cancel a non-cancelable dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (backListener != null)
				{
					backListener.onBack();
					return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public final void setOnBackListener(BackListener listener)
	{
		backListener = listener;
	}
	
	private static void setPrintableAsciiOnly(EditText et)
	{
		et.setKeyListener(new DigitsKeyListener()
		{
			@Override
			public int getInputType() {return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;}
			
			@Override
			protected final char[] getAcceptedChars()
			{			
				if (acceptedChars == null)
				{
					StringBuilder sb = new StringBuilder(256);
					// Codes 32 to 126 inclusive, space through tilde, give 95 accepted characters.
					for (char c = 32; c <= 126; c++)
						sb.append(c);
					acceptedChars = sb.toString().toCharArray();
				}
				return acceptedChars;
			}
		});
	}
	
	private static boolean shouldCloseOnTouch(Dialog owner, Context context, MotionEvent event)
	{
		// Only ACTION_DOWN is judged. A point counts as outside when it lies beyond the decor
		// view's bounds by more than the touch slop: with slop 16 and width 500, x = -10 is inside
		// and x = 520 is outside.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
			View decorView = owner.getWindow().getDecorView();
			boolean result = !(x >= -slop && y >= -slop && x <= decorView.getWidth() + slop && y <= decorView.getHeight() + slop);
			return result && owner.getWindow().peekDecorView() != null;
		}
		return false;
	}
	
	/** While waiting the inputs are locked. */
	public final void setWaiting(boolean waiting)
	{
		setInputsEnabled(!waiting);
	}
	
	private void setInputsEnabled(boolean enabled)
	{
		passwordInput.setEnabled(enabled);
		confirmInput.setEnabled(enabled);
		// Only clickability is switched, so the button keeps its enabled look while waiting.
		commitButton.setClickable(enabled);
	}
	
	/**
	 * Called from ResetPasswordTask on a background thread. The field text is sent under the key
	 * "password".
	 */
	public final void submitPassword()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("password", passwordInput.getText().toString());
		ResponseCallback callback = new ResponseCallback()
		{
			@Override
			public void onResponse(int code, String xmlText)
			{
				// Non-200 responses count as a failure, so the inputs are unlocked again.
				{
					// Because && short-circuits, stringToIntDefault is reached only for code 200,
					// and success requires the "pwd" element to parse to 1.
					String ok = code == 200 ? XmlResponseParser.getXmlMarkContent(xmlText, "pwd") : null;
					final boolean success = code == 200 && XmlResponseParser.stringToIntDefault(ok) == 1;
					// Throws ClassCastException unless the dialog was built with an Activity
					// context.
					final Activity act = ((Activity)context);
					// UI changes are posted here so they run on the main thread whatever thread
					// delivers the response.
					act.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (success)
							{
								Toast.makeText(context, R.string.toast_reset_password_success, Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
							else
							{
								setInputsEnabled(true);
								// On failure both fields are cleared so the user types the
								// password and its confirmation again.
								passwordInput.setText(null);
								confirmInput.setText(null);
								Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();	
							}
						}
					});					
				}
			}
		};
		// A request that throws never reaches the callback, so it is told of the failure here.
		if (RouterClient.requestPost("wxml/set_basic_logout.xml", params, callback) == 5)
			callback.onResponse(0, null);
	}
}
