/*
 * Collects a form (project name and type, a product line, a verify checkbox, a description, picked
 * pictures and a contact address), fills a DoorItem from it and uploads it in a single request.
 * Views are bound in onCreate, then init wires the click listeners, builds the progress dialog and
 * fills the address from the default address if one exists. Clicks either open chained pick
 * dialogs or start other activities, whose results come back through onActivityResult. Submitting
 * validates fields in a fixed order, copies them into mItem, and only then calls postData, which
 * serializes mItem through getPara.
 */
package com.talberel.service.module.door;

import com.talberel.service.common.Urls;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talberel.service.R;
import com.talberel.service.account.Session;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.FileRequest;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.common.pic.PicSelActivity;
import com.talberel.service.module.AddressActivity;
import com.talberel.service.module.AddressItem;
import com.talberel.service.module.ResourceManager;
import com.talberel.service.utils.ThreadPoolManager;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.dialogs.Theme;
import com.duobgo.ui.material.views.CheckBox;
import com.duobgo.ui.material.views.ImageButton;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class DoorNewActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Request codes for startActivityForResult; onActivityResult tells the picture and address
     * replies apart by these values.
     */
    public static final int RESULT_PICS_CODE = 1;
    public static final int REQUEST_RESULT_ADDRESS = 2;
    /**
     * Values stored as mItem's check status from the checkbox. They share the number 1 with
     * RESULT_PICS_CODE but are unrelated to it.
     */
    public static final int DATA_CHECK = 1;
    public static final int DATA_UNCHECK = 0;
    /**
     * Holds what will be submitted. Picture paths go in from onActivityResult and the thumbnail
     * close buttons, the product line ID from the product line dialog, and the rest from
     * checkAndSubmit just before postData.
     */
    private DoorItem mItem;
    private ImageButton mAddButton;
    
    private LayoutRipple mSpiner;
    private TextView mSpinerLaber;
    private TextView mSpinerHelper;
    private TextView mSpinerContent;
    private ButtonII mSubmit;
    private LinearLayout mPicLayout;
    /**
     * Bound to the main looper so that postData's worker thread can hand request execution back to
     * the UI thread.
     */
    private Handler mHandler;
    
    /**
     * A non-cancelable, indeterminate progress dialog. postData shows it and OnPostExcute
     * dismisses it, so the user cannot touch the form while a request is in flight.
     */
    private MaterialDialog mMaterialDialog;
    
    private MaterialEditText mProjectName;
    private MaterialEditText mProjectType;
    private CheckBox mProjectValid;
    
    private EditText mProjectDes;
    
    private LayoutRipple mAddressLayout;
    private TextView mAddressTtile;
    private TextView mAddressHint;
    private TextView mAddresslaber;
    private TextView mAddressHelper;
    private TextView mAddressDes;
    private com.duobgo.ui.material.views.TextView mAddressImport;
    
    private MaterialEditText mName;
    private MaterialEditText mPhone;
    private MaterialEditText mAddressDetail;
    
    /**
     * Accumulates province, city and region text across the three chained dialogs. The parts are
     * concatenated with no separator, and the result is only shown once a region is picked.
     */
    private StringBuilder mAddressContent = new StringBuilder();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_new);
        
        setTitle(getString(R.string.door_txt_new_title));
        initToolbar();
       
        // A fresh DoorItem per screen. Every form value lands here before getPara reads it.
        mItem = new DoorItem();
        mAddButton = (ImageButton) findViewById(R.id.door_new_add);
        
        mSubmit = (ButtonII) findViewById(R.id.door_product_submit);

        mPicLayout = (LinearLayout) findViewById(R.id.door_new_add_layout);
        mSpiner = (LayoutRipple) findViewById(R.id.door_item_spinner);
        mSpinerLaber = (TextView) findViewById(R.id.door_item_spinner_laber);
        mSpinerHelper = (TextView) findViewById(R.id.door_item_spinner_help);
        mSpinerContent = (TextView) findViewById(R.id.door_item_spinner_content);
        
        mProjectName = (MaterialEditText) findViewById(R.id.door_item_project_name);
        mProjectType = (MaterialEditText) findViewById(R.id.door_item_project_type);
        mProjectValid = (CheckBox) findViewById(R.id.door_project_vali);
        mProjectDes = (EditText) findViewById(R.id.door_item_project_des);
        
        mAddressTtile = (TextView) findViewById(R.id.address_title);
        mAddressHint = (TextView) findViewById(R.id.address_hint);
        //address view
        mAddressLayout = (LayoutRipple) findViewById(R.id.address_content_layout);
        mAddresslaber = (TextView) findViewById(R.id.address_content_laber);
        mAddressHelper = (TextView) findViewById(R.id.address_content_helper);
        mAddressDes = (TextView) findViewById(R.id.address_content_des);
        
        mAddressImport = (com.duobgo.ui.material.views.TextView) findViewById(R.id.address_import);
        
        mAddressDetail = (MaterialEditText) findViewById(R.id.address_detail);
        
        
        mName = (MaterialEditText) findViewById(R.id.address_name);
        mPhone = (MaterialEditText) findViewById(R.id.address_phone);
        
        
        // Must run after all findViewById calls above, because init dereferences those view
        // fields.
        init(); 
    }
    
    private void init() {
        mAddressTtile.setText(R.string.door_txt_address);
        mAddressHint.setVisibility(View.GONE);
        mSpiner.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mAddressImport.setOnClickListener(this);
        
        // Built once and reused on every submit rather than created per request.
        mMaterialDialog = new MaterialDialog.Builder(this)
        .content(R.string.submiting)
        .theme(Theme.LIGHT)
        .cancelable(false)
        .progress(true, 0)
        .build();
        
       mHandler = new Handler(Looper.getMainLooper());
       
       mProjectValid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle overwrites the status with 1 or 0. If the box is never touched, getPara
            // sends whatever status DoorItem starts with.
            if(isChecked) {
                mItem.setCheckStatus(DATA_CHECK);
            } else {
                mItem.setCheckStatus(DATA_UNCHECK);
            }
        }
    });
       // add for productline
       if(!ResourceManager.getInstance().isLoadProductLine()) {
           // The product line list is requested only when it is not loaded yet, so
           // selectProductLine has items to show. The toast is built here and passed along for
           // ResourceManager to use.
           Toast toast = Toast.makeText(this,getString(R.string.maintian_txt_product_line_null),Toast.LENGTH_SHORT);
           ResourceManager.getInstance().requestProductLine(true, toast);
       }
       //add for default address
       AddressItem addressitem = ResourceManager.getInstance().getDefaultAddress();
        // Pre-fills the contact fields from the default address when there is one. The region is
        // shown only if it is non-empty and differs from the unhealthy_txt_address placeholder,
        // because checkAndSubmit rejects both of those.
        if(addressitem != null) {
            mName.setText(addressitem.getUser());
            mPhone.setText(addressitem.getPhone());
            mAddressDetail.setText(addressitem.getAddress());
            if(!TextUtils.isEmpty(addressitem.getRegion()) && !TextUtils.equals(addressitem.getRegion(), getString(R.string.unhealthy_txt_address)))
            {
                mAddresslaber.setVisibility(View.VISIBLE);
                mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
                mAddressDes.setText(addressitem.getRegion());
                mAddressHelper.setVisibility(View.GONE);
            }
        } 
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by view ID. Each case matches a listener registered in init.
        switch (v.getId()) {
        case R.id.door_item_spinner:
            selectProductLine();
            break;
        case R.id.door_new_add:
            Intent intent = new Intent(this,PicSelActivity.class);
            startActivityForResult(intent, RESULT_PICS_CODE);
            break;
        case R.id.door_product_submit:
            checkAndSubmit();
            break;
        case R.id.address_import:
            selectAddress();
            break;
        case R.id.address_content_layout:
            selectProvince();
            break;
        }
    }
    
    private void selectAddress() {
        Intent intent = new Intent(this,AddressActivity.class);
        // This extra asks AddressActivity to return a chosen AddressItem. The reply is handled
        // under REQUEST_RESULT_ADDRESS.
        intent.putExtra("address_data_select", true);
        startActivityForResult(intent, REQUEST_RESULT_ADDRESS);
    }

    private void checkAndSubmit(){
        // Checks run top to bottom and stop at the first failure, so only one error shows per tap.
        // The description field is never checked, so it may be empty.
        if(TextUtils.isEmpty(mProjectName.getText().toString())){
            mProjectName.setError(getString(R.string.door_txt_project_name_fail));
            mProjectName.requestFocus();
        }else if(TextUtils.isEmpty(mProjectType.getText().toString())){
            mProjectType.setError(getString(R.string.door_txt_project_type_fail));
            mProjectType.requestFocus();
        }else if(TextUtils.isEmpty(mItem.getProductLine())){
            mSpinerHelper.setVisibility(View.VISIBLE);
            mSpinerHelper.setText(getString(R.string.unhealthy_txt_product_line_fail));
        }else if(TextUtils.isEmpty(mName.getText().toString())){
            mName.setError(getString(R.string.maintian_txt_name_null));
        }else if(TextUtils.isEmpty(mPhone.getText().toString())){
            mPhone.setError(getString(R.string.maintian_txt_phone_null));
        }else if(TextUtils.isEmpty(mAddressDes.getText().toString()) || TextUtils.equals(mAddressDes.getText().toString(), getString(R.string.unhealthy_txt_address))){
            mAddressHelper.setVisibility(View.VISIBLE);
        }else if(TextUtils.isEmpty(mAddressDetail.getText().toString())){
            mAddressDetail.setError(getString(R.string.unhealthy_txt_address_detail_null));
        }else {
            mItem.setProjectName(mProjectName.getText().toString());
            mItem.setProjectType(mProjectType.getText().toString());
            // Joins the contact data as name;phone;region;detail, for example "Ann;555;XY;No. 3".
            // Any semicolon typed into a field ends up inside this string as well.
            StringBuilder str = new StringBuilder();
            str.append(mName.getText().toString()).append(";")
                .append(mPhone.getText().toString()).append(";")
                .append(mAddressDes.getText().toString()).append(";")
                .append(mAddressDetail.getText().toString());
            mItem.setAddress(str.toString());
            mItem.setProjectDes(mProjectDes.getText().toString());
            // Pictures and the product line are already in mItem at this point, so postData sends
            // the complete item.
            postData();
        }
    }
    
    /**
     * The list's index doubles as the key into getProductLineID. That means the displayed items
     * and the ID lookup must share the same order in ResourceManager.
     */
    private void selectProductLine() {
        //show the product lines
        new MaterialDialog.Builder(this)
        .items(ResourceManager.getInstance().getProductLine())
        .backgroundColor(getResources().getColor(R.color.white))
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback() {
            
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                mSpinerContent.setText(text);
                // The label text is only shown on screen, while the stored value is the ID for
                // position which. For example, picking the third row stores getProductLineID(2).
                mItem.setProductLine(ResourceManager.getInstance().getProductLineID(which));
                mSpinerContent.setTextColor(getResources().getColor(R.color.context_text_color));
                mSpinerLaber.setVisibility(View.VISIBLE);
                mSpinerHelper.setVisibility(View.INVISIBLE);
            }
        })
        .positiveText(android.R.string.cancel)
        .show();
    }
    
    private void selectProvince() {
        // Clearing here makes each new province pick start a fresh address instead of appending to
        // the last one.
        mAddressContent.delete(0, mAddressContent.length());
        new MaterialDialog.Builder(this)
        .items(ResourceManager.getInstance().getDistrict().getItemProvices())
        .backgroundColor(getResources().getColor(R.color.white))
        .title(R.string.unhealthy_txt_province)
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                mAddressContent.append(text.toString());
                // Province, city and region are picked in sequence, each opening the next dialog
                // with the chosen text as its key. Cancelling midway leaves mAddressDes unchanged.
                selectCity(text.toString());
            }
        })
        .positiveText(android.R.string.cancel)
        .show();
    }
    
    protected void selectCity(String provice) {
        new MaterialDialog.Builder(this)
        .items(ResourceManager.getInstance().getDistrict().getItemCitys(provice))
        .backgroundColor(getResources().getColor(R.color.white))
        .title(R.string.unhealthy_txt_city)
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // The city is skipped when the text gathered so far equals it. For example,
                // province "X" followed by city "X" yields "X" rather than "XX" before the region
                // is added.
                if(!TextUtils.equals(mAddressContent.toString(), text.toString())) {
                    mAddressContent.append(text.toString());
                }
                selectRegion(text.toString());
            }
        })
        .positiveText(android.R.string.cancel)
        .show();
    }
    
    protected void selectRegion(String city) {
        new MaterialDialog.Builder(this)
        .items(ResourceManager.getInstance().getDistrict().getItemRegoin(city))
        .backgroundColor(getResources().getColor(R.color.white))
        .title(R.string.unhealthy_txt_region)
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // Only the region step writes to the screen. It reveals the label and hides the
                // helper, so the region check in checkAndSubmit passes afterwards.
                mAddressContent.append(text.toString());
                mAddresslaber.setVisibility(View.VISIBLE);
                mAddressHelper.setVisibility(View.GONE);
                mAddressDes.setTextColor(getResources().getColor(R.color.context_text_color));
                mAddressDes.setText(mAddressContent.toString());
                
            }
        })
        .positiveText(android.R.string.cancel)
        .show();
    }
   
    @Override
    public void startActivity(Class<?> cls) {
        // Shortcut that starts an activity from a class with no extras.
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }
    
    @SuppressLint("InflateParams")
    private void addPic(final ArrayList<String>mSelectedImage){
        // A null list leaves the existing thumbnails and add button untouched.
        if(mSelectedImage != null){
            // Thumbnails are rebuilt from scratch each time, so the layout always mirrors the list
            // that was passed in.
            this.mPicLayout.removeAllViews();
            // The add button hides once three pictures are shown and comes back when fewer remain.
            if(mSelectedImage.size() >= 3){
                mAddButton.setVisibility(View.INVISIBLE);
            }else{
                mAddButton.setVisibility(View.VISIBLE);
            }
            
            for( final String uri:mSelectedImage){
                View child = getLayoutInflater().inflate(R.layout.com_mark_utils_picsel_bottom_item, null);
                ImageView img = (ImageView) child.findViewById(R.id.id_item_image);
                ImageLoader.getInstance().displayImage("File://"+uri, img, DisplayImageOption.createDefaultOption());
                
                // 70 dip square. At density 2.0 this works out to 140 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(this, 70), dip2px(this, 70));
                child.setLayoutParams(params);
                
                RelativeLayout.LayoutParams paramsr = new RelativeLayout.LayoutParams(dip2px(this, 70), dip2px(this, 70));
                
                paramsr.topMargin = dip2px(this, 5);
                paramsr.leftMargin = dip2px(this, 5);
                paramsr.rightMargin = dip2px(this, 5);
                paramsr.bottomMargin = dip2px(this, 5);
                
                img.setLayoutParams(paramsr);
                child.findViewById(R.id.id_item_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The close button's parent is the inflated thumbnail, so this removes
                        // that one item from the row.
                        mPicLayout.removeView((View)view.getParent());
                        // Removes the path from both lists, so the thumbnails, the add button
                        // state and the paths sent by getPara stay in step.
                        mSelectedImage.remove(uri);
                        mItem.getPictureList().remove(uri);
                        if(mSelectedImage.size() >= 3){
                            mAddButton.setVisibility(View.INVISIBLE);
                        }else{
                            mAddButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                
                mPicLayout.addView(child);
            }
        }
    }
    
    
    public static int dip2px(Context context, int dipValue)
    {
        // Converts dip to pixels, rounding to nearest by adding 0.5 before truncation. For
        // example, 5 dip at density 1.5 gives 7.5 + 0.5 = 8.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5F);
    } 

    @SuppressWarnings("static-access")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picture results are accepted only with result code 202 from PicSelActivity. The returned
        // list redraws the thumbnails and replaces the item's picture list, so the two
        // lists must be kept in step by the close handler in addPic.
        if(resultCode == PicSelActivity.RESULT_CODE && requestCode ==this.RESULT_PICS_CODE ){
            ArrayList<String> selectedImage = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            addPic(selectedImage);
            // Replaces the item's pictures with the returned selection rather than appending,
            // which matches how addPic rebuilds the thumbnails.
            mItem.getPictureList().clear();
            mItem.getPictureList().addAll(selectedImage);
        } else if(requestCode == REQUEST_RESULT_ADDRESS && resultCode == RESULT_OK) {
            AddressItem item = (AddressItem) data.getSerializableExtra("address_item_data");
            if(item != null) {
                mName.setText(item.getUser());
                mPhone.setText(item.getPhone());
                // The region is set without the placeholder check that init performs.
                mAddressDes.setText(item.getRegion());
                mAddressDetail.setText(item.getAddress());
                mAddressHelper.setVisibility(View.GONE);
                mAddresslaber.setVisibility(View.VISIBLE);
            }
        }
    }

    private void postData() {
        // Shown before the request is built. Only OnPostExcute dismisses it.
        mMaterialDialog.show();
        final FileRequest request = new FileRequest(getBaseContext(), Urls.Link.DOOR_CREATE);
        request.setFileRequestListener(new FileRequest.IFileRequestListener() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The server replies with JSON, and a status of 1 means the item was accepted. Any
                // other status shows the failure toast, while a reply that does not parse only
                // prints its stack trace.
                String result = new String(response);
                try {
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    if(status == 1) {
                        ToastHelper.showLongToast(getApplicationContext(),R.string.unhealthy_txt_product_submit_success);
                        // On success the screen closes through AppManager. On failure it stays
                        // open so the user can submit again.
                        AppManager.getInstance().finishActivity(DoorNewActivity.this);
                    } else {
                        ToastHelper.showLongToast(getApplicationContext(),R.string.unhealthy_txt_product_submit_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastHelper.showLongToast(getApplicationContext(),R.string.unhealthy_txt_product_submit_fail);
            }
            
            @Override
            public void OnPreExcute() {
                
            }
            
            @Override
            public void OnPostExcute() {
                mMaterialDialog.dismiss();
            }
        });
        // build the parameters off the UI thread, then send from the main looper
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                  // getPara reads mItem and runs FileRequest.getFileParameter once per picture on
                  // this pool thread. If it throws a JSONException, the request is not executed.
                  request.addParameter("jsondata", getPara());
                  mHandler.post(new Runnable() {
                    public void run() {
                        request.excute();
                    }
                });
                } catch (JSONException e) {
                }
            }
        });
    }
    
    private String getPara() throws JSONException {
        // Builds {productInfo:[{...}], username, token, address}, where productInfo is an array
        // holding exactly one product object.
        JSONObject para = new JSONObject();
        JSONArray producarry = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("type", mItem.getProjectType());
        object.put("projectName", mItem.getProjectName());
        object.put("productLine", mItem.getProductLine());
        // serialNumber is always sent as an empty string.
        object.put("serialNumber", "");
        object.put("isVerify", mItem.getCheckStatus());
        object.put("productDes", mItem.getProjectDes());
        ArrayList<String> piclist = new ArrayList<String>();
        // Each picture path becomes a "JPG," prefix followed by the result of
        // FileRequest.getFileParameter for that path. No pictures yields an empty productIcon
        // array.
        for(String pic : mItem.getPictureList() ) {
            piclist.add("JPG," + FileRequest.getFileParameter(pic));
        }
        JSONArray picarray = new JSONArray(piclist);
        object.put("productIcon", picarray);
        producarry.put(object);
        para.put("productInfo", producarry);
        // The account and token are read from Session at build time, not when the form opened.
        para.put("username",Session.getInstance().getAccount());
        para.put("token",Session.getInstance().getToken());
        // The semicolon-joined contact string from checkAndSubmit.
        para.put("address", mItem.getAddress());
        return para.toString();
    }
}
