/*
 * Shows the signed-in user's profile summary on the "more" tab and routes taps on its rows to
 * other screens. onCreateView binds the views, shows the avatar from the login response and
 * handles two one-time badges; it then calls loadPersonalInfo, which asks MineApi for the profile
 * and fills the views when the callback arrives. Profile, gift and newhand events fetch the data
 * again, while a finished post raises the post and photo counts locally. The fragment registers on
 * EventBus in onCreate and unregisters in onDestroy, so it keeps receiving events even while its
 * view is rebuilt.
 */
package com.dalberia.parent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.event.NewhandEvent;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.ui.widget.CornerTextView;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.SkinManager;
import com.dalberia.parent.ui.attention.AttentionListActivity;
import com.dalberia.parent.ui.user.GrowthInfoActivity;
import com.dalberia.parent.ui.user.RevisePersonInfoActivity;
import com.bellarix.UI.R;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.GiftRecvEvent;
import com.bellarix.UI.event.UserInfoChangedEvent;
import com.bellarix.UI.event.SkinChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.bellarix.UI.ui.gift.LedouAddActivity;
import com.bellarix.UI.ui.mine.FeedBackActivity;
import com.bellarix.UI.ui.mine.SetActivity;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * Updates are driven by EventBus handlers named onEventMainThread, so each one runs on the main
 * thread.
 */
public class MineFragment extends BaseFragment implements OnClickListener {

    private CircleImageView avatarView;// 用户头像
    private ImageView defaultAvatarView;// 默认头像图标
    private TextView nameView;// 用户姓名
    private TextView releaseDynamicView;// 发布动态个数
    private TextView uploadPhotoView;// 上传照片张数
    private TextView beanfunView;// 剩余乐豆个数
    private CornerTextView levelView;// 用户等级
    private TextView myLevelTextView;
    private CornerTextView newView;
    private View msgNumberView;//添加宝宝消息提示
    private LinearLayout beanfunLayout;
    private LinearLayout myLevelLayout;
    private LinearLayout addBabyLayout;
    private LinearLayout setLayout;
    private LinearLayout feedbackLayout;
    private long ledouNum = 0;
    private String qzkFlag = "1";
    private String gxName = "";

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before the view exists. Handlers such as the skin and post ones use
        // views and getView, so they depend on onCreateView having run.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Builds the layout, sets the title bar background from the current skin, and wires every
        // row, the avatar, the name and the level badge to onClick.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        View titleView = view.findViewById(R.id.actionbar);

        // 更多页面标题处理
        titleView.setBackgroundResource(SkinManager.getInstance().mapResourceId(R.drawable.main_bg_repeat));
        ImageView modifyButton = (ImageView) view.findViewById(R.id.actionbar_right_image);
        modifyButton.setVisibility(View.VISIBLE);
        modifyButton.setImageResource(R.drawable.mine_modify);
        modifyButton.setOnClickListener(this);

        beanfunLayout = (LinearLayout) view.findViewById(R.id.layout_beanfun);
        beanfunLayout.setOnClickListener(this);
        myLevelLayout = (LinearLayout) view.findViewById(R.id.layout_my_level);// 我的等级
        myLevelLayout.setOnClickListener(this);
        myLevelTextView = (TextView) view.findViewById(R.id.TextView_my_level);
        addBabyLayout = (LinearLayout) view.findViewById(R.id.layout_add_baby);
        addBabyLayout.setOnClickListener(this);
        setLayout = (LinearLayout) view.findViewById(R.id.layout_set);
        setLayout.setOnClickListener(this);
        feedbackLayout = (LinearLayout) view.findViewById(R.id.layout_feedback);
        feedbackLayout.setOnClickListener(this);

        view.findViewById(R.id.iv_photo).setOnClickListener(this);
        view.findViewById(R.id.iv_photo2).setOnClickListener(this);
        view.findViewById(R.id.tv_name).setOnClickListener(this);
        view.findViewById(R.id.iv_level).setOnClickListener(this);

