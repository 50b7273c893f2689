// Stand-in for the credit-score SDK's callback (com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener).
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

public interface ICreditListener {
	void onComplete(Bundle bundle);

	void onError(Bundle bundle);

	void onCancel();
}
