/*
 * A share sheet dialog with three icons, shown in a transparent frame style with a menu animation
 * and cancelled by touching outside. Each icon's click is forwarded to a listener that callers
 * assign through the setters after construction. An icon whose listener is still null ignores the
 * click.
 */
package com.eltaro.app.user.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.eltaro.app.user.R;

public class ShareDialog extends Dialog{
    View.OnClickListener friendListener;
    View.OnClickListener weixinListener;
    View.OnClickListener fweiboListener;

    ImageView ivFriend,ivWeixin,ivWeibo;

	/**
	 * Both constructors apply the same transparentFrameWindowStyle and build the view through
	 * Init.
	 */
	public ShareDialog(Context context,int theme) {
		super(context, R.style.transparentFrameWindowStyle);
		Init(context);
	}
	public ShareDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		Init(context);
	}
	
	private void Init(Context context){
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewGroup setView = (ViewGroup) mInflater.inflate(R.layout.new_activity_share_pop,null);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Width is the display width minus 15 pixels, so a 1080-pixel-wide screen gives a
		// 1065-pixel dialog; height wraps the icons.
		setContentView(setView, new ViewGroup.LayoutParams(wm.getDefaultDisplay().getWidth()-15, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The vertical offset is set to the full display height to push the window toward the
		// bottom edge; x stays at 0.
		wl.y = wm.getDefaultDisplay().getHeight();
		// Re-applies the edited attributes so the position takes effect on this window.
		this.onWindowAttributesChanged(wl);
		this.setCanceledOnTouchOutside(true);// 触屏外取消
		
		ivFriend = (ImageView)setView.findViewById(R.id.iv_pengyou);
		ivFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wrapper reads the field at click time, so a listener set after the dialog is
				// built, or changed later, still takes effect.
				if(friendListener!=null){
					friendListener.onClick(v);
				}
			}
		});

        ivWeixin = (ImageView)setView.findViewById(R.id.iv_weixin);
        ivWeixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(weixinListener!=null){
					weixinListener.onClick(v);
				}
            }
        });



        ivWeibo = (ImageView)setView.findViewById(R.id.iv_weibo);
        ivWeibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				if(fweiboListener!=null){
					fweiboListener.onClick(v);
				}
            }
        });

	}

    public View.OnClickListener getFriendListener() {
        return friendListener;
    }

    public void setFriendListener(View.OnClickListener friendListener) {
        this.friendListener = friendListener;
    }

    public View.OnClickListener getWeixinListener() {
        return weixinListener;
    }

    public void setWeixinListener(View.OnClickListener weixinListener) {
        this.weixinListener = weixinListener;
    }

    public View.OnClickListener getFweiboListener() {
        return fweiboListener;
    }

    public void setFweiboListener(View.OnClickListener fweiboListener) {
        this.fweiboListener = fweiboListener;
    }
}
