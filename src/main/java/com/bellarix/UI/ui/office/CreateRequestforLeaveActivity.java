/*
 * Builds a leave request form for a baby. On creation it takes the baby, school and class ids from
 * the shared login response in UserService, sets the period from now to 24 hours later, and fills
 * the views through bindForm. Taps on the baby or school rows open
 * RequestforLeaveSelectListActivity with a serializable list, and onActivityResult rebuilds the
 * selection state from the returned flags before calling bindForm again. Taps on the time rows
 * open hour pickers that update startMillis and terminalMillis. Submit sends the ids, formatted
 * times and reason through AnnouncementApi and, on success, returns the baby uid, class id and qx
 * to the caller before finishing.
 */
package com.bellarix.UI.ui.office;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.google.gson.JsonObject;
import com.bellarix.UI.server.AnnouncementApi;
import com.bellarix.UI.server.bean.office.CreateRequestforLeaveInfo;
import com.bellarix.UI.server.bean.office.RequestforLeaveSelectClass;
import com.bellarix.UI.server.bean.office.SchoolClass;
import com.bellarix.UI.ui.widget.dialog.TimePopupWindowWithHour;
import com.bellarix.UI.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the whole form as fields shared by the click, result and submit paths; babyUid,
 * selectedSchools and the two millisecond times are what get submitted, while the name strings
 * only feed the labels.
 */
public class CreateRequestforLeaveActivity extends BaseFragmentActivity implements View.OnClickListener {
    /** 宝宝选项 */
    private LinearLayout babyLayout = null;
    /** 幼儿园选项 */
    private LinearLayout schoolLayout = null;
    /** 申请人选项 */
    private LinearLayout proposerLayout = null;
    /** 开始时间选项 */
    private LinearLayout startTimeLayout = null;
    /** 结束时间选项 */
    private LinearLayout terminalTimeLayout = null;
    /** 提交按钮 */
    private Button submitButton = null;
    /** Invoke Activity */
    private String fromRole = "teacher";
    /** Baby ID */
    public long babyUid;
    /**
     * Uid of the last baby, in login order, whose qx is 1 or 2, as found by the scan in onCreate.
     * It is the fallback when the passed uid matches none of them, and it stays 0 if no baby
     * qualifies.
     */
    public long firstBabyUid;
    /**
     * Index into baobaodata that goes with firstBabyUid, so the fallback can read that baby's
     * record without searching again.
     */
    public int babyIndex;
    /** 宝宝姓名 */
    public String babyName;
    /**
     * Class id reported back on success. Every loop over class data overwrites it, so it holds the
     * last class id visited; for example, classes 7 then 9 leave 9.
     */
    public long classId;
    /**
     * qx of the chosen baby, copied through getQx and returned in the result intent.
     */
    public long babyQx;
    /** 所选园所及班级 */
    public ArrayList<SchoolClass> selectedSchools = new ArrayList<SchoolClass>();
    /** 园所名称 */
    public String schoolName;
    /** 申请人姓名 */
    public String proposerName;
    /** 开始时间 */
    public String startTimeText;
    /** 结束时间 */
    public String terminalTimeText;
    /**
     * Creation moment in the display format, set once in onCreate.
     */
    private String createTimeText;
    /** 请假事由 */
    private EditText explainEdit;
    /** 请假事由 */
    public String explainText;

    /** 宝宝姓名 */
    private TextView babyNameView;
    /** 园所名称 */
    private TextView schoolNameView;
    /** 宝宝选项图标 */
    private ImageView babyImage;
    /** 园所选项图标 */
    private ImageView schoolImage;
    /** 申请人姓名 */
    private TextView proposerView;
    /** 开始时间 */
    private TextView startTimeView;
    /** 结束时间 */
    private TextView terminalTimeView;
    /** 显示用与提交用的时间格式器 */
    private SimpleDateFormat displayFormat, valueFormat;
    /** 开始时间 */
    private TimePopupWindowWithHour startTimePicker = null;
    /** 结束时间 */
    private TimePopupWindowWithHour terminalTimePicker = null;
    /** 开始时间 */
    private long startMillis = 0;
    /** 结束时间 */
    private long terminalMillis = 0;
    /** 时间选择器是否正在显示 */
    private boolean pickerShowing = false;
    /**
     * Scratch list passed to the selection activity and returned from it. It is rebuilt for babies
     * or for schools before each launch, and onActivityResult replaces it with the returned list.
     */
    private ArrayList<RequestforLeaveSelectClass> selectList = new ArrayList<RequestforLeaveSelectClass>();

