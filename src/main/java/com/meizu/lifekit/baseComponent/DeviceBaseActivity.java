/*
 * Provides a shared screen frame for device activities: a title bar with back, title, status and
 * function controls sits above a FrameLayout that subclasses fill through setContent. onCreate
 * installs the common layout and binds the title bar views, then calls the subclass's
 * initTitleBar, so that hook can use the bound fields. When a subclass registers a menu with
 * setTitleBarMenu, tapping the title toggles a drop-down PopupWindow. Showing it switches the bar
 * to a white background with dark text and turns status bar light mode on. Dismissing it restores
 * the blue style and hides the cover view.
 */
package com.meizu.lifekit.baseComponent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meizu.lifekit.utils.R;

import java.util.List;

/**
 * 设备类公用activity
 */
public abstract class DeviceBaseActivity extends FragmentActivity {
    protected ImageView mIvBack;
    protected TextView mTvBack;
    protected TextView mTvTitle;
    private ImageView mIvClose;
    protected ImageView mIvTitle;
    protected TextView mTvDeviceName;
    private TextView mTvDeviceStatus;
    protected TextView mTvFunction;
    protected ImageView mIvFunction;
    private ImageView mIvFunction2;
    /**
     * Instance field holding the runtime subclass's simple name, so the start and end timing logs
     * name the concrete activity.
     */
    protected String TAG = getClass().getSimpleName();
    //可以扩大点击区域而设置的一个距离
    private static final int EXTENDED_CLICK_AREA_DISTANCE = 40;
    private FrameLayout mFlContent;
    protected View mTitleBarLayout;
    /**
     * Built lazily on the first title tap after a menu is registered, then kept and re-shown; null
     * until then.
     */
    private PopupWindow mPopupWindow;
    /**
     * Overlay made visible while the popup is open and hidden again by the popup's dismiss
     * listener.
     */
    private View mCover;
    /**
     * Menu labels from setTitleBarMenu; read only once, when the popup's adapter is first created.
     */
    private List<String> mData;
    private AdapterView.OnItemClickListener mOnSettingItemClickListener;
    private LinearLayout mLlStatusBanner;

    /**
     * Called from onCreate after the common views are bound, so implementations can style the
     * title bar through the protected fields and setters.
     */
    public abstract void initTitleBar();

