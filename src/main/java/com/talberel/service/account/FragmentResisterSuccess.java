/*
 * Shows the confirmation screen after registration: it reads the account, contact and mode passed
 * in the fragment arguments, fills one of two message templates with them, and sends the user to
 * LoginActivity when the login button is tapped.
 */
package com.talberel.service.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talberel.service.R;
import com.duobgo.ui.material.widgets.ButtonII;

public class FragmentResisterSuccess extends Fragment{

	private TextView mRegisterContent;
	private ButtonII mLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_resister_success, container, false);
		mRegisterContent = (TextView) view.findViewById(R.id.account_register_alert);
		mLogin = (ButtonII) view.findViewById(R.id.account_register_login);
		init();
		return view;
	}

	private void init() {
		// Without arguments, both values stay empty and the domestic template is used.
		String account = "", phone = "";
		boolean isForign = false;
		if(getArguments() != null){
			account = getArguments().getString(RegiserActivity.FLAG_DATA_ACCOUNT, "");
			phone = getArguments().getString(RegiserActivity.FLAG_DATA_PHONE, "");
			isForign = getArguments().getBoolean(RegiserActivity.FLAG_DATA_FORIGN,false);
		}
		String text = "";
		if(isForign){
			text = String.format(getString(R.string.accout_txt_register_success_content_forign), account,phone);
		}else{
			text = String.format(getString(R.string.accout_txt_register_success_content), account,phone);
		}
		// Html.fromHtml lets the template carry markup around the account and contact.
		mRegisterContent.setText(Html.fromHtml(text));
		mLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				// Finishing the host activity means Back from the login screen does not return to
				// registration.
				getActivity().finish();
			}
		});
		
	}
}
