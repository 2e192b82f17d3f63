package com.torberel.mobileenterprise;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.xtify.sdk.api.XtifyLocation;
import com.xtify.sdk.api.XtifySDK;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Update a tag with a locality for this user by looking up GPS coordinates
 * 
 * @note requires a geocoder to determine locality
 * @note only tags on locality changes
 */
public class LocalityTagUtil {
	/**
	 * Preferences file and key holding the last tagged locality, used to detect changes.
	 */
	private static final String PREFS_NAME = "lastLocalityFile";
	private static final String LAST_LOCALITY = "lastLocality";

	/**
	 * Update the location tag for the xtify xid of the current user based on
	 * the GPS coordinates. The tag will be added if it is not already set up on
	 * the account or updated if the locality of the coordinates has changed
	 * 
	 * @param context
	 *            Required application context
	 */
	public static void update(Context context) {
		// Get the xtify xid of the current user
		String xid = XtifySDK.getXidKey(context);

		// Without an xid there is no user to tag, so nothing is requested.
		if (xid == null)
			return;

		//create xtify location listener
		XtifyLocation.LocationUpdateListener listener = new XtifyLocation.LocationUpdateListener() {			
			@Override
			public void onUpdateComplete(boolean success, Location location) {
				// Locking on the class keeps overlapping callbacks from interleaving read, untag,
				// tag and save on the stored locality.
				synchronized (LocalityTagUtil.class) {
					// its possible that the locality could not be found so if
					// we have a success and a good context pojo then continue
					if (success && context != null) {
						// use geocoder to turn coordinates into address
						// structure
						Geocoder gcd = new Geocoder(context, Locale.US);
						List<Address> addresses;
						try {
							// Asks for at most one address; a lookup IOException falls to the
							// empty catch, leaving tags and preferences unchanged.
							addresses = gcd.getFromLocation(
								location.getLatitude(), 
								location.getLongitude(), 
								1);

							if (addresses != null && addresses.size() > 0) {
								// if the locality is null no tag can be used
								if (addresses.get(0).getLocality() != null) {
									// get the last city if one was stored
									SharedPreferences settings = 
											context.getSharedPreferences(
												PREFS_NAME, 
												Context.MODE_PRIVATE);
									String lastLocality = settings.getString(
											LAST_LOCALITY, 
											null);

									// if the locality has changed then update
									String locality = addresses.get(0).getLocality(); 
									// A null stored value means no tag has been added yet, so
									// there is nothing to remove.
									if (lastLocality == null || !lastLocality.equals(locality)) {
										// remove the last locality tag if
										// appropriate
										if (lastLocality != null) 
											XtifySDK.unTag(context, "city:" + lastLocality);
										
										// add new tag
										XtifySDK.addTag(context, "city:" + locality);

										// save the city for future reference
										SharedPreferences.Editor editor = 
												context.getSharedPreferences(
														PREFS_NAME, 
														Context.MODE_PRIVATE).edit();
										
										// Saved only after the tags change, so the next run untags
										// exactly the city that was tagged.
										editor.putString(LAST_LOCALITY, locality);
										
										//  commit writes the values to disk synchronously
										editor.commit(); 
									}

								}
							}
						} catch (IOException e) {
						}
					}
				}
			}
		};
		
		// update the location to get a new lat/long for this user from GPS and
		// process on update complete
		int lessThanGpsUpdate = 1 * 60 * 1000 * 2; // timeout in milliseconds
		// The timeout is 1 * 60 * 1000 * 2 = 120000 ms, two minutes.
		new XtifyLocation(context).updateLocation(lessThanGpsUpdate, listener);
	}
}
