/*
 * Builds the screen where a user sets up a red envelope of type Lucky, Common or Direct, with a
 * share count, an amount and a greeting, and then sends it. Text watchers on the count and amount
 * fields rerun check(), or check2() when isLeader is set. Both parse the fields into the shared
 * quantity, total and sum fields, colour bad fields red and enable or disable the submit button.
 * Submitting goes through handlePay; for Direct a contact picker runs first and its result comes
 * back through onActivityResult. generateRed then signs and posts the request, newHandlePay passes
 * the response to the wallet as a WalletPayLuckyMoneyEvent, and the LmPayEvent subscriber posts an
 * LmChatEvent from the stored response and finishes.
 */
package com.branoro.luckymoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.event.WalletPayLuckyMoneyEvent;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.manager.SignedRestManager;
import com.branoro.luckymoney.adapter.GreetListAdapter;
import com.branoro.luckymoney.model.GreetItem;
import com.branoro.luckymoney.model.RedEnvelopeResponse;
import com.branoro.luckymoney.type.RedEnvelopeType;
import com.branoro.luckymoney.event.LmChatEvent;
import com.branoro.luckymoney.event.LmPayEvent;
import com.branoro.luckymoney.rest.request.PackRedEnvelopeRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 创建红包
 */
public class CreateActivity extends BaseActivity {

	/**
	 * Log tag used when a parse inside check or check2 throws.
	 */
	private static String TAG = CreateActivity.class.getSimpleName();

	/**
	 * EXTRA_JID carries sid to the contact picker; EXTRA_JIDS is read back from its result as a
	 * string array and joined with commas.
	 */
	public static final String EXTRA_JID = "jid";
	public static final String EXTRA_JIDS = "jids";

	@BindString(R2.string.lm_luckymoney)
	String lm_luckymoney;

	@BindString(R2.string.lm_common_luckymoney)
	String lm_common_luckymoney;

	@BindString(R2.string.lm_fightluck_luckymoney)
	String lm_fightluck_luckymoney;

	@BindString(R2.string.lm_directional_luckymoney)
	String lm_directional_luckymoney;

	@BindString(R2.string.lm_individual_amount)
	String lm_individual_amount;

	@BindString(R2.string.lm_total_money)
	String lm_total_money;

	/**
	 * Parallel arrays of greeting texts and their labels; afterViews reads indices 0 to 4 of both,
	 * so each needs at least five entries.
	 */
	@BindArray(R2.array.lm_greeting_arr)
	String[] lm_greeting_arr;

	@BindArray(R2.array.lm_greeting_type_arr)
	String[] lm_greeting_type_arr;

	@BindView(R2.id.lm_create_sv)
	ScrollView lm_create_sv;

	@BindView(R2.id.lm_create_ge_tv)
	TextView lm_create_ge_tv;

	@BindView(R2.id.lm_create_yuan_tv)
	TextView lm_create_yuan_tv;

	@BindView(R2.id.lm_type1_tv)
	TextView type1_tv;

	@BindView(R2.id.lm_type2_tv)
	TextView type2_tv;

	@BindView(R2.id.lm_type3_tv)
	TextView type3_tv;

	@BindView(R2.id.change_layout)
	View change_layout;

	@BindView(R2.id.quantity_layout)
	View quantity_layout;

	@BindView(R2.id.change_tv)
	TextView quantity_tv;

	@BindView(R2.id.change_et)
	EditText quantity_et;

	@BindView(R2.id.total_tv)
	TextView total_tv;

	@BindView(R2.id.total_et)
	EditText total_et;

	@BindView(R2.id.total_iv)
	ImageView total_iv;

	@BindView(R2.id.error_tv)
	TextView error_tv;

	@BindView(R2.id.sum_tv)
	TextView sum_tv;

	@BindView(R2.id.summit_btn)
	Button summit_btn;

	@BindView(R2.id.lm_greeting_et)
	EditText greeting_et;

	@BindView(R2.id.lm_quantity_tips_tv)
	TextView quantity_tips_tv;

	@BindView(R2.id.lm_total_tips_tv)
	TextView total_tips_tv;

	/**
	 * Drives the title, amount label, tips, validation limits and request type; set from the
	 * "type" extra and replaced by the clickType handlers.
	 */
	RedEnvelopeType type;

