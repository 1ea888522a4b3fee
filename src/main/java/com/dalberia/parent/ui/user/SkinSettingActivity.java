/*
 * Shows three theme choices, marks the one SkinManager reports as current, and switches skins when
 * another is tapped. Selecting a theme stores it in SkinManager and re-inflates the whole layout
 * so the views are rebuilt after the switch. It then re-binds the choices so the check mark moves,
 * and posts SkinChangedEvent for other subscribers.
 */
package com.dalberia.parent.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.SkinManager;
import com.dalberia.parent.startup.SkinSwitcher;
import com.bellarix.UI.R;
import com.bellarix.UI.event.SkinChangedEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

public class SkinSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Thumbnails are cached in memory only, decoded with integer subsampling, and drawn with
     * rounded corners of radius 6.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new RoundedBitmapDisplayer(6))
            .build();
    private int currentTheme;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SkinSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_skin_setting);
        super.onCreate(savedInstanceState);
        this.bindThemeOptions();
    }

    private void bindThemeOptions() {
        View themeDefault = findViewById(R.id.theme_default);
        View themeLego = findViewById(R.id.theme_lego);
        View themeXP = findViewById(R.id.theme_xp);

        // A value of -1 means the default theme, the same value onClick stores when the default
        // option is tapped.
        currentTheme = SkinManager.getInstance().getCurrentSkin();

        bindThemeOption(themeDefault, R.drawable.theme_default, R.string.theme_default, currentTheme == -1);
        bindThemeOption(themeLego, R.drawable.theme_lego, R.string.theme_lego, currentTheme == SkinSwitcher.legoSkinId);
        bindThemeOption(themeXP, R.drawable.theme_xp, R.string.theme_xp, currentTheme == SkinSwitcher.xpSkinId);
    }

    private void bindThemeOption(View themeOption, int imageRes, int titleId, boolean checked) {
        ImageView imageView = (ImageView) themeOption.findViewById(R.id.theme);
        ImageLoader.getInstance().displayImage("drawable://" + imageRes, imageView, displayOptions);
        TextView title = (TextView) themeOption.findViewById(R.id.title);
        title.setText(titleId);
        View v = themeOption.findViewById(R.id.check);
        if (!checked) {
            v.setVisibility(View.INVISIBLE);
            themeOption.setOnClickListener(this);
        } else {
            v.setVisibility(View.VISIBLE);
            themeOption.setOnClickListener(null);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.theme_title;
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.theme_default) {
            SkinManager.getInstance().setCurrentSkin(-1);
            reloadLayout();
        } else if (id == R.id.theme_lego) {
            SkinManager.getInstance().setCurrentSkin(SkinSwitcher.legoSkinId);
            reloadLayout();
        } else if (id == R.id.theme_xp) {
            SkinManager.getInstance().setCurrentSkin(SkinSwitcher.xpSkinId);
            reloadLayout();
        }
    }

    /**
     * Replaces the content view with a fresh inflation, so the old views are discarded. The action
     * bar and theme options must then be set up again on the new views before the change event is
     * posted.
     */
    private void reloadLayout() {
        View root = LayoutInflater.from(this).inflate(R.layout.activity_skin_setting, null);
        setContentView(root);
        initActionBar();
        bindThemeOptions();
        EventBus.getDefault().post(new SkinChangedEvent());
    }
}
