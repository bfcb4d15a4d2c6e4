/*
 * Posts one Data row as JSON to the server under its data path and reports whether the server
 * answered 204. The request runs synchronously inside call(), so DataSyncJob waits on each row in
 * turn, and any exception from the request propagates to the caller.
 */
package com.norvofen.common.rtdb;

import com.google.gson.Gson;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.LogUtils;

import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataAddTask implements Callable<Boolean> {
	
	Data data;
	
	String server_url = "https://rtdb-backend.example/_ah/api/data/v1/data";
	
	public DataAddTask(Data data) {
		this.data = data;
	}

	@Override
	public Boolean call() throws Exception {

		HttpResponse response;
		boolean status = false;
		HttpClient client = new DefaultHttpClient();
		String url = AppConfig.url(server_url+data.getData_path());
		LogUtils.LOGD("DataAddTask", "POST URL=" + url);
		HttpPost post = new HttpPost(url);
		// An id of 0 becomes null so Gson omits it from the body; this also changes the caller's
		// object.
		if (data.getId() == 0) {
			data.setId(null);
		}
		Gson gson = new Gson();
		String jsonEntity = gson.toJson(data);
		LogUtils.LOGD("DataAddTask", "" + jsonEntity);
		post.setEntity(new StringEntity(jsonEntity, "UTF8"));

		// add request header
		post.setHeader("Content-type", "application/json");
		response = client.execute(post);
		// Any other status, including other 2xx codes, counts as failure.
		status = (response != null && response.getStatusLine().getStatusCode() == 204);
		LogUtils.LOGD("DataAddTask", "Status line:" + response.getStatusLine().getStatusCode());
		return status;
	}
}
