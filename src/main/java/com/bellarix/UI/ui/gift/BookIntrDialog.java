/*
 * Shows a dialog listing book intros, each row with a logo image, a title and a description.
 * newInstance packs the list into the fragment arguments, and onCreateDialog reads it back and
 * hands it to the inner adapter. The adapter reuses row views through ViewHolder tags. Back
 * presses and outside taps are disabled, so tapping the root layout or any row is how the dialog
 * is dismissed.
 */
package com.bellarix.UI.ui.gift;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.util.ImageOptions;
import com.bellarix.UI.server.bean.gift.BookIntro;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class BookIntrDialog extends DialogFragment{

    private View rootView;
    private ListView listView;
    private BookIntroAdapter adapter;

    /**
     * Returns null for a null or empty list, so callers must check before showing it. The list is
     * stored in the arguments Bundle under key_book_intros, which the fragment keeps across
     * recreation.
     */
    public static BookIntrDialog newInstance(ArrayList<BookIntro> books){
        if(books == null || books.size() == 0)
            return null;

        BookIntrDialog dialog = new BookIntrDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("key_book_intros", books);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ArrayList<BookIntro> lsdata = null;
        // Without the argument, dismissal is requested but the dialog is still built. lsdata then
        // stays null, and the adapter reports zero rows.
        if(getArguments() != null && getArguments().containsKey("key_book_intros")){
            lsdata = (ArrayList<BookIntro>) getArguments().getSerializable("key_book_intros");
        }else{
            dismiss();
        }

        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);

        dialog.setContentView(R.layout.dialog_book_intro);
        // Neither back nor an outside tap can close the dialog, which is why the root and row
        // click listeners below call dismiss().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        listView = (ListView) dialog.findViewById(R.id.list);
        adapter = new BookIntroAdapter(getActivity(), lsdata);
        listView.setAdapter(adapter);

        rootView = (LinearLayout) dialog.findViewById(R.id.root);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
            }
        });

        // The transparent drawable removes the default window backdrop so only the inflated layout
        // shows. The input mode keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    private class BookIntroAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private ArrayList<BookIntro> introList;

        public BookIntroAdapter(Context context, ArrayList<BookIntro> books){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            introList = books;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list asks for no row views.
            return introList == null ? 0 : introList.size();
        }

        @Override
        public Object getItem(int position) {
            return getIntro(position);
        }

        public BookIntro getIntro(int position){
            return introList == null ? null : introList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows carry no identity of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new row view is inflated once and its three child views are cached in a ViewHolder
            // stored as the view's tag. Recycled views reuse that holder instead of looking the
            // children up again.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_gift_book_intro, parent, false);

                holder.logo = (ImageView) convertView.findViewById(R.id.logo);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            BookIntro intro = getIntro(position);
            // The logo is loaded through the shared ImageLoader into the reused ImageView, using
            // the default image options.
            ImageLoader.getInstance().displayImage(intro.url, holder.logo, ImageOptions.defaultOptions);
            holder.title.setText(intro.title);
            holder.desc.setText(intro.desc);

            return convertView;
        }
    }

    /**
     * The class is static, so holders keep no reference to the dialog.
     */
    static class ViewHolder{
        ImageView logo;
        TextView title;
        TextView desc;
    }


}
