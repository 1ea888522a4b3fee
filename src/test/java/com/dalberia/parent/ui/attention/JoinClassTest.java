/*
 * Tests the ways of joining a class for a baby that is not the active one: by school name, by
 * teacher phone, by class code, and by naming area, school and class. joinScreen opens the join
 * screen from the baby's row in the attention list, and next builds whichever screen a step
 * started. joins reads back the class requests the test server recorded for baby 2001, so each
 * test drives the screens and then checks those requests.
 */
package com.dalberia.parent.ui.attention;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bellarix.UI.R;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class JoinClassTest extends AppTestCase {

	/** The join screen for 王小明 (not the active baby), from the "加入班级" button of its row in the list. */
	static AttentionClassActivity joinScreen() {
		assertNull(login("13800000001", "123456"));
		// Baby 2002 is made active, while the requests checked by joins belong to baby 2001, so
		// the join flow must carry the row's baby rather than the active one.
		UserService.selectBaobao(2002);
		AttentionListActivity list = AttentionListActivityTest.open();
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.attention_SwipeMenuExpandableListView);
		// The expandable list counts group headers among its rows, so the packed position of group
		// 0, child 0 is turned into a flat position. For example, with one header above it, the
		// child is flat row 1.
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		view.getChildAt(flat).findViewById(R.id.Button_enjoy_class).performClick();
		return next(list, AttentionClassActivity.class);
	}

	/** The screen of that type the app started last (skipping others still queued), set up. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent;
		// Drains started intents until one names the wanted class, dropping intents for other
		// screens; the loop also stops when the queue is empty.
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** The class list of the one school found by this name, from the join screen. */
	private static AttentionGetWordClassActivity classesOfSchool(AttentionClassActivity join, String name) {
		((EditText) join.findViewById(R.id.attention_class_etrequestcode)).setText(name);
		// The search icon starts the school search for the typed name; each caller expects exactly
		// one school back.
		join.findViewById(R.id.attention_class_etrequestcode_ImageView).performClick();
		AttentionGetWordSchoolActivity schools = next(join, AttentionGetWordSchoolActivity.class);
		ListView schoolList = (ListView) schools.findViewById(R.id.attention_getword_school_list);
		// Waits for the search reply to fill the list.
		waitUntil(() -> schoolList.getCount() == 1);
		Rows.row(schoolList, 0).findViewById(R.id.select_baby_class_school__LinearLayout).performClick();
		return next(schools, AttentionGetWordClassActivity.class);
	}

	/** The class ids the baby has asked to join. */
	static List<Long> joins() {
		List<Long> out = new ArrayList<Long>();
		for (JsonObject r : server.attentionRequests()) {
			// Counts only class requests of baby 2001; records without a classid are skipped.
			if (r.has("classid") && r.get("baobaouid").getAsLong() == 2001) {
				out.add(r.get("classid").getAsLong());
			}
		}
		return out;
	}

	@Test
	public void bySchoolNameOrByTheTeachersPhone() {
		AttentionClassActivity join = joinScreen();
		AttentionGetWordClassActivity classes = classesOfSchool(join, "星星");
		ListView classList = (ListView) classes.findViewById(R.id.attention_getword_school_list);
		waitUntil(() -> classList.getCount() == 2);
		assertEquals(List.of("大一班", "大二班"), Rows.texts(classList, R.id.select_baby_class_school_TextView));
		Rows.row(classList, 0).findViewById(R.id.select_baby_class_school__LinearLayout).performClick();
		// Tapping a class sends the request, and the wait ends once the server has recorded class
		// 21.
		waitUntil(() -> joins().equals(List.of(21L)));

		join.findViewById(R.id.attention_teacher_phone).performClick();
		InputTeacherPhoneNumActivity phone = next(join, InputTeacherPhoneNumActivity.class);
		((EditText) phone.findViewById(R.id.input_teacher_phone_etrequestcode)).setText("13900005001");
		phone.findViewById(R.id.input_teacher_phone_btVerify).performClick();
		SelectTeacherClassActivity teacher = next(phone, SelectTeacherClassActivity.class);
		ListView teacherClasses = (ListView) teacher.findViewById(R.id.Attention_select_teacher_class_list);
		waitUntil(() -> teacherClasses.getCount() == 2);
		// The pass button of the second of the teacher's two classes is tapped.
		Rows.row(teacherClasses, 1).findViewById(R.id.attention_select_teacher_class_Item_Button_pass).performClick();
		waitUntil(() -> "加入班级发送邀请成功，等待老师验证".equals(latestToast())); // the reply has arrived
		// The earlier join by school name stays, so both classes appear in the order they were
		// requested.
		assertEquals(List.of(21L, 22L), joins());
	}

	@Test
	public void aRefusedClassKeepsTheClassListWithItsFailure() {
		AttentionClassActivity join = joinScreen();
		AttentionGetWordClassActivity classes = classesOfSchool(join, "阳光");
		ListView classList = (ListView) classes.findViewById(R.id.attention_getword_school_list);
		// Waits until this class name has loaded, then finds its row by text.
		waitUntil(() -> Rows.texts(classList, R.id.select_baby_class_school_TextView).contains("小一班"));
		int row = Rows.texts(classList, R.id.select_baby_class_school_TextView).indexOf("小一班"); // 王小明's own class
		Rows.row(classList, row).findViewById(R.id.select_baby_class_school__LinearLayout).performClick();
		// The server refuses this class; the class screen shows its reload button and stays open.
		waitUntil(() -> classes.findViewById(R.id.btn_reload).isShown());
		assertFalse(classes.isFinishing());
	}

	@Test
	public void byTheClassCodeOrByNamingAreaSchoolAndClass() {
		AttentionClassActivity join = joinScreen();
		join.findViewById(R.id.attention_input_class_code).performClick();
		InputInvateClassCodeActivity code = next(join, InputInvateClassCodeActivity.class);
		((EditText) code.findViewById(R.id.input_invate_code_etrequestcode)).setText("580001");  // a baby's code
		code.findViewById(R.id.input_invate_code_btVerify).performClick();
		waitUntil(() -> "班级邀请码无效".equals(latestToast()));
		assertEquals(2002, UserService.getActiveBaobao().uid);
		((EditText) code.findViewById(R.id.input_invate_code_etrequestcode)).setText("660021");
		code.findViewById(R.id.input_invate_code_btVerify).performClick();
		waitUntil(code::isFinishing);
		assertEquals(List.of(21L), joins());

		// The appoint path then adds class 22 after it.
		AttentionClassAppointActivity appoint = appointClass(join);
		appoint.findViewById(R.id.attention_class_appoint_bt_ok).performClick();
		waitUntil(appoint::isFinishing);
		assertEquals(List.of(21L, 22L), joins());
	}

	@Test
	public void anotherSchoolAsksForItsClassAgain() {
		AttentionClassAppointActivity appoint = appointClass(joinScreen());
		appoint.findViewById(R.id.attention_class_appoint_tv_school_LinearLayout).performClick();
		Intent toSchool = shadowOf(appoint).peekNextStartedActivityForResult().intent;
		// Peeking leaves the school request queued. A different school is returned by hand, which
		// leaves the form without a class, so OK is refused and nothing is sent.
		shadowOf(appoint).receiveResult(toSchool, Activity.RESULT_OK, new Intent().putExtra("sSchoolName", "阳光幼儿园").putExtra("sSchoolId", 1));
		appoint.findViewById(R.id.attention_class_appoint_bt_ok).performClick();
		assertEquals("地区学校班级不能为空", latestToast());
		assertEquals(List.of(), joins());
	}

	/** Naming the area, school and class (上海市浦东新区 星星幼儿园 大二班) on the join screen's appoint page. */
	private static AttentionClassAppointActivity appointClass(AttentionClassActivity join) {
		// Each chooser is opened by tapping its row, and its result is fed back through
		// receiveResult in area, school, class order, the order the form asks for them.
		join.findViewById(R.id.attention_class_appoint).performClick();
		AttentionClassAppointActivity appoint = next(join, AttentionClassAppointActivity.class);
		appoint.findViewById(R.id.attention_class_appoint_tv_area_LinearLayout).performClick();
		// peekNextStartedActivityForResult reads the request without removing it from the queue,
		// and its intent is used as the key when the result comes back.
		Intent toArea = shadowOf(appoint).peekNextStartedActivityForResult().intent;
		shadowOf(appoint).receiveResult(toArea, Activity.RESULT_OK, CreateBabyTest.chooseArea(appoint));
		appoint.findViewById(R.id.attention_class_appoint_tv_school_LinearLayout).performClick();
		Intent toSchool = shadowOf(appoint).peekNextStartedActivityForResult().intent;
		SelectSchoolActivity school = CreateBabyTest.pick(appoint, SelectSchoolActivity.class, R.id.select_area_listView, "星星幼儿园");
		shadowOf(appoint).receiveResult(toSchool, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
		appoint.findViewById(R.id.attention_class_appoint_tv_class_LinearLayout).performClick();
		Intent toClass = shadowOf(appoint).peekNextStartedActivityForResult().intent;
		SelectClassActivity klass = CreateBabyTest.pick(appoint, SelectClassActivity.class, R.id.select_area_listView, "大二班");
		shadowOf(appoint).receiveResult(toClass, shadowOf(klass).getResultCode(), shadowOf(klass).getResultIntent());
		return appoint;
	}
}
