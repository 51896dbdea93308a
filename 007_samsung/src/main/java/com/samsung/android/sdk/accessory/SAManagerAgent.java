package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.util.Log;

import com.samsung.accessory.api.SAAdapter;

/**
 * The SAManagerAgent class extends the SAAgent,and exposes additional API to work
 * with external Accessory devices that supports multiple Transport types
 *
 */
public abstract class SAManagerAgent extends SAAgent {

	/**
	 * Transport Type: Wi-Fi.
	 */
    public static final int   TRANSPORT_WIFI        = 0x1;

    /**
     * Transport Type: Bluetooth.
     */
    public static final int   TRANSPORT_BT          = 0x2;
    
    /**
     * Transport Type: Bluetooth Low Energy (BLE).
     */
    public static final int   TRANSPORT_BLE         = 0x4;
    
    /**
     * Transport Type: All above.
     */
	public static final int   TRANSPORT_ALL         = 0xff;
    
    /**
     * No Transport type.
     */
	public static final int   TRANSPORT_NONE        = 0x0;
	private static String TAG = "SAManagerAgent";
	
	private Context mContext;

	protected SAManagerAgent(String serviceName, Class<? extends SASocket> clazz) {
		super(serviceName, clazz);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// This only logs; mContext is still assigned, possibly to null.
		if(getApplicationContext() == null)
			Log.e(TAG, "SAManagerAgent Context is NULL");
		mContext = getApplicationContext();
		// The adapter is fetched on a background thread, so mSaAdapter may still be null when
		// onCreate returns.
		getAdapterInstance();
	}

	// Obtains the default adapter on a background thread.
	SAAdapter mSaAdapter;
	private void getAdapterInstance(){
		Thread th1 = new Thread( new Runnable(){
			@Override
			public void run() {
				try {
					// On SAException the field stays null, and getAgentPackagename keeps returning
					// null.
					mSaAdapter= SAAdapterAccessor.getDefault().getDefaultAdapter(SAManagerAgent.this);
				} catch (SAException e) {
					e.printStackTrace();
				}
			}
		});
		th1.start();

	}  


	public static final String ACTION_ACCESSORY_ATTACHED = "android.accessory.device.action.ATTACHED";
	public static final String ACTION_ACCESSORY_DETACHED = "android.accessory.device.action.DETACHED";


	public String getAgentPackagename(String Agentid) {

		// A non-null mSaAdapter only shows the background fetch succeeded; the lookup below asks
		// for the default adapter again.
		if(mSaAdapter!=null){
			try {
				return SAAdapterAccessor.getDefault().getPackageName(SAAdapterAccessor.getDefault().getDefaultAdapter(this), Agentid);
			} catch (SAException e) {
				e.printStackTrace();
			}
		}else{
			Log.e(TAG,"getAgentPackagename:"+"Failed as no Adapter created");
			return (null);
		}
		// Reached when getPackageName throws SAException.
		return (null);
	}

}
