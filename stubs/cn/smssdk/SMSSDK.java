/*
 * Stand-in for the Mob SMSSDK (cn.smssdk): a local sign-in code service with no network.
 * getVerificationCode makes a random 4-digit code, logs it (tag "SMSSDK") and keeps it for
 * getLastCode(); submitVerificationCode checks the code for that zone and phone. Results go to
 * the registered EventHandlers on a background thread, as the real SDK does. An error's data is a
 * Throwable whose message is JSON {"status":5xx,"detail":...}:
 * 511 no phone number, 519 no code was asked for this number, 520 wrong code.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;

    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final String TAG = "SMSSDK";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<EventHandler> HANDLERS = new ArrayList<EventHandler>();
    /** The code sent to each "zone-phone". */
    private static final Map<String, String> CODES = new HashMap<String, String>();
    private static volatile String lastCode;
    private static Context appContext;

    /**
     * appKey and appSecret are ignored in this stub, while the real SDK uses them to register the
     * app with its service. Nothing here requires initSDK to run before the other calls.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
        appContext = context.getApplicationContext();
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            if (!HANDLERS.contains(handler)) {
                HANDLERS.add(handler);
            }
        }
    }

    public static void unregisterAllEventHandler() {
        synchronized (HANDLERS) {
            HANDLERS.clear();
        }
    }

    /** The last code made by getVerificationCode, or null. */
    public static String getLastCode() {
        return lastCode;
    }

    public static void getVerificationCode(final String zone, final String phone) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (phone == null || phone.trim().length() == 0) {
                    fire(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(511, "phone number is empty"));
                    return;
                }
                String code = String.format("%04d", RANDOM.nextInt(10000));
                synchronized (CODES) {
                    CODES.put(key(zone, phone), code);
                }
                lastCode = code;
                Log.i(TAG, "verification code for +" + zone + " " + phone + ": " + code);
                // false: the number was not verified "smartly"; a code was sent
                fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
            }
        });
    }

    public static void submitVerificationCode(final String zone, final String phone, final String code) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String expected;
                synchronized (CODES) {
                    expected = CODES.get(key(zone, phone));
                }
                if (expected == null) {
                    fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(519, "no code was requested for this number"));
                } else if (!expected.equals(code == null ? null : code.trim())) {
                    fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(520, "the verification code is wrong"));
                } else {
                    synchronized (CODES) {
                        CODES.remove(key(zone, phone));
                    }
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("country", zone);
                    data.put("phone", phone);
                    fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
                }
            }
        });
    }

    private static String key(String zone, String phone) {
        return zone + "-" + (phone == null ? "" : phone.trim());
    }

    private static Throwable error(int status, String detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("detail", detail);
        } catch (JSONException e) {
            // keys and values are plain
        }
        return new Throwable(json.toString());
    }

    private static void fire(int event, int result, Object data) {
        List<EventHandler> copy;
        synchronized (HANDLERS) {
            copy = new ArrayList<EventHandler>(HANDLERS);
        }
        for (EventHandler h : copy) {
            h.afterEvent(event, result, data);
        }
    }

    private static void runInBackground(Runnable r) {
        new Thread(r, "SMSSDK").start();
    }
}
