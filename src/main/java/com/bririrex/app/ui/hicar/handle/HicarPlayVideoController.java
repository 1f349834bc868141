/*
 * Video control overlay that binds previous, pause/play and next buttons, a time seek bar and two
 * time labels inside the given OSD view, and sizes them for the detected screen aspect ratio. It
 * reuses the parent's tick loop: each tick on a playing player redraws the seek bar and labels
 * from the player's current and total time. User touches reset the hide countdown, and button
 * clicks are forwarded to an OnOsdControlListener. On end-of-play message 265 it stops the loop
 * and pins the bar at the total time.
 */
package com.bririrex.app.ui.hicar.handle;

import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.hicar.AdaptiveMgr;

/**
 * desc   : 视频控制界面
 */
public class HicarPlayVideoController extends HicarOsdController implements View.OnClickListener{
    private static final String TAG = "HicarPlayVideoController";
    private ImageView mIvLastVideo;
    private ImageView mIvPauseVideo;
    private ImageView mIvNextVideo;
    private TextView mTvCurrentVideoTime;
    private TextView mTvTotalVideoTime;
    private SeekBar mVideoSeekBar;

    /**
     * 当前播放时间
     */
    private long mCurrentPlayTime;


    private OnOsdControlListener mOnOsdControlListener;


    public HicarPlayVideoController(AbsMediaPlayerLib player, View osdView) {
        super(player, osdView);
        init(osdView);
    }

    /**
     * Views must be looked up before initListener and initScreen, since both use them; osdView's
     * layout must contain all six ids.
     */
    private void init(View osdView) {
        mIvLastVideo=osdView.findViewById(R.id.iv_last_video);
        mIvPauseVideo=osdView.findViewById(R.id.iv_pause_video);
        mIvNextVideo=osdView.findViewById(R.id.iv_next_video);
        mTvCurrentVideoTime=osdView.findViewById(R.id.tv_current_video_time);
        mTvTotalVideoTime=osdView.findViewById(R.id.tv_total_video_time);
        mVideoSeekBar=osdView.findViewById(R.id.time_seek_bar);
        initListener();
        initScreen();
    }

