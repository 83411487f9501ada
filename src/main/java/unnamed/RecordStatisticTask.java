/*
 * Sends statistic records through RecordStore and keeps one unsent record in preferences for
 * retry. run first resends any stored record and deletes it only when submit returns non-null. It
 * then submits the new record unless it is empty, and stores the new record when submit returns
 * null.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public final class RecordStatisticTask implements Runnable {
	public final Context mContext;
	public final String mRecord;

	public RecordStatisticTask(Context context, String record) {
		this.mContext = context;
		this.mRecord = record;
	}

	public final void run() {
		RecordStore helper = new RecordStore();

		try {
			String pendingRecord = PreferenceUtil.getString(this.mContext, "alipay_cashier_statistic_record", null);
			if (!TextUtils.isEmpty(pendingRecord)) {
				if (helper.submit(this.mContext, pendingRecord) != null) {
					PreferenceUtil.remove(this.mContext, "alipay_cashier_statistic_record");
				}
			}
		} catch (Throwable ignored) {
		}

		try {
			if (TextUtils.isEmpty(this.mRecord)) {
				return;
			}

			if (helper.submit(this.mContext, this.mRecord) == null) {
				// A single preference slot holds the pending record, so storing this one replaces
				// any earlier record still waiting.
				PreferenceUtil.putString(this.mContext, "alipay_cashier_statistic_record", this.mRecord);
			}
		} catch (IOException e) {
			// Keep the record so it is sent again on the next run
			PreferenceUtil.putString(this.mContext, "alipay_cashier_statistic_record", this.mRecord);
		} catch (Throwable ignored) {
		}

	}
}
