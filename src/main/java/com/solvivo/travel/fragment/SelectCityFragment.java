/*
 * Shows a city picker made of two grids: one of popular cities and one whose contents switch among
 * six alphabetical groups when one of six labels is tapped. The city passed in the "city" argument
 * is highlighted wherever it appears, through the shared CityAdapter. Tapping any grid cell
 * reports that city to the registered listener, unless it is the city already passed in, and then
 * pops this fragment off the back stack. The fragment must be created with an arguments bundle,
 * and the listener must be set before a tap for the choice to be delivered.
 */
package com.solvivo.travel.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.R;

public class SelectCityFragment extends Fragment {

	private GridView gv_hot_city, gv_group_city;

	/**
	 * Kept so CityAdapter can inflate cells; it is only set in onCreateView, so adapters can build
	 * views only after that call.
	 */
	private LayoutInflater mInflater;

	private TextView tv_city_a2c, tv_city_d2h, tv_city_j2l, tv_city_m2r,
			tv_city_s2w, tv_city_x2z;

	private LinearLayout ll_city_group;

	/**
	 * Names here also appear in the group arrays, for example 北京 in city_A2C, so a matching city
	 * can be highlighted in both grids at once.
	 */
	private String[] hotCity = { "北京", "上海", "广州", "成都", "青岛", "三亚", "大连",
			"香港", "苏州", "杭州", "深圳", "西安", "厦门", "威海", "秦皇岛", "桂林", "重庆",
			"昆明", "南京", "天津" };

	private String[] city_A2C = { "阿坝", "安阳", "鞍山", "北海", "北京", "保定", "包头",
			"巴州", "万宁", "白山", "宝鸡", "本溪", "亳州", "滨州", "蚌埠", "郴州", "成都", "常州",
			"承德", "黔东南", "重庆", "滁州", "楚雄", "池州", "长沙", "沧州", "澄迈", "常德", "长春" };

	private String[] city_D2H = { "大连", "丹东", "大同", "迪庆", "大理", "东莞", "大庆",
			"德州", "大兴安岭", "恩施", "佛山", "防城港", "福州", "贵阳", "高雄", "甘孜", "广州",
			"桂林", "葫芦岛", "惠州", "杭州", "呼和浩特", "黄山", "湖州", "合肥", "呼伦贝尔", "衡水",
			"邯郸", "海口", "黄石", "河源", "衡阳", "哈尔滨", "河池", "淮安", "花莲" };

	private String[] city_J2L = { "济南", "金华", "九江", "晋中", "嘉兴", "锦州", "佳木斯",
			"吉安", "景德镇", "吉林", "焦作", "济宁", "昆明", "开封", "泸州", "凉山", "丽江",
			"临沂", "临汾", "陵水", "洛阳", "乐山", "柳州", "拉萨", "兰州", "廊坊", "聊城" };

	private String[] city_M2R = { "绵阳", "眉山", "茂名", "抚顺", "牡丹江", "梅州", "南阳",
			"宁德", "南京", "南昌", "南通", "南平", "南宁", "宁波", "盘锦", "普洱", "平顶山",
			"平凉", "清远", "琼海", "青岛", "秦皇岛", "泉州", "钦州", "日照" };

	private String[] city_S2W = { "上海", "深圳", "沈阳", "苏州", "三亚", "石家庄", "韶关",
			"十堰", "香港", "绍兴", "商丘", "上饶", "太原", "泰安", "铁岭", "唐山", "天津",
			"通化", "台州", "台中", "台北", "无锡", "乌鲁木齐", "文昌", "武汉", "潍坊", "芜湖",
			"梧州", "威海", "温州", "渭南" };

	private String[] city_X2Z = { "西安", "西双版纳", "西宁", "徐州", "厦门", "新北", "湘西",
			"湘潭", "许昌", "咸阳", "咸宁", "信阳", "烟台", "营口", "扬州", "延边", "宜宾",
			"银川", "伊犁", "宜昌", "岳阳", "鹰潭", "阳江", "张家界", "郑州", "漳州", "镇江",
			"舟山", "珠海", "淄博", "遵义", "株洲", "中山", "肇庆", "张家口", "湛江" };

	/**
	 * Compared with each cell's name to pick its background and with each tapped name to skip
	 * re-reporting; if the argument is missing this is null, so no cell is highlighted and every
	 * tap is reported.
	 */
	private String select_city;

	private CitySelectedListener citySelectedListener;

	public void setCitySelectedListener(CitySelectedListener listener) {
		this.citySelectedListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Throws if the fragment was created without arguments, because getArguments() then
		// returns null.
		select_city = (String) getArguments().get("city");
		View view = inflater.inflate(R.layout.fragment_select_city, container,
				false);
		initView(view);
		registListener();
		return view;
	}

