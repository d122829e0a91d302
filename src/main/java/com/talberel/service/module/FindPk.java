/*
 * Resets the Pk by scanning a QR code. The scan button opens CaptureActivity with request code 1,
 * and its "capture_data" result becomes qrCode. requestReset then posts the username, token and
 * that code to the reset endpoint. A modal progress dialog is shown in OnPreExcute and dismissed
 * in OnPostExcute or on error. When the status is "1", the screen opens FindPkSuccess with the
 * returned "data" as its "code" extra and then finishes.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.qrscan.CaptureActivity;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPk extends BaseActivity{
    /**
     * Set only in onActivityResult, and read by requestReset as the resetCode parameter.
     */
    private String qrCode=null;
    private MaterialDialog mMaterialDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pk);
        setTitle(getString(R.string.reset_step_title));
        // The dialog cannot be cancelled and shows indeterminate progress, so only the request
        // callbacks can dismiss it.
        mMaterialDialog=new MaterialDialog.Builder(this)
                .content(R.string.accout_reset_pk_hint)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .progress(true,0).build();
        initToolbar();
        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent=new Intent(FindPk.this,CaptureActivity.class);
                // Request code 1 must match the check in onActivityResult.
                startActivityForResult(mIntent,1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan is ignored without any message.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // If the scan result has no capture_data extra, this is null and a retry toast is
                // shown instead.
                qrCode = data.getStringExtra("capture_data");
                if (qrCode!=null){
                    requestReset();
                }else{
                    Toast.makeText(this,"扫描失败请重试",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    public void requestReset(){
        ApiParams para=new ApiParams();
        para.add("username", Session.getInstance().getAccount());
        para.add("token", Session.getInstance().getToken());
        para.add("resetCode", qrCode);
        HttpRequest request=new HttpRequest(Urls.Link.RESET_PK,para,getClass().getSimpleName());
        request.setResquetListener(new HttpRequest.IRequestListener<String>() {
            @Override
            public void OnPreExcute() {
               mMaterialDialog.show();
            }

            @Override
            public void OnResponse(String object) throws JSONException {
                JSONObject jsonobject=new JSONObject(object);
                // The status is compared as the string "1"; getString turns a numeric 1 into "1",
                // so either form matches.
                if(jsonobject.getString("status").equals("1")){
                    Intent mIntent=new Intent(FindPk.this,FindPkSuccess.class);
                    mIntent.putExtra("code",jsonobject.getString("data"));
                    startActivity(mIntent);
                    // Finishing here means Back from the success screen does not return to the
                    // scan screen.
                    finish();
                }else{
                    Toast.makeText(FindPk.this,getString(R.string.accout_reset_pk_hint_fail),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void OnErrorResponse(VolleyError error) {
                // The dialog is dismissed here as well as in OnPostExcute, so a failed request
                // does not leave it open.
                mMaterialDialog.dismiss();
                Toast.makeText(FindPk.this,getString(R.string.cate_httperror),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnPostExcute() {
                mMaterialDialog.dismiss();
            }
        });
        request.excuteStringRquest();
    }
}
