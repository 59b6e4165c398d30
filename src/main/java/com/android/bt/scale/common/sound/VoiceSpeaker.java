/*
 * Plays a spoken sequence of bundled sound clips on a background thread. speak turns each input
 * item into one or more clip keys and hands the list to a cached thread pool whose task calls
 * start. start plays the clips one after another, mapping each key to sound/<key>.mp3 in the
 * assets. Because start is synchronized and blocks until its sequence ends, sequences requested
 * close together play one at a time instead of overlapping.
 */
package com.android.bt.scale.common.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceSpeaker {
    /**
     * Clip keys; each begins with s, which is how speak tells a clip key apart from a number that
     * must be expanded.
     */
    public static final String WEIXIN_PAY = "s_weixin_pay";
    public static final String ZFB_PAY = "s_zfb_pay";
    public static final String NET_ERROR = "s_net_error";
    public static final String PAY_ERROR = "s_pay_error";
    public static final String ALL_MONEY = "s_all_money";
    public static final String UNIT_YUAN = "s_yuan";
    public static final String HAVE_A_MESSAGE = "s_hava_a_message";

    public static final String UNIT_KG = "s_kg";
    public static final String UNIT_G = "s_g";
    private static VoiceSpeaker sInstance;
    private ExecutorService service;

    private VoiceSpeaker() {
        // A cached pool creates threads on demand, so each speak call gets a thread even while an
        // earlier one is still blocked inside start.
        service = Executors.newCachedThreadPool();
    }

    public static synchronized VoiceSpeaker getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceSpeaker();
        }
        return sInstance;
    }


    /**
     * 语音内容  参考VoiceTemplate
     *
     * @param data data每项以s开头代表制定content内容，  其他开头代表数字，例如：1.01 1.15等
     */
    public void speak(List<String> data) {
        // Items starting with s pass through as clip keys; any other item goes to
        // VoiceTemplate.genReadableMoney, and the keys it returns are spliced in at that position,
        // keeping the spoken order.
        List<String> d = new ArrayList<>();
        for (String s : data) {
            if (s.startsWith("s")) {
                d.add(s);
            } else {
                d.addAll(VoiceTemplate.genReadableMoney(s));
            }
        }
        if (service != null) {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    start(d);
                }
            });
        }

    }

    /**
     * Holds the instance lock for the whole sequence: the latch is counted down only when the last
     * clip finishes, a file fails to load, or the list is empty, and await keeps the lock until
     * then.
     */
    private synchronized void start(List<String> data) {
        CountDownLatch latch = new CountDownLatch(1);
        MediaPlayer player = new MediaPlayer();
        if (data != null && data.size() > 0) {
            // One-element array so the completion listener can advance the position; e.g. with
            // three keys it moves 0 to 1 to 2, and on reaching 3, equal to the size, the player is
            // released.
            final int[] index = {0};
            String fileName = String.format("sound/%s.mp3", data.get(index[0]));
            AssetFileDescriptor afd = null;
            try {
                afd = FileUtils.getAssetFileDescription(fileName);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });


                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // reset returns the player to its idle state, which setDataSource requires
                        // before the next clip can be loaded.
                        mp.reset();
                        index[0]++;

                        if (index[0] < data.size()) {
                            try {
                                AssetFileDescriptor afd = FileUtils.getAssetFileDescription(String.format("sound/%s.mp3", data.get(index[0])));
                                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                mp.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                latch.countDown();
                            }
                        } else {
                            mp.release();
                            latch.countDown();
                        }

                    }
                });
                // Set after the listeners: the player reports on the main looper, which may run first.
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                latch.countDown();
            } finally {
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // An empty or null list plays nothing; counting down here lets await return at once.
            latch.countDown();
        }
        try {
            latch.await();
            notifyAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
