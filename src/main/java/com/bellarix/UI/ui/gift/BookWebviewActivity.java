/*
 * Opens a screen that hosts a book web-view fragment. The screen title is chosen from dtype, and
 * dtype, the id and an optional school uid travel through Intent extras into the fragment.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

public class BookWebviewActivity extends BaseFragmentActivity{

    /**
     * Passes a school uid of 0, the same value onCreate uses when the extra is absent.
     */
    public static void start(Context context, int dtype, long id){
        start(context, dtype, id, 0);
    }

    public static void start(Context context, int dtype, long id, long schoolUid){
        Intent intent = new Intent(context, BookWebviewActivity.class);
        // The id argument is stored under babyuid, the key onCreate reads back.
        intent.putExtra("babyuid", id);
        intent.putExtra("schooluid", schoolUid);
        intent.putExtra("dtype", dtype);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_feeds_baby);
        super.onCreate(savedInstanceState);

        // Missing extras default to 0.
        long babyuid = getIntent().getLongExtra("babyuid", 0);
        int dtype = getIntent().getIntExtra("dtype", 0);
        long schoolUid =  getIntent().getLongExtra("schooluid", 0);

        if(titleView != null){
            // dtype 1 picks the baby title and 2 the class title. Any other value leaves the title
            // unchanged here.
            if(dtype == 1){
                titleView.setText(R.string.main_menu_baby_grow_book);
            }else if(dtype == 2){
                titleView.setText(R.string.main_menu_class_grow_book);
            }
        }

        // replace removes any fragment already in fragment_container before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, BookFragmentWebview.newInstance(dtype, babyuid, schoolUid)).commit();
    }

    @Override
    protected int getTitleResId() {
        return R.string.parent_child_card;
    }


}
