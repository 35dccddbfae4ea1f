/*
 * Checks an app's license by binding to an external service package and running a native
 * challenge-response library. The caller sets a listener and then calls ARM_Plugin_ExecuteARM,
 * which checks that the package is installed and binds to it. The connection callback then runs
 * getLicenseStatus, which maps the service's code to a state. Results stay in the public fields
 * nNetState, nResCode and sResMsg, and the argument-less onArmResult must read them from this
 * object.
 */
package com.telmeza.arm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.telmeza.arm.aidl.IQArmService;

import java.io.File;
import java.util.TimerTask;

public class ArmManager  {
	private static final String TAG = "ARMPlugin";
	private static final String ARM_SERVICE_PACKAGE = "com.telmeza.arm";
	private Context mContext;
	private String sAID;
	private String sMaskAID;
	private String LIB_FILE_PATH;
	public String sResMsg;
	private IQArmService mService;
	/**
	 * This field is static, so every instance shares one listener. It must be set before
	 * ARM_Plugin_ExecuteARM, since each outcome path calls it without a null check.
	 */
	protected static ArmListener mArmListener = null;
	public int nNetState;
	public int nResCode;
	private ArmConnection mArmConn;
	private TimerTask second;
	
	public ArmManager(Context context) {
		Log.d(TAG, this.toString() + " Create");
		mContext = context;
		// For example, package com.example.app gives
		// /data/data/com.example.app/lib/libARMPlugin.so.
		LIB_FILE_PATH = "/data/data/";
		LIB_FILE_PATH += mContext.getPackageName();
		LIB_FILE_PATH += "/lib/libARMPlugin.so";
	}
	
