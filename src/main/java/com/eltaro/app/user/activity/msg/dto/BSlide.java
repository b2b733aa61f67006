/*
 * Holds the views of one list row, namely the slide container, the sending progress bar and the
 * status icon, as public fields with getters and setters; ChatMsg extends it so each message
 * carries the views its row shows.
 */
package com.eltaro.app.user.activity.msg.dto;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eltaro.app.user.widget.listview.SlideView;

import java.io.Serializable;

/**
 * ListView 滑出选项按钮的 View组合
 */
public class BSlide implements Serializable {
    public SlideView slideView;
    public ProgressBar pb_sending;
    public ImageView msg_status;

    public SlideView getSlideView() {
        return slideView;
    }

    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }

    public ProgressBar getPb_sending() {
        return pb_sending;
    }

    public void setPb_sending(ProgressBar pb_sending) {
        this.pb_sending = pb_sending;
    }

    public ImageView getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(ImageView msg_status) {
        this.msg_status = msg_status;
    }
}
