/*
 * Renders a feed item's comments as a vertical stack of CommentTextView rows, one for each comment
 * not flagged deleted, and hides itself when none remain. setCommonInfo stores the Feeds and
 * rebuilds the rows. setOnFeedsClickListener then wires each existing row: a tap opens
 * FeedsCommentActivity to reply to that comment, and a long press hands it to the handler's
 * deleteComment. Because every setCommonInfo recreates the rows, the listener has to be set again
 * after it.
 */
package com.bellarix.UI.ui.feeds.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.ui.feeds.FeedsCommentActivity;
import com.bellarix.UI.ui.feeds.FeedsItemClickHandler;
import com.seldevan.base.ui.widget.CommentTextView;

/**
 * 列表中动态下方的评论：点一条评论回复它，长按删除
 */
public class CommentContainerLayout extends LinearLayout {
	private Feeds feeds;
	private FeedsItemClickHandler listener;

	public CommentContainerLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CommentContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	private String nameOf(CommentInfo c) {
		// A dtype of 4 selects the plain nickname; every other type uses getFullGxName.
		return feeds.dtype == 4 ? c.nickname : c.getFullGxName();
	}

	public void setCommonInfo(Feeds feeds) {
		this.feeds = feeds;
		removeAllViews();
		int nameColor = getResources().getColor(R.color.menu_main);
		for (final CommentInfo c : feeds.reply) {
			if (c.flag == CommentInfo.COMMENT_DELETEED) {
				continue;
			}
			SpannableStringBuilder b = new SpannableStringBuilder(nameOf(c));
			if (c.isreplay != 0) {
				// The reply target prefers regxname and falls back to renickname when regxname is
				// empty.
				b.append(" 回复 ").append(TextUtils.isEmpty(c.regxname) ? c.renickname : c.regxname);
			}
			// The span covers only what is built so far, so for "A 回复 B: hi" just "A 回复 B" is
			// colored and the content is not.
			b.setSpan(new ForegroundColorSpan(nameColor), 0, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			b.append(": ").append(c.content);
			CommentTextView row = new CommentTextView(getContext());
			row.setText(b);
			// The CommentInfo rides in the tag, so the shared click handlers can tell which
			// comment a row shows.
			row.setTag(c);
			addView(row);
		}
		// If every comment was skipped as deleted, the container collapses entirely.
		setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
	}

	public void setOnFeedsClickListener(FeedsItemClickHandler listener) {
		this.listener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			// A null listener removes both the tap and long-press handlers, leaving the rows
			// inert.
			row.setOnClickListener(listener == null ? null : new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommentInfo c = (CommentInfo) v.getTag();
					FeedsCommentActivity.start(getContext(), feeds.dtype, feeds.guid, c.uid, nameOf(c), c.cguid, 0);
				}
			});
			row.setOnLongClickListener(listener == null ? null : new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					CommentContainerLayout.this.listener.deleteComment((CommentInfo) v.getTag());
					return true;
				}
			});
		}
	}
}