	public boolean ARM_Plugin_ExecuteARM(String AppID) {
		Log.d(TAG, this.toString() + " ARMPlugin ConnectService");
		
		int auth = Context.BIND_AUTO_CREATE;
		boolean bconnect = false;
		
		try {
			if (mArmConn == null) {
				mArmConn = new ArmConnection();
			}
			
			sAID = AppID;
			// This preset message stays in sResMsg for the listener to read; its trailing code
			// matches SERVICE_FAIL.
			sResMsg = "qiip専用プログラムがインストールされていません。専用プログラムをインストール後に、再度実行をしてください。" + "(20)";
	
			ARMServiceCheck();
			if(nNetState == ArmListener.SERVICE_NOT_EXIST) {
				// No bind has happened yet, so the connection is cleared first and
				// DisconnectService then unbinds nothing.
				mArmConn = null;
				mArmListener.onArmResult();
				DisconnectService();
				return false;
			} else {
				Intent serviceIntent = new Intent(IQArmService.class.getName());
				serviceIntent.setPackage(ARM_SERVICE_PACKAGE);
				// A true result only means the bind request was accepted; the license check
				// continues later in ArmConnection.onServiceConnected.
				bconnect = mContext.bindService(serviceIntent, mArmConn, auth);
				Log.d(TAG, this.toString() + " bindService [" + bconnect + "], AID [" + sAID + "]");
				if(!bconnect) {
					DisconnectService();
					nNetState = ArmListener.SERVICE_FAIL;
					mArmListener.onArmResult();
					DisconnectService();
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bconnect = false;
		}
		
		return bconnect;
	}

	private void DisconnectService() {
		Log.d(TAG, this.toString() + " ARMPlugin DisconnectService");
		
		if(mArmConn != null) {
			mContext.unbindService(mArmConn);
			// Clearing mArmConn makes repeat calls do nothing, so paths can call this both before
			// and after notifying the listener. Resetting mService makes a later bind wrap a new
			// binder.
			mArmConn = null;
			mService = null;
		}
		
		Log.d(TAG, this.toString() + " Destroy");
	}

	private void getLicenseStatus(String AID) {
		// The field holds -1 if the library file is missing.
		nResCode = -1;
		
		if(!existFile(LIB_FILE_PATH)) {
			Log.d(TAG, this.toString() + " - Doesn't exist JNI LIBRARY");
			nNetState = ArmListener.SERVICE_FAIL;
			DisconnectService();
			mArmListener.onArmResult();
			DisconnectService();
		} else {
			Log.d(TAG, this.toString() + " - Load JNI LIBRARY");
			//JNI Lib Load
			System.load(LIB_FILE_PATH);
	
			//native ARMPluginMakeChallenge()
			Log.d(TAG, this.toString() + " ARMPluginMakeChallenge START");
			// Only a return of 1 goes on to ask the service; -1 reports failure.
			nResCode = ARMPluginMakeChallenge();
			if(nResCode == -1) {
				nNetState = ArmListener.SERVICE_FAIL;
				DisconnectService();
				mArmListener.onArmResult();
				DisconnectService();
			}
			
			Log.d(TAG, this.toString() + " nResCode : " + nResCode);
			Log.d(TAG, this.toString() + " ARMPluginMakeChallenge END");
			
			//Exec ARM
	        if (nResCode == 1) {
				try {
					nResCode = mService.executeArm(sMaskAID);
				} catch (Exception e) {
					e.printStackTrace();
					nNetState = ArmListener.SERVICE_FAIL;
					DisconnectService();
					mArmListener.onArmResult();
					DisconnectService();
				}
				
				//native ARMPluginProcessResponse()
				Log.d(TAG, this.toString() + " ARMPluginProcessResponse START");
				ARMPluginProcessResponse();
				Log.d(TAG, this.toString() + " ARMPluginProcessResponse END");
				Log.d(TAG, this.toString() + " nResultCode ["
						+ Integer.toHexString(nResCode) + "]");
				
				// For example, a service code of 1 gives SERVICE_CONNECT, while 0 or 0x14 gives
				// SERVICE_FAIL.
				switch(nResCode) {
				case 0x00000001 :
					nNetState = ArmListener.SERVICE_CONNECT;
					break;
				default :
					nNetState = ArmListener.SERVICE_FAIL;
					break;
				}
				
				mArmListener.onArmResult();
				DisconnectService();
			}
		}		
	}

	private void ARMServiceCheck() {
		PackageManager pm = mContext.getPackageManager();

		try {
			// Only this lookup's exception changes state, setting SERVICE_NOT_EXIST; a package
			// that is found leaves nNetState as it was.
			pm.getApplicationInfo(ARM_SERVICE_PACKAGE, 0);
			Log.d(TAG, this.toString() + " qiip store ARM is found");
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, this.toString() + " qiip store ARM is not found");
			nNetState = ArmListener.SERVICE_NOT_EXIST;
			return ;
		}
	}

	public void setArmListener(ArmListener listener) {
		mArmListener = listener;
	}	

	private boolean existFile(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}
	
	private native int ARMPluginMakeChallenge();
	private native int ARMPluginProcessResponse();
	
	/**
	 * The dialog shows sResMsg and cannot be cancelled. OK ends the whole process, and the Menu,
	 * Search and Back keys are consumed so they cannot dismiss it.
	 */
	private Dialog onCreateDialog(int id) {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
			.setMessage(sResMsg)
			.setCancelable(false)
			.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									android.os.Process.killProcess(android.os.Process.myPid());
								}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey (DialogInterface dialog ,  int keyCode , KeyEvent event ) {
					if((KeyEvent.KEYCODE_MENU == keyCode) || (KeyEvent.KEYCODE_SEARCH == keyCode) || (KeyEvent.KEYCODE_BACK == keyCode)) {
						return true;
					}
					return false;
				}
			})
			.show();

		return alertDialog;
	}
	
   /**
    * onServiceConnected wraps the binder only while mService is null, marks the state connected
    * and starts the license check from inside the callback.
    */
   private class ArmConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
    		Log.d(TAG, this.toString() + " onServiceConnected");
            if(mService == null) {
            	mService = IQArmService.Stub.asInterface((IBinder)service);
            }
            nNetState = ArmListener.SERVICE_CONNECT;
            getLicenseStatus(sAID);
        }

        public void onServiceDisconnected(ComponentName name) {
    		Log.d(TAG, this.toString() + " onServiceDisconnected");
        }
   }
}
