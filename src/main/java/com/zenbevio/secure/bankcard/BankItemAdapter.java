/*
 * Shows a list of BankCardItem banks to pick from. Each row gets the bank name and a logo, plus a
 * check mark when its code equals selectedCode. It also gets grey styling and a grayscale logo
 * when BankCardSuspend reports the bank suspended. Logos come from bundled resources through the
 * shared BankCardCacheManager, or else are queued on a BitmapLoader started by the first getView.
 * A queued logo is matched back by tagging the ImageView with the bank code joined to the icon
 * checksum, which onLoaded rebuilds from the request.
 */
package com.zenbevio.secure.bankcard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.domain.BankCardCacheManager;
import com.zenbevio.secure.domain.BankCardItem;
import com.zenbevio.secure.domain.BankCardSuspend;
import com.zenbevio.secure.util.BitmapListener;
import com.zenbevio.secure.util.BitmapLoader;
import com.zenbevio.secure.util.BitmapRequest;
import com.zenbevio.secure.util.CommonUtils;

import java.io.File;
import java.util.List;

/**
 * 银行卡列表
 *
 */
public class BankItemAdapter extends BaseAdapter implements BitmapListener {
    public List items;
    public LayoutInflater inflater;
    public Context context;
    private final BankCardCacheManager cacheManager;
    /**
     * Code of the chosen bank; rows whose code matches show the check icon.
     */
    String selectedCode = "";
    int selectedIndex = 0;
    /**
     * Last parent given to getView, searched by onLoaded for the row waiting on a logo.
     */
    private ViewGroup parentView;
    private BitmapLoader imageLoader;

    /**
     * Constructor
     *
     */
    public BankItemAdapter(Context ctx, List list) {
        items = list;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        cacheManager = BankCardCacheManager.get(ctx.getApplicationContext());
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBankItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        parentView = parent;
        if (imageLoader == null) {
            initImageLoader();
        }
        return bindItemView(position, convertView, parent);
    }

    /**
     * 加载银行卡图标
     */
    private View bindItemView(int position, View convertView, ViewGroup parent) {
        final BankCardItem item = (BankCardItem) items.get(position);
        BankItemHolder h = null;
        if (convertView == null) {
            h = new BankItemHolder();
            // Inflating against the parent without attaching keeps the root layout params from the
            // row layout.
            convertView = inflater.inflate(R.layout.ll_stand_bank_item, parent, false);
            h.layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            h.logoView = (ImageView) convertView.findViewById(R.id.bank_logo);
            h.nameView = (TextView) convertView.findViewById(R.id.bank_code);
            h.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
            h.suspendText = (TextView) convertView.findViewById(R.id.bank_code_suspend);
            convertView.setTag(h);
        } else {
            h = (BankItemHolder) convertView.getTag();
        }
        h.nameView.setText(item.getName());
        // Suspended banks show the suspend label and a grey name; the else branch restores both on
        // recycled rows.
        if (isSuspended(item)) {
            h.suspendText.setVisibility(View.VISIBLE);
            h.nameView.setTextColor(Color.GRAY);
        } else {
            h.suspendText.setVisibility(View.GONE);
            h.nameView.setTextColor(context.getResources().getColor(R.color.ll_stand_darkgray));
        }
        int resId = cacheManager.getLogoByCode(item.getCode());
        if (resId != 0) {
            // Clears a code-plus-checksum tag left by a previous bank so a late download is not
            // drawn over this resource logo.
            h.logoView.setTag("");
            if (!isSuspended(item)) {
                h.logoView.setBackgroundResource(resId);
            } else {
                // Suspended banks get the resource drawable passed through CommonUtils.grayscale
                // instead of the plain resource.
                Drawable d = context.getResources().getDrawable(resId);
                CommonUtils.grayscale(d);
                h.logoView.setBackgroundDrawable(d);
            }
        } else {
            h.logoView.setBackgroundResource(0);
            loadLogo(item, h.logoView);
        }
        // Null-safe match against selectedCode; non-matching rows have the icon removed so a
        // recycled row does not keep an old mark.
        if (TextUtils.equals(item.getCode(), selectedCode)) {
            h.selectIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ll_stand_ic_selected));
        } else {
            h.selectIcon.setBackgroundDrawable(null);
        }
        return convertView;
    }

    /**
     * No bitmap is kept in memory here, so every bind of a row without a resource logo queues a
     * new request. The tag is the bank code followed by the item's icon_md5, so code A1 with
     * checksum ff gives A1ff.
     */
    private void loadLogo(BankCardItem item, ImageView logoView) {
        String url = cacheManager.getLogoUrlByCode(item.getCode());
        String logoMD5 = item.icon_md5;
        String code = item.getCode();
        logoView.setTag(code + logoMD5);
        imageLoader.enqueue(new BankLogoRequest(this, item, url));
    }

    public BankCardItem getBankItem(int pos) {
        if (items == null)
            return null;
        return (BankCardItem) items.get(pos);
    }

    protected void initImageLoader() {
        imageLoader = new BitmapLoader(context);
        imageLoader.setListener(this);
        // Must ensure the directory end with '/'
        imageLoader.setDirectory(new File(context.getCacheDir(), "banklogo").getAbsolutePath() + "/");
        imageLoader.start();
    }

    @Override
    public void onLoaded(BitmapRequest req) {
        // Grayscales the downloaded logo for suspended banks, as the resource path does, and draws
        // it only if a view still carries the same code-plus-checksum tag.
        if (req.bitmap != null) {
            String code = ((BankLogoRequest) req).getBankCode();
            String logoMD5 = req.getChecksum();
            BankCardItem item = ((BankLogoRequest) req).item;
            if (parentView != null) {
                ImageView view = (ImageView) parentView.findViewWithTag(code + logoMD5);
                if (view != null) {
                    BitmapDrawable d = new BitmapDrawable(req.bitmap);
                    if (isSuspended(item)) {
                        CommonUtils.grayscale(d);
                    }
                    view.setBackgroundDrawable(d);
                }
            }
        }
    }

    /**
     * A failed download leaves the logo blank until the row is bound again.
     */
    @Override
    public void onFailed(BitmapRequest req) {

    }

    /**
     * Only stored; rows show the new selection when they are next bound.
     */
    public void setSelectedCode(String code) {
        selectedCode = code;
    }

    public boolean isSuspended(BankCardItem item) {
        return BankCardSuspend.isSuspend(item.getCode(), item.getCardType());
    }

    /**
     * Stops the loader; this adapter holds no bitmaps to recycle.
     */
    public void release() {
        if (imageLoader != null) {
            imageLoader.quit();
        }
    }
}
