/*
 * Supplies LinkmanInfo rows to a list view. getCount reports the size of the given list, and
 * getItemView inflates linkman_item only when no recycled row is passed in. The child views of
 * each inflated row are cached in a ViewHolder stored as the row's tag. Each row is then filled
 * with the name, gender, phone and self marker of the entry at that position.
 */
package com.solvivo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.LinkmanInfo;

import java.util.List;

/**
 * 联系人列表的适配器
 * 
 */
public class LinkmanListAdapter extends BaseListAdapter<LinkmanInfo> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<LinkmanInfo> linkmanInfo;

    public LinkmanListAdapter(Context context, List<LinkmanInfo> values) {
        super(context, values);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        linkmanInfo = values;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return linkmanInfo != null ? linkmanInfo.size() : 0;
    }

    @Override
    public LinkmanInfo getItem(int position) {
        return linkmanInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when entries are inserted or removed.
        return position;
    }

    /**
     * A single field that each getItemView call reassigns to the holder of the row being bound.
     */
    ViewHolder holder;

	@Override
    protected View getItemView(View convertView, int position) {
	    if (convertView == null) {
	        holder = new ViewHolder();
	        convertView = mInflater.inflate(R.layout.linkman_item, null);
	        holder.tv_cuname = (TextView) convertView.findViewById(R.id.tv_cuname);
	        holder.tv_cusersex = (TextView) convertView.findViewById(R.id.tv_cusersex);//性别
	        holder.tv_cisshelf = (TextView) convertView.findViewById(R.id.tv_cisshelf);
	        holder.tv_ctelephone = (TextView) convertView.findViewById(R.id.tv_ctelephone);
	        holder.tv_change = (ImageView) convertView.findViewById(R.id.tv_change);
	        holder.ll_change = (LinearLayout) convertView.findViewById(R.id.ll_change);
	        convertView.setTag(holder);
	    } else {
	        // A recycled row brings its cached holder back through the tag, which avoids repeating
	        // the findViewById lookups.
	        holder = (ViewHolder) convertView.getTag();
	    }
	    final LinkmanInfo linkman = linkmanInfo.get(position);
	    holder.tv_cuname.setText((linkman.cuname));
	    // "0" shows 男 (male), and any other value shows 女 (female).
	    holder.tv_cusersex.setText(linkman.cusersex.equals("0")?"男":"女");
	    holder.tv_ctelephone.setText(linkman.ctelephone);
	    // "0" leaves the label blank, and any other value marks the contact as 本人 (the user
	    // themself).
	    holder.tv_cisshelf.setText(linkman.cisshelf.equals("0") ? "" : "本人");

	    return convertView;
    }

    class ViewHolder {
	    TextView tv_cuname,tv_cusersex,tv_cisshelf;
	    TextView tv_ctelephone;
	    LinearLayout ll_change;
	    ImageView tv_change;
    }

    class Clicker implements View.OnClickListener {
	    private LinkmanInfo linkman;

	    public Clicker(LinkmanInfo linkman) {
	        this.linkman = linkman;
	    }

	    @Override
	    public void onClick(View v) {
	    }
    }

}