	GreetListAdapter greetAdapter;
	// 祝福语PopuWindow
	private PopupWindow greetPopu;

	/**
	 * Amount parsed from the amount field; for Lucky it is the whole amount, for Common and Direct
	 * it is the amount per share.
	 */
	private BigDecimal total;

	/**
	 * Whole amount to pay: equal to total for Lucky, total × quantity otherwise; clickSummit tests
	 * it and the request sends it as total_amount.
	 */
	private BigDecimal sum;

	/**
	 * Last share count that parsed as an int; a failed parse leaves the previous value in place.
	 */
	private int quantity;

	private SharedPreferences preferences;

	String sid;

	String uid;

	boolean change;

	/**
	 * When set, the count field is hidden and fixed at "1".
	 */
	boolean isSingle;

	int limit;

	/**
	 * Selects check2 for validation and "mxp" as the request source.
	 */
	boolean isLeader;

	private SignedRestManager lmBeanNew;

	private RedEnvelopeResponse lmInfo;

	/**
	 * Response kept by newHandlePay and read by the LmPayEvent subscriber once payment succeeds.
	 */
	private RedEnvelopeResponse newValue;

	/**
	 * Upper bound on Direct shares, 10 when the "members" extra is absent.
	 */
	private int groupNum;

	private int curSendRecordId;

