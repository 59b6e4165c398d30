package com.daltalia.bleconnect;

/**
 * Connection callbacks. DaltaliaConnectListener forwards onConnectSucced1 and onConnectSucced0 to
 * its two onSucceed overloads.
 */
public interface IConnectListener {
    /**
     * 指定设备连接结果
     * @param isConnSucceed
     * 					是否成功
     */
     void onConnectDevice(boolean isConnSucceed);

     void onConnectSucced1(String state, String bleName, String bleAddress, int updateFileLen);

     void onConnectSucced0(String bleAddress);

    /**
     * 连接失败
     * @param status
     * 			失败状态码
     * @param errorMessage
     * 			错误的说明
     */
     void onConnectFail(int status, String errorMessage);

    void onReceiverData0(String bleAddress, String datas);

    void onReceiverData1(String bleAddress, String datas);
}
