/*
 * Shows, in a window 70% of the screen wide, the babies the user created, and sends a request to
 * add the tapped one to a class. onCreate reads the class id, class name and invite code from the
 * intent, then initViews builds the prompt, list and window size and calls loadBabies. loadBabies
 * copies UserService.getBaobaoRelation().myCreate into the adapter. Tapping a baby calls
 * applyToClass with that baby's uid and the invite code, then finishes at once, so the server
 * reply only produces a toast. Tapping the root view closes the screen.
 */
package com.dalberia.parent.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.MapBaobaoRelation;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.ImageOptions;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.ApplyAddtoClassRecvPackage;
import com.dalberia.parent.server.bean.attention.ApplyAddtoClassSendPackage;
import com.bellarix.UI.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SelectBabyActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final int REQUEST_CODE = 3008;
    private LinearLayout createBabyLayout;
    ListView listView = null;
    BabyAdapter adapter;
    /**
     * Activity-level list that loadBabies refills; the adapter keeps its own copy of it.
     */
    ArrayList<BaobaoData> babies = new ArrayList<BaobaoData>();
    TextView promptText=null;
    int classId = 0;
    String className = "";
    String inviteCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attention_select_baby);
        Bundle bundle = getIntent().getExtras();
        // Extras are required. getInt returns 0 and getString returns null for missing keys; the
        // invite code key is spelled "invatecode".
        classId = bundle.getInt("classid");
		className = bundle.getString("classname");
	    inviteCode = bundle.getString("invatecode");
        initViews();

    }


    private void initViews() {
        createBabyLayout = (LinearLayout) findViewById(R.id.layout_attention_create_baby);
        // The baby-creation screen is started without requesting a result, so this screen gets
        // nothing back from it.
        createBabyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SelectBabyActivity.this, CreatBabyInfoActivity.class);
                startActivity(i);
            }

        });
        promptText = (TextView)findViewById(R.id.select_class_TextView);
		// A null class name appears in the prompt as the text "null", because of string
		// concatenation.
		promptText.setText("选择需要加入"+className+"的宝宝");
        listView = (ListView) findViewById(R.id.select_create_baby_ListView);
        adapter = new BabyAdapter(this);
        listView.setAdapter(adapter);
        // A tap on the root layout reaches onClick, which closes the screen.
        findViewById(R.id.root).setOnClickListener(this);
            // Size the dialog window: full screen height, 70% of the screen width
            Display mDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();
            // On a 1080x1920 display this gives a height of 1920 and a width of (int)(1080*0.7) =
            // 756.
            p.height = (int) (mDisplay.getHeight() * 1.0);
            p.width = (int) (mDisplay.getWidth() * 0.7);
            getWindow().setAttributes(p);

        loadBabies();

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root) {
            finish();
        }
    }

    public final class BabyHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public ImageButton button;
        public LinearLayout itemLayout;
    }

    class BabyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * A list separate from the activity's babies, so clearing it in setBabies leaves the
         * source list untouched.
         */
        ArrayList<BaobaoData> babies;

        public BabyAdapter(Context ctx) {
            this.inflater = LayoutInflater.from(ctx);
            babies = new ArrayList<BaobaoData>();
        }

        @Override
        public int getCount() {
            return babies == null ? 0 : babies.size();
        }

        /**
         * Clears and then copies. loadBabies passes the activity's own list, which is a different
         * object, so the copy is not lost by the clear.
         */
        public void setBabies(ArrayList<BaobaoData> baby) {
            this.babies.clear();
            this.babies.addAll(baby);
            notifyDataSetChanged();
        }

        /**
         * Returns the boxed position rather than the BaobaoData.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            final BaobaoData baby = babies.get(position);
            BabyHolder holder;
            if (convertView == null) {
                holder = new BabyHolder();
                convertView = inflater.inflate(R.layout.item_attention_select_baby, parent, false);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.attention_select_picture);
                holder.nameView = (TextView) convertView.findViewById(R.id.attention_select_TextView_name);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.attention_select_LinearLayout);
                convertView.setTag(holder);
            } else {
                holder = (BabyHolder) convertView.getTag();
            }
            holder.nameView.setText(String.valueOf(baby.realname));
            // The avatar URL is loaded into the circle view with the shared avatar display
            // options.
            ImageLoader.getInstance().displayImage(baby.avartar, holder.avatarView, ImageOptions.avatar);

            // A new listener is set on every bind, so a recycled row always applies for the baby
            // it now shows. finish runs right after the request is sent, before its reply arrives.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	applyToClass(baby.uid,inviteCode);
                	finish();
                }
            });
            return convertView;
        }
    }

    public void loadBabies() {
        MapBaobaoRelation data = UserService.getBaobaoRelation();
        babies.clear();
        // UserService.getBaobaoRelation() and its myCreate list must be non-null here, or this
        // line throws.
        babies.addAll(data.myCreate);
        adapter.setBabies(babies);
    }
    
    public void applyToClass(long uid,String inviteCode){
    	ApplyAddtoClassSendPackage send = new ApplyAddtoClassSendPackage(uid,inviteCode);
    	// The class id from the intent is set on the package after it is built from the uid and
    	// invite code.
    	send.classuid = classId;
        AttentionApi.applyAddToClass(send, new ResponseListener() {
            @Override
            public void onResponse(Object object, XltError error) {
                ApplyAddtoClassRecvPackage result = (ApplyAddtoClassRecvPackage) object;
                // Only a reply with no error shows the toast. The application context is used
                // because the activity has already called finish when a tap leads here.
                if (error == null) {
                	Toast.makeText(getApplicationContext(), String.format("已经向老师发出申请，等待老师审核中"), Toast.LENGTH_LONG).show();
                }
            }
        });
     }
}
