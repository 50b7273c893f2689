/*
 * Shows a titled list of options taken from the fragment's arguments and reports choices to the
 * host activity through OnSelectedListener. Entries may carry a "|0" or "|1" flag marking
 * selection. When the title is "户型" or "类型", taps toggle these flags in place, entry 0 acts as the
 * catch-all, and the submit button reports the selected names joined by "、". With any other title
 * a tap reports its position at once.
 */
package com.solvivo.travel.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;

public class SiftListFragment extends BaseFragment {
	/**
	 * Entries are "name" or "name|flag"; flag "1" means selected, and item clicks rewrite the
	 * array in place.
	 */
	private String[] list;
	private String title;
	/**
	 * The entry equal to this string gets a grey background.
	 */
	private String item;
	MyAdapter myAdapter;
	private ListView listView;
	private TextView tv_title;
	/**
	 * Echoed back in onSelected so the host can tell which control opened the list.
	 */
	private int viewId;
	private OnSelectedListener  listener;
	public interface OnSelectedListener {
		public void onSelected(int ViewId, int which, String content);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnSelectedListener, or attaching fails with a
		// RuntimeException.
		if (activity instanceof OnSelectedListener) {
			listener = (OnSelectedListener) activity;
		} else {
			throw new RuntimeException("Activity必须实现OnSelectedListener接口");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = getArguments().getStringArray("list");
		item = getArguments().getString("item");
		title = getArguments().getString("title");
		viewId = getArguments().getInt("viewId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sift_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listView);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		View tv_submit = view.findViewById(R.id.tv_submit);
		if("户型".equals(title)||"类型".equals(title)){
			tv_submit.setVisibility(View.VISIBLE);
			tv_submit.setOnClickListener(clickListener);
		}
		View tv_cancel = view.findViewById(R.id.tv_cancel);
		View ll_content = view.findViewById(R.id.ll_content);
		// All three views share one listener that switches on id: rl_bg and tv_cancel pop the back
		// stack, while ll_content falls to default, so taps inside the content do nothing.
		view.setOnClickListener(clickListener);
		tv_cancel.setOnClickListener(clickListener);
		ll_content.setOnClickListener(clickListener);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_title.setText(title);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(itemListener);
		
		// 设置前8个item高度
		int totalHeight = 0;
		// measure(0, 0) measures each row unconstrained; the heights of at most the first 8 rows
		// are summed into the list's height, so 12 rows of 40px give 320px and 3 rows give 120px.
		for (int i = 0, len = 8; i < len
				&& i < listView.getAdapter().getCount(); i++) {
			View listItem = listView.getAdapter().getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		
	}
	
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_bg:
			case R.id.tv_cancel:
				getActivity().getFragmentManager().popBackStack();
				break;
			case R.id.tv_submit:
				String res = "";
				// Collects names flagged "1", each followed by "、", then drops the final
				// separator: ["不限|0","A|1","B|1"] gives "A、B".
				for(String s:list){
					if(s.indexOf("|")>-1&&"1".equals(s.split("\\|")[1])){
						res+=s.split("\\|")[0]+"、";
					}
				}
				res = res.substring(0, res.length()-1);
				listener.onSelected(viewId, 0, res);
				break;
			default:
				break;
			}			
		}
	};
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if("户型".equals(title)||"类型".equals(title)){
				// Tapping an entry past 0 toggles its flag; tapping entry 0 selects it and clears
				// every other flag.
				if(position>0){
					if(list[position].indexOf("|")>-1&&"1".equals(list[position].split("\\|")[1])){
						list[position] = list[position].split("\\|")[0]+"|"+0;
						((TextView)view).setTextColor(Color.parseColor("#747474"));
						
						// After a deselection, entry 0 is flagged again only if no entry from
						// index 1 on remains selected.
						Boolean b = false;
						for(int i = 1;i<list.length;i++ ){
							if(list[i].indexOf("|")>-1&&"1".equals(list[i].split("\\|")[1])){
								b = true;
								break;
							}
						}
						if(!b){
							list[0] = list[0].split("\\|")[0]+"|"+1;
						}
						
					}else{
						// Selecting any specific entry clears the catch-all flag on entry 0.
						list[position] = list[position].split("\\|")[0]+"|"+1;
						((TextView)view).setTextColor(getResources().getColor(R.color.bg_header));
						list[0] = list[0].split("\\|")[0]+"|"+0;
					}
				}else{
					list[0] = list[0].split("\\|")[0]+"|"+1;
					for(int i = 1;i<list.length;i++ ){
						list[i] = list[i].split("\\|")[0]+"|"+0;
						myAdapter.notifyDataSetChanged();
					}
				}
			}else{
				// Outside the multi-select titles the tapped position is reported with empty
				// content.
				listener.onSelected(viewId, position, "");
			}
		}
	};
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				TextView view = new TextView(mContext);
				int dp_10 = getResources().getDimensionPixelOffset(R.dimen.dp_10);
				view.setPadding(dp_10, dp_10, dp_10, dp_10);
				view.setGravity(Gravity.CENTER);
				view.setTextColor(Color.parseColor("#333333"));
				view.setTextSize(15);
				convertView = view;
			}
			
			((TextView)convertView).setText(list[position].indexOf("|")>-1?list[position].split("\\|")[0]:list[position]);
			((TextView)convertView).setTextColor(list[position].indexOf("|")>-1&&"1".equals(list[position].split("\\|")[1])&&!"不限".equals(list[position].split("\\|")[0])?getResources().getColor(R.color.bg_header):Color.parseColor("#747474"));
			// The comparison is against the whole entry, including any "|flag" suffix.
			convertView.setBackgroundColor(list[position].equals(item)?Color.parseColor("#eeeeee"):Color.WHITE);
			
			return convertView;
		}
		
	}

}
