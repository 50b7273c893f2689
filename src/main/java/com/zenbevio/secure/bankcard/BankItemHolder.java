/*
 * Holds the row views that bindItemView looks up once per inflated bank row and keeps as its tag.
 */
package com.zenbevio.secure.bankcard;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BankItemHolder {
    RelativeLayout layout;
    ImageView logoView;
    public TextView suspendText;
    TextView nameView;
    ImageView selectIcon;
}