    /**
     * Shared click handler for the back icon and, once a menu is registered, for the title text
     * and arrow; the title branch toggles the popup.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.iv_title || id == R.id.tv_title) {
                // Popup already open: restore the blue bar, white text, back arrow and down arrow
                // and turn status bar light mode off before dismissing; the dismiss listener then
                // applies the same style again and hides the cover.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mIvBack.setImageResource(R.drawable.backarrow);
                    mTvDeviceName.setTextColor(getResources().getColor(R.color.white));
                    mTvFunction.setTextColor(getResources().getColor(R.color.white));
                    mIvTitle.setImageResource(R.drawable.img_arrow_down);
                    mTitleBarLayout.setBackgroundColor(getResources().getColor(R.color.check_blue));
                    SystemBarTintManager.FlymeSetStatusBarLightMode(getWindow(), false);  //背景：蓝色;状态栏:白色
                    dismissPopupWindow();
                } else {
                    // Popup closed: switch to a white bar with dark text, dark back icon and dark
                    // dropdown arrow, and turn status bar light mode on, then show the popup.
                    mTitleBarLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    mTvDeviceName.setTextColor(getResources().getColor(R.color.main_text_color));
                    mIvBack.setImageResource(R.drawable.back);                           //设备页面Titlebar返回按钮  蓝色背景--->白色背景
                    mTvFunction.setTextColor(getResources().getColor(R.color.main_text_color));
                    mIvTitle.setImageResource(R.drawable.ic_title_drop_black);
                    SystemBarTintManager.FlymeSetStatusBarLightMode(getWindow(), true);
                    showPopupWindow();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ActivityStartTime", "start " +TAG);
        // Requested before setContentView, because window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置自身的layout
        setContentView(R.layout.activity_device_base);
        //初始化顶部标题栏，
        initCommonTitleBar();
        //抽象方法,让子类实现自己的样式
        initTitleBar();
        // Broadcasts the finish_myself action on every creation of any subclass, after the title
        // bar has been set up.
        sendBroadcast(new Intent("action.finish_myself_action"));

    }

    /**
     * 公用TitleBar
     * 默认的标题栏
     */
    private void initCommonTitleBar() {
        // mTvDeviceName and mTvTitle below are both bound to R.id.tv_title, so they are one view
        // and text set through either shows in the same title.
        mCover = findViewById(R.id.view_cover);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mIvTitle = (ImageView) findViewById(R.id.iv_title);
        mTvDeviceName = (TextView) findViewById(R.id.tv_title); //默认只显示一个标题文字,没有箭头
        mTvDeviceStatus = (TextView) findViewById(R.id.tv_device_status);

        mTvFunction = (TextView) findViewById(R.id.tv_function);
        mIvFunction = (ImageView) findViewById(R.id.iv_function);
        mIvFunction2 = (ImageView) findViewById(R.id.iv_function2);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mFlContent = (FrameLayout) findViewById(R.id.fl_content);
        // Only the back icon gets the shared handler here; the title views get it later, from
        // setTitleBarMenu.
        mIvBack.setOnClickListener(mOnClickListener);

        //status_bar layout 状态栏
        mLlStatusBanner = (LinearLayout) findViewById(R.id.ll_device_status_banner);

        mTitleBarLayout = findViewById(R.id.layout_title_bar); //标题栏布局

        mTvTitle = (TextView) findViewById(R.id.tv_title); //标题栏的  TextView

    }