    /**
     * Request codes that let onActivityResult tell a baby selection from a school selection.
     */
    public static final int REQUEST_CODE_BABY = 101;
    public static final int REQUEST_CODE_SCHOOL = 102;

    /**
     * Chooses the baby and preselects its school and classes before any view is bound. When no
     * usable baby exists, the activity finishes without binding the form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_request_for_leave);
        super.onCreate(savedInstanceState);

        // displayFormat shows hours only, so 14:37 is shown with 14时, while valueFormat keeps
        // minutes and seconds for the submitted strings.
        displayFormat = new SimpleDateFormat("yyyy年MM月dd日HH时", Locale.CHINA);
        valueFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long millis = System.currentTimeMillis();
        createTimeText = displayFormat.format(new Date(millis));

        // fromRole and babyUid come from the caller; a missing baobaouid extra leaves babyUid at
        // its default 0.
        Intent intent = getIntent();
        if (intent != null) {
            this.fromRole = intent.getStringExtra("from");
            this.babyUid = intent.getLongExtra("baobaouid", this.babyUid);
        }

        // needassign stays true unless a qualifying baby matches the passed uid. Only babies with
        // qx 1 or 2 are considered, and each one visited overwrites firstBabyUid and babyIndex
        // before the match test.
        boolean needassign = true;
        // The scan is skipped when login data holds no babies, which leaves firstBabyUid at 0.
        if (0 < UserService.loginResponse.baobaodata.length) {
            for (int i = 0; i < UserService.loginResponse.baobaodata.length; i++) {
                if (UserService.loginResponse.baobaodata[i].qx == 1 || UserService.loginResponse.baobaodata[i].qx == 2) {
                    this.firstBabyUid = UserService.loginResponse.baobaodata[i].uid;
                    this.babyIndex = i;
                    if (this.babyUid == UserService.loginResponse.baobaodata[i].uid) {
                        this.babyQx = UserService.loginResponse.baobaodata[i].getQx();
                        this.babyName = UserService.loginResponse.baobaodata[i].realname;

                        // On a match only the baby's first school (index 0) is preselected, with
                        // all of that school's class ids; the proposer label joins realname and
                        // gxname.
                        SchoolClass sc = new SchoolClass();
                        sc.schoolid = "" + UserService.loginResponse.baobaodata[i].baobaoschooldata[0].schoolid;
                        sc.classuid = new ArrayList<String>();
                        for (int j = 0; j < UserService.loginResponse.baobaodata[i].baobaoschooldata[0].classdata.length; j++) {
                            sc.classuid.add("" + UserService.loginResponse.baobaodata[i].baobaoschooldata[0].classdata[j].classid);
                            this.classId = UserService.loginResponse.baobaodata[i].baobaoschooldata[0].classdata[j].classid;
                        }
                        this.selectedSchools.add(sc);
                        this.schoolName = UserService.loginResponse.baobaodata[i].baobaoschooldata[0].schoolname;

                        this.proposerName = UserService.loginResponse.baobaodata[i].realname + UserService.loginResponse.baobaodata[i].gxname;
                        needassign = false;
                        break;
                    }
                }
            }
        }

        // The assignment inside the condition copies the fallback uid into babyUid. When no baby
        // qualified it is 0, so the block is skipped and the check below closes the activity.
        if (needassign && (this.babyUid = this.firstBabyUid) > 0) {
            this.babyQx = UserService.loginResponse.baobaodata[this.babyIndex].getQx();
            this.babyName = UserService.loginResponse.baobaodata[this.babyIndex].realname;

            SchoolClass sc = new SchoolClass();
            sc.schoolid = "" + UserService.loginResponse.baobaodata[this.babyIndex].baobaoschooldata[0].schoolid;
            sc.classuid = new ArrayList<String>();
            for (int j = 0; j < UserService.loginResponse.baobaodata[this.babyIndex].baobaoschooldata[0].classdata.length; j++) {
                sc.classuid.add("" + UserService.loginResponse.baobaodata[this.babyIndex].baobaoschooldata[0].classdata[j].classid);
                this.classId = UserService.loginResponse.baobaodata[this.babyIndex].baobaoschooldata[0].classdata[j].classid;
            }
            this.selectedSchools.add(sc);
            this.schoolName = UserService.loginResponse.baobaodata[this.babyIndex].baobaoschooldata[0].schoolname;

            this.proposerName = UserService.loginResponse.baobaodata[this.babyIndex].realname + UserService.loginResponse.baobaodata[this.babyIndex].gxname;
        }

        // A positive babyUid means a usable baby was found. The default period adds 86400000 ms
        // (24 × 60 × 60 × 1000) to now, so it ends exactly one day later at the same minute.
        if (0 < this.babyUid) {
            this.startMillis = millis;
            this.terminalMillis = millis + 86400000L;
            this.startTimeText = valueFormat.format(startMillis);
            this.terminalTimeText = valueFormat.format(terminalMillis);

            bindForm();
        } else {
            // The toast says only certain roles may request leave; finish runs before bindForm
            // touches any view.
            Toast.makeText(getApplicationContext(), "只有圈主或管理员才能给宝宝请假", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Dismisses any open hour picker so its popup window does not stay attached after the activity
     * is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != this.startTimePicker) {
            this.startTimePicker.dismiss();
        }

        if (null != this.terminalTimePicker) {
            this.terminalTimePicker.dismiss();
        }
    }

    /**
     * Looks up the views, makes this activity the click listener for the five rows and the button,
     * and writes the current field values into the labels. It runs again after each selection
     * result, so it only reads state; fillSchoolList(false) only counts.
     */
    void bindForm() {

        this.babyLayout = (LinearLayout) findViewById(R.id.ll_request_for_leave_baby);
        this.schoolLayout = (LinearLayout) findViewById(R.id.ll_request_for_leave_school);
        this.proposerLayout = (LinearLayout) findViewById(R.id.ll_request_for_leave_proposer);
        this.startTimeLayout = (LinearLayout) findViewById(R.id.ll_request_for_leave_start_time);
        this.terminalTimeLayout = (LinearLayout) findViewById(R.id.ll_request_for_leave_erminal_time);

        this.submitButton = (Button) findViewById(R.id.bt_request_for_leave_submit);

        this.babyLayout.setOnClickListener(this);
        this.schoolLayout.setOnClickListener(this);
        this.proposerLayout.setOnClickListener(this);
        this.startTimeLayout.setOnClickListener(this);
        this.terminalTimeLayout.setOnClickListener(this);

        this.submitButton.setOnClickListener(this);

        this.explainEdit = (EditText) findViewById(R.id.et_request_for_leave_explain);
        this.babyNameView = (TextView) findViewById(R.id.tv_request_for_leave_baby);
        this.schoolNameView = (TextView) findViewById(R.id.tv_request_for_leave_school);
        this.babyImage = (ImageView) findViewById(R.id.iv_request_for_leave_baby);
        this.schoolImage = (ImageView) findViewById(R.id.iv_request_for_leave_school);
        this.proposerView = (TextView) findViewById(R.id.tv_request_for_leave_proposer);
        this.startTimeView = (TextView) findViewById(R.id.tv_request_for_leave_start_time);
        this.terminalTimeView = (TextView) findViewById(R.id.tv_request_for_leave_terminal_time);

        this.babyNameView.setText(this.babyName);
        // The arrow icons appear only where a choice exists: for babies when login data holds more
        // than one, and for schools when the current baby has more than one.
        if (1 < UserService.loginResponse.baobaodata.length) {
            this.babyImage.setVisibility(View.VISIBLE);
        } else {
            this.babyImage.setVisibility(View.INVISIBLE);
        }
        if (1 < fillSchoolList(false)) {
            this.schoolImage.setVisibility(View.VISIBLE);
        } else {
            this.schoolImage.setVisibility(View.INVISIBLE);
        }

        this.schoolNameView.setText(this.schoolName);
        this.proposerView.setText(proposerName);
        // Labels use the hour-only format; the submitted strings are made from the same millis
        // with valueFormat.
        this.startTimeView.setText(displayFormat.format(startMillis));
        this.terminalTimeView.setText(displayFormat.format(terminalMillis));
    }

