/*
 * Lets the user rate something with a star bar and a required text description, then posts the
 * result to one of four endpoints chosen by the "type" intent extra, with the "id" extra naming
 * the rated item or chat conversation. Moving the stars updates a label taken from a string array.
 * Submitting checks that the description is not empty, then postData builds the parameters and
 * sends a string request with a progress adapter. A reply of "ok", or JSON with status 1, shows a
 * success toast and closes the screen; any other reply shows a failure toast.
 */
package com.talberel.service.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ProgressRequestAdaper;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.common.Urls;
import com.talberel.service.module.im.service.ServiceManager;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

    private ButtonII mSubmit;
    private RatingBar mEvaluate;
    private MaterialEditText mDes;

    private TextView mEvaluateContent;
    /**
     * Labels for each rating step, loaded from a resource array; the label index is the star count
     * minus one.
     */
    private String[] mEvauateList;

    public static final String KEY_TYPE_OPENBOX = "openbox";
    public static final String KEY_TYPE_MAINTIAN = "maintain";
    public static final String KEY_TYPE_CHAT = "chat";
    public static final String KEY_TYPE_DOOR = "door";
    /**
     * Read from the intent in onCreate; postData picks its endpoint and parameters from this
     * value.
     */
    private String mType;
    private String mExtraValue;

    public static final String KEY_EVALUTIONVALUE = "evalutionvalue";
    public static final String KEY_EVALUTIONDES = "evalutiondes";
    public static final String KEY_DATA_ID = "id";
    public static final String KEY_DATA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        setTitle(getString(R.string.evaluate_txt_title_default));
        initToolbar();
        mEvauateList = getResources().getStringArray(R.array.evalute_type);
        mType = getIntent().getStringExtra(KEY_DATA_TYPE);
        mExtraValue = getIntent().getStringExtra(KEY_DATA_ID);
        // The intent must carry a type extra, because equals is called on it directly; the chat
        // type keeps the default title.
        if (!mType.equals(KEY_TYPE_CHAT))
            setToolBarTitle(getString(R.string.evaluate_txt_title));
        initView();
    }

    private void initView() {
        mEvaluateContent = (TextView) findViewById(R.id.evaluate_rank_content);
        // Index 4 is the label the listener would show for a rating of 5 (5 - 1 = 4).
        mEvaluateContent.setText(mEvauateList[4]);
        mEvaluate = (RatingBar) findViewById(R.id.evaluate_rank);
        mDes = (MaterialEditText) findViewById(R.id.evaluate_content);
        mSubmit = (ButtonII) findViewById(R.id.evaluate_submit);
        mSubmit.setOnClickListener(this);
        mEvaluate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is truncated, so 3.5 gives 3 and index 2; a rating of 0 gives -1, and
                // the label is left unchanged.
                int count = (int) rating - 1;
                if (count >= 0 && count < mEvauateList.length)
                    mEvaluateContent.setText(mEvauateList[count]);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.evaluate_submit:
                checkAndSubmit();
                break;


        }
    }

    private void checkAndSubmit() {
        // An empty description only shows an error on the field, and nothing is sent.
        if (TextUtils.isEmpty(mDes.getText().toString())) {
            mDes.setError(getString(R.string.evaluate_txt_des_alert));
        } else {
            postData();
        }
    }

    private void postData() {
        ApiParams para = new ApiParams();
        // The rating is sent as a truncated whole number, for example 4.0 becomes "4".
        para.add(KEY_EVALUTIONVALUE, String.valueOf((int) mEvaluate.getRating()));
        para.add(KEY_EVALUTIONDES, mDes.getText().toString());
        // The URL stays empty if the type matches none of the four branches below.
        String url = "";
        // The openbox, door and maintain branches send the same parameters and differ only in the
        // endpoint.
        if (mType.equals(KEY_TYPE_OPENBOX)) {
            para.add("username", Session.getInstance().getAccount());
            para.add("token", Session.getInstance().getToken());
            para.add(KEY_DATA_ID, mExtraValue);
            url = Urls.Link.OPENBOX_EVALUATE;

        } else if (mType.equals(KEY_TYPE_DOOR)) {
            para.add("username", Session.getInstance().getAccount());
            para.add("token", Session.getInstance().getToken());
            para.add(KEY_DATA_ID, mExtraValue);
            url = Urls.Link.DOOR_EVALUATE;
        } else if (mType.equals(KEY_TYPE_MAINTIAN)) {
            para.add("username", Session.getInstance().getAccount());
            para.add("token", Session.getInstance().getToken());
            para.add(KEY_DATA_ID, mExtraValue);
            url = Urls.Link.MAINTIAN_EVALUATE;
        } else if (mType.equals(KEY_TYPE_CHAT)) {
            // The chat branch sends "account" with no token, and also sends the rating and
            // description again under chat-specific keys, next to the generic ones added above.
            para.add("account", Session.getInstance().getAccount());
            // The receiver is the other user of the conversation looked up by the id extra.
            para.add("receiver", ServiceManager.getChatManager(getBaseContext()).getConversation(mExtraValue).getToChatUserName());
            para.add("evaluateValue", String.valueOf((int) mEvaluate.getRating()));
            para.add("evaluateContent", mDes.getText().toString());
            url = Urls.Link.IM_EVALUTUATION;
        }
        // The request is tagged with the activity's simple class name.
        HttpRequest request = new HttpRequest(url, para, getClass().getSimpleName());

        request.setResquetListener(new ProgressRequestAdaper<String>(EvaluateActivity.this, R.string.submiting
        ) {

            @Override
            public void OnResponse(String object) throws JSONException {
                // The reply is handled in three forms: the plain text "ok", the plain text "fail",
                // or a JSON object with an integer status. Any other non-JSON text makes the
                // JSONObject constructor throw.
                if (TextUtils.equals(object, "ok")) {
                    ToastHelper.showLongToast(EvaluateActivity.this.getBaseContext(), R.string.evaluate_txt_success);
                    // The screen is closed through AppManager rather than by calling finish
                    // directly.
                    AppManager.getInstance().finishActivity(EvaluateActivity.this);
                } else if (TextUtils.equals(object, "fail")) {
                    ToastHelper.showLongToast(EvaluateActivity.this.getBaseContext(), R.string.evaluate_txt_fail);
                } else {
                    JSONObject back = new JSONObject(object);
                    if(back.getInt("status")==1){
                        ToastHelper.showLongToast(EvaluateActivity.this.getBaseContext(),R.string.evaluate_txt_success);
                        AppManager.getInstance().finishActivity(EvaluateActivity.this);
                    }else
                        ToastHelper.showLongToast(EvaluateActivity.this.getBaseContext(),R.string.evaluate_txt_fail);
                }
            }
        });
        request.excuteStringRquest();
    }

}
