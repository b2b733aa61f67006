/*
 * Message screen that shows one of two fragments in R.id.content and switches between them with a
 * two-button RadioGroup: rb_your_order shows MsgChatFragment, and any other checked id shows
 * MsgSystemFragment. onCreate sets the layout, wires the back button and the group listener, then
 * setDefaultFragment puts a chat fragment in place. Both fragments are kept in the two-slot data
 * array, created on first use and reused on later switches, and each switch is a replace committed
 * in its own transaction.
 */
package com.eltaro.app.user.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.fm.HistoryOrder;
import com.eltaro.app.user.activity.fm.MsgChatFragment;
import com.eltaro.app.user.activity.fm.MsgSystemFragment;
import com.eltaro.app.user.activity.fm.YourOrder;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

public class MsgFragmentActivity extends BasicActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    @ViewInject(id = R.id.top_view_back)
    private Button top_view_back;
    @ViewInject(id = R.id.rg_viewpage)
    private RadioGroup rg_viewpage;
    @ViewInject(id = R.id.rl_next)
    private RelativeLayout rl_next;
    @ViewInject(id = R.id.rb_your_order)
    private RadioButton rb_your_order;
    @ViewInject(id = R.id.rb_history_order)
    private RadioButton rb_history_order;


    private YourOrder yourOrder;
    private HistoryOrder historyOrder;
    FragmentTransaction fragmentTransaction;

    /**
     * Slot 0 holds the chat fragment and slot 1 the system fragment; a null slot means that
     * fragment has not been created yet.
     */
    Fragment[] data = new Fragment[2];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_message_fragment);
            rg_viewpage.setVisibility(View.VISIBLE);
            top_view_back.setOnClickListener(this);
            // Only the labels change; the ids stay rb_your_order and rb_history_order, which
            // onCheckedChanged branches on.
            rb_your_order.setText("消息");
            rb_history_order.setText("通知");
            rg_viewpage.setOnCheckedChangeListener(this);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        setDefaultFragment();
    }


    private void setDefaultFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Kept in data[0] so that coming back to the first tab reuses this instance instead of
        // building a second one.
        data[0] = new MsgChatFragment();
        transaction.replace(R.id.content, data[0]);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.top_view_back){
            // Closes this screen and returns to the one below it.
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Exactly one fragment sits in R.id.content at a time, because replace swaps out whatever
        // the container held.
        if (checkedId == R.id.rb_your_order) {
            if (null == data[0]) {
                data[0] = new MsgChatFragment();
            }
            transaction.replace(R.id.content, data[0]);
        } else {
            if (null == data[1]) {
                data[1] = new MsgSystemFragment();
            }
            transaction.replace(R.id.content, data[1]);
        }
        transaction.commit();

    }
}
