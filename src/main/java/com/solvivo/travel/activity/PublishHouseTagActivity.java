/*
 * Edits a house's feature tags, up to three, which the user can type into a text field separated
 * by whitespace or pick from a fixed grid of preset names; the tags are then saved to the server.
 * The tags list is the shared state. The text watcher rebuilds it from the field, and grid taps
 * add or remove entries. ChangeEtShow and ChangeGvShow copy it back into the field text and the
 * grid's selected flags, and ChangeShow does both. Saving drops duplicates, joins the tags with
 * "|" and sends them in a background request. A reply of "1" ends the activity with result code
 * 100.
 */
package com.solvivo.travel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.HttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishHouseTagActivity extends PublishHouseBaseActivity {
	
	EditText et;
	GridViewAdapter adapter;
	HouseDetailInfo houseDetailInfo;
	/**
	 * Current tags in entry order; the field text and the saved value follow this order.
	 */
	List<String> tags = new ArrayList<String>();
	String _et = "";
	/**
	 * One entry per preset name; isSelected tells whether tags contains that name.
	 */
	List<tagEntity> _gv = new ArrayList<tagEntity>();
	
	String[] tagNames = { "海景","山景","湖景","田园风光","复式","欧式","飘窗","大学周边","日韩风格","古色古香","历史人文","古镇风情","名人故居","古道老街","交通便利","免费接站","医院周边","机场附近","休闲度假","浪漫之旅","沙滩漫步","私家花园" };

	Boolean etChanged = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_publish_house_tag, LAYOUT_TYPE_HEADER);
		setHeaderBar("特色标签","保存");
		
		Button btn = (Button)findViewById(R.id.btn_right1);
		
		et = (EditText)findViewById(R.id.et);
		GridView gv = (GridView)findViewById(R.id.gv);
		
		for(String str:tagNames){
			tagEntity t = new tagEntity();
			t.tag = str;
			_gv.add(t);
		}
		adapter = new GridViewAdapter();
		gv.setAdapter(adapter);
		
		houseDetailInfo = (HouseDetailInfo)getIntent().getSerializableExtra("houseDetailInfo");
		
		if(!TextUtils.isEmpty(houseDetailInfo.LandlordTag)){
			// Stored tags are "|"-separated, so "A|B" becomes [A, B]; the field is filled without
			// a trailing space.
			tags = ArrayToList(houseDetailInfo.LandlordTag.split("\\|"));
			
			ChangeEtShow(false);
			ChangeGvShow();
		}
		
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
				
				String st = et.getText().toString();
				
				// Runs of whitespace collapse to one space and a leading space is dropped. Split
				// then ignores the trailing empty piece, so " A   B " gives [A, B].
				Pattern p = Pattern.compile("[\\s]+");
				Matcher m = p.matcher(st);
				st = m.replaceAll(" ").replaceFirst("^ ", "");
				
				tags = ArrayToList(p.split(st));
				
				ChangeGvShow();
				
				// Only the first tag over five characters is cut to its first five. The field is
				// rewritten with a trailing space only if the typed text ended in whitespace, so
				// the user can go on typing the next tag.
				if(tags.size()<=3){
					for(int i=0;i<tags.size();i++){
						if(tags.get(i).length()>5){
							Toast.makeText(PublishHouseTagActivity.this, "每个标签最多5个字", Toast.LENGTH_SHORT).show();
							tags.set(i, tags.get(i).substring(0,5));
							
							if(Pattern.compile("\\s$").matcher(s.toString()).find()){
								ChangeEtShow(true);
							}else{
								ChangeEtShow(false);
							}
							
							break;
						}
					}
				}else{
					Toast.makeText(PublishHouseTagActivity.this, "最多3个标签", Toast.LENGTH_SHORT).show();
					// Keeps the first three tags; the rest of the typed text is dropped when the
					// field is rewritten.
					tags = tags.subList(0, 3);
					
					if(Pattern.compile("\\s$").matcher(s.toString()).find()){
						ChangeEtShow(true);
					}else{
						ChangeEtShow(false);
					}
				}
			}
		});
		
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Duplicates are removed just before saving, because typing can repeat a tag.
				DeleteCopy();
				
				new SaveHouseTagTask().execute();
			}
		});
		
	}
	
	void ChangeShow(){
		ChangeShow(false);
	}
	
	/**
	 * Rebuilds both the field text and the grid selection from tags; space appends one trailing
	 * space to the text.
	 */
	void ChangeShow(Boolean space){
		_et = "";
		
		for(tagEntity t : _gv){
			t.isSelected = false;
		}
		
		for(String str:tags){
			_et = _et + str + " ";
			
			for(tagEntity t:_gv){
				if(t.tag.equals(str)){
					t.isSelected = true;
					break;
				}
			}
		}
		
		_et = _et.trim();
		if(space){
			_et = _et + " ";
		}
			
		et.setText(_et);
		et.setSelection(et.getText().length());
		
		adapter.notifyDataSetChanged();
	}
	
	void ChangeEtShow(Boolean space){
		_et = "";
		
		for(String str:tags){
			_et = _et + str + " ";
		}
		
		_et = _et.trim();
		if(space){
			_et = _et + " ";
		}
			
		et.setText(_et);
		et.setSelection(et.getText().length());
	}
	
	void ChangeGvShow(){
		for(tagEntity t : _gv){
			t.isSelected = false;
		}
		
		for(String str:tags){
			for(tagEntity t:_gv){
				if(t.tag.equals(str)){
					t.isSelected = true;
					break;
				}
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns a resizable ArrayList, because tags later has entries added and removed.
	 */
	List<String> ArrayToList(String[] arr){
		List<String>list = new ArrayList<String>();
		for(String s:arr){
			list.add(s);
		}
		return list;
	}
	
	/**
	 * Keeps each tag's first occurrence; --j rechecks the element shifted into slot j, so
	 * [A,B,A,A] becomes [A,B].
	 */
	void DeleteCopy(){
		if(tags.size()>1){
			for(int i=0;i<tags.size()-1;i++){
				for(int j=i+1;j<tags.size();j++){
					if(tags.get(i).equals(tags.get(j))){
						tags.remove(j);
						--j;
					}
				}
			}
		}
	}
	
	class GridViewAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return _gv.size();
		}

		@Override
		public Object getItem(int index) {
			return _gv.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			convertView = LayoutInflater.from(PublishHouseTagActivity.this).inflate(R.layout.publish_city_item, null);
			TextView tv = (TextView)convertView.findViewById(R.id.tv);
			tv.setText(_gv.get(position).tag);
			
			if(_gv.get(position).isSelected){
				tv.setTextColor(0xff40b7e7);
				tv.setBackgroundResource(R.drawable.publish_house_tag_selected);
			}else{
				tv.setTextColor(0xff747474);
				tv.setBackgroundResource(R.drawable.publish_house_tag_unselected);
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isChanged = true;
					// Deselecting removes the first matching tag and rewrites both the field and
					// the grid.
					if(_gv.get(position).isSelected){//取消标签
						for(int i=0;i<tags.size();i++){
							if(_gv.get(position).tag.equals(tags.get(i))){
								tags.remove(i);
								break;
							}
						}
						
						ChangeShow();
					}else{//选中标签
						// With three tags already chosen, a fourth preset is refused.
						if(tags.size()==3){
							Toast.makeText(PublishHouseTagActivity.this, "最多3个标签", Toast.LENGTH_SHORT).show();
						}else{
							tags.add(_gv.get(position).tag);

							// Setting the field text fires afterTextChanged, which reparses the
							// field and refreshes the grid.
							ChangeEtShow(false);
						}
					}
				}
			});
			
			return convertView;
		}
	}
	
	class tagEntity{
		String tag;
		Boolean isSelected = false;
	}
	
	class SaveHouseTagTask extends AsyncTask<Object, Integer, Prompt> {
		@Override
		protected Prompt doInBackground(Object... params) {
			// Example: [海景, 复式] is sent as "海景|复式"; with no tags an empty string is sent.
			String saveTag = "";
			if(tags!=null&&tags.size()>0){
				for(String tag:tags){
					saveTag+=tag+"|";
				}
				saveTag = saveTag.substring(0,saveTag.length()-1);
			}
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "housenew");
			map.put("userid", TravelApplication.getSelf().getUserInfo().result);
			map.put("houseid", houseDetailInfo.houseid);
			map.put("LandlordTag", saveTag);
			
			Prompt prompt = null;
			try {
				// Any exception becomes a null prompt, which onPostExecute reports as a failure.
				prompt = HttpApi.getBeanByPullXml(map, Prompt.class);
			} catch (Exception ex) {
				ex.printStackTrace();
				prompt = null;
			}
			return prompt;
		}
		
		@Override
		protected void onPostExecute(Prompt result) {
			if(result!=null&&"1".equals(result.result)){
				Toast.makeText(PublishHouseTagActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				setResult(100);
				finish();
			}else{
				Toast.makeText(PublishHouseTagActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
