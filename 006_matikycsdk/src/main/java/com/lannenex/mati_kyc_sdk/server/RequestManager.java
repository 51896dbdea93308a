/*
 * Sends HTTP requests in the background and passes each parsed result back through a callback.
 * init creates the single shared instance; getInstance returns it, and it stays null until init is
 * called. Each public request method only picks a base URL, public or private, and a timeout: 20
 * 000 ms, or 120 000 ms for the long variants. It then builds a RequestTask that runs as an
 * AsyncTask and returns it as a Cancelable. The task writes either a JSON body or a multipart
 * form, reads the reply into a JSONObject, and hands it to the request's createResponse with the
 * status code, or with -1 or -2 on failure.
 */
package com.lannenex.mati_kyc_sdk.server;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
	public interface Cancelable {
		void cancel();
	}

	public interface Callback<T extends Response> {
		void callback(T pResponse);
	}

	private static final int DEFAULT_TIMEOUT_DUR = 10000;
	private static RequestManager sRequestManager;
	/**
	 * Both base URLs can be set through system properties and otherwise fall back to built-in
	 * defaults; changeUrl replaces only the public one.
	 */
	private String mUrl = System.getProperty("mati.kyc.url", "https://api.kyc-service.example/api/v1/");
	private String mPrivateUrl = System.getProperty("mati.kyc.privateUrl", "https://api.kyc-service.example/v1/");

	private RequestManager() {
		// Do Nothing
	}

	public static void init() {
		if (sRequestManager == null) {
			sRequestManager = new RequestManager();
		}
	}

	public static RequestManager getInstance() {
		return sRequestManager;
	}

	public String getUrl() {
		return mUrl;
	}

	public void changeUrl(String pNewUrl) {
		mUrl = pNewUrl;
	}

	/**
	 * Sends the request with no callback and drops the Cancelable, so the result is never
	 * delivered.
	 */
	public void request(Request pRequest) {
		request(pRequest, null);
	}

	public <T extends Response> Cancelable request(Request<T> pRequest, Callback<T> pCallback) {
		return request(mUrl, pRequest, 20000, pCallback);
	}

	public <T extends Response> Cancelable request(String pBaseUrl, Request<T> pRequest, Callback<T> pCallback) {
		return request(pBaseUrl, pRequest, 20000, pCallback);
	}

	public <T extends Response> Cancelable longRequest(Request<T> pRequest, Callback<T> pCallback) {
		return request(mUrl, pRequest, 120000, pCallback);
	}

	public <T extends Response> Cancelable privateRequest(Request<T> pRequest, Callback<T> pCallback) {
		return request(mPrivateUrl, pRequest, 20000, pCallback);
	}

	public <T extends Response> Cancelable privateLongRequest(Request<T> pRequest, Callback<T> pCallback) {
		return request(mPrivateUrl, pRequest, 120000, pCallback);
	}

	/**
	 * execute starts the task at once, so the returned Cancelable may already be running when the
	 * caller gets it.
	 */
	private <T extends Response> Cancelable request(String pBaseUrl, Request<T> pRequest, int pTimeOutDur, Callback<T> pCallback) {
		RequestManager.RequestTask<T> requestTask = new RequestManager.RequestTask.Builder<T>(pRequest)
			.setBaseUrl(pBaseUrl)
			.setTimeOurDur(pTimeOutDur)
			.setCallback(pCallback)
			.build();
		requestTask.execute();
		return requestTask;
	}

	/**
	 * The same response type serves as both progress and result. cancel only sets a flag, which is
	 * read by the upload loop and before the callback; it does not close an open connection.
	 */
	private static class RequestTask<T extends Response> extends AsyncTask<Void, T, T> implements Cancelable {

		@Override
		protected T doInBackground(Void... pVoids) {
			HttpURLConnection connection = null;
			// The two strings are joined with nothing between them.
			String targetUrl = mBaseUrl + mRequest.getEndpoint();
			try {
				URL url = new URL(targetUrl);
				connection = (HttpURLConnection) url.openConnection();

				connection.setUseCaches(false);
				// Chunked mode is set for every request, so bodies are sent without a
				// Content-Length header.
				connection.setChunkedStreamingMode(1024);
				connection.setRequestMethod(mRequest.getMethodName());
				// The same value, in milliseconds, bounds both connecting and each read.
				connection.setConnectTimeout(mTimeOutDur);
				connection.setReadTimeout(mTimeOutDur);
				// With no multipart parts, the body is the request's JSON form. It is sent only
				// when the plain params map is not empty; otherwise the request goes out with no
				// body.
				if (mRequest.getMultipartParams() == null || mRequest.getMultipartParams().isEmpty()) {
					if (mRequest.getHeaders() != null && !mRequest.getHeaders().isEmpty()) {
						for (Map.Entry<String, String> entry : mRequest.getHeaders().entrySet()) {
							connection.setRequestProperty(entry.getKey(), entry.getValue());
						}
					}
					if (mRequest.getParams() != null && !mRequest.getParams().isEmpty()) {
						connection.setDoInput(true);
						connection.setDoOutput(true);
						OutputStream outputStream = connection.getOutputStream();
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
						writer.write(mRequest.toJsonObject().toString());
						writer.flush();
						writer.close();
						outputStream.flush();
						outputStream.close();
					}
				} else {
					// Each plain param becomes a text field and each DataPart becomes a file
					// field. All of them are separated by the fixed boundary, with a closing
					// boundary at the end.
					String lineEnd = "\r\n";
					String twoHyphens = "--";
					String boundary = "*****";
					int bytesRead;
					int bytesAvailable;
					int bufferSize;
					byte[] buffer;
					int maxBufferSize = 1024 * 128;

					connection.setDoInput(true);
					connection.setDoOutput(true);

					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					if (mRequest.getHeaders() != null) {
						for (Map.Entry<String, String> entry : mRequest.getHeaders().entrySet()) {
							connection.setRequestProperty(entry.getKey(), entry.getValue());
						}
					}

					DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
					if (mRequest.getParams() != null) {
						for (Map.Entry<String, Object> entry : mRequest.getParams().entrySet()) {
							outputStream.writeBytes(twoHyphens + boundary + lineEnd);
							// The value is written through its string form, followed by a line
							// break.
							outputStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd + lineEnd + entry.getValue() + lineEnd);
						}
					}
					// File parts are written only when no part has an empty key; otherwise only
					// the text fields and the closing boundary are sent.
					if (!mRequest.getMultipartParams().containsKey("")) {
						// write multipart parts
						for (Map.Entry<String, DataPart> entry : mRequest.getMultipartParams().entrySet()) {
							outputStream.writeBytes(twoHyphens + boundary + lineEnd);
							DataPart dataFile = entry.getValue();
							outputStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd);
							if (dataFile.getType() != null && !dataFile.getType().trim().isEmpty()) {
								outputStream.writeBytes("Content-Type: " + dataFile.getType() + lineEnd);
							}
							outputStream.writeBytes(lineEnd);
							FileInputStream fileInputStream = new FileInputStream(new File(dataFile.getFilePath()));
							bytesAvailable = fileInputStream.available();
							// Each chunk is sized by what available() reports, capped at 131 072
							// bytes. For example, a 300 000-byte file that reports its full
							// remainder each time is read as 131 072, 131 072 and 37 856 bytes.
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							buffer = new byte[bufferSize];
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
							try {
								// The loop stops when a read returns zero bytes or cancel has been
								// called. A cancelled upload still goes on to the remaining parts
								// and the closing boundary, and then waits for the reply.
								while (bytesRead > 0 && !mIsCanceled) {
									try {
										outputStream.write(buffer, 0, bufferSize);
									} catch (OutOfMemoryError pE) {
										pE.printStackTrace();
										// Running out of memory while writing is reported as -2,
										// the same code used for a socket timeout.
										return mRequest.createResponse(-2, new JSONObject());
									}
									bytesAvailable = fileInputStream.available();
									bufferSize = Math.min(bytesAvailable, maxBufferSize);
									bytesRead = fileInputStream.read(buffer, 0, bufferSize);
								}
							} catch (Exception pE) {
								pE.printStackTrace();
								return mRequest.createResponse(-1, new JSONObject());
							}
							outputStream.writeBytes(lineEnd);
							// close the file stream
							fileInputStream.close();
						}
					}
					// send multipart form data necessary after file data...
					outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

					outputStream.flush();
					outputStream.close();
				}
				// read the output from the server
				BufferedReader br;
				// Codes 200 to 299 and 304 are read from the input stream; any other code is read
				// from the error stream.
				if (connection.getResponseCode() >= 200 && connection.getResponseCode() <= 299 || connection.getResponseCode() == 304) {
					br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				} else {
					br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
				}
				// Lines are joined without their line breaks, which JSON parsing does not need.
				StringBuilder sb = new StringBuilder();
				String output;
				try {
					while ((output = br.readLine()) != null) {
						sb.append(output);
					}
				} catch (Exception pE) {
					pE.printStackTrace();
					return mRequest.createResponse(-1, new JSONObject());
				}
				// parse the output data into a response
				try {
					JSONObject jsonObject;
					// An empty body becomes an empty object, and a top-level array is wrapped
					// under the key "array", so "[1,2]" becomes {"array":[1,2]}. Anything else
					// must parse as a JSON object, or the result is -1.
					if (sb.length() == 0) {
						jsonObject = new JSONObject();
					} else if (sb.toString().startsWith("[")) {
						JSONArray jsonArray = new JSONArray(sb.toString());
						jsonObject = new JSONObject();
						jsonObject.put("array", jsonArray);
					} else {
						jsonObject = new JSONObject(sb.toString());
					}
					// The real HTTP status code is passed only here; every failure path passes -1
					// or -2 with an empty object.
					return mRequest.createResponse(connection.getResponseCode(), jsonObject);
				} catch (IOException | JSONException pE) {
					pE.printStackTrace();
					return mRequest.createResponse(-1, new JSONObject());
				}
			} catch (SocketTimeoutException pE) {
				pE.printStackTrace();
				return mRequest.createResponse(-2, new JSONObject());
			} catch (IOException pE) {
				pE.printStackTrace();
				return mRequest.createResponse(-1, new JSONObject());
			} finally {
				// The connection is released on every path, including the early returns above.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(T pT) {
			// Runs on the main thread; after cancel, or when there is no callback, the result is
			// dropped.
			if (!mIsCanceled && mCallback != null) {
				mCallback.callback(pT);
			}
		}

		public void execute() {
			super.execute();
		}

		private String mBaseUrl;
		private Request<T> mRequest;
		private Callback<T> mCallback;
		private int mTimeOutDur;
		private boolean mIsCanceled = false;

		private RequestTask(String pBaseUrl, Request<T> pRequest, int pTimeOurDur, Callback<T> pCallback) {
			mBaseUrl = pBaseUrl;
			mRequest = pRequest;
			mCallback = pCallback;
			mTimeOutDur = pTimeOurDur;
		}

		@Override
		public void cancel() {
			mIsCanceled = true;
		}

		private static class Builder<T extends Response> {
			/**
			 * These defaults apply when a setter is not called: 20 000 ms and no callback. The
			 * base URL stays null unless it is set.
			 */
			private int mTimeOutDur = 20000;
			private String mBaseUrl = null;
			private Request<T> mRequest;
			private Callback<T> mCallback = null;

			public Builder(@NonNull Request<T> pRequest) {
				mRequest = pRequest;
			}

			public Builder setBaseUrl(String pBaseUrl) {
				mBaseUrl = pBaseUrl;
				return this;
			}

			public Builder setTimeOurDur(int pTimeOurDur) {
				mTimeOutDur = pTimeOurDur;
				return this;
			}

			public Builder setCallback(Callback<T> pCallback) {
				mCallback = pCallback;
				return this;
			}

			public RequestTask<T> build() {
				return new RequestTask<>(mBaseUrl, mRequest, mTimeOutDur, mCallback);
			}
		}
	}
}