	/**
	 * Subscription of the pack request, disposed in onDestroy.
	 */
	private Disposable packDisposable;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lm_create);
		// Binding must come before afterViews, which reads the bound views, strings and arrays.
		ButterKnife.bind(this);
		StatusBarUtil.updateStateBar(getResources().getColor(R.color.lm_redee),this);
		// The extra must be present, because the switch on type in afterViews throws
		// NullPointerException on a null enum.
		type = (RedEnvelopeType) getIntent().getSerializableExtra("type");
		change = getIntent().getBooleanExtra("change", false);
		isSingle = getIntent().getBooleanExtra("isSingle", false);
		uid = getIntent().getStringExtra("uid");
		sid = getIntent().getStringExtra("sid");
		limit = getIntent().getIntExtra("limit", 0);
		isLeader = getIntent().getBooleanExtra("isLeader", false);
		groupNum = getIntent().getIntExtra("members", 10);
		afterViews();
	}

	/**
	 * Rebuilds the greeting adapter and popup, resets total and sum to zero and applies
	 * type-specific labels; the clickType handlers call it again, and each call adds another pair
	 * of text watchers.
	 */
	public void afterViews() {
		greetAdapter = new GreetListAdapter(this);
		lmBeanNew = SignedRestManager.getInstance(this);
		// Clearing first keeps repeated calls from stacking duplicate greetings.
		greetAdapter.clear();
		for (int i = 0; i < 5; i++) {
			greetAdapter.addItem(new GreetItem(lm_greeting_type_arr[i],lm_greeting_arr[i]));
		}
		View popuView = View.inflate(this, R.layout.view_greetings_popu, null);
		// 祝福语popuwindow布局内的listview
		ListView lv_greeting = (ListView) popuView.findViewById(R.id.lm_greet_listview);
		lv_greeting.setAdapter(greetAdapter);
		// 祝福语选择点击监听
		lv_greeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GreetItem item = (GreetItem) parent.getItemAtPosition(position);
				if (item != null) {
					greeting_et.setText(item.getName());
				}
				hideChoose();
			}
		});
		// 祝福语popuwindow布局内的取消textview
		TextView tv_close = (TextView) popuView.findViewById(R.id.lm_greets_cancle);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideChoose();
			}
		});
		greetPopu = new PopupWindow(popuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		total = new BigDecimal(0);
		sum = new BigDecimal(0);
		// Watchers are added further down, so on the first call this "1" does not trigger a check.
		if (isSingle) {
			quantity_layout.setVisibility(View.GONE);
			quantity_et.setText("1");
			total_et.requestFocus();
		}
		// Only an empty greeting gets the default, so text the user typed survives a type switch.
		if (TextUtils.isEmpty(greeting_et.getText())) {
			greeting_et.setText(lm_greeting_arr[0]);
		}
		getCustomActionBar().setBackImageButton(R.drawable.mc_ic_arrow_left);
		// Each type hides the button that would select itself and shows the other two: type1
		// selects Lucky, type2 Common, type3 Direct.
		switch (type) {
			case Lucky:
				getCustomActionBar().setTitle(lm_fightluck_luckymoney);
				type1_tv.setVisibility(View.GONE);
				type2_tv.setVisibility(View.VISIBLE);
				type3_tv.setVisibility(View.VISIBLE);
				break;
			case Common:
				getCustomActionBar().setTitle(lm_common_luckymoney);
				type1_tv.setVisibility(View.VISIBLE);
				type2_tv.setVisibility(View.GONE);
				type3_tv.setVisibility(View.VISIBLE);
				break;
			case Direct:
				getCustomActionBar().setTitle(lm_directional_luckymoney);
				type1_tv.setVisibility(View.VISIBLE);
				type2_tv.setVisibility(View.VISIBLE);
				type3_tv.setVisibility(View.GONE);
				break;
		}
		// Lucky labels the amount as a total and shows the icon; Common and Direct label it as a
		// per-share amount with their own maximum tip.
		if (type == RedEnvelopeType.Lucky) {
			total_tv.setText(lm_total_money);
			total_iv.setVisibility(View.VISIBLE);
			total_tips_tv.setText(getString(R.string.lm_everyone_get_one_random));
		} else {
			total_tv.setText(lm_individual_amount);
			total_iv.setVisibility(View.GONE);
			if (type == RedEnvelopeType.Common) {
				total_tips_tv.setText(getString(R.string.lm_amount_each_max200));
			} else if (type == RedEnvelopeType.Direct){
				total_tips_tv.setText(getString(R.string.lm_amount_each_max1000));
			}
		}
		if (sum.doubleValue() > 0 && quantity > 0) {
			sum_tv.setText("\u00A5" + StringUtil.formatDecimal(sum.doubleValue()));
			if (type == RedEnvelopeType.Lucky) {
				total_et.setText(StringUtil.formatDecimal(sum.doubleValue()));
			} else {
				total_et.setText(StringUtil.formatDecimal(sum.doubleValue() / quantity));
			}
		}
		change_layout.setVisibility(change ? View.VISIBLE : View.GONE);
		if (limit > 0) {
			quantity_tips_tv.setVisibility(limit > 0 ? View.VISIBLE : View.GONE);
			// Fills the tip text with the limit count.
			quantity_tips_tv.setText(String.format(getString(R.string.lm_group_total_people), limit));
		}

		// Any edit to the count clears the error text at once, and the fields are revalidated
		// after the change.
		quantity_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				error_tv.setVisibility(View.GONE);
				error_tv.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isLeader) {
					check2();
				} else {
					check();
				}
			}
		});

		// Amount edits revalidate the same way as count edits.
		total_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isLeader) {
					check2();
				} else {
					check();
				}
			}
		});

	}

	@OnClick(R2.id.lm_type1_tv)
	void clickType1() {
		type = RedEnvelopeType.Lucky;
		// afterViews resets sum to zero before check recomputes it; check runs here whatever
		// isLeader is.
		afterViews();
		check();
	}

	@OnClick(R2.id.lm_type2_tv)
	void clickType2() {
		type = RedEnvelopeType.Common;
		afterViews();
		check();
	}

	@OnClick(R2.id.lm_type3_tv)
	void clickType3() {
		type = RedEnvelopeType.Direct;
		afterViews();
		check();
	}

	@OnClick(R2.id.lm_choose_tv)
	void clickChoose() {
		// Hides the keyboard, shows the greeting list at the bottom and dims the window to 0.6;
		// the dismiss listener restores full alpha.
		SystemUtil.hideSoftInput(this);
		// An empty BitmapDrawable background together with outside-touchable lets a touch outside
		// close the popup.
		greetPopu.setBackgroundDrawable(new BitmapDrawable());
		greetPopu.setFocusable(true);
		greetPopu.setOutsideTouchable(true);
		View rootView = LayoutInflater.from(this).inflate(R.layout.activity_lm_create, null);
		greetPopu.showAtLocation(rootView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		backgroundAlpha(0.6f);
		greetPopu.setOnDismissListener(new PopupDismissListener());
	}

	/**
	 * Does nothing when the popup was never shown or is already closed.
	 */
	void hideChoose() {
		if (greetPopu != null && greetPopu.isShowing()) {
			greetPopu.dismiss();
		}
	}

	@OnClick(R2.id.summit_btn)
	void clickSummit() {
		// Checked in order: greeting over 30 characters once newlines are removed, sum not above
		// zero, sum of 5000 or more (confirm first), otherwise pay. For example, a sum of 6000
		// opens the dialog: OK calls handlePay, Cancel does nothing, and the dialog cannot be
		// dismissed any other way.
		if (greeting_et.getText().toString().replaceAll("\n", "").length() > 30) {
			Toast.makeText(this, getString(R.string.lm_error_maxstr30),
					Toast.LENGTH_SHORT).show();
		} else if (sum.doubleValue() <= 0) {
			Toast.makeText(this,getString(R.string.lm_error_gt_0),
					Toast.LENGTH_SHORT).show();
		} else if (sum.doubleValue() >= 5000.00) {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setMessage(R.string.lm_tips_max5000);
			builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface paramDialogInterface, int paramInt) {
					handlePay();
				}
			});

			builder.setNegativeButton(R.string.cancel, null);
			builder.setCancelable(false);
			builder.show();
		} else {
			handlePay();
		}
	}
	void handlePay() {
		// Direct needs recipients first, so it starts the picker with request code 100, which
		// onActivityResult matches; other types pack at once with no recipient ids.
		if (type == RedEnvelopeType.Direct) {
			Intent intent = new Intent(this, ChooseContactGroupActivity.class);
			intent.putExtra(EXTRA_JID, sid);
			intent.putExtra("quantity", quantity);
			intent.putExtra("type", type);
			startActivityForResult(intent, 100);
		} else {
			generateRed("");
		}
	}
	private void newHandlePay(RedEnvelopeResponse response) {
		// A null or unsuccessful response is dropped without a message, and loading has already
		// been hidden by the caller.
		if (response != null && response.isSuccess()) {
			newValue = response;
			// TreeMap keeps the parameter keys in sorted order.
			TreeMap<String, String> params = new TreeMap <>();
			params.put("packId", String.valueOf(response.getData().getRid()));
			params.put("packUserName", application.getMcUser().getUid());
			params.put("subject", "测试，暂时固定");
			params.put("type", String.valueOf(response.getData().getType()));
			params.put("message", response.getData().getMessage());
			//钱包支付需要的单位是分
			params.put("amount", String.valueOf((int) Math.round(response.getData().getTotalAmount()*100)));
			// Timeout in seconds, 86400 being 24 hours.
			params.put("timeoutSec", "86400");
			EventBus.getDefault().post(new WalletPayLuckyMoneyEvent(params));
		}
	}

	/**
	 * 付款事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LmPayEvent event) {
		// Relies on newValue having been set by newHandlePay before the wallet reports payment.
		if (event.isSuccess()) {
			LmChatEvent lmChatEvent = new LmChatEvent();
			lmChatEvent.setLmType(newValue.getData().getType());
			lmChatEvent.setRid(newValue.getData().getRid());
			lmChatEvent.setMessage(newValue.getData().getMessage());
			lmChatEvent.setReceiveId(sid);
			lmChatEvent.setReceiveUid(uid);
			// The receiver ids are an empty string when the response has no sendee.
			lmChatEvent.setReveiveIds(TextUtils.isEmpty(newValue.getData().getSendee())?"":newValue.getData().getSendee());
			lmChatEvent.setSendId(application.getMcUser().getUid());
			lmChatEvent.setSendRecordId(newValue.getData().getSendRecordId());
			EventBus.getDefault().post(lmChatEvent);
			finish();
		} else {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(CreateActivity.this, event.getErrMsg(),0).show();
		}
	}

	void generateRed(final String receivedIds) {
		// The request is built on the main thread from the current fields, so edits made while
		// signing do not change it.
		showLoading();
		final PackRedEnvelopeRequest request = getPackRedEnvelopeRequest(receivedIds);
		// Signing runs on an io thread; the signed map then comes back to the main thread, where
		// the pack call is subscribed with its own io/main threading.
		Observable.fromCallable(new Callable<Map<String, String>>() {
			@Override
			public Map<String, String> call() throws Exception {

				return signRequest();
			}

			public Map<String, String> signRequest() throws Exception {
				return lmBeanNew.signParams(request);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Map<String, String>>() {
					@Override
					public void accept(Map<String, String> signedRequest) throws Exception {
						requestPack(signedRequest);
					}

					public void requestPack(Map<String, String> map) throws Exception {
						// A failed pack call lands in onError below; a failed signing lands in the
						// second Consumer further down. Both hide loading and show the same toast.
						lmBeanNew.getRestClient().packRedEnvelope(map)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Observer<RedEnvelopeResponse>() {
									@Override
									public void onSubscribe(Disposable d) {
										// Only this inner subscription is kept, for disposal in
										// onDestroy.
										packDisposable = d;
									}

									@Override
									public void onNext(RedEnvelopeResponse o) {
										handleEnvelope(o);
									}

									public void handleEnvelope(RedEnvelopeResponse response) {
										hideLoading();
										newHandlePay(response);
									}
									@Override
									public void onError(Throwable e) {
										hideLoading();
										Toast.makeText(CreateActivity.this,
												getString(R.string.lm_generate_fail), Toast.LENGTH_SHORT).show();
										// String.valueOf turns a null message into the text
										// "null".
										Log.e("MLog", String.valueOf(e.getMessage()));

									}

									@Override
									public void onComplete() {

									}
								});
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
						hideLoading();
						Toast.makeText(CreateActivity.this,
								getString(R.string.lm_generate_fail), Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 matches handlePay; without the ids extra the recipient list stays an empty
		// string.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			String jid = "";
			if (data.hasExtra(EXTRA_JIDS)) {
				jid = StringUtil.listToString(data.getStringArrayExtra(EXTRA_JIDS), ',');
			}
			generateRed(jid);
		}
	}


	@Override
	protected void onDestroy() {
		if (packDisposable != null) {
			packDisposable.dispose();
		}
		super.onDestroy();
	}

	/**
	 * Takes a string resource id; any shown error also disables submit.
	 */
	void showError(Integer ch) {
		summit_btn.setEnabled(false);
		error_tv.setVisibility(View.VISIBLE);
		error_tv.setText(getResources().getText(ch));
	}

	/**
	 * Resets both field groups to black and enables submit; check and check2 call it first so each
	 * run starts clean.
	 */
	void hideError() {
		quantityLayoutToBlack();
		totalLayoutToBlack();
		summit_btn.setEnabled(true);
		error_tv.setVisibility(View.GONE);
		error_tv.setText("");
	}

	/**
	 * Validates in order: count present and positive, count at most groupNum for Direct or 1000
	 * otherwise, amount format, amount at least 0.01, greeting length, per-type limits, then sum
	 * at most 10000. Example: Common with 3 shares of 50 gives sum 150 and shows "¥150" (formatted
	 * by StringUtil).
	 */
	private void check() {
		try{
			hideError();
			String quantity_txt = quantity_et.getText().toString();
			String total_txt = total_et.getText().toString();
			String greet_txt = greeting_et.getText().toString().replaceAll("\n", "");

			if (TextUtils.isEmpty(quantity_txt)) {
				showError(R.string.lm_error_quantity1);
			} else {
				// Text beyond the int range throws here and is caught below.
				quantity = Integer.valueOf(quantity_txt);
				if (quantity <= 0) {
					quantityLayoutToRed();
					showError(R.string.lm_error_quantity1);
				} else {
					if (type == RedEnvelopeType.Direct) {
						if (quantity > groupNum) {
							quantityLayoutToRed();
							showError(R.string.lm_error_max_group_num);
							return;
						}
					} else {
						if (quantity > 1000) {
							quantityLayoutToRed();
							showError(R.string.lm_error_quantity1000);
							return;
						}
					}
					if(TextUtils.isEmpty(total_txt)) {
						// An empty amount only disables submit: no message is shown and sum keeps
						// its last value.
						summit_btn.setEnabled(false);
					} else {
						Float fv = Float.valueOf(total_txt);
						// The 0.009 threshold lets 0.01 pass despite float imprecision. Text like
						// "." throws here and is caught by the outer catch.
						if (fv < 0.009 ) {
							totalLayoutToRed();
							showError(R.string.lm_error_min);
							return;
						} else {
							// at most two decimal places are allowed
							try{
								// "12.345" splits into "12" and "345", three decimals, so it is
								// rejected. "12." splits into just "12" because trailing empty
								// parts are dropped, so index 1 throws and the catch reports the
								// same error.
								if (isFloat(total_txt) && total_txt.split("\\.")[1].length() > 2) {
									showError(R.string.lm_error_min_unit);
									totalLayoutToRed();
									return;
								}
							} catch (Exception e) {
								showError(R.string.lm_error_min_unit);
								totalLayoutToRed();
								return;
							}
						}
						// BigDecimal keeps the typed digits exactly for the arithmetic below.
						total = new BigDecimal(total_txt);
						if (total.doubleValue() < 0.009) {
							showError(R.string.lm_error_min);
							totalLayoutToRed();

						} else {
							if (greet_txt.length() > 30) {
								showError(R.string.lm_error_maxstr30);
							} else {
								switch (type) {
									case Lucky:
										// The average share is computed to 10 places. For example,
										// 1 yuan over 200 shares gives 0.005, below the minimum,
										// and 300 over 1 share exceeds 200.
										BigDecimal avg = total.divide(
												new BigDecimal(quantity), 10, BigDecimal.ROUND_HALF_UP);
										if (avg.doubleValue() < 0.0099) {
											totalLayoutToRed();
											showError(R.string.lm_error_min);
											return;
										}
										if (avg.doubleValue() > 200.00) {
											showError(R.string.lm_error_max200);
											totalLayoutToRed();
											return;
										}
										sum = total;
										break;
									case Common:
										if (total.doubleValue() > 200) {
											showError(R.string.lm_error_max200);
											totalLayoutToRed();
											return;
										}
										sum = total.multiply(new BigDecimal(quantity));
										break;
									case Direct:
										if (total.doubleValue() > 1000) {
											showError(R.string.lm_error_max1000);
											totalLayoutToRed();
											return;
										}
										sum = total.multiply(new BigDecimal(quantity));
										break;
									default:
										return;
								}
								// Example: Common at 200 per share × 60 shares gives 12000, over
								// the 10000 cap.
								if (sum.doubleValue() > 10000.00) {
									showError(R.string.lm_error_total10000);
									totalLayoutToRed();
								} else {
									sum_tv.setText("\u00A5" + StringUtil.formatDecimal(sum.doubleValue()));
									hideError();
								}
							}

						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception in parsing or arithmetic leaves submit disabled without a visible
			// message.
			summit_btn.setEnabled(false);
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Validation used when isLeader is set; it keeps the count, minimum amount and greeting
	 * checks.
	 */
	private void check2() {
		try{
			hideError();
			String quantity_txt = quantity_et.getText().toString();
			String total_txt = total_et.getText().toString();
			String greet_txt = greeting_et.getText().toString().replaceAll("\n", "");
			if (TextUtils.isEmpty(quantity_txt)) {
				showError(R.string.lm_error_quantity1);
			} else {
				quantity = Integer.valueOf(quantity_txt);
				if (quantity <= 0) {
					quantityLayoutToRed();
					showError(R.string.lm_error_quantity1);
				} else {
					// This path has no empty check, so an empty amount throws and is caught below.
					// It also skips the decimal-place, per-share maximum and 10000 checks.
					total = new BigDecimal(total_txt);
					if (total.doubleValue() < 0.009) {
						showError(R.string.lm_error_min);
						totalLayoutToRed();
					} else {
						if (greet_txt.length() > 30) {
							showError(R.string.lm_error_maxstr30);
						} else {
							// Every type updates sum here. Only Lucky also checks the average
							// share.
							switch (type) {
								// Lucky applies only the minimum-average test here; on success sum
								// equals total.
								case Lucky:
									BigDecimal avg = total.divide(
											new BigDecimal(quantity), 10, BigDecimal.ROUND_HALF_UP);
									if (avg.doubleValue() < 0.0099) {
										totalLayoutToRed();
										showError(R.string.lm_error_min);
									} else {
										sum = total;
										sum_tv.setText("\u00A5" + StringUtil.formatDecimal(sum.doubleValue()));
										hideError();
									}
									break;
								case Common:
								case Direct:
									// Submit stays enabled from the hideError call at the start of
									// this method.
									sum = total.multiply(new BigDecimal(quantity));
									sum_tv.setText("\u00A5" + StringUtil.formatDecimal(sum.doubleValue()));
									break;
							}
						}

					}
				}
			}
		} catch (Exception e) {
			summit_btn.setEnabled(false);
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * True for any text containing a dot, including "3.".
	 */
	public boolean isFloat(String val) {
		return val.lastIndexOf(".") > -1;
	}

	private void quantityLayoutToRed() {
		// Count label, field and unit turn the warning colour together; the black method below
		// undoes exactly these three.
		quantity_tv.setTextColor(getResources().getColor(R.color.lm_redwarn));
		quantity_et.setTextColor(getResources().getColor(R.color.lm_redwarn));
		lm_create_ge_tv.setTextColor(getResources().getColor(R.color.lm_redwarn));
	}

	private void quantityLayoutToBlack() {
		quantity_tv.setTextColor(getResources().getColor(R.color.black));
		quantity_et.setTextColor(getResources().getColor(R.color.black));
		lm_create_ge_tv.setTextColor(getResources().getColor(R.color.black));
	}

	private void totalLayoutToRed() {
		// Amount label, field and unit turn the warning colour together; totalLayoutToBlack
		// restores them.
		total_tv.setTextColor(getResources().getColor(R.color.lm_redwarn));
		total_et.setTextColor(getResources().getColor(R.color.lm_redwarn));
		lm_create_yuan_tv.setTextColor(getResources().getColor(R.color.lm_redwarn));
	}

	private void totalLayoutToBlack() {
		total_tv.setTextColor(getResources().getColor(R.color.black));
		total_et.setTextColor(getResources().getColor(R.color.black));
		lm_create_yuan_tv.setTextColor(getResources().getColor(R.color.black));
	}


	/**
	 * background alpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The whole window's alpha is changed: clickChoose sets 0.6 to dim it and the dismiss
		// listener sets 1 to restore it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	// restores the window alpha when the greeting popup is dismissed
	class PopupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	// 生成红包信息
	private PackRedEnvelopeRequest getPackRedEnvelopeRequest(String received__ids) {
		// Fills the request from the current state; received_id is uid or an empty string, and
		// received_ids is set only for Direct.
		PackRedEnvelopeRequest packredrequest = new PackRedEnvelopeRequest();
        packredrequest.setJid(application.getMcUser().getUid());
        if (!TextUtils.isEmpty(uid)) {
           packredrequest.setReceived_id(uid);
        } else {
           packredrequest.setReceived_id("");
        }
        if (type == RedEnvelopeType.Direct) {
           packredrequest.setReceived_ids(received__ids);
        }
        packredrequest.setMessage(greeting_et.getText().toString().trim());
        packredrequest.setQuantity(String.valueOf(quantity));
        // BigDecimal text keeps the scale, so 50.5 per share × 2 shares is sent as "101.0".
        packredrequest.setTotal_amount(String.valueOf(sum));
        packredrequest.setType(String.valueOf(type.getType()));
        // For Lucky this sends sum × quantity (10 over 4 shares gives 40); for other types it
        // sends sum / quantity to two places (150 over 3 gives 50.00).
        packredrequest.setUnit_amount(StringUtil.formatDecimal((type == RedEnvelopeType.Lucky
                ? sum.multiply(new BigDecimal(quantity))
                : sum.divide(new BigDecimal(quantity), 2, BigDecimal.ROUND_HALF_UP)).doubleValue()));
        if (isLeader) {
            // Leaders mark the request with source "mxp"; everyone else sends an empty source.
            packredrequest.setSrc("mxp");
        } else {
            packredrequest.setSrc("");
        }
		// The access token comes from the application's current user, the same user whose uid was
		// set as jid.
		packredrequest.setAccessToken(this.application.getMcUser().getAccessToken());
		return packredrequest;
	}
}
