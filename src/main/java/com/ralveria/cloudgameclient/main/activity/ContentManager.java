/*
 * Drives the home screen's actions and the flow that starts a game. Button clicks on the
 * ContentView start a game, show the gamepad image or open the QR code screen. playGame checks
 * remaining time and login, then whether any gamepad or helper is connected. It then offers the
 * saved server or measures server delays and lists the servers. A picked server's play URL and the
 * remaining time go to player, which picks a decoder from the code type. Every dialog goes through
 * the one helper from StaticFunction, so each flow sets its context and listeners on it before
 * showing a dialog.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.Intent;

import com.ralveria.ContentView;
import com.ralveria.MychGameClient;
import com.ralveria.baseUi.IView;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.InterfaceDefine;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.data.DataDefine;
import com.ralveria.module.function.NetDelayServers;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.widget.MychToast;
import com.ralveria.widget.dialog.CustomDialog;
import com.ralveria.widget.dialog.ItemViewListVer;
import com.ralveria.widget.dialog.callback.DialogItemClickListener;
import com.ralveria.widget.dialog.callback.DialogKeyListener;

import java.util.ArrayList;

public class ContentManager {
    private String TAG = "xlh*" + ContentManager.class.getSimpleName();

    /**
     * Created in the constructor for the host activity; its only event listener logs each event.
     */
    public MychGameClient mMychGameClient;
    private MainActivity mActivity;

    private DataManager mDataManager;
    private ContentView mContentView;

    /**
     * Matches the clicked view by identity against the ContentView's buttons, so views other than
     * these three are ignored.
     */
    private InterfaceDefine.IClickListener mClickListener = new InterfaceDefine.IClickListener() {
        @Override
        public void onViewClick(IView mView) {
            if (mView == mContentView.getButtonStart()) {// 点击开始游戏
                playGame();
            } else if (mView == mContentView.getButtonGamepad()) {
                dialogImg();
            } else if (mView == mContentView.getButtonTime()) {
                jumpQrCode();
            }
        }
    };

    /**
     * Receives the servers after their delays are measured and shows them as a pick list; the
     * dialog work is posted to the UI thread with runOnUiThread.
     */
    private NetDelayServers.ServersDelayCallBack mCallback = new NetDelayServers.ServersDelayCallBack() {
        @Override
        public void onServersDelayFinish(final ArrayList<DataDefine.ItemDataListVer> list) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticFunction.getDialogHelper().setContext(mActivity);
                    StaticFunction.getDialogHelper().setDialogItemClickListener(new DialogItemClickListener() {
                        @Override
                        public void onItemClickListener(int index, Object o) {
                            LogHelper.debugLog(TAG, "startGame onItemClickListener index=" + index);
                            // The index picks from the same list that was shown, so the play URL
                            // and the saved entry always belong to the clicked server.
                            player(mDataManager.getPlayUrl(list.get(index).gameSrc), mDataManager.getTimeLeft());
                            mDataManager.saveServerSelected(list.get(index));
                        }
                    });
                    StaticFunction.getDialogHelper().showDialogListVer("选择服务器", "游戏：" + mDataManager.getGameName(), list);
                }
            });
        }
    };

    /**
     * Field initializers run before this body, so mPlayerListener, though declared lower down, is
     * already set when it is registered here.
     */
    public ContentManager(MainActivity activity, ContentView mContentView, DataManager dataManager) {
        this.mContentView = mContentView;

        this.mActivity = activity;
        this.mDataManager = dataManager;

        mMychGameClient = new MychGameClient(mActivity);

        mMychGameClient.setEventListener(mPlayerListener);

        this.mContentView.setButtonClickListener(mClickListener);
    }

    private MychGameClient.IMychGameClientListener mPlayerListener = new MychGameClient.IMychGameClientListener() {
        @Override
        public void onGameEvent(MychGameClient.MychGameClientEvent mEvent) {
            LogHelper.debugLog(TAG, "onGameEvent info=" + mEvent.mInfo);
        }
    };

    /**
     * Shown when no controller is connected. Its backDismiss callback continues with the
     * saved-server or server-list dialog, the same branch playGame takes when a pad is found,
     * while onClick only dismisses.
     */
    private void showImgCodeDialog() {
        CustomDialog mDialog = new CustomDialog(mActivity);
        mDialog.setTitle("提示");
        mDialog.setmContentText(R.string.show_joystic_content);
        mDialog.setPositiveText("我知道了");
        mDialog.setPositiveListener(new CustomDialog.OnPositiveListener() {
            @Override
            public void backDismiss() {
                if (mDataManager.isSaveServer()) {
                    dialogServerSaved();
                } else {
                    dialogServerList();
                }
            }

            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Clears the item and key listeners before showing the image, so handlers set by an earlier
     * dialog on the shared helper are not reused.
     */
    public void dialogImg() {
        StaticFunction.getDialogHelper().setContext(mActivity);
        StaticFunction.getDialogHelper().setDialogItemClickListener(null);
        StaticFunction.getDialogHelper().setDialogKeyListener(null);
        StaticFunction.getDialogHelper().showDialogImg(R.drawable.img_gamepad_buy);
    }

    /**
     * The clicked index selects an entry of getProductList, and orderProduct runs on a new thread
     * rather than the UI thread.
     */
    public void dialogOrder() {
        StaticFunction.getDialogHelper().setContext(mActivity);
        StaticFunction.getDialogHelper().setDialogItemClickListener(new DialogItemClickListener() {
            @Override
            public void onItemClickListener(final int index, Object o) {
                new Thread() {
                    public void run() {
                        mDataManager.orderProduct(index);
                    }
                }.start();
            }
        });
        StaticFunction.getDialogHelper().showDialogListHor("订购游戏", "游戏：" + mDataManager.getGameName(), mDataManager.getProductList());
    }

    /**
     * Shows a waiting dialog, then starts the delay test; the list dialog appears later from
     * mCallback, once the test reports back.
     */
    public void dialogServerList() {
        StaticFunction.getDialogHelper().setContext(mActivity);
        StaticFunction.getDialogHelper().setDialogItemClickListener(null);
        StaticFunction.getDialogHelper().setDialogKeyListener(null);
        StaticFunction.getDialogHelper().showDialogGif(0);
        new NetDelayServers().setServersDelayCallBack(mCallback).testDelayServers(mDataManager.getServerList());
    }

    /**
     * Shows the dialog before setting its listeners. Its item click plays the saved server, and
     * its button (operation) clears the saved server and falls back to the full server list.
     */
    public void dialogServerSaved() {
        final DataDefine.ItemDataListVer data = mDataManager.getSavedServer();
        ItemViewListVer view = new ItemViewListVer(mActivity);
        view.setData(data);
        view.setModule(true);
        StaticFunction.getDialogHelper().setContext(mActivity);
        StaticFunction.getDialogHelper().showDialogOneButton("上次选择的服务器", view, "更换服务器");
        StaticFunction.getDialogHelper().setDialogItemClickListener(new DialogItemClickListener() {
            @Override
            public void onItemClickListener(int index, Object o) {
                player(mDataManager.getPlayUrl(data.gameSrc), mDataManager.getTimeLeft());
            }
        });
        StaticFunction.getDialogHelper().setDialogKeyListener(new DialogKeyListener() {
            @Override
            public void cancle() {

            }

            @Override
            public void backDismiss() {

            }

            @Override
            public void operation() {
                mDataManager.clearSavedServer();
                dialogServerList();
            }
        });
    }

    public InterfaceDefine.IClickListener getButtonClickListener() {
        return mClickListener;
    }

    /**
     * Uses request code 1; MainActivity schedules a game data refresh one second after that result
     * arrives.
     */
    public void jumpQrCode() {
        Intent mIntent = new Intent();
        mIntent.setClassName(mActivity, QrCodeActivity.class.getName());
        mIntent.putExtra("qrCodeUrl", mDataManager.getQrCodeUrl());
        mIntent.putExtra("nonce", mDataManager.getQrNonce());
        mActivity.startActivityForResult(mIntent, 1);
    }

    /**
     * Starts the game only when logged in and time is left. A time left of -1 passes just like a
     * positive value: with login, 0 opens PromotionActivity under request code 2, while -1 or 30
     * go on to the gamepad check.
     */
    public void playGame() {
        LogHelper.debugLog(TAG, "playGame timeLeft=" + mDataManager.getTimeLeft() + "/isSaveServer=" + mDataManager.isSaveServer());
        if (((mDataManager.getTimeLeft() <= 0) && (mDataManager.getTimeLeft() != -1)) || !mDataManager.getHasAuth()) {
            if (mDataManager.getHasAuth()) {
                Intent imageIntent = new Intent();
                imageIntent.putExtra("url", mDataManager.getOrderImageUrl());
                imageIntent.setClassName(mActivity, PromotionActivity.class.getName());
                mActivity.startActivityForResult(imageIntent, 2);
            } else {
                MychToast.showTextOnRightTop(mActivity, "请先登录！", 3000);
            }
        } else {
            // The gamepad manager is reset before the counts are read, so the counts are taken
            // fresh on each press.
            mMychGameClient.reSetGamepadManager();
            if ((mMychGameClient.getConnectedGamepadCount() + mMychGameClient.getConnectedGamehelperCount()) <= 0) {// 判断是否连接手柄，未连接游戏手柄则弹出提示框
                LogHelper.debugLog(TAG, "mMychGameClient.getConnectedGamepadCount()==" + mMychGameClient.getConnectedGamepadCount() + "mMychGameClient.getConnectedGamehelperCount()===" + mMychGameClient.getConnectedGamehelperCount());
                showImgCodeDialog();
            } else {// 已连接游戏手柄，直接连接
                if (mDataManager.isSaveServer()) {
                    dialogServerSaved();
                } else {
                    dialogServerList();
                }
            }
        }
    }

    /**
     * The code type picks the decoder. With any value above 99 the game is not started and a
     * message is shown. Otherwise 0 means software, 2 means HARDWARE2, and 1 or any other value,
     * negatives included, means hardware.
     */
    public void player(String url, int timeLeft) {
        LogHelper.debugLog(TAG, "player url=" + url + "/duration=" + timeLeft);
        int codeType = mDataManager.getCodeType();
        if (codeType > 99) {
            StaticFunction.getDialogHelper().showDialogNoButton("该机器不支持云游戏！");
        } else {
            // 按解码类型启动游戏
            switch (codeType) {
                case 0:
                    mMychGameClient.playGame(url, timeLeft, MychGameClient.DecodeType.DECODE_SOFTWARE, 1);
                    break;
                case 1:
                    mMychGameClient.playGame(url, timeLeft, MychGameClient.DecodeType.DECODE_HARDWARE, 1);
                    break;
                case 2:
                    mMychGameClient.playGame(url, timeLeft, MychGameClient.DecodeType.DECODE_HARDWARE2, 1);
                    break;
                default:
                    mMychGameClient.playGame(url, timeLeft, MychGameClient.DecodeType.DECODE_HARDWARE, 1);
                    break;
            }
        }
    }
}
