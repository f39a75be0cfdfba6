package com.branoro.web.finace.identification;

import com.fenvatia.android.image.CardRecognizer;
import com.fenvatia.android.result.CardResult;

/**
 * Photographs a bank card and reads its number with the line engine (CardRecognizer.recognizeBytes);
 * the result goes to URL.CACHE_PATH/EXBankCardInfo for MideaFinancePlugin.
 */
public class BankMainActivity extends IdCardActivity {

	@Override
	protected CardResult recognize(byte[] jpeg) {
		return new CardRecognizer().recognizeBytes(jpeg);
	}

	@Override
	protected String resultFileName() {
		return "EXBankCardInfo";
	}
}
