package com.privovik.dishaligner;

import android.content.Context;

import com.privovik.beyondar.android.world.GeoObject;
import com.privovik.beyondar.android.world.World;

/**
 * Creates a single shared World on first call and returns that same instance afterwards. It is
 * never reset, so the context from the first call is kept.
 */
public class CustomWorldHelper {

	public static final int LIST_TYPE_EXAMPLE_1 = 1;


	public static World sharedWorld;

	/**
	 * Creates the shared World with its objects once and returns it.
	 */
	public static World generateObjects(Context context) {
		if (sharedWorld != null) {
			return sharedWorld;
		}


		sharedWorld = new World(context);
		sharedWorld.setDefaultImage(R.drawable.rc);


		

		// By using setGeoPosition you automatically set the position of the object
		// in the world.
		double Lat = 36.859398;
		double Lng = 10.207469;
		double Alt = 0;

		// The viewer's position is fixed here and not taken from the device.
		sharedWorld.setGeoPosition(Lat, Lng, Alt);




			GeoObject go;


			go = new GeoObject(6);
			go.setGeoPosition(1.134,-7.04, 7.50492e-05);
			go.setImageResource(R.drawable.gc);
			go.setName("Nile Sat");
			sharedWorld.addBeyondarObject(go);


		return sharedWorld;
	}
}
