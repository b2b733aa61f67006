/*
 * Lets the user edit the stored mobile number and checks it against a pattern. If it passes, the
 * cached user record is sent with the new number to the registration service. The field starts
 * from the "MOBILE" preference. When the reply has return code 1, the preference is updated,
 * RESULT_OK is set and the screen closes; any other reply dismisses the loading dialog and shows a
 * toast for its status. The static instance set in onCreate is the context used for Preference
 * during submission.
 */
package com.eltaro.app.user.activity.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.user.dto.UserDto;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.probuf.ProBuf;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.HttpUtil;
import com.eltaro.app.user.util.Preference;
import com.eltaro.app.user.util.ProtoBufUtil;
import com.eltaro.app.user.util.ToastTool;
import com.eltaro.app.user.widget.anotation.ViewInject;
import com.eltaro.app.user.widget.dialog.DialogLoading;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 * 修改手机号
 */
public class SetEditMobileActivity extends BasicActivity implements View.OnClickListener {

  @ViewInject(id = R.id.tv_username)
  private TextView tv_username;
  // 标题栏
  @ViewInject(id = R.id.top_view_text)
  private TextView top_view_text;
  @ViewInject(id = R.id.top_view_next)
  private Button top_view_next;
  @ViewInject(id = R.id.et_mobile)
  private TextView et_mobile;

  /** 加载中... */
  private DialogLoading loading;

  /** 单实例 */
  public static BasicActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_set_editmobile);
    loading = new DialogLoading(context);
    // Must be set before any submission, because changeUserInfo reads Preference through this
    // static reference.
    instance = this;
    initActivity(false);
  }

  public void initActivity(boolean editable) {

    top_view_text.setText("手机号");
    top_view_next.setVisibility(View.VISIBLE);
    top_view_next.setText("确定");
    top_view_next.setOnClickListener(this);
    et_mobile.setText(Preference.instance(context).getString("MOBILE"));


  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.top_view_next) {
      changeUserInfo();
    }
  }

  /**
   * 返回
   */
  @Override
  public void back(View view) {
    this.finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * 用户修改信息
   */
  public void changeUserInfo() {

    final String mobile = et_mobile.getText().toString().trim();

    // Accepts exactly 11 digits: a leading 1, then 3 with any digit, or 59, 58, 88 or 89, then
    // eight more digits. So numbers starting 130 to 139, 158, 159, 188 or 189 pass, and one
    // starting 150 fails.
    String regExp = "^[1]([3][0-9]{1}|59|58|88|89)[0-9]{8}$";
    Pattern pattern = Pattern.compile(regExp);
    Matcher matcher = pattern.matcher(mobile);
    boolean rs = matcher.matches();

    if (!rs) {
      showTip("请输入正确的手机号码");
      return;
    } else {
      // The mobile comes from the input and every other field from the cached UserDto, so only the
      // mobile changes on the server.
      final Data.user_info.Builder builder = Data.user_info.newBuilder();
      builder.setUid(Preference.instance(instance).getString("UID"));
      builder.setMobile(mobile);
      UserDto userinfo = Preference.instance(instance).userInfo();
      builder.setEmail(userinfo.getEmail());
      builder.setHashid(userinfo.getHashid());
      builder.setId(userinfo.getId());
      builder.setAvatar(userinfo.getAvatar());
      builder.setUsername(userinfo.getUsername());
      builder.setNickname(userinfo.getNickname());
      builder.setGender(userinfo.getGender());
      
      byte[] result = builder.build().toByteArray();
      // 加载中
      loading.show("提交中");
      // 提交修改
      HttpUtil.request(ContantsUtil.REG, "post",
          ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPDATEUSER, result), new HttpUtil.CallBack() {

            @Override
            public void callback(ProBuf probuf) {
              // A reply that is not an sc_code goes to err with whatever status it already holds.
              if (probuf.getObj() instanceof Op.sc_code) {
                // 取消提示
                loading.dismiss();

                Op.sc_code acode = (Op.sc_code) probuf.getObj();

                // 修改成功
                if (acode.getReturncode().getReturncode() == 1) {
                  showTip("修改成功");
                  // The preference is written only after the server confirms, so a failed submit
                  // leaves the stored number as it was.
                  Preference.instance(instance).putString("MOBILE", mobile);
                  setResult(Activity.RESULT_OK);
                  back(null);
                } else {
                  // Copies the server's return code into status so that the toast reflects that
                  // code.
                  probuf.status = acode.getReturncode().getReturncode();
                  err(probuf);
                }
              } else {
                err(probuf);
              }
            }

            @Override
            public void err(ProBuf proBuf) {
              // 取消提示
              loading.dismiss();
              // 提交失败
              ToastTool.showToast(proBuf.status, context);
            }
          });
    }
  }
}