        avatarView = (CircleImageView) view.findViewById(R.id.iv_photo);
        defaultAvatarView = (ImageView) view.findViewById(R.id.iv_photo2);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        releaseDynamicView = (TextView) view.findViewById(R.id.tv_release_dynamic);
        uploadPhotoView = (TextView) view.findViewById(R.id.tv_upload_photo);
        beanfunView = (TextView) view.findViewById(R.id.tv_beanfun);
        levelView = (CornerTextView) view.findViewById(R.id.iv_level);
        newView = (CornerTextView) view.findViewById(R.id.iv_new);
        msgNumberView = view.findViewById(R.id.mine_msg_number);

        // The first avatar comes from the cached login response. When that response is missing,
        // its uid is not positive or the avatar is empty, the default icon is shown until
        // loadPersonalInfo replies.
        final RspLogin rspLogin = UserService.loginResponse;
        String photo = "";
        if (rspLogin != null && rspLogin.member.uid > 0) {
            photo = rspLogin.member.avartar;
        }
        if (TextUtils.isEmpty(photo)) {
            avatarView.setVisibility(View.GONE);
            defaultAvatarView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            defaultAvatarView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(photo, avatarView, ImageOptions.avatar);// 显示头像
        }
        // 更多页，添加宝宝图标显示
        if (!AppPreferences.getInstance().isFlagEnabled(UserService.getUserInfo().getUsername() + "iv_new")) {
            // Each badge is a one-time flag stored per username. A set flag leaves the badge
            // visible and is cleared at once, so the next onCreateView hides it.
            newView.setVisibility(View.GONE);
        }else{
        	AppPreferences.getInstance().clearFlag(UserService.getUserInfo().getUsername() + "iv_new");
        }
        if (!AppPreferences.getInstance().isFlagEnabled(UserService.getUserInfo().getUsername() + "mine_msg_number")) {
           msgNumberView.setVisibility(View.GONE);
        }else{
        	AppPreferences.getInstance().clearFlag(UserService.getUserInfo().getUsername() + "mine_msg_number");
        }
        // Fetches fresh data every time the view is created.
        loadPersonalInfo();
        return view;
    }

    public void onEventMainThread(NewhandEvent event) {
        loadPersonalInfo();
    }

    /**
     * The request is sent for the current user's uid. The results arrive later in a callback and
     * overwrite the avatar, name, level and counters.
     */
    public void loadPersonalInfo() {
        ReqPersonalInfo reqPersonalInfo = new ReqPersonalInfo();
        reqPersonalInfo.uid = UserService.getUserInfo().uid;
        // Assumes the callback gets an RspOtherPersonal object or null. When there is an error or
        // no object, the views keep whatever they showed before.
        MineApi.getOtherPersonalInfo(reqPersonalInfo, new ResponseListener() {

            @Override
            public void onResponse(Object obj, XltError error) {
                handlePersonalInfo((RspOtherPersonal) obj, error);
            }

            public void handlePersonalInfo(RspOtherPersonal info, XltError error) {
                if (error == null && info != null) {
                    String photo = info.fbztx;
                    if (TextUtils.isEmpty(photo)) {
                        avatarView.setVisibility(View.GONE);// 头像
                        defaultAvatarView.setVisibility(View.VISIBLE);// 默认头像
                    } else {
                        avatarView.setVisibility(View.VISIBLE); // 头像
                        defaultAvatarView.setVisibility(View.GONE); // 默认头像
                        ImageLoader.getInstance().displayImage(photo, avatarView, ImageOptions.avatar);
                    }
                    // An empty bean count leaves ledouNum at its previous value.
                    if(!TextUtils.isEmpty(info.bbq_ld_num)){
                        ledouNum = Long.parseLong(info.bbq_ld_num);
                    }
                    qzkFlag = info.isqzk;
                    gxName = info.gxname;
                    nameView.setText(info.realname);
                    // The level is shown with an "LV" prefix in two places, so level 5 becomes
                    // "LV5".
                    levelView.setText("LV" + info.level);
                    myLevelTextView.setText("LV" + info.level);
                    releaseDynamicView.setText(info.bbq_fdt_num);
                    uploadPhotoView.setText(info.bbq_pic_num);
                    beanfunView.setText(String.format("剩余%s个", info.bbq_ld_num));
                }
            };

        });
    }

    public void onEventMainThread(SkinChangedEvent event) {
        // Reapplies the title bar background using the resource mapped for the new skin.
        if (event != null) {
            getView().findViewById(R.id.actionbar).setBackgroundResource(
                    SkinManager.getInstance().mapResourceId(R.drawable.main_bg_repeat));
        }
    }

    /**
     * User info changes and received gifts both lead to a full refetch of the profile.
     */
    public void onEventMainThread(UserInfoChangedEvent event) {
        if (event != null) {
            loadPersonalInfo();
        }
    }
    
    public void onEventMainThread(GiftRecvEvent event) {
        if (event != null) {
        	loadPersonalInfo();
        }
    }

    // 每次发帖加1
    public void onEventMainThread(FeedsEvent event) {
        // Only a post whose task has finished adds to the counts; events for unfinished posts are
        // ignored.
        if (event != null && event.feeds != null && event.feeds.taskStatus == TaskBase.STATUS_DONE) {
            String feedsCount = releaseDynamicView.getText().toString();
            String photoCount = uploadPhotoView.getText().toString();
            // Adds one to the post count, and to the photo count the number of attachments,
            // reading the current numbers back from the text views. For example, with "4" and "10"
            // shown and 3 attachments, the views become "5" and "13"; an empty text counts as 0.
            int feedsTotal = 1;
            int photoTotal = 0;
            if (event.feeds.attachinfo != null) {
                photoTotal = event.feeds.attachinfo.size();
            }
            if (!TextUtils.isEmpty(feedsCount)) {
                feedsTotal += Integer.parseInt(feedsCount);
            }
            if (!TextUtils.isEmpty(photoCount)) {
                photoTotal += Integer.parseInt(photoCount);
            }
            releaseDynamicView.setText(String.valueOf(feedsTotal));
            uploadPhotoView.setText(String.valueOf(photoTotal));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the event handlers after the fragment itself is destroyed, not just when its view
        // goes away.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onClick(View v) {
        // Routes each tapped view by id. The avatar, default avatar and name open the profile for
        // the user and the active baby; the level badge and the level row open the same growth
        // screen.
        final int id = v.getId();
        if (id == R.id.actionbar_right_image) {
            startActivity(new Intent(getActivity(), RevisePersonInfoActivity.class));
        } else if (id == R.id.iv_photo || id == R.id.iv_photo2 || id == R.id.tv_name) {
            // 查看个人资料
            ShowPersonalInfoActivity.start(getActivity(), UserService.getUserInfo().uid,UserService.getActiveBaobao().uid);
        } else if (id == R.id.layout_beanfun) {
            // 我的乐豆
            Intent intent = new Intent(getActivity(), LedouAddActivity.class);
            intent.putExtra("role", UserService.getRole());
            startActivity(intent);
        } else if (id == R.id.layout_add_baby) {
            // 添加宝宝
            AttentionListActivity.startFromOther(getActivity());
            // Hides the "new" badge in this view once the add-baby screen is opened; its stored
            // flag was already cleared in onCreateView.
            newView.setVisibility(View.GONE);
        } else if (id == R.id.layout_set) {
            // 设置
            SetActivity.start(getActivity());
            // Hides the message dot after the settings screen is opened.
            msgNumberView.setVisibility(View.GONE);
        } else if (id == R.id.layout_feedback) {
            // 意见反馈
            FeedBackActivity.start(getActivity());
        } else if (id == R.id.iv_level){
        	//我的成长值
        	GrowthInfoActivity.start(getActivity());
        } else if (id == R.id.layout_my_level) {
        	//我的等级
        	GrowthInfoActivity.start(getActivity());
        }
    }
}
