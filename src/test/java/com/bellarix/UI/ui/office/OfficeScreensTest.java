/*
 * Tests the office screens against the test server: the leave-request list, form and detail for
 * the parent and teacher roles, and the announcement form. Each test logs in with a role's account
 * and builds each activity from the intent the previous screen started. Results are handed back
 * with receiveResult, and the test checks both the widgets and the records the server keeps under
 * mine("leaves") or mine("blogs"). The parent flow creates, lists, opens and deletes one leave;
 * the other tests check class choice per baby, an end time before the start, and the announcement
 * form's refusals.
 */
package com.bellarix.UI.ui.office;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.WebCommandHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldevan.base.AppTestCase;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfficeScreensTest extends AppTestCase {

	@Test
	public void parentFilesOpensAndDeletesALeaveRequest() throws Exception {
		assertNull(login("13800000001", "123456"));
		// Class and baby ids of zero are passed in, yet the leave created below still stores class
		// 11 and baby 2001.
		Intent fromPage = new Intent().putExtra("from", "parent").putExtra("classuid", 0L).putExtra("baobaouid", 0L);
		RequestforLeaveActivity list = Robolectric.buildActivity(RequestforLeaveActivity.class, fromPage).setup().get();
		ListView items = (ListView) list.findViewById(R.id.request_for_leave_ListView);
		// The condition is always true, so this wait only gives queued work one chance to run
		// before the add button is tapped.
		waitUntil(() -> true);

		list.findViewById(R.id.actionbar_right_image).performClick();
		ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
		CreateRequestforLeaveActivity form = Robolectric.buildActivity(CreateRequestforLeaveActivity.class, create.intent).setup().get();
		// The first submit, with no reason typed, is refused with the for-what toast.
		form.findViewById(R.id.bt_request_for_leave_submit).performClick();
		assertEquals(form.getString(R.string.request_for_leave_for_what), latestToast());
		((EditText) form.findViewById(R.id.et_request_for_leave_explain)).setText("发烧在家休息");
		form.findViewById(R.id.bt_request_for_leave_submit).performClick();
		waitUntil(form::isFinishing);

		// The second entry is the new leave, because the seeded leave comes first.
		assertEquals(2, server.mine("leaves").size()); // with the seeded one of another baby
		JsonObject leave = server.mine("leaves").get(1).getAsJsonObject();
		assertEquals(11, leave.get("classuid").getAsLong());
		assertEquals(2001, leave.get("baobaouid").getAsLong());
		// End minus start is 86400 seconds, which is one day with the form's untouched times.
		assertEquals(86400, leave.get("dotime_e").getAsLong() - leave.get("dotime_s").getAsLong());

		// Robolectric does not pass the form's result back to the list, so it is delivered by
		// hand; the list then reloads and shows only this baby's leave.
		shadowOf(list).receiveResult(create.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitUntil(() -> items.getChildCount() == 1);
		assertEquals("老师未读", ((TextView) items.getChildAt(0).findViewById(R.id.tv_has_read)).getText().toString());

		shadowOf(items).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		ShowRequestforLeaveActivity detail = Robolectric.buildActivity(ShowRequestforLeaveActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_request_for_leave_delete).getVisibility());

		// The detail page is read straight from its url extra. Its a.cmd link holds the delete
		// command in data-cmd, which WebCommandHandler runs here as the page script would.
		String page = new String(new URL(open.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("发烧在家休息"));
		String command = Jsoup.parse(page).select("a.cmd").attr("data-cmd");
		new WebCommandHandler(detail).onAppFunc(command);
		waitUntil(detail::isFinishing);
		// Only the seeded leave is left after the delete.
		assertEquals(1, server.mine("leaves").size());
	}

	@Test
	public void teacherSeesTheClassListAndCannotDelete() {
		assertNull(login("13900000001", "123456"));
		Intent teacher = new Intent().putExtra("from", "teacher").putExtra("classuid", 11L);
		RequestforLeaveActivity list = Robolectric.buildActivity(RequestforLeaveActivity.class, teacher).setup().get();
		ListView items = (ListView) list.findViewById(R.id.request_for_leave_ListView);
		// The teacher's list for class 11 shows the seeded leave only. The add button is INVISIBLE
		// here rather than GONE.
		waitUntil(() -> items.getChildCount() == 1);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.actionbar_right_image).getVisibility());
		assertEquals("陈乐乐", ((TextView) items.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("未读", ((TextView) items.getChildAt(0).findViewById(R.id.tv_has_read)).getText().toString());
		shadowOf(items).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		// The detail url names the leave by its id, here 3301.
		assertTrue(open.getStringExtra("url").endsWith("ac=qjinfo&jid=3301"));
		ShowRequestforLeaveActivity detail = Robolectric.buildActivity(ShowRequestforLeaveActivity.class, open).setup().get();
		// The delete row is GONE for a teacher, while a parent sees it VISIBLE.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_request_for_leave_delete).getVisibility());
	}

	@Test
	public void leaveRequestTakesTheSchoolAndClassesOfTheChosenBaby() {
		assertNull(login("13800003001", "123456"));
		// Baby 3201 comes from the intent, and the form shows that baby's school before anything
		// is picked.
		Intent fromList = new Intent().putExtra("from", "parent").putExtra("baobaouid", 3201L);
		CreateRequestforLeaveActivity form = Robolectric.buildActivity(CreateRequestforLeaveActivity.class, fromList).setup().get();
		assertEquals("星星幼儿园", text(form, R.id.tv_request_for_leave_school));
		((EditText) form.findViewById(R.id.et_request_for_leave_explain)).setText("回老家");
		form.findViewById(R.id.bt_request_for_leave_submit).performClick();
		waitUntil(form::isFinishing);
		// classesOf lists the stored leaves of that baby in server order.
		assertEquals("[21, 22]", classesOf(3201).toString()); // each class of the baby, once

		CreateRequestforLeaveActivity other = Robolectric.buildActivity(CreateRequestforLeaveActivity.class, fromList).setup().get();
		// Picking another baby goes through the select-list screen, whose result is delivered back
		// to the form by hand.
		other.findViewById(R.id.ll_request_for_leave_baby).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(other).getNextStartedActivityForResult();
		RequestforLeaveSelectListActivity babies = Robolectric.buildActivity(RequestforLeaveSelectListActivity.class, pick.intent).setup().get();
		ListView names = (ListView) babies.findViewById(R.id.lv_request_for_leave_select_ListView);
		shadowOf(names).performItemClick(shadowOf(names).findIndexOfItemContainingText("赵果果"));
		shadowOf(other).receiveResult(pick.intent, shadowOf(babies).getResultCode(), shadowOf(babies).getResultIntent());
		assertEquals("赵果果", text(other, R.id.tv_request_for_leave_baby));
		assertEquals("阳光幼儿园", text(other, R.id.tv_request_for_leave_school));
		((EditText) other.findViewById(R.id.et_request_for_leave_explain)).setText("看牙医");
		other.findViewById(R.id.bt_request_for_leave_submit).performClick();
		waitUntil(other::isFinishing);
		assertEquals("[12]", classesOf(3202).toString()); // the first school that has classes
	}

	@Test
	public void aRefusedLeaveRequestKeepsItsForm() {
		assertNull(login("13800000001", "123456"));
		CreateRequestforLeaveActivity form = Robolectric.buildActivity(CreateRequestforLeaveActivity.class,
				new Intent().putExtra("from", "parent").putExtra("baobaouid", 2001L)).setup().get();
		((EditText) form.findViewById(R.id.et_request_for_leave_explain)).setText("发烧在家休息");
		// Opens the end-time popup. Inside the picker, the second child group holds the year
		// NumberPicker first, and the first group's second child is the confirm button.
		form.findViewById(R.id.ll_request_for_leave_erminal_time).performClick();
		ViewGroup picker = (ViewGroup) shadowOf(form.getApplication()).getLatestPopupWindow().getContentView();
		NumberPicker year = (NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(0);
		year.setValue(year.getValue() - 1); // ends before it starts
		((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick(); // 确定
		form.findViewById(R.id.bt_request_for_leave_submit).performClick();
		// The refusal comes as a toast, so the test polls for it; the form must stay open with the
		// typed reason kept.
		waitUntil(() -> "结束时间要晚于开始时间".equals(latestToast()));
		assertFalse(form.isFinishing());
		assertEquals("发烧在家休息", text(form, R.id.et_request_for_leave_explain));
	}

	/**
	 * Collects the classuid of each stored leave whose baobaouid matches, in stored order; the
	 * list is empty if that baby has none.
	 */
	private static List<Long> classesOf(long baby) {
		List<Long> out = new ArrayList<Long>();
		for (JsonElement e : server.mine("leaves"))
			if (e.getAsJsonObject().get("baobaouid").getAsLong() == baby) out.add(e.getAsJsonObject().get("classuid").getAsLong());
		return out;
	}

	@Test
	public void teacherPostsAnAnnouncement() {
		assertNull(login("13900000001", "123456"));
		// Only the category name is passed in; the class to post to is fetched by the form itself.
		Intent intent = new Intent().putExtra(AnnouncementPostActivity.EXTRA_POST_TO, "班级公告");
		AnnouncementPostActivity post = Robolectric.buildActivity(AnnouncementPostActivity.class, intent).setup().get();
		waitUntil(() -> true);
		post.findViewById(R.id.actionbar_right).performClick();
		// An empty form is refused with the nothing-to-post toast.
		assertEquals(post.getString(R.string.alter_post_announce_nothing), latestToast());
		((EditText) post.findViewById(R.id.announce_title)).setText("明天春游");
		// Cleared so that the next check sees only the toast from the following tap, not the
		// identical earlier one.
		ShadowToast.reset();
		post.findViewById(R.id.actionbar_right).performClick(); // a title alone is not enough: a body or a photo too
		assertEquals(post.getString(R.string.alter_post_announce_nothing), latestToast());
		((EditText) post.findViewById(R.id.announce_content)).setText("请带好水壶");
		// The loop ends once the send text is disabled, which marks the post as taken.
		waitUntil(() -> { // a tap before the form has fetched its class is refused: tapped again, the post is taken
			post.findViewById(R.id.actionbar_right).performClick();
			return !post.findViewById(R.id.actionbar_right_text).isEnabled();
		});
		waitUntil(post::isFinishing);
		// The stored blog's classid and spaceuid come from what the form fetched for the category,
		// since the intent held only its name.
		JsonObject blog = server.mine("blogs").get(0).getAsJsonObject();
		assertEquals("明天春游", blog.get("subject").getAsString());
		assertEquals(3001, blog.get("classid").getAsLong());
		assertEquals(11, blog.get("spaceuid").getAsLong());
	}

	@Test
	public void unknownAnnouncementCategoryClosesTheForm() {
		assertNull(login("13800000001", "123456"));
		Intent intent = new Intent().putExtra(AnnouncementPostActivity.EXTRA_POST_TO, "班级公告");
		// Under a parent account the same category cannot be resolved, so the form closes itself
		// with the announcementclass_error toast.
		AnnouncementPostActivity post = Robolectric.buildActivity(AnnouncementPostActivity.class, intent).setup().get();
		waitUntil(post::isFinishing);
		assertEquals(post.getString(R.string.announcementclass_error), latestToast());
	}
}