    private void initListener() {
        mIvLastVideo.setOnClickListener(this);
        mIvPauseVideo.setOnClickListener(this);
        mIvNextVideo.setOnClickListener(this);
        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user restart the hide countdown, and only while the OSD is
                // visible; the setProgress calls in refreshControlBar pass fromUser as false and
                // do not.
                if (fromUser) {
                    if (isOsdShowing()) {
                        refreshCount=0;// 重新计时隐藏osd
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While isTrackingTouch is true, refreshControlBar returns before rescheduling, so
                // the polling loop pauses and no position update moves the thumb under the finger.
                isTrackingTouch = true;
                refreshCount=0;// 重新计时隐藏osd
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Calls the parent version, which only schedules the next tick, so polling
                // restarts without redrawing the old position before the seek is issued.
                HicarPlayVideoController.super.refreshControlBar();
                player.seekTo(progress);

                // The flag clears after seekTo, so the next tick's redraw reads the player after
                // the seek request.
                isTrackingTouch = false;
            }
        });
    }

    /**
     * 更新暂停按钮图片
     * @param id icon id
     */
    public void updatePauseButton(int id) {
        mIvPauseVideo.setImageResource(id);
    }

    /**
     * 更新上个按钮状态
     */
    public void updateLastBtn(boolean isEnabled) {
        mIvLastVideo.setImageResource(isEnabled ? R.drawable.hicar_album_last_btn : R.drawable.hicar_album_last_gray);
    }
    /**
     * 更新下个按钮状态
     */
    public void updateNextBtn(boolean isEnabled) {
        mIvNextVideo.setImageResource(isEnabled ? R.drawable.hicar_album_next_btn : R.drawable.hicar_album_next_gray);
    }
    /**
     * 显示或隐藏暂停按钮、时间和进度条
     */
    public void updateFileTyep(boolean isEnabled) {
        // INVISIBLE rather than GONE keeps the hidden controls' space in the layout, so the
        // previous and next buttons keep their places.
        if (isEnabled) {
            mIvPauseVideo.setVisibility(View.VISIBLE);
            mTvCurrentVideoTime.setVisibility(View.VISIBLE);
            mTvTotalVideoTime.setVisibility(View.VISIBLE);
            mVideoSeekBar.setVisibility(View.VISIBLE);
        }else {
            mIvPauseVideo.setVisibility(View.INVISIBLE);
            mTvCurrentVideoTime.setVisibility(View.INVISIBLE);
            mTvTotalVideoTime.setVisibility(View.INVISIBLE);
            mVideoSeekBar.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public void refreshControlBar() {
        long currentPostion;
        // Returning here skips super.refreshControlBar, so nothing is rescheduled and the loop
        // stops until something else sends a tick.
        if (isTrackingTouch || player == null) {
            return;
        }
        super.refreshControlBar();

        // The seek bar's max follows the player's total time in milliseconds, cast to int.
        if(player.getTotalTime() != mVideoSeekBar.getMax()){
            mVideoSeekBar.setMax((int) player.getTotalTime());
        }
        currentPostion = player.getCurTime();

        // Clamps the position to the total. For example, a current time of 130000 with a total of
        // 125000 shows 125000 on the bar and 02:05 in the label.
        if (currentPostion >= player.getTotalTime()) {
            currentPostion = player.getTotalTime();
        }

        mCurrentPlayTime = currentPostion;
        mVideoSeekBar.setProgress((int) currentPostion);
        mTvCurrentVideoTime.setText(getSeekTime(currentPostion));

        long duration = player.getTotalTime();
        // The total label is only written for durations above one second, so shorter or unknown
        // totals leave the previous text; setTvTotalVideoTime can set it directly.
        if(duration > 1000){
            mTvTotalVideoTime.setText(getSeekTime(duration));
        }
    }

    @Override
    public void handleAsynMsgExt(Message msg) {
        switch (msg.what) {
            case 265:
                // This runs after the parent's switch, whose case 265 already scheduled a tick
                // through refreshControlBar; removing that tick stops the loop, so the bar stays
                // at the end position.
                uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
                long currentPostion = player.getTotalTime();
                mVideoSeekBar.setProgress((int) currentPostion);
                mTvCurrentVideoTime.setText(getSeekTime(currentPostion));
                break;
            default:
                break;
        }
    }

    public void setTvTotalVideoTime(long totalTime){
        mTvTotalVideoTime.setText(getSeekTime(totalTime));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each button resets the hide countdown and forwards the click to the listener; with no
        // listener set, clicks do nothing and the countdown is not reset.
        switch (v.getId()) {
            case R.id.iv_last_video:
                if(null != mOnOsdControlListener){
                    refreshCount = 0;
                    mOnOsdControlListener.onSwitchLastVideo(v);
                }
                break;
            case R.id.iv_pause_video:
                if(null != mOnOsdControlListener){
                    refreshCount = 0;
                    mOnOsdControlListener.onPauseVideo(v);
                }
                break;
            case R.id.iv_next_video:
                if(null != mOnOsdControlListener){
                    refreshCount = 0;
                    mOnOsdControlListener.onSwitchNextVideo(v);
                }
                break;
            default:
                break;
        }
    }

    public long getCurrentPlayTime() {
        // Value cached by the last refreshControlBar, already clamped to the total; it does not
        // query the player.
        return mCurrentPlayTime;
    }

    public long getTotalPlayTime() {
        if (null == player) {
            return 0;
        }else {
            return player.getTotalTime();
        }
    }


    /**
     * 获取时间格式
     * @param time 毫秒
     * @return 返回时间格式
     */
    private String getSeekTime(long time) {
        // Takes whole seconds of the absolute value and shows minutes wrapping at 60, with no
        // hours: 3725000 ms is 3725 s, which is 62 minutes and 5 seconds, shown as 02:05.
        long allSeconds = Math.abs(time) / 1000;
        int seconds = (int) (allSeconds % 60);
        int minutes = (int) (allSeconds / 60 % 60);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Callbacks for the three buttons; each receives the clicked view.
     */
    public interface OnOsdControlListener {
        /**
         * 上一个文件
         * @param view
         */
        public void onSwitchLastVideo(View view);

        /**
         * 下一个文件
         * @param view
         */
        public void onSwitchNextVideo(View view);

        /**
         * 播放/暂停
         * @param view
         */
        public void onPauseVideo(View view);
    }

    public void setOnOsdControlListener(OnOsdControlListener mOnOsdControlListener) {
        this.mOnOsdControlListener = mOnOsdControlListener;
    }

    private void initScreen() {
        AdaptiveMgr mgr = AdaptiveMgr.getInstance();
        // Checks run in this order and the first matching ratio wins; if none matches, the sizes
        // from the layout are left as they are.
        if(mgr.isScreen3_4()){
            adapt3_4();
        }else if(mgr.isScreen4_3()){
            adapt4_3();
        }else if(mgr.isScreen16_9()){
            adapt16_9();
        }else if(mgr.isScreen24_9()){
            adapt24_9();
        }
    }

    private void adapt3_4() {
        // Font size and right margin pass through AdaptiveMgr.getScaleheigth and are applied in
        // pixels; the button width and height are handed to setLinearParamsSite as given.
        int fontSize =34;
        int imgWidth = 80;
        int imgHeight = 100;
        fontSize = AdaptiveMgr.getInstance().getScaleheigth(fontSize);
        mTvCurrentVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        mTvTotalVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        LinearLayout.LayoutParams params =AdaptiveMgr.setLinearParamsSite(mIvLastVideo,imgWidth,imgHeight);
        params =AdaptiveMgr.setLinearParamsSite(mIvPauseVideo,imgWidth,imgHeight);
        params =AdaptiveMgr.setLinearParamsSite(mIvNextVideo,imgWidth,imgHeight);
        int rightMargin = 34;
        rightMargin= AdaptiveMgr.getInstance().getScaleheigth(rightMargin);
        // The scaled right margin is set on the params returned for the total-time label.
        params =AdaptiveMgr.setLinearParamsSite(mTvTotalVideoTime, AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.rightMargin=rightMargin;
    }

    private void adapt4_3() {
        int fontSize =34;
        int imgWidth = 80;
        int imgHeight = 100;
        fontSize = AdaptiveMgr.getInstance().getScaleheigth(fontSize);
        mTvCurrentVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        mTvTotalVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        LinearLayout.LayoutParams params =AdaptiveMgr.setLinearParamsSite(mIvLastVideo,imgWidth,imgHeight);
        params =AdaptiveMgr.setLinearParamsSite(mIvPauseVideo,imgWidth,imgHeight);
        params =AdaptiveMgr.setLinearParamsSite(mIvNextVideo,imgWidth,imgHeight);
        // Same as the 3:4 layout, except that the base right margin is 40 instead of 34.
        int rightMargin = 40;
        rightMargin= AdaptiveMgr.getInstance().getScaleheigth(rightMargin);
        params =AdaptiveMgr.setLinearParamsSite(mTvTotalVideoTime, AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.rightMargin = rightMargin;
    }

    private void adapt16_9() {
        // The 16:9 layout uses larger text and wider buttons, 150 by 120, with the same base
        // margin as 4:3.
        int fontSize =48;
        int imgWidth = 150;
        int imgHeight = 120;
        fontSize = AdaptiveMgr.getInstance().getScaleheigth(fontSize);
        mTvCurrentVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        mTvTotalVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);

        LinearLayout.LayoutParams params =AdaptiveMgr.setLinearParamsSite(mIvLastVideo,imgWidth,imgHeight);
        params =AdaptiveMgr.setLinearParamsSite(mIvPauseVideo,imgWidth,imgHeight);
        params =AdaptiveMgr.setLinearParamsSite(mIvNextVideo,imgWidth,imgHeight);

        int rightMargin = 40;
        rightMargin= AdaptiveMgr.getInstance().getScaleheigth(rightMargin);
        params =AdaptiveMgr.setLinearParamsSite(mTvTotalVideoTime, AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.rightMargin = rightMargin;

    }

    private void adapt24_9() {
        int fontSize =38;
        int margin=40;
        int imgWidth = 44;
        int imgHeight = 44;
        fontSize = AdaptiveMgr.getInstance().getScaleheigth(fontSize);
        margin = AdaptiveMgr.getInstance().getScaleheigth(margin);
        mTvCurrentVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        mTvTotalVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
        LinearLayout.LayoutParams params =AdaptiveMgr.setLinearParamsSite(mIvLastVideo,imgWidth,imgHeight);
        // Spacing uses one scaled margin: half of it before the previous button and after the
        // total label, and the full value around pause and next. With a scaled margin of 40 that
        // gives 20, 40, 40, 40 and 20.
        params.leftMargin = margin/2;
        params =AdaptiveMgr.setLinearParamsSite(mIvPauseVideo,imgWidth,imgHeight);
        params.leftMargin = margin;
        params =AdaptiveMgr.setLinearParamsSite(mIvNextVideo,imgWidth,imgHeight);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params =AdaptiveMgr.setLinearParamsSite(mTvTotalVideoTime, AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.rightMargin = margin/2;
    }
}
