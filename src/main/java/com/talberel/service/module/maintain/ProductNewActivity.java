/*
 * Edits one product entry for a maintenance record: a serial number (typed or scanned), a type, a
 * description, a product line chosen from ResourceManager's list, and a set of picture thumbnails.
 * init fills the form from an entry passed in the intent, if there is one. onClick sends each
 * click to the scanner, the picture picker, the product-line dialog or checkAndSubmit, and the
 * scanner and picker answer through onActivityResult. mInfo and mSelectedImage hold the state
 * these steps share, and checkAndSubmit validates the form, writes it into mInfo and returns it to
 * the caller as the activity result.
 */
package com.talberel.service.module.maintain;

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

public class ProductNewActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private LayoutRipple mSpiner;
	private ImageButton mAddButton;
	/**
	 * Starts as an empty ProductInfo for a new entry; init replaces it with the entry passed in
	 * the intent, so edits and submission write into that object.
	 */
	private MaintainItem.ProductInfo mInfo = new MaintainItem.ProductInfo();
	private TextView mSpinerLaber;
	private TextView mSpinerContent;
	private LinearLayout mPicLayout;
	private ButtonII mSubmit;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the picture result is
	 * matched on PicSelActivity.RESULT_CODE rather than RESULT_OK.
	 */
	public static final int RESULT_PICS_CODE = 1;
	public static final int RESULT_SCAN_SERIAL = 2;

	public static final String KEY_DATA = "DATA";

	private MaterialEditText mType;
	private ImageButton mSerialScanButton;
	private MaterialEditText mSerialnumber;
	private TextView mSpinerHelper;

	private EditText mDes;

	/**
	 * Paths of the chosen pictures; null until an edited entry or the picker supplies a list, and
	 * checkAndSubmit then falls back to the default icon.
	 */
	private ArrayList<String> mSelectedImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintian_product);
		setTitle(getString(R.string.maintian_txt_product_title));
		initToolbar();
		mAddButton = (ImageButton) findViewById(R.id.maintain_new_add);
		mSpinerHelper = (TextView) findViewById(R.id.maintain_item_spinner_help);
		mSpiner = (LayoutRipple) findViewById(R.id.maintain_product_item_spinner);
		mSpinerLaber = (TextView) findViewById(R.id.maintain_product_item_spinner_laber);
		mSpinerContent = (TextView) findViewById(R.id.maintain_product_item_spinner_content);
		mPicLayout = (LinearLayout) findViewById(R.id.maintain_new_add_layout);
		mSubmit = (ButtonII) findViewById(R.id.openbox_product_submit);
		mType = (MaterialEditText)findViewById(R.id.maintian_product_type);
		mSerialScanButton = (ImageButton)findViewById(R.id.maintian_product_serialnumber_scan);
		mSerialnumber = (MaterialEditText)findViewById(R.id.maintian_product_serialnumber);
		mDes = (EditText)findViewById(R.id.maintain_product_item_des);
		
		
		// All four clickable views use this activity's onClick, which dispatches on the view id.
		mSpiner.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mSerialScanButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		init();
	}
	
	@SuppressLint("ShowToast")
	private void init(){
		
		// The extra is present when an existing entry is being edited; for a new entry it is null
		// and the form stays blank.
		MaintainItem.ProductInfo info = (MaintainItem.ProductInfo)this.getIntent().getSerializableExtra("maintian_detail_data");
		//set info
		if(info != null){
			mInfo = info;
			mType.setText(mInfo.getType());
			mSerialnumber.setText(mInfo.getSerialNumber());
			mDes.setText(mInfo.getProjectDes());
			//选择器赋值
			mSpinerLaber.setVisibility(View.VISIBLE);
			if(mInfo.getProductLine() != null && !TextUtils.isEmpty(mInfo.getProductLine())){
				mSpinerContent.setTextColor(getResources().getColor(
						R.color.context_text_color));
				// The stored value is a product-line ID, and ResourceManager maps it back to the
				// display name shown in the selector.
				mSpinerContent.setText(ResourceManager.getInstance().getProductLine(mInfo.getProductLine()));
			}
			
			//setpic;
			mSelectedImage = info.getPictureList();
			addPic(mSelectedImage);
			
		}
		
		// Product lines come from ResourceManager; if they are not loaded yet, a request is
		// started so the selector dialog has items, and the toast is handed along with it.
		if(!ResourceManager.getInstance().isLoadProductLine()){
			Toast toast = Toast.makeText(this, getString(R.string.maintian_txt_product_line_null), Toast.LENGTH_SHORT);
			ResourceManager.getInstance().requestProductLine(true,toast);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.maintian_product_serialnumber_scan:
			Intent openCameraIntent = new Intent(this,
					CaptureActivity.class);
			startActivityForResult(openCameraIntent, RESULT_SCAN_SERIAL);
			break;
		case R.id.maintain_product_item_spinner:
			selectProductLine();
			break;
		case R.id.maintain_new_add:
			Intent intent = new Intent(this, PicSelActivity.class);
			startActivityForResult(intent,RESULT_PICS_CODE);
			break;
		case R.id.openbox_product_submit:
			checkAndSubmit();
			break;
		default:
			break;
		}
	}

	private void checkAndSubmit() {
		// Checks stop at the first failure, in the order serial number, product line, type, so
		// only one error shows at a time.
		if (TextUtils.isEmpty(mSerialnumber.getText().toString())) {
			mSerialnumber.setError(getString(R.string.unhealthy_txt_product_serial_fail));
			return;
		}
		
		// The product line is read from mInfo, not from the text view, because only a dialog
		// selection or the incoming entry sets it.
		if (mInfo.getProductLine() == null
				|| TextUtils.isEmpty(mInfo.getProductLine())) {
			mSpinerHelper.setVisibility(View.VISIBLE);
			mSpinerHelper
					.setText(getString(R.string.unhealthy_txt_product_line_fail));
			return;
		}
		
		if (TextUtils.isEmpty(mType.getText().toString())) {
			mType.setError(getString(R.string.unhealthy_txt_product_type_fail));
			return;
		}
		
		mInfo.setType(mType.getText().toString());
		mInfo.setSerialNumber(mSerialnumber.getText().toString());
		mInfo.setProjectDes(mDes.getText().toString());
		
		// The first picture becomes the icon; with a null or empty list the default maintenance
		// drawable path is used instead.
		if (mSelectedImage != null && mSelectedImage.size() > 0) {
			String filePath=ImageLoadHelper.getInstance().getDefaultFilePath(mSelectedImage.get(0));
			// 设置icon
			mInfo.setIconUrl(filePath);
		} else {
			mInfo.setIconUrl(ImageLoadHelper.getInstance().getDefaultMaintainDrawablePath());
		}

		// When no list was ever set, the picture list already in mInfo is left as it is.
		if (mSelectedImage != null) {
			mInfo.setPictureList(mSelectedImage);
		}
		Intent intent = new Intent();
		intent.putExtra(KEY_DATA, mInfo);
		setResult(RESULT_OK, intent);

		// The result is set before finishing, so the caller receives KEY_DATA in its
		// onActivityResult.
		AppManager.getInstance().finishActivity(this);
	}

	private void selectProductLine() {
		// Hiding the helper clears any earlier product-line error as soon as the dialog opens.
		mSpinerHelper.setVisibility(View.INVISIBLE);
		new MaterialDialog.Builder(this)
				.items(ResourceManager.getInstance().getProductLine())
				.backgroundColor(getResources().getColor(R.color.white))
				.itemColor(getResources().getColor(R.color.context_text_color))
				.itemsCallback(new MaterialDialog.ListCallback() {

					@Override
					public void onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						mSpinerContent.setText(text);
						// The position which indexes the same ResourceManager list the items came
						// from, so it converts back to the matching ID kept in mInfo.
						mInfo.setProductLine(ResourceManager.getInstance().getProductLineID(which));
						mSpinerContent.setTextColor(getResources().getColor(
								R.color.context_text_color));
						mSpinerLaber.setVisibility(View.VISIBLE);
						mSpinerHelper.setVisibility(View.INVISIBLE);
					}

				}).positiveText(android.R.string.cancel).show();
	}

	@Override
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 70 dip at density
	 * 2.0 gives 140.5 and so 140 px, and 5 dip at density 1.5 gives 8 px.
	 */
	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	@SuppressLint("InflateParams")
	private void addPic(ArrayList<String> mSelectedImage) {
		// A null list leaves the layout untouched; otherwise the layout is rebuilt from scratch,
		// so a repeated call does not duplicate thumbnails.
		if (mSelectedImage != null) {
			mPicLayout.removeAllViews();
			// The add button hides at three or more pictures and reappears when removals bring the
			// count below three.
			if (mSelectedImage.size() >= 3) {
				mAddButton.setVisibility(View.INVISIBLE);
			} else {
				mAddButton.setVisibility(View.VISIBLE);
			}
			for (final String uri : mSelectedImage) {
				View view = this.getLayoutInflater().inflate(
						R.layout.com_mark_utils_picsel_bottom_item, null);
				ImageView img = (ImageView) view
						.findViewById(R.id.id_item_image);
				// Each path is loaded as a file URI by putting the scheme in front of it.
				ImageLoader.getInstance().displayImage("File://" + uri, img,
						DisplayImageOption.createDefaultOption());
				// The item view and its image both get a 70 dip square, and the image also gets a
				// 5 dip margin on every side inside its relative-layout parent.
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						ProductNewActivity.dip2px(this, 70),
						ProductNewActivity.dip2px(this, 70));
				view.setLayoutParams(params);
				android.widget.RelativeLayout.LayoutParams paramsr = new android.widget.RelativeLayout.LayoutParams(
						ProductNewActivity.dip2px(this, 70),
						ProductNewActivity.dip2px(this, 70));
				paramsr.topMargin = ProductNewActivity.dip2px(this, 5);
				paramsr.leftMargin = ProductNewActivity.dip2px(this, 5);
				paramsr.rightMargin = ProductNewActivity.dip2px(this, 5);
				paramsr.bottomMargin = ProductNewActivity.dip2px(this, 5);
				img.setLayoutParams(paramsr);
				view.findViewById(R.id.id_item_close).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The close button's parent is the inflated item view, so this
								// drops that thumbnail. The path is then removed from the list
								// passed in, which both callers pass as the field, so
								// checkAndSubmit no longer sends it.
								mPicLayout.removeView(((View) v.getParent()));
								mSelectedImage.remove(uri);
								if (mSelectedImage.size() >= 3) {
									mAddButton.setVisibility(View.INVISIBLE);
								} else {
									mAddButton
											.setVisibility(View.VISIBLE);
								}

							}
						});
				mPicLayout.addView(view);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		//扫码
		if(resultCode == RESULT_OK && requestCode == RESULT_SCAN_SERIAL){
			// A scanned value that starts with "1" is ignored and leaves the serial field
			// unchanged; any other non-null value replaces it.
			String value = data.getStringExtra("capture_data");
			if(value != null && !value.startsWith("1")){
				mSerialnumber.setText(value);
			}
		}
		else
			if(resultCode == PicSelActivity.RESULT_CODE && requestCode == RESULT_PICS_CODE){
				// The picker's list replaces the whole selection rather than adding to it, and
				// addPic redraws every thumbnail.
				mSelectedImage = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
				addPic(mSelectedImage);
			}
	}
}
