/*
 * Drives a registration form: the user picks an owner or company type, fills in fields, and
 * submits them to one of two endpoints chosen by AppInfo.isForeign(). In the domestic mode, a
 * phone verification code is requested first, and the send button is locked by a countdown driven
 * through mHandler. The foreign mode hides the code row and asks for an email instead.
 * checkAndRegister validates fields in a fixed order and stops at the first failure, then builds
 * the request. A status of 1 in the reply hands the account details to the host activity, which
 * opens the success fragment.
 */
package com.talberel.service.account;

import com.talberel.service.common.Urls;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talberel.service.R;
import com.talberel.service.common.ApiParams;
import com.talberel.service.common.AppInfo;
import com.talberel.service.common.FragmentFactory;
import com.talberel.service.common.HttpRequest;
import com.talberel.service.common.ProgressRequestAdaper;
import com.talberel.service.common.ToastHelper;
import com.talberel.service.utils.MD5;
import com.duobgo.ui.dialogs.MaterialDialog;
import com.duobgo.ui.material.views.LayoutRipple;
import com.duobgo.ui.material.views.RippleManager;
import com.duobgo.ui.material.widgets.ButtonII;
import com.duobgo.ui.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRegister extends Fragment implements View.OnClickListener {

	/*业主*/
	public static final int FLAG_STATUS_PRIVATE = 0;
	/*单位*/
	public static final int FLAG_STATUS_COMPANY= 1;
	
	/**
	 * The only message mHandler handles; each one runs one countdown tick in sendMsg.
	 */
	protected static final int MSG_SEND_MSG = 0;
	private TextView mType;
	private LayoutRipple mTypeLayout;
	private LinearLayout mCompanyLayout;
	private LinearLayout mCodeLayout;
	private MaterialEditText mUser;
	private MaterialEditText mPassword;
	private MaterialEditText mPasswordAgain;
	private MaterialEditText mPhone;
	private MaterialEditText mEmail;
	private MaterialEditText mName;
	private MaterialEditText mCompanyName;
	private MaterialEditText mCompanyAddress;
	private MaterialEditText mCompanyPeople;
	private MaterialEditText mCompanyPhone;
	private MaterialEditText mCode;
	private ButtonII mCodeSend;
	private ButtonII mRegister;
	
	private RegiserActivity mActivity;
	
	/**
	 * Index picked in the type dialog; it stays 0 (owner) until select runs, which is why
	 * checkAndRegister also checks mType's text before trusting it.
	 */
	private int mTypeStatus;
	private TextView mTypeLaber;
	private TextView mTypeHelper;
	/**
	 * Read once in onCreateView; it decides which fields are shown, which are required and which
	 * endpoint receives the form.
	 */
	private boolean isForeign = false;
	private Handler mHandler;
	/**
	 * Seconds left before the code can be resent; it is static, so every instance of this fragment
	 * shares one counter.
	 */
	private static int count = 0;
	/**
	 * Upper bound on the username and password lengths checked in checkAndRegister.
	 */
	private static final int MAX_LENGTH = 32;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast needs the host to be a RegiserActivity, otherwise a ClassCastException is
		// thrown here; the reference is later used to open the success fragment.
		mActivity = (RegiserActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container, false);
		mUser = (MaterialEditText) view.findViewById(R.id.account_register_user);
		mPassword = (MaterialEditText) view.findViewById(R.id.account_register_password);
		mPasswordAgain = (MaterialEditText) view.findViewById(R.id.account_register_password_again);
		mPhone = (MaterialEditText) view.findViewById(R.id.account_register_phone);
		mEmail = (MaterialEditText) view.findViewById(R.id.account_register_email);
		mName = (MaterialEditText) view.findViewById(R.id.account_register_name);

		mCodeLayout= (LinearLayout) view.findViewById(R.id.account_register_code_layout);
		mCompanyLayout= (LinearLayout) view.findViewById(R.id.account_register_company_layout);
		mType= (TextView) view.findViewById(R.id.account_register_des);

		mCompanyName= (MaterialEditText) view.findViewById(R.id.account_register_company_name);
		mCompanyAddress= (MaterialEditText) view.findViewById(R.id.account_register_company_address);
		mCompanyPeople= (MaterialEditText) view.findViewById(R.id.account_register_company_people);
		mCompanyPhone= (MaterialEditText) view.findViewById(R.id.account_register_company_phone);
		
		mTypeLaber= (TextView) view.findViewById(R.id.account_register_type_spinner_laber);
		mTypeHelper= (TextView) view.findViewById(R.id.account_register_type_spinner_helper);
		
		mTypeLayout= (LayoutRipple) view.findViewById(R.id.account_register_type_layout);
		mCode= (MaterialEditText) view.findViewById(R.id.account_register_code);
		
		mCodeSend= (ButtonII) view.findViewById(R.id.account_register_code_send);
		mRegister= (ButtonII) view.findViewById(R.id.account_register);
		
		mCodeSend.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		// Bound to the main looper so sendMsg, which changes the button text and state, always
		// runs on the UI thread, delayed messages included.
		mHandler = new Handler(getActivity().getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SEND_MSG:
					sendMsg();
					break;
				}
			}
		};
		// Must be read before init, which shows or hides rows based on it.
		isForeign = AppInfo.isForeign();
		mTypeLayout.setOnClickListener(this);
		init();
		return view;
	}

	/**
	 * Phone stays visible in both modes; the foreign mode swaps the code row for the email field,
	 * matching the field that checkAndRegister later requires.
	 */
	private void init() {
		if(isForeign){
			mPhone.setVisibility(View.VISIBLE);
			mEmail.setVisibility(View.VISIBLE);
			mCodeLayout.setVisibility(View.GONE);
		}else{
			mPhone.setVisibility(View.VISIBLE);
			mEmail.setVisibility(View.GONE);
			mCodeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.account_register:
			checkAndRegister();
			break;
		case R.id.account_register_code_send:
			checkCodeSend();
			break;
		case R.id.account_register_type_layout:
			selectType();
			break;
		}
	}

	/**
	 * Opens a list dialog of the entries in R.array.register_type; the chosen position, not its
	 * text, becomes mTypeStatus, so position 0 of that array is what counts as
	 * FLAG_STATUS_PRIVATE.
	 */
	private void selectType() {
		new MaterialDialog.Builder(getActivity())
           .items(R.array.register_type)
           .backgroundColor(getResources().getColor(R.color.white))
   		   .itemColor(getResources().getColor(R.color.context_text_color))
   		   .negativeColor(getResources().getColor(R.color.context_button_color))
           .itemsCallback(new MaterialDialog.ListCallback() {
			    @Override
			    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
			    	mType.setText(text.toString());
			    	mType.setTextColor(getActivity().getResources().getColor(R.color.context_text_color));
			    	// Shows the field label and hides the helper, clearing any earlier "type
			    	// required" message set by checkAndRegister.
			    	mTypeLaber.setVisibility(View.VISIBLE);
			    	mTypeHelper.setVisibility(View.INVISIBLE);
			    	select(which);
			    }
		   	}).negativeText(android.R.string.cancel).show();
	}

	/**
	 * Position 0 shows the personal name field; any other position, not just 1, shows the company
	 * block, and only the visible group is validated and sent.
	 */
	protected void select(int which) {
		mTypeStatus = which;
		if(which == FLAG_STATUS_PRIVATE){
			mName.setVisibility(View.VISIBLE);
			mCompanyLayout.setVisibility(View.GONE);
		}else{
			mName.setVisibility(View.GONE);
			mCompanyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each check returns at the first failure, so at most one error is shown per tap, in the order
	 * username, password, confirmation, phone, code or email, type, then the type-specific fields.
	 */
	private void checkAndRegister() {
		if(TextUtils.isEmpty(mUser.getText().toString())){
			mUser.setError(getString(R.string.accout_txt_register_user_null));
			return;
		}
		if(mUser.getText().toString().length() > MAX_LENGTH){
			mUser.setError(getString(R.string.accout_txt_register_user_max));
			return;
		}
		if(TextUtils.isEmpty(mPassword.getText().toString())){
			mPassword.setError(getString(R.string.accout_txt_login_password_null));
			return;
		}
		if(TextUtils.isEmpty(mPasswordAgain.getText().toString())){
			mPasswordAgain.setError(getString(R.string.accout_txt_login_password_null));
			return;
		}
		// Only the first password is length-checked; the equality test below forces the
		// confirmation to the same length.
		if(mPassword.getText().toString().length() > MAX_LENGTH){
			mPassword.setError(getString(R.string.accout_txt_register_pwd_max));
			return;
		}
		if(!TextUtils.equals(mPassword.getText().toString(), mPasswordAgain.getText().toString())){
			mPasswordAgain.setError(getString(R.string.accout_txt_register_password_not_equal));
			return;
		}
		if(TextUtils.isEmpty(mPhone.getText().toString())){
			mPhone.setError(getString(R.string.accout_txt_register_phone_null));
			return;
		}
		// The code is required only in domestic mode and the email only in foreign mode, mirroring
		// the rows init shows.
		if(!isForeign && TextUtils.isEmpty(mCode.getText().toString())){
			mCode.setError(getString(R.string.accout_txt_register_code_null));
			return;
		}
		if(isForeign && TextUtils.isEmpty(mEmail.getText().toString())){
			mEmail.setError(getString(R.string.accout_txt_register_email_null));
			return;
		}
		// mType is a plain TextView, so instead of setError the helper text under it is shown; the
		// placeholder text or an empty text means no type has been picked yet.
		if(TextUtils.equals(mType.getText().toString(),getActivity().getString(R.string.accout_txt_register_type)) || TextUtils.isEmpty(mType.getText().toString())){
			mTypeHelper.setVisibility(View.VISIBLE);
			mTypeHelper.setText(getString(R.string.accout_txt_register_type_null));
			return;
		}
		
		if(mTypeStatus == FLAG_STATUS_PRIVATE){
			if(TextUtils.isEmpty(mName.getText().toString())){
				mName.setError(getString(R.string.accout_txt_register_name_null));
				return;
			}
		}else{
			if(TextUtils.isEmpty(mCompanyName.getText().toString())){
				mCompanyName.setError(getString(R.string.accout_txt_register_company_name_null));
				return;
			}
			if(TextUtils.isEmpty(mCompanyAddress.getText().toString())){
				mCompanyAddress.setError(getString(R.string.accout_txt_register_company_address_null));
				return;
			}
			if(TextUtils.isEmpty(mCompanyPeople.getText().toString())){
				mCompanyPeople.setError(getString(R.string.accout_txt_register_company_people_null));
				return;
			}
			if(TextUtils.isEmpty(mCompanyPhone.getText().toString())){
				mCompanyPhone.setError(getString(R.string.accout_txt_register_company_phone_null));
				return;
			}
		}
		
		if(isForeign){
			postRegisterForignRequest();
		}else{
			postRegisterRequest();	
		}
	}

	/**
	 * Sends the domestic form with the verification code; the password goes out as MD5.encode of
	 * the typed text. Status 1 opens the success screen; 2, 3 and 4 mark the username, code and
	 * phone fields; any other value shows a general failure toast.
	 */
	private void postRegisterRequest() {
		ApiParams para = new ApiParams();
		para.add("username", mUser.getText().toString());
		para.add("password", MD5.encode(mPassword.getText().toString()));
		para.add("phone", mPhone.getText().toString());
		para.add("code",  mCode.getText().toString());
		para.add("type", String.valueOf(mTypeStatus));
		// For an owner the personal name is sent under companyname, the same key the company type
		// uses for its name.
		if(mTypeStatus == FLAG_STATUS_PRIVATE){
			para.add("companyname", mName.getText().toString());
		}else{
			para.add("companyname", mCompanyName.getText().toString());
			para.add("companycontact", mCompanyPeople.getText().toString());
			para.add("companyaddress", mCompanyAddress.getText().toString());
			para.add("companyphone", mCompanyPhone.getText().toString());
		}
		HttpRequest request = new HttpRequest(Urls.Link.ACCOUNT_REGISTER,para, getClass().getSimpleName());
		request.setResquetListener(new ProgressRequestAdaper<String>(getActivity(), R.string.accout_txt_register_do) {

			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject json = new JSONObject(object);
				int status= json.getInt("status");
				if(status == 1){
					ToastHelper.showLongToast(getActivity(), R.string.accout_txt_register_sucess);
					startSuccessFragement();
				}else if(status == 2){
					mUser.setError(getString(R.string.accout_txt_register_user_fail));
				}else if(status == 3){
					mCode.setError(getString(R.string.accout_txt_register_code_fail));
				}else if(status == 4){
					mPhone.setError(getString(R.string.accout_txt_register_phone_fail));
				}else{
					ToastHelper.showLongToast(getActivity(), R.string.accout_txt_register_fail);
				}
			}
		});
		request.excuteStringRquest();
	}

	/**
	 * Same flow as postRegisterRequest but without a code: the email is sent instead, and status 3
	 * marks the email field rather than the code field.
	 */
	private void postRegisterForignRequest() {
		ApiParams para = new ApiParams();
		para.add("username", mUser.getText().toString());
		para.add("password", MD5.encode(mPassword.getText().toString()));
		para.add("email", mEmail.getText().toString());
		para.add("phone", mPhone.getText().toString());
		para.add("type", String.valueOf(mTypeStatus));
		if(mTypeStatus == FLAG_STATUS_PRIVATE){
			para.add("companyname", mName.getText().toString());
		}else{
			para.add("companyname", mCompanyName.getText().toString());
			para.add("companycontact", mCompanyPeople.getText().toString());
			para.add("companyaddress", mCompanyAddress.getText().toString());
			para.add("companyphone", mCompanyPhone.getText().toString());
		}
		HttpRequest request = new HttpRequest(Urls.Link.ACCOUNT_REGISTER_FORIGN,para, getClass().getSimpleName());
		request.setResquetListener(new ProgressRequestAdaper<String>(getActivity(), R.string.accout_txt_register_do) {

			@Override
			public void OnResponse(String object) throws JSONException {
				JSONObject json = new JSONObject(object);
				int status= json.getInt("status");
				if(status == 1){
					ToastHelper.showLongToast(getActivity(), R.string.accout_txt_register_sucess);
					startSuccessFragement();
				}else if(status == 2){
					mUser.setError(getString(R.string.accout_txt_register_user_fail));
				}else if(status == 3){
					mEmail.setError(getString(R.string.accout_txt_register_email_fail));
				}else if(status == 4){
					mPhone.setError(getString(R.string.accout_txt_register_phone_fail));
				}else{
					ToastHelper.showLongToast(getActivity(), R.string.accout_txt_register_fail);
				}
			}
		});
		request.excuteStringRquest();
	}

	/**
	 * Stops a running countdown so no tick reaches the button after this fragment is replaced. In
	 * foreign mode the email is passed under FLAG_DATA_PHONE, and the success screen picks its
	 * message template from FLAG_DATA_FORIGN.
	 */
	private void startSuccessFragement() {
		mHandler.removeMessages(MSG_SEND_MSG);
		Bundle arguments = new Bundle();
		arguments.putBoolean(RegiserActivity.FLAG_DATA_FORIGN, isForeign);
		arguments.putString(RegiserActivity.FLAG_DATA_ACCOUNT, mUser.getText().toString());
		if(isForeign){
			arguments.putString(RegiserActivity.FLAG_DATA_PHONE, mEmail.getText().toString());
		}else{
			arguments.putString(RegiserActivity.FLAG_DATA_PHONE, mPhone.getText().toString());
		}
		mActivity.openFragment(FragmentFactory.FLAG_FRAGMENT_REGISTER_SUCCESS, arguments);
	}

	/**
	 * Only an empty phone blocks the request; its format is not checked here.
	 */
	private void checkCodeSend() {
		if(TextUtils.isEmpty(mPhone.getText().toString())){
			mPhone.setError(getString(R.string.accout_txt_register_phone_null));
			return;
		}else{
			postCodeRequest();
		}
		
	}

	/**
	 * Asks for a code to be sent to the phone, then at once locks the send button and starts the
	 * countdown, whatever the reply; of the replies, only status 2 produces feedback, as a toast.
	 */
	private void postCodeRequest() {
		ApiParams para = new ApiParams();
		para.with("phone", mPhone.getText().toString());
		para.with("msgType", "01");
		HttpRequest request = new HttpRequest(Urls.Link.ACCOUNT_REGISTER_CODE_SEND,para, getClass().getSimpleName());
		request.setResquetListener(new HttpRequest.IRequestListener<String>() {

			@Override
			public void OnPreExcute() {
				
			}

			@Override
			public void OnResponse(String object) throws JSONException {
				
				JSONObject json = new JSONObject(object);
				int status = json.getInt("status");
				if(status == 2){
					ToastHelper.showLongToast(getActivity(), R.string.accout_txt_register_code_send_phone_fail);
				}
			}

			@Override
			public void OnErrorResponse(VolleyError error) {
				
			}

			@Override
			public void OnPostExcute() {
				
			}
		});
		request.excuteStringRquest();
		// Worked example: count is 120 and the immediate message makes the first tick, so the
		// button reads (119), then one second per tick down to (1); at 0 it is unlocked and its
		// plain label restored, about 119 seconds later.
		count  = 120;
		mCodeSend.setClickable(false);
		RippleManager.cancelRipple(mCodeSend);
		mCodeSend.setEnabled(false);
		mHandler.sendEmptyMessage(MSG_SEND_MSG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending tick so the countdown does not outlive the fragment.
		mHandler.removeMessages(MSG_SEND_MSG);
	}
	
	/* Counts the resend button down once per second until it is usable again */
	private void sendMsg() {
		// Decrements before displaying, so the first tick after postCodeRequest shows one less
		// than the starting value.
		count--;
		mCodeSend.setText(getString(R.string.accout_txt_reg_code_send) + "(" + count + ")");
		if(count <= 0){
			mCodeSend.setClickable(true);
			mCodeSend.setEnabled(true);
			mCodeSend.setOnClickListener(this);
			mCodeSend.setText(R.string.accout_txt_reg_code_send);
		}else{
			// Each tick schedules only the next one; the chain ends when count reaches 0 or the
			// pending message is removed.
			mHandler.sendEmptyMessageDelayed(MSG_SEND_MSG, 1000);
		}
	}
}
