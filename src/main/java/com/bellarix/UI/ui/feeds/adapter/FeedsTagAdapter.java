/*
 * Backs an Android adapter view with an array of string tags, marking one tag as selected and
 * styling one special "add" entry. The constructor stores the array and the selected value, and
 * reads the add-tag label from resources once. getView inflates each row only when no recycled
 * view is given, caches its child views in a TagViewHolder stored as the view's tag, and rebinds
 * text and state on every call. setSelectedTag replaces the shared selection and calls
 * notifyDataSetChanged, so visible rows are rebound against the new value.
 */
package com.bellarix.UI.ui.feeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellarix.UI.R;

public class FeedsTagAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String selectedTag;
    private String[] tags;

    private String addTagText;

    public FeedsTagAdapter(Context context, String[] tags, String selectedTag) {
        this.tags = tags;
        this.selectedTag = selectedTag;

        inflater = LayoutInflater.from(context);
        // getView compares each tag to this label by string equality, so any tag with the same
        // text is styled as the add entry.
        this.addTagText = context.getResources().getString(R.string.post_type_tag_add);
    }

    /**
     * 设置选定状态的标签。
     */
    public void setSelectedTag(String selectedTag) {
        this.selectedTag = selectedTag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array yields zero rows, so getItem and getView are not reached for it.
        return tags == null ? 0 : tags.length;
    }

    @Override
    public Object getItem(int position) {
        return tags == null ? null : tags[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feeds_tag, parent, false);

            holder = new TagViewHolder();
            holder.addIcon = convertView.findViewById(R.id.feeds_tag_add);
            holder.tagText = (TextView) convertView.findViewById(R.id.feeds_tag);
            holder.checkedIcon = convertView.findViewById(R.id.feeds_tag_checked);
            holder.root = convertView.findViewById(R.id.root);

            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        String tag = (String) getItem(position);
        holder.tagText.setText(tag);
        // Each tag must be non-null because equals is called on it, while a null selectedTag
        // simply matches no tag.
        holder.applyState(tag.equals(selectedTag));
        // Both branches set the background, the add icon's visibility and isAddTag, so a recycled
        // row keeps no styling from the tag it showed before.
        if (tag.equals(addTagText)) {
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.isAddTag = true;
            convertView.setBackgroundResource(R.drawable.btn_yellow_bg);
        } else {
            convertView.setBackgroundResource(R.drawable.btn_main_bg);
            holder.addIcon.setVisibility(View.GONE);
            holder.isAddTag = false;
        }

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated, so later rebinds skip
     * findViewById.
     */
    public static class TagViewHolder {
        /**
         * 根视图
         */
        public View root;
        public TextView tagText;
        public View checkedIcon;
        public View addIcon;
        public boolean isAddTag;

        /**
         * 应用选中状态。
         */
        public void applyState(boolean selected) {
            if (selected) {
                root.setBackgroundResource(R.drawable.btn_yellow_bg);
                checkedIcon.setVisibility(View.VISIBLE);
            } else {
                root.setBackgroundResource(R.drawable.btn_main_bg);
                checkedIcon.setVisibility(View.GONE);
            }
        }

    }
}
