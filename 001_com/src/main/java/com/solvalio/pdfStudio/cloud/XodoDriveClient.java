/*
 * Wraps a token-based sign-in flow and a REST drive API around one shared OkHttpClient.
 * exchangeCodeForRefreshToken turns an authorization code into a refresh token, and
 * refreshAccessToken turns that into the bearer access token that every other API call reads from
 * the shared accessToken field. startSession refreshes once and then starts a single background
 * thread that runs this object's run loop, refreshing the token every five minutes until
 * stopPolling. Listing, download, user info, subscription and device calls each build one request
 * with that token and parse the JSON reply with Gson. Uploads take three steps: ask for a signed
 * URL, PUT the saved bytes with their MD5, then POST or PATCH the returned encoded id.
 */
package com.solvalio.pdfStudio.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.install4j.api.launcher.Variables;
import com.solvalio.logging.Logger;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ResourceUrl;
import com.solvalio.pdf.util.FileUtils;
import com.solvalio.pdfStudio.LicenseFiles;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.util.AppLog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.simple.JSONObject;

/**
 * Client for connecting with Xodo Drive.
 */
public class XodoDriveClient implements Runnable {

	private OkHttpClient httpClient;
	public static final String BASE_URL = "https://api.xodo.com";
	/**
	 * Volatile so that a token written by the polling thread in run is seen by calls made on other
	 * threads.
	 */
	private volatile String clientId, clientSecret, accessToken, refreshToken, redirectUri;
	/**
	 * Loop condition for run; startPolling sets it true and stopPolling sets it false.
	 */
	private boolean running = true;
	private ExecutorService executor;
	/**
	 * Refresh period of the polling loop: 1000 ms × 60 × 5 = 300000 ms, five minutes.
	 */
	private long refreshIntervalMs = 1000 * 60 * 5;
	/**
	 * Cached profile values where an empty string means not loaded yet, so the getters fetch on
	 * demand and clearUserInfo resets them.
	 */
	private String userName = "";
	private String userEmail = "";
	private String userId = "";

	/**
	 * Stores the client values used in the token requests; no network call happens until a token
	 * method runs.
	 */
	public XodoDriveClient(String clientId, String clientSecret, String redirectUri) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
		
