package com.zenbevio.secure.widget;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbevio.secure.R;

/**
 * Popup whose background follows the side of the anchor it is shown on.
 */
class InlineErrorPopup extends PopupWindow {
	// The popup's content; its background shows whether the popup sits above
	// or below the anchor
	private final TextView contentView;

	// true while the popup is shown above its anchor
	private boolean aboveAnchor = false;

	InlineErrorPopup(TextView contentView, int width, int height) {
		super(contentView, width, height);
		this.contentView = contentView;
	}

	/**
	 * Records the side and sets the matching background; pass true when the popup sits above its
	 * anchor.
	 */
	void updateBackground(boolean above) {
		aboveAnchor = above;
		if (aboveAnchor) {
			contentView.setBackgroundResource(R.drawable.ll_stand_popup_inline_error_above);
		} else {
			contentView.setBackgroundResource(R.drawable.ll_stand_popup_inline_error);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void update(int x, int y, int w, int h, boolean force) {
		// The base update may move the popup to the other side, so the background is swapped only
		// when that side has changed.
		super.update(x, y, w, h, force);
		boolean newAnchor = isAboveAnchor();
		if (newAnchor != aboveAnchor) {
			updateBackground(newAnchor);
		}
	}
}
