/*
 * Edits one product record of a maintenance entry and hands it back to the calling screen. It
 * starts from a serialized product passed under "maintian_detail_data", or from an empty one, and
 * fills the form. The user can scan a serial number or pick pictures in child activities, whose
 * results come back through onActivityResult. addPic shows the picked pictures as removable
 * thumbnails and toggles the add button. Submitting checks the serial number and type, copies the
 * form into the shared product object and finishes with that object as a RESULT_OK extra under
 * KEY_DATA.
 */
package com.talberel.service.module.lcwx;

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
		View.OnClickListener {
	/**
	 * Intent extra key under which checkAndSubmit returns the edited product to the caller.
	 */
	public static final String KEY_DATA = "DATA";

	private MaterialEditText mSerialnumber;
	private EditText mDes;

	private ButtonII mSubmit;

	private MaterialEditText mType;

	/**
	 * Local file paths of the chosen pictures; each picker result replaces the whole list, and a
	 * thumbnail's close button shrinks it in place. It stays null until a product is loaded or the
	 * picker returns.
	 */
	private ArrayList<String> mSelectedImage;

	private LinearLayout mPicLayout;

	private ImageButton mAddButton;

	/**
	 * Request codes that onActivityResult uses to tell the picture picker's result from the
	 * scanner's.
	 */
	public static final int RESULT_PICS_CODE = 1;

	public static final int RESULT_SCAN_SERIAL = 2;

	private ImageButton mSerialScanButton;

	private TextView mSpinerContent;

	private TextView mSpinerHelper;

	private TextView mSpinerLaber;

	private LayoutRipple mSpiner;

	/**
	 * The product being edited; init replaces it with the incoming product, and later steps set
	 * fields on it, so fields the form does not show go back to the caller unchanged.
	 */
	private LcItem.ProductInfo mInfo = new LcItem.ProductInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintian_product_lc);
		setTitle(getString(R.string.maintian_txt_product_title));
		initToolbar();
		mAddButton = (ImageButton) findViewById(R.id.maintain_new_add);
		mSpinerHelper = (TextView) findViewById(R.id.maintain_item_spinner_help);
		mSpiner = (LayoutRipple) findViewById(R.id.maintain_product_item_spinner);
		mSpinerLaber = (TextView) findViewById(R.id.maintain_product_item_spinner_laber);
		mSpinerContent = (TextView) findViewById(R.id.maintain_product_item_spinner_content);
		mPicLayout = (LinearLayout) findViewById(R.id.maintain_new_add_layout);
		mSubmit = (ButtonII) findViewById(R.id.openbox_product_submit);
		mType = (MaterialEditText) findViewById(R.id.maintian_product_type);
		mSerialScanButton = (ImageButton) findViewById(R.id.maintian_product_serialnumber_scan);
		mSerialnumber = (MaterialEditText) findViewById(R.id.maintian_product_serialnumber);
		mDes = (EditText) findViewById(R.id.maintain_product_item_des);

		mSpiner.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mSerialScanButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		// init must run after every view is bound, because it writes the incoming product into
		// those views.
		init();
	}

	@SuppressLint("ShowToast")
	private void init() {
		// The key equals FragmentMaintain.MAINTIAN_DETAIL_DATA; without this extra the screen
		// starts on a fresh, empty product.
		LcItem.ProductInfo info = (LcItem.ProductInfo) getIntent().getSerializableExtra(
				"maintian_detail_data");

		if (info != null) {
			mInfo = info;
			mType.setText(mInfo.getType());
			mSerialnumber.setText(mInfo.getSerialNumber());
			mDes.setText(mInfo.getProjectDes());
			mSpinerLaber.setVisibility(View.VISIBLE);
			mSelectedImage = info.getPictureList();
			addPic(mSelectedImage);
		}

		// When the product-line list has not been loaded yet, a request is started and given a
		// prepared toast built from the product-line-null text.
		if (!ResourceManager.getInstance().isLoadProductLine()) {
			Toast toast = Toast.makeText(this,
					getString(R.string.maintian_txt_product_line_null),
					Toast.LENGTH_SHORT);
			ResourceManager.getInstance().requestProductLine(true, toast);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the scan, add-picture and submit ids are handled; a click on any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.maintian_product_serialnumber_scan:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, RESULT_SCAN_SERIAL);
			break;
		case R.id.maintain_new_add:
			Intent intent2 = new Intent(this, PicSelActivity.class);
			startActivityForResult(intent2, RESULT_PICS_CODE);
			break;
		case R.id.openbox_product_submit:
			checkAndSubmit();

			break;
		}
	}

	private void checkAndSubmit() {
		// Validation stops at the first empty required field and marks only that field: serial
		// number first, then type. The description may be empty.
		if (TextUtils.isEmpty(mSerialnumber.getText().toString())) {
			mSerialnumber
					.setError(getString(R.string.unhealthy_txt_product_serial_fail));
		} else if (TextUtils.isEmpty(mType.getText().toString())) {
			mType.setError(getString(R.string.unhealthy_txt_product_type_fail));
		} else {

			mInfo.setType(mType.getText().toString());
			mInfo.setSerialNumber(mSerialnumber.getText().toString());
			mInfo.setProjectDes(mDes.getText().toString());
			// The list icon is the default file path of the first picture, or the default
			// maintenance drawable when no picture is chosen.
			if (mSelectedImage != null && mSelectedImage.size() > 0) {
				mInfo.setIconUrl(ImageLoadHelper.getInstance()
						.getDefaultFilePath(mSelectedImage.get(0)));
			} else {
				mInfo.setIconUrl(ImageLoadHelper.getInstance()
						.getDefaultMaintainDrawablePath());
			}

			// A null selection leaves the product's existing picture list as it is.
			if (mSelectedImage != null) {
				mInfo.setPictureList(mSelectedImage);
			}
			Intent intent = new Intent();
			intent.putExtra(KEY_DATA, mInfo);
			// The result must be set before finishing, otherwise the caller would receive no
			// product.
			this.setResult(RESULT_OK, intent);
			AppManager.getInstance().finishActivity(this);
		}
	}

	/**
	 * Shows the loaded product lines in a list dialog. Choosing one shows its text, stores the id
	 * found at the same index through getProductLineID(which), and reveals the label. The dialog
	 * order must therefore match the id order.
	 */
	private void selectProductLine() {

		mSpinerHelper.setVisibility(View.INVISIBLE);
		new MaterialDialog.Builder(this)
				.items(ResourceManager.getInstance().getProductLine())
				.backgroundColor(getResources().getColor(R.color.white))
				.itemColor(
						getResources().getColor(R.color.context_text_color))
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						mSpinerContent.setText(text);
						mInfo.setProductLine(ResourceManager.getInstance()
								.getProductLineID(which));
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

	public static int dip2px(Context context, int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 70 dp gives
		// 105.5, which becomes 105; at density 2, it gives 140.
		return (int) (dipValue * scale + 0.5f);
	}

	@SuppressLint("InflateParams")
	private void addPic(final ArrayList<String> mSelectedImage) {

		if (mSelectedImage != null) {
			mPicLayout.removeAllViews();
			if (mSelectedImage.size() >= 3) {
				mAddButton.setVisibility(View.INVISIBLE);
			} else {
				mAddButton.setVisibility(View.VISIBLE);
			}
			for (final String uri : mSelectedImage) {

				View child = getLayoutInflater().inflate(
						R.layout.com_mark_utils_picsel_bottom_item, null);
				ImageView img = (ImageView) child
						.findViewById(R.id.id_item_image);
				ImageLoader.getInstance().displayImage(
						"File://" + uri,
						img,
						DisplayImageOption
								.createDefaultOption());

				// Each tile is 70 dp square, and the image inside it gets the same size plus a 5
				// dp margin on every side.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						dip2px(this, 70), dip2px(this, 70));

				child.setLayoutParams(params);

				RelativeLayout.LayoutParams paramsr = new RelativeLayout.LayoutParams(
						dip2px(this, 70), dip2px(this, 70));
				paramsr.topMargin = dip2px(this, 5);
				paramsr.leftMargin = dip2px(this, 5);
				paramsr.rightMargin = dip2px(this, 5);
				paramsr.bottomMargin = dip2px(this, 5);
				img.setLayoutParams(paramsr);

				child.findViewById(R.id.id_item_close).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								mPicLayout.removeView((View) v.getParent());
								// The path is removed by value, so if a path appears twice, only
								// its first occurrence goes.
								mSelectedImage.remove(uri);
								if (mSelectedImage.size() >= 3) {
									mAddButton.setVisibility(View.INVISIBLE);
								} else {
									mAddButton.setVisibility(View.VISIBLE);
								}
							}
						});

				mPicLayout.addView(child);

			}
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scanner results count only when the scan completed. A captured value that starts with
		// "1" does not fill the field: "1ABC" leaves it untouched, while "AB12" fills it.
		if (resultCode == RESULT_OK && requestCode == RESULT_SCAN_SERIAL) {
			String value = data.getStringExtra("capture_data");
			if (value != null && !value.startsWith("1")) {
				mSerialnumber.setText(value);
			}
		} else if (resultCode == PicSelActivity.RESULT_CODE
				&& requestCode == RESULT_PICS_CODE) {
			mSelectedImage = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
			addPic(mSelectedImage);
		}

	}

}
