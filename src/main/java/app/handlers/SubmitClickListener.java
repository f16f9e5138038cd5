/*
 * Send button handler for the Support screen. It reads subject, message and name into Support's
 * fields through AppUtils.getInputText, then starts SendSupportTask only when all three are
 * non-empty. Otherwise it shows a short fill-all-fields toast.
 */
package app.handlers;

import android.view.View;

import core.util.common.helpers.AppUtils;
import lorsadex.app.R;
import lorsadex.app.Support;

public class SubmitClickListener implements View.OnClickListener {

	public final Support support;

	public SubmitClickListener(Support support) {
		this.support = support;
	}

	@Override
	public void onClick(View v) {
		support.subject = AppUtils.getInputText(support.subjectField, new StringBuilder(), "");
		support.message = AppUtils.getInputText(support.messageField, new StringBuilder(), "");
		support.name = AppUtils.getInputText(support.nameField, new StringBuilder(), "");
		// The fields are written even when this check fails.
		if (support.subject.length() != 0
				&& support.message.length() != 0 && support.name.length() != 0) {
			support.new SendSupportTask().execute();
		} else {
			AppUtils.showToast(support, R.string.fill_all_fields, support.context,
					android.widget.Toast.LENGTH_SHORT);
		}
	}

}
