/*
 * onCreate reads the DetailItem extra, and show picks a set of rows by its dataType. Each row is a
 * label resource and a value that addRow inflates and appends to the rows layout, so the order on
 * screen is the order of the addRow calls. Pictures follow as one ImageView each, loaded by the
 * shared ImageLoader, and their title is made visible only when there is at least one picture.
 */
package com.talberel.service.module;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talberel.service.R;
import com.talberel.service.common.BaseActivity;
import com.talberel.service.common.DisplayImageOption;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The full information of one open-box, repair (maintain and lc) or door record, passed as a
 * DetailItem under "data". The extra is null when the record has no product; then no row is
 * shown.
 */
public class DetailActivity extends BaseActivity {

	/**
	 * These match DetailItem's dataType, and show has one case for each.
	 */
	public static final int DATA_TYPE_OPENBOX = 1;
	public static final int DATA_TYPE_REPAIR = 2;
	public static final int DATA_TYPE_DOOR = 3;

	private LinearLayout mContent;
	private LinearLayout mPicLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		setTitle(getString(R.string.detail_screen_title));
		initToolbar();
		mContent = (LinearLayout) findViewById(R.id.detail_rows);
		mPicLayout = (LinearLayout) findViewById(R.id.detail_pics);
		DetailItem item = (DetailItem) getIntent().getSerializableExtra("data");
		if (item != null) {
			// show needs mContent and mPicLayout found first, since addRow and the picture loop
			// add views into them.
			show(item);
		}
	}

	private void show(DetailItem item) {
		// A dataType other than 1, 2 or 3 matches no case: no rows are added, but the pictures
		// below still show.
		switch (item.getDataType()) {
		case DATA_TYPE_OPENBOX:
			addRow(R.string.detail_label_type, item.getType());
			addRow(R.string.detail_label_serial, item.getSerial());
			addRow(R.string.detail_label_code, item.getCode());
			addRow(R.string.detail_label_line, item.getLine());
			addRow(R.string.detail_label_des, item.getDes());
			addRow(R.string.detail_label_address, item.getAddress());
			break;
		case DATA_TYPE_REPAIR:
			addRow(R.string.detail_label_type, item.getType());
			addRow(R.string.detail_label_serial, item.getSerial());
			addRow(R.string.detail_label_line, item.getLine());
			addRow(R.string.detail_label_des, item.getDes());
			// Only the lc records carry a remark and a return address. Their express field holds
			// the return phone; they have no express number and no station of their own.
			if (item.getMark() != null) {
				addRow(R.string.orders_hint_return_phone, item.getExpress());
				addRow(R.string.detail_label_mark, item.getMark());
			} else {
				addRow(R.string.detail_label_express, item.getExpress());
				addRow(R.string.detail_label_express_num, item.getExpressNum());
				addRow(R.string.detail_label_network, item.getNetwork());
			}
			// The return address row appears only when one is set, for either kind of repair
			// record.
			if (item.getReAddress() != null) {
				addRow(R.string.detail_label_re_address, item.getReAddress());
			}
			// Every repair record ends with its address row, after any return address.
			addRow(R.string.detail_label_address, item.getAddress());
			break;
		case DATA_TYPE_DOOR:
			// A door record's serial is its project name.
			addRow(R.string.detail_label_project, item.getSerial());
			addRow(R.string.detail_label_model, item.getType());
			addRow(R.string.detail_label_line, item.getLine());
			// Only 1 shows the yes text; 0 or any other value shows no.
			addRow(R.string.detail_label_verfication,
					getString(item.getVerfication() == 1 ? R.string.detail_txt_yes : R.string.detail_txt_no));
			addRow(R.string.detail_label_des, item.getDes());
			addRow(R.string.detail_label_address, item.getAddress());
			break;
		}
		// The code only ever makes the title visible; with no pictures it keeps whatever
		// visibility the layout gives it.
		if (!item.getPics().isEmpty()) {
			findViewById(R.id.detail_pics_title).setVisibility(View.VISIBLE);
		}
		// One inflated ImageView per picture URL, in list order; ImageLoader fills each one
		// asynchronously.
		for (String pic : item.getPics()) {
			ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.detail_pic_item, mPicLayout, false);
			ImageLoader.getInstance().displayImage(pic, image, DisplayImageOption.createDefaultOption());
			mPicLayout.addView(image);
		}
	}

	/**
	 * Inflates with mContent as parent but unattached, so the row gets that layout's params, then
	 * adds it explicitly. A null value gives an empty value text, as TextView treats null as
	 * empty.
	 */
	private void addRow(int label, String value) {
		View row = getLayoutInflater().inflate(R.layout.detail_row_item, mContent, false);
		((TextView) row.findViewById(R.id.detail_row_label)).setText(label);
		((TextView) row.findViewById(R.id.detail_row_value)).setText(value);
		mContent.addView(row);
	}

	/**
	 * What the detail screens hand over. dataType: 1 open-box, 2 repair, 3 door.
	 */
	public static class DetailItem implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * The product type, or for a door record the model shown under the model label.
		 */
		private String mType;
		private int mDataType;
		/**
		 * The serial number, or for a door record the project name.
		 */
		private String mSerial;
		private String mCode;
		private String mLine;
		private String mDes;
		/**
		 * Starts empty and is never replaced, so getPics is never null and show can test isEmpty
		 * without a null check.
		 */
		private ArrayList<String> mPics = new ArrayList<String>();
		private String mExpress;
		private String mExpressNum;
		private String mNetwork;
		private int mVerfication;
		/**
		 * A non-null mark is what makes show treat a repair record as an lc record.
		 */
		private String mMark;
		/**
		 * Optional; when null, the return address row is left out.
		 */
		private String mReAddress;
		private String mAddress;

		public String getType() {
			return mType;
		}

		public void setType(String type) {
			this.mType = type;
		}

		public int getDataType() {
			return mDataType;
		}

		public void setDataType(int dataType) {
			this.mDataType = dataType;
		}

		public String getSerial() {
			return mSerial;
		}

		public void setSerial(String serial) {
			this.mSerial = serial;
		}

		public String getCode() {
			return mCode;
		}

		public void setCode(String code) {
			this.mCode = code;
		}

		public String getLine() {
			return mLine;
		}

		public void setLine(String line) {
			this.mLine = line;
		}

		public String getDes() {
			return mDes;
		}

		public void setDes(String des) {
			this.mDes = des;
		}

		/** The list itself: callers add the pictures to it. */
		public ArrayList<String> getPics() {
			return mPics;
		}

		public String getExpress() {
			return mExpress;
		}

		public void setExpress(String express) {
			this.mExpress = express;
		}

		public String getExpressNum() {
			return mExpressNum;
		}

		public void setExpressNum(String expressNum) {
			this.mExpressNum = expressNum;
		}

		public String getNetwork() {
			return mNetwork;
		}

		public void setNetwork(String network) {
			this.mNetwork = network;
		}

		/** The door record's check status: 1 checked, 0 not. */
		public int getVerfication() {
			return mVerfication;
		}

		public void setVerfication(int verfication) {
			this.mVerfication = verfication;
		}

		public String getMark() {
			return mMark;
		}

		public void setMark(String mark) {
			this.mMark = mark;
		}

		public String getReAddress() {
			return mReAddress;
		}

		public void setReAddress(String reAddress) {
			this.mReAddress = reAddress;
		}

		public String getAddress() {
			return mAddress;
		}

		public void setAddress(String address) {
			this.mAddress = address;
		}
	}
}