    /**
     * 显示弹出框
     */
    private void showPopupWindow() {
        // The window, adapter and listeners are created once; later calls only re-show it, so a
        // different list passed to setTitleBarMenu after the first show does not change the menu.
        if (mPopupWindow == null) {
            View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_setting_popup_window, null);
            mPopupWindow = new PopupWindow(convertView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ListView listView = (ListView) convertView.findViewById(R.id.lv_setting);
            ArrayAdapter<String> adapter = new PopupWindowSettingAdapter(this, R.layout.item_setting_popup_window, mData);
            listView.setAdapter(adapter);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Runs on every dismissal, including dismissPopupWindow, and is the only place the
            // cover is hidden again.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCover.setVisibility(View.GONE);
                    mTitleBarLayout.setBackgroundColor(getResources().getColor(R.color.check_blue));
                    mIvBack.setImageResource(R.drawable.backarrow);
                    mTvDeviceName.setTextColor(getResources().getColor(R.color.white));
                    mTvFunction.setTextColor(getResources().getColor(R.color.white));
                    mIvTitle.setImageResource(R.drawable.img_arrow_down);
                    SystemBarTintManager.FlymeSetStatusBarLightMode(getWindow(), false);
                }
            });
            // Closes the popup and restores the blue style before forwarding the tap to the
            // subclass listener; position is the index into the menu list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismissPopupWindow();
                    mTitleBarLayout.setBackgroundColor(getResources().getColor(R.color.check_blue));
                    mTvDeviceName.setTextColor(getResources().getColor(R.color.white));
                    mIvBack.setImageResource(R.drawable.backarrow);
                    mTvFunction.setTextColor(getResources().getColor(R.color.white));
                    mIvTitle.setImageResource(R.drawable.img_arrow_down);
                    SystemBarTintManager.FlymeSetStatusBarLightMode(getWindow(), false);
                    if (null != mOnSettingItemClickListener) {
                        mOnSettingItemClickListener.onItemClick(parent, view, position, id);
                    }

                }
            });
        }
        // Anchored below the title text; the cover becomes visible alongside it and stays until
        // onDismiss runs.
        mPopupWindow.showAsDropDown(mTvDeviceName);
        mCover.setVisibility(View.VISIBLE);
    }

    /**
     * 设置内容
     */
    protected void setContent(int contendId) {
        // Inflates the layout with no parent and appends it to the content frame; each call adds
        // another child rather than replacing the previous one.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(contendId, null);
        // 这里的mFlContent就是FrameLayout
        mFlContent.addView(view);
    }

    /**
     * Resource-id overloads like this one resolve the text with getText and defer to the
     * CharSequence version.
     */
    protected void setDeviceName(int deviceNameId) {
        setDeviceName(getText(deviceNameId));
    }

    protected void setDeviceName(CharSequence deviceName) {
        mTvDeviceName.setText(deviceName);
        mTvDeviceName.setVisibility(View.VISIBLE);
    }

    protected void setDeviceStatus(int str) {
        // Unlike the CharSequence overload, this one also calls hideStatusBanner, which shows the
        // status text and hides the banner.
        setDeviceStatus(getText(str));
        //隐藏状态栏图标
        hideStatusBanner();

    }

    protected void setDeviceStatus(CharSequence str) {
        mTvDeviceStatus.setText(str);
        mTvDeviceStatus.setVisibility(View.VISIBLE);
    }


    protected ImageView getIvBack() {
        return mIvBack;
    }


    public ImageView getIvFunction() {
        return mIvFunction;
    }

    protected TextView getTvFunction() {
        return mTvFunction;
    }

    public TextView getTvBack() {
        return mTvBack;
    }


    protected void setBackText(int back, int textColor, float textAlpha, View.OnClickListener
            clickListener) {
        setBackText(getText(back), textColor, textAlpha, clickListener);
    }

    protected void setBackText(CharSequence back, int textColor, float textAlpha, View
            .OnClickListener clickListener) {
        // Swaps the back arrow for text: the icon becomes INVISIBLE, keeping its space and no
        // longer taking clicks, and the given listener handles taps on the text; textAlpha is the
        // view alpha from 0 to 1.
        mIvBack.setVisibility(View.INVISIBLE);
        mTvBack.setText(back);
        mTvBack.setVisibility(View.VISIBLE);
        mTvBack.setOnClickListener(clickListener);
        mTvBack.setAlpha(textAlpha);
        mTvBack.setTextColor(textColor);
    }


    protected void setFunctionText(int function, int textColor, float textAlpha, View
            .OnClickListener clickListener) {
        setFunctionText(getText(function), textColor, textAlpha, clickListener);
    }

    protected void setFunctionText(CharSequence function, int textColor, float textAlpha, View
            .OnClickListener clickListener) {
        // Shows the text action and sets its listener; changeFuntionText below updates only text,
        // alpha and color, leaving visibility and listener as they are.
        mTvFunction.setText(function);
        mTvFunction.setVisibility(View.VISIBLE);
        mTvFunction.setOnClickListener(clickListener);
        mTvFunction.setAlpha(textAlpha);
        mTvFunction.setTextColor(textColor);

    }

    protected void setFunctionTextVisibility(int visibility) {
        mTvFunction.setVisibility(visibility);
    }

    protected void setIvFunctionVisibility(int visibility) {
        mIvFunction.setVisibility(visibility);
    }

    protected void setFunctionIcon(int icon) {
        mIvFunction.setImageResource(icon);
        mIvFunction.setVisibility(View.VISIBLE);

    }


    protected void setFunctionIcon(int icon, View.OnClickListener clickListener) {
        mIvFunction.setImageResource(icon);
        mIvFunction.setVisibility(View.VISIBLE);
        mIvFunction.setOnClickListener(clickListener);
    }


    protected void setCloseIcon(int icon, View.OnClickListener clickListener) {
        mIvClose.setImageResource(icon);
        mIvClose.setVisibility(View.VISIBLE);
        // A null listener keeps whatever listener the close icon already has instead of clearing
        // it.
        if (clickListener != null)
            mIvClose.setOnClickListener(clickListener);
    }

    protected void setFunction2Icon(int icon) {
        mIvFunction2.setImageResource(icon);
        mIvFunction2.setVisibility(View.VISIBLE);
    }

    protected void setFunction2Icon(int icon, View.OnClickListener clickListener) {
        mIvFunction2.setImageResource(icon);
        mIvFunction2.setVisibility(View.VISIBLE);
        mIvFunction2.setOnClickListener(clickListener);
    }

    protected void changeFunctionText(int function, int textColor, float textAlpha) {
        changeFuntionText(getText(function), textColor, textAlpha);
    }

    protected void changeFuntionText(CharSequence function, int textColor, float textAlpha) {
        mTvFunction.setText(function);
        mTvFunction.setAlpha(textAlpha);
        mTvFunction.setTextColor(textColor);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same tag as the start entry in onCreate, so the two log lines bracket the time
        // from creation to resume.
        Log.e("ActivityStartTime", "end " + TAG);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void dismissPopupWindow() {
        // Does nothing when the popup was never built or is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

    }

    protected void setTitleBarMenu(List<String> data, AdapterView.OnItemClickListener
            onSettingClickListener) {
        // The menu is enabled only with a non-null listener: the arrow appears and the title text
        // and arrow get the shared click handler; with a null listener nothing changes, and the
        // data is not stored either.
        if (onSettingClickListener != null) {
            mOnSettingItemClickListener = onSettingClickListener;
            mIvTitle.setVisibility(View.VISIBLE);
            mTvDeviceName.setOnClickListener(mOnClickListener);
            mIvTitle.setOnClickListener(mOnClickListener);
            mData = data;
        }
    }


    public void setStatusBannerView(View view) {
        // Each call appends another view to the banner container.
        mLlStatusBanner.addView(view);
    }


    /**
     * 显示状态栏图标
     */
    public void showStatusBanner() {
        // Status text and banner swap places; INVISIBLE keeps the text's space, so the bar layout
        // does not shift.
        mTvDeviceStatus.setVisibility(View.INVISIBLE);
        mLlStatusBanner.setVisibility(View.VISIBLE);
    }

    public void hideStatusBanner() {
        mTvDeviceStatus.setVisibility(View.VISIBLE);
        mLlStatusBanner.setVisibility(View.INVISIBLE);
    }

    public void hideStatusBar() {
        // Hides only the status text and leaves the banner's visibility unchanged.
        mTvDeviceStatus.setVisibility(View.INVISIBLE);
    }

    private static class PopupWindowSettingAdapter extends ArrayAdapter<String> {
        private int resourceId;
        private List<String> mSettings;

        public PopupWindowSettingAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            // Keeps its own reference to the list, so getItem and getCount read it directly
            // instead of going through the superclass.
            mSettings = objects;
        }

        @Override
        public String getItem(int position) {
            return mSettings.get(position);
        }

        @Override
        public int getCount() {
            return mSettings.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its ViewHolder tag when one is given, and inflates a new row
            // only for fresh views.
            final String setting = getItem(position);
            ViewHolder viewHolder;
            View view;
            if (null == convertView) {
                // Inflated with no parent, so the row root's layout attributes are not applied
                // against the ListView.
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.tvSetting = (TextView) view.findViewById(R.id.tv_setting);
                viewHolder.divider = view.findViewById(R.id.view_dividing);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            //给文本设置内容
            viewHolder.tvSetting.setText(setting);
            // The divider is hidden only on the last row. It is set in both branches because
            // recycled rows keep the previous row's state. With three items, rows 0 and 1 show it
            // and row 2 hides it.
            if (position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            return view;
        }

        class ViewHolder {
            TextView tvSetting;
            View divider;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