    /**
     * Counts the schools of the baby whose uid equals babyUid and, when check is true, rebuilds
     * selectList with one entry per school. For example, a baby in schools 3 and 5, with
     * selectedSchools holding "5", returns 2; with check set it yields 3 unselected and 5
     * selected.
     */
    private int fillSchoolList(boolean check) {
        if (check) {
            this.selectList.clear();
        }

        int count = 0;

        for (int i = 0; i < UserService.loginResponse.baobaodata.length; i++) {
            if (this.babyUid == UserService.loginResponse.baobaodata[i].uid) {

                for (int j = 0; j < UserService.loginResponse.baobaodata[i].baobaoschooldata.length; j++) {
                    count++;
                    RequestforLeaveSelectClass rlsc = new RequestforLeaveSelectClass();
                    rlsc.selectname = UserService.loginResponse.baobaodata[i].baobaoschooldata[j].schoolname;
                    rlsc.uid = UserService.loginResponse.baobaodata[i].baobaoschooldata[j].schoolid;

                    boolean selected = false;
                    for (int k = 0; k < this.selectedSchools.size(); k++) {
                        // schoolid in SchoolClass is a string, so the numeric uid is joined to ""
                        // before the comparison.
                        if (this.selectedSchools.get(k).schoolid.equals("" + rlsc.uid)) {
                            selected = true;
                            break;
                        }
                    }
                    if (selected) {
                        rlsc.selected = true;
                    } else {
                        rlsc.selected = false;
                    }

                    if (check) {
                        this.selectList.add(rlsc);
                    }
                }
            }
        }

        return count;
    }

