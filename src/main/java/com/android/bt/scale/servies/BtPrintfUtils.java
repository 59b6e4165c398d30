/*
 * Keeps one Bluetooth RFCOMM link to a printer and sends queued byte payloads over it.
 * connectPrint stores the target and starts a connect thread that loops: while the adapter is on
 * and the link is down, it either requests pairing or opens and connects a socket. On success it
 * posts a message to the caller's Handler and starts a send thread. That send thread drains the
 * queue filled by selectCommand and printText, writing through sendDataToPrint. The socket, the
 * isOnline flag and the queue are shared by both threads and disConnectPrint, and every change of
 * isOnline is reported to DevicesService.
 */
package com.android.bt.scale.servies;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

public class BtPrintfUtils
{

    private static final String TAG = "DevicesService";
    /**
     * Fixed service UUID handed to createRfcommSocketToServiceRecord for every connection attempt.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Codes posted to the caller's Handler: success carries a Bundle with "address" and "name",
     * failure is an empty message.
     */
    public static final int MSG_PRINT_CONNECT_SUCCEED = 10;
    public static final int MSG_PRINT_CONNECT_FAIL = 11;


    /**
     * Pending payloads in send order: selectCommand and printText add to the tail, the send thread
     * takes from the head. It is cleared when the send thread starts or stops and after any failed
     * write.
     */
    private LinkedBlockingDeque<byte[]> sendDeque = new LinkedBlockingDeque<>();

    private DevicesService mDevicesService;

    /**
     * Set only by a completed socket connect; cleared by disConnectPrint and by a failed write.
     * The connect thread tries to connect only while it is false.
     */
    private boolean isOnline;

    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothSocket bluetoothSocket;

    private BtPrintConnectThread mBtPrintConnectThread;

    private PrintDataSendThread sendThread;

    private Handler mHandler;

    private String mAddress;

    private String mName;

    public BtPrintfUtils(DevicesService devicesService, BluetoothAdapter bluetoothAdapter) {

        this.mDevicesService = devicesService;

        this.mBluetoothAdapter = bluetoothAdapter;
    }


    /**
     * Clearing first means anything queued before this point is dropped, so only data queued after
     * a connection is sent; an existing send thread is stopped and replaced.
     */
    public void startPrintSendThread(){

        sendDeque.clear();

        if(sendThread!=null){
            sendThread.stopThread();
            sendThread = null;
        }

        sendThread = new PrintDataSendThread();
        sendThread.start();
    }


    /**
     * Does nothing when no send thread exists; otherwise pending payloads are discarded along with
     * the thread.
     */
    public void stopPrintSendThread(){
        if(sendThread == null) return;
        sendDeque.clear();
        sendThread.stopThread();
        sendThread = null;
    }


    /**
     * Null or empty commands are ignored; each accepted array is queued as one write.
     */
    public void selectCommand(final byte[] command) {

        if (command != null && command.length > 0) {
            sendDeque.offer(command);
        }
    }


