/*
 * Shows the family membership page for the active baby account. It fetches package data from the
 * server, lets the user pick a package tier, and starts a payment screen with that tier.
 * onCreateView inflates the layout, binds views in bindViews and calls loadData, which leads to
 * loadFamilyData. The server response fills tcDataList, the intro texts and qzkInfo, and
 * applyOpeningState then picks which purchase panel to show. Click listeners on the tier chips and
 * the extra-service row rewrite the shared payParams, ledouNum and price labels, the buy button
 * copies payParams into an Intent, and a successful payment event arriving through EventBus
 * reloads the data.
 */
package com.bellarix.UI.ui.gift;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldevan.base.WebUrls;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.event.ReloadGiftsEvent;
import com.bellarix.UI.event.CzsPayResultEvent;
import com.bellarix.UI.server.bean.gift.FamilyRecvPackage;
import com.bellarix.UI.server.bean.gift.FamilySendPackage;
import com.bellarix.UI.server.bean.gift.Qzkqk;
import com.bellarix.UI.server.bean.gift.TcData;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GiftFragmentMember extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Root of the inflated fragment_gift_member layout. bindViews looks up every other view from
     * it, so it must be set before bindViews runs.
     */
    View rootView;
    private ScrollView scrollView;
    private TextView descOpeningText;
    private TextView descBuyBuyOpeningText;
    private TextView growupUseText;
    private TextView photoUseText;
    private TextView ledouUseText;
    private TextView storageUseText;
    private TextView photoNumberText;
    private TextView ledouNumberText;
    private TextView moneyOpeningText;
    private TextView moneyBuyBuyOpeningText;
    private TextView groupName;
    private TextView groupNameInfo;
    private TextView groupIntro;
    private TextView groupIntroView;
    private LoadingView loadingController;
    private LinearLayout whatLayout;
    private LinearLayout qzkInfoAllLayout;
    private LinearLayout qzkInfoTextLayout;
    private LinearLayout qzkInfoImageLayout;
    private LinearLayout groupBookLayout;
    private LinearLayout groupBookChooseLayout;
    private LinearLayout groupBookChooseNormalLayout;
    private LinearLayout groupBookChooseGoodLayout;
    private LinearLayout intruQzkLayout;
    private LinearLayout photoNumberLayout;
    private LinearLayout buyOpeningLayout;
    private LinearLayout buyNoOpeningLayout;
    private LinearLayout buyBuyOpeningLayout;
    private LinearLayout groupInfoLayout;
    private TextView groupBookChooseNormalText;
    private TextView groupBookChooseGoodText;
    private Button buyOpeningButton;
    private Button buyBuyOpeningButton;
    private ImageView helpImage;
    private ImageView groupBookSelectAllImage;
    private ImageView groupBookSelectImage;
    private CircleImageView avatarImage;
    /**
     * Package tiers copied from the last successful response, indexed 0, 1 and optionally 2. Every
     * listener that sets a price reads from it, so it is null until the first load succeeds.
     */
    TcData[] tcDataList;
    /**
     * Intro titles and descriptions, built in parallel so that index i of both arrays describes
     * the same entry. They are handed to QzkIntrFragment as string-array arguments.
     */
    String[] qzkTitles;
    String[] qzkDescs;
    /**
     * Usage figures copied from the response's qzkqk block. applyOpeningState reads them, so they
     * must be assigned before that call.
     */
    Qzkqk qzkInfo;
    /**
     * Purchase fields that the tier listeners and loadFamilyData update as the user changes the
     * selection. The buy button reads them at click time, adding the baby uid and photo count just
     * before launching payment.
     */
    GiftPayParams payParams = new GiftPayParams();
    int photoNum = 0;
    int ledouNum = 0;
    /**
     * Toggle for the extra-service row. 0 means off and 1 means tcDataList[2] is selected. Each
     * click of groupBookLayout flips it.
     */
    int groupBookSelected = 0;
    /**
     * Mirrors groupBookSelected for the chip listeners. While it is 1, choosing an edition chip
     * changes only visuals and tcIndex, so the tier 2 price stays in payParams.
     */
    int useGroupBookPrice = 0;
    /**
     * Which edition chip is active: 0 for the first chip's edition and 1 for the second. It picks
     * the help page to open and the tier to restore when the extra-service row is switched off.
     */
    int tcIndex = 0;
    /**
     * When this is 1, the next successful load posts a ReloadGiftsEvent once and resets it to 0.
     */
    int pendingRefresh = 0;
    /**
     * Relative help paths appended to WebUrls.BASE_URL when the edition image is tapped.
     * goodHelpUrl is used for tcIndex 1 and normalHelpUrl for tcIndex 0.
     */
    String goodHelpUrl = "bbq.php?mod=help&ac=helpinfo&aid=5323";
    String normalHelpUrl = "bbq.php?mod=help&ac=helpinfo&aid=5358";
    /**
     * Resolved in bindViews: normalTextColor from R.color.white and goodTextColor from
     * R.color.black. The selected chip's label always gets normalTextColor and the other chip's
     * label gets goodTextColor.
     */
    int normalTextColor = 0;
    int goodTextColor = 0;

    /**
     * Factory that sets the base class's lazyLoadReady flag on the new fragment before returning
     * it.
     */
    public static GiftFragmentMember newInstance() {
        GiftFragmentMember fragment = new GiftFragmentMember();
        fragment.lazyLoadReady = true;
        return fragment;
    }

    @SuppressLint("SimpleDateFormat")
    public String formatTimestamp(String timestamp) {
        Long ts = Long.parseLong(timestamp) * 1000;
        String tsStr = "";
        SimpleDateFormat sd = new SimpleDateFormat("/yyyy/MM/dd");
        tsStr = sd.format(new Date(ts));
        return tsStr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers with the default EventBus so that onEventMainThread receives
        // CzsPayResultEvent. onDestroy unregisters it, which keeps the pair balanced across the
        // fragment's life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // for receive pay result
    public void onEventMainThread(CzsPayResultEvent evt) {
        // Only a "success" result reloads the package data so that the page reflects the new
        // purchase. The "fail", "cancel" and "invalid" branches are empty, so those results leave
        // the page unchanged.
        String action = evt.getResult();

        if(action.equals("success")) {
            loadFamilyData();
        } else if(action.equals("fail")) {

        } else if(action.equals("cancel")) {

        } else if(action.equals("invalid")) {

        }
    }

    /**
     * The body is empty and does not call super, so nothing is written to outState, not even by
     * the base class.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void loadData() {
        super.loadData();
        if (getUserVisibleHint() && scrollView != null) {
            loadFamilyData();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The order here matters: inflate first, then bindViews, then loadData. loadData checks
        // scrollView and loadFamilyData uses loadingController, and both are set only by
        // bindViews.
        rootView = inflater.inflate(R.layout.fragment_gift_member, container, false);
        bindViews();
        loadData();

        // The help icon and the whatLayout row both open HelpActivity with no extras.
        helpImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HelpActivity.class);

                    getActivity().startActivity(intent);
                }
            });

        whatLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    getActivity().startActivity(intent);
                }
            });

        // Passes the intro arrays built by the last load to a dialog fragment. If no load has
        // succeeded yet, both arrays are still null.
        intruQzkLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("qzktxtTitle", qzkTitles);
                    bundle.putStringArray("qzktxtDesc", qzkDescs);
                    QzkIntrFragment qzkIntrFragment = new QzkIntrFragment();
                    qzkIntrFragment.setArguments(bundle);
                    qzkIntrFragment.show(getFragmentManager().beginTransaction(), "qzkIntrFragment");
                }
            });

        // Toggles the extra-service tier. Turning it on copies tcDataList[2] into payParams and
        // the labels. Turning it off restores the tier named by tcIndex. For example, with tcIndex
        // 1, a first click prices from tcDataList[2] and a second click prices from tcDataList[1].
        // loadFamilyData leaves this row enabled only when the response has exactly three tiers.
        groupBookLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if(groupBookSelected == 0) {
                        groupBookSelected = 1;
                        groupBookSelectImage.setImageResource(R.drawable.circle_gray_yes);
                        payParams.tcId = tcDataList[2].tcid;
                        payParams.qzkId = tcDataList[2].qzkid;
                        payParams.priceAll = tcDataList[2].price;
                        ledouNum = tcDataList[2].ledounum;
                        moneyOpeningText.setText(String.valueOf(tcDataList[2].price));
                        moneyBuyBuyOpeningText.setText(String.valueOf(tcDataList[2].price));
                        ledouNumberText.setText("赠送" + Integer.toString(ledouNum) + "乐豆");
                        descOpeningText.setText("已选择    亲子服务");
                        descBuyBuyOpeningText.setText("已选择    亲子服务");
                        useGroupBookPrice = 1;
                    } else {
                        // Only tcIndex values 0 and 1 are handled. Any other value leaves
                        // payParams on the tier 2 values while useGroupBookPrice goes back to 0.
                        groupBookSelected = 0;
                        groupBookSelectImage.setImageResource(R.drawable.circle_orange_yes);
                        useGroupBookPrice = 0;
                        if (tcIndex == 0) {
                            payParams.tcId = tcDataList[0].tcid;
                            payParams.qzkId = tcDataList[0].qzkid;
                            payParams.priceAll = tcDataList[0].price;
                            ledouNum = tcDataList[0].ledounum;
                            moneyOpeningText.setText(String.valueOf(tcDataList[0].price));
                            moneyBuyBuyOpeningText.setText(String.valueOf(tcDataList[0].price));
                            ledouNumberText.setText("赠送" + Integer.toString(ledouNum) + "乐豆");
                        }
                        if (tcIndex == 1) {
                            payParams.tcId = tcDataList[1].tcid;
                            payParams.qzkId = tcDataList[1].qzkid;
                            payParams.priceAll = tcDataList[1].price;
                            ledouNum = tcDataList[1].ledounum;
                            moneyOpeningText.setText(String.valueOf(tcDataList[1].price));
                            moneyBuyBuyOpeningText.setText(String.valueOf(tcDataList[1].price));
                            ledouNumberText.setText("赠送" + Integer.toString(ledouNum) + "乐豆");
                        }
                        descOpeningText.setText("已选择    成长书+亲子服务");
                        descBuyBuyOpeningText.setText("已选择    成长书+亲子服务");
                    }
                }
            });

        // Highlights the first chip and sets tcIndex by comparing the chip's label with a fixed
        // edition name; a label set from tcname that does not match gives tcIndex 1. The price is
        // rewritten from tcDataList[0] only when the extra-service tier is off.
        groupBookChooseNormalLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    groupBookChooseNormalText.setTextColor(normalTextColor);
                    groupBookChooseGoodText.setTextColor(goodTextColor);
                    groupBookChooseNormalLayout.setBackgroundResource(R.drawable.family_test_select);
                    groupBookChooseGoodLayout.setBackgroundResource(R.drawable.family_test_not_select);
                    if(groupBookChooseNormalText.getText().toString().equals("平装版")) {
                        groupBookSelectAllImage.setImageResource(R.drawable.family_group_book_normal);
                        tcIndex = 0;
                    } else {
                        groupBookSelectAllImage.setImageResource(R.drawable.family_group_book);
                        tcIndex = 1;
                    }
                    if (useGroupBookPrice == 0) {

                        payParams.tcId = tcDataList[0].tcid;
                        payParams.qzkId = tcDataList[0].qzkid;
                        payParams.priceAll = tcDataList[0].price;
                        ledouNum = tcDataList[0].ledounum;
                        moneyOpeningText.setText(String.valueOf(tcDataList[0].price));
                        moneyBuyBuyOpeningText.setText(String.valueOf(tcDataList[0].price));
                        ledouNumberText.setText("赠送" + Integer.toString(ledouNum) + "乐豆");
                    }
                }

            });

        // Mirror of the first chip's listener for the second chip. It sets tcIndex 1 when the
        // label matches its fixed edition name and 0 otherwise, and it prices from tcDataList[1]
        // only when useGroupBookPrice is 0.
        groupBookChooseGoodLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    groupBookChooseNormalText.setTextColor(goodTextColor);
                    groupBookChooseGoodText.setTextColor(normalTextColor);
                    groupBookChooseGoodLayout.setBackgroundResource(R.drawable.family_test_select);
                    groupBookChooseNormalLayout.setBackgroundResource(R.drawable.family_test_not_select);
                    if(groupBookChooseGoodText.getText().toString().equals("精装版")) {
                        groupBookSelectAllImage.setImageResource(R.drawable.family_group_book);
                        tcIndex = 1;
                    } else {
                        groupBookSelectAllImage.setImageResource(R.drawable.family_group_book_normal);
                        tcIndex = 0;
                    }
                    if (useGroupBookPrice == 0) {

                        payParams.tcId = tcDataList[1].tcid;
                        payParams.qzkId = tcDataList[1].qzkid;
                        payParams.priceAll = tcDataList[1].price;
                        ledouNum = tcDataList[1].ledounum;
                        moneyOpeningText.setText(String.valueOf(tcDataList[1].price));
                        moneyBuyBuyOpeningText.setText(String.valueOf(tcDataList[1].price));
                        ledouNumberText.setText("赠送" + Integer.toString(ledouNum) + "乐豆");
                    }
                }

            });

        // Opens the help page for the active edition in the in-app browser. The URL is
        // WebUrls.BASE_URL joined with normalHelpUrl or goodHelpUrl. A tcIndex outside 0 and 1
        // does nothing.
        groupBookSelectAllImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (tcIndex == 0) {

                        String helpUrl = WebUrls.BASE_URL + normalHelpUrl;
                        Intent intent = new Intent(getActivity(),  ActivityWebBrowser.class);
                        intent.putExtra("url", helpUrl);
                        startActivity(intent);
                    }
                    if (tcIndex == 1) {

                        String helpUrl = WebUrls.BASE_URL + goodHelpUrl;
                        Intent intent = new Intent(getActivity(),  ActivityWebBrowser.class);
                        intent.putExtra("url", helpUrl);
                        startActivity(intent);
                    }
                }
            });

        // This button sits in the panel that applyOpeningState shows when the service is already
        // active, so it only shows a toast and never starts payment.
        buyBuyOpeningButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ToastHelper.makeText(XltbgApplication.getContext(), "您已经购买了成长书和亲子服务").show();
                }
            });

        buyOpeningButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The baby uid and photo count are filled in here at click time. The tier,
                    // package id and price come from whichever selection last wrote payParams, or
                    // are 0 if no load has succeeded yet.
                    payParams.baobaoUid = UserService.getActiveBaobao().getUid();
                    payParams.photoNum = photoNum;
                    // PayCzsAliWxActivity receives the purchase as extras under the keys
                    // baobaouid, qzkid, tcid, priceAll and photonum. Its result returns as a
                    // CzsPayResultEvent, which onEventMainThread handles.
                    Intent intent = new Intent(getActivity(), PayCzsAliWxActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("baobaouid", payParams.baobaoUid);
                    bundle.putInt("qzkid", payParams.qzkId);
                    bundle.putInt("tcid", payParams.tcId);
                    bundle.putDouble("priceAll", payParams.priceAll);
                    bundle.putInt("photonum", payParams.photoNum);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }

            });


        return rootView;

    }

    /**
     * Holds the purchase fields. Because it is an inner class, the fragment can read and write
     * these private fields directly.
     */
    private class GiftPayParams {
        private long baobaoUid;
        private int qzkId;
        private int tcId;
        private double priceAll;
        private int photoNum;

    }

    /**
     * Must run after rootView is inflated. It also reads resources, so it needs the fragment to be
     * attached to a context.
     */
    public void bindViews() {

        whatLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_what);
        qzkInfoTextLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_qzkinfo_text);
        qzkInfoAllLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_qzkinfo_all);
        qzkInfoImageLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_qzkinfo_imageview);
        intruQzkLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_intruqzk);
        photoNumberLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_photo_number);
        buyOpeningLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_buy_opening);
        buyNoOpeningLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_buy_no_opening);
        buyBuyOpeningLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_buy_buy_opening);
        groupInfoLayout = (LinearLayout)rootView.findViewById(R.id.group_info);
        groupBookLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_group_book);
        groupBookChooseLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_group_book_choose);
        groupBookChooseNormalLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_group_book_choose_normal);
        groupBookChooseGoodLayout = (LinearLayout)rootView.findViewById(R.id.family_LinearLayout_group_book_choose_good);
        groupBookSelectImage = (ImageView)rootView.findViewById(R.id.family_ImageView_group_book_select);
        growupUseText = (TextView)rootView.findViewById(R.id.family_TextView_growup_use);
        photoUseText = (TextView)rootView.findViewById(R.id.family_TextView_photo_use);
        ledouUseText = (TextView)rootView.findViewById(R.id.family_TextView_ledou_use);
        storageUseText = (TextView)rootView.findViewById(R.id.family_TextView_storage_use);
        groupBookChooseNormalText = (TextView)rootView.findViewById(R.id.family_TextView_group_book_choose_normal);
        groupBookChooseGoodText = (TextView)rootView.findViewById(R.id.family_TextView_group_book_choose_good);
        groupName = (TextView)rootView.findViewById(R.id.family_group_name);
        groupNameInfo = (TextView)rootView.findViewById(R.id.family_group_name_info);
        groupIntro = (TextView)rootView.findViewById(R.id.family_group_intro);
        groupIntroView = (TextView)rootView.findViewById(R.id.family_group_intro_view);
        photoNumberText = (TextView)rootView.findViewById(R.id.family_TextView_photo_number);
        ledouNumberText = (TextView)rootView.findViewById(R.id.family_ledou_number_text);
        descOpeningText = (TextView)rootView.findViewById(R.id.family_TextView_desc_opening);
        descBuyBuyOpeningText = (TextView)rootView.findViewById(R.id.family_TextView_desc_buy_buy_opening);
        moneyOpeningText = (TextView)rootView.findViewById(R.id.family_TextView_money_opening);
        moneyBuyBuyOpeningText = (TextView)rootView.findViewById(R.id.family_TextView_money_buy_buy_opening);
        buyOpeningButton = (Button)rootView.findViewById(R.id.family_button_buy_opening);
        buyBuyOpeningButton = (Button)rootView.findViewById(R.id.family_button_buy_buy_opening);
        helpImage = (ImageView)rootView.findViewById(R.id.family_help);
        groupBookSelectAllImage = (ImageView)rootView.findViewById(R.id.family_ImageView_group_book_all);
        scrollView = (ScrollView)rootView.findViewById(R.id.family_ScrollView);
        avatarImage = (CircleImageView)rootView.findViewById(R.id.bb_img);

        // The loading wrapper is built over scrollView as its content and the loading container
        // view. The fragment is passed as both listener arguments, and onClick below reacts to the
        // btn_reload and empty_action ids.
        View ctnView = rootView.findViewById(R.id.gift_czs_loading_container);
        loadingController = new LoadingView(scrollView, ctnView, this, this);

        normalTextColor = getResources().getColor(R.color.white);

        goodTextColor = getResources().getColor(R.color.black);
    }

    public void loadFamilyData() {

        // 4: loading, 3: finished, 2: error, 1: no data
        loadingController.setState(LoadingView.STATE_LOADING);
        // Requests the package data for the active baby's uid. Every outcome is handled in
        // handleResponse on the listener.
        GiftApi.sendFamilyPackage(new FamilySendPackage(UserService.getActiveBaobao().getUid()),

                                   new ResponseListener() {

                                       @Override
                                       public void onResponse(Object m, XltError e) {

                                           // Casts the untyped response to FamilyRecvPackage
                                           // before any fields are read.
                                           handleResponse((FamilyRecvPackage) m, e);
                                       }

                                       public void handleResponse(FamilyRecvPackage m, XltError e) {

                                           // Switches to the content state first. The error and
                                           // empty branches then override it with STATE_FAIL or
                                           // STATE_EMPTY.
                                           loadingController.setState(LoadingView.STATE_CONTENT);
                                           if (e != null) {

                                               loadingController.setState(LoadingView.STATE_FAIL);

                                           } else if(m == null) {
                                               qzkInfoAllLayout.setVisibility(View.GONE);
                                               groupName.setText(UserService.getUserInfo().nickname);
                                               ToastHelper.makeText(XltbgApplication.getContext(), "无数据").show();
                                               loadingController.setState(LoadingView.STATE_EMPTY);

                                           } else {

                                               // Only a response with tier data fills the page. A
                                               // null tcdata leads to the "data error" branch at
                                               // the end, which does not change the loading state.
                                               if (m.qinzidata.tcdata != null) {

                                                   if (m.opening == 0) {
                                                       ToastHelper.makeText(XltbgApplication.getContext(), "您还没有开通成长书").show();
                                                   }

                                                   qzkInfoAllLayout.setVisibility(View.VISIBLE);

                                                   // The photo-count row is shown, and photoNum
                                                   // updated, only when flag is 1. Otherwise photoNum
                                                   // keeps its earlier value.
                                                   if (m.qinzidata.flag == 1) {
                                                       photoNumberLayout.setVisibility(View.VISIBLE);
                                                       photoNum = m.qinzidata.photonum;
                                                   }

                                                   // Copies each tier field by field into fresh TcData
                                                   // objects. The tcname values are read straight from
                                                   // the response below instead.
                                                   tcDataList = new TcData[m.qinzidata.tcdata.length];
                                                   for (int i = 0; i < m.qinzidata.tcdata.length; i++) {
                                                       tcDataList[i] = new TcData();
                                                       tcDataList[i].ledounum = m.qinzidata.tcdata[i].ledounum;
                                                       tcDataList[i].tcid = m.qinzidata.tcdata[i].tcid;
                                                       tcDataList[i].qzkid = m.qinzidata.tcdata[i].qzkid;
                                                       tcDataList[i].price = m.qinzidata.tcdata[i].price;
                                                   }

                                                   groupBookChooseNormalText.setText(m.qinzidata.tcdata[0].tcname);
                                                   // Tier count decides the layout. With 1 tier the
                                                   // chip row is hidden; with 2 the second chip is
                                                   // shown; with 3 the second chip is shown and
                                                   // groupBookLayout stays enabled, so only three tiers
                                                   // allow the extra-service toggle to use
                                                   // tcDataList[2]. The 1- and 2-tier cases disable
                                                   // groupBookLayout.
                                                   if (m.qinzidata.tcdata.length == 1) {
                                                       groupBookChooseLayout.setVisibility(View.GONE);
                                                       groupBookLayout.setEnabled(false);
                                                   }
                                                   if (m.qinzidata.tcdata.length == 2) {
                                                       groupBookChooseGoodLayout.setVisibility(View.VISIBLE);
                                                       groupBookChooseGoodText.setText(m.qinzidata.tcdata[1].tcname);
                                                       groupBookLayout.setEnabled(false);
                                                   }

                                                   if (m.qinzidata.tcdata.length == 3) {
                                                       groupBookChooseGoodLayout.setVisibility(View.VISIBLE);
                                                       groupBookChooseGoodText.setText(m.qinzidata.tcdata[1].tcname);
                                                   }

                                                   // Builds the intro title and description arrays at
                                                   // the same length as qzktxt, so index i of each
                                                   // comes from the same entry.
                                                   qzkTitles = new String[m.qinzidata.qzktxt.length];
                                                   qzkDescs = new String[m.qinzidata.qzktxt.length];
                                                   for (int i = 0; i < m.qinzidata.qzktxt.length; i++) {
                                                       qzkTitles[i] = new String();
                                                       qzkDescs[i] = new String();
                                                       qzkTitles[i] = m.qinzidata.qzktxt[i].title;
                                                       qzkDescs[i] = m.qinzidata.qzktxt[i].desc;
                                                   }

                                                   // Resets the selection to match a fresh load: first
                                                   // chip highlighted, tcIndex taken from the first
                                                   // chip's label, and the price and ledou figures from
                                                   // tcDataList[0], with the extra-service tier marked
                                                   // off.
                                                   groupBookChooseNormalText.setTextColor(normalTextColor);
                                                   groupBookChooseGoodText.setTextColor(goodTextColor);
                                                   groupBookChooseNormalLayout.setBackgroundResource(R.drawable.family_test_select);
                                                   groupBookChooseGoodLayout.setBackgroundResource(R.drawable.family_test_not_select);
                                                   if(groupBookChooseNormalText.getText().toString().equals("平装版")) {
                                                       groupBookSelectAllImage.setImageResource(R.drawable.family_group_book_normal);
                                                       tcIndex = 0;
                                                   } else {
                                                       groupBookSelectAllImage.setImageResource(R.drawable.family_group_book);
                                                       tcIndex = 1;
                                                   }

                                                   payParams.tcId = tcDataList[0].tcid;
                                                   payParams.qzkId = tcDataList[0].qzkid;
                                                   payParams.priceAll = tcDataList[0].price;
                                                   ledouNum = tcDataList[0].ledounum;
                                                   moneyOpeningText.setText(String.valueOf(tcDataList[0].price));
                                                   moneyBuyBuyOpeningText.setText(String.valueOf(tcDataList[0].price));
                                                   ledouNumberText.setText("赠送" + Integer.toString(ledouNum) + "乐豆");
                                                   useGroupBookPrice = 0;
                                                   groupBookSelectImage.setImageResource(R.drawable.circle_orange_yes);
                                                   // qzkInfo is filled before applyOpeningState, which
                                                   // reads its four counts when the service is fully
                                                   // active.
                                                   qzkInfo = new Qzkqk();
                                                   qzkInfo.dynanum = m.qzkqk.dynanum;
                                                   qzkInfo.photonum = m.qzkqk.photonum;
                                                   qzkInfo.ledounum = m.qzkqk.ledounum;
                                                   qzkInfo.storagesize = m.qzkqk.storagesize;

                                                   int qzkbz = m.qzkbz;
                                                   // Takes opening and qzkbz from the response. See
                                                   // applyOpeningState for which combination shows
                                                   // which panel.
                                                   applyOpeningState(m.opening, m.qzkbz);
                                                   if (pendingRefresh == 1) {
                                                       EventBus.getDefault().post(new ReloadGiftsEvent());
                                                       pendingRefresh = 0;
                                                   }
                                               } else {
                                                   qzkInfoAllLayout.setVisibility(View.GONE);
                                                   groupName.setText(UserService.getUserInfo().nickname);
                                                   ToastHelper.makeText(XltbgApplication.getContext(), "数据错误").show();

                                               }
                                           }

                                       }

                                   });

    }

    /**
     * Picks one of three purchase panels. If opening and qzkbz are both 1, it shows the
     * active-member view with usage counts, nickname and avatar. If opening is 1 and qzkbz is 0,
     * it shows the buy panel. If opening is 0, it shows the not-opened panel. Any other
     * combination changes nothing. It reads qzkInfo and tcDataList, so it must follow a successful
     * load.
     */
    public void applyOpeningState(int opening, int qzkbz) {

        if (opening == 1 && qzkbz == 1) {

            whatLayout.setVisibility(View.GONE);
            groupInfoLayout.setVisibility(View.VISIBLE);
            qzkInfoImageLayout.setVisibility(View.VISIBLE);
            qzkInfoTextLayout.setVisibility(View.VISIBLE);
            // Each usage line is the count from qzkInfo followed by a fixed unit text. For
            // example, a dynanum of 12 gives "12" plus the moments label.
            growupUseText.setText(new StringBuilder(String.valueOf(qzkInfo.dynanum)).append("个成长瞬间").toString());
            photoUseText.setText(new StringBuilder(String.valueOf(qzkInfo.photonum)).append("张宝宝照片").toString());
            ledouUseText.setText(new StringBuilder(String.valueOf(qzkInfo.ledounum)).append("个乐豆").toString());
            storageUseText.setText(new StringBuilder(String.valueOf(qzkInfo.storagesize)).append("M云存储").toString());
            groupName.setVisibility(View.GONE);
            groupNameInfo.setVisibility(View.VISIBLE);
            groupIntro.setVisibility(View.GONE);
            groupIntroView.setVisibility(View.VISIBLE);
            photoNumberText.setText(Integer.toString(photoNum));
            ledouNumberText.setText("赠送" + Integer.toString(ledouNum) + "乐豆");
            moneyOpeningText.setText(String.valueOf(tcDataList[0].price));
            moneyBuyBuyOpeningText.setText(String.valueOf(tcDataList[0].price));
            String nickname = UserService.getUserInfo().nickname;
            groupName.setText(nickname);
            groupNameInfo.setText(new StringBuilder(String.valueOf(nickname)).append("已成功开通并使用成长书服务").toString());
            buyNoOpeningLayout.setVisibility(View.GONE);
            buyOpeningLayout.setVisibility(View.GONE);
            buyBuyOpeningLayout.setVisibility(View.VISIBLE);
            // Loads the active baby's avatar into the round image view using the shared avatar
            // display options.
            ImageLoader.getInstance().displayImage(UserService.getActiveBaobao().getAvartar(), avatarImage, ImageOptions.avatar);

        } else if (opening == 1 && qzkbz == 0) {

            buyNoOpeningLayout.setVisibility(View.GONE);
            buyOpeningLayout.setVisibility(View.VISIBLE);
            buyBuyOpeningLayout.setVisibility(View.GONE);
            photoNumberText.setText(Integer.toString(photoNum));
            moneyOpeningText.setText(String.valueOf(tcDataList[0].price));
            moneyBuyBuyOpeningText.setText(String.valueOf(tcDataList[0].price));
            ledouNumberText.setText("赠送" + Integer.toString(ledouNum) + "乐豆");
            groupName.setText(UserService.getUserInfo().nickname);

        } else if (opening == 0) {

            buyNoOpeningLayout.setVisibility(View.VISIBLE);
            buyOpeningLayout.setVisibility(View.GONE);
            buyBuyOpeningLayout.setVisibility(View.GONE);
            photoNumberText.setText(Integer.toString(photoNum));
            moneyOpeningText.setText(String.valueOf(tcDataList[0].price));
            moneyBuyBuyOpeningText.setText(String.valueOf(tcDataList[0].price));
            ledouNumberText.setText("赠送" + Integer.toString(ledouNum) + "乐豆");
            groupName.setText(UserService.getUserInfo().nickname);
        }

    }

    /**
     * Called by the loading view's retry and empty-action buttons. Either one restarts
     * loadFamilyData, which puts the view back into its loading state.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_reload || id == R.id.empty_action) {
            loadFamilyData();
        }

    }

    /**
     * Required by AdapterView.OnItemClickListener. The body is empty, so item clicks do nothing.
     */
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {}
    private static final int DEFAULT_VALUE = 1;

}
