/*
 * Lets the user edit the stored email and checks it against a pattern. If it passes, the whole
 * cached user record is sent with the new email to the registration service. The field starts from
 * the "EMAIL" preference. When the reply has return code 1, the preference is updated, RESULT_OK
 * is set and the screen closes; any other reply shows a toast for its status. The static instance
 * set in onCreate is the context used for Preference during submission.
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
import com.eltaro.app.user.util.CheckUtil;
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
 * 修改邮箱
 */
public class SetEditEmailActivity extends BasicActivity implements View.OnClickListener {

  @ViewInject(id = R.id.tv_username)
  private TextView tv_username;
  // 标题栏
  @ViewInject(id = R.id.top_view_text)
  private TextView top_view_text;
  @ViewInject(id = R.id.top_view_next)
  private Button top_view_next;
  @ViewInject(id = R.id.et_email)
  private TextView et_email;

  /** 加载中... */
  private DialogLoading loading;

  /** 单实例 */
  public static BasicActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_set_editemail);
    loading = new DialogLoading(context);
    // Must be set before any submission, because changeUserInfo reads Preference through this
    // static reference.
    instance = this;
    initActivity(false);
  }

  public void initActivity(boolean editable) {

    top_view_text.setText("邮箱");
    top_view_next.setVisibility(View.VISIBLE);
    top_view_next.setText("确定");
    top_view_next.setOnClickListener(this);

    String email = Preference.instance(context).getString("EMAIL");
    // A missing stored email shows as an empty field.
    et_email.setText(CheckUtil.isObjectNull(email) ? "" : email);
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
    final String email = et_email.getText().toString().trim();

    // 邮箱地址验证
    String regEx =
        "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";

    // 验证电子邮箱
    Pattern pattern = Pattern.compile(regEx);
    // The pattern needs a local part of letters, digits, underscore, hyphen or dot, then an @.
    // After that comes either a bracketed prefix of three dotted one-to-three-digit numbers or one
    // or more labels that each end in a dot. It closes with two or more letters or one to three
    // digits. matches() must cover the whole trimmed text.
    Matcher matcher = pattern.matcher(email);
    boolean rs = matcher.matches();

    if (!rs) {
      showTip("邮箱格式错误");
      return;
    } else {
      // Every other profile field is copied from the cached UserDto, so the update carries the
      // full record and changes only the email.
      final Data.user_info.Builder builder = Data.user_info.newBuilder();
      builder.setUid(Preference.instance(instance).getString("UID"));
      UserDto userinfo = Preference.instance(instance).userInfo();
      builder.setHashid(userinfo.getHashid());
      builder.setId(userinfo.getId());
      builder.setEmail(email);
      builder.setAvatar(userinfo.getAvatar());
      builder.setMobile(userinfo.getMobile());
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
                  // leaves the stored email as it was.
                  Preference.instance(instance).putString("EMAIL", email);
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
