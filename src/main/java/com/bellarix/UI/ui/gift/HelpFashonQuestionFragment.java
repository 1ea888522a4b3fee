/*
 * Shows a list of help questions handed in as a serialized array, and opens the tapped question's
 * page in a web browser activity. newInstance stores the array in the arguments under "list".
 * onCreate then copies it into the questions list that the adapter reads. onCreateView reuses one
 * cached root view and binds a fresh adapter to it. A click builds the page address from
 * WebUrls.BASE_URL and the chosen entry's url.
 */
package com.bellarix.UI.ui.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.WebUrls;
import com.seldevan.base.ui.BaseFragment;
import com.bellarix.UI.server.bean.gift.Arrdata;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * 帮助中心的帮助、问题list
 */
@SuppressLint("ValidFragment")
public class HelpFashonQuestionFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	ListView listView = null;
	QuestionAdapter adapter;
	ArrayList<Arrdata> questions = new ArrayList<Arrdata>();
	/**
	 * Kept across view recreation, so the layout is inflated once for each fragment instance.
	 */
	private View rootView;// 缓存Fragment view
	/**
	 * onItemClick reads this array by list position, which matches the rows because questions
	 * holds the same elements in the same order.
	 */
	private Arrdata[] questionArray = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_help_question,
					container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		listView = (ListView) rootView.findViewById(R.id.help_ListView_all);
		// A new adapter is made each time the view is created; it reads the shared questions field
		// rather than a copy.
		adapter = new QuestionAdapter(getActivity().getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return rootView;

	}

	public static HelpFashonQuestionFragment newInstance(Arrdata[] questions) {
		HelpFashonQuestionFragment f = new HelpFashonQuestionFragment();
		Bundle args = new Bundle();
		args.putSerializable("list", questions);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// 帮助、问题list.
			try {
				// A failed cast is swallowed, which leaves questionArray null and the list empty.
				questionArray = (Arrdata[]) bundle.getSerializable("list");
			} catch (Exception ex) {
				// do nothing
			}
			if (questionArray != null) {
				for (int i = 0; i < questionArray.length; i++) {
					questions.add(questionArray[i]);
				}
				return;
			}
		}

	}

	@Override
	public void onClick(View v) {
	}

	class QuestionAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		int selectedIndex = 0;

		public QuestionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return questions == null ? 0 : questions.size();
		}

		public void setSelectedIndex(int index) {
			if (index != selectedIndex) {
				selectedIndex = index;
			}
			// The list is refreshed even when the index is unchanged, so calling this always
			// forces a redraw.
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Arrdata at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionViewHolder holder = null;
			Arrdata question = questions.get(position);
			if (convertView == null) {
				holder = new QuestionViewHolder();
				convertView = inflater.inflate(R.layout.fragment_help_all, null);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.help_layout);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.help_TextView_type);

				holder.typeIcon = (ImageView) convertView
						.findViewById(R.id.help_ImageView_type);
				// The title is set in both branches because a recycled row still shows the
				// previous item's text; String.valueOf turns a null title into "null".
				holder.titleView.setText(String.valueOf(question.title));
				convertView.setTag(holder);
			} else {
				holder = (QuestionViewHolder) convertView.getTag();
				holder.titleView.setText(String.valueOf(question.title));
			}
			return convertView;
		}
	}

	public final class QuestionViewHolder {
		public TextView titleView;
		public ImageView typeIcon;
		public LinearLayout layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ActivityWebBrowser.class);
		// The entry's url is appended directly with no separator added, so a url of "a/b" yields
		// BASE_URL followed immediately by "a/b".
		intent.putExtra("url", WebUrls.BASE_URL
				+ questionArray[position].url);
		startActivity(intent);
	}
}
