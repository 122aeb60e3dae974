/*
 * Caches the store version behind a polling call: the first call starts a background fetch and
 * returns the empty string, calls during the fetch return null, and once the Handler stores a
 * result, later calls return it. The Handler runs on one HandlerThread that is created once and
 * reused, and it writes the volatile fields the caller reads.
 */
package com.zenviren.momoplugin;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Locale;

public class MomoPlugin {
	private static HandlerThread handlerThread;
	private static volatile MarketVersionThread versionThread;
	private static volatile String marketVersion = "";

	public static String GetCountryCode() {
		return Locale.getDefault().getCountry();
	}


	public static String GetMarketVersion(String packageName) {
		if(!marketVersion.isEmpty()){
			return marketVersion;
		}
		if(versionThread != null) {
			// Null here means a fetch is still pending.
			return null;
		}

		if(handlerThread == null) {
			handlerThread = new HandlerThread("Momo Handler Thread");
			handlerThread.start();
		}

		if(versionThread == null) {
			versionThread = new MarketVersionThread(new Handler(handlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					String result = "";
					// A FAILURE clears versionThread, so the next call fetches again.
					switch (msg.what) {
						case MarketVersionThread.SUCCESS:
							result = (String) msg.obj;
							break;
						case MarketVersionThread.FAILURE:
							versionThread = null;
							break;
						default:
							result = (String) msg.obj;
							break;
					}
					marketVersion = result;
				}
			}, packageName);
			versionThread.start();
		}
		return marketVersion;
	}
}
