/*
 * Bridges wallet calls across a binder interface. The payment channel and e-card URL calls go to
 * the WalletNewBean singleton bound to the application. postPayEvent turns a JSON pay result into
 * an LmPayEvent and posts it on the default EventBus.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.branoro.bean.WalletNewBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.luckymoney.event.LmPayEvent;
import com.branoro.type.PayChannelType;
import com.branoro.web.IWallet;
import com.branoro.web.plugin.MideaWalletPlugin;

import org.greenrobot.eventbus.EventBus;

public class IWalletImpl extends IWallet.Stub {
    @Override
    public void setPayChannel(PayChannelType payChannelType) throws RemoteException {
        WalletNewBean.getInstance(CommonApplication.getApp()).setPayChannel(payChannelType);
    }

    @Override
    public PayChannelType getPayChannel() throws RemoteException {
        return WalletNewBean.getInstance(CommonApplication.getApp()).getPayChannel();
    }

    @Override
    public String getPayEcardUrl() throws RemoteException {
        return WalletNewBean.getInstance(CommonApplication.getApp()).getPayEcardUrl();
    }

    @Override
    public void postPayEvent(String payResult) throws RemoteException {
        // payResult is expected to be JSON holding the PayResult fields read below, and Gson maps
        // it onto that class.
        MideaWalletPlugin.PayResult result = new Gson().fromJson(payResult, MideaWalletPlugin.PayResult.class);
        LmPayEvent event = new LmPayEvent();
        event.setSuccess(result.isSuccess());
        // The message joins the result code and the retinfo text, so result "X" with retinfo "Y"
        // gives "[X]Y".
        event.setErrMsg(String.format("[%s]%s", result.getResult(), result.getRetinfo()));
        EventBus.getDefault().post(event);
    }
}
