/*
 * Shows a picker for country dial codes. Entries from a string-array resource are split into name
 * and code, tagged with a sort letter, sorted, and shown in a list with a letter side bar and a
 * search box. onCreate must run initListeners before loadCountries, because initListeners creates
 * the list and adapter that loadCountries fills and refreshes.
 */
package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.CountryCodeAdapter;
import com.xy.aliguli.app.entity.CounryEntity;
import com.xy.aliguli.app.util.PinyinInitials;
import com.xy.aliguli.app.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @description 国家代码选择
 */
public class CountryCodeActivity extends BaseActivity implements View.OnClickListener {
	CountryCodeAdapter adapter;
	ListView listView;
	EditText searchInput;
	ImageView clearButton;
	private TextView titleText;
    
	private ArrayList countryList=new ArrayList();

	private SideBar sideBar = null;
    
    /**
     * Each entry is read as "name (code)". For "Italy (39)" the name is "Italy" and the code is
     * "39", the text between the first "(" and the final character. Entries with no "(" are
     * skipped.
     */
    private void loadCountries(){
    	String[] countries=getResources().getStringArray(R.array.counry_list);
    	if(countries!=null){
    		for(String item:countries){
    			int startPos=item.indexOf("(");
    			if(startPos>-1){
					String mobile=item.substring(startPos+1,item.length()-1).trim();
					String name=item.substring(0,startPos).trim();
					// The sort letter is derived from the whole entry string, not from the name
					// alone.
					String letter=getSortLetter(PinyinInitials.getInitial(item));
					CounryEntity entity=new CounryEntity(mobile,name,letter);
					countryList.add(entity);
    			}
    		}
    	}
    	// Sorts with CountryLetterComparator, then refreshes the adapter once for the whole batch.
    	Collections.sort(countryList,new CountryLetterComparator(this));
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * Returns the upper-case first character of key when it lies in A to Z, and "#" otherwise;
     * null or empty keys also give "#". For "zhongguo" the result is "Z", and for "3g" it is "#".
     */
    public String getSortLetter(String key) {
		int letter = '#';

		if (key != null && key.length() > 0) {
			String first = key.toUpperCase();
			try {
				letter = first.charAt(0);
				if (letter >= 'a' && letter <= 'z')
					letter -= 32;
				
				if (letter > 'Z' || letter < 'A')
					letter = '#';
			} catch (Exception e) {

			}
		}
		return String.valueOf((char) letter);
	}

	protected void initViews() {
		titleText = (TextView) findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.country_code_title));
		
		sideBar = (SideBar) findViewById(R.id.right_letter_bar);
		listView = (ListView) findViewById(R.id.lv_country_code_list);
		sideBar.init();
		
		clearButton=(ImageView)findViewById(R.id.iv_text_clear);
		clearButton.setVisibility(View.GONE);
		searchInput=(EditText)findViewById(R.id.et_search_input);
	}

	protected void initListeners() {
		searchInput.addTextChangedListener(new CountrySearchTextWatcher(this));
		sideBar.setOnLetterTouchListener(new CountryLetterListener(this));
		listView.setOnItemClickListener(new CountryItemClickListener(this));
		
		// Replaces the list created at field init. The adapter holds this new list, which
		// loadCountries later fills.
		countryList=new ArrayList();
		adapter = new CountryCodeAdapter(countryList, CountryCodeActivity.this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left: // 返回
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_code);

		initViews();
		initListeners();
		loadCountries();
	}
}
