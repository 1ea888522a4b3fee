/*
 * Screen for entering a baby's name, titled from R.string.mine_add_baby_name, with no right-hand
 * image, and closed by the back action.
 */
package com.bellarix.UI.ui.mine;

import android.os.Bundle;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

public class AddBabyInfoActivity extends BaseFragmentActivity {
    @Override
    protected int getTitleResId() {
        return R.string.mine_add_baby_name;
    }

    @Override
    protected int getRightImageResId() {
        // Returns 0, which is never a valid resource id, for the right-hand image.
        return 0;
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.mine_modify_baby_info);
        super.onCreate(savedInstanceState);

    }
}