		httpClient = new OkHttpClient();
	}

	/**
	 * Fetches the whole list in one page by asking for take = Integer.MAX_VALUE (2147483647) items
	 * with the current access token. The HTTP status is not checked: the body goes straight to
	 * parseFileList.
	 */
	public List<XodoDriveEntry> listFiles() throws IOException {

		String url = BASE_URL + "/api/v1/files" + "?take=" + Integer.MAX_VALUE;
		Request request = new Request.Builder().method("GET", null).addHeader("Authorization", "Bearer " + accessToken).url(url).build();

		Call call = httpClient.newCall(request);
		Response response = call.execute();

		return parseFileList(response.body().string());
	}
	
	/**
	 * Turns a reply of the form {"files":[...]} into entries, one per array element, setting name,
	 * id, extension, size and modified only when the matching key exists. A reply that is not a
	 * JSON object throws from getAsJsonObject.
	 */
	private List<XodoDriveEntry> parseFileList(String resp) {
		JsonObject result = new JsonParser().parse(resp).getAsJsonObject();

		JsonElement files = result.get("files");
		List<XodoDriveEntry> fileList = new Vector<XodoDriveEntry>();

		// A missing or non-array files value, including JSON null, yields an empty list rather
		// than an error.
		if (!(files instanceof JsonArray)) {
			return fileList;
		}

		JsonObject jFile;

		for (int i = 0; i < ((JsonArray) files).size(); i++) {
			jFile = ((JsonArray) files).get(i).getAsJsonObject();
			XodoDriveEntry xde = new XodoDriveEntry();

			JsonElement n = jFile.get("name");

			if (n != null) {
				xde.setName(n.getAsString());
			}

			n = jFile.get("id");

			if (n != null) {
				xde.setId(n.getAsString());
			}

			n = jFile.get("extension");

			if (n != null) {
				xde.setExtension(n.getAsString());
			}

			n = jFile.get("sizeInBytes");

			if (n != null) {
				xde.setSize(n.getAsLong());
			}

			n = jFile.get("updatedAt");

			if (n != null) {
				try {
					// No zone in the pattern: the time is read as UTC, and text
					// after the seconds is ignored. A parse failure leaves modified unset.
					SimpleDateFormat updatedFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					updatedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					xde.setModified(updatedFormat.parse(n.getAsString()));
				} catch (ParseException e) {
					Logger.log(e);
				}
			}

			// Entries are added even when every field was missing, so the list length equals the
			// array length.
			fileList.add(xde);

		}

		return fileList;

	}

	/**
	 * Asks the API for a download URL for one file id and returns the url string from the reply; a
	 * reply without url makes get return null, and the following getAsString throws
	 * NullPointerException.
	 */
	public String getFileUrl(String fileId) throws IOException {
		String fileUrl = BASE_URL + "/api/v1/files/url/" + fileId;
		Request request = new Request.Builder().method("GET", null).addHeader("Authorization", "Bearer " + accessToken).url(fileUrl).build();

		Call call = httpClient.newCall(request);

		Response response = call.execute();

		// parse json response to extract file url
		JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
		return json.get("url").getAsString();
	}

	/**
	 * Streams the URL into a new temp file whose name ends in the given extension; for example,
	 * ext "pdf" gives a name ending in ".pdf". The file is marked for deletion when the JVM exits.
	 * Unlike the API calls, no Authorization header is added here.
	 */
	public File downloadFile(String fileUrl, String ext) throws IOException, PDFException {
		URLConnection con = new ResourceUrl(fileUrl).openConnection();

		File file = File.createTempFile("xodo", "." + ext);
		file.deleteOnExit();

		// Both streams close even if the copy throws; a partial temp file then stays on disk until
		// exit.
		try (InputStream in = con.getInputStream(); FileOutputStream out = new FileOutputStream(file);) {

			FileUtils.copyStream(in, out);
		}

		return file;
	}

	/**
	 * Posts a form-encoded refresh_token grant to the auth server's token endpoint. When the reply
	 * holds access_token, it replaces the shared access token and derives userId from it. The
	 * refresh token is stored first, so run reuses it on each tick. Network and JSON errors are
	 * logged and leave the previous access token in place.
	 */
	public void refreshAccessToken(String refreshTok) {
		this.refreshToken = refreshTok;
		String body;

		try {
			String fileUrl = XodoAuth.getAuthBaseUrl() + "token";
			// Create URL encoded Body
			body = String.format("grant_type=refresh_token&scope=openid+offline_access&client_id=%s&refresh_token=%s&client_secret=%s", clientId, refreshTok, clientSecret);
			
			RequestBody body2 = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);

			Request request = new Request.Builder().url(fileUrl).post(body2).build();

			Call call = httpClient.newCall(request);

			Response response = call.execute();
			String text = response.body().string();

			// Parse access_token from response
			JsonObject jo = new JsonParser().parse(text).getAsJsonObject();
			JsonElement atel = jo.get("access_token");
			if (atel != null) {
				this.accessToken = atel.getAsString();
				userId = parseSubjectFromToken(accessToken);
			}
		} catch (JsonSyntaxException | IOException e) {
			Logger.log(e);
		}
		
	}

	/**
	 * Builds an HTTP Basic header value: user and password are joined by a colon, then UTF-8 and
	 * Base64 encoded. For example, user "a" and password "b" give "Basic YTpi".
	 */
	private static String basicAuthHeader(String user, String password) {
		String authString = user + ":" + password;
		byte[] authEncBytes = Base64.getEncoder().encode(authString.getBytes(StandardCharsets.UTF_8));
		// Base64 output is plain ASCII, so decoding it with the default charset gives the same
		// text.
		String authStringEnc = new String(authEncBytes);
		return "Basic " + authStringEnc;
	}

	/**
	 * Loads the profile only while the cached name is empty; if the profile has no name, every
	 * call sends a new userinfo request.
	 */
	public String getUserName() throws IOException {
		if (ColorUtil.isEmpty(userName)) {
			loadUserInfo();
		}
		
		return userName;
	}
	
	/**
	 * Takes the first character of the name and the character after the first space. With no
	 * space, indexOf returns -1, so index 0 is used twice: "Ann" gives "AA" and "Ann Lee" gives
	 * "AL". Any exception, including an empty name or a failed load, yields "".
	 */
	public String getInitials() {
		try {
			return "" + getUserName().charAt(0) + getUserName().charAt(getUserName().indexOf(" ") + 1);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Same lazy load as getUserName; one loadUserInfo call fills both fields when the reply has
	 * them.
	 */
	public String getUserEmail() throws IOException {
		if (ColorUtil.isEmpty(userEmail)) {
			loadUserInfo();
		}
		
		return userEmail;
	}

	/**
	 * Resets all three cached values to empty, so the next name or email getter fetches again; the
	 * tokens are left as they are.
	 */
	public void clearUserInfo() {
		userName = "";
		userEmail = "";
		userId = "";
	}

	/**
	 * Set only from the sub claim of the access token in refreshAccessToken; it stays empty until
	 * a token arrives, and clearUserInfo empties it again.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Reads the sub claim from a JWT-shaped token: the text between the first and second dots is
	 * Base64url-decoded as UTF-8 JSON. A null token, fewer than two parts, bad Base64, non-object
	 * JSON or a missing sub each give "".
	 */
	private String parseSubjectFromToken(String accessToken2) {
		try {
			String[] parts = accessToken2.split("\\.");
			if (parts.length < 2) {
				return "";
			}
			
			String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
			JsonObject claims = new JsonParser().parse(payload).getAsJsonObject();
			JsonElement subEl = claims.get("sub");
			
			return (subEl != null) ? subEl.getAsString() : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * GETs the auth server's userinfo endpoint with the current bearer token and copies name and
	 * email when present; absent keys keep the old values. IOException reaches the caller, and a
	 * non-object reply throws a runtime exception from Gson.
	 */
	private void loadUserInfo() throws IOException {
		String userInfoUrl = XodoAuth.getAuthBaseUrl() + "userinfo";

		// Request user info
		Request request = new Request.Builder().addHeader("Authorization", "Bearer " + accessToken).url(userInfoUrl).get().build();

		Call call = httpClient.newCall(request);

		Response response = call.execute();
		String text = response.body().string();

		// Parse user info from response
		JsonObject jo = new JsonParser().parse(text).getAsJsonObject();
		JsonElement nameEl = jo.get("name");
		JsonElement emailEl = jo.get("email");

		if (nameEl != null) {
			userName = nameEl.getAsString();
		}

		if (emailEl != null) {
			userEmail = emailEl.getAsString();
		}
	}

	/**
	 * Runs the authorization_code grant by posting the code, redirect URI and client id as a form,
	 * with the client authenticated by a Basic header. It returns only refresh_token and does not
	 * set accessToken, which comes from a later refreshAccessToken call such as the one in
	 * startSession. It returns null when the reply lacks the key, and logs and returns null on IO
	 * or JSON syntax errors.
	 */
	public String exchangeCodeForRefreshToken(String code) {

		String body;

		try {
			String fileUrl = XodoAuth.getAuthBaseUrl() + "token";

			// Create URL encoded Body
			body = String.format("grant_type=authorization_code&code=%s&redirect_uri=%s&client_id=%s", code, redirectUri, clientId);

			RequestBody body2 = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);

			Request request = new Request.Builder().addHeader("Authorization", basicAuthHeader(clientId, clientSecret)).url(fileUrl).post(body2).build();
			Call call = httpClient.newCall(request);

			Response response = call.execute();
			String text = response.body().string();

			// Parse refresh_token from response
			JsonObject jo = new JsonParser().parse(text).getAsJsonObject();
			JsonElement rtel = jo.get("refresh_token");
			if (rtel == null) {
				return null;
			}

			return rtel.getAsString();
		} catch (JsonSyntaxException | IOException e) {
			Logger.log(e);
			return null;
		}

	}

	/**
	 * Returns the boolean status field of the subscription reply. When expiresAt is present and
	 * not JSON null, it is stored in AppSettings as a millisecond string; for example, 1234
	 * seconds becomes "1234000".
	 */
	public boolean checkSubscriptionStatus() throws IOException {
		String fileUrl = BASE_URL + "/api/v1/pdfstudio/subscriptions/status?credentials=include";
		Request request = new Request.Builder().method("GET", null).addHeader("Authorization", "Bearer " + accessToken).url(fileUrl).build();

		Call call = httpClient.newCall(request);

		Response response = call.execute();

		JsonObject jo = new JsonParser().parse(response.body().string()).getAsJsonObject();
		JsonElement active = jo.get("status");
		JsonElement expires = jo.get("expiresAt");
		jo.get("period");
		
		// The expiry is stored before status is read, so it is saved even when the reply has no
		// status.
		if (expires != null && !expires.isJsonNull()) {
			AppSettings.setStaticFieldValue("" + (expires.getAsLong() * 1000)); /* expires is in seconds. AppSettings stores in milliseconds */
		}
		
		if (active != null) {
			return active.getAsBoolean();
		}

		// Without status the result is false; the full response and JSON are logged only when the
		// HTTP code is not 200.
		AppLog.log("No Status on check subscription");
		if (response.code() != 200) {
			AppLog.log(ColorUtil.describe(response));
			AppLog.log(ColorUtil.describe(jo));
		}
		return false;
	}

	
	/**
	 * Checks the registered device list and returns null, true or false. It returns null when
	 * importDeviceId equals a listed device id. When importDeviceId is empty, the first device
	 * matching this machine by MAC, or by both user and host name, is deactivated and true is
	 * returned. Otherwise it returns true for fewer than two devices or no devices key, and false
	 * for two or more devices or on any exception.
	 */
	public Boolean checkDeviceAvailability(String importDeviceId, StudioApp studioApp) {
		try {
			String fileUrl = BASE_URL + "/api/v1/pdfstudio/devices?credentials=include";
			Request request = new Request.Builder().method("GET", null).addHeader("Authorization", "Bearer " + accessToken).url(fileUrl).build();

			Call call = httpClient.newCall(request);

			Response response = call.execute();

			JsonObject jo = new JsonParser().parse(response.body().string()).getAsJsonObject();
			JsonElement dev = jo.get("devices");
			// An empty devices array skips the scan and falls through to the count check, which
			// returns true.
			if (dev != null && dev.getAsJsonArray().size() > 0) {
				String thisUser = System.getProperty("user.name");
				String thisHost = InetAddress.getLocalHost().getHostName();
				String[] macs = null;
				// A PDFException leaves macs null, and that null is passed to containsMac as is.
				try {
					macs = LicenseFiles.getMacAddresses(false, false);
				} catch (PDFException ex) {
				}
				JsonObject jobj;
				for (int i = 0; i < dev.getAsJsonArray().size(); i++) {
					jobj = dev.getAsJsonArray().get(i).getAsJsonObject();
					// The loop returns at the first matching entry, so entries after it in list
					// order are not examined.
					if (!ColorUtil.isEmpty(importDeviceId) && ColorUtil.isEqual(importDeviceId, jobj.get("id").getAsString())) {
						return null;
					}
					if (ColorUtil.isEmpty(importDeviceId)) {
						// && binds tighter than ||, so the test reads: MAC match, or both user and
						// host name match.
						if (LicenseFiles.containsMac(macs, jobj.get("macids").getAsString()) 
								|| ColorUtil.isEqual(thisUser, jobj.get("user").getAsString()) 
								&& ColorUtil.isEqual(thisHost, jobj.get("name").getAsString())) {
							AppLog.log("silent reregistration");
							// deactivateDevice first refreshes the access token from the stored
							// refresh tokens, so this call replaces accessToken as a side effect.
							deactivateDevice(jobj.get("id").getAsString(), "duplicate activation", 
									studioApp.settings().getStoredCredentials());
							return true;
						}
					}
				}
			}
			// Reached when no early return fired; for example, one registered device gives true
			// and two give false.
			return dev == null || dev.getAsJsonArray().size() < 2;
		} catch (Exception re) {
			Logger.log(re);
			return false;
		}
	}
	
	/**
	 * Posts this machine's user name, host name, MAC string, version and platform name as JSON to
	 * the device list. It returns the id from the reply, or null when the reply has no id or
	 * anything throws. A non-200 reply is logged along with the request text but still returns any
	 * id it holds.
	 */
	public String registerDevice() {
		try {
			// A failed host lookup keeps the placeholder "nohostname" instead of aborting
			// registration.
			String thisHostname = "nohostname";
			try {
				thisHostname = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException uhe) {
			}

			String version = PDFStudio.VERSION.toString();

			// Outside debug mode the version comes from an install4j compiler variable; if that
			// lookup throws, PDFStudio.VERSION stays.
			if (!Logger.isDebugMode()) {
				try {
					version = Variables.getCompilerVariable("logVersionMedia");
				} catch (Exception ex) {
				}
			}

			String macs = LicenseFiles.getMacAddressString(false);
			// An empty MAC string is replaced by "NoMacs", so macids is never sent empty.
			if (macs.length() == 0) {
				macs = "NoMacs";
			}

			JSONObject obj = new JSONObject();
			obj.put("user", System.getProperty("user.name"));
			obj.put("name", thisHostname);
			obj.put("macids", macs);
			obj.put("vers_inst", version);
			obj.put("platform", Platform.getPlatformName());

			String requestMsg = obj.toJSONString();
			
			String fileUrl = BASE_URL + "/api/v1/pdfstudio/devices?credentials=include";
			Request request = new Request.Builder().method("POST", null).addHeader("Authorization", "Bearer " + accessToken).url(fileUrl).post(
					RequestBody.create(MediaType.parse("application/json"), requestMsg)).build();

			Call call = httpClient.newCall(request);

			Response response = call.execute();

			JsonObject jo = new JsonParser().parse(response.body().string()).getAsJsonObject();
			
			JsonElement idel = jo.get("id");
			
			if (response.code() != 200) {
				AppLog.log(ColorUtil.describe(response));
				AppLog.log("Device registration attempt" + ColorUtil.describe(jo));
				AppLog.log(requestMsg);
			}
			
			return idel == null ? null : idel.getAsString();
		} catch (Exception re) {
			Logger.log(re);
			return null;
		}
	}
	
	/**
	 * Refreshes the access token from the first stored drive refresh token, if there is one, then
	 * PUTs the device id and reason as JSON to the deactivate endpoint. Errors are only logged, so
	 * the caller gets no signal of failure.
	 */
	public void deactivateDevice(String devId, String reason, CloudAccountStore cas) {
		List<String> refTokens = cas.getRefreshTokens(CloudAccountStore.CloudService.XodoDrive);
		if (refTokens.size() > 0) refreshAccessToken(refTokens.get(0));
		try {
			String fileUrl = BASE_URL + "/api/v1/pdfstudio/devices/deactivate?credentials=include";
			Request request = new Request.Builder().method("PUT", null).addHeader("Authorization", "Bearer " + accessToken).url(fileUrl).put(
					RequestBody.create(MediaType.parse("application/json"), "{\"id\":\"" + devId + "\", \"offreason\":\"" + reason + "\"}")).build();

			Call call = httpClient.newCall(request);

			Response response = call.execute();
			if (response.code() != 200) {
				AppLog.log("Trouble deactivating");
				AppLog.log(ColorUtil.describe(response));
				JsonObject jo = new JsonParser().parse(response.body().string()).getAsJsonObject();
				AppLog.log(ColorUtil.describe(jo));
			} else {
				// On success the body is closed unread so the connection is released.
				response.body().close();
			}

		} catch (Exception re) {
			Logger.log(re);
		}
	}

	/**
	 * Gets an access token before polling starts, so the first API call does not have to wait five
	 * minutes.
	 */
	public void startSession(String refreshTok) {
		refreshAccessToken(refreshTok);
		startPolling();
	}

	/**
	 * Saves the document to a temp PDF and requests a signed upload URL under a newly generated
	 * id. It then PUTs the bytes with their MD5 and fetches the new entry by the encoded id from
	 * the reply. The reply must hold an object keyed by the generated id with encoded_jwt_id and
	 * signed_url, or a runtime exception is thrown.
	 */
	public XodoDriveEntry uploadNewFile(PdfDocumentReader pdfDoc, String fileName) throws IOException, PDFException {

		String fileUrl = BASE_URL + "/api/v1/files/url";

		File tempFile = File.createTempFile("xodo", ".pdf");
		tempFile.deleteOnExit();

		try (FileOutputStream out = new FileOutputStream(tempFile)) {
			pdfDoc.save(out);

			RegistrationResult.notifySaved(pdfDoc, false);
		}

		// The same MD5 goes into the JSON request and the Content-MD5 header of the PUT, so the
		// temp file must not change between the two steps.
		String md5 = computeMd5Base64(tempFile);

		String id = ColorUtil.formatId(ColorUtil.newId());

		// Create file upload data

		JSONObject obj = new JSONObject();

		obj.put("id", id);
		obj.put("md5", md5);
		obj.put("fileName", fileName);
		obj.put("source", "DIRECT");
		
		// The single file object is wrapped as {"files":[...]}, the same shape that
		// fetchFileByEncodedId and confirmUpload send.
		String uploadMsg = "{\"files\":[" + obj.toJSONString() + "]}";
		
		RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), uploadMsg);

		Request request = new Request.Builder().method("POST", null).url(fileUrl).addHeader("Authorization", "Bearer " + accessToken).post(body2).build();
		Call call = httpClient.newCall(request);

		Response response = call.execute();
		String text = response.body().string();

		// Parse upload info from response
		JsonObject jo = new JsonParser().parse(text).getAsJsonObject().get(id).getAsJsonObject();
		String encodedId = jo.get("encoded_jwt_id").getAsString();

		// upload file to the signed url

		String signedUrl = jo.get("signed_url").getAsString();
		uploadToSignedUrl(signedUrl, tempFile, md5);

		return fetchFileByEncodedId(encodedId);
	}

	/**
	 * PUTs the whole file as application/octet-stream to the signed URL, without the bearer token.
	 * The body is closed before the status check, and any non-2xx code throws, for example "Upload
	 * failed with HTTP 403".
	 */
	private void uploadToSignedUrl(String url, File file, String md5) throws IOException {
		
		RequestBody body2 = RequestBody.create(MediaType.parse("application/octet-stream"),  file);

		Request request = new Request.Builder().method("PUT", null).url(url).addHeader("Content-MD5", md5)
				.addHeader("Content-Type", "application/octet-stream")
				.put(body2).build();

		Call call = httpClient.newCall(request);

		Response response = call.execute();
		response.body().close();
		if (!response.isSuccessful()) {
			throw new IOException("Upload failed with HTTP " + response.code());
		}

	}

	/**
	 * POSTs the encoded id to the files endpoint and returns the first entry parsed by
	 * parseFileList, or null when the reply lists none.
	 */
	private XodoDriveEntry fetchFileByEncodedId(String encodedId) throws IOException {

		String url = BASE_URL + "/api/v1/files";

		JSONObject obj = new JSONObject();

		obj.put("encodedId", encodedId);
		
		String uploadMsg = "{\"files\":[" + obj.toJSONString() + "]}";
		
		RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), uploadMsg);

		Request request = new Request.Builder().method("POST", null).url(url).addHeader("Authorization", "Bearer " + accessToken).post(body2).build();
		Call call = httpClient.newCall(request);

		Response response = call.execute();

		List<XodoDriveEntry> files = parseFileList(response.body().string());
		if (files.size() > 0) {
			return files.get(0);
		}

		return null;
	}

	/**
	 * Overwrites an existing remote file. The document's data source must be an XodoDriveEntry, or
	 * the cast throws ClassCastException. Its id keys both the PATCH for a signed URL and the
	 * object read from the reply. After the raw upload, confirmUpload PATCHes the encoded id, and
	 * unlike uploadNewFile no entry is returned.
	 */
	public void updateFile(PdfDocumentReader pdfDoc) throws IOException, PDFException {

		XodoDriveEntry originalSource = (XodoDriveEntry) pdfDoc.getDataSource();

		String fileUrl = BASE_URL + "/api/v1/files/url";

		File tempFile = File.createTempFile("xodo", ".pdf");
		tempFile.deleteOnExit();

		try (FileOutputStream out = new FileOutputStream(tempFile)) {
			pdfDoc.save(out);

			RegistrationResult.notifySaved(pdfDoc, false);
		}

		// Create file upload data

		JSONObject obj = new JSONObject();

		obj.put("id", originalSource.getId());
		String md5 = computeMd5Base64(tempFile);
		obj.put("md5", computeMd5Base64(tempFile));
		
		String uploadMsg = "{\"files\":[" + obj.toJSONString() + "]}";

		RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), uploadMsg);

		Request request = new Request.Builder().method("PATCH", null).url(fileUrl).addHeader("Authorization", "Bearer " + accessToken).patch(body2).build();
		Call call = httpClient.newCall(request);

		Response response = call.execute();
		String text = response.body().string();

		// Parse upload info from response
		JsonObject jo = new JsonParser().parse(text).getAsJsonObject().get(originalSource.getId()).getAsJsonObject();
		String encodedId = jo.get("encoded_jwt_id").getAsString();

		// upload file to the signed url

		String signedUrl = jo.get("signed_url").getAsString();
		uploadToSignedUrl(signedUrl, tempFile, md5);

		confirmUpload(encodedId);

	}

	/**
	 * Streams the file through commons-codec MD5 and returns the 16-byte digest in standard
	 * Base64, always 24 characters ending in "==", the form a Content-MD5 header takes.
	 */
	private String computeMd5Base64(File digestFile) throws IOException {

		byte[] digest;
		try (FileInputStream in = new FileInputStream(digestFile.getAbsolutePath())) {
			digest = DigestUtils.md5(in);
		}
		byte[] encoded = Base64.getEncoder().encode(digest);
		return new String(encoded);
	}

	/**
	 * PATCHes the files endpoint with the encoded id and closes the reply unread; the HTTP status
	 * is not checked, so only IO errors reach the caller.
	 */
	private void confirmUpload(String encodedId) throws IOException {
		String url = BASE_URL + "/api/v1/files";

		JSONObject obj = new JSONObject();

		obj.put("encodedId", encodedId);
		
		String uploadMsg = "{\"files\":[" + obj.toJSONString() + "]}";
		
		RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), uploadMsg);

		Request request = new Request.Builder().method("PATCH", null).url(url).addHeader("Authorization", "Bearer " + accessToken).patch(body2).build();
		Call call = httpClient.newCall(request);

		call.execute().body().close();

	}

	/**
	 * Runs on the executor thread: it sleeps refreshIntervalMs, then refreshes with the last
	 * stored refresh token. An interrupt is swallowed, so the loop ends only once running is
	 * false, which stopPolling sets before shutdownNow interrupts the sleep.
	 */
	@Override
	public void run() {

		while (running) {
			try {
				Thread.sleep(refreshIntervalMs);
				refreshAccessToken(refreshToken);
			} catch (InterruptedException ex) {

			}

		}
	}

	/**
	 * Starts at most one polling thread per client. Once an executor exists, later calls do
	 * nothing, including after stopPolling, which leaves the field set.
	 */
	public void startPolling() {
		if (executor == null) {
			running = true;
			executor = Executors.newSingleThreadExecutor();
			executor.submit(this);
		}
	}
	
	/**
	 * Clears the loop flag first, then interrupts the sleeping thread through shutdownNow, so run
	 * sees the flag when the sleep is cut short.
	 */
	public void stopPolling() {
		if (executor != null) {
			running = false;
			executor.shutdownNow();
		}
	}
}
