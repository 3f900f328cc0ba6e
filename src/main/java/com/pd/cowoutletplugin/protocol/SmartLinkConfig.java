/*
 * Wraps the smart link library for Wi-Fi setup: startConfig hands the network name and password to
 * the manipulator and then starts it with the callback given to the constructor, and stopConfig
 * stops it. Socket errors during start are only printed, so the caller gets no failure signal.
 */
package com.pd.cowoutletplugin.protocol;

import android.content.Context;

import com.example.smartlinklib.SmartLinkManipulator;

import java.net.SocketException;
import java.net.UnknownHostException;

public class SmartLinkConfig {
  SmartLinkManipulator slm = SmartLinkManipulator.getInstence();

  SmartLinkManipulator.ConnectCallBack callBack;

  public SmartLinkConfig(SmartLinkManipulator.ConnectCallBack callBack) {
    this.callBack = callBack;
  }

  public void startConfig(String ssid, String passwd, Context context) {
    try {
      slm.setConnection(ssid, passwd, context);
      slm.Startconnection(callBack);
    } catch (SocketException e) {
      e.printStackTrace();
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }
  }

  public void stopConfig() {
    slm.StopConnection();
  }
}
