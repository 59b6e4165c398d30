/*
 * Adapter for IConnectListener in which each interface callback forwards to an empty hook, so a
 * subclass overrides only the hooks it needs. onConnectSucced1 and onConnectSucced0 map to the two
 * onSucceed overloads by argument count. onReceiverData0 and onReceiverData1 map to onReceiver0
 * and onReceiver1.
 */
package com.daltalia.bleconnect;

public class DaltaliaConnectListener implements IConnectListener {
    @Override
    public void onConnectDevice(boolean isConnSucceed) {
        onDevice(isConnSucceed);
    }

    @Override
    public void onConnectSucced1(String state, String bleName, String bleAddress, int updateFileLen) {
        onSucceed(state,bleName, bleAddress, updateFileLen);
    }

    @Override
    public void onConnectSucced0(String bleAddress) {
        onSucceed(bleAddress);
    }

    @Override
    public void onConnectFail(int status, String errorMessage) {
        onFail(status, errorMessage);
    }

    @Override
    public void onReceiverData1(String bleAddress, String datas) {
        onReceiver1(bleAddress, datas);
    }

    @Override
    public void onReceiverData0(String bleAddress, String datas) {
        onReceiver0(bleAddress, datas);
    }


    /**
     * 指定设备连接结果
     * @param isConnSucceed
     * 					是否成功
     */
    public void onDevice(boolean isConnSucceed) {

    }

    /**
     * Reached from the four-argument success callback; it does nothing unless overridden.
     */
    public void onSucceed(String state, String bleName, String bleAddress, int updateFileLen) {

    }

    public void onSucceed(String bleAddress) {

    }

    /**
     * 连接失败
     * @param status
     * 			失败状态码
     * @param errorMessage
     * 			错误的说明
     */
    public void onFail(int status, String errorMessage) {

    }

    /**
     * Paired by digit: onReceiverData0 lands here and onReceiverData1 lands in onReceiver1.
     */
    public void onReceiver0(String bleAddress, String datas) {

    }

    public void onReceiver1(String bleAddress, String datas) {

    }
}
