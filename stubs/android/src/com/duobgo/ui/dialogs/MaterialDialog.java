// Stand-in for the com.duobgo.ui widget library's MaterialDialog: a builder over the framework's
// AlertDialog with only the members the app calls.
package com.duobgo.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a title, a content text, a list of items (plain or single-choice), an indeterminate
 * or determinate progress bar and up to two buttons. A button press or a picked plain item closes it.
 */
public class MaterialDialog extends AlertDialog {

	private ProgressBar mProgressBar;

	protected MaterialDialog(Builder builder) {
		super(builder.mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
		final Context context = getContext();
		final int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
		// The builder may be configured again after build(), so the dialog keeps its own copies.
		final CharSequence[] items = builder.mItems;
		final ListCallback listCallback = builder.mListCallback;
		final ListCallbackSingleChoice singleChoiceCallback = builder.mSingleChoiceCallback;
		final ButtonCallback buttonCallback = builder.mButtonCallback;
		final Integer itemColor = builder.mItemColor;
		final GravityEnum itemsGravity = builder.mItemsGravity;

		if (builder.mTitle != null) {
			setTitle(builder.mTitle);
		}
		if (builder.mContent != null) {
			setMessage(builder.mContent);
		}
		setCancelable(builder.mCancelable);

		final ListView list;
		if (items != null) {
			list = new ListView(context);
			int itemLayout = singleChoiceCallback != null ? android.R.layout.simple_list_item_single_choice
					: android.R.layout.simple_list_item_1;
			list.setAdapter(new ArrayAdapter<CharSequence>(context, itemLayout, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView view = (TextView) super.getView(position, convertView, parent);
					if (itemColor != null) {
						view.setTextColor(itemColor);
					}
					if (itemsGravity != null) {
						view.setGravity(Gravity.CENTER);
					}
					return view;
				}
			});
			if (builder.mDividerColor != null) {
				list.setDivider(new ColorDrawable(builder.mDividerColor));
				list.setDividerHeight(1);
			}
			if (singleChoiceCallback != null) {
				// A tap only moves the radio mark; the positive button reports the marked item.
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list.setItemChecked(builder.mSelectedIndex, true);
			} else {
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dismiss();
						if (listCallback != null) {
							listCallback.onSelection(MaterialDialog.this, view, position, items[position]);
						}
					}
				});
			}
			setView(list);
		} else {
			list = null;
		}

		if (builder.mProgress) {
			if (builder.mIndeterminate) {
				mProgressBar = new ProgressBar(context);
			} else {
				// The min/max label is left out: the one determinate caller asks for none.
				mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
				mProgressBar.setMax(builder.mMax);
			}
			setView(mProgressBar, padding, padding / 2, padding, padding / 2);
		}

		DialogInterface.OnClickListener onButton = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The framework closes the dialog after this returns.
				if (which == BUTTON_POSITIVE) {
					if (singleChoiceCallback != null) {
						int checked = list.getCheckedItemPosition();
						singleChoiceCallback.onSelection(MaterialDialog.this,
								list.getChildAt(checked - list.getFirstVisiblePosition()), checked, items[checked]);
					}
					if (buttonCallback != null) {
						buttonCallback.onPositive(MaterialDialog.this);
					}
				} else if (buttonCallback != null) {
					buttonCallback.onNegative(MaterialDialog.this);
				}
			}
		};
		if (builder.mPositiveText != null) {
			setButton(BUTTON_POSITIVE, builder.mPositiveText, onButton);
		}
		if (builder.mNegativeText != null) {
			setButton(BUTTON_NEGATIVE, builder.mNegativeText, onButton);
		}

		// Creating the dialog now makes its title, content and buttons ready to be coloured.
		create();
		if (builder.mPositiveColor != null) {
			getButton(BUTTON_POSITIVE).setTextColor(builder.mPositiveColor);
		}
		if (builder.mNegativeColor != null) {
			getButton(BUTTON_NEGATIVE).setTextColor(builder.mNegativeColor);
		}
		TextView title = (TextView) findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
		if (builder.mTitleColor != null) {
			title.setTextColor(builder.mTitleColor);
		}
		if (builder.mTitleGravity != null) {
			title.setGravity(Gravity.CENTER);
		}
		if (builder.mContentGravity != null) {
			((TextView) findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		}
		if (builder.mBackgroundColor != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(builder.mBackgroundColor));
		}
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	/**
	 * Button presses; both do nothing unless overridden, and the dialog closes after either.
	 */
	public static abstract class ButtonCallback {

		public void onPositive(MaterialDialog dialog) {
		}

		public void onNegative(MaterialDialog dialog) {
		}
	}

	/**
	 * A plain item was picked; the dialog is already closing.
	 */
	public interface ListCallback {
		void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
	}

	/**
	 * The positive button was pressed on a single-choice list; which is the marked item.
	 */
	public interface ListCallbackSingleChoice {
		boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
	}

	public static class Builder {

		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mContent;
		private CharSequence[] mItems;
		private ListCallback mListCallback;
		private ListCallbackSingleChoice mSingleChoiceCallback;
		private int mSelectedIndex;
		private ButtonCallback mButtonCallback;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private Integer mPositiveColor;
		private Integer mNegativeColor;
		private Integer mBackgroundColor;
		private Integer mItemColor;
		private Integer mTitleColor;
		private Integer mDividerColor;
		private GravityEnum mTitleGravity;
		private GravityEnum mContentGravity;
		private GravityEnum mItemsGravity;
		private boolean mCancelable = true;
		private boolean mProgress;
		private boolean mIndeterminate;
		private int mMax;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder title(int titleRes) {
			return title(mContext.getText(titleRes));
		}

		public Builder title(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder content(int contentRes) {
			return content(mContext.getText(contentRes));
		}

		public Builder content(CharSequence content) {
			mContent = content;
			return this;
		}

		public Builder items(int itemsRes) {
			return items(mContext.getResources().getTextArray(itemsRes));
		}

		public Builder items(CharSequence... items) {
			mItems = items;
			return this;
		}

		public Builder itemsCallback(ListCallback callback) {
			mListCallback = callback;
			mSingleChoiceCallback = null;
			return this;
		}

		public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
			mSelectedIndex = selectedIndex;
			mSingleChoiceCallback = callback;
			mListCallback = null;
			return this;
		}

		public Builder callback(ButtonCallback callback) {
			mButtonCallback = callback;
			return this;
		}

		public Builder positiveText(int positiveRes) {
			mPositiveText = mContext.getText(positiveRes);
			return this;
		}

		public Builder negativeText(int negativeRes) {
			mNegativeText = mContext.getText(negativeRes);
			return this;
		}

		public Builder positiveColor(int color) {
			mPositiveColor = color;
			return this;
		}

		public Builder negativeColor(int color) {
			mNegativeColor = color;
			return this;
		}

		/**
		 * Only the light theme exists (see {@link Theme}).
		 */
		public Builder theme(Theme theme) {
			return this;
		}

		public Builder cancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder progress(boolean indeterminate, int max) {
			mProgress = true;
			mIndeterminate = indeterminate;
			mMax = max;
			return this;
		}

		/**
		 * showMinMax is accepted but no min/max label is drawn; the one caller passes false.
		 */
		public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
			return progress(indeterminate, max);
		}

		public Builder backgroundColor(int color) {
			mBackgroundColor = color;
			return this;
		}

		public Builder itemColor(int color) {
			mItemColor = color;
			return this;
		}

		public Builder titleColor(int color) {
			mTitleColor = color;
			return this;
		}

		/**
		 * The colour of the lines between list items.
		 */
		public Builder dividerColor(int color) {
			mDividerColor = color;
			return this;
		}

		public Builder dividerColorRes(int colorRes) {
			return dividerColor(mContext.getResources().getColor(colorRes));
		}

		public Builder titleGravity(GravityEnum gravity) {
			mTitleGravity = gravity;
			return this;
		}

		public Builder contentGravity(GravityEnum gravity) {
			mContentGravity = gravity;
			return this;
		}

		public Builder itemsGravity(GravityEnum gravity) {
			mItemsGravity = gravity;
			return this;
		}

		/**
		 * The framework's button bar stacks its buttons by itself when they do not fit side by side,
		 * with their text centred, so there is nothing to hand on.
		 */
		public Builder btnStackedGravity(GravityEnum gravity) {
			return this;
		}

		public MaterialDialog build() {
			return new MaterialDialog(this);
		}

		public MaterialDialog show() {
			MaterialDialog dialog = build();
			dialog.show();
			return dialog;
		}
	}
}
