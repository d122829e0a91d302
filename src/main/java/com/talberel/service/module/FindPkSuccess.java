/*
 * Shows the reset code received in the "code" extra by formatting it into the reset_code string
 * template.
 */
package com.talberel.service.module;

import android.os.Bundle;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.common.BaseActivity;

public class FindPkSuccess extends BaseActivity{
    private String strCode;
    private TextView mtxtView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pk_success);
        setTitle(getString(R.string.reset_step_title));
        strCode=getIntent().getStringExtra("code");
        mtxtView=(TextView)findViewById(R.id.code);
        String des=getResources().getString(R.string.reset_code);
        // The code is placed into the template with String.format.
        mtxtView.setText(String.format(des, strCode));
    }
}
