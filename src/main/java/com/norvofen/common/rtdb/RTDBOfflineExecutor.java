/*
 * Records local writes marked for sync, so DataSyncJob later posts them, and notifies listeners of
 * the row's path right away. save creates a new row whose object id joins the device's ANDROID_ID
 * and the current millisecond time, e.g. device "d" at 5000 gives "d-5000". update upserts an
 * existing row by its object id.
 */
package com.norvofen.common.rtdb;

import android.content.Context;
import android.provider.Settings;

public class RTDBOfflineExecutor {

	private final Context context;

	public RTDBOfflineExecutor(Context context) {
		this.context = context;
	}


	public void save(String dataPath, String json) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		Data data = new Data();
		data.setIsSyncRequired(true);
		if (dataPath.startsWith("/me/")) {
            dataPath = dataPath.replace("/me/", "/users/owner@mail.example/");
        }
		data.setData_path(dataPath);
		data.setJson_data(json);
		data.setObjectId(deviceId + "-" + System.currentTimeMillis());
        RTDBDataAccessHelper access = new RTDBDataAccessHelper();
		access.insertData(context, data);
		// Published under the rewritten path, so only listeners registered with that exact string
		// hear it.
		DBEventRegistry.getInstance().publishDataModified(dataPath);

	}

    public void update(Data data) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        data.setIsSyncRequired(true);
        RTDBDataAccessHelper access = new RTDBDataAccessHelper();
        access.insertOrUpdateData(context, data);
        DBEventRegistry.getInstance().publishDataModified(data.getData_path());

    }
}
