/*
 * Reuses SelectSchoolActivity's school loading and list, overriding only which names are listed,
 * the returned result and the title. itemNames, called after each load, fills classes in the same
 * order as the names, so a list position indexes classes directly.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalberia.parent.server.bean.attention.SelectSchoolClassData;
import com.dalberia.parent.server.bean.attention.SelectSchoolData;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * 选择班级：所选地区中名为 selectedSchoolName 的学校的班级，返回 sClassName、sClassId
 */
public class SelectClassActivity extends SelectSchoolActivity {
	private final ArrayList<SelectSchoolClassData> classes = new ArrayList<SelectSchoolClassData>();

	@Override
	protected ArrayList<String> itemNames() {
		String schoolName = getIntent().getStringExtra("selectedSchoolName");
		ArrayList<String> names = new ArrayList<String>();
		// Cleared first so a reload does not append a second copy.
		classes.clear();
		for (SelectSchoolData school : schools) {
			// Every school with that name contributes, so the classes of same-named schools are
			// merged.
			if (school.schoolname.equals(schoolName) && school.classdata != null) {
				classes.addAll(school.classdata);
			}
		}
		for (SelectSchoolClassData item : classes) {
			names.add(item.classname);
		}
		return names;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("sClassName", classes.get(position).classname);
		data.putExtra("sClassId", classes.get(position).classid);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected int getTitleResId() {
		return R.string.attention_select_class;
	}
}
