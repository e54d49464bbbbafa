/*
 * Singleton that maps a numeric device type to a BaseDeviceInterface, keeping the last one made in
 * dManager.
 */
package ixrator.mhealth.portal.sports.device;

import android.content.Context;

import com.cmcc.bracelet.lsjx.libs.JWDeviceManager;

public class DeviceManager {


	private static DeviceManager mDeviceManager = null;
	private Context mContext;
	private BaseDeviceInterface dManager = null;
	
	private DeviceManager(Context context){
		this.mContext=context;
	}
	
	/**
	 * Lazy creation keeps the first caller's Context; later contexts are ignored.
	 */
	public static DeviceManager getInstance(Context context){
		if(mDeviceManager == null){
			mDeviceManager = new DeviceManager(context);
		}
		return mDeviceManager;
	}
	
	/**
	 * 根据处于连接状态的类型获取相应的Device实例
	 * 
	 * @param deviceType
	 * @return BaseDeviceInterface
	 */
	public BaseDeviceInterface getDeviceInstance(int deviceType) {
		// Types 10 and 22 both yield a PedometorDevice; 21 reuses the JWDeviceManager singleton.
		switch (deviceType) {
		case 0:
			dManager = new MobileDevice(mContext);
			break;
		case 10:
			dManager = new PedometorDevice(mContext);
			break;
		case 20:
			dManager = new BeatBandDevice(mContext);
			break;
		case 21:
			dManager = JWDeviceManager.getInstance(mContext);
			break;
		case 22:
			dManager = new PedometorDevice(mContext);
			break;

		// Unknown types return the previous device, or null before any match.
		default:
			break;
		}
		return dManager;
	}

}
