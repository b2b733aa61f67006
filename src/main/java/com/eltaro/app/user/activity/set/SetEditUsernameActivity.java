/*
 * Lets the user change their username. The field is prefilled from the "USERNAME" preference, and
 * tapping the top-bar confirm button runs changeUserInfo. That method checks the trimmed input
 * length, sends uid and username as a Data.user_info protobuf prefixed by the UPDATEUSER request
 * code, and posts it through HttpUtil. A returncode of 1 saves the name locally, sets RESULT_OK
 * and closes the screen. Other codes show their message in tv_tips, and any reply that is not an
 * sc_code goes to err.
 */
package com.eltaro.app.user.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 修改用户名
 */
public class SetEditUsernameActivity extends BasicActivity implements View.OnClickListener
{
    @ViewInject(id = R.id.et_username)
    private EditText et_username;
  	@ViewInject(id = R.id.tv_tips)
    private TextView tv_tips;
  	@ViewInject(id = R.id.top_view_next)
    private Button top_view_next;
  	@ViewInject(id = R.id.top_view_text)
    private TextView top_view_text;
  	@ViewInject(id = R.id.iv_xx)
    private ImageView iv_xx;
  
	private DialogLoading loading;
	/**
	 * Static reference assigned in onCreate; changeUserInfo and its callback pass it to Preference
	 * as the Context, so it always points at the most recently created instance.
	 */
	public static BasicActivity instance;

  
  	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_editusername);
        loading = new DialogLoading(context);
        instance = this;
        initActivity();
    }
    
    public void initActivity()
    {
    	top_view_text.setText("用户名");
    	top_view_next.setVisibility(View.VISIBLE);
    	top_view_next.setText("确定");
    	iv_xx.setVisibility(View.GONE);
    	top_view_next.setOnClickListener(this);
    	tv_tips.setVisibility(View.GONE);
    	
    	// A missing stored name shows an empty field rather than the text "null".
    	String username = Preference.instance(context).getString("USERNAME");
    	et_username.setText(CheckUtil.isNull(username)?"":username);
    }

    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_view_next:
                changeUserInfo();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void back(View view)
	{
		finish();
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


	public void changeUserInfo()
	{
		final String username = et_username.getText().toString().trim();
		// Input outside the 4 to 18 bound checked by CheckUtil only shows a tip; no request is
		// sent.
		if(!CheckUtil.checkWorkCountLength(username, 4, 18))
		{
			showTip("请输入1~8位的用户名");
		}
		else
		{
			 Data.user_info.Builder bind = Data.user_info.newBuilder();
			 // The server identifies which account to update by the UID stored in preferences, not
			 // by anything typed here.
			 bind.setUid(Preference.instance(instance).getString("UID"));
			 bind.setUsername(username);
			 byte[] result = bind.build().toByteArray();

			 loading.show("提交中");
			 // The request-code bytes are merged in front of the serialized message so one
			 // endpoint can tell operations apart; the callback runs later, when the reply
			 // arrives.
			 HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPDATEUSER, result), new HttpUtil.CallBack()
			 {
				@Override
				public void callback(ProBuf probuf)
				{
					if (probuf.getObj() instanceof Op.sc_code)
					{
						// Only this branch dismisses the dialog here; the else branch relies on
						// err doing it.
						loading.dismiss();
						Op.sc_code acode = (Op.sc_code) probuf.getObj();
						if (acode.getReturncode().getReturncode() == 1)
						{
							showTip("修改成功");
							// The name is stored only after the server accepts it, so the next
							// prefill matches the server.
							Preference.instance(instance).putString("USERNAME", username);
							// setResult must come before back, since back calls finish and the
							// caller reads the result after that.
							SetEditUsernameActivity.this.setResult(RESULT_OK);
							SetEditUsernameActivity.this.back(null);
						}
						else
						{
							iv_xx.setVisibility(View.GONE);
							// tv_tips starts hidden (initActivity) and is shown only on a failed
							// update, with text mapped from the return code.
							tv_tips.setText(ToastTool.getToastStr(acode.getReturncode().getReturncode()));
							tv_tips.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						err(probuf);
					}
				}
				
				@Override
				public void err(ProBuf proBuf)
				{
					loading.dismiss();
					ToastTool.showToast(proBuf.status, SetEditUsernameActivity.this.context);
				}
			});
		}
	}
	
}