    /**
     * Dispatches on the view id. The checks are separate ifs, but each id matches at most one
     * branch.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;

        int id = v.getId();
        if (id == R.id.ll_request_for_leave_baby) {
            // The baby picker opens only when login data holds more than one baby. The list takes
            // babies with qx 1 or 2 that have at least one class, and flags the current one.
            if (1 < UserService.loginResponse.baobaodata.length) {

                this.selectList.clear();

                for (int i = 0; i < UserService.loginResponse.baobaodata.length; i++) {
                    if (UserService.loginResponse.baobaodata[i].qx == 1 || UserService.loginResponse.baobaodata[i].qx == 2) {
                        if (0 < UserService.loginResponse.baobaodata[i].getClassCount()) {
                            RequestforLeaveSelectClass rlsc = new RequestforLeaveSelectClass();
                            rlsc.selectname = UserService.loginResponse.baobaodata[i].realname;
                            rlsc.uid = UserService.loginResponse.baobaodata[i].uid;
                            if (this.babyUid == rlsc.uid) {
                                rlsc.selected = true;
                            } else {
                                rlsc.selected = false;
                            }
                            this.selectList.add(rlsc);
                        }
                    }
                }

                // When filtering leaves no babies, nothing opens. BabyorSchool 0 tells the list
                // activity it is choosing a baby.
                if (this.selectList.size() > 0) {
                    intent = new Intent(this, RequestforLeaveSelectListActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("arr", this.selectList);
                    bundle.putInt("BabyorSchool", 0);
                    intent.putExtras(bundle);
                    this.startActivityForResult(intent, REQUEST_CODE_BABY);
                }
            }
        }

        if (id == R.id.ll_request_for_leave_school) {
            this.selectList.clear();

            // The school picker opens only when the current baby belongs to more than one school;
            // BabyorSchool 1 marks a school choice.
            if (1 < fillSchoolList(true)) {
                if (this.selectList.size() > 0) {
                    intent = new Intent(this, RequestforLeaveSelectListActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("arr", this.selectList);
                    bundle.putInt("BabyorSchool", 1);
                    intent.putExtras(bundle);
                    this.startActivityForResult(intent, REQUEST_CODE_SCHOOL);
                }
            }
        }

        if (id == R.id.ll_request_for_leave_start_time) {
            // Any earlier start picker is dismissed before the reference is replaced, so at most
            // one start popup is open.
            if (null != this.startTimePicker) {
                this.startTimePicker.dismiss();
            }

            this.startTimePicker = new TimePopupWindowWithHour(this);
            this.startTimePicker.setOnTimeSelectListener(new TimePopupWindowWithHour.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // A chosen date updates only startMillis and its label; the value string is
                    // formatted again at submit time.
                    startMillis = date.getTime();
                    startTimeView.setText(displayFormat.format(startMillis));
                }
            });

            this.startTimePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // pickerShowing is set just before the popup shows and cleared here when it
                    // closes.
                    pickerShowing = false;
                }
            });

            // The picker opens on the current start value and is anchored at the bottom of the
            // window.
            this.startTimePicker.setDate(new Date(startMillis));
            this.pickerShowing = true;
            this.startTimePicker.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }

        // Same flow as the start picker, but it writes terminalMillis and its label.
        if (id == R.id.ll_request_for_leave_erminal_time) {
            if (null != this.terminalTimePicker) {
                this.terminalTimePicker.dismiss();
            }

            this.terminalTimePicker = new TimePopupWindowWithHour(this);
            this.terminalTimePicker.setOnTimeSelectListener(new TimePopupWindowWithHour.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    terminalMillis = date.getTime();
                    terminalTimeView.setText(displayFormat.format(terminalMillis));
                }
            });

            this.terminalTimePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    pickerShowing = false;
                }
            });

            this.terminalTimePicker.setDate(new Date(terminalMillis));
            this.pickerShowing = true;
            this.terminalTimePicker.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }

        if (id == R.id.bt_request_for_leave_submit) {
            this.explainText = this.explainEdit.getText().toString();
            // An empty reason blocks submission and shows a prompt toast instead.
            if (this.explainText.length() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.request_for_leave_for_what), Toast.LENGTH_LONG).show();
            } else {
                // Both times are formatted again from the millisecond values so picker changes are
                // included. These strings, babyUid and selectedSchools are what
                // CreateRequestforLeaveInfo carries.
                this.startTimeText = valueFormat.format(startMillis);
                this.terminalTimeText = valueFormat.format(terminalMillis);

                // The progress dialog stays up until the listener runs, and both branches dismiss
                // it.
                showProgress(R.string.request_for_leave_submiting);
                AnnouncementApi.submitLeaveRequest(new CreateRequestforLeaveInfo(this.babyUid, this.selectedSchools, this.startTimeText, this.terminalTimeText, this.explainText), new ResponseListener() {
                    @Override
                    public void onResponse(Object response, XltError error) {
                        // The response is cast to JsonObject, but only whether error is null
                        // decides the outcome.
                        handleResponse((JsonObject) response, error);
                    }

                    public void handleResponse(final JsonObject response, final XltError error) {
                        if (error == null) {
                            dismissProgress();

                            // On success the caller gets babyUid, classId and babyQx; baobaouid is
                            // the same key onCreate reads. RESULT_OK is set before finish so the
                            // caller receives it.
                            Intent intent = new Intent();
                            intent.putExtra("baobaouid", babyUid);
                            intent.putExtra("classuid", classId);
                            intent.putExtra("qx", babyQx);

                            setResult(RESULT_OK, intent);
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.request_for_leave_submited), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // On failure the server message is shown and the form stays open with
                            // its values, ready for another try.
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                            dismissProgress();
                        }
                    }
                });
            }
        }

    }

    /**
     * Supplies the create-leave title resource through the base activity's override.
     */
    @Override
    protected int getTitleResId() {
        return R.string.request_for_leave_create;
    }


