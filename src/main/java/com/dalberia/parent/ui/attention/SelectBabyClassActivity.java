/*
 * Shows, in a window 70% of the screen wide, the school classes of the currently active baby, and
 * returns the chosen class id. loadClasses reads the relation map from UserService and picks
 * myCreate when the active baby's qx is 1, or myFollow otherwise. It keeps the entries whose uid
 * matches the active baby and flattens each school's classdata into SchoolClassData rows. It then
 * appends the rows not already held and passes them to ClassAdapter. Tapping a row returns
 * RESULT_OK with "classid"; tapping the Attention_select_baby_class view returns RESULT_CANCELED.
 */
package com.dalberia.parent.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.MapBaobaoRelation;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.dalberia.parent.server.bean.attention.SchoolClassData;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.Timer;

public class SelectBabyClassActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ListView listView = null;
    private LoadingView loader;
    private ClassAdapter adapter;
    /**
     * Kept across reloads: loadClasses appends to it and never clears it.
     */
    ArrayList<SchoolClassData> classes = new ArrayList<SchoolClassData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dialog_select_baby_class);
        super.onCreate(savedInstanceState);
        initViews();
        loadClasses();

    }
    private void initViews() {
        listView = (ListView) findViewById(R.id.Attention_select_baby_class_list);
        adapter = new ClassAdapter(this);
        listView.setAdapter(adapter);
        View loadingContainer = findViewById(R.id.Attention_select_baby_class_loading_container);
        // The activity acts as the listener, so the reload and empty-action buttons reach onClick,
        // which calls loadClasses again.
        this.loader = new LoadingView(listView, loadingContainer, this, this);
        findViewById(R.id.Attention_select_baby_class).setOnClickListener(this);

        // Size the dialog window: full screen height, 70% of the screen width
        Display mDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) (mDisplay.getHeight() * 1.0);
        p.width = (int) (mDisplay.getWidth() * 0.7);
        getWindow().setAttributes(p);

    }

    private void loadClasses() {
        MapBaobaoRelation data = new MapBaobaoRelation();
        data = UserService.getBaobaoRelation();
        ArrayList<SchoolClassData> schoolclass = new ArrayList<SchoolClassData>();
        // Picks the source list: qx 1 reads the babies the user created, and any other value reads
        // the babies the user follows.
        int qx = UserService.getActiveBaobao().getQx();
        long uid = UserService.getActiveBaobao().uid;
        // Writes the active baby's uid to the debug log under the tag "devuser".
        Log.d("devuser", String.valueOf(uid));
        if (qx == 1) {
            for (int i = 0; i < data.myCreate.size(); i++) {
                // Only entries whose uid equals the active baby contribute; if several match, each
                // one adds its classes.
                if(uid == data.myCreate.get(i).uid){
                    // Example: a matching baby with two schools holding 3 and 1 classes yields 4
                    // rows, and each row repeats its school's name and id.
                    for (int j = 0; j < data.myCreate.get(i).baobaoschooldata.length; j++) {
                        for(int k=0; k < data.myCreate.get(i).baobaoschooldata[j].classdata.length;k++) {
                            SchoolClassData sc = new SchoolClassData();
                            sc.schoolname = data.myCreate.get(i).baobaoschooldata[j].schoolname;
                            sc.classname = data.myCreate.get(i).baobaoschooldata[j].classdata[k].classname;
                            sc.schoolid = data.myCreate.get(i).baobaoschooldata[j].schoolid;
                            sc.classid = data.myCreate.get(i).baobaoschooldata[j].classdata[k].classid;
                            schoolclass.add(sc);
                        }
                    }
                }

            }
        } else {
            for (int i = 0; i < data.myFollow.size(); i++) {
                if(uid==data.myFollow.get(i).uid){
                    for (int j = 0; j < data.myFollow.get(i).baobaoschooldata.length; j++) {
                        for(int k=0; k < data.myFollow.get(i).baobaoschooldata[j].classdata.length;k++) {
                            // Null class entries are skipped in this branch, so a followed baby's
                            // classdata may contain gaps.
                            if (data.myFollow.get(i).baobaoschooldata[j].classdata[k] == null) {
                                continue;
                            }
                            SchoolClassData sc = new SchoolClassData();
                            sc.schoolname = data.myFollow.get(i).baobaoschooldata[j].schoolname;
                            sc.classname = data.myFollow.get(i).baobaoschooldata[j].classdata[k].classname;
                            sc.schoolid = data.myFollow.get(i).baobaoschooldata[j].schoolid;
                            sc.classid = data.myFollow.get(i).baobaoschooldata[j].classdata[k].classid;
                            schoolclass.add(sc);
                        }
                    }
                }

            }
        }

        // Rows pass through List.contains, which compares with SchoolClassData's equals. Only rows
        // judged new are appended, so a reload adds to the list rather than replacing it.
        for(SchoolClassData each : schoolclass){
            if(!classes.contains(each)){
                classes.add(each);
            }
        }
        adapter.setClasses(classes);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the retry button and the empty-state action rebuild the list from the locally
        // stored relation data, without a server call.
        if (id == R.id.btn_reload ||  id == R.id.empty_action) {
            loadClasses();
        }else if(id == R.id.Attention_select_baby_class){
            Intent intent=new Intent();
            // An empty intent with RESULT_CANCELED tells the caller that no class was chosen.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getTitleResId() {
        // Unlike the other pickers, this screen supplies its own title resource.
        return R.string.attention_input_class_baby;
    }

    /**
     * Row view holder that is stored as the tag and reused when the ListView recycles a row.
     */
    public final class ClassHolder {
        public TextView schoolNameView;
        public TextView classNameView;
        public LinearLayout schoolLayout;
    }

    class ClassAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<SchoolClassData> classes;
        Button button;
        Timer timer;

        public ClassAdapter(Context ctx) {
            this.inflater = LayoutInflater.from(ctx);
            classes = new ArrayList<SchoolClassData>();
        }

        @Override
        public int getCount() {
            return classes == null ? 0 : classes.size();
        }

        /**
         * The parameter shadows the field: this.classes is the adapter's list, and the argument is
         * copied into it rather than stored.
         */
        public void setClasses(ArrayList<SchoolClassData> classes) {
            this.classes.clear();
            this.classes.addAll(classes);
            notifyDataSetChanged();
        }

        public Object getItem(int position) {
            // Unlike the other adapters here, this returns the SchoolClassData itself.
            return this.classes.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final SchoolClassData schoolclass = classes.get(position);
            ClassHolder holder;
            if (convertView == null) {
                holder = new ClassHolder();
                convertView = inflater.inflate(R.layout.item_select_baby_class, parent, false);
                holder.schoolNameView = (TextView) convertView.findViewById(R.id.select_baby_class_school_TextView);
                holder.classNameView = (TextView) convertView.findViewById(R.id.select_baby_class_TextView);
                holder.schoolLayout = (LinearLayout) convertView.findViewById(R.id.select_baby_class_school__LinearLayout);
                convertView.setTag(holder);
            } else {
                holder = (ClassHolder) convertView.getTag();
            }
            holder.schoolNameView.setText(schoolclass.schoolname);
            holder.classNameView.setText(schoolclass.classname);
            // The click is handled on the row's school layout, and the listener is reset on every
            // bind so a recycled row returns the class it now shows. Only classid goes back, not
            // the names or the school id.
            holder.schoolLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("classid",schoolclass.classid);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });


            return convertView;
        }
    }
}
