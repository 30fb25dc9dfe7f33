/*
 * Shows a set of slots that promote other apps in the same catalog, and fills them only with apps
 * that are not yet installed on the device. A screen first passes in its image slot ids through
 * setViewIds and, if it wants captions, its caption ids through setTextIds. showApps then checks
 * each catalog entry against the package manager, hides every slot, and refills the slots in
 * catalog order. Each filled image opens that app's store page through openMarket. The slot arrays
 * and shownApps are static, so every caller shares them.
 */
package com.caltaro.spycamera.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class AppCatalog
{
    // app ids
    public static final int APP_MOSQUITO = 0;
    /**
     * Each id also picks the drawable othergame_<id>, plus a package name and a caption in the
     * switches below, so ids must stay distinct.
     */
    public static final int APP_DOGSIMULATOR = 10;
    public static final int APP_FIREWORKS = 11;
    public static final int APP_METALDETECTOR_HD=17;
    public static final int APP_HACKTHEWORLD=9;
    public static final int APP_CARTOONCAMERA=8;
    public static final int APP_TRANSPARENTCAMERA=4;
    public static final int APP_NIGHTVISIONCAMERA=5;
    public static final int APP_WHISTLEPHONEFINDER=15;
    public static final int APP_THERMALCAMERA=6;
    public static final int APP_ZOOMCAMERA=12;
    public static final int APP_FLASHLIGHT=13;
    public static final int APP_THERMOMETER=2;
    public static final int APP_SANTACLAUS=16;
    public static final int APP_SPYCAMERA=7;
    public static final int APP_DOGWHISTLE=1;
    public static final int APP_SOUNDMETER=14;
    public static final int APP_SMSBYVOICE=3;

    /**
     * Display priority: slots are filled in this order and installed apps are skipped, so earlier
     * entries are shown first.
     */
    public static final AppEntry[] APPS =
        {
                new AppEntry(APP_TRANSPARENTCAMERA),
                new AppEntry(APP_NIGHTVISIONCAMERA),

                new AppEntry(APP_METALDETECTOR_HD),
                new AppEntry(APP_ZOOMCAMERA),

                new AppEntry(APP_CARTOONCAMERA),
                new AppEntry(APP_WHISTLEPHONEFINDER),

                new AppEntry(APP_THERMALCAMERA),
                new AppEntry(APP_THERMOMETER),

                new AppEntry(APP_MOSQUITO),
                new AppEntry(APP_SOUNDMETER),

                new AppEntry(APP_SMSBYVOICE),
                new AppEntry(APP_FIREWORKS),

                new AppEntry(APP_SANTACLAUS),
                new AppEntry(APP_FLASHLIGHT),

                new AppEntry(APP_DOGWHISTLE),
                new AppEntry(APP_HACKTHEWORLD),

                new AppEntry(APP_DOGSIMULATOR)
        };

    /**
     * Image slot ids set by setViewIds; showApps reads this without a null check, so setViewIds
     * must run first.
     */
    static int[] viewIds;
    /**
     * Caption slot ids, indexed in step with viewIds, so this array must be at least as long; null
     * means the slots have no captions.
     */
    static int[] textIds;
    /**
     * Entries actually placed in slots by the last showApps call, in slot order; each call
     * replaces the list.
     */
    static ArrayList<AppEntry> shownApps;

    /**
     * Maps an app id to its store package name; an id outside the switch yields the literal text
     * "null".
     */
    private static final String packageNameFor(int id)
    {
        switch(id)
        {
            case APP_CARTOONCAMERA: return "com.caltaro.cartooncamera";
            case APP_DOGSIMULATOR: return "com.caltaro.dogvision";
            case APP_DOGWHISTLE: return "com.caltaro.dogwhistle";
            case APP_FIREWORKS: return "com.caltaro.fireworks2015";
            case APP_FLASHLIGHT: return "com.caltaro.flashlight";
            case APP_HACKTHEWORLD: return "com.caltaro.hacktheworld";
            case APP_MOSQUITO: return "com.caltaro.antimosquitoprank";
            case APP_NIGHTVISIONCAMERA: return "com.caltaro.nightvisioncamera";
            case APP_SMSBYVOICE: return "com.caltaro.voice";
            case APP_SOUNDMETER: return "com.caltaro.soundmeterhd";
            case APP_SPYCAMERA: return "com.caltaro.spycamera";
            case APP_THERMALCAMERA: return "com.caltaro.thermalcamera";
            case APP_THERMOMETER: return "com.caltaro.thermometer";
            case APP_WHISTLEPHONEFINDER: return "com.caltaro.whistlephonefinder";
            case APP_TRANSPARENTCAMERA: return "com.caltaro.transparentphone";
            case APP_ZOOMCAMERA: return "com.caltaro.megazoomcamera";
            case APP_METALDETECTOR_HD: return "com.caltaro.metaldetectorhd";
            case APP_SANTACLAUS: return "com.caltaro.santavoice";
        }
        return "null";
    }

	/**
	 * Asks the package manager for the package's info; the lookup throws NameNotFoundException
	 * when the package is absent, and that becomes false.
	 */
	private static boolean isInstalled(String packageName, Context context)
	{
	    PackageManager pm = context.getPackageManager();
	    boolean app_installed = false;
	    try
	    {
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        app_installed = false;
	    }
	    return app_installed;
	}
	
	/**
	 * Marks each catalog entry as installed or not, hides all slots, then places the apps that are
	 * not yet installed into slots in catalog order until either the apps or the slots run out.
	 * Example: with the transparent and night vision apps installed, the first slot gets the metal
	 * detector app.
	 */
	public static void showApps(final Activity activity)
	{
		for(AppEntry app : APPS)
			app.installed = isInstalled(packageNameFor(app.appId), activity);

		shownApps = new ArrayList<AppEntry>();

		for(int i=0; i<viewIds.length; i++)
		{
			// Each id in viewIds must resolve to an ImageView here, because this pass uses the
			// view without a null check.
			ImageView image = (ImageView) activity.findViewById(viewIds[i]); 
			image.setVisibility(ImageView.INVISIBLE);
			if (textIds != null)
			{
				TextView text = (TextView) activity.findViewById(textIds[i]);
				if (text != null)
					text.setVisibility(TextView.INVISIBLE);
			}
		}

		// fill the slots with apps that are not installed yet; a missing view still uses up its slot
		for(int i=0, j=0; i<APPS.length && j < viewIds.length; i++)
		{
			final AppEntry entry = APPS[i]; 
			if (entry.installed)
				continue;
			
	        final ImageView image = (ImageView) activity.findViewById(viewIds[j]);
	        // A missing view also drops this catalog entry, because i still advances.
	        if (image == null)
	        {
	        	j++;
	        	continue;
	        }
	        shownApps.add(entry);
			// Looks up the drawable named othergame_<id> in this app's own resources, for example
			// othergame_17 for the metal detector app.
			int imageId = activity.getResources().getIdentifier("othergame_"+entry.appId, "drawable", activity.getPackageName());
			image.setImageResource(imageId);
			image.setVisibility(ImageView.VISIBLE);	
	
			image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// entry is captured on each pass, so each slot opens the store page of its own
					// app.
					openMarket(activity, packageNameFor(entry.appId));
				}
			});
			
			if (textIds != null)
			{
				// The caption uses the same slot index j as the image.
				TextView text = (TextView) activity.findViewById(textIds[j]);
				if (text != null)
				{
					text.setVisibility(TextView.VISIBLE);
					String descr = "null";
					switch(entry.appId)
					{
			            case APP_CARTOONCAMERA: descr="Cartoon Camera HD";break; 
			            case APP_DOGSIMULATOR: descr="Dog Vision Simulator";break; 
			            case APP_DOGWHISTLE: descr= "Dog Whistle Trainer";break; 
			            case APP_FIREWORKS: descr = "Fireworks 2015";break; 
			            case APP_FLASHLIGHT: descr = "Handy Flashlight";break; 
			            case APP_HACKTHEWORLD: descr = "Hack The World Camera HD";break; 
			            case APP_MOSQUITO: descr = "Anti Mosquito Sound Prank";break; 
			            case APP_NIGHTVISIONCAMERA: descr = "Night Vision Camera HD";break; 
			            case APP_SMSBYVOICE: descr = "SMS by Voice";break; 
			            case APP_SOUNDMETER: descr = "Sound Meter HD";break; 
			            case APP_SPYCAMERA: descr = "Spy Camera HD";break; 
			            case APP_THERMALCAMERA: descr = "Thermal Camera HD";break; 
			            case APP_THERMOMETER: descr = "Electronic Thermometer HD";break; 
			            case APP_WHISTLEPHONEFINDER: descr = "Whistle Phone Finder";break; 
			            case APP_TRANSPARENTCAMERA: descr = "Transparent Phone HD Effect";break;
			            case APP_ZOOMCAMERA: descr = "Mega Zoom Camera";break;
			            case APP_METALDETECTOR_HD: descr = "Metal Detector HD";break;
			            case APP_SANTACLAUS: descr = "Santa Claus Voice Effect";break;
					}
						
					text.setText(descr);
				}
			}
			
			// Records which slot now shows this entry.
			entry.viewId = viewIds[j]; 
			j++;
		}
	}

	/**
	 * Tries the store listing through the market scheme first; if starting that activity throws,
	 * for example when no app handles the scheme, it retries with the web page of the same
	 * listing, and any exception from that second attempt reaches the caller.
	 */
	public static void openMarket(Context context, String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets the activity start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try
        {
	        context.startActivity(intent);
        }
        catch(Exception e)
        {
        	Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
        	redirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        	context.startActivity(redirect);
        }
	}

	/**
	 * Replaces the slot ids and clears textIds, so captions must be set again afterward.
	 */
	public static void setViewIds(int[] ids)
	{
		viewIds = ids;
		textIds = null;
	}

	/**
	 * The name slots, one per view id in the same order; call after setViewIds.
	 */
	public static void setTextIds(int[] ids)
	{
		textIds = ids;
	}
}