	private void initView(View view) {
		gv_hot_city = (GridView) view.findViewById(R.id.gv_hot_city);
		gv_group_city = (GridView) view.findViewById(R.id.gv_group_city);
		tv_city_a2c = (TextView) view.findViewById(R.id.tv_city_a2c);
		tv_city_d2h = (TextView) view.findViewById(R.id.tv_city_d2h);
		tv_city_j2l = (TextView) view.findViewById(R.id.tv_city_j2l);
		tv_city_m2r = (TextView) view.findViewById(R.id.tv_city_m2r);
		tv_city_s2w = (TextView) view.findViewById(R.id.tv_city_s2w);
		tv_city_x2z = (TextView) view.findViewById(R.id.tv_city_x2z);
		ll_city_group = (LinearLayout) view.findViewById(R.id.city_group);
		gv_hot_city.setAdapter(new CityAdapter(hotCity));
		// The group grid starts on the A–C group, which is why the A–C label gets the highlight
		// colour on the next line.
		gv_group_city.setAdapter(new CityAdapter(city_A2C));
		tv_city_a2c.setTextColor(getResources().getColor(R.color.bg_header));
	}

	private void registListener() {
		gv_hot_city.setOnItemClickListener(listener);
		gv_group_city.setOnItemClickListener(listener);
		tv_city_a2c.setOnClickListener(onClicker);
		tv_city_d2h.setOnClickListener(onClicker);
		tv_city_j2l.setOnClickListener(onClicker);
		tv_city_m2r.setOnClickListener(onClicker);
		tv_city_s2w.setOnClickListener(onClicker);
		tv_city_x2z.setOnClickListener(onClicker);
	}

	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Swaps in a fresh adapter over the tapped label's array; the existing select_city
			// still drives highlighting in the new group.
			switch (v.getId()) {
			case R.id.tv_city_a2c:
				gv_group_city.setAdapter(new CityAdapter(city_A2C));
				break;
			case R.id.tv_city_d2h:
				gv_group_city.setAdapter(new CityAdapter(city_D2H));
				break;
			case R.id.tv_city_j2l:
				gv_group_city.setAdapter(new CityAdapter(city_J2L));
				break;
			case R.id.tv_city_m2r:
				gv_group_city.setAdapter(new CityAdapter(city_M2R));
				break;
			case R.id.tv_city_s2w:
				gv_group_city.setAdapter(new CityAdapter(city_S2W));
				break;
			case R.id.tv_city_x2z:
				gv_group_city.setAdapter(new CityAdapter(city_X2Z));
				break;
			// An unknown id leaves the grid's contents unchanged, but the tapped view is still
			// recoloured below.
			default:
				break;
			}
			// Resets every label to black before the tapped one is coloured, so only one label
			// stays highlighted; each child of the group layout is cast to TextView.
			for (int i = 0; i < ll_city_group.getChildCount(); i++) {
				TextView tv = (TextView) ll_city_group.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.black));
			}
			((TextView) v).setTextColor(getResources().getColor(
					R.color.bg_header));
			((BaseAdapter)gv_group_city.getAdapter()).notifyDataSetChanged();

		}
	};

	/**
	 * Wraps a city array without copying it; the item id is simply the position.
	 */
	private class CityAdapter extends BaseAdapter {

		private String[] city;

		public CityAdapter(String[] city) {
			this.city = city;
		}

		@Override
		public int getCount() {
			return city.length;
		}

		@Override
		public Object getItem(int position) {
			return city[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.select_city_item, null);
				// Saves the cell's original background in the view tag so a recycled cell that was
				// highlighted can be restored.
				convertView.setTag(convertView.findViewById(R.id.tv_city).getBackground());
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_city);
			tv.setText(city[position]);
			// For example, with select_city "成都", the 成都 cell gets bg_city_s; every other cell,
			// including a reused one that held the highlight, gets the saved background back.
			if(city[position].equals(select_city)){
				tv.setBackgroundResource(R.drawable.bg_city_s);
			} else {
				tv.setBackgroundDrawable((Drawable) convertView.getTag());
			}
			return convertView;
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String city = (String) parent.getItemAtPosition(position);
			// Tapping the city that is already selected sends no callback, yet the fragment still
			// closes.
			if(citySelectedListener != null && !city.equals(select_city)){
				citySelectedListener.onCitySelected(city);
			}
			// Runs on every tap, so the picker always closes after any choice, even when no
			// listener is set.
			getFragmentManager().popBackStack();
		}
	};

	/**
	 * Receives the newly chosen city name; it is called at most once per tap, just before the back
	 * stack is popped.
	 */
	public interface CitySelectedListener {
		public void onCitySelected(String city);
	}

}
