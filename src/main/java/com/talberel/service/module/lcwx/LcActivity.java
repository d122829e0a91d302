/*
 * Hosts FragmentLc, opened as "fragment_lc", under a red toolbar. Its menu's filter action opens
 * the fragment's status dialog and its add action starts LcNewActivity. Results that reach this
 * activity are forwarded to the fragment found under mFragmentOpenState.
 */
package com.talberel.service.module.lcwx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.talberel.service.R;
import com.talberel.service.common.BaseActivity;

public class LcActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain);
        setContentLayoutID(R.id.maintain_content);
        setTitle(getString(R.string.lc_txt_title));
        initToolbar();
        setToolBarBackgroud(getResources().getColor(R.color.toobar_backgroud_red));
        setToolBarTitleColor(getResources().getColor(R.color.white));
        setToolBarsetNavigationIcon(R.drawable.ic_arrow_back_white600_24dp);
        openFragment("fragment_lc");
        checklogin();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_filter:
                handlerFilter();
                break;
            case R.id.action_add:
                // 打开添加界面
                startAddActivity();
                break;
            default:
                break;
        }
        // Returns false even for handled items, so the selection still passes on to other
        // handlers.
        return false;
    }

    /**
     * 过滤器
     */
    private void handlerFilter() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                mFragmentOpenState);
        // A missing fragment skips the filter; the cast expects the open fragment to be a
        // FragmentLc.
        if (fragment != null) {
            ((FragmentLc) fragment).handlerFilter();
        }
    }

    /**
     * 打开添加界面
     */
    private void startAddActivity() {
        Intent intent = new Intent(this, LcNewActivity.class);
        // Uses the fragment's REQUEST_CODE, which the fragment ignores on return.
        startActivityForResult(intent, FragmentLc.REQUEST_CODE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maintain, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded by hand because a result for a request started by the activity is delivered
        // only to the activity.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                mFragmentOpenState);
        if (fragment != null) {
            ((FragmentLc) fragment).onActivityResult(requestCode, resultCode,
                    data);
        }
    }

}
