/*
 * Binds a list of BankCard records to card rows showing bank name, logo, card type, background,
 * expiry mark, full and masked number, bound phone and agreement number. The first getView call
 * fetches the shared BankCardCacheManager and starts a BitmapLoader. A logo comes from a bundled
 * resource when the manager has one, otherwise from a memory map or a download. Downloads find
 * their row again because the icon view is tagged with the card's agreement number, which onLoaded
 * searches for under the last parent seen.
 */
package com.zenbevio.secure.bankcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.domain.BankCardCacheManager;
import com.zenbevio.secure.domain.BankCardSuspend;
import com.zenbevio.secure.util.BitmapListener;
import com.zenbevio.secure.util.BitmapLoader;
import com.zenbevio.secure.util.BitmapRequest;
import com.zenbevio.secure.util.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardAdapter extends BaseAdapter implements BitmapListener {
    public List cards;
    public LayoutInflater inflater;
    public Context context;
    private BitmapLoader imageLoader;
    /**
     * Last parent given to getView; onLoaded searches it for the view tagged with a finished
     * request's agreement number.
     */
    private ViewGroup parentView;
    private BankCardCacheManager cacheManager;
    /**
     * Downloaded logos keyed by agreement number, created on first need by loadLogo or onLoaded.
     */
    private Map bitmapCache;

    /**
     * Constructor
     *
     * @param items - List of BankCard
     */
    public BankCardAdapter(Context ctx, List items) {
        cards = items;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards == null ? null : (BankCard) cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        BankCard card = (BankCard) cards.get(position);
        return card.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.parentView = parent;
        if (cacheManager == null) {
            cacheManager = BankCardCacheManager.get(context.getApplicationContext());
        }

        if (imageLoader == null) {
            initImageLoader();
        }
        return bindCardView(position, convertView);
    }

    /**
     * 加载银行卡图标
     */
    private View bindCardView(int position, View convertView) {
        final BankCard ic = (BankCard) cards.get(position);
        BankCardHolder h = null;
        // A fresh row is inflated and its views looked up once into a holder kept as the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            h = new BankCardHolder();
            convertView = inflater.inflate(R.layout.ll_stand_card_item, null);

            h.cardBgLayout = (RelativeLayout) convertView.findViewById(R.id.ll_stand_bank_card_bg);// 银行卡背景
            h.bankIconView = (TextView) convertView.findViewById(R.id.ll_stand_bank_icon);// 银行图标
            h.bankNameView = (TextView) convertView.findViewById(R.id.ll_stand_bank_name);// 银行名称
            h.cardTypeView = (TextView) convertView.findViewById(R.id.ll_stand_card_type);// 银行卡类型
            h.cardNoView = (TextView) convertView.findViewById(R.id.ll_stand_card_no);// 银行卡号
            h.cardNoMaskedView = (TextView) convertView.findViewById(R.id.ll_stand_card_no_interception);// 银行NO
            h.bindPhoneView = (TextView) convertView.findViewById(R.id.ll_stand_bind_phone);//  绑定手机号
            h.agreementNoView = (TextView) convertView.findViewById(R.id.ll_stand_agreement_no);// 协议NO
            h.flagIcon = (ImageView) convertView.findViewById(R.id.ll_stand_gq);//过期图标
            convertView.setTag(h);
        } else {
            h = (BankCardHolder) convertView.getTag();
        }
        
        //银行名称
        String cardName = "";
        // Names longer than six characters are cut to the first six, so an eight-character name
        // shows its first six; empty names pass through unchanged.
        if(!CommonUtils.isEmpty(ic.getBank_name()) && ic.getBank_name().length() > 6){
        	cardName = ic.getBank_name().substring(0, 6);
        }else{
        	cardName = ic.getBank_name();
        }
        h.bankNameView.setText(cardName);

        // 加载银行图标
        int resId = cacheManager.getLogoByCode(ic.getBank_code());
        if (resId != 0) {
            // Clears any agreement-number tag left by a previous card on this recycled view, so a
            // late download for that card is not drawn over this resource logo.
            h.bankIconView.setTag("");
            h.bankIconView.setBackgroundResource(resId);
        } else {
            h.bankIconView.setBackgroundResource(0);
            loadLogo(ic, h.bankIconView);
        }
        
        // 区分信用卡、借记卡
    	if("1".equals(ic.getCard_type())){
    		// 信用卡背景
    		h.cardBgLayout.setBackgroundResource(R.drawable.ll_stand_bg_bank_card);
    	}else{
    		// 借记卡背景
    		h.cardBgLayout.setBackgroundResource(R.drawable.ll_stand_bg_bank_debit_card);
    	}
    	
    	// 过期标识
        if("2".equals(ic.getFlag_vdate())){
        	// Only flag value "2" shows the expired mark; every other value hides it, which also
        	// resets recycled rows.
        	h.flagIcon.setVisibility(View.VISIBLE);
        }else{
        	h.flagIcon.setVisibility(View.GONE);
        }
        
        //银行卡类型
        String cardType = "0".equals(ic.getCard_type()) ? "借记卡" : "信用卡";
        // The label says debit only for type "0"; any other value, null included, is labelled
        // credit.
        h.cardTypeView.setText(cardType);
        
        //银行卡NO
        h.cardNoView.setText(ic.getCard_no());
        // Shows a fixed masked prefix followed by whatever CommonUtils.lastFour returns for the
        // card number.
        h.cardNoMaskedView.setText("**** **** **** " + CommonUtils.lastFour(ic.getCard_no()));
        
        // 绑定手机号
        h.bindPhoneView.setText(ic.getBind_phone());
        
        //协议NO
        h.agreementNoView.setText(ic.getAgreementno());
        return convertView;
    }

    /**
     * Draws a held bitmap for this agreement number if it is not recycled, and clears the tag so
     * onLoaded skips this view. Otherwise it tags the view and queues a download whose URL and
     * checksum come from the cache manager by bank code and card type.
     */
    private void loadLogo(BankCard card, TextView logoView) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap();
        }
        
        String code = card.getBank_code();
        String card_type = card.getCard_type();
        
		String url = cacheManager.getLogoUrlByCode(code);//图标url
		String md5 = cacheManager.getIconMD5(code, card_type);//图标MD5
		Bitmap bitmap = (Bitmap) bitmapCache.get(card.getAgreementno());
		if (bitmap != null && !bitmap.isRecycled()) {
			logoView.setTag("");
			logoView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			// The tag is the only link back to this view once the bitmap arrives.
			logoView.setTag(card.getAgreementno());
			imageLoader.enqueue(new CardLogoRequest(this, card, url, md5));
		}
    }

    public Bitmap getCachedBitmap(String agreementNo) {
        return (Bitmap) bitmapCache.get(agreementNo);
    }

    protected void initImageLoader() {
        // Files are cached under a banklogo folder in the app cache directory, the same folder
        // BankItemAdapter uses, and results come back through onLoaded and onFailed.
        imageLoader = new BitmapLoader(context);
        imageLoader.setListener(this);
        // Must ensure the directory end with '/'
        imageLoader.setDirectory(new File(context.getCacheDir(), "banklogo").getAbsolutePath() + "/");
        imageLoader.start();
    }

    @Override
    public void onLoaded(BitmapRequest req) {
        if (req.bitmap != null) {
            if (bitmapCache == null) {
                bitmapCache = new HashMap();
            }
            @SuppressWarnings("unused")
            String md5 = req.getChecksum();
            @SuppressWarnings("unused")
            String code = ((CardLogoRequest) req).getBankCode();
            BankCard card = ((CardLogoRequest) req).card;
            // Storing first lets a row bound later draw the logo straight from memory. The visible
            // row is updated only if a view still carries this agreement number, so a row recycled
            // for another card is left alone.
            bitmapCache.put(card.getAgreementno(), req.bitmap);
            if (parentView != null) {
                View view = parentView.findViewWithTag(card.getAgreementno());
                if (view != null) {
                    view.setBackgroundDrawable(new BitmapDrawable(req.bitmap));
                }
            }
        }
    }

    /**
     * Nothing is stored on failure, so the next bind of that card queues the download again.
     */
    @Override
    public void onFailed(BitmapRequest req) {

    }

    /**
     * Asks BankCardSuspend whether this card's bank code and card type are suspended.
     */
    public boolean isSuspended(BankCard card) {
        return BankCardSuspend.isSuspend(card.getBank_code(), card.getCard_type());
    }

    /**
     * Stops the loader, then recycles every cached bitmap not already recycled and empties the
     * map.
     */
    public void release() {
        if (imageLoader != null) {
            imageLoader.quit();
        }

        if (bitmapCache != null) {
            for (Object obj : bitmapCache.values()) {
                Bitmap bitmap = (Bitmap) obj;
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }

    }

}
