/*
 * Provides an on-screen dial pad that edits a phone number field without the system keyboard and
 * starts a call from it. onCreate hides the soft keyboard, then routes each pad button to a
 * handler. Digit and symbol buttons insert a character at the cursor through input, and the delete
 * button removes text through delete and longDelete. callBegin checks the typed number with
 * isMobileNO. If the number passes, beginCallWay offers two ways to place the call in an action
 * sheet.
 */
package com.branoro.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.CallBean;
import com.branoro.bean.ToastBean;
import com.branoro.connect.R;
import com.branoro.utils.AppUtil;
import com.branoro.widget.ActionSheet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialerActivity extends McBaseActivity {
	@BindView(R.id.phone_num)
	EditText phone_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialer2);
		ButterKnife.bind(this);
		// Runs early so that tapping the field never raises the keyboard; characters arrive only
		// from the pad buttons.
		hideSoftInputMethod(phone_num);
		getCustomActionBar().setTitle(getString(R.string.dialer_keybod));
		phone_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		View dialNum0Button = findViewById(R.id.dialNum0);
		View dialNum1Button = findViewById(R.id.dialNum1);
		View dialNum2Button = findViewById(R.id.dialNum2);
		View dialNum3Button = findViewById(R.id.dialNum3);
		View dialNum4Button = findViewById(R.id.dialNum4);
		View dialNum5Button = findViewById(R.id.dialNum5);
		View dialNum6Button = findViewById(R.id.dialNum6);
		View dialNum7Button = findViewById(R.id.dialNum7);
		View dialNum8Button = findViewById(R.id.dialNum8);
		View dialNum9Button = findViewById(R.id.dialNum9);
		View dialjButton = findViewById(R.id.dialj);
		View dialxButton = findViewById(R.id.dialx);
		View deleteButton = findViewById(R.id.iv_delete);
		View callBeginButton = findViewById(R.id.iv_call_begin);
		// A lookup yields null if the layout lacks that id, so each listener is set only on a view
		// that exists.
		if (dialNum0Button != null) {
			dialNum0Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum0();
				}
			});
		}
		if (dialNum1Button != null) {
			dialNum1Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum1();
				}
			});
		}
		if (dialNum2Button != null) {
			dialNum2Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum2();
				}
			});
		}
		if (dialNum3Button != null) {
			dialNum3Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum3();
				}
			});
		}
		if (dialNum4Button != null) {
			dialNum4Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum4();
				}
			});
		}
		if (dialNum5Button != null) {
			dialNum5Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum5();
				}
			});
		}
		if (dialNum6Button != null) {
			dialNum6Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum6();
				}
			});
		}
		if (dialNum7Button != null) {
			dialNum7Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum7();
				}
			});
		}
		if (dialNum8Button != null) {
			dialNum8Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum8();
				}
			});
		}
		if (dialNum9Button != null) {
			dialNum9Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialNum9();
				}
			});
		}
		if (dialjButton != null) {
			dialjButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialj();
				}
			});
		}
		if (dialxButton != null) {
			dialxButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialx();
				}
			});
		}
		if (deleteButton != null) {
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete();
				}
			});
			// Returning true consumes the long press, so a plain click is not also fired after the
			// field is cleared.
			deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					longDelete();
					return true;
				}
			});
		}
		if (callBeginButton != null) {
			callBeginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBegin();
				}
			});
		}
	}

	// Keeps the soft keyboard hidden while the field stays focusable
	public void hideSoftInputMethod(EditText ed) {
		// Hides the keyboard at window level; the per-field setting below stops focus on ed from
		// bringing it back.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		String methodName = null;
		// The method name is chosen by API level: setShowSoftInputOnFocus from 16 and
		// setSoftInputShownOnFocus for 14 and 15. Below 14 there is no name, and the field falls
		// back to TYPE_NULL input.
		if (Build.VERSION.SDK_INT >= 16) {
			methodName = "setShowSoftInputOnFocus";
		} else if (Build.VERSION.SDK_INT >= 14) {
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			ed.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName,
						boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				// Passing false turns off showing the keyboard on focus for this field only.
				setShowSoftInputOnFocus.invoke(ed, false);
			} catch (NoSuchMethodException e) {
				// When the named method is not found, TYPE_NULL input is used as the fallback.
				ed.setInputType(InputType.TYPE_NULL);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Accepts either an 11-digit number starting with 13, 14, 15, 17 or 18, or any run of 9 to 13
	 * digits, since the second pattern is 2 to 5 digits followed by 7 to 8. Both checks use
	 * matches, so the whole string must fit, and a string containing "#" or "*" fails both. For
	 * example, "13800000000" passes the first pattern, "0101234567" (10 digits) passes the second,
	 * and "12345678" (8 digits) fails both.
	 */
	public static boolean isMobileNO(String mobiles) {
Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		Pattern p2 = Pattern.compile("\\d{2,5}"+"\\d{7,8}");
		Matcher m2 = p2.matcher(mobiles);
		return m.matches() || m2.matches();
	}

	void beginCallWay(final String phone_num) {
		// onOtherButtonClick treats i == 0 as the first title here, the special line, and any
		// other index as the normal line, so this order must match that branch.
		List<String> ways = new ArrayList<>();
		ways.add(0, getString(R.string.special_line));
		ways.add(1, getString(R.string.normal_line));
		ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean b) {

			}
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int i, ActionSheet.ActionItem actionItem) {
				if (i == 0) {
					// Special line: shows a loading indicator and hands the number to CallBean
					// with an empty second argument. The indicator is hidden after a fixed delay
					// rather than when the call finishes.
					showLoading(false);
					CallBean.getInstance().telCall(phone_num, "");
					delayHindLoading();
				} else {
					AppUtil.doCallAction(phone_num,context);
				}

			}
		};
		ActionSheet.newBuilder(context,getSupportFragmentManager()).setCancelButtonTitle(com.melletix.k9.
				R.string.cancel).setOtherButtonTitles(ways.toArray(new String[0])).setCancelableOnTouchOutside(true).setListener(listener).build().show();
	}

	void delayHindLoading(){
		// hideLoading runs 2000 ms after this call, on the thread that created this Handler.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideLoading();
			}
		},2000);
	}

	/**
	 * Inserts num at the cursor and moves the cursor one place right. Input is refused only once
	 * the text is longer than 12 characters, so the field can reach 13. At length 12 the check
	 * still passes and the insert makes 13, after which further characters are ignored. For
	 * example, "1234" with the cursor at 2 and num "9" becomes "12934" with the cursor at 3.
	 */
	private void input(String num) {
		int index = phone_num.getSelectionStart();
		String oldPX = phone_num.getText().toString();
		int maxLenX=12;
		if (oldPX.length() <= maxLenX) {
			// The tail starts at getSelectionStart, which is evaluated before setText runs, so it
			// equals index.
			phone_num.setText(oldPX.substring(0, index) + num
					+ oldPX.substring(phone_num.getSelectionStart(), oldPX.length()));
			phone_num.setSelection(index + 1, index + 1);
		}
	}

	void dialNum0() {
		input("0");
	}

	void dialNum1() {
		input("1");
	}

	void dialNum2() {
		input("2");
	}

	void dialNum3() {
		input("3");
	}

	void dialNum4() {
		input("4");
	}

	void dialNum5() {
		input("5");
	}

	void dialNum6() {
		input("6");
	}

	void dialNum7() {
		input("7");
	}

	void dialNum8() {
		input("8");
	}

	void dialNum9() {
		input("9");
	}

	void dialj() {
		input("#");
	}

	void dialx() {
		input("*");
	}

	/**
	 * Removes the one character before the cursor; at position 0 nothing happens. For example,
	 * "1234" with the cursor at 2 becomes "134" with the cursor at 1.
	 */
	void delete() {
		int index = phone_num.getSelectionStart();
		if (index > 0) {
			String oldPX = phone_num.getText().toString();
			phone_num.setText(oldPX.substring(0, index - 1) + oldPX.substring(
					phone_num.getSelectionStart(), oldPX.length()));
			phone_num.setSelection(index - 1, index - 1);
		}
	}

	void longDelete() {
		phone_num.setText("");
	}

	/**
	 * Empty input and input that fails isMobileNO each show a toast instead of calling; only a
	 * passing number reaches beginCallWay.
	 */
	void callBegin() {
		String phone_str = phone_num.getText().toString();
		if (phone_str.length() > 0) {
			boolean isPhoneNum = isMobileNO(phone_str);
			if (isPhoneNum) {
				beginCallWay(phone_str);
			} else {
				ToastBean.getInstance().showToast("号码不正确");
			}
		} else {
			ToastBean.getInstance().showToast("号码不能为空");
		}
	}

}