    /**
     * Text is encoded as GBK bytes; if that charset is unavailable the error is only printed and
     * nothing is queued.
     */
    public void printText(String data){

        if (data != null && data.length() > 0) {

            try {
                sendDeque.offer(data.getBytes("gbk"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 解除蓝牙打印机配对
     */
    public boolean btPrintUnbind(){

        // The printer address is read from stored preferences under "btPrintfAddress"; with none
        // saved, nothing is unpaired.
        String address = (String) SPHelper.get(mDevicesService,"btPrintfAddress",null);

        if(address == null) return false;

        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        if(device == null) return false;

        try
        {
            // removeBond is looked up and invoked by name through reflection; any exception it
            // raises ends in the catch below and a false result.
            Boolean returnValue = (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);

            if(!returnValue){
                LogUtils.e(TAG,"解除配对方法调用失败！");
                return false;
            }

            // The connection is torn down only after unpairing reports success.
            disConnectPrint();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 连接蓝牙设备
     * @param address
     */
    public synchronized void connectPrint(String address,String name,Handler handler){

        // Handler, address and name are stored before the null check, so even a rejected call
        // replaces the previous handler.
        this.mHandler = handler;

        this.mAddress = address;
        this.mName = name;

        if(mAddress == null || mName == null){
            return;
        }

        // The old connect loop is stopped so that only one loop retries at a time; disConnectPrint
        // then closes the socket and marks the printer offline.
        if (mBtPrintConnectThread != null)
        {
            mBtPrintConnectThread.stopThread();
            mBtPrintConnectThread.interrupt();
            mBtPrintConnectThread = null;
        }

        disConnectPrint();

        // The new loop sees isOnline false, so its first pass attempts a connection at once.
        mBtPrintConnectThread = new BtPrintConnectThread();
        mBtPrintConnectThread.start();
    }


    /**
     * 断开打印机连接
     */
    public synchronized void disConnectPrint(){

        // The send thread stops before the socket closes, so no queued write starts on a closing
        // socket.
        stopPrintSendThread();

        if(bluetoothSocket!=null){
            try
            {
                bluetoothSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            bluetoothSocket = null;
        }

        if (mBtPrintConnectThread != null) {
            mBtPrintConnectThread.stopThread();
            mBtPrintConnectThread.interrupt();
            mBtPrintConnectThread = null;
        }

        isOnline = false;

        mDevicesService.setPrintfOnline(isOnline);
    }



    /**
     * Synchronized with connectPrint and disConnectPrint on the same object. Returns true only
     * after write and flush finish; an IOException marks the printer offline so the connect loop
     * reconnects on its next pass.
     */
    private synchronized boolean sendDataToPrint(byte[] command){

        BluetoothSocket socket = bluetoothSocket;

        if(socket == null) return false;

        try
        {
            OutputStream opsStream = socket.getOutputStream();

            if(opsStream!=null){
                opsStream.write(command);
                opsStream.flush();
                return true;
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();

            isOnline = false;
            mDevicesService.setPrintfOnline(isOnline);

        }

        return false;
    }





    /**
     * Send loop: one payload per pass with a 10 ms pause after it, or a 1 s wait when the queue is
     * empty.
     */
    private class PrintDataSendThread extends Thread{

        private boolean isStart;

        /**
         * The interrupt cuts a sleep short so the cleared flag is seen promptly.
         */
        public void stopThread(){
            this.isStart = false;
            this.interrupt();
        }

        @Override
        public void run()
        {
            isStart = true;

            LogUtils.d(TAG,"开启蓝牙打印机-->发送数据线程....");
            while(isStart){

                if(sendDeque.size() > 0){

                    byte[] command = sendDeque.poll();

                    if(command !=null && command.length > 0){
                        boolean isOk = sendDataToPrint(command);
                        // One failed write drops every remaining payload, so later parts of a job
                        // are never printed without the earlier ones.
                        if(!isOk){
                            sendDeque.clear();
                            LogUtils.d(TAG,"某个数据打印失败，清除所有打印数据！");
                        }

                          try
                          {
                              sleep(10);
                          }
                          catch (InterruptedException e)
                          {
                              e.printStackTrace();
                          }
                    }

                }else{

                  try
                  {
                      // When idle, new data can wait up to one second before it is sent.
                      sleep(1000);
                  }
                  catch (InterruptedException e)
                  {
                      e.printStackTrace();
                  }
                }
            }
            LogUtils.d(TAG,"停止蓝牙打印机-->发送数据线程!");
        }
    }


    /**
     * Connection loop: each pass checks the link, pairs or connects as needed, reports the state,
     * then sleeps for sleepTime.
     */
    private class BtPrintConnectThread extends Thread
    {

        private boolean isStart;

        /**
         * 10 s between passes normally; 3 s after requesting pairing so a finished pairing is
         * noticed sooner.
         */
        private int sleepTime = 10000;

        public void stopThread()
        {
            this.isStart = false;
            interrupt();
        }

        @Override
        public void run()
        {
            isStart = true;
            LogUtils.d(TAG, "开启蓝牙打印机连接线程！");
            Message message = null;
            BluetoothDevice remoteDevice = null;
            while (isStart)
            {

                // Nothing is attempted while the adapter is missing or off, or the link is up; the
                // pass only reports the current state.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && !isOnline)
                {

                    remoteDevice = mBluetoothAdapter.getRemoteDevice(mAddress);

                    if (remoteDevice != null)
                    {

                        int btPairState = remoteDevice.getBondState();

                        // An unpaired device gets a reflective createBond request; a device still
                        // pairing matches neither branch and keeps the previous sleepTime.
                        if (btPairState == BluetoothDevice.BOND_NONE)
                        {
                            sleepTime = 3000;

                            try
                            {
                                Method createBondMethod = BluetoothDevice.class
                                        .getMethod("createBond");
                                createBondMethod.invoke(remoteDevice);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else if (btPairState == BluetoothDevice.BOND_BONDED)
                        {
                            sleepTime = 10000;

                            try
                            {

                                // Any leftover socket is closed before a new one is made.
                                if (bluetoothSocket != null)
                                {
                                    try
                                    {
                                        bluetoothSocket.close();
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                bluetoothSocket = null;

                                bluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(uuid);

                                // connect blocks until it links or throws; a throw runs the catch,
                                // which closes the socket, marks offline and posts
                                // MSG_PRINT_CONNECT_FAIL.
                                bluetoothSocket.connect();

                                isOnline = true;
                                mDevicesService.setPrintfOnline(isOnline);
                                LogUtils.d(TAG, "连接蓝牙打印机成功！");

                                if(mHandler!=null){
                                    message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("address",mAddress);
                                    bundle.putString("name",mName);
                                    message.what = MSG_PRINT_CONNECT_SUCCEED;
                                    message.setData(bundle);
                                    mHandler.sendMessage(message);
                                }

                                // The send thread is started only after a successful connect, and
                                // it clears the queue first.
                                startPrintSendThread();

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                if (bluetoothSocket != null)
                                {
                                    try
                                    {
                                        bluetoothSocket.close();
                                    }
                                    catch (IOException e1)
                                    {
                                        e1.printStackTrace();
                                    }
                                    bluetoothSocket = null;
                                }

                                isOnline = false;
                                mDevicesService.setPrintfOnline(isOnline);
                                LogUtils.d(TAG, "连接蓝牙打印机失败！");

                                if(mHandler!=null){
                                    mHandler.sendEmptyMessage(MSG_PRINT_CONNECT_FAIL);
                                }
                            }
                        }
                    }
                }

                // State is pushed and broadcast on every pass; when offline the send thread is
                // also stopped, dropping queued data.
                mDevicesService.setPrintfOnline(isOnline);

                if (isOnline)  mDevicesService.broadcastPrintfOnLine(true);
                else {
                    stopPrintSendThread();
                    mDevicesService.broadcastPrintfOnLine(false);
                }

                try
                {
                    // stopThread's interrupt ends this sleep early so the loop exits on its next
                    // check.
                    Thread.sleep(sleepTime);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            LogUtils.d(TAG, "退出蓝牙打印机连接线程！");
        }
    }

    /**
     * After this, connect success and failure are no longer posted, since each post checks
     * mHandler first.
     */
    public void clearHandler(){
        mHandler = null;
    }
}
