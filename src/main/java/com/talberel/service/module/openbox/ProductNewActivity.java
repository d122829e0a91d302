/*
 * Form screen that creates or edits one OpenBoxItem.ProductInfo and hands it back to the caller as
 * an activity result. onCreate binds the views, and init fills them from an optional
 * "openbox_detail_data" extra. Clicks start the QR scanner, the picture picker or the product line
 * dialog, whose answers arrive through onActivityResult and the dialog callback. The chosen
 * product line id and the picture list live in mInfo and mSelectedImage, while typed text stays in
 * the views until checkAndSubmit copies it. A valid submit returns the product under KEY_DATA with
 * RESULT_OK and closes the screen.
 */
package com.talberel.service.module.openbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talberel.service.R;
import com.talberel.service.common.AppManager;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.DisplayImageOption;
import com.talberel.service.common.ImageLoadHelper;
import com.talberel.service.common.pic.PicSelActivity;
import com.talberel.service.module.ResourceManager;
import com.talberel.service.qrscan.CaptureActivity;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.material.views.ImageButton;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductNewActivity extends BaseActivity implements android.view.View.OnClickListener{


    private ImageView mSerialScanButton;
    
    private ImageView mCodeScanButton;
    
    private ImageButton mAddButton;
    
    private MaterialEditText mSerialnumber;
    
    private MaterialEditText mType;
    
    private MaterialEditText mCode;
    
    private LayoutRipple mSpiner;
    
    private TextView mSpinerLaber;
    
    private TextView mSpinerHelper;
    
    private TextView mSpinerContent;
    
    private EditText mDes;
    
    private ButtonII mSubmit;
    
    private LinearLayout mPicLayout;
    
    /**
     * Pictures shown in the strip. It is null until init or the picker supplies a list. When
     * editing, it is the same list object as mInfo's picture list, so removing a thumbnail changes
     * mInfo directly.
     */
    private ArrayList<String> mSelectedImage;
    
    /**
     * Request codes passed to startActivityForResult and matched against requestCode in
     * onActivityResult.
     */
    public static final int RESULT_PICS_CODE = 1;
    
    public static final int RESULT_SCAN_SERIAL = 2;
    
    public static final int RESULT_SCAN_CODE = 3;
    
    /**
     * Extra key under which the finished ProductInfo is returned to the caller.
     */
    public static final String KEY_DATA="DATA";
    
    /**
     * Product being built. init replaces this empty instance with the one passed in, so an edit is
     * written into that object.
     */
    private OpenBoxItem.ProductInfo mInfo = new OpenBoxItem.ProductInfo();

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openbox_product);
        setTitle(getString(R.string.unhealthy_txt_product_title));
        initToolbar();
        mAddButton = (ImageButton) findViewById(R.id.product_new_add);
        mAddButton.setOnClickListener(this);
        mSerialScanButton = (ImageView) findViewById(R.id.product_serialnumber_scan);
        mCodeScanButton = (ImageView)findViewById(R.id.product_code_scan);
        mSpiner = (LayoutRipple) findViewById(R.id.openbox_item_spinner);
        mSpinerLaber=(TextView) findViewById(R.id.openbox_item_spinner_laber);
        mSpinerHelper = (TextView)findViewById(R.id.openbox_item_spinner_help);
        mSpinerContent=(TextView) findViewById(R.id.openbox_item_spinner_content);
        mPicLayout = (LinearLayout)findViewById(R.id.product_new_add_layout);
        mType=(MaterialEditText)findViewById(R.id.openbox_product_type);
        mSerialnumber= (MaterialEditText)findViewById(R.id.openbox_product_serialnumber);
        mCode =(MaterialEditText) findViewById(R.id.openbox_product_code);
        mDes = (EditText) findViewById(R.id.openbox_product_des);
        mSubmit = (ButtonII) findViewById(R.id.openbox_product_submit);
        mSpiner.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mSerialScanButton.setOnClickListener(this);
        mCodeScanButton.setOnClickListener(this);
        init();
        // If ResourceManager has no product lines loaded yet, a load is requested with true and a
        // prepared short toast. selectProductLine reads its list from the same manager.
        if(!ResourceManager.getInstance().isLoadProductLine())
        {
            Toast toast = Toast.makeText(this, getString(R.string.maintian_txt_product_line_null), Toast.LENGTH_SHORT);
            ResourceManager.getInstance().requestProductLine(true,toast);
        }
    }
    
    
    /**
     * Prefills the form only when the caller passed a ProductInfo under "openbox_detail_data".
     * Without it every field stays empty and mSelectedImage stays null.
     */
    private void init()
    {
        Intent intent = getIntent();
        OpenBoxItem.ProductInfo info = (OpenBoxItem.ProductInfo)intent.getSerializableExtra("openbox_detail_data");
        if(info!=null)
        {
            this.mInfo=info;
            mType.setText(mInfo.getType());
            mSerialnumber.setText(mInfo.getSerialNumber());
            mCode.setText(mInfo.getProductCode());
            mDes.setText(mInfo.getProjectDes());
            // The stored product line is an id. The text shown is looked up through
            // ResourceManager, and the label is made visible to match the state after a dialog
            // pick.
            if(mInfo.getProductLine()!=null&&!TextUtils.isEmpty(mInfo.getProductLine()))
            {
                mSpinerLaber.setVisibility(View.VISIBLE);
                mSpinerContent.setText(ResourceManager.getInstance().getProductLine(mInfo.getProductLine()));
            }
            // Points mSelectedImage at the product's own list, so the remove buttons in addPic
            // edit that list.
            mSelectedImage=info.getPictureList();
            addPic(mSelectedImage);
        }
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.openbox_product_submit:
                checkAndSubmit();
                break;
            // Both scan buttons open the same CaptureActivity and differ only by request code.
            // onActivityResult routes the result the same way for either.
            case R.id.product_serialnumber_scan:
                Intent serialStartIntent = new Intent(this,CaptureActivity.class);
                startActivityForResult(serialStartIntent,RESULT_SCAN_SERIAL);
                break;
            case R.id.product_code_scan:
                Intent codeStartIntent = new Intent(this,CaptureActivity.class);
                startActivityForResult(codeStartIntent,RESULT_SCAN_CODE);
                break;
            case R.id.openbox_item_spinner:
                selectProductLine();
                break;
            case R.id.product_new_add:
                Intent intent = new Intent(this,PicSelActivity.class);
                this.startActivityForResult(intent, RESULT_PICS_CODE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Validates in a fixed order and stops at the first failure, showing one error. Type, serial
     * number and code must be non-empty, the code must differ from the serial number, and a
     * product line must have been picked. Example: type "X", serial "A1", code "A1" fails at the
     * code check with the code/serial error.
     */
    private void checkAndSubmit()
    {
        if(TextUtils.isEmpty(mType.getText().toString()))
        {
            mType.setError(getString(R.string.unhealthy_txt_product_type_fail));
            
        }
        else if (TextUtils.isEmpty(mSerialnumber.getText().toString()))
        {
            mSerialnumber.setError(getString(R.string.unhealthy_txt_product_serial_fail));
        }
        else if (TextUtils.isEmpty(mCode.getText().toString()))
        {
            mCode.setError(getString(R.string.unhealthy_txt_product_code_fail));
        }
        else if(TextUtils.equals(mCode.getText().toString(),mSerialnumber.getText().toString()))
        {
            mCode.setError(getString(R.string.unhealthy_txt_product_code_serial_fail));
        }
        else if(mInfo.getProductLine()==null||TextUtils.isEmpty(mInfo.getProductLine()))
        {
            mSpinerHelper.setVisibility(View.VISIBLE);
            mSpinerHelper.setText(getString(R.string.unhealthy_txt_product_line_fail));
        }
        else
        {
            // Typed text is copied into mInfo only after every check passes; the description may
            // be empty.
            mInfo.setType(mType.getText().toString());
            mInfo.setSerialNumber(mSerialnumber.getText().toString());
            mInfo.setProductCode(mCode.getText().toString());
            mInfo.setProjectDes(mDes.getText().toString());
            // The icon is the default file path of the first picture, or a default open-box
            // drawable path when no picture is selected.
            if(mSelectedImage!=null&&mSelectedImage.size()>0)
            {
                mInfo.setIconUrl(ImageLoadHelper.getInstance().getDefaultFilePath(mSelectedImage.get(0)));
            }
            else
            {
                mInfo.setIconUrl(ImageLoadHelper.getInstance().getDefaultOpenboxDrawablePath());
            }
            // A null mSelectedImage keeps mInfo's existing picture list, which for a new product
            // is the empty list from the ProductInfo constructor.
            if(mSelectedImage!=null)
            {
                mInfo.setPictureList(mSelectedImage);
            }
            
            // setResult runs before the activity is finished through AppManager, so the caller
            // receives the product in its onActivityResult.
            Intent intent = new Intent();
            intent.putExtra(KEY_DATA, mInfo);
            this.setResult(RESULT_OK, intent);
            AppManager.getInstance().finishActivity(this);
        }
        
    }
    /**
     * Shows the product line names from ResourceManager. Picking position which stores that
     * position's id in mInfo and shows the picked text. The helper error is hidden first, so an
     * earlier missing-line message disappears when the dialog opens.
     */
    private void selectProductLine()
    {   
        mSpinerHelper.setVisibility(View.INVISIBLE);
        new MaterialDialog.Builder(this)
        .items(ResourceManager.getInstance().getProductLine())
        .backgroundColor(getResources().getColor(R.color.white))
        .itemColor(getResources().getColor(R.color.context_text_color))
        .itemsCallback(new MaterialDialog.ListCallback(){

			@Override
			public void onSelection(MaterialDialog dialog, View view,
					int which, CharSequence text) {
				mInfo.setProductLine(ResourceManager.getInstance().getProductLineID(which));
	            mSpinerContent.setText(text);
	            mSpinerContent.setTextColor(getResources().getColor(R.color.context_text_color));
	            mSpinerHelper.setVisibility(View.INVISIBLE);
	            mSpinerLaber.setVisibility(View.VISIBLE);		
			}
        })
        .positiveText(android.R.string.cancel)
        .show();
    }
    
    /**
     * Starts targetActivityClass with an explicit intent from this activity.
     */
    @Override
    public void startActivity(Class<?> targetActivityClass)
    {
        Intent intent = new Intent(this, targetActivityClass);
        startActivity(intent);
    }
    /**
     * Rebuilds the thumbnail strip from list; a null list leaves the strip untouched. The add
     * button is hidden once three or more pictures are present: three paths hide it, and removing
     * one shows it again.
     */
    @SuppressLint("InflateParams")
    private void addPic(final ArrayList<String> list)
    {
        if(list!=null)
        {
            mPicLayout.removeAllViews();
            if(list.size()>=3)
            {
                mAddButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                mAddButton.setVisibility(View.VISIBLE);
            }
            // Each thumbnail is a 70dp square image with 5dp margins on every side, converted to
            // pixels with dip2px.
            for(final String uri:list)
            {
                View child=ProductNewActivity.this.getLayoutInflater().inflate(R.layout.com_mark_utils_picsel_bottom_item,  null);
                ImageView img = (ImageView) child.findViewById(R.id.id_item_image);
                ImageLoader.getInstance().displayImage("File://" + uri, img, DisplayImageOption.createDefaultOption());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(ProductNewActivity.this, 70), dip2px(ProductNewActivity.this, 70));
                child.setLayoutParams(params);
                RelativeLayout.LayoutParams paramsr = new RelativeLayout.LayoutParams(dip2px(ProductNewActivity.this, 70), dip2px(ProductNewActivity.this, 70));
                paramsr.topMargin = dip2px(ProductNewActivity.this, 5);
                paramsr.leftMargin = dip2px(ProductNewActivity.this, 5);
                paramsr.rightMargin = dip2px(ProductNewActivity.this, 5);
                paramsr.bottomMargin = dip2px(ProductNewActivity.this, 5);
                img.setLayoutParams(paramsr);
                
                child.findViewById(R.id.id_item_close).setOnClickListener(new View.OnClickListener() {
                        
                    @Override
                    public void onClick(View view)
                    {
                        // Removes the close button's parent view from the strip and the first
                        // entry equal to uri from list. Because list is mSelectedImage, the
                        // picture also leaves the list submitted later.
                        mPicLayout.removeView((View)view.getParent());
                        list.remove(uri);
                        if(list.size()>=3)
                        {
                            mAddButton.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            mAddButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                mPicLayout.addView(child);
            }
        }
    }
    /**
     * Converts dp to pixels, rounding to the nearest whole pixel by adding 0.5 before truncating.
     * For example, 70dp at density 2.75 is 192.5, plus 0.5 gives 193.
     */
    public static int dip2px(Context context, int dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker signals success with PicSelActivity.RESULT_CODE rather than RESULT_OK. Its
        // list replaces the current selection entirely instead of adding to it.
        if (resultCode == PicSelActivity.RESULT_CODE&&requestCode==RESULT_PICS_CODE) {
            mSelectedImage= data.getStringArrayListExtra("RESULT_PICS_ARRAY");
            addPic(mSelectedImage);
            
            
        }
        else if ((resultCode == RESULT_OK)&&(requestCode == RESULT_SCAN_SERIAL))
        {
            String result = data.getStringExtra("capture_data");
            
            // Scanned values starting with "1" are product codes, others serial numbers; a null
            // result leaves both fields unchanged
            if(result!=null && result.startsWith("1"))
            {
                mCode.setText(result);
            }
            else if(result!=null)
            {
                mSerialnumber.setText(result);
            }
        }
        else if ((resultCode == RESULT_OK)&&(requestCode == RESULT_SCAN_CODE))
        {
            // Routes the scan exactly like the serial branch, so the target field depends on the
            // leading "1", not on which button started the scan.
            String result = data.getStringExtra("capture_data");
            if(result!=null)
            {
                if(result.startsWith("1"))
                {
                    mCode.setText(result);
                }
                else
                {
                    mSerialnumber.setText(result);
                }
            }
            
            
        }
    }

}