    /**
     * Ignores results that are not RESULT_OK; otherwise it rebuilds state from the returned arr
     * list and redraws through bindForm.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_CODE_BABY:
                if (resultCode == RESULT_OK) {
                    // The first entry flagged selected wins; if none is flagged, babyName and
                    // babyUid keep their old values.
                    this.selectList = (ArrayList<RequestforLeaveSelectClass>) intent.getSerializableExtra("arr");
                    for (int i = 0; i < this.selectList.size(); i++) {
                        if (this.selectList.get(i).selected) {
                            this.babyName = this.selectList.get(i).selectname;
                            this.babyUid = this.selectList.get(i).uid;
                            break;
                        }
                    }

                    // selectedSchools is rebuilt for the new baby. Its schools are walked in
                    // order, and the first with at least one class is kept and ends the walk.
                    // schoolName is set on every school visited, so it names the school where the
                    // walk stopped, or the last one if none had classes. In that case
                    // selectedSchools stays empty and proposerName is unchanged.
                    this.selectedSchools.clear();
                    for (int i = 0; i < UserService.loginResponse.baobaodata.length; i++) {
                        if (UserService.loginResponse.baobaodata[i].uid == this.babyUid) {
                            this.babyQx = UserService.loginResponse.baobaodata[i].getQx();

                            for (int j = 0; j < UserService.loginResponse.baobaodata[i].baobaoschooldata.length; j++) {
                                SchoolClass sc = new SchoolClass();
                                sc.schoolid = "" + UserService.loginResponse.baobaodata[i].baobaoschooldata[j].schoolid;
                                this.schoolName = UserService.loginResponse.baobaodata[i].baobaoschooldata[j].schoolname;
                                sc.classuid = new ArrayList<String>();
                                for (int k = 0; k < UserService.loginResponse.baobaodata[i].baobaoschooldata[j].classdata.length; k++) {
                                    sc.classuid.add("" + UserService.loginResponse.baobaodata[i].baobaoschooldata[j].classdata[k].classid);
                                    this.classId = UserService.loginResponse.baobaodata[i].baobaoschooldata[j].classdata[k].classid;
                                }

                                if (sc.classuid.size() > 0) {
                                    this.selectedSchools.add(sc);
                                    this.proposerName = UserService.loginResponse.baobaodata[i].realname + UserService.loginResponse.baobaodata[i].gxname;
                                    break;
                                }
                            }
                        }
                    }

                    bindForm();
                }

                break;

            case REQUEST_CODE_SCHOOL:
                if (resultCode == RESULT_OK) {

                    // Selected school names are joined with 、 in list order, so selections A and C
                    // give A、C.
                    this.schoolName = "";
                    this.selectedSchools.clear();

                    this.selectList = (ArrayList<RequestforLeaveSelectClass>) intent.getSerializableExtra("arr");
                    for (int i = 0; i < this.selectList.size(); i++) {
                        if (this.selectList.get(i).selected) {
                            if (this.schoolName.length() > 0) {
                                this.schoolName += "、";
                            }
                            this.schoolName += this.selectList.get(i).selectname;

                            SchoolClass sc = new SchoolClass();
                            sc.schoolid = "" + this.selectList.get(i).uid;

                            // Class ids come from the login data by matching the current baby and
                            // the selected school id; classId ends as the last class visited.
                            for (int j = 0; j < UserService.loginResponse.baobaodata.length; j++) {
                                if (UserService.loginResponse.baobaodata[j].uid == this.babyUid) {
                                    for (int k = 0; k < UserService.loginResponse.baobaodata[j].baobaoschooldata.length; k++) {
                                        if (UserService.loginResponse.baobaodata[j].baobaoschooldata[k].schoolid == this.selectList.get(i).uid) {
                                            sc.classuid = new ArrayList<String>();
                                            for (int l = 0; l < UserService.loginResponse.baobaodata[j].baobaoschooldata[k].classdata.length; l++) {
                                                sc.classuid.add("" + UserService.loginResponse.baobaodata[j].baobaoschooldata[k].classdata[l].classid);
                                                this.classId = UserService.loginResponse.baobaodata[j].baobaoschooldata[k].classdata[l].classid;
                                            }
                                        }
                                    }
                                }
                            }
                            // Each selected school is added once, in the order of the returned
                            // list.
                            this.selectedSchools.add(sc);
                        }
                    }

                    // Redraws the labels and the arrows from the rebuilt selection.
                    bindForm();
                }

                break;
        }
    }
}
