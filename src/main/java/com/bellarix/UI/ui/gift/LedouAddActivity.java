/*
 * Lets the user pick one recharge option for the bean balance, then hands it to a payment screen
 * or a give screen. loadCztypes asks LedouApi for the options, sending the active child's uid or 0
 * for teacher and master roles. The reply refills cztypes and the discount fields and installs a
 * new CztypeAdapter. Binding the selected row copies that option into the shared payParams, which
 * both button handlers read when they start the next screen. When either screen returns with
 * RESULT_OK the options are reloaded; the next successful load posts a ReloadGiftsEvent.
 */
package com.bellarix.UI.ui.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.event.ReloadGiftsEvent;
import com.bellarix.UI.server.LedouApi;
import com.bellarix.UI.server.bean.gift.Cztype;
import com.bellarix.UI.server.bean.gift.LedouAddRecvPackage;
import com.bellarix.UI.server.bean.gift.LedouAddSendPackage;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LedouAddActivity extends BaseFragmentActivity implements
        OnClickListener, OnItemClickListener{
    
    ListView listView = null;
    /**
     * Filled only by requestCztypes, which clears it and rebuilds it from each reply; the adapter
     * reads it directly.
     */
    ArrayList<Cztype> cztypes = new ArrayList<Cztype>();
    Button payButton,giveButton;
    TextView nameText,numberText,memoText;
    CztypeAdapter adapter;
    /**
     * Bean balance from the last reply, shown in numberText.
     */
    int myLedou = 0;
    /**
     * Copied from the reply's qzk_flag; 0 shows full prices, any other value shows discounted
     * prices and the discount memo.
     */
    int qzkFlag = 0;
    private final static int REQUEST_CODE_PAY= 1;
    private final static int REQUEST_CODE_GIVE= 2;
    private LoadingView stateView;
    private CommonAlertDialog alertDialog;
    int role = 0;
    /**
     * Derived as discut / 10, so a discut of 85 gives 8.5; prices are then scaled by discountRate
     * / 10.
     */
    double discountRate=0;
    int discut = 0;
    LinearLayout dismissLayout;
    /**
     * Set by every onActivityResult call and cleared once a later successful load has posted
     * ReloadGiftsEvent.
     */
    boolean needRefresh = false;
    Intent intent;
    
    /**
     * Shared by getView, which writes the selected option, and the pay and give button handlers,
     * which read it.
     */
    PayParams payParams = new PayParams();
    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected int getTitleResId() {
        return R.string.add_ledou;
    }
    
    /**
     * Teacher and master roles send uid 0; any other role sends the active child's uid. The role
     * comes from UserService, not from the intent's "role" extra.
     */
    protected void loadCztypes(){
        if(UserService.getRole()==UserInfo.GROUP_TEACHER||UserService.getRole()==UserInfo.GROUP_MASTER){
            requestCztypes(0);
        }else{
            requestCztypes(UserService.getActiveBaobao().uid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_add_ledou);
        super.onCreate(savedInstanceState);
        // findViews must run before initUserInfo, which writes to giveButton and nameText.
        findViews();
        initUserInfo();
        // Allocated before any adapter exists, because getView writes index 0 of this array when
        // it binds the selected row.
        payParams.revUidData = new String[1];
        loadCztypes();
        if(UserService.getRole()==UserInfo.GROUP_TEACHER||UserService.getRole()==UserInfo.GROUP_MASTER){
            payParams.baobaoUid = 0;
        }else{
            payParams.baobaoUid = UserService.getActiveBaobao().uid;
        }

        payButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LedouAddActivity.this,PayLedouAliWxActivity.class);
                Bundle data = new Bundle();
                data.putInt("czid", payParams.czid);
                data.putInt("czfaid", payParams.czfaid);
                data.putInt("revnum", payParams.revnum);
                data.putLong("baobaouid", payParams.baobaoUid);
                data.putStringArray("revuiddata", payParams.revUidData);
                // With a nonzero qzkFlag the discounted price is sent: a price of 50 with discut
                // 90 gives discountRate 9.0 and 50 * 9.0 / 10 = 45.0. This matches the price shown
                // in the list.
                data.putDouble("price", (qzkFlag == 0 ? payParams.price : payParams.price*discountRate/10));
                data.putLong("ldcount", payParams.ldcount);
                intent.putExtras(data);
                startActivityForResult(intent, REQUEST_CODE_PAY);
            }
        });
        
        giveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The give screen receives the same price, option ids, child uid and bean count,
                // but not revnum or the receiver uid array.
                Intent intent = new Intent(LedouAddActivity.this,LedouGiveActivity.class);
                Bundle data = new Bundle();
                data.putDouble("price", (qzkFlag == 0 ? payParams.price : payParams.price*discountRate/10));
                data.putInt("czfaid", payParams.czfaid);
                data.putInt("czid", payParams.czid);
                data.putLong("baobaouid", payParams.baobaoUid);
                data.putLong("ldcount", payParams.ldcount);
                intent.putExtras(data);
                startActivityForResult(intent, REQUEST_CODE_GIVE);
            }
        });
        
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,int position, long id) {
                // Only moves the highlight; payParams changes when the list rebinds the newly
                // selected row.
                adapter.selectPosition(position);
            }
        });
        
        dismissLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismissLayout.setVisibility(View.GONE);
            }
        });
    }
    
    void initUserInfo(){
        intent = getIntent();
        // Only the intent's "role" extra decides whether the give button is hidden; both branches
        // end with the user's nickname in nameText.
        role = intent.getIntExtra("role", 0);
        if(role==UserInfo.GROUP_TEACHER||role==UserInfo.GROUP_MASTER){
            giveButton.setVisibility(View.GONE);
            nameText.setText(UserService.getUserInfo().getNickname());
        }
        nameText.setText(UserService.getUserInfo().getNickname());
    }
    
    void findViews(){
        listView = (ListView) findViewById(R.id.ledou_add_listView);
        payButton = (Button) findViewById(R.id.family_Button_ledou_add_pay);
        giveButton = (Button) findViewById(R.id.family_Button_ledou_add_give);
        nameText = (TextView) findViewById(R.id.ledou_add_TextView_name);
        numberText = (TextView) findViewById(R.id.ledou_add_TextView_number);
        memoText = (TextView)findViewById(R.id.ledou_add_TextView_memo);
        View loadingView = findViewById(R.id.ledou_loading_container);
        // The loading view takes the place of the list while a request is in flight or has failed.
        stateView = new LoadingView(listView, loadingView, this, this);
        dismissLayout = (LinearLayout) findViewById(R.id.ledou_add_LinearLayout_dismiss);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_add_ledou, menu);
        return true;
    }
    
    
    /**
     * Any reply first switches the state view to content. An error then switches it to the fail
     * state, and a null reply switches it to the empty state. Only a non-null reply without an
     * error touches the data.
     */
    public void requestCztypes(long d) {
        stateView.setState(LoadingView.STATE_LOADING);
        LedouApi.addLedou(new LedouAddSendPackage(d),
                   new ResponseListener() {
                       
                       @Override
                       public void onResponse(Object response, XltError error) {
                           LedouAddRecvPackage rsp = (LedouAddRecvPackage) response;
                           this.handleResponse(rsp, error);
                       }
                       
                       private void handleResponse(LedouAddRecvPackage rsp, XltError error) {
                           stateView.setState(LoadingView.STATE_CONTENT);
                           if (null != error) {
                               stateView.setState(LoadingView.STATE_FAIL);
                           } else if (null == rsp) {
                               stateView.setState(LoadingView.STATE_EMPTY);
                           } else {
                               // Posting here, after a successful load, lets other screens reload
                               // gifts once the result of a pay or give screen has been fetched.
                               if(needRefresh) {
                                   EventBus.getDefault().post(new ReloadGiftsEvent());
                                   needRefresh=false;
                               }
                               if (rsp != null) {
                                   cztypes.clear();
                                   String memo =rsp.memo;
                                   discut=rsp.discut;
                                   qzkFlag=rsp.qzk_flag;
                                   myLedou=rsp.myledou;
                                   // The cast to double keeps the fraction, so a discut of 85
                                   // gives 8.5 rather than 8.
                                   discountRate=(double)discut/(double)10;
                                   // Each option is copied field by field into a new Cztype, so
                                   // the list holds its own objects rather than the reply's.
                                   for(int i = 0;i<rsp.cztype.length;i++){
                                       Cztype cz = new Cztype();
                                       cz.czid=rsp.cztype[i].czid;
                                       cz.czfaid=rsp.cztype[i].czfaid;
                                       cz.price=rsp.cztype[i].price;
                                       cz.ldcount=rsp.cztype[i].ldcount;
                                       cztypes.add(cz);
                                   }
                                   if(qzkFlag==0){
                                       memoText.setText(memo);
                                   }else{
                                       String str ="您已经开通成长书,将享有乐豆充值"+String.valueOf(discountRate)+"折优惠";
                                       memoText.setText(str);
                                   }
                                   numberText.setText(String.valueOf(myLedou)+"个");
                                   // A new adapter starts with selectedPosition 0, so every reload
                                   // selects the first option again and overwrites payParams when
                                   // that row is bound.
                                   adapter = new CztypeAdapter(getApplicationContext());
                                   listView.setAdapter(adapter);
                                   
                                   
                               }
                           }
                       }
                   });
    
    }
    

    /**
     * The list's click listener is the anonymous one registered in onCreate; this activity-level
     * method does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set for every returning screen and result code, including cancels. Without a reload it
        // stays set until the next successful load.
        this.needRefresh = true;
        if (requestCode==REQUEST_CODE_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                // Only "success", "fail", "cancel" and "invalid" produce feedback. Any other value
                // shows nothing but still triggers the reload below.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    showPaySuccessDialog();
                } else if (result.equals("fail")){
                    ToastHelper.makeText(getApplicationContext(), "支付失败,请返回或者继续", 0).show();
                } else if(result.equals("cancel")) {
                    ToastHelper.makeText(getApplicationContext(), "支付取消,请返回或者继续", 0).show();
                } else if(result.equals("invalid")){
                    ToastHelper.makeText(getApplicationContext(), "请安装支付宝或者微信支付", 0).show();
                }

                // Reloads after every RESULT_OK from the pay screen, whatever the pay result, so
                // the balance and options come back from the server.
                loadCztypes();
            }
         } else if (requestCode==REQUEST_CODE_GIVE) {
            if (resultCode == Activity.RESULT_OK) {
                loadCztypes();
            }
         }
    }
    
    private void showPaySuccessDialog() {
        // The dialog is created and titled once and reused; its message and button are set again
        // on every call.
        if (alertDialog == null) {
            alertDialog = new CommonAlertDialog(this);
            alertDialog.setTitle(R.string.alter_title_tip);
        }
        alertDialog.setMessage("您已经充值成功,乐豆将于24小时内到帐,如有问题可拨打客服电话400-555-0100");
        alertDialog.setPositiveButton(getString(android.R.string.yes), new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
    
    //定义一个Item对象
    public final class ViewHolder {
        public TextView priceText;      
        public TextView ldcountText;    
        public TextView originalPriceText;    
        public ImageButton pikButton;
        public LinearLayout discountLayout;
    }
    
    
    /**
     * Binds cztypes to rows and tracks one selected row. The selected row writes its option into
     * payParams while it is bound.
     */
    class CztypeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        /**
         * Defaults to the first option; there is no state with nothing selected.
         */
        int selectedPosition = 0;     
                
        public CztypeAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return cztypes == null ? 0 : cztypes.size();
        }
        
        public void selectPosition(int position) {
            // notifyDataSetChanged runs even when the same row is tapped again, so the list always
            // redraws.
            if (position != selectedPosition) {
                selectedPosition = position;
            }
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Cztype; callers that need the option read
            // cztypes themselves.
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            ViewHolder holder;
            Cztype bean = cztypes.get(position);
            // Only a newly inflated row builds its holder. The binding that follows runs for new
            // and recycled rows alike, so a recycled view shows its new option's prices and
            // selection state.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_item_add_ledou_detail, null);
                holder.originalPriceText = (TextView) convertView.findViewById(R.id.ledou_give_TextView_notdiscount_price);
                // The original price is drawn struck through, next to the discounted price when
                // the discount layout is visible.
                holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.discountLayout = (LinearLayout) convertView.findViewById(R.id.ledou_give_LinearLayout_qzkfalg);
                holder.ldcountText = (TextView) convertView.findViewById(R.id.ledou_TextView_number);
                holder.priceText = (TextView) convertView.findViewById(R.id.ledou_TextView_price);
                holder.pikButton = (ImageButton) convertView.findViewById(R.id.ledou_ImageButton_pik);
                
                if(qzkFlag==0){
                    holder.discountLayout.setVisibility(View.GONE);
                    holder.priceText.setText(String.valueOf(bean.price)+"元");
                }else{
                    holder.discountLayout.setVisibility(View.VISIBLE);
                    // Same formula as the buttons: a price of 100 with discountRate 8.5 shows
                    // 85.0.
                    double price = bean.price*discountRate/10;
                    holder.priceText.setText(String.valueOf(price)+"元");
                    holder.originalPriceText.setText("原价"+String.valueOf(bean.price)+"元");
                }
                holder.ldcountText.setText(String.valueOf(bean.ldcount)+"乐豆");
                holder.pikButton.setImageResource(R.drawable.circle_gray_yes);
                if(selectedPosition == position){
                    payParams.czid=bean.czid;
                    payParams.czfaid=bean.czfaid;
                    payParams.revnum=1;
                    payParams.ldcount=bean.ldcount;
                    payParams.revUidData[0]=String.valueOf(UserService.getUserInfo().getUid()) ;
                    payParams.price=bean.price;
                    holder.pikButton.setImageResource(R.drawable.circle_orange_yes);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binds a recycled row as well, so a view reused from another position does not keep
            // that position's prices.
            if(qzkFlag==0){
                holder.discountLayout.setVisibility(View.GONE);
                holder.priceText.setText(String.valueOf(bean.price)+"元");
            }else{
                holder.discountLayout.setVisibility(View.VISIBLE);
                double price = bean.price*discountRate/10;
                holder.priceText.setText(String.valueOf(price)+"元");
                holder.originalPriceText.setText("原价"+String.valueOf(bean.price)+"元");
            }
            holder.ldcountText.setText(String.valueOf(bean.ldcount)+"乐豆");
            // Every row is first reset to the gray mark, so only the row at selectedPosition keeps
            // the orange one after recycling.
            holder.pikButton.setImageResource(R.drawable.circle_gray_yes);
            //为列表选中的项目做标示
            if(selectedPosition == position){
                payParams.czid=bean.czid;
                payParams.czfaid=bean.czfaid;
                payParams.revnum=1;
                payParams.ldcount=bean.ldcount;
                payParams.price=bean.price;
                payParams.revUidData[0]=String.valueOf(UserService.getUserInfo().getUid()) ;
                holder.pikButton.setImageResource(R.drawable.circle_orange_yes);
            }
            return convertView;
        }
   }
    
    // Parameters of the currently selected recharge option, passed to the pay/give screens
    private class PayParams {
        /**
         * Filled from the selected Cztype in getView, except baobaoUid, which onCreate sets once
         * to 0 for teacher and master roles or to the active child's uid otherwise.
         */
        private int czid; 
        private int czfaid;
        private double price;
        private int revnum;
        private String[] revUidData;
        private long baobaoUid;
        private long ldcount;       
    }

    @Override
    public void onClick(View v) {
        // Clicks on the reload or empty-action views start a new request for the options; other
        // views are ignored.
        int viewId = v.getId();
        if (viewId == R.id.btn_reload || viewId == R.id.empty_action) {
            loadCztypes();
        }
        
    }
}
