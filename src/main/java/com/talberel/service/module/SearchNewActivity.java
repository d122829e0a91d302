/*
 * Form for submitting a new serial-number query: a series number plus photos chosen in
 * PicSelActivity. onActivityResult stores the returned paths, and addPic draws thumbnails with
 * remove buttons, hiding the add button once three or more are selected. Submitting checks that
 * the number is not empty, shows a non-cancelable progress dialog, builds the JSON payload on a
 * pool thread, then sends it from the main thread through FileRequest. A status of 1 opens the
 * query list and closes this screen; every other outcome toasts a failure and leaves the form as
 * it is. mSelectedImage is shared by the thumbnail row, its remove buttons and the payload.
 */
package com.talberel.service.module;

import com.talberel.service.common.Urls;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.FileRequest;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.common.pic.PicSelActivity;
import com.talberel.service.utils.ThreadPoolManager;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.ImageButton;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//单号查询，提交界面
public class SearchNewActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton mAddButton;
    private LinearLayout mPicLayout;
    private MaterialEditText mSerinalNum;
    /**
     * Paths returned by the picker; the thumbnails' remove buttons edit this same list and getPara
     * reads it, so removed pictures are not uploaded.
     */
    private ArrayList<String> mSelectedImage;
    /**
     * Intent extra that, when present, prefills the series number field.
     */
    public static final String KEY_DATA_SERINAL_NUM = "data_serinal";
    /**
     * Request code for the picker; onActivityResult matches it together with
     * PicSelActivity.RESULT_CODE.
     */
    public static final int RESULT_PICS_CODE = 1;
    private ButtonII mSubmit;
    private MaterialDialog mMaterialDialog;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        setTitle(getString(R.string.search_txt_search_new_title));
        initToolbar();
        mSerinalNum = (MaterialEditText) findViewById(R.id.search_new_serialnumber);
        mPicLayout = (LinearLayout) findViewById(R.id.search_new_add_layout);
        mAddButton = (ImageButton) findViewById(R.id.search_new_add);
        mSubmit = (ButtonII) findViewById(R.id.search_new_submit);
        mHandler = new Handler(Looper.getMainLooper());
        init();
        checklogin();
    }

    private void init() {
        // Indeterminate and non-cancelable, so the dialog stays up until OnPostExcute dismisses
        // it.
        mMaterialDialog = new MaterialDialog.Builder(this).content(R.string.submiting).theme(Theme.LIGHT).cancelable(false).progress(true, 0).build();
        mAddButton.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        String serailnum = getIntent().getStringExtra(KEY_DATA_SERINAL_NUM);
        if (serailnum != null) {
            mSerinalNum.setText(serailnum);
        }
    }

    /**
     * Rebuilds the thumbnail row from scratch for the given list; a null list leaves the row and
     * the add button unchanged.
     */
    @SuppressLint("InflateParams")
	private void addPic(final ArrayList<String> mSelectedImage) {
        if (mSelectedImage != null) {
            // Old thumbnails are cleared so a new pick replaces the row rather than adding to it.
            mPicLayout.removeAllViews();
            // Three or more pictures hide the add button; INVISIBLE keeps its space in the layout.
            if (mSelectedImage.size() >= 3) {
            	mAddButton.setVisibility(View.INVISIBLE);
			}else {
				mAddButton.setVisibility(View.VISIBLE);
			}
            for (final String uri : mSelectedImage) {
                // Inflating with a null root drops the XML layout params, so they are set
                // explicitly below.
                View child = getLayoutInflater().inflate(R.layout.com_mark_utils_picsel_bottom_item,null);
                ImageView img = (ImageView) child.findViewById(R.id.id_item_image);
                // The path gets a file scheme prefix so the image loader reads it from local
                // storage.
                ImageLoader.getInstance().displayImage(("File://"+uri), img, DisplayImageOption.createDefaultOption());
                // At a density of 2.0 each thumbnail is 170 px square, and each 5 dp margin
                // becomes 10 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(this, 85), dip2px(this, 85));
                child.setLayoutParams(params);
                RelativeLayout.LayoutParams paramsr = new RelativeLayout.LayoutParams(dip2px(this, 85), dip2px(this, 85));
                paramsr.topMargin = dip2px(this, 5);
                paramsr.leftMargin = dip2px(this, 5);
                paramsr.rightMargin = dip2px(this, 5);
                paramsr.bottomMargin = dip2px(this, 5);
                img.setLayoutParams(paramsr);
                child.findViewById(R.id.id_item_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the close button's parent from the row.
                        mPicLayout.removeView((View) view.getParent());
                        // remove(uri) removes by value, so with duplicate paths only the first
                        // match goes; the list is the same object the activity keeps in its field.
                        mSelectedImage.remove(uri);
                        // The add button is re-evaluated, so dropping from three pictures to two
                        // shows it again.
                        if (mSelectedImage.size() >= 3) {
                        	mAddButton.setVisibility(View.INVISIBLE);
						}else {
							mAddButton.setVisibility(View.VISIBLE);
						}
                    }
                });
                mPicLayout.addView(child);
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 85 dp at density 1.5 gives
     * 127.5 + 0.5, which truncates to 128.
     */
    public static int dip2px(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_new_add:
                Intent intent = new Intent(this, PicSelActivity.class);
                startActivityForResult(intent, RESULT_PICS_CODE);
                break;
            case R.id.search_new_submit:
                checkAndSubmit();
                break;
        }
    }

    /**
     * An empty series number shows an inline error and sends nothing; pictures are optional.
     */
    private void checkAndSubmit() {
        if (TextUtils.isEmpty(mSerinalNum.getText().toString())) {
            mSerinalNum.setError(getString(R.string.search_txt_serialnumber_null));
        }else {
            postData();
        }
    }

    private void postData() {
        // Shown before the request is built; it is dismissed only in OnPostExcute.
        mMaterialDialog.show();
        final FileRequest request = new FileRequest(getBaseContext(), Urls.Link.SEARCH_NEW);
        request.setFileRequestListener(new FileRequest.IFileRequestListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The response bytes are decoded with the platform default charset.
                String result = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // On status 1 the list screen is started, then this activity is finished
                    // through AppManager, so back does not return to the filled form.
                    if (status == 1) {
                        ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_success);
                        Intent intent = new Intent(SearchNewActivity.this , SearchListActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishActivity(SearchNewActivity.this);
                    }else {
                        ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_fail);
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed is reported like a failed submission.
                    ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_fail);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {}

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastHelper.showLongToast(getApplicationContext(), R.string.unhealthy_txt_product_submit_fail);
            }

            @Override
            public void OnPreExcute() {}

            @Override
            public void OnPostExcute() {
                mMaterialDialog.dismiss();
            }
        });
        // build the parameters off the main thread, then send on the main thread
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // getPara runs each picture through FileRequest.getFileParameter, and that
                    // work stays on the pool thread.
                    String para = getPara();
                    request.addParameter("jsondata", para);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The request is started on the main thread only after jsondata has
                            // been added.
                            request.excute();
                        }
                    });
                } catch (JSONException e) {}
            }
        });
    }

    /**
     * productIcon is added only when a selection exists, and an empty selection sends an empty
     * array; two pictures give two entries, each the text JPG followed by a comma and that file's
     * parameter.
     */
    private String getPara() throws JSONException {
        JSONObject para = new JSONObject();
        ArrayList<String> piclist = new ArrayList<String>();
        if (mSelectedImage != null) {
            for (String pic : mSelectedImage) {
                piclist.add("JPG,"+FileRequest.getFileParameter(pic));
            }
            JSONArray picarray = new JSONArray(piclist);
            para.put("productIcon", picarray);
        }
        para.put("username",Session.getInstance().getAccount());
        para.put("token",Session.getInstance().getToken());
        para.put("seriesNumber", mSerinalNum.getText().toString());
        return para.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only when the picker returns its RESULT_CODE; any other result code
        // leaves the current selection as it is.
        if (resultCode == PicSelActivity.RESULT_CODE) {
            switch (requestCode) {
                case RESULT_PICS_CODE:
                    // The whole selection is replaced by the new pick, not merged with it.
                    mSelectedImage = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
                    addPic(mSelectedImage);
                    break;
            }

        }
    }
}
